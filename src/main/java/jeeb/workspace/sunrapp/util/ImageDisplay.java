/*
 * Renders a 2-D float grid as a rainbow-coloured image in its own window, beside a colour bar and
 * labels for the value range. Each Show overload copies int grids through
 * ImageProcessing.Int2Float, passes the grid to Display and may move the returned frame. Without
 * an explicit range, Display first turns Float.MAX_VALUE cells into NaN and takes the range from
 * the remaining values. The ranged Display maps each value into [0, 1] with linEg and colours it
 * with a ColorPalette, using the first index as x and the second as y.
 */
package jeeb.workspace.sunrapp.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageDisplay {

	public static void Show(int[][] int_pixelTable, String title, int px, int py) {
		float[][] pixelTable = ImageProcessing.Int2Float(int_pixelTable);
		JFrame frame = Display(pixelTable, title);
		frame.setLocation(px, py);
	}

	public static void Show(int[][] int_pixelTable, String title) {
		float[][] pixelTable = ImageProcessing.Int2Float(int_pixelTable);
		JFrame frame = Display(pixelTable, title);
	}

	public static void Show(float[][] pixelTable, String title, int px, int py) {
		JFrame frame = Display(pixelTable, title);
		frame.setLocation(px, py);
	}

	public static void Show(float[][] pixelTable, String title) {
		JFrame frame = Display(pixelTable, title);
	}
	
	public static void Show(float[][] pixelTable, String title, float zMin, float zMax) {
		JFrame frame = Display(pixelTable, title, zMin, zMax);
	}
	
	public static void Show(float[][] pixelTable, String title, float zMin, float zMax, int px, int py) {
		JFrame frame = Display(pixelTable, title, zMin, zMax);
		frame.setLocation(px, py);
	}
	
	private static JFrame Display(float[][] pixelTable, String title, float zMin, float zMax) {
		int size_x = pixelTable.length;
		// The height comes from the first row, so an empty outer array throws and no row may be
		// shorter than this one.
		int size_y = pixelTable[0].length;

		// 2) CREATE A WINDOW
		JFrame frame = new JFrame(title);
		// Closing any window made here ends the whole application.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// 3a CREATE THE IMAGE
		BufferedImage image = new BufferedImage(size_x, size_y,
				BufferedImage.TYPE_INT_RGB);
		
		Graphics2D g2d = image.createGraphics();
		ColorPalette palette = new ColorPalette(0, 1, 1);

		for (int i = 0; i < size_x; i++)
			for (int j = 0; j < size_y; j++) {
				// NaN cells are skipped and keep the image's initial black.
				if (!Float.isNaN(pixelTable[i][j])) {
					g2d.setColor(palette.rainbow(linEg(pixelTable[i][j], zMin, zMax)));
					g2d.fillRect(i, j, 1, 1);
				}
			}

		// 3b CREATE THE COLOR AXIS
		int w = 32;
		BufferedImage caxis = new BufferedImage(w, size_y,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D caxisg2d = caxis.createGraphics();
		for (int i = 0; i < w; i++)
			for (int j = 0; j < size_y; j++) {
				// Passing size_y as zMin and 0 as zMax reverses the mapping so high values sit at
				// the top: with size_y = 100, row 25 gives 1 - 0.25 = 0.75.
				caxisg2d.setColor(palette.rainbow(linEg(j, size_y, 0)));
				caxisg2d.fillRect(i, j, 1, 1);
			}

		JLabel img = new JLabel("", new ImageIcon(image), JLabel.LEFT);
		JLabel leg = new JLabel("", new ImageIcon(caxis), JLabel.RIGHT);
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(leg);
		panel.add(img);

		// The min label goes below and the max label above, matching the low and high ends of the
		// bar.
		JLabel l1 = new JLabel("min:"+zMin);
		JLabel l2 = new JLabel("max:"+zMax);
		l1.setForeground(Color.blue);
		l2.setForeground(Color.red);
		frame.getContentPane().add(l1, BorderLayout.SOUTH);
		frame.getContentPane().add(l2, BorderLayout.NORTH);

		frame.add(panel);

		panel.setBackground(Color.BLACK);
		frame.getContentPane().setBackground(Color.black);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	private static JFrame Display(float[][] pixelTable, String title) {
		int size_x = pixelTable.length;
		int size_y = pixelTable[0].length;

		// 1) MARK MAX_VALUE PIXELS AS NaN, THEN COMPUTE THE MIN AND MAX
		for (int i = 0; i < size_x; i++)
			for (int j = 0; j < size_y; j++) {
				// This writes into the caller's array, so the float overloads change the table
				// they were given, while the int overloads only touch the copy from Int2Float.
				if( pixelTable[i][j] == Float.MAX_VALUE) pixelTable[i][j] = Float.NaN;
			}
		float pixelTableMin = ImageProcessing.Min(pixelTable);
		float pixelTableMax = ImageProcessing.Max(pixelTable);
		return Display(pixelTable, title, pixelTableMin, pixelTableMax);
	}
	
	/** Maps input linearly from [zMin, zMax] to [0, 1], clamped; reversed when zMin > zMax.
	 */
	private static float linEg(float input, float zMin, float zMax) {
		boolean flip = zMin > zMax;
		if( flip) {
			float zTmp = zMin;
			zMin = zMax;
			zMax = zTmp;
		}
		float out = 0;
		// Input below the range, NaN input and a zero-width range all give 0, and input above
		// gives 1; for example 5 in [0, 20] gives 0.25, or 0.75 when called as [20, 0].
		if( zMin <= input & input <= zMax & zMin < zMax) out = (input - zMin) / (zMax - zMin);
		else if( zMax < input) out = 1;
		
		if( flip) return 1-out;
		return out;
	}
}
