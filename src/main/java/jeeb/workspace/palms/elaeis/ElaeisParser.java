/*
 * Holds the oil palm model's parameters as fields with built-in defaults and, when parseFile is
 * called, replaces them with values read from data/palms/ElaeisParameters.txt. parseFile first
 * scans the file into a name-to-text map. It keeps only lines that contain '=' after their first
 * character and do not start with "//". It then converts each expected name with Double.valueOf or
 * Integer.valueOf, and passes the two leaflet frequency lists to getDoubles. Every name assigned
 * in parseFile needs a matching line in the file, because a missing name yields null and the
 * conversion throws.
 */
package jeeb.workspace.palms.elaeis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ElaeisParser {
	
/**
 * These values apply until parseFile runs; a completed parse overwrites each field it assigns with
 * the file's value.
 */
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
 * Ten entries each by default; getDoubles replaces these arrays with ones sized by the list in the
 * file, so their length can change after parsing.
 */
double leafletFrequencyHigh[]= {0.25, 0.5,0.4,0.4,0.4,0.4,0.3,0.5,0.4,0.05};
double leafletFrequencyLow[]={0,0.1,0.2,0.2,0.2,0.35,0.4,0.35,0.2,0};

double leafletFrequencyMedium[];

/**
 * Expects a list wrapped in one delimiter character at each end, such as "{0.25, 0.5}"; the first
 * and last characters are dropped whatever they are. A string shorter than two characters makes
 * substring throw, and "{}" gives an empty array.
 */
private double[] getDoubles(String doubles){  //turns a string of numbers into a vector of doubles
	System.out.println(doubles);
	doubles=doubles.substring(1, doubles.length()-1);  //cuts off brackets
	StringTokenizer tok=new StringTokenizer(doubles,",");
	int toks=tok.countTokens();
	double[] table= new double[toks];
	for (int t=0; t<toks; t++){
		// Double.valueOf trims surrounding whitespace, so spaces after the commas are accepted and
		// "{0.25, 0.5}" yields [0.25, 0.5]. StringTokenizer skips an empty token between two
		// commas instead of returning it, so such a gap is not read as zero.
		table[t]=Double.valueOf(tok.nextToken());
		System.out.println( table[t]);
	}
	
	return table;
}

/**
 * Prints the path and rethrows FileNotFoundException when the relative path does not resolve from
 * the working directory.
 */
public void parseFile() throws IOException{ 
	BufferedReader reader = null;
	String fileName="data/palms/ElaeisParameters.txt";
    try {
         reader = new BufferedReader(new FileReader(fileName));
    }
    catch (FileNotFoundException exc) {
		System.out.println("File not found: "+fileName);
		throw exc;
	}
    HashMap<String, String> params=new HashMap<String, String>();
    String line;
    
    try {
    while((line = reader.readLine()) != null) {
    	line=line.trim();
    	int equalPos=line.indexOf('=');
    	// A line starting with "//" is skipped even if it holds '='. A comment after a value on
    	// the same line is not stripped and stays part of the value text.
    	if (line.startsWith("//")){equalPos=-1;}
    	// equalPos>0 also drops lines that begin with '=' and lines without any '='.
    	if (equalPos>0){
    		// left side is "<type> <name>", the name is the second token
    		String variable=line.substring(0,equalPos);
    		StringTokenizer tok = new StringTokenizer(variable);
    		String value=line.substring(equalPos+1);
    		value=value.trim();
    		// Discards the first word, the type, and keeps the second. A left side with a single
    		// word makes the next nextToken throw NoSuchElementException, and words past the
    		// second are ignored.
    		tok.nextToken();
    		String name=tok.nextToken();
    		// A name that appears twice keeps the value from its last line.
    		params.put(name,value);
    		System.out.println(name+"\t"+value);
    	}
       
    }
    } finally {
    	// Runs after a normal end and after a read error, so the file is closed before any
    	// exception leaves this method.
    	reader.close();
    }
    //get each variable corresponding to the different names in the text file
    frondPhyllo_M=Double.valueOf(params.get("frondPhyllo_M"));
    frondPhyllo_SD=Double.valueOf(params.get("frondPhyllo_SD"));
    trunkHeight_M=Double.valueOf(params.get("trunkHeight_M"));
    trunkHeight_SD=Double.valueOf(params.get("trunkHeight_SD"));
    internodeLength_M=Double.valueOf(params.get("internodeLength_M"));
    trunkDiameter_M=Double.valueOf(params.get("trunkDiameter_M"));
    trunkDiameter_SD=Double.valueOf(params.get("trunkDiameter_SD"));
    trunkBending_M=Double.valueOf(params.get("trunkBending_M"));
    trunkBending_SD=Double.valueOf(params.get("trunkBending_SD"));
    // These two must be whole numbers in the file; text such as "33.0" makes Integer.valueOf throw
    // NumberFormatException.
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
    // Converted by getDoubles, so these entries must be bracketed lists rather than single
    // numbers.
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


/**
 * Declared after parseFile but still initialized when the object is built, before any call, so
 * parseFile overwrites these defaults like the ones above.
 */
int nbInflorescences=0;

double frondBaseWidth=30.0;
double frondCpointWidthIntercept=1.18;
double frondCpointWidthSlope=0.011;
double frondtipWidth=.30;
double frondBaseHeight=10.0;
double frondTipHeight=0.5;
double heightWidthCRatio=0.64;
double rachisHeightTappering=-0.8456;



/**
 * Like the fields above, each of these eight needs a line with the same name in the file, or
 * parseFile throws at one of its last assignments.
 */
double leafletRadialHighA0Sup=38.6975276848326;
double leafletRadialHighAmaxSup= 38.7477275580674;
double leafletRadialHighA0Inf= 21.863811417529;
double leafletRadialHighAmaxInf= 12.0709450030082;

double leafletRadialLowA0Sup=-1.1521919650903;
double leafletRadialLowAmaxSup=-0.951830785976154;
double leafletRadialLowA0Inf= -12.0041705633246;
double leafletRadialLowAmaxInf=-14.2621426529739;






}
