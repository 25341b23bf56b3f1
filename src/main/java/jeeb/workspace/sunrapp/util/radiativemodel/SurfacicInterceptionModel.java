/*
 * Surface interception: splits incoming light into intercepted and passing amounts and reports the
 * surface's transparency.
 */
package jeeb.workspace.sunrapp.util.radiativemodel;

public interface SurfacicInterceptionModel extends InterceptionModel {

	float[] interception(float light_MJ);

	@Override
	String getName();

	float getTransparency();

}
