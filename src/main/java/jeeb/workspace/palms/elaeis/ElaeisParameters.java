/*
 * Holds the oil palm parameters as package-visible fields with built-in defaults. From the high
 * and low leaflet frequency arrays it builds a table of high, medium and low shares for each tenth
 * of the rachis. The no-argument constructor keeps the defaults. The file constructor first
 * overwrites every converted field through parseFile and only then builds the table, so the table
 * matches the arrays in use. parseFile gathers "type name = value" lines into a name-to-text map
 * and then converts each expected name; getDoubles turns a braced list into an array.
 */
package jeeb.workspace.palms.elaeis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.vecmath.Point3d;

/**
 * The oil palm parameters, with the defaults of ElaeisParser, the seed, the rachis deviation and
 * the leaflet shape (xm_, ym_) of the elaeisRaphael parameters, and the leaflet type table
 * built from the frequency arrays. The file constructor parses "<type> <name> = <value>" lines,
 * arrays written "{a, b}"; every name read must appear in the file.
 */
public class ElaeisParameters {

	/**
	 * Builds the leaflet type table from the default high and low arrays; no file is read.
	 */
	public ElaeisParameters() {
		computeLeafletTypeFrequencies();
	}

	/**
	 * Parsing must come before the table is built, because computeLeafletTypeFrequencies reads
	 * leafletFrequencyHigh and leafletFrequencyLow, which parseFile replaces. An unreadable file,
	 * or an absent or malformed value, ends the constructor with an exception.
	 */
	public ElaeisParameters(String fileName) throws IOException {
		parseFile(fileName);
		computeLeafletTypeFrequencies();
	}

long seed=669;
	
double frondPhyllo_M=137.5;
double frondPhyllo_SD=0;
double trunkHeight_M=67.0;
double trunkHeight_SD=10.8;
double internodeLength_M=0.99;
double trunkDiameter_M=90.55556;
double trunkDiameter_SD=4.419025;
double trunkBending_M=0.0;
double trunkBending_SD=3.0;
int nbFronds_M=33;
int nbFronds_SD=5;
double maxCAngle=108.7906;
double bCAngle=0.02736633;
double inflexionCAngle=19.56786;
double cPointAngle_SDP=10.0;
double frondYoung_modulus=50000.0;
double frondConicity=0.35;
double rachisTwistFinal_M=25.0;
double rachisTwistFinal_SD=20.0;
double rachisTwistInitFinalA=0.829;
double rachisTwistInitFinalB=-8.13;
double petioleRachisRatio_M=0.3323832;
double petioleRachisRatio_SD=0.002530132;
double rachisLengthIntercept=395.7138;
double rachisLengthSlope=-3.356259;
double rachisLength_SD=0;
double petioleExpansionA=-0.04357609;
double petioleExpansionB=-0.07448206;
double rachisSigmoidInflexion=0.3;
/**
 * The cast stores the float nearest 0.15, widened to double, so the default differs slightly from
 * the double 0.15; a value read from a file is parsed straight as a double.
 */
double rachisSigmoidCurvature=(float)0.15;
double laminaAngle=140.0;
double nbLeafletsIntercept=76.81656;
double nbLeafletsSlope=0.1321021;
double nbLeaflets_SDP=5.0;
double relativeLeafletPosA=0.03968162;
double relativeLeafletPosB=2.021634;
double pointBrelativePosition=0.6290181;
double lenfletLengthAtBIntercept=25.51697;
double leafletLengthAtBSlope=0.1577611;
double lengthFirst=0.2362917;
double lengthLast=0.5768797;
double posLengthMax=0.5266453;
//leaflet width
double widthFirst=0.2482082;
double widthLast=0.5231333;
double posWidthMax=0.611231;
double bWidthIntercept=1.737334;
double bWidthSlope=0.008543601;
double leafletAxialAngleC=77.83;
double leafletAxialAngleA=14.52;
double leafletAxialAngleSlope=-3.62;
double leafletAxialAngle_SDP=15.0;
double leafletStiffness=1500;
double leafletStiffness_SD=7000;
/**
 * High leaflet share for each tenth of the rachis; its ten entries become keys 0 to 9 of
 * leafletTypeFrequencies.
 */
double leafletFrequencyHigh[]= {0.25, 0.5,0.4,0.4,0.4,0.4,0.3,0.5,0.4,0.05};
/**
 * Low leaflet share for each tenth; it needs at least as many entries as leafletFrequencyHigh,
 * whose length drives the loop that reads both.
 */
double leafletFrequencyLow[]={0,0.1,0.2,0.2,0.2,0.35,0.4,0.35,0.2,0};
double leafletFrequencyMedium[];
int nbInflorescences=0;
double frondBaseWidth=30.0;
double frondCpointWidthIntercept=1.18;
double frondCpointWidthSlope=0.011;
double frondtipWidth=.30;
double frondBaseHeight=10.0;
double frondTipHeight=0.5;
double heightWidthCRatio=0.64;
double rachisHeightTappering=-0.8456;
double leafletRadialHighA0Sup=38.6975276848326;
double leafletRadialHighAmaxSup= 38.7477275580674;
double leafletRadialHighA0Inf= 21.863811417529;
double leafletRadialHighAmaxInf= 12.0709450030082;
double leafletRadialLowA0Sup=-1.1521919650903;
double leafletRadialLowAmaxSup=-0.951830785976154;
double leafletRadialLowA0Inf= -12.0041705633246;
double leafletRadialLowAmaxInf=-14.2621426529739;
double deviationFinalcm=0;
double deviationFinalcm_SD=0;
double xm_intercept=0.1942869;
double xm_slope=0.07858172;
double ym_intercept=0.7422368;
double ym_slope=-0.1776426;

/** Key n is the tenth of the rachis, x, y and z the high, medium and low shares. */
HashMap<Integer,Point3d> leafletTypeFrequencies=new HashMap<Integer,Point3d>();

