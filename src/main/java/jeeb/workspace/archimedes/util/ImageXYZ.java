/*
 * Holds a float table and a z-range and turns the table into a rainbow image. The constructors
 * pick the range: fixed 0 to 1, given bounds, the full min/max, or bounds with a percentage of
 * extreme values clipped. getImage sends each raw cell value to a ColorPalette built from that
 * range, unlike ImageDisplay, which scales values to [0, 1] first. The table is held by reference,
 * so later changes to it show in later images.
 */
package jeeb.workspace.archimedes.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ImageXYZ {
	
	float [][] pixelTable ;
	float minZ;
	float maxZ;
	
	public ImageXYZ (float [][] pixelTable) {
		this.pixelTable = pixelTable;
		minZ = 0;
		maxZ = 1;
	}
	
	public ImageXYZ (float [][] pixelTable, float min, float max) {
		this.pixelTable = pixelTable;
		minZ = min;
		maxZ = max;
	}
	
	/**
	 * The range runs from the smallest to the largest cell, starting the search from cell [0][0].
	 */
	public ImageXYZ (float [][] pixelTable, boolean normalize) {
		this.pixelTable = pixelTable;
		minZ = pixelTable[0][0];
		maxZ = pixelTable[0][0];
		for (int x = 0; x < pixelTable.length; x++) {
			for (int y = 0; y < pixelTable[x].length; y++) {
				minZ = Math.min(minZ, pixelTable[x][y]);
				maxZ =  Math.max(maxZ, pixelTable[x][y]);
			}
		}
	}
	
	/**
	 * Sorts every value and takes the bounds at percentiles. With 1000 cells and 10 %, nbOutValues
	 * is 100, so minZ is sorted value 50 and maxZ is sorted value 949. The count uses the length
	 * of row 0, so all rows must be that long.
	 */
	public ImageXYZ (float [][] pixelTable, float percentClipping) {
		this.pixelTable = pixelTable;
		ArrayList<Float> values = new ArrayList<Float>();
		for (int x = 0; x < pixelTable.length; x++) {
			for (int y = 0; y < pixelTable[x].length; y++) {
				values.add(pixelTable[x][y]);
			}
		}
        Collections.sort(values);
		int nbValues = pixelTable.length*pixelTable[0].length;
		int nbOutValues = (int) (nbValues * percentClipping/100);
		int n = 0 ;
		for (Float v : values) {
			if(n == nbOutValues/2) {
				minZ = v;
			} else if(n == nbValues - nbOutValues/2 - 1) {
				maxZ = v;
				break;
			}
			n++;
		}
	}

	public void setPalette() {
		
	}
	
	public BufferedImage getImage() {
		TreeSet<Float> values = new TreeSet<Float>();
		for (int x = 0; x < pixelTable.length; x++) {
			for (int y = 0; y < pixelTable[x].length; y++) {
				values.add(pixelTable[x][y]);
			}
		}
		float scale = maxZ - minZ;
		BufferedImage        image    =   new BufferedImage(pixelTable.length, pixelTable[0].length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		ColorPalette palette = new ColorPalette(minZ, maxZ, scale);
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
		         g2d.setColor(palette.rainbow(pixelTable[i][j]));
		         g2d.fillRect(i, j, 1, 1);
			}
		}
		return image ;

	}
	
	public void viewImage(BufferedImage image) {
		// Closing this frame ends the application, because it uses EXIT_ON_CLOSE.
		JFrame frame = new JFrame("ActionDemo");		    
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    JLabel           l = new JLabel("Image",new ImageIcon(image), SwingConstants.RIGHT);
	    frame.add(l); 
	    frame.pack();
		frame.setVisible(true);	

	}

}
