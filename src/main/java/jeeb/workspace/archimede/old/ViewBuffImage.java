package jeeb.workspace.archimede.old;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Shows an image in a window titled with its name.
 */
public class ViewBuffImage {

	public static void main(BufferedImage img, String name) {
		JFrame frame = new JFrame(name);
		frame.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(img))));
		frame.pack();
		frame.setVisible(true);
	}

}
