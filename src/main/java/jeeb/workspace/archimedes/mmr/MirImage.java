package jeeb.workspace.archimedes.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.lib.archimed1.util.Colouring;

public class MirImage {
	
	public enum ColorOptions {
		HEIGHT, TYPE, OVERLAPS
	}
	
	
	/**
	 * One image pixel per table cell.
	 */
	public static BufferedImage getImage(PixelTable table, int colorOption, Vector3f direction, float zMin, float zMax) {
		BufferedImage carto = new BufferedImage(table.getXSize(), table.getYSize(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();

		float deltaZ = zMax - zMin;
		
		// now dispatch pixels by their value in the image
		for (int j = 0; j < table.getYSize(); j++) {
			// inverse j to have the origine on the upper left corner
			int jj = table.getYSize() - j - 1;
			for (int i=0; i<table.getXSize(); i++) {
				
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				
				Color color;
				// The z component of the normalized direction serves as the cosine of the zenith
				// angle.
				color = PixelColor(colorOption, direction.z, stack, zMin, deltaZ);
				
				g2d.setColor(color);
				g2d.fillRect(i, jj, 1, 1);
			}
		}
		
		return carto;
	}
	

	/**
	 * Although ColorOptions uses RGB values, only the pixel height is used for multiple interceptive nodes (ie TurbidMedium) : all contributions are done at the top height.
	 * @param stack
	 * @param deltaZ 
	 * @return
	 */	
	public static Color PixelColor(int colorOption, float cosZenith, ArrayList<PixelInfo> stack, float zMin, float deltaZ) {

		float angle_rad = (float) Math.acos(cosZenith);
		// Empty stacks keep this background colour.
		Color color = Colouring.rainbow(-1f);
		
		if (stack.size() == 0) {
			return color;
		}


		
		// The light entering each pixel is normalized to 1, so intercepted values are fractions
		// that weight the colours.
		float transmitted = 1;
		Point3f pixRGB = new Point3f();
		
		ArrayList<Node> volumes = new ArrayList<Node>();
		float upperInterceptHeight = 0;
		
		for (int s=0; s<stack.size(); s++) {
			PixelInfo hit = stack.get(s);
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			
			

			if(s>0 && volumes.size() > 0) {

				//  volume interception
				// k total cumule
				float kExtTotal = 0;
				// lets assume that volumic nodes are continuous along the pixel
				double pathlength = (upperInterceptHeight - hit.height) / cosZenith;

				for (Node vol : volumes) {
					// Only TurbidMedium nodes are ever added to volumes, by the toggle below.
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					kExtTotal += vModel.getKExtLinear(angle_rad);
				}

				float[] ip = TurbidMedium.interception(transmitted, kExtTotal, (float) pathlength);
				float totalInterception = ip[0];
				transmitted = ip[1]; // intercepted target 

				// interception shared proportionally to kext
				for (Node vol : volumes) {
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					float intercepted = (vModel.getKExtLinear(angle_rad) / kExtTotal) * totalInterception;
					// Volume contributions are coloured at the top of the crossed segment, not at
					// the current sample.
					rgbPixel(colorOption, pixRGB, upperInterceptHeight - zMin, vol, deltaZ, intercepted, vModel.getKExtLinear(angle_rad) / kExtTotal);
				}
			} // if volumes>0
			
			// on conserve hauteur du node
			upperInterceptHeight = hit.height;
			
			// ajout suppression volume
			if(model instanceof TurbidMedium) {
				if(volumes.contains(node))
					volumes.remove(node);
				else
					volumes.add(node);
			}
			else {  // surfacique
				float transparency;
				// A fully transparent surface neither colours the pixel nor changes the
				// transmitted light.
				if((transparency = ((SurfacicInterceptionModel) model).getTransparency()) == 1f)
					continue;
				
				float[] ip = ((SurfacicInterceptionModel) model).interception(transmitted);
				float intercepted = ip[0];
				float passingThrough = ip[1];

				rgbPixel(colorOption, pixRGB, hit.height - zMin, node, deltaZ, intercepted, 1.0f-transparency);

				transmitted = passingThrough;
			}
		}

		// Color requires each channel in 0..255, so the summed contributions must stay within that
		// range.
		return new Color((int) pixRGB.x, (int) pixRGB.y, (int) pixRGB.z);
	}
	
	/**
	 * couleur discriminante 
	 * @param z
	 * @param deltaZ Height of the box
	 * @param intercepted CUMULATIVE nodes interception of the whole pixel, other parameters (as 
	 * nodesNormal, transparency) can be recomputed IF NEEDED,
	 * but NOT part of this pixel interception
	 * @return
	 */
	public static Point3f rgbPixel(int colorOption, Point3f RGB, float z, Node node, float deltaZ, float intercepted, float interceptionFactor) {
		float val = -1;
		Point3f rgb = new Point3f(0,0,0);

		switch(colorOption) {
		case 0 :

			// Example: z 6 with deltaZ 12 gives 0.5. The colour is weighted by the intercepted
			// fraction and added to the running sum.
			val = z/ deltaZ;
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			
			RGB.add(rgb);
			
			break;
			
		case 1 : // colour by owner id
			
			int nbNodes = 3;
			// Owner ids cycle over three values mapped to 0, 0.5 and 1. Owner 4 gives 4 % 3 = 1,
			// hence 0.5.
			val =((float) node.getOwnerId()) % nbNodes;
			val /= ((float) (nbNodes-1));
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			
			RGB.add(rgb);
			
			break;
		case 2 : // Overlaps, each fragment adds its interception factor to the saved value
			
			int nbOverlapsMax = 10;
			// get saved values
			val = Colouring.getValue(RGB.x, RGB.y, RGB.z);
			// add the fragment
			val = val + interceptionFactor / (float) nbOverlapsMax;
			
			rgb = Colouring.rainbowRGB(val);
			RGB.set(rgb);
			
			break;
			
		default:
				break;
		}
		
		// now return the color
		return RGB;
		
	}
	
	/**
	 * Blends the color with white.
	 * @param col
	 * @param whitening share of white, from 0 to 1
	 * @return
	 */
	private static Color whiten(Color col, float whitening) {
		
		// les parametres de la couleur
		float original = 1-whitening;
		// Example: whitening 0.25 turns red 200 into 200 * 0.75 + 63.75 = 213.
		float white = whitening*255;
		
		int r = (int)(col.getRed() * original + white);
		int g = (int)(col.getGreen() * original + white);
		int b = (int)(col.getBlue() * original + white);
		
		return new Color(Math.min(r,255), Math.min(g,255), Math.min(b,255));
	}
	
	/**
	 * Draws the pixel table: option 0 colours each pixel by the height of its topmost sample,
	 * option 2 by its number of overlaps.
	 *
	 * @param table
	 * @return
	 */
	public static BufferedImage getImageOld(PixelTable table, int colorOption, float zMin, float zMax) {
		BufferedImage carto = new BufferedImage(table.getXSize(), table.getYSize(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();

		switch (colorOption) {
			case 0 : {
				float dz = zMax - zMin;	
				for (int i = 0; i < table.getXSize(); i++) {
					for (int j = 0; j < table.getYSize(); j++) {
						ArrayList<PixelInfo> stack = table.pixTable[i][j];
						float val = -1;
						if (stack.size() > 0)
							val = (stack.get(0).height - zMin) / dz;
						carto.getColorModel();
						Color color = Colouring.rainbow(val);
						// the origin of the mir is the upper left corner, hence invert j
						g2d.setColor(color);
						g2d.fillRect(i, table.getYSize() - j - 1, 1, 1);
					}
				}
				
				break;
			}
					
			case 2 : {
				// Overlap counts are normalized by the largest stack, e.g. 2 samples with a
				// maximum of 8 give 0.25.
				float valMax = 0;
				for (int i = 0; i < table.getXSize(); i++) {
					for (int j = 0; j < table.getYSize(); j++) {
						ArrayList<PixelInfo> stack = table.pixTable[i][j];
						float val = stack.size();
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
						Color color = Colouring.rainbow(val);
						g2d.setColor(color);
						g2d.fillRect(i, table.getYSize() - j - 1, 1, 1);
					}
				}				
				
				break;
			}
		
		}

		return carto;
	}
	
}
