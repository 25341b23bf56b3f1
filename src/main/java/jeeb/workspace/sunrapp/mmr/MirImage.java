/*
 * Draws a pixel table of node stacks as an RGB map, one image pixel per table cell. getImage walks
 * every cell and asks PixelColor for its colour; PixelColor replays the cell's stack from its
 * first entry down, passing a unit beam through open turbid volumes and non-transparent surfaces,
 * and feeds each interception to rgbPixel, whose colorOption picks height, owner or overlap
 * colouring. getImageOld instead colours each cell from the first hit's height or from the stack
 * size.
 */
package jeeb.workspace.sunrapp.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.PixelInfo;
import jeeb.workspace.archimedes.mmr.PixelTable;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.lib.archimed1.util.Colouring;

public class MirImage {

	public enum ColorOptions{HEIGHT, TYPE, OVERLAPS};

	public static BufferedImage getImage(PixelTable table, int colorOption, Vector3f direction, float zMin, float zMax) {
		BufferedImage carto = new BufferedImage(table.getXSize(), table.getYSize(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
			float deltaZ = zMax - zMin;
			for (int j = 0; j < table.getYSize(); j++) {
				// Image rows grow downward, so the row is flipped: with 100 rows, table row 0 is
				// drawn at image row 99, putting low y at the bottom.
				int jj = table.getYSize() - j - 1;
				for (int i = 0; i < table.getXSize(); i++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					Color color = PixelColor( colorOption, direction.z, stack, zMin, deltaZ );
					g2d.setColor(color);
					g2d.fillRect(i, jj, 1, 1);
				}
			}
		return carto;
	}
	
	
	
	public static Color PixelColor(int colorOption, float cosZenith, ArrayList<PixelInfo> stack, float zMin, float deltaZ)  {
		float angle_rad = (float) Math.acos(cosZenith);
		// An empty cell gets the colour Colouring.rainbow returns for -1, and no stack work is
		// done.
		Color color = Colouring.rainbow(-1f);
		if (stack.size() == 0 ) {
				return color;
		}
		// The beam starts at 1, so every intercepted value is a fraction of the pixel's light and
		// rgbPixel uses it to weight colour.
		float transmitted = 1f; 
		Point3f pixRGB = new Point3f();
		ArrayList<Node> volumes = new ArrayList<Node>();
		float upperInterceptHeight = 0.0f;
		for (int s = 0; s < stack.size(); s++) {
			PixelInfo hit = stack.get(s);
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			if (s > 0) {
				// interception by volumes before collision
				// apply interception law on each volume in the ascending sorted array
				if (volumes.size() > 0) {
					// first is the top one
					float kExtTotal = 0f;
					// Slanted path through the open volumes between the previous hit height and
					// this one: heights 5 and 3 with cosZenith 0.5 give a length of 4.
					double pathlength = (upperInterceptHeight - hit.height) / cosZenith;
					for (Node vol: volumes) {
						TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
						kExtTotal  += vModel.getKExtLinear(angle_rad);
					}
					// beam normal intensity downstream from all the previous
					float[] ip = TurbidMedium.interception(transmitted, kExtTotal, (float) pathlength);
					float totalInterception = ip[0];
					transmitted = ip[1];
					// this intercepted value goes to the compartments proportionally to 
					// their kExtLinear 
					for (Node vol: volumes) {
						TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
						// Each open volume takes its share of kExtTotal from the total
						// interception: coefficients 0.2 and 0.6 give a quarter and three
						// quarters.
						float intercepted = vModel.getKExtLinear(angle_rad) / kExtTotal * totalInterception; 
						rgbPixel(colorOption, pixRGB, upperInterceptHeight - zMin, vol, deltaZ, 
								intercepted, vModel.getKExtLinear(angle_rad)  / kExtTotal);
					}
				}
			}
			// existing volumes are below the considered surface
			upperInterceptHeight = hit.height;
			// Each hit on a turbid node toggles it: the first adds it to the open volumes and the
			// next removes it, so only the stretch between its two hits attenuates the beam.
			if (model instanceof TurbidMedium) {
				if (volumes.contains(node)) {
					volumes.remove(node);
				} else {
					volumes.add(node);
				}
			} else {
				float transparency;
				// A surface with transparency exactly 1 is skipped, leaving the beam and the
				// colour unchanged.
				if ( (transparency = ((SurfacicInterceptionModel) model).getTransparency()) != 1f) {	
					float[] ip = ((SurfacicInterceptionModel) model).interception(transmitted);
					float intercepted = ip[0];
					float passingThrough = ip[1];
					rgbPixel(colorOption, pixRGB, hit.height - zMin, node, deltaZ,  
							intercepted, 1f - transparency);
					transmitted = passingThrough;
				}
			}
		}
		// Components are truncated to int; the Color constructor throws if any of them falls
		// outside 0 to 255.
		return new Color((int) pixRGB.x, (int) pixRGB.y, (int) pixRGB.z);
	}

	/**
	 * rgbPixel returns a single RGB color, which differs with each colorOption 
	 * @param colorOption 
	 * @param RGB output color 
	 * @param z height of pixel 
	 * @param node main node 
	 * @param deltaZ bounding box Zmax - Zmin 
	 * @param intercepted value of light or water 
	 * @param interceptionFactor 1 - transparency for a surface, share of kExtLinear for turbid medium  
	 * @return the updated RGB color
	 */
	public static Point3f rgbPixel(int colorOption, Point3f RGB, 
			float z, Node node, float deltaZ, 
			float intercepted, float interceptionFactor) { 
		float val = -1f;
		Point3f rgb =  new Point3f(0f, 0f, 0f);
		switch (colorOption) {
		case 0: {
			// Height mode: z over the box height gives 0 at zMin and 1 at zMax; the rainbow colour
			// is weighted by the intercepted fraction and summed into RGB.
			val = z / deltaZ;
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			RGB.add(rgb);
			break;
		}
		case 1: {
			int nbNodes = 3;
			// Owner mode: owner id modulo 3, divided by 2, gives 0, 0.5 or 1 for non-negative ids,
			// so owners cycle through three colours.
			val = ((float) node.getOwnerId() % nbNodes);
			val /= (nbNodes -1);
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			RGB.add(rgb);
			break;
		}
		case 2: {
			int nbOverlapsMax = 10;
			// Overlap mode reads the current value back from the colour and adds
			// interceptionFactor / 10, so ten opaque layers raise it by 1; RGB is replaced, not
			// summed.
			val = Colouring.getValue(RGB.x, RGB.y, RGB.z);
			val += interceptionFactor / nbOverlapsMax;  
			rgb = Colouring.rainbowRGB(val);
			RGB.set(rgb);
			break;
		}
		default:
			break;
		}
		return RGB;
	}

	/**
	 * whites a color
	 * @param col the input color
	 * @param whitening proportion of the whitening 
	 * @return a new lightened color
	 */
	private static Color whiten(Color col, float whitening) {
		// Linear blend toward white: whitening 0.25 turns a red of 200 into 200 * 0.75 + 63.75,
		// about 213, and the result is capped at 255.
		float original = 1f - whitening;
		float white = whitening * 255f;
		int r = (int) (col.getRed() * original + white);
		int g = (int) (col.getGreen() * original + white);
		int b = (int) (col.getBlue() * original + white);
		return new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	public static BufferedImage getImageOld(PixelTable table, int colorOption, float zMin, float zMax) {
		BufferedImage carto = new BufferedImage(table.getXSize(), table.getYSize(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
		float valMax = 0.f;
		switch (colorOption) {
		case 0: {
			float dz = zMax - zMin;
			for (int i = 0; i < table.getXSize(); i++) {
				for (int j = 0; j < table.getYSize(); j++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					float val = -1f;
					if (stack.size() > 0) {
						// The first entry's height, scaled so zMin maps to 0 and zMax to 1; an
						// empty cell keeps -1.
						val = (stack.get(0).height - zMin) / dz;
					}
					carto.getColorModel();
					g2d.setColor(Colouring.rainbow(val));
					g2d.fillRect(i, table.getYSize() - j - 1, 1, 1);
				}
			}
			break;
		}
		case 2: {
			for (int i = 0; i < table.getXSize(); i++) {
				for (int j = 0; j < table.getYSize(); j++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					// The first pass finds the largest stack size so the second pass can scale
					// each cell's count into 0 to 1 before colouring.
					float val = (float) stack.size();
					if (val > valMax) {
						valMax = val;
					}
				}
			}
			for (int i = 0; i < table.getXSize(); i++) {
				for (int j = 0; j < table.getYSize(); j++) {
					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					float val = stack.size();
					val /= valMax;
					carto.getColorModel();
					g2d.setColor(Colouring.rainbow(val));
					g2d.fillRect(i, table.getYSize() - j - 1, 1, 1);
				}
			}
			break;
		}
		default:
			break;
		}
		return carto;
	}
}
