package jeeb.workspace.palms.elaeis;

import java.util.Random;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimede.geom.YoungModulus;

/**
 * Builds the petiole and rachis nodes of one frond. prms and rnd are static, so each new instance
 * replaces them for every instance.
 */
public class FrondNerveGeometry {
	
	static ElaeisParameters prms;
	
	static Random rnd;

	/** The final length of the rachis, before expansion. */
	static float rachisFinalLength;

	/* The current length of the rachis, computed by rachisExpansion() */
	float rachisLength;
	
	public FrondNerveGeometry(ElaeisParameters parameters){
		prms=parameters;
		// Reseeding here means the same seed always replays the same sequence of draws.
		rnd= new Random(prms.seed); 
	}
	/**
	 * Generates the petiole and rachis sections of a frond.
	 * 
	 * @param frondRank - the rank of the frond. Frond form varies with frond development stage.
	 * @return the root of the generated sub-architecture, an ArchiNode "Frond"
	 * formed of several "Petiole" and "Rachis" ArchiNodes.
	 */
	protected ArchiNode computeStructure(TicketDispenser uniqueIdDispenser, ElaeisArchiTree tree,
			double frondRank) throws ArchiNode.ScaleException {
		ElaeisParameters parameters = tree.parameters;
		int leftRight=1;
		// nextDouble() is in [0,1), so this branch is taken about 30% of the time. The phyllotaxy
		// sign below then flips the side, so with a positive frondPhyllo_M about 70% of fronds get
		// -1.
		if (rnd.nextDouble()>0.7){leftRight=-1;
		System.out.println("RIGHT");}
		if (parameters.frondPhyllo_M>0) {leftRight=leftRight*-1;}
		// This is static, so each call overwrites the value left by the previous frond.
		rachisFinalLength = (float) (rachisLength(frondRank)+MathFunctions.normalDeviationDraw(parameters.rachisLength_SD,rnd));
		
		ArchiType FROND = new ArchiType("Frond", 2);
		ArchiNode frond = new ArchiNode(uniqueIdDispenser.getNext(), FROND);
		double yAngle=frondInsertionAngle(frondRank);
		double vAngle=yAngle;
		frond.set(ArchiNode.defaultRotBearerYAttribute, yAngle);  

		int  nbPetioleSections = 15;
		ArchiNode petiole=new ArchiNode();
		// For example, a ratio of 0.3323832 with a zero draw and 300 gives about 99.7.
		double petioleFinalLength=(parameters.petioleRachisRatio_M+MathFunctions.normalDeviationDraw(parameters.petioleRachisRatio_SD,rnd))*rachisFinalLength;
		// rachisLength must be set before widthCpoint, which is derived from it.
		rachisLength=rachisExpansion(frondRank, rachisFinalLength, parameters);
		frond.set("rachisLength",rachisLength);
		double widthCpoint = widthAtCpoint(rachisLength, parameters.frondCpointWidthIntercept,parameters.frondCpointWidthSlope);
		double petioleLength = petioleExpansion(frondRank,petioleFinalLength,parameters.petioleExpansionA,
			 parameters.petioleExpansionB );  
		frond.set("petioleLength",petioleLength); 
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Is rachis length related to trunk height and diameter?");
		
		double petioleSegmentLength = petioleLength/nbPetioleSections;
		double cPointAngle=cPointAngle(frondRank);
		frond.set("Cangle", cPointAngle);
		// the petiole bends evenly from the insertion angle to the C point angle
		float dVertAngle = (float) (cPointAngle - vAngle)/nbPetioleSections;
		
		double frondCpointHeight= parameters.heightWidthCRatio*widthCpoint;
		for (int n = 0; n < nbPetioleSections; n++) {
			// Here petiole still refers to section 0, so the angle is set on "pet0" just before
			// the next node replaces it.
			if (n==1){petiole.set("HorizontalAngle", MathFunctions.normalDeviationDraw(5, rnd));} 
			petiole = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("Petiole", ArchiType.METAMER.getScale()));
			// The relative position runs from 0 to 14/15 and never reaches 1, so the last section
			// stops short of the C point width.
			double petioleWidth = petioleWidth(widthCpoint, n / (float) nbPetioleSections, parameters);
			double petioleHeight = petioleHeight(n / (float) nbPetioleSections, frondCpointHeight, parameters);
			petiole.set("Width", petioleWidth);
			petiole.set("Height", petioleHeight);
			petiole.set("Length", petioleSegmentLength);
			vAngle+=dVertAngle;
			petiole.set(ArchiNode.defaultRotLocalYAttribute, dVertAngle);
			petiole.setName("pet"+n);
			frond.addComponent(petiole);
		
		} // end of for n (petioles)
		
