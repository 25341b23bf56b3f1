/*
 * Draws 2D float tables as rainbow-coloured images, with each value mapped into [0, 1] by linEg
 * before it goes to a ColorPalette built as (0, 1, 1). The Show overloads convert int tables to
 * float first and then open a JFrame through Display, which holds the image, a legend strip and
 * min/max labels, using either given bounds or the table's own non-NaN range. preview builds the
 * same picture as an embeddable JPanel and can apply a moving mean first. Closing any Show frame
 * ends the application, because the frames use EXIT_ON_CLOSE.
 */
package jeeb.workspace.archimedes.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ImageDisplay {

	/**
	 * The int table is copied into a new float table, so Display's MAX_VALUE-to-NaN rewrite never
	 * reaches the caller's int array; the frame is moved to (px, py) after it is already visible.
	 */
	public static void Show(int [][] int_pixelTable, String title, int px, int py) {
		float [][] pixelTable = ImageProcessing.Int2Float(int_pixelTable);
		Display(pixelTable, title).setLocation(px, py);
	}
	
	public static void Show(int [][] int_pixelTable, String title) {
		float [][] pixelTable = ImageProcessing.Int2Float(int_pixelTable);
		Display(pixelTable, title);
	}

	public static void Show(float [][] pixelTable, String title, int px, int py) {
		Display(pixelTable, title).setLocation(px, py);
	}

	public static void Show(float [][] pixelTable, String title) {
		Display(pixelTable, title);
	}

	public static void Show(float [][] pixelTable, String title, float zMin, float zMax) {
		Display(pixelTable, title, zMin, zMax);
	}	

	public static void Show(float [][] pixelTable, String title, float zMin, float zMax, int px, int py) {
		Display(pixelTable, title, zMin, zMax).setLocation(px, py);
	}

	/**
	 * The first index is x and the second is y, so cell [i][j] becomes pixel column i, row j. NaN
	 * cells are skipped and stay black on the fresh RGB image. An empty outer array throws at
	 * pixelTable[0].
	 */
	private static JFrame Display(float [][] pixelTable, String title, float zMin, float zMax) {
		int size_x = pixelTable.length;
		int size_y = pixelTable[0].length;
		JFrame frame = new JFrame(title); 
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    BufferedImage image = new BufferedImage(size_x, size_y, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2d = image.createGraphics();
	    ColorPalette palette = new ColorPalette(0, 1, 1);
	    for (int i = 0; i < size_x; i++) {
			for (int j = 0; j < size_y; j++) {
				if (!Float.isNaN(pixelTable[i][j])) {
					g2d.setColor(palette.rainbow(linEg(pixelTable[i][j], zMin, zMax)));
					g2d.fillRect(i, j, 1, 1);
				}					
			}
	    }
	    int w = 32;
	    BufferedImage        caxis    =   new BufferedImage(w, size_y, BufferedImage.TYPE_INT_RGB);
	    Graphics2D caxisg2d = caxis.createGraphics();
	    for (int i = 0; i < w; i++) {
			for (int j = 0; j < size_y; j++) {
				// Passing the bounds reversed (size_y, 0) makes linEg return 1 - j/size_y: with
				// size_y = 100, row 0 maps to 1 and row 75 to 0.25, so the high end of the palette
				// sits at the top.
				caxisg2d.setColor(palette.rainbow(linEg(j, size_y, 0f)));
				caxisg2d.fillRect(i, j, 1, 1);
			}
	    }
	    JLabel img = new JLabel("", new ImageIcon(image), SwingConstants.LEFT) ;
	    JLabel leg = new JLabel("", new ImageIcon(caxis), SwingConstants.RIGHT) ;
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(leg);
		panel.add(img);
		JLabel label1 = new JLabel("min:"+zMin);  // Text to display
		JLabel label2 = new JLabel("max:"+zMax);  // Text to display
		label1.setForeground(Color.blue);
		label2.setForeground(Color.red);
		// The min label goes to the bottom and the max label to the top, which matches the legend
		// running from low at the bottom to high at the top.
		frame.getContentPane().add(label1, BorderLayout.SOUTH);
		frame.getContentPane().add(label2, BorderLayout.NORTH);
		frame.add(panel);
		panel.setBackground(Color.black);
		frame.getContentPane().setBackground(Color.black);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	
	/**
	 * Changes the caller's table in place: Float.MAX_VALUE cells become NaN, so Min and Max leave
	 * them out and they are drawn black.
	 */
	private static JFrame Display(float [][] pixelTable, String title) {
		int size_x = pixelTable.length;
		int size_y = pixelTable[0].length;
		for (int i = 0; i < size_x; i++) {
			for (int j = 0; j < size_y; j++) {
				if(pixelTable[i][j] == Float.MAX_VALUE) {
					pixelTable[i][j] = Float.NaN;
				}
			}
		}
		float pixelTableMin = ImageProcessing.Min(pixelTable);
		float pixelTableMax = ImageProcessing.Max(pixelTable);
		return Display(pixelTable, title, pixelTableMin, pixelTableMax);
	}

	/**
	 * Clamps the input: values below the range give 0 and values above it give 1, and NaN gives 0
	 * because every comparison is false. Reversed bounds are swapped and the result is inverted.
	 * Example: bounds 2 and 6 with input 3 give 0.25, and bounds 6 and 2 give 0.75. If both bounds
	 * are equal, an input equal to them gives 0/0, which is NaN.
	 */
	private static float linEg(float input, float zMin, float zMax) {
		/**
		 * scales values withing [zmin; zMax] to the interval [0; 1]; 
		 */
		boolean flip = zMin > zMax;
		if(flip) {
			float zTmp = zMin;
			zMin = zMax;
			zMax = zTmp;
		}
		float out = 0 ;
		if(zMin <= input  &  input <= zMax) {
			out = (input - zMin)/(zMax-zMin);
		} else {
			if(zMax < input) {
				out = 1;
			}
		}
		if (flip) {
			return 1f-out ;
		}
		return out;

	}


	/**
	 * A panel showing the table in colours over its range (NaN cells black), with a title, a
	 * legend strip and the legend text.
	 */
	public static JPanel preview(float[][] pixelTable, String title, String legend) {
		return preview(pixelTable, title, legend, 1);
	}

	/**
	 * The same after a moving mean over smoothWidth x smoothWidth cells (NaN cells left out).
	 */
	public static JPanel preview(float[][] pixelTable, String title, String legend, int smoothWidth) {
		int size_x = pixelTable.length;
		// An empty outer array gives a 0 x 0 table, and both images are then forced to at least 1
		// pixel, because BufferedImage rejects a zero size.
		int size_y = size_x == 0 ? 0 : pixelTable[0].length;
		float[][] table = pixelTable;
		if (smoothWidth > 1) {
			table = new float[size_x][size_y];
			// The window covers i-h to i-h+smoothWidth-1 and is clipped at the edges. For width 3
			// at i = 0 this is cells 0 to 1; width 4 spans i-2 to i+1, so an even width sits
			// off-centre.
			int h = smoothWidth / 2;
			for (int i = 0; i < size_x; i++) {
				for (int j = 0; j < size_y; j++) {
					float sum = 0;
					int n = 0;
					for (int a = Math.max(0, i - h); a <= Math.min(size_x - 1, i - h + smoothWidth - 1); a++) {
						for (int b = Math.max(0, j - h); b <= Math.min(size_y - 1, j - h + smoothWidth - 1); b++) {
							if (!Float.isNaN(pixelTable[a][b])) {
								sum += pixelTable[a][b];
								n++;
							}
						}
					}
					// The result goes into a new table, so pixelTable is left unchanged; a cell
					// whose whole window is NaN stays NaN and is drawn black.
					table[i][j] = n == 0 ? Float.NaN : sum / n;
				}
			}
		}
		// If every cell is NaN or the table is empty, these return Float.MAX_VALUE and
		// -Float.MAX_VALUE, and the labels show those values.
		float zMin = ImageProcessing.Min(table);
		float zMax = ImageProcessing.Max(table);
		BufferedImage image = new BufferedImage(Math.max(1, size_x), Math.max(1, size_y), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		ColorPalette palette = new ColorPalette(0, 1, 1);
		for (int i = 0; i < size_x; i++) {
			for (int j = 0; j < size_y; j++) {
				if (!Float.isNaN(table[i][j])) {
					g2d.setColor(palette.rainbow(linEg(table[i][j], zMin, zMax)));
					g2d.fillRect(i, j, 1, 1);
				}
			}
		}
		int w = 32;
		BufferedImage caxis = new BufferedImage(w, Math.max(1, size_y), BufferedImage.TYPE_INT_RGB);
		Graphics2D caxisg2d = caxis.createGraphics();
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < size_y; j++) {
				caxisg2d.setColor(palette.rainbow(linEg(j, size_y, 0f)));
				caxisg2d.fillRect(i, j, 1, 1);
			}
		}
		JPanel images = new JPanel(new FlowLayout());
		images.add(new JLabel("", new ImageIcon(caxis), SwingConstants.RIGHT));
		images.add(new JLabel("", new ImageIcon(image), SwingConstants.LEFT));
		JPanel panel = new JPanel(new BorderLayout());
		// The panel's component name is set to the title, so code holding the panel can identify
		// it by getName.
		panel.setName(title);
		panel.add(new JLabel(title + "   max: " + zMax), BorderLayout.NORTH);
		panel.add(images, BorderLayout.CENTER);
		panel.add(new JLabel(legend + "   min: " + zMin), BorderLayout.SOUTH);
		return panel;
	}

}
