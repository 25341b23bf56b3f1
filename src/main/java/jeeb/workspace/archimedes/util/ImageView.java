/*
 * A Component that paints a BufferedImage, either at its real size or with its longer side scaled
 * to 100 pixels. view() places the component in a dialog whose menu saves the image as BMP under a
 * path the user picks. Closing that dialog disposes its owner window.
 */
package jeeb.workspace.archimedes.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jeeb.workspace.archimede.old.Configuration;

public class ImageView extends Component {

	private BufferedImage img;
	private String imageName;
	/**
	 * Only the image constructors set these; the no-arg constructor leaves img null, and
	 * getPreferredSize then falls back to 100 x 100.
	 */
	private int width, height;
	private int option = 0; // 0 = actual size, 1 = largest side scaled to 100 pixels
	JDialog dial;

	public ImageView() {
		img = null;
	}

	public ImageView(BufferedImage bImage) {
		img = bImage;
		width = bImage.getWidth();
		height = bImage.getHeight();
	}

	public ImageView(BufferedImage bImage, String name) {
		img = bImage;
		imageName = name ;
		width = bImage.getWidth();
		height = bImage.getHeight();
	}

	public String getName() {
		if(imageName != null) {
			return imageName ;
		}
		return "no name" ;
	}

	public BufferedImage getImage() {
		return img ;
	}
	
	public void paint(Graphics g) {
		float ratio;
		int w, h;

		switch (option) {

		case 0: // actual size
			g.drawImage(img, 0, 0, null);
			break;    

		case 1: // largest side scaled to 100 pixels
			// Example: a 400 x 200 image gives a ratio of 0.25 and is drawn at 100 x 50.
			ratio = 100f/Math.max(width, height);
			w = (int)(width*ratio);
			h = (int)(height*ratio);
			g.drawImage(img, 0, 0, w, h, null);
			break;

		}
	}

	public Dimension getPreferredSize() {
		if (img == null)
			return new Dimension(100,100);
		return new Dimension(img.getWidth(null), img.getHeight(null));
	}

	/**
	 * A hidden owner dialog is created and the image is shown in a child dialog; the field then
	 * points to the child, and the close handler disposes the owner.
	 */
	public void view() { 
		dial = new JDialog();
		view(new JDialog(dial));
	}

	public void view(JDialog dialog) { 
		dial = dialog; 
		JMenuBar menuBar = new JMenuBar();
		dial.setJMenuBar(menuBar);
		// An unnamed view shows "save null" here, because string concatenation turns the null name
		// into "null".
		JMenu menu = new JMenu("save "+imageName); 
		menuBar.add(menu);
		JMenuItem menuItem = new JMenuItem("edit directory and name", KeyEvent.VK_T);
		menu.add(menuItem);
		class Listener implements ActionListener {
			public void actionPerformed(ActionEvent evt) {
				String fileName = null ;
				if (evt.getSource() == menuItem) {
					// The chooser opens at the scene path from Configuration.
					JFileChooser chooser = new JFileChooser( Configuration.getScenePath());
					int returnVal = chooser.showOpenDialog(dial);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						// ".bmp" is always appended to the chosen name. A failed write is reported
						// to the user in a message dialog.
						fileName =  chooser.getSelectedFile().toString() + ".bmp";
						try {
							if (!ImageIO.write(img, "bmp", new File(fileName))) {
								JOptionPane.showMessageDialog(dial, "No bmp writer for this image; " + fileName + " was not saved.", "Save", JOptionPane.ERROR_MESSAGE);
							}
						} catch (IOException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(dial, "Could not save " + fileName + ": " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
						}
					}
				} 
			} 
		}
		Listener listener = new Listener();
		menuItem.addActionListener(listener);		
		// On closing, the dialog's parent is printed to standard output, disposed as a Window, and
		// then emptied of its components.
		dial.addWindowListener(new WindowAdapter() {    
			public void windowClosing(WindowEvent e) {
				System.out.println(dial.getParent());
				Container container = dial.getParent();
				((Window) container).dispose(); 
				container.removeAll();
			}           
		});
		// pack sizes the dialog from getPreferredSize, which is the image's own size.
		dial.add(this);
		dial.pack();
		dial.setVisible(true);	
	}

}
