package jeeb.lib.util.heightmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;

import javax.imageio.ImageIO;

import jeeb.lib.util.Vertex3d;

/**
 * The altitude of a rectangular terrain: a regular grid of z values over [x0, x0 + xSize] x
 * [y0, y0 + ySize], interpolated bilinearly. It can be flat, an inclined plane, or read from a
 * grey-level image (black is zMin, white is zMax; the image top is the y0 + ySize side).
 */
public class HeightMap implements Serializable {

	private double x0;
	private double y0;
	private double xSize;
	private double ySize;
	/** z[i][j]: i along x, j along y */
	private double[][] z;

	/** A flat terrain at the given height. */
	public HeightMap(Vertex3d origin, double height, double xSize, double ySize) {
		this(origin, xSize, ySize, new double[][] { { height, height }, { height, height } });
	}

	/**
	 * An inclined plane through the origin: it rises by slopeElevation degrees toward the direction
	 * slopeAzimut (degrees, counterclockwise from the x axis).
	 */
	public HeightMap(Vertex3d origin, double slopeAzimut, double slopeElevation, double xSize, double ySize) {
		this(origin, xSize, ySize, new double[2][2]);
		double a = Math.toRadians(slopeAzimut);
		double t = Math.tan(Math.toRadians(slopeElevation));
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				z[i][j] = origin.z + t * (i * xSize * Math.cos(a) + j * ySize * Math.sin(a));
			}
		}
	}

	/** A terrain read from a grey-level image file. */
	public HeightMap(Vertex3d origin, double zMin, double zMax, String imageFileName, double xSize, double ySize)
			throws Exception {
		this(origin, xSize, ySize, readImage(imageFileName, zMin, zMax));
	}

	private HeightMap(Vertex3d origin, double xSize, double ySize, double[][] z) {
		this.x0 = origin.x;
		this.y0 = origin.y;
		this.xSize = xSize;
		this.ySize = ySize;
		this.z = z;
	}

	private static double[][] readImage(String fileName, double zMin, double zMax) throws Exception {
		BufferedImage image = ImageIO.read(new File(fileName));
		if (image == null) throw new Exception("HeightMap: could not read image " + fileName);
		int w = image.getWidth();
		int h = image.getHeight();
		if (w < 2 || h < 2) throw new Exception("HeightMap: image " + fileName + " must be at least 2x2 pixels");
		double[][] z = new double[w][h];
		for (int i = 0; i < w; i++) {
			for (int row = 0; row < h; row++) {
				int rgb = image.getRGB(i, row);
				double grey = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / (3 * 255d);
				z[i][h - 1 - row] = zMin + grey * (zMax - zMin);
			}
		}
		return z;
	}

	/** The altitude at (x, y); outside the rectangle, the altitude of the nearest border. */
	public double getZ(double x, double y) {
		int nx = z.length - 1;
		int ny = z[0].length - 1;
		double u = Math.max(0, Math.min(nx, (x - x0) / xSize * nx));
		double v = Math.max(0, Math.min(ny, (y - y0) / ySize * ny));
		int i = Math.min((int) u, nx - 1);
		int j = Math.min((int) v, ny - 1);
		double fu = u - i;
		double fv = v - j;
		return (1 - fu) * (1 - fv) * z[i][j] + fu * (1 - fv) * z[i + 1][j] + (1 - fu) * fv * z[i][j + 1] + fu * fv
				* z[i + 1][j + 1];
	}

	/** Moves the whole terrain. */
	public void move(double dx, double dy, double dz) {
		x0 += dx;
		y0 += dy;
		for (double[] col : z) {
			for (int j = 0; j < col.length; j++)
				col[j] += dz;
		}
	}

	@Override
	public String toString() {
		return "HeightMap origin (" + x0 + ", " + y0 + ") size " + xSize + " x " + ySize + ", grid " + z.length + " x "
				+ z[0].length + ", z at origin " + getZ(x0, y0);
	}
}
