/*
 * Renders a PixelTable, a grid whose cells hold stacks of PixelInfo hits, as an RGB image with one
 * image pixel per cell. getImage colours each cell from a single property of its stack: either the
 * first hit's height or the stack size. getImageNew instead walks each stack through PixelColor.
 * PixelColor carries the transmitted light down past surfaces and overlapping turbid volumes, and
 * has rgbPixel accumulate each hit's colour into one shared Point3f.
 */
package jeeb.workspace.archimede.archimed1tests.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimede.archimed1tests.radiativemodel.TurbidMedium;
import jeeb.workspace.archimede.archimed1tests.structure.Node;
import jeeb.lib.archimed1.util.Colouring;

public class MirImage {
	
	public enum ColorOptions {HEIGHT, TYPE, OVERLAPS};
	
	
	/**
	 * Option 0 maps the first hit's height linearly between zMin and zMax, and empty cells get
	 * rainbow(-1). Option 2 maps the stack size relative to the largest stack in the table. Any
	 * other option leaves the image unpainted.
	 */
	public static BufferedImage getImage(PixelTable table, int colorOption, float zMin, float zMax) {
		
		BufferedImage carto = new BufferedImage(table.getXSize(), table.getYSize(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
	
		switch (colorOption) {
		case 0:
			//Color according to height
			float dz = zMax - zMin;
			for (int i = 0; i < table.getXSize(); i++) {
				for (int j = 0; j < table.getYSize(); j++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					float val = -1;
					if (stack.size() > 0) {
						val = (stack.get(0).height - zMin) / dz;
					}
					carto.getColorModel();
					g2d.setColor(Colouring.rainbow(val));
					g2d.fillRect(i, j, 1, 1);
				}
			}
			break;

		// Two passes are needed because the normalising maximum must be known before any cell is
		// painted. For example, with a largest stack of 8, a cell holding 2 hits gets 0.25.
		case 2:
			//Color according to depth
			float valMax = 0;
			for (int i = 0; i < table.getXSize(); i++) {
				for (int j = 0; j < table.getYSize(); j++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					float val = (float)stack.size();
					if (val > valMax) valMax = val;
				}
			}
			for (int i = 0; i < table.getXSize(); i++) {
				for (int j = 0; j < table.getYSize(); j++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					float val = (float)stack.size();
					val /= valMax;
					carto.getColorModel();
					g2d.setColor(Colouring.rainbow(val));
					g2d.fillRect(i, j, 1, 1);
				}
			}
			break;
		default:

			break;
		} 
		return carto;
	}
	
	/**
	 * Table row j is drawn at image row ySize-1-j, so row 0 of the table lands at the bottom of
	 * the image. Only direction.z, used as the zenith cosine, affects the colours.
	 */
	public static BufferedImage getImageNew(PixelTable table, int colorOption, Vector3f direction,
			float zMin, float zMax) {
		
		BufferedImage carto = new BufferedImage(table.getXSize(), table.getYSize(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
		float deltaZ = zMax - zMin;
		for (int j = 0; j < table.getYSize(); j++) {
			
			int jj = table.getYSize() - j - 1;
			for (int i = 0; i < table.getXSize(); i++) {
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				
				Color color = PixelColor(colorOption, direction.z, stack, zMin, deltaZ);
				g2d.setColor(color);
				g2d.fillRect(i, jj, 1, 1);
			}
		}
		return carto;
	}
	
	/**
	 * Stack entries are read in placement order. A turbid node opens a volume on its first hit and
	 * closes it on its second, while surfaces absorb and pass light at once. The accumulated
	 * components are truncated, and they must end within 0..255 or Color's constructor throws.
	 */
	public static Color PixelColor(int colorOption, float cosZenith, ArrayList<PixelInfo> stack, float zMin, float deltaZ) {

		Color color = Colouring.rainbow(-1);
		
		if (stack.size() == 0)
			return color;
		
		float transmitted = 1; //light reaching the next element of the stack
		Point3f pixRGB = new Point3f();
		ArrayList<Node> volumes = new ArrayList<Node>();
		float upperInterceptHeight = 0;
		
		for (int s = 0; s < stack.size(); s++) {//in the order in which they have been placed i.e. the last covers the first (shuld have z>=0)
			PixelInfo hit = stack.get(s);
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			// Between two consecutive hits, every open volume attenuates light together over the
			// slant path. For example, heights 2.0 and 1.5 with cosZenith 0.5 give a path of 1.0.
			if ((s > 0) && (volumes.size() > 0)) {//close volumes and surfaces may be treated separately
				float kExtTotal = 0;
				double pathlength = (upperInterceptHeight - hit.height)/cosZenith; // z-diff of nodes along the direction
				for (Node vol : volumes) {
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					kExtTotal += vModel.getKExtLinear();
				}
				// The open volumes act as one medium whose coefficient is the sum of theirs. Each
				// volume is then credited with its share of that medium's interception. For
				// example, coefficients 0.5 and 1.8 give a total of 2.3 and shares of about 0.22
				// and 0.78.
				TurbidMedium vtotModel = new TurbidMedium(kExtTotal);
				float[] ip = vtotModel.interception(transmitted, (float)pathlength);
				float totalInterception = ip[0];
				transmitted = ip[1];
				for (Node vol : volumes) {
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					float intercepted = vModel.getKExtLinear() / kExtTotal * totalInterception;
					rgbPixel(colorOption, pixRGB, 
							upperInterceptHeight - zMin, vol, deltaZ, intercepted, vModel.getKExtLinear()/kExtTotal);
				}
			}
			// Recording the height before the toggle lets the next hit measure its path from this
			// one.
			upperInterceptHeight = hit.height;
			//top volume intercept case
			if (model instanceof TurbidMedium) {
				if (volumes.contains(node)) {
					volumes.remove(node);
				}else {
					volumes.add(node);
				}
			}else { //surfaces
				// Surface models must also be TranslucentModel. The opacity 1-transparency is what
				// overlap colouring adds.
				float[] ip = ((SurfacicInterceptionModel)model).interception(transmitted);
				float intercepted = ip[0];
				float passingThrough = ip[1];
				float transparency = ((TranslucentModel)model).getTransparency();
				rgbPixel(colorOption, pixRGB, hit.height - zMin, node, deltaZ, intercepted, 1 - transparency);
				transmitted = passingThrough;
			}
		}

		return new Color((int)pixRGB.x, (int)pixRGB.y, (int)pixRGB.z);
	}
	
	/**
	 * Mutates and returns the same RGB passed in. Options 0 and 1 add a rainbow colour scaled by
	 * the intercepted light. Option 2 replaces RGB instead.
	 */
	public static Point3f rgbPixel(int colorOption, Point3f RGB, float z, Node node, float deltaZ, float intercepted,
									float interceptionFactor) {
		
		float val = -1;
		Point3f rgb = new Point3f(0, 0, 0); //black by default!
		
		switch(colorOption) {
		case(0): {//color according do z
				val = z / deltaZ;
				rgb = Colouring.rainbowRGB(val);
				rgb.scale(intercepted);
				RGB.add(rgb);
			} break;
		case(1): { //color according to node owner id
				int nbNodes = 5;
				// The owner id is wrapped into 0..4 and spread over 0..1. For example, id 7 gives
				// 2, which maps to 0.5.
				val = (float)node.getOwnerId() % nbNodes;
				val = val/(float)(nbNodes - 1);
				rgb = Colouring.rainbowRGB(val);
				rgb.scale(intercepted);
				RGB.add(rgb);
			} break;
		case (2): {//color according to overlaps
			int nbOverlapsMax = 10;
			// The value already encoded in RGB is read back and raised by interceptionFactor/10. A
			// fully opaque surface therefore adds 0.1.
			val = Colouring.getValue(RGB.x, RGB.y, RGB.z);
			val += interceptionFactor/nbOverlapsMax;
			rgb = Colouring.rainbowRGB(val);
			RGB.set(rgb);
		}break;
		}

		return RGB;
	}
	
	/**
	 * Blends linearly toward white. For example, whitening 0.25 turns red 100 into 100*0.75+63.75,
	 * truncated to 138.
	 */
	private static Color whiten(Color col, float whitening){
		float original = 1 - whitening;
		float white = 255 * whitening;
		int r = (int)(col.getRed() * original + white);
		int g = (int)(col.getGreen() * original + white);
		int b = (int)(col.getBlue() * original + white);
		return new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}
}
