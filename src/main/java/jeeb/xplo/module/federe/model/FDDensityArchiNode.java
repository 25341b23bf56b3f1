package jeeb.xplo.module.federe.model;

import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class FDDensityArchiNode extends ArchiNode {

	static String preferredSketcherClassName = "jeeb.xplo.module.federe.extension.sketcher.FDConeSketcher";

	public ArrayList<FDDensityData.DensitySample> densitySampleTop;
	public ArrayList<FDDensityData.DensitySample> densitySampleBase;
	public boolean measured = false;

	public FDDensityArchiNode(ArchiType dtype) {
		super(dtype);

		dtype.setPreferredSketcherClassName(preferredSketcherClassName);
	}

	/*
	 * Get the radius of the leftmost sample
	 */
	public float getLeftR() {
		// Assumes densitySampleBase is set and not empty; otherwise get(0) throws.
		return densitySampleBase.get(0).r12;
	}

	/*
	 * Get the radius of the rightmost sample
	 */
	public float getRightR() {
		// The last entry is taken as the rightmost sample, so the list is expected in
		// left-to-right order.
		return densitySampleBase.get(densitySampleBase.size() - 1).r12;
	}

	/*
	 * Get the pith sample (tissue "M"), or null if there is none
	 */
	public FDDensityData.DensitySample getPith() {
		// Returns the first sample with tissue "M". A sample whose idTissue is null would throw
		// here.
		for (FDDensityData.DensitySample ds : densitySampleBase) {
			if (ds.idTissue.equals("M"))
				return ds;
		}
		return null;
	}
}
