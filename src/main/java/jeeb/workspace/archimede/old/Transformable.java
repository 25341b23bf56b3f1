package jeeb.workspace.archimede.old;

import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.sunrapp.util.Vecteur3D;

/**
 * Interface générique pour définir des transformations dans l'espace (Point3D version)
 */
public interface Transformable {

	/**
	 * Transformation affine par rapport à l'origine
	 * PAS DE TRANSLATION
	 */
	public Transformable reScale(float scale);

	/**
	 * Translation
	 */
	public Transformable translate(float x, float y, float z);

	/**
	 * Translation
	 */
	public Transformable translate(Point3D translation);

	/**
	 * Translation
	 */
	public Transformable translate(Vecteur3D translation);

	/**
	 * Permet une rotation d'angle angle autour d'un axe passant par l'origine de direction axis
	 */
	public Transformable rotate(float angle, Point3D axis);

	/**
	 * Rotation autour de Ox
	 */
	public Transformable rotateAxisX(float angle);

	/**
	 * Rotation autour de Oy
	 */
	public Transformable rotateAxisY(float angle);

	/**
	 * Rotation autour de Oz
	 */
	public Transformable rotateAxisZ(float angle);

	/**
	 * Rotation dans le sens trigo autour de Ox
	 */
	public Transformable rotateTrigoAxisX(float angle);

}
