/*
 * Holds the scattering model and the optional interception model that the ray tracer reads from
 * each intersected node; the empty constructor leaves both null.
 */
package jeeb.workspace.archimedes.raytracing;

import jeeb.workspace.archimedes.raytracing.interceptionmodel.InterceptionModel;
import jeeb.lib.archimed2.raytracing.scatteringmodel.ScatteringModel;

public class RadiativeModel {
	
	public ScatteringModel scatteringModel;
	public InterceptionModel interceptionModel;
	
	public RadiativeModel() {
	}
	
	public RadiativeModel(ScatteringModel scatteringModel, InterceptionModel interceptionModel) {
		this.scatteringModel=scatteringModel;
		this.interceptionModel=interceptionModel;
	}

	@Override
	public String toString() {
		// A null interception model adds nothing, so only the scattering model is printed.
		return scatteringModel + (interceptionModel == null ? "" : ", " + interceptionModel);
	}

}
