package jeeb.lib.archimed2.raytracing.scatteringmodel;

import javax.vecmath.Vector3f;

/**
 * Abstract class interface for a scattering model.
 * 
 * A scattering model is a surface material-dependent function describing
 * statistically the scattering of the radiation by the surface.</br> It
 * determines what amount of the reflective energy is reflected in each
 * direction.
 * 
 */
public abstract class ScatteringModel {

    /**
     * Gets a scattering direction relatively to an incoming direction and a
     * normal vector to an illuminated surface.
     * 
     * @param incomingDirection
     *            A vector describing the direction of the incoming vector.
     *            Vector is antisens to the direction of illumination.
     * @param normal
     *            A vector normal to the surface.
     * @return A vector describing a scattering direction relatively to an
     *         incidence direction and a vector normal to an illuminated surface
     *         element.
     */
    public abstract Vector3f getRandomScatteringDirection(final Vector3f incomingDirection, final Vector3f normal);

    /**
     * Returns the factor of directional reflectance for a pair of incoming and
     * outgoing vectors.
     * 
     * @param incomingDir
     *            The direction of the incoming ray.
     * @param outgoingDir
     *            Another direction
     * @return The reflectance factor (between 0 and 1) for the given pair of
     *         vectors.
     */
    public abstract float getDirectionalReflectanceFactor(final Vector3f incomingDir, final Vector3f outgoingDir);

    /**
     * Returns the factor of scattering direction intensity for a pair of input
     * and output directions.
     * 
     * The term "scattering" could refer to directional reflection, directional
     * transmission or diffusion of the incoming ray. The convention is that the
     * incoming ray has its origin on the surface element.
     * 
     * @param incomingDir
     *            The direction of the incoming ray.
     * @param outgoingDir
     *            Another direction
     * @return The reflectance factor (between 0 and 1) for the given pair of
     *         vectors.
     */
    public abstract float getScatteringFactor(final Vector3f incomingDir, final Vector3f outgoingDir);

    /**
     * Sets the spectral averaged reflectance of the surface.
     * 
     * @param reflectance
     *            A value between 0 and 1.
     */
    public abstract void setReflectance(final float reflectance);

    /**
     * Sets the spectral averaged transmittance of the surface.
     * 
     * @param transmittance
     *            A value between 0 and 1.
     */
    public abstract void setTransmittance(final float transmittance);

    /**
     * 
     * @return the spectral averaged reflectance of the surface.
     */
    public abstract float getReflectance();

    /**
     * 
     * @return the spectral averaged transmittance of the surface.
     */
    public abstract float getTransmittance();

}
