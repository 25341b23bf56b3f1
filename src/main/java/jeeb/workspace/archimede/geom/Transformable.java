package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3f;

/**
 * Interface générique pour définir des transformations dans l'espace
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
	public Transformable translate(Point3f translation);
	
	/**
	 * Permet une rotation d'angle angle autour d'un axe passant par l'origine de direction axis
	 */
	public Transformable rotate(float angle, Point3f axis);
	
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
