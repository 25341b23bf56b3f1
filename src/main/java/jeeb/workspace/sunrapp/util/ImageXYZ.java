package jeeb.workspace.sunrapp.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Holds a pixel table and the z range used to color it. The table is stored by reference, not
 * copied.
 */
public class ImageXYZ {
	
	float[][] pixelTable;
	float minZ;
	float maxZ;

	/**
	 * Constructs an ImageXYZ with extrema 0 and 1
	 */
	public ImageXYZ(float[][] pixelTable)
	{
		this.pixelTable = pixelTable;
		minZ = 0;
		maxZ = 1;
	}
	
	/**
	 * Constructs an ImageXYZ with the given extrema
	 */
	public ImageXYZ(float[][] pixelTable, float min, float max)
	{
		this.pixelTable = pixelTable;
		minZ = min;
		maxZ = max;
	}
	
	/**
	 * Constructs an ImageXYZ with automatic extrema detection
	 */
	public ImageXYZ(float[][] pixelTable, boolean normalize)
	{
		this.pixelTable = pixelTable;
		// The normalize flag is not read. This constructor always scans the full range, starting
		// from cell [0][0].
		minZ = pixelTable[0][0];
		maxZ = pixelTable[0][0];
		for(int x = 0; x < pixelTable.length; x++)
		{
			for(int y = 0; y < pixelTable[x].length; y++)
			{
				minZ = Math.min(minZ, pixelTable[x][y]);
				maxZ = Math.max(maxZ, pixelTable[x][y]);
			}
		}
	}
	
	/**
	 * Constructs an ImageXYZ with automatic mapping between
	 * extrema and the minimum and the maximum of the percentClipping %
	 * of the data.
	 */
	public ImageXYZ(float[][] pixelTable, float percentClipping)
	{
		this.pixelTable = pixelTable;
		ArrayList<Float> values = new ArrayList<Float>();
		for(int x = 0; x < pixelTable.length; x++)
		{
			for(int y = 0; y < pixelTable[x].length; y++)
				values.add(pixelTable[x][y]);
		}
		Collections.sort(values);
		// The count is taken from row 0, so the table must be rectangular.
		int nbValues = pixelTable.length*pixelTable[0].length;
		// For 1000 values at 5%, nbOutValues is 50, so minZ = sorted[25] and maxZ = sorted[974].
		// At 0% the range is the full data range.
		int nbOutValues = (int)(nbValues*percentClipping/100);
		int n = 0;
		for(float v:values)
		{
			if(n==nbOutValues/2)
				minZ = v;
			else if(n==nbValues-nbOutValues/2-1)
			{
				maxZ = v;
				break;
			}
			n++;
		}
	}
	
	public void setPalette()
	{
		
	}
	
	/**
	 * Get an image from the colored pixel array 
	 * @return a RGB colored image
	 */
	public BufferedImage getImage()
	{
		TreeSet<Float> values = new TreeSet<Float>();
		for(int x = 0; x < pixelTable.length; x++)
		{
			for(int y = 0; y < pixelTable[x].length; y++)
				values.add(pixelTable[x][y]);
		}
		float scale = maxZ - minZ;
		
		// 3a CREATE THE IMAGE
		BufferedImage image = new BufferedImage(pixelTable.length, pixelTable[0].length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		// Raw pixel values go to rainbow here, unlike ImageDisplay, which first maps them into [0,
		// 1].
		ColorPalette palette = new ColorPalette(this.minZ, this.maxZ, scale);
		for(int i = 0; i<pixelTable.length; i++)
			for(int j = 0; j<pixelTable[i].length; j++)
			{
				g2d.setColor(palette.rainbow(pixelTable[i][j]));
				g2d.fillRect(i, j, 1, 1);
			}
		return image;
	}
	
	public void viewImage(BufferedImage image)
	{
		//4) CREATE A WINDOW
        JFrame frame = new JFrame("ActionDemo");
        // Closing this window exits the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JLabel l = new JLabel("Image",new ImageIcon(image),JLabel.RIGHT);
        
        frame.add(l);        

        frame.pack();
        frame.setVisible(true);
	}
	

}
