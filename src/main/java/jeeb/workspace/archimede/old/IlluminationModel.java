/*
 * Groups the emission, ambient, diffuse and specular colours with a shininess exponent; each
 * colour starts as a new Point3D.
 */
package jeeb.workspace.archimede.old;


import jeeb.workspace.sunrapp.util.Point3D;
public class IlluminationModel
{
	public Point3D emission, ambient, diffuse, specular;

	public float shininess; // smoothness  "Phong exponent"

	public IlluminationModel()
	{
		emission = new Point3D();
		ambient = new Point3D();
		diffuse = new Point3D();
		specular = new Point3D();
	}
	
}
