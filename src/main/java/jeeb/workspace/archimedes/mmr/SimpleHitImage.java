package jeeb.workspace.archimedes.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.lib.archimed1.util.Colouring;

/**
 * Draws a pixel table as an image, with one image pixel per table cell.
 */
public class SimpleHitImage {

	/**
	 * The ordinals 0, 1 and 2 match the int colorOption cases in rgbPixel.
	 */
	public enum ColorOptions {
		HEIGHT, TYPE, OVERLAPS
	};

	/**
	 * produce an image of the modelPixelTable
	 * 
	 * 
	 * @param colorOption
	 *            can be HEIGHT, TYPE, OVERLAPS,...
	 * @return the image
	 */
	public static BufferedImage getImage(PixelInfo[][] pixTable,
		int colorOption, Vector3f direction, float zMin, float zMax) {
		// pixTable[0] is read, so the table must have at least one column.
		BufferedImage carto = new BufferedImage(pixTable.length,
			pixTable[0].length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
		float deltaZ = zMax - zMin;
		for (int i = 0; i < pixTable.length; i++) {
			for (int j = 0; j < pixTable[i].length; j++) {
				// j vertical, flipped so that the image is drawn bottom-up
				int jj = pixTable[i].length - j - 1;
				Color color = PixelColor(colorOption, direction.z,
					pixTable[i][j], deltaZ, zMin);
				g2d.setColor(color);
				g2d.fillRect(i, jj, 1, 1);
			}
		}
		return carto;
	}

	public static Color PixelColor(int colorOption, float cosZenith,
		PixelInfo hitPix, float deltaZ) {
		return PixelColor(colorOption, cosZenith, hitPix, deltaZ, 0);
	}

	private static Color PixelColor(int colorOption, float cosZenith,
		PixelInfo hitPix, float deltaZ, float zMin) {
		
		Color color = Colouring.rainbow(-1);// blancs: limite pixel vide
		if (hitPix == null)
			return color;
		float transmitted = 1;
		Point3f pixRGB = new Point3f();
		float upperInterceptHeight = 0;

		Node node = hitPix.node;
		
		InterceptionModel model = node.getInterceptionModel();
		upperInterceptHeight = hitPix.height - zMin;
		// A unit input means the intercepted fraction sets the colour's brightness.
		float[] ip = (((SurfacicInterceptionModel) model)
				.interception(transmitted)); //just one column
		float intercepted = ip[0];
		float passingThrough = ip[1];

		rgbPixel(colorOption, pixRGB, upperInterceptHeight, node, deltaZ, intercepted);

		transmitted = passingThrough;

		// Each channel must fall in 0..255, or the Color constructor throws.
		return new Color((int) pixRGB.x, (int) pixRGB.y, (int) pixRGB.z);
	}
	
	/**
	 * Adds into RGB, modifying the caller's point, and returns that same point.
	 */
	public static Point3f rgbPixel(int colorOption, Point3f RGB, float z,
			Node node, float deltaZ, float intercepted) {

		float val = -1;
		Point3f rgb = new Point3f(0, 0, 0);

		switch (colorOption) {

		case 0: // HEIGHT // color scale from height in the scene
			// Uses the height above the scene's lowest point over the scene height range; for example, zMin 0, zMax 10
			// and height 5 give 0.5.
			val = z / deltaZ;
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			RGB.add(rgb);

			break;

		case 1: // TYPE

			int nbNodes = 3;
			// Owner ids map to 0, 0.5 or 1; for example, id 4 gives 4 % 3 = 1, so the value is
			// 0.5.
			val = (float) (node.getOwnerId() % nbNodes);

			val = val / (nbNodes - 1);
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			RGB.add(rgb);

			break;

		case 2: // OVERLAPS //addRGB by overlap
			int nbOverlapsMax = 10;
			val = Colouring.getValue(RGB.x, RGB.y, RGB.z);

			// Each call raises the value by 0.1, so ten overlaps reach the top of the scale.
			val += 1f / nbOverlapsMax; // incrementing the value
			rgb = Colouring.rainbowRGB(val);
			RGB.set(rgb);

			break;

		}

		return RGB;
	}

}
