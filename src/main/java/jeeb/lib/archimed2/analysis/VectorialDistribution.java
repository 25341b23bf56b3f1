package jeeb.lib.archimed2.analysis;

import edu.wlu.cs.levy.CG.KDException;
import edu.wlu.cs.levy.CG.KDTree;
import edu.wlu.cs.levy.CG.KeySizeException;

import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.light.Turtle;
import jeeb.lib.archimed2.util.OctaveOutput;

/**
 * One bin per Turtle direction; a KD tree over the directions picks candidate bins for each
 * vector.
 */
public class VectorialDistribution {

	private float[] clusters;
	private int[] totalInClusters;
	private int numberOfClusters;
	private int total;
	private Turtle turtle;
	private KDTree<Object> kt;

	public VectorialDistribution() {
		this.turtle = new Turtle();
		this.numberOfClusters = this.turtle.directions.length;
		this.clusters = new float[this.numberOfClusters];
		this.totalInClusters = new int[this.numberOfClusters];
		this.total = 0;
		try{
			this.initKDTree();
		}catch(KDException e){
			System.err.println("Erreur lors de la crÃ©ation du KDTree:" + e.getLocalizedMessage());
		}
	}
	
	public void initKDTree() throws KDException{
		//init kd tree
		this.kt = new KDTree<Object>(3);
		//construct kd tree
		for (int i=0;i<this.numberOfClusters;i++) {
			double[] dir = new double[]{this.turtle.directions[i].x,this.turtle.directions[i].y,this.turtle.directions[i].z};
			// Stores the direction index, which update casts back to Integer.
			this.kt.insert(dir,i);
		}
	}

	public void update(Vector3f vector, float value) {

		try{
			//look for 3 nearest cluster centers
			List<Object> rv = this.kt.nearest(new double[]{vector.x,vector.y,vector.z}, 3);
			//angular criterion: dot product above 0.9841
			for (int i=0;i<rv.size();i++) {
				int idx = (Integer) rv.get(i);
				Vector3f direction = this.turtle.directions[idx];
				// The first of the three nearest directions to pass wins; for unit vectors this
				// means within about 10 degrees. Unmatched vectors are dropped without counting.
				if (direction.dot(vector) > .9841) {
					this.clusters[idx] += value;
					this.totalInClusters[idx]++;
					this.total++;
					return;
				}
			}
		}catch(KeySizeException e){
			System.err.println(e.getLocalizedMessage());
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			System.err.println(e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	public OctaveOutput toOctaveOutput() {
		// Shares are sums divided by the accepted count; with none accepted total is 0, shares are
		// NaN and max stays 0.
		float max = 0f;
		for (int i = 0; i < this.numberOfClusters; i++) {
			if (this.clusters[i] / this.total > max) {
				max = this.clusters[i] / this.total;
			}
		}

		OctaveOutput o = new OctaveOutput();
		o.octaveAddScript("clear all; clc; figure; hold on;");

		for (int i = 0; i < this.numberOfClusters; i++) {
			float value = this.clusters[i] / this.total;
			Point3f[] v = new Point3f[2];
			v[0] = new Point3f(this.turtle.directions[i]);
			v[0].scale(value);
			v[1] = new Point3f(0f, 0f, 0f);

			Point3f[] d = new Point3f[2];
			d[0] = new Point3f(this.turtle.directions[i]);
			d[0].scale(max);
			d[1] = new Point3f(0f, 0f, 0f);

			o.octavePlot3(d, "g\", \'linewidth\', 1, \'color\', \"green");
			o.octavePlot3(v, "r\", \'linewidth\', 2, \'color\', \"red");

			o.octaveText3(d[0], "" + i);
		}
		return o;
	}

	public void showInformations() {
		for (int i = 0; i < this.numberOfClusters; i++) {
			// Prints raw sums, not shares.
			float z = this.turtle.directions[i].getZ();
			System.out.println(clusters[i] + "\t" + z);
		}
	}

}
