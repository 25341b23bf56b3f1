/*
 * Shared unit vectors along the x, y and z axes.
 */
package jeeb.workspace.archimede.old;


import jeeb.workspace.sunrapp.util.Vecteur3D;
public class Axes {

	public static Vecteur3D xAxis = new Vecteur3D(1,0,0);
	public static Vecteur3D yAxis = new Vecteur3D(0,1,0);
	public static Vecteur3D zAxis = new Vecteur3D(0,0,1);
	
}
