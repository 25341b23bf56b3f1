package jeeb.scan.app;

import java.util.List;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Least squares fit of an ellipse to points in a plane (direct fit of the conic
 * a.x^2 + b.xy + c.y^2 + d.x + e.y + f = 0 under the ellipse constraint 4ac - b^2 = 1, solved
 * through a 3x3 eigen problem). Gives the centre, the two radii (along the ellipse's own x and y
 * axes) and the orientation of its x axis (radians, counter-clockwise).
 */
public class FitEllipse2D {

	private Vector2D center;
	private Vector2D radii;
	private double orientation;

	public FitEllipse2D() {
	}

	/**
	 * Fits the ellipse to the points (at least 5, not on a line).
	 */
	public void fit(List<Vector2D> points) {
		// centred and scaled coordinates, for a better conditioned problem
		double mx = 0, my = 0;
		for (Vector2D p : points) {
			mx += p.getX();
			my += p.getY();
		}
		mx /= points.size();
		my /= points.size();
		double s = 0;
		for (Vector2D p : points) {
			s = Math.max(s, Math.max(Math.abs(p.getX() - mx), Math.abs(p.getY() - my)));
		}
		if (s == 0) s = 1;

		double[][] s1 = new double[3][3], s2 = new double[3][3], s3 = new double[3][3];
		for (Vector2D p : points) {
			double x = (p.getX() - mx) / s;
			double y = (p.getY() - my) / s;
			double[] d1 = {x * x, x * y, y * y};
			double[] d2 = {x, y, 1};
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					s1[i][j] += d1[i] * d1[j];
					s2[i][j] += d1[i] * d2[j];
					s3[i][j] += d2[i] * d2[j];
				}
			}
		}
		RealMatrix S1 = new Array2DRowRealMatrix(s1);
		RealMatrix S2 = new Array2DRowRealMatrix(s2);
		RealMatrix S3 = new Array2DRowRealMatrix(s3);
		// linear part as a function of the quadratic part: T = -S3^-1 S2'
		RealMatrix T = new LUDecomposition(S3).getSolver().getInverse().multiply(S2.transpose()).scalarMultiply(-1);
		RealMatrix M = S1.add(S2.multiply(T));
		// premultiply by the inverse of the constraint matrix
		RealMatrix C = new Array2DRowRealMatrix(new double[][] {
				scale(M.getRow(2), 0.5), scale(M.getRow(1), -1), scale(M.getRow(0), 0.5)});

		EigenDecomposition eigen = new EigenDecomposition(C);
		RealVector a1 = null;
		for (int i = 0; i < 3; i++) {
			if (eigen.getImagEigenvalue(i) != 0) continue;
			RealVector v = eigen.getEigenvector(i);
			if (4 * v.getEntry(0) * v.getEntry(2) - v.getEntry(1) * v.getEntry(1) > 0) {
				a1 = v;
				break;
			}
		}
		if (a1 == null) throw new IllegalArgumentException("FitEllipse2D: no ellipse fits these " + points.size() + " points");
		RealVector a2 = T.operate(a1);

		double a = a1.getEntry(0), b = a1.getEntry(1), c = a1.getEntry(2);
		double d = a2.getEntry(0), e = a2.getEntry(1), f = a2.getEntry(2);

		double den = b * b - 4 * a * c;
		double x0 = (2 * c * d - b * e) / den;
		double y0 = (2 * a * e - b * d) / den;
		double theta = 0.5 * Math.atan2(b, a - c);
		double cos = Math.cos(theta), sin = Math.sin(theta);
		double f0 = a * x0 * x0 + b * x0 * y0 + c * y0 * y0 + d * x0 + e * y0 + f;
		double ap = a * cos * cos + b * cos * sin + c * sin * sin;
		double cp = a * sin * sin - b * cos * sin + c * cos * cos;

		center = new Vector2D(x0 * s + mx, y0 * s + my);
		radii = new Vector2D(Math.sqrt(-f0 / ap) * s, Math.sqrt(-f0 / cp) * s);
		orientation = theta;
	}

	private static double[] scale(double[] row, double k) {
		double[] r = new double[row.length];
		for (int i = 0; i < row.length; i++) r[i] = row[i] * k;
		return r;
	}

	public Vector2D getCenter() { return center; }

	public Vector2D getRadii() { return radii; }

	public double getOrientation() { return orientation; }

}
