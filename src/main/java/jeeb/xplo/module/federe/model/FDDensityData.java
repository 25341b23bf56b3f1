/*
 * Holds the density samples of one lath of an individual, measured at a given distance from the
 * root. Samples are appended one at a time through addDensitySample, in the order they are read.
 * Each DensitySample keeps its measured values plus lists of matching samples and distances that
 * are filled in elsewhere.
 */
package jeeb.xplo.module.federe.model;

import java.util.ArrayList;

public class FDDensityData {

	public String idIndividu;
	public String idLath;
	public float distanceFromRoot;

	// Density samples of the lath
	public ArrayList<DensitySample> densities = new ArrayList<DensitySample>();

	/**
	 * One density sample. Only the five constructor fields are set at creation; the two matching
	 * lists start empty and the float distances start at zero.
	 */
	public static class DensitySample {
		public int id;
		public float r12;
		public String idTissue;
		public double d1;
		public int year;

		// Matching measured samples
		public ArrayList<DensitySample> matchingMeasuredSamples = new ArrayList<DensitySample>();
		// Matching samples
		public ArrayList<DensitySample> matchingSamples = new ArrayList<DensitySample>();

		// Distance to the next measured sample in the matching sample array.
		public float distanceToNextMeasuredMatchingSample;
		public float pInAxis;
		public float r11;
		// Distance to the next sample
		public float distanceToNextSample;

		public DensitySample(int id, float r12, String idTissue, double d1, int year) {
			this.id = id;
			this.r12 = r12;
			this.idTissue = idTissue;
			this.d1 = d1;
			this.year = year;
		}

		/**
		 * Copies every field of ds. The matching lists are new lists holding the same sample
		 * objects, so adding to one copy's list does not change the other, but edits to a shared
		 * sample are seen through both.
		 */
		public DensitySample(DensitySample ds) {
			this(ds.id, ds.r12, ds.idTissue, ds.d1, ds.year);
			matchingMeasuredSamples.addAll(ds.matchingMeasuredSamples);
			matchingSamples.addAll(ds.matchingSamples);
			distanceToNextMeasuredMatchingSample = ds.distanceToNextMeasuredMatchingSample;
			pInAxis = ds.pInAxis;
			r11 = ds.r11;
			distanceToNextSample = ds.distanceToNextSample;
		}
	}

	public FDDensityData(String idIndividu, String idLath, float h) {
		this.idIndividu = idIndividu;
		this.idLath = idLath;
		distanceFromRoot = h;
	}

	public void addDensitySample(int id, float r12, String idTissue, double d1, int year) {
		densities.add(new DensitySample(id, r12, idTissue, d1, year));
	}

	/*
	 * Resample the densities
	 */
	public void resample(float size) {
		ArrayList<DensitySample> newDensities = new ArrayList<DensitySample>();
		for (DensitySample ds : densities) {

		}
	}
}