		double portee =100;
		double frondYoung_modulus=parameters.frondYoung_modulus;
		double frondConicity=parameters.frondConicity;
		// Fronds below rank 1 use 90000 whatever the file gives.
		if (frondRank<1) {frondYoung_modulus=90000;}
		
		//the following lines control the stochasticity of the rachis behaviour
		frondYoung_modulus = frondYoung_modulus+MathFunctions.normalDeviationPercentDraw(frondYoung_modulus, 10, rnd);
		frondConicity=frondConicity+MathFunctions.normalDeviationPercentDraw(frondConicity, 10, rnd);
		
		// This must come after the petiole loop, because vAngle then holds the angle at the C
		// point.
		double rachisAngle = YoungModulus.finalAngle(frondYoung_modulus, Math.toRadians(vAngle), portee,frondConicity);
		
		int nbRachisSections=100; 
		double deviFinalCm=prms.deviationFinalcm+MathFunctions.normalDeviationDraw(prms.deviationFinalcm_SD, rnd);
		double deviationCoeff = 52.0+MathFunctions.normalDeviationDraw(25, rnd); 
		

		float rachisSegmentLength = rachisLength / (nbRachisSections + 1);

		double rachisTwistFinal = prms.rachisTwistFinal_M + MathFunctions.normalDeviationDraw(prms.rachisTwistFinal_SD, rnd);
		double deviAngle=0;
		// The loop is inclusive, so it makes 101 sections of rachisLength/101 each.
		for (int n = 0; n <= nbRachisSections; n++) {
			ArchiNode rachis = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("Rachis", ArchiType.METAMER.getScale()));
			rachis.setName("rac"+Integer.toString(n));
			double width = rachisWidth((double) n / nbRachisSections, widthCpoint, parameters);
			double height = rachisHeight((float) n / (float) nbRachisSections, frondCpointHeight);
			rachis.set("Width", width);
			rachis.set("Height", height);
			rachis.set("Length", rachisSegmentLength);
			float twist = rachisTwist(n,leftRight, rachisTwistFinal, prms);
			float position=(float)n/(float)nbRachisSections;
			dVertAngle = YoungModulus.localFlexion(Math.toRadians(vAngle),rachisAngle,frondYoung_modulus,frondConicity,position);
			vAngle+=Math.toDegrees(dVertAngle);
			// Each section stores only the change from the previous angle, so the rotations add up
			// to currentAngle.
			double currentAngle=rachisDeviation2(rachisLength, ((double)n)/100, deviFinalCm, deviationCoeff);
			double deltaAngle=currentAngle-deviAngle;
			rachis.set("HorizontalAngle", deltaAngle);
			rachis.set("Orthotropy", -Math.toDegrees(dVertAngle));
			rachis.set(ArchiNode.defaultRotLocalXAttribute, -twist);
			deviAngle=currentAngle;
			frond.addComponent(rachis);	
		}
		return frond;

	}
	private double widthAtCpoint(double rachisLength, double cPointWidthIntercept, double cPointWidthSlope){ 
		return MathFunctions.linear(rachisLength, cPointWidthIntercept, cPointWidthSlope);
	}
	
	
	/** Frond insertion angle, scaled down linearly for the first five ranks. */
	public static double frondInsertionAngle(double rankFrond) { 
		// Ranks below 5 get the rank-5 value scaled by rank/5. Rank 2 gets 0.4 of it, and the
		// value reaches the rank-5 value at 5 without a jump.
		if (rankFrond<5){
			return MathFunctions.logistic(5,199,0.012,45.3)*((float)rankFrond/5f);
		}
		else{
			return MathFunctions.logistic(rankFrond,199,0.012,45.3)  ;}
	}
	


	public static double cPointAngle(double rankFrond) { 
		double angle;
		// Here the scale is rank/5, so the value reaches the rank-5 value at rank 5 without a
		// jump.
		if (rankFrond<5){
			angle = MathFunctions.logistic(5,prms.maxCAngle,prms.bCAngle,prms.inflexionCAngle)*((float)rankFrond/5f);
		}
		else{
			angle= (float) MathFunctions.logistic(rankFrond,prms.maxCAngle,prms.bCAngle,prms.inflexionCAngle);
		}
		angle = angle + MathFunctions.normalDeviationPercentDraw(angle, prms.cPointAngle_SDP, rnd);
		return (float) angle;
	}

	
	
	/** Rachis length as a linear function of the frond rank. */
	protected float rachisLength(double frondRank) {
		return MathFunctions.linear(frondRank, prms.rachisLengthIntercept, prms.rachisLengthSlope);
	}

	/** Rachis width, linear from the C point to the tip. */
	public double rachisWidth(double relativePosition, double widthCpoint, ElaeisParameters prms) {
		// This interpolates from widthCpoint at 0 to frondtipWidth at 1. For example, 5 and 0.3 at
		// position 0.5 give 2.65.
		double width =  widthCpoint * (1 - relativePosition);
		width += prms.frondtipWidth * relativePosition; 
		return width;
	}

	public static float rachisHeight(float relativePosition, double cPointHeight) {
		// At the tip the factor is 1 + rachisHeightTappering. With -0.8456 that is 0.1544 of the C
		// point height.
		double height= 1+ prms.rachisHeightTappering*Math.pow(relativePosition, 3) ;
		height = height * cPointHeight;
	return (float) height;

}
	
	/** Petiole height, decreasing from the base to the C point. */
	public static double petioleHeight(double relativePosition, double cPointHeight,  ElaeisParameters prms) {
		double height= prms.frondBaseHeight;
		// The height is the base height at position 0 and cPointHeight at 1. The square root puts
		// half the drop at position 0.25.
		height -= (prms.frondBaseHeight-cPointHeight) * Math.sqrt(relativePosition);
		return height;
	}

	/** Petiole width, decreasing from the base to the C point. */
	private double petioleWidth(double cPointWidth, float relativePosition, ElaeisParameters prms) {
		double width= prms.frondBaseWidth;
		// The 0.17 exponent makes the width fall fast near the base. At position 0.5 it has
		// covered about 0.889 of the drop.
		width -= (prms.frondBaseWidth-cPointWidth) * Math.pow(relativePosition, 0.17);
		return width;
	}
	/**
	 * @return the twist angle between segment-1 and segment, in degrees, signed by side.
	 */
	public static float rachisTwist(int segment, int side, double rachisTwistFinal, ElaeisParameters prms) {
		if (segment == 0) {
			return 0;
		}
		// The cumulative twist is f(x) = s·x + (F−s)·x³, with f(1) = F. This returns f(prev) −
		// f(curr) times side. The caller negates it, so the twists sum to F·side over segments 1
		// to 100. For example, F=25 gives s=12.595, and segment 100 returns about −0.494.
		double rachisTwistSlope=prms.rachisTwistInitFinalA*rachisTwistFinal+prms.rachisTwistInitFinalB;
		double rPos1=(double)segment/100.0;
		double rPos2=((double)segment-1)/100.0;
		double angle = rachisTwistSlope*rPos2+(rachisTwistFinal-rachisTwistSlope)*Math.pow(rPos2,3);
    	angle-= rachisTwistSlope*rPos1+(rachisTwistFinal-rachisTwistSlope)*Math.pow(rPos1,3);
  	angle=angle*(float)side;
		return (float) angle;
	}
	
	
	public static double rachisDeviation(int rachisSection, double nbSection, int sens) { 
		double devAngle = 22.5;
		double factor = 2*rachisSection / (nbSection*nbSection);
		factor=factor*(float)sens;
		return  devAngle * factor;
	}
	/*
	 * Horizontal deviation angle at relative position relPos, in degrees.
	 */
	private double rachisDeviation2(double rachisLength,double relPos,double deviFinalCm,double deviationCoeff){
		// This is the slope of the lateral offset y(x) = c·x² + (d−c)·x³ over the rachis length,
		// where y(1) = d = deviFinalCm. The atan turns that slope into an angle.
		double angle = (2*deviationCoeff + 3*relPos*(deviFinalCm-deviationCoeff)) * relPos/ (rachisLength); 
		angle=Math.atan(angle);
		return Math.toDegrees(angle);
	}
	
	/* Petiole expansion */
	protected float petioleExpansion(double frondRank, double petioleFinalLength, double a, double b) { 
	// The factor scales the final petiole length to the length at this rank.
	double expansionFactor= MathFunctions.logisticMod(frondRank, a, b);
		return (float) (petioleFinalLength*expansionFactor);
	}
	
	/* Rachis expansion */
	protected float rachisExpansion(double frondRank, float rachisFinalLength, ElaeisParameters params) { 
		double expansionFactor= MathFunctions.sigmoid(frondRank, (double) 1, params.rachisSigmoidInflexion, params.rachisSigmoidCurvature);
		return (float) (rachisFinalLength*expansionFactor);
	}
	

}
