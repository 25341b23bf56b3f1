package jeeb.workspace.sunrapp.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.PixelInfo;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.lib.archimed1.util.Colouring;

public class MirUpperHitImage
{
	public enum ColorOptions
	{
		HEIGHT,
		TYPE,
		OVERLAPS
	}

	/**
	 * Image width is the number of x cells and height the number of y cells. The table needs at
	 * least one column.
	 */
	public static BufferedImage getImage (
			PixelInfo [][] pixTable,
			int colorOption,
			Vector3f direction,
			float zMin,
			float zMax)
	{
		// new image
		BufferedImage carto = new BufferedImage (
				pixTable.length,
				pixTable [0].length,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics ();

		float deltaZ = zMax - zMin;
		for (int i = 0 ; i < pixTable.length ; i++)
		{
			for (int j = 0 ; j < pixTable [i].length ; j++)
			{
				// flip
				int jj = pixTable [i].length - j - 1;
				//	Build RGB color from total interception for each pixel
				Color color = PixelColor (colorOption, direction.z, pixTable [i][j], zMin, deltaZ);

				// paint the pixel with its color
				g2d.setColor (color);
				g2d.fillRect (i,jj,1,1);

			}
		}
		return carto;
	}

	public static Color PixelColor (
			int colorOption,
			float cosZenith,
			PixelInfo hitPix,
			float zMin,
			float deltaZ)
	{
		// rainbow(-1) is the colour used for empty pixels.
		Color color = Colouring.rainbow (-1f);
		if (hitPix == null)
		{
			// No hit so empty color
			return color;
		}
		// Hit Node
		// params transmitted to following node, interception, reflected
		float transmitted = 1f;
		Point3f pixRGB = new Point3f ();
		float upperInterceptHeight = 0.f;

		Node node = hitPix.node;
		InterceptionModel model = node.getInterceptionModel ();
		upperInterceptHeight = hitPix.height - zMin;
		// compute interception of the transmitted value by this node on hit surface
		float [] ip = ((SurfacicInterceptionModel) model).interception (transmitted);
		float intercepted = ip [0];
		float passingThrough = ip [1];
		// fill RGB pixel element values for the appropriate token, leaf indexes form PixelInfo into color.
		rgbPixel (colorOption, pixRGB, upperInterceptHeight, node, deltaZ, intercepted);
		// Next transmitted
		transmitted = passingThrough;

		return new Color ((int) pixRGB.x,(int) pixRGB.y,(int) pixRGB.z);
	}

	/** fills RGB pixel elements */
	public static Point3f rgbPixel (
			int colorOption,
			Point3f RGB,
			float z,
			Node node,
			float deltaZ,
			float intercepted)
	{
		float val = -1f;
		Point3f rgb = new Point3f (0,0,0);
		// Options 0, 1 and 2 follow the order of ColorOptions. Any other value leaves RGB
		// unchanged.
		switch (colorOption)
		{

			case 0 :
				// height rainbow colouring
				val = z / deltaZ;
				rgb = Colouring.rainbowRGB (val);
				rgb.scale (intercepted);
				RGB.add (rgb);
				break;
			case 1 :
				// owner id rainbow colouring
				int nbNodes = 3;
				// The owner id modulo 3, divided by 2, gives 0, 0.5 or 1. For example, owner 5
				// gives 1.
				val = ((float) node.getOwnerId () % nbNodes);
				val /= (nbNodes-1);
				rgb = Colouring.rainbowRGB (val);
				rgb.scale (intercepted);
				RGB.add (rgb);
				break;
			case 2 :
				// nb nodes overlaps rainbow colouring
				int nbOverlapsMax = 10;
				// equivaut à additionner en sauvegardant a precedente interception
				val = Colouring.getValue (RGB.x,RGB.y,RGB.z);
				val += 1f/nbOverlapsMax;
				rgb = Colouring.rainbowRGB (val);
				RGB.set (rgb);
		}
		return RGB;
	}
}
