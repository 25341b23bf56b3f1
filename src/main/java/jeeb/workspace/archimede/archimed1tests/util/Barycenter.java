/*
 * Keeps the mean of a growing point set. The constructor averages the first batch, and
 * newBarycenter folds in later batches by point count without revisiting earlier points.
 */
package jeeb.workspace.archimede.archimed1tests.util;

import javax.vecmath.Point3f;

public class Barycenter {
	
	Point3f barycenter;
	int nbPoints;
	
	public Barycenter(Point3f[] points) {
		this.nbPoints = points.length;
		compute(points);
	}
	
	/**
	 * The array must hold at least one point, since points[0] seeds the sum.
	 */
	Point3f compute(Point3f[] points) {
		barycenter = new Point3f(points[0]);
		for(int p1=1; p1<points.length; p1++) {
			barycenter.add(points[p1]);
		}
		barycenter.scale((float)1/points.length);
		return barycenter;
	}
	
	/**
	 * Weights the old and new means by their counts: 2 points with mean x=1 plus 2 points with
	 * mean x=3 give 0.5*1+0.5*3=2.
	 */
	public Point3f newBarycenter(Point3f[] newPoints) {
		Point3f bar = (new Barycenter(newPoints)).getPoint();
		int nbPts = nbPoints + newPoints.length;
		barycenter.scale((float)nbPoints / (float)nbPts);
		bar.scale((float)newPoints.length / (float)nbPts);
		barycenter.add(bar);
		nbPoints = nbPts;
		return barycenter;
	}
	
	public Point3f getPoint() {
		return barycenter;
	}

}
