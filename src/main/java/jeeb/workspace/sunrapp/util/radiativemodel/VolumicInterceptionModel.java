/*
 * Volume interception, described by an angle-dependent linear extinction coefficient and a leaf
 * area density.
 */
package jeeb.workspace.sunrapp.util.radiativemodel;

public interface VolumicInterceptionModel extends InterceptionModel {

	float getKExtLinear(float angle_rad);
	
	float getLeafAreaDensity();

}
