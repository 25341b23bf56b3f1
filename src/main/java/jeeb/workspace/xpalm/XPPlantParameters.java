package jeeb.workspace.xpalm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

import jeeb.lib.math.PiecewiseFunction;

/**
 * The parameters of an XPalm plant, read from a text file of "name = value" lines. Lines
 * starting with '#' or "//" are skipped, and so are names that are no field of the class read,
 * so one file may hold the plant and the plot parameters. A function of the age is written as
 * "x1:y1, x2:y2, ..." and interpolated linearly. Every field must be given.
 */
public class XPPlantParameters implements java.io.Serializable {

	// phenology (thermal times in degree days, ages in years unless said otherwise)
	public PiecewiseFunction phyllochrone; // thermal time between two leaves, function of the age (years)
	public double refPhyllochrone;
	public int numberOfHiddenLeaves;
	public double plantAgeAtInit; // days

	// carbon source and costs
	public double ch2ORUE;
	public double climaticEfficiency;
	public double internodeMaintenanceRespiration; // g(CH2O) per g of structural biomass and day at 25 degrees
	public double q10;
	public double realocationCost;
	public double reserveCost;
	public double maxMobilisationRate;
	public double nSCTrunkMin;
	public double nSCTrunkMax;
	public double slwMin;
	public double slwMax;

	// leaf
	public double potentialLeafAreaMax;
	public double normMinLeafArea;
	public double leafAreaMaxInflexion;
	public double leafAreaMaxCurvature;
	public double eLeafInflexion;
	public double eLeafCurvature;
	public double leafLifeSpan;
	public double leafletLeafRatio;
	public double leafGrowthRespiratoryCost;
	public double leaf_plasticity_index;

	// internode
	public double potentialInternodeLengthMax;
	public double normMinInternodeLength;
	public double internodeLenghtMaxInflexion;
	public double internodeLengthMaxCurvature;
	public double potentialInternodeDiameterMax;
	public double normMinInternodeDiameter;
	public double internodeDiameterMaxInflexion;
	public double internodeDiameterMaxCurvature;
	public double eInternodeLengthInflexion;
	public double eInternodeLengthCurvature;
	public double eInternodeWidthInflexion;
	public double eInternodeWidthCurvature;
	public double woodDensityMin;
	public double internodeGrowthRespiratoryCost;
	public double internode_plasticity_index;
	public double internode_diameter_lenght_allometry;

	// inflorescences
	public double initialRankForSexDetermination;
	public double finalRankForSexDetermination;
	public double sexRatioAtInitialization;
	public double slopeForSexDetermination;
	public double interceptForSexDetermination;
	public double maxForSexDetermination;
	public double initialRankForInfloAbortion;
	public double finalRankForInfloAbortion;
	public double abortionRateAtInitialization;
	public double slopeForAbortion;
	public double interceptForAbortion;
	public double maxForAbortion;
	public double harvestThermalTime;
	public double initialRankForSpikeletDetermination;
	public double finalRankForSpikeletDetermination;
	public PiecewiseFunction meanPeduncleSpikeletWeight; // function of the age (days)
	public double sensitivityPeduncleSpikelet;
	public PiecewiseFunction meanFruitNumber; // function of the age (days)
	public double sensitivityFruitSet;
	public double potentialFruitDryWeight;
	public double fruitMesocarpRatio;
	public double mesocarpOilContent;
	public double nutOilContent;
	public double oilRespirationCost;
	public double nonOilRespirationCost;
	public double thermalTimeFloweringAdult;
	public double thermalTimeHarvestAdult;
	public double oleoSynthesisDurationAdult;
	public double thermalTimeBeginingOfPeduncleGrowthAdult;
	public double initialthermalTimeForFruitSetAdult;
	public double finalthermalTimeForFruitSetAdult;
	public double bunch_before_flower_plasticity_index;
	public double bunch_after_flower_plasticity_index;

	public XPPlantParameters(String file) throws IOException {
		read(this, file);
	}

	/** Sets the fields of o from the "name = value" lines of the file. */
	static void read(Object o, String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int equalPos = line.indexOf('=');
				if (line.startsWith("#") || line.startsWith("//") || equalPos <= 0) continue;
				String name = line.substring(0, equalPos).trim();
				String value = line.substring(equalPos + 1).trim();
				Field f;
				try {
					f = o.getClass().getField(name);
				} catch (NoSuchFieldException e) {
					continue;
				}
				try {
					if (f.getType() == int.class) {
						f.setInt(o, Integer.parseInt(value));
					} else if (f.getType() == double.class) {
						f.setDouble(o, Double.parseDouble(value));
					} else {
						PiecewiseFunction pf = new PiecewiseFunction(true);
						for (String point : value.split(",")) {
							String[] xy = point.split(":");
							pf.addControlPoint(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()));
						}
						f.set(o, pf);
					}
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				} catch (RuntimeException e) {
					throw new IOException("Wrong value for " + name + ": " + value, e);
				}
			}
		} finally {
			reader.close();
		}
	}
}