	/**
	 * Fills keys 0 to n-1, where n is the length of the high array, with (high, 1 - high - low,
	 * low). With the defaults, key 0 gets (0.25, 0.75, 0) and key 5 gets (0.4, 0.25, 0.35). A
	 * later call overwrites those keys but leaves any higher key in place.
	 */
	private void computeLeafletTypeFrequencies() {
		for (int n = 0; n < leafletFrequencyHigh.length; n++) {
			// The medium share is whatever the high and low shares leave, so each triple sums to
			// one.
			double mediumFrequency = 1.0 - leafletFrequencyHigh[n] - leafletFrequencyLow[n];
			leafletTypeFrequencies.put(n, new Point3d(leafletFrequencyHigh[n], mediumFrequency, leafletFrequencyLow[n]));
		}
	}

	/**
	 * Turns a braced list such as "{0.25, 0.5}" into {0.25, 0.5}. The first and last characters
	 * are dropped, the rest is split on commas, and Double.valueOf ignores the spaces around each
	 * token. "{}" gives an empty array, and a null argument (a name absent from the file) throws
	 * on trim.
	 */
	private double[] getDoubles(String doubles) {
		doubles = doubles.trim();
		doubles = doubles.substring(1, doubles.length() - 1);
		StringTokenizer tok = new StringTokenizer(doubles, ",");
		int toks = tok.countTokens();
		double[] table = new double[toks];
		for (int t = 0; t < toks; t++) {
			table[t] = Double.valueOf(tok.nextToken());
		}
		return table;
	}

