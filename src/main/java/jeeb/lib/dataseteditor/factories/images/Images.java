package jeeb.lib.dataseteditor.factories.images;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

/**
 * Image factory.
 */
public class Images {

	private Images() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/** An image of the given size filled with the color, framed in black if border is true. */
	public static Image getImageColor(int width, int height, Color color, boolean border) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		if (border) {
			g.setColor(Color.BLACK);
			g.drawRect(0, 0, width - 1, height - 1);
		}
		g.dispose();
		return image;
	}

}
