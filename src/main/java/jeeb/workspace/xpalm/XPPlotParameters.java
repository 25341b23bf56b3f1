package jeeb.workspace.xpalm;

import java.io.IOException;

/**
 * The parameters of an XPalm plot: the cardinal temperatures of the efficient thermal time, the
 * light extinction coefficient and the planting density (plants per hectare). Read as
 * XPPlantParameters reads its file, whose lines it may share.
 */
public class XPPlotParameters {

	public double tBase;
	public double tOpt1;
	public double tOpt2;
	public double tLim;
	public double k;
	public double density;

	public XPPlotParameters(String file) throws IOException {
		XPPlantParameters.read(this, file);
	}
}