	/**
	 * The whole file is read into the map before anything is converted, so parameters may come in
	 * any order and a repeated name keeps its last value. Names this method does not ask for are
	 * ignored. Calling it alone does not rebuild leafletTypeFrequencies.
	 */
	public void parseFile(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		HashMap<String, String> params = new HashMap<String, String>();
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			int equalPos = line.indexOf('=');
			// Lines starting with // are dropped by forcing the position to -1. A line with no
			// '=', or one that starts with '=', is skipped too, since only a positive position is
			// taken.
			if (line.startsWith("//")) {equalPos = -1;}
			if (equalPos > 0) {
				// Only the text before '=' is split on whitespace. The first token is the declared
				// type and is skipped; the second is the name, so "long seed = 669" stores seed ->
				// "669". A left part with fewer than two tokens makes nextToken throw
				// NoSuchElementException.
				StringTokenizer tok = new StringTokenizer(line.substring(0, equalPos));
				String value = line.substring(equalPos + 1).trim();
				tok.nextToken();
				params.put(tok.nextToken(), value);
			}
		}
		// The reader is closed before any conversion, so a bad value below does not leave the file
		// open.
		reader.close();

		// Each conversion looks up its name and parses the text. An absent name yields null, which
		// the parse rejects with an exception; the fields converted before it keep their new
		// values.
		seed=Long.valueOf(params.get("seed"));
		deviationFinalcm=Double.valueOf(params.get("deviationFinalcm"));
		deviationFinalcm_SD=Double.valueOf(params.get("deviationFinalcm_SD"));
		xm_intercept=Double.valueOf(params.get("xm_intercept"));
		xm_slope=Double.valueOf(params.get("xm_slope"));
		ym_intercept=Double.valueOf(params.get("ym_intercept"));
		ym_slope=Double.valueOf(params.get("ym_slope"));
		frondPhyllo_M=Double.valueOf(params.get("frondPhyllo_M"));
		frondPhyllo_SD=Double.valueOf(params.get("frondPhyllo_SD"));
		trunkHeight_M=Double.valueOf(params.get("trunkHeight_M"));
		trunkHeight_SD=Double.valueOf(params.get("trunkHeight_SD"));
		internodeLength_M=Double.valueOf(params.get("internodeLength_M"));
		trunkDiameter_M=Double.valueOf(params.get("trunkDiameter_M"));
		trunkDiameter_SD=Double.valueOf(params.get("trunkDiameter_SD"));
		trunkBending_M=Double.valueOf(params.get("trunkBending_M"));
		trunkBending_SD=Double.valueOf(params.get("trunkBending_SD"));
		// The frond counts are parsed as integers, so text such as "33.0" is rejected here.
		nbFronds_M=Integer.valueOf(params.get("nbFronds_M"));
		nbFronds_SD=Integer.valueOf(params.get("nbFronds_SD"));
		maxCAngle=Double.valueOf(params.get("maxCAngle"));
		bCAngle=Double.valueOf(params.get("bCAngle"));
		inflexionCAngle=Double.valueOf(params.get("inflexionCAngle"));
		cPointAngle_SDP=Double.valueOf(params.get("cPointAngle_SDP"));
		frondYoung_modulus=Double.valueOf(params.get("frondYoung_modulus"));
		frondConicity=Double.valueOf(params.get("frondConicity"));
		rachisTwistFinal_M=Double.valueOf(params.get("rachisTwistFinal_M"));
		rachisTwistFinal_SD=Double.valueOf(params.get("rachisTwistFinal_SD"));
		rachisTwistInitFinalA=Double.valueOf(params.get("rachisTwistInitFinalA"));
		rachisTwistInitFinalB=Double.valueOf(params.get("rachisTwistInitFinalB"));
		petioleRachisRatio_M=Double.valueOf(params.get("petioleRachisRatio_M"));
		petioleRachisRatio_SD=Double.valueOf(params.get("petioleRachisRatio_SD"));
		rachisLengthIntercept=Double.valueOf(params.get("rachisLengthIntercept"));
		rachisLengthSlope=Double.valueOf(params.get("rachisLengthSlope"));
		rachisLength_SD=Double.valueOf(params.get("rachisLength_SD"));
		petioleExpansionA=Double.valueOf(params.get("petioleExpansionA"));
		petioleExpansionB=Double.valueOf(params.get("petioleExpansionB"));
		rachisSigmoidInflexion=Double.valueOf(params.get("rachisSigmoidInflexion"));
		rachisSigmoidCurvature=Double.valueOf(params.get("rachisSigmoidCurvature"));
		laminaAngle=Double.valueOf(params.get("laminaAngle"));
		nbLeafletsIntercept=Double.valueOf(params.get("nbLeafletsIntercept"));
		nbLeafletsSlope=Double.valueOf(params.get("nbLeafletsSlope"));
		nbLeaflets_SDP=Double.valueOf(params.get("nbLeaflets_SDP"));
		relativeLeafletPosA=Double.valueOf(params.get("relativeLeafletPosA"));
		relativeLeafletPosB=Double.valueOf(params.get("relativeLeafletPosB"));
		pointBrelativePosition=Double.valueOf(params.get("pointBrelativePosition"));
		lenfletLengthAtBIntercept=Double.valueOf(params.get("lenfletLengthAtBIntercept"));
		leafletLengthAtBSlope=Double.valueOf(params.get("leafletLengthAtBSlope"));
		lengthFirst=Double.valueOf(params.get("lengthFirst"));
		lengthLast=Double.valueOf(params.get("lengthLast"));
		posLengthMax= Double.valueOf(params.get("posLengthMax"));
		widthFirst=Double.valueOf(params.get("widthFirst"));
		widthLast = Double.valueOf(params.get("widthLast"));
		posWidthMax = Double.valueOf(params.get("posWidthMax"));
		bWidthIntercept = Double.valueOf(params.get("bWidthIntercept"));
		bWidthSlope=Double.valueOf(params.get("bWidthSlope"));
		leafletAxialAngleC=Double.valueOf(params.get("leafletAxialAngleC"));
		leafletAxialAngleA=Double.valueOf(params.get("leafletAxialAngleA"));
		leafletAxialAngleSlope=Double.valueOf(params.get("leafletAxialAngleSlope"));
		leafletAxialAngle_SDP=Double.valueOf(params.get("leafletAxialAngle_SDP"));
		leafletStiffness=Double.valueOf(params.get("leafletStiffness"));
		leafletStiffness_SD=Double.valueOf(params.get("leafletStiffness_SD"));
		// Both arrays go through getDoubles and must be written in braces. The table that depends
		// on them is rebuilt only by the file constructor, after this method returns.
		leafletFrequencyHigh=getDoubles(params.get("leafletFrequencyHigh"));
		leafletFrequencyLow=getDoubles(params.get("leafletFrequencyLow"));
		nbInflorescences=Integer.valueOf(params.get("nbInflorescences"));
		frondBaseWidth=Double.valueOf(params.get("frondBaseWidth"));
		frondCpointWidthIntercept=Double.valueOf(params.get("frondCpointWidthIntercept"));
		frondCpointWidthSlope=Double.valueOf(params.get("frondCpointWidthSlope"));
		frondtipWidth=Double.valueOf(params.get("frondtipWidth"));
		frondBaseHeight=Double.valueOf(params.get("frondBaseHeight"));
		frondTipHeight=Double.valueOf(params.get("frondTipHeight"));
		heightWidthCRatio=Double.valueOf(params.get("heightWidthCRatio"));
		rachisHeightTappering=Double.valueOf(params.get("rachisHeightTappering"));
		leafletRadialHighA0Sup=Double.valueOf(params.get("leafletRadialHighA0Sup"));
		leafletRadialHighAmaxSup=Double.valueOf(params.get("leafletRadialHighAmaxSup"));
		leafletRadialHighA0Inf=Double.valueOf(params.get("leafletRadialHighA0Inf"));
		leafletRadialHighAmaxInf=Double.valueOf(params.get("leafletRadialHighAmaxInf"));
		leafletRadialLowA0Sup=Double.valueOf(params.get("leafletRadialLowA0Sup"));
		leafletRadialLowAmaxSup=Double.valueOf(params.get("leafletRadialLowAmaxSup"));
		leafletRadialLowA0Inf=Double.valueOf(params.get("leafletRadialLowA0Inf"));
		leafletRadialLowAmaxInf=Double.valueOf(params.get("leafletRadialLowAmaxInf"));
	}

}
