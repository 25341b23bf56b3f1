/*
 * Lambertian radiative model holding a reflectance fraction and a transmittance fraction; its
 * scattering factor is their sum. getUI and getCopy build new objects from the values converted to
 * float.
 */
package jeeb.workspace.archimede.light;

public class Lambertian implements RadiativeModel
{
  
    /**
     * Stored as double but set only through the float constructor, so the values keep float
     * precision.
     */
    double reflectance;
    double transmittance;

    @Override
    public String getName() {
        return("Lambertian");
    }
    public Lambertian(){
    }
    @Override
    public LambertianUI getUI() {
        LambertianUI lambertUi = new LambertianUI(new LambertianModel((float) reflectance, (float) transmittance));
        return(lambertUi);
    }

    public Lambertian(float reflect, float transmit){
        this.reflectance   = reflect;
        this.transmittance = transmit;
    }

    @Override
    public String toString() {
        return("Lambertian: reflectance= " + reflectance +
               "  transmittance= " + transmittance);
    }

    @Override
    public double getReflectance() {
        return reflectance;
    }

    @Override
    public double getTransmittance() {
        return transmittance;
    }
    @Override
    public double getScatteringFactor() {
        // For example, 0.5 reflected plus 0.4 transmitted gives 0.9 scattered.
        return(reflectance+transmittance);
    }

    @Override
    public RadiativeModel getCopy() {
        return(new Lambertian((float) reflectance, (float) transmittance));
    }

}
