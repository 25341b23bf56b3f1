package jeeb.workspace.palms.elaeisRaphael;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.vecmath.Point3d;

/**
 * Holds the model parameters, with default values
 * or parsed from a parameter file.
 */
public class ElaeisParameters {
	/**
	 * Builds the leaflet type table from the default arrays. Key n is the array index, and the
	 * point holds the high, medium and low shares in x, y and z.
	 */
	public ElaeisParameters() {
		for(int n = 0; n < leafletFrequencyHigh.length; n++) {
			// Medium is the remainder, so the three shares of a group sum to 1. For n = 0 the
			// defaults give 1 - 0.25 - 0.0 = 0.75. Nothing bounds it, so high plus low above 1
			// yields a negative medium.
			double mediumFrequency = 1.0 - leafletFrequencyHigh[n] - leafletFrequencyLow[n];
			leafletTypeFrequencies.put(n , new Point3d(leafletFrequencyHigh[n],mediumFrequency,leafletFrequencyLow[n]));
		}
	}
	
	/**
	 * Field initializers run before this body, so parseFile overwrites the defaults. The table has
	 * to be built after parsing, otherwise it would hold the default arrays rather than those read
	 * from the file.
	 */
	public ElaeisParameters(String fileName) throws IOException  {
		parseFile(fileName);
		// The loop follows the length of the high array, so the low array read from the file needs
		// at least as many entries or the indexing throws.
		for(int n = 0; n < leafletFrequencyHigh.length; n++) {
			double mediumFrequency = 1.0 - leafletFrequencyHigh[n] - leafletFrequencyLow[n];
			leafletTypeFrequencies.put(n , new Point3d(leafletFrequencyHigh[n],mediumFrequency,leafletFrequencyLow[n]));
		}
	}
	
	// definition of input parameters of the model	
	long seed = 669;
	
	// RP:plant structure
	int nbLeafEmitted = 80; // Number of leaves emitted by the palm
	

	// RP:dynamics
	double frondPhyllo_M = 137.5; //[deg dev] Mean divergence angle between 2 successive leaves (DANG)
	double frondPhyllo_SD = 0.0; //[deg dev] standard deviation of the divergence angle
	
	double H0 = 5.0; // Initial trunk height
	double coefStemHeight = 0.1; // Autonomous height growth
	double residStemHeight = 5.0; // Initial trunk height
	double stemDiamMax = 77.0; // Maximum stem diameter

	double stemDiamSlope = 0.007; // Stem diameter growth as a function
	
	double stemDiamInfl = 168.0; // Stem diameter growth as a function
	// of relative time
	double residStemDiam = 5.0; // Initial stem diameter

	// -------------------------------------------------------------------------------------------------------

	double trunkBending_M = 0.0; // mean trunk bending
	double trunkBending_SD = 3.0; // ecart-type
	
	int nbFronds_M = 33; // mean total nb of leaves attached to the stem
	int nbFronds_SD = 5; // ecart-type
		
	double decliCintercept = 0.0; // Cpoint angle of a 0 rank frond
	double decliCslope = 0.01; // slope of the C point angle with frond rank
	double cPointAngle_SDP = 10.0; // standard deviation of Cpoint angle
	// relationships between C and A point angles
	double decMaxA = 0.411792; // maximum of angleA minus angle C (logistic)
	double decSlopeA = 0.00547971;
	double decInflA = 0.6662755; // inflexion of angleA minus Cpoint Angle (logistic)
	double APointAngle_SDP = -0.006476239; // standard deviation of A point angle
	
	double coefCurve = 0.5; // curvature coefficient of the rachis
	// --------------------------------------------------------------------------------------------------------
	// rachis Torsion and then Rotation
	double rachisTwistFinalAngle_M = 25; // twist of the rachis
	double rachisTwistFinalAngle_SD = 20; // standard deviation on twist
	double rachisTwistCoef = 0.443083323697196;
	
	// rachis Deviation on vertical
	double rachisDevFinalAngle_M = 0.196951741656196; // deviation of the rachis
	// in degrees
	double rachisDevFinalAngle_SD = 0.142556076325111; // standard deviation
	double rachisDevCoef = 0.413501837447497; // scale factor of rachis

	// --------------------------------------------------------------------------------------------------------
	// petiole characteristics
	double petioleRachisRatio_M = 0.3323832; // =L(petiole)/L(rachis)
	double petioleRachisRatio_SD = 0.002530132; // standard deviation

	// -------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// relationship between rachis length and leaf number
	double rachisLengthIntercept = 395.7138; // estimate 1st intercept of rachis length
	// with leaf number
	double rachisLengthSlope = -3.356259; // estimate 1st slope of rachis length with leaf
	// number
	double rachisLength_SDP = 0.0; // standard deviation of rachis length equal to
	// 0 if model without randomness intrafrond

	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------
	
