// A small replacement of the platform's Plot class, written for this project.
package capsis.kernel;

import java.io.Serializable;

import jeeb.lib.util.Vertex3d;

/**
 * The rectangular ground of a scene: its origin and its sizes along x and y (m).
 */
public class Plot implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vertex3d origin;
	private double xSize;
	private double ySize;

	public void setOrigin(Vertex3d origin) {
		this.origin = origin;
	}

	public double getXSize() {
		return xSize;
	}

	public void setXSize(double xSize) {
		this.xSize = xSize;
	}

	public double getYSize() {
		return ySize;
	}

	public void setYSize(double ySize) {
		this.ySize = ySize;
	}

}
