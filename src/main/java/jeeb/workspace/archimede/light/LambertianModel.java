/*
 * Float-based Lambertian radiative model: a reflectance fraction and a transmittance fraction
 * whose sum is the scattering factor. getUI hands this instance itself to a new LambertianUI,
 * while getCopy returns a separate instance.
 */
package jeeb.workspace.archimede.light;

public class LambertianModel implements RadiativeModel
{
  
    float reflectance;
    float transmittance;

    @Override
    public String getName() {
        // Same name as Lambertian, so either class selects the "Lambertian" entry in
        // RadiativeModelGui.
        return("Lambertian");
    }
    public LambertianModel(){
    }
    @Override
    public LambertianUI getUI() {
        LambertianUI lambertUi = new LambertianUI(this);
        return(lambertUi);
    }

    public LambertianModel(float reflect, float transmit){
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
        return(reflectance+transmittance);
    }

    @Override
    public RadiativeModel getCopy() {
        // A new instance with the same two values, so later changes to either object's fields do
        // not reach the other.
        return(new LambertianModel(reflectance,transmittance));
    }

}