	 // laminaAngle and relationship nbleaves/phyllochron/Amax
	double laminaAngle = 140.0; // angle between leaflets and rachis axis [deg]
	
	double nbMax = 130.0; // Estimate of leaf maximum nb that can be added
	
	double nbSlope = 0.004; // Estimate of leaf number slope with time
	// (criteria DAS)
	double nbInfl = 162.0; // Estimate of leaf number inflexion with time
	// (criteria DAS)
	
	double nbLeaflets_SDP = 5.0; // standard deviation of the number of leaflets

	// ---------------------------------------------------------------------------------------------------------------
	// number of leaflets and relationship nbleaflets/Cpoint
	double coefDispo = 2.0; // Scale factor of probability density
	// function
	double Dispo_SDP = 0.02; // cov leaflet disposition [pourcentage of
								// perfect regular disposition]

	// leaflet shape
	double pointBrelativePosition_M = 0.6290181; // mean position of point B curve on the primary axis
	// from base to tip
	double pointBrelativePosition_SD = 0.026290181; // standard deviation of
														// point B position
	double lenfletLengthAtBIntercept = 25.51697; // estimate intercept of leaflet
	// length (LFBi) = A + B * LFBi
	double leafletLengthAtBSlope = 0.1577611; // estimate slope
	double lengthFirst = 0.2362917;
	double lengthLast = 0.5768797;
	double posLengthMax = 0.5266453;
	double bWidthIntercept = 1.737334; // estimate intercept of leaflet width
	// (wLFBi) = A + B * LFBi
	double bWidthSlope = 0.008543601; // estimate slope
	double widthFirst = 0.2482082;
	double widthLast = 0.5231333;

	double posWidthMax = 0.611231;
	
	// leaflet disposition
	 double leafletAxialAngleC = 77.83;  // angle between C point azimuth and basal leaflet azimuth
	 double leafletAxialAngleA = 14.52; // angle between C point azimuth and A point azimuth
	 double leafletAxialAngleSlope = -3.62; // slope of the relationship between axial angle and position in the rachis

	
 	double leafletAxialAngle_SDP = 15; // standard deviation on the axial angle

	// leaflet radial angles of high leaflets
	double leafletRadialHighA0Sup = 38.6975276848326;
	double leafletRadialHighAmaxSup = 38.7477275580674;
	double leafletRadialHighA0Inf= 21.863811417529;
	double leafletRadialHighAmaxInf = 12.0709450030082;
	
	// leaflet radial angles of low leaflets
	double leafletRadialLowA0Sup = -1.1521919650903;
	double leafletRadialLowAmaxSup = -0.951830785976154;
	double leafletRadialLowA0Inf = -12.0041705633246;
	double leafletRadialLowAmaxInf = -14.2621426529739;

	// stiffness
	double leafletStiffness = 1500.0;
	double leafletStiffness_SD = 7000.0;
	
	
	// Leaflet populations
	double[] leafletFrequencyHigh = {0.25, 0.5, 0.4, 0.4, 0.4, 0.4, 0.3, 0.5, 0.4, 0.05};
	double[] leafletFrequencyLow = {0.0, 0.1, 0.2, 0.2, 0.2, 0.35, 0.4, 0.35, 0.2, 0.0};

	// linear relationships (intercept, slope)
	
	double xm_intercept = 0.1942869;
	double xm_slope =  0.07858172;
	
	double ym_intercept = 0.7422368;
	double ym_slope = -0.1776426;
	
	public int nbInflorescences = 0;
	
	
	// geometrical constraints concerning the frond
	double frondBaseWidth = 30f;
	double frondCpointWidthIntercept = 1.18f;
	double frondCpointWidthSlope = 0.011f;
	double frondtipWidth = 0.3f;
	double frondBaseHeight = 10f;
	double frondTipHeight = 0.5f;
	double heightWidthCRatio = 0.64;
	double rachisHeightTappering = -0.8456;
	
	// fixed parameters
	HashMap<Integer,Double> groupSizeCumFrequencies = new HashMap<Integer,Double>();
	HashMap<Integer,Point3d> leafletTypeFrequencies = new HashMap<Integer,Point3d>();
	
