/*
 * Displays a BufferedImage as an AWT component and can show it in a dialog whose menu saves the
 * image as a BMP file. The constructors store the image, its name and its size, and paint draws it
 * at natural size or, for option 1, scaled so its longer side is 100 pixels. view builds the
 * dialog, adds this component and wires the save menu item and the window-closing handler, both of
 * which work through the shared dial field.
 */
package jeeb.workspace.sunrapp.util;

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
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ImageView extends Component {

	private BufferedImage img;
	private String imageName;
	private int width, height;
	private int option;

	public ImageView() {
		option = 0;
		this.img = null;
	}

	public ImageView(BufferedImage image) {
		option = 0;
		this.img = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	public ImageView(BufferedImage image, String name) {
		option = 0;
		this.img = image;
		imageName = name;
		width = image.getWidth();
		height = image.getHeight();
	}

	/**
	 * Overrides Component.getName, falling back to "no name" when none was given.
	 */
	public String getName() {
		if (imageName != null) {
			return imageName;
		} else {
			return "no name";
		}
	}

	public BufferedImage getImage() {
		return img;
	}

	@Override
	public void paint(Graphics g) {
		switch (option) {
		case 0:
			g.drawImage(img, 0, 0, null);
			break;
		case 1: // adapte l'image en gardant les proportions
			// For a 400 by 200 image the ratio is 0.25, giving 100 by 50.
			float ratio = 100f / Math.max(width, height);
			int w = (int) (width * ratio);
			int h = (int) (height * ratio);
			g.drawImage(img, 0, 0, w, h, null);
			break;
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (img == null) {
			// Without an image the component still asks for 100 by 100.
			return new Dimension(100, 100);
		} else {
			return new Dimension(img.getWidth(null), img.getHeight(null));
		}
	}

	JDialog dial;

	public void view() {
		// dial first holds a fresh owner dialog; the overload then replaces it with the child
		// dialog built on that owner, and that owner is what windowClosing disposes.
		dial = new JDialog();
		view(new JDialog(dial));
	}

	public void view(JDialog dialog) {
		dial = dialog;
		JMenuBar menuBar = new JMenuBar();
		dial.setJMenuBar(menuBar);

		JMenu menu = new JMenu("save " + imageName);
		menuBar.add(menu);

		JMenuItem menuItem = new JMenuItem("select output directory", KeyEvent.VK_T);
		menu.add(menuItem);

		class Listener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent evt) {
				String fileName = null;
				if (evt.getSource() == menuItem) {
					// fenêtre pour sélectionner l'endroit où sauvegarder le
					// fichier
					try{
						String path = "";
						path = DirectorySelection.selectDirectory(dial, path);
						// The file is written under imageName inside the chosen directory, in BMP
						// format whatever extension the name has.
						fileName = path + File.separator + imageName;
						// ImageIO.write returns false, without throwing, when no BMP writer
						// accepts the image; both failures are reported to the user.
						if (!ImageIO.write(img, "bmp", new File(fileName))) {
							JOptionPane.showMessageDialog(dial, "No bmp writer for this image; " + fileName + " was not saved.", "Save", JOptionPane.ERROR_MESSAGE);
						}
					}
					catch(IOException e)
					{
						System.out.println("can't save image!");
						e.printStackTrace();
						JOptionPane.showMessageDialog(dial, "Could not save " + fileName + ": " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
					}
					
					
				}

			}

		}

		;
		Listener listener = new Listener();
		menuItem.addActionListener(listener);
		dial.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.out.println(dial.getParent());
				Container cp = dial.getParent();
				// Closing the dialog disposes its owner window, which also disposes the windows it
				// owns; the cast requires that parent to be a Window.
				Window w = (Window) cp;
				w.dispose();
				cp.removeAll();
			}
		});
		// The component is added before pack so the dialog sizes itself from getPreferredSize.
		dial.add(this);
		dial.pack();
		dial.setVisible(true);
	}
}