	// parser from a file, the parameter names in the file must match the names used here
	public void parseFile(String fileName) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException exc) {
			System.out.println("File not found: " + fileName);
			throw exc;
		}
		String line, variable;
		HashMap<String,String> params = new HashMap<String, String>();
		int equalPos;
		try {
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// The whole line is searched, so text after the value, such as a trailing comment,
			// stays in the value and breaks the number parsing further down.
			equalPos = line.indexOf('=');
			// Ignore commented lines
			if (line.startsWith("//")) {
				// Forcing -1 skips comment lines even when they contain '='. The test below also
				// skips lines without '=' and lines that start with '='.
				equalPos = -1;
			}
			// Process line
			if (equalPos > 0) {
				variable = line.substring(0, equalPos);
				StringTokenizer tok = new StringTokenizer(variable);
				String value = line.substring(equalPos+1);
				value = value.trim();
				// Double quotes anywhere in the value are removed, so a quoted 5.0 parses like a
				// bare 5.0.
				value = value.replaceAll("\"", "");
				// The left side must hold a type token and then the name, as in "double H0 = 5.0".
				// A left side with a single token makes the second nextToken throw
				// NoSuchElementException.
				tok.nextToken(); // get rid of the type
				String name = tok.nextToken(); // Here is the variable name being set
				// When a name appears on two lines, the later line wins.
				params.put(name, value);
				System.out.println(name+"\t"+value);
			}
		}
		} finally {
			reader.close();
		}
		// Every scalar and array read below must appear in the file. A missing name gives null,
		// which makes Integer.valueOf throw NumberFormatException and Double.valueOf throw
		// NullPointerException.
		seed = Long.valueOf(params.get("seed"));
		nbLeafEmitted = Integer.valueOf(params.get("nbLeafEmitted"));
		frondPhyllo_M = Double.valueOf(params.get("frondPhyllo_M"));
		frondPhyllo_SD = Double.valueOf(params.get("frondPhyllo_SD"));
		
		H0 = Double.valueOf(params.get("H0"));;
		coefStemHeight = Double.valueOf(params.get("coefStemHeight"));
		residStemHeight = Double.valueOf(params.get("residStemHeight"));
		
		stemDiamMax = Double.valueOf(params.get("stemDiamMax"));
		stemDiamSlope = Double.valueOf(params.get("stemDiamSlope"));
		stemDiamInfl = Double.valueOf(params.get("stemDiamInfl"));
		residStemDiam = Double.valueOf(params.get("residStemDiam"));
		trunkBending_M = Double.valueOf(params.get("trunkBending_M"));
		trunkBending_SD = Double.valueOf(params.get("trunkBending_SD"));
		
		// Integer fields need integer text; a value such as 33.0 throws NumberFormatException.
		nbFronds_M = Integer.valueOf(params.get("nbFronds_M"));
		nbFronds_SD = Integer.valueOf(params.get("nbFronds_SD"));
		
		decliCintercept = Double.valueOf(params.get("decliCintercept"));
		decliCslope = Double.valueOf(params.get("decliCslope"));
		cPointAngle_SDP = Double.valueOf(params.get("cPointAngle_SDP"));
		decMaxA = Double.valueOf(params.get("decMaxA"));
		decSlopeA = Double.valueOf(params.get("decSlopeA"));
		
		decInflA = Double.valueOf(params.get("decInflA"));
		APointAngle_SDP = Double.valueOf(params.get("APointAngle_SDP"));
		coefCurve = Double.valueOf(params.get("coefCurve"));
		rachisTwistFinalAngle_M = Double.valueOf(params.get("rachisTwistFinalAngle_M"));
		rachisTwistFinalAngle_SD = Double.valueOf(params.get("rachisTwistFinalAngle_SD"));
		
		rachisTwistCoef = Double.valueOf(params.get("rachisTwistCoef"));
		
		rachisDevFinalAngle_M = Double.valueOf(params.get("rachisDevFinalAngle_M"));
		rachisDevFinalAngle_SD = Double.valueOf(params.get("rachisDevFinalAngle_SD"));
		rachisDevCoef = Double.valueOf(params.get("rachisDevCoef"));
		petioleRachisRatio_M = Double.valueOf(params.get("petioleRachisRatio_M"));
		
		
		petioleRachisRatio_SD = Double.valueOf(params.get("petioleRachisRatio_SD"));
		rachisLengthIntercept = Double.valueOf(params.get("rachisLengthIntercept"));
		rachisLengthSlope = Double.valueOf(params.get("rachisLengthSlope"));
		rachisLength_SDP = Double.valueOf(params.get("rachisLength_SDP"));
		laminaAngle = Double.valueOf(params.get("laminaAngle"));
		
		nbMax = Double.valueOf(params.get("nbMax"));
		nbSlope = Double.valueOf(params.get("nbSlope"));
		nbInfl = Double.valueOf(params.get("nbInfl"));
		nbLeaflets_SDP = Double.valueOf(params.get("nbLeaflets_SDP"));
		coefDispo = Double.valueOf(params.get("coefDispo"));
		
		
		Dispo_SDP = Double.valueOf(params.get("Dispo_SDP"));
		pointBrelativePosition_M = Double.valueOf(params.get("pointBrelativePosition_M"));
		pointBrelativePosition_SD = Double.valueOf(params.get("pointBrelativePosition_SD"));
		lenfletLengthAtBIntercept = Double.valueOf(params.get("lenfletLengthAtBIntercept"));
		leafletLengthAtBSlope = Double.valueOf(params.get("leafletLengthAtBSlope"));
		
		
		lengthFirst = Double.valueOf(params.get("lengthFirst"));
		lengthLast = Double.valueOf(params.get("lengthLast"));
		posLengthMax = Double.valueOf(params.get("posLengthMax"));
		widthFirst = Double.valueOf(params.get("widthFirst"));
		widthLast = Double.valueOf(params.get("widthLast"));
		
		
		posWidthMax = Double.valueOf(params.get("posWidthMax"));
		bWidthIntercept = Double.valueOf(params.get("bWidthIntercept"));
		bWidthSlope = Double.valueOf(params.get("bWidthSlope"));
		leafletAxialAngleC = Double.valueOf(params.get("leafletAxialAngleC"));
		leafletAxialAngleA = Double.valueOf(params.get("leafletAxialAngleA"));
		
		
		leafletAxialAngleSlope = Double.valueOf(params.get("leafletAxialAngleSlope"));
		leafletAxialAngle_SDP = Double.valueOf(params.get("leafletAxialAngle_SDP"));
		leafletStiffness = Double.valueOf(params.get("leafletStiffness"));
		leafletStiffness_SD = Double.valueOf(params.get("leafletStiffness_SD"));
		
		xm_intercept = Double.valueOf(params.get("xm_intercept"));
		xm_slope = Double.valueOf(params.get("xm_slope"));
		ym_intercept = Double.valueOf(params.get("ym_intercept"));
		ym_slope = Double.valueOf(params.get("ym_slope"));
		
		// These replace the default arrays wholesale, so their lengths may differ from the
		// defaults.
		leafletFrequencyHigh = getDoubles(params.get("leafletFrequencyHigh"));
		leafletFrequencyLow = getDoubles(params.get("leafletFrequencyLow"));
		
		nbInflorescences = Integer.valueOf(params.get("nbInflorescences"));
		frondBaseWidth = Double.valueOf(params.get("frondBaseWidth"));
		frondCpointWidthIntercept = Double.valueOf(params.get("frondCpointWidthIntercept"));
		frondCpointWidthSlope = Double.valueOf(params.get("frondCpointWidthSlope"));
		frondtipWidth = Double.valueOf(params.get("frondtipWidth"));
		frondBaseHeight = Double.valueOf(params.get("frondBaseHeight"));
		frondTipHeight = Double.valueOf(params.get("frondTipHeight"));
		heightWidthCRatio = Double.valueOf(params.get("heightWidthCRatio"));
		rachisHeightTappering = Double.valueOf(params.get("rachisHeightTappering"));
		
		leafletRadialHighA0Sup = Double.valueOf(params.get("leafletRadialHighA0Sup"));
		leafletRadialHighAmaxSup = Double.valueOf(params.get("leafletRadialHighAmaxSup"));
		leafletRadialHighA0Inf = Double.valueOf(params.get("leafletRadialHighA0Inf"));
		leafletRadialHighAmaxInf = Double.valueOf(params.get("leafletRadialHighAmaxInf"));
		leafletRadialLowA0Sup = Double.valueOf(params.get("leafletRadialLowA0Sup"));
		leafletRadialLowAmaxSup = Double.valueOf(params.get("leafletRadialLowAmaxSup"));
		leafletRadialLowA0Inf = Double.valueOf(params.get("leafletRadialLowA0Inf"));
		leafletRadialLowAmaxInf = Double.valueOf(params.get("leafletRadialLowAmaxInf"));
	}
	
	// parses a list of doubles written between braces, skipping the two leading characters
	private double[] getDoubles(String doubles) {
		System.out.println(doubles);
		// Drops the first two characters and the last one, so a value written "{ 0.25, 0.5}"
		// leaves "0.25, 0.5". A value shorter than three characters throws
		// StringIndexOutOfBoundsException, and "{ }" gives an empty array.
		doubles = doubles.substring(2, doubles.length()-1);
		StringTokenizer tok = new StringTokenizer(doubles,",");
		int toks = tok.countTokens();
		double[] table = new double[toks];
		for(int t = 0; t<toks;t++) {
			// Double.valueOf trims surrounding whitespace, so spaces after the commas are
			// accepted. StringTokenizer yields no empty token for consecutive commas.
			table[t] = Double.valueOf(tok.nextToken());
			System.out.println(table[t]);
		}
		return table;
	}

}
