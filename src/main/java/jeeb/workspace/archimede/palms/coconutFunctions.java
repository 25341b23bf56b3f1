/*
 * Static formulas that turn CoconutParameters and a segment index into lengths, widths and angles
 * for the palm builder. Random draws come from normalRandom.draw, and most positions are the
 * segment index over a fixed reach of 100.
 */
package jeeb.workspace.archimede.palms;

import jeeb.workspace.archimede.util.normalRandom;

public class coconutFunctions {

	/**
	 * Shared between calls: set when troncon is 0 and reused for every later segment of that
	 * frond.
	 */
	static float rachisTwist; 
	
	
	public static float phyllotacticAngle(CoconutParameters prms) {
	    return (float) (prms.frondPhyllo_M + prms.frondPhyllo_SD * 
	    		normalRandom.draw());
	     
	}

	/**
	 * Two degrees per rank, so rank 19 gets 38.
	 */
	public static double frondInsertionAngle(int rankFrond) {
		return rankFrond * 2;
	}

	public static float frondLength(CoconutParameters prms) {
		
		float length = (float) (prms.frondLength_M + prms.frondlength_SD * 
				normalRandom.draw());
		
		return length / 100;
	}
	
	/**
	 * Tapers from 0.075 at n = 0 to 0.00075 at n = 100.
	 */
	public static float rachisWidth(int n) {
		float portee = 100;
		float larg_rachis = (float)(7.5*(1.0f-(0.99f* n / portee)));
		
		return larg_rachis / 100;
	}
	
	 /**
	  * Tapers from 4.0 at n = 0 to 0.4 at n = 100, without the division by 100 that rachisWidth
	  * applies.
	  */
	 float rachisHeight(int n) {
		float portee = 100; 
	    return (float)(4.0*(1.0-(0.9 * n / portee)));
	}

	/**
	 * Computes rank^1.23 * (rank - 59.79) / -24.16; rank 0 gives 0 and rank 10 gives about 35.
	 */
	public static double rachisAngle(int rankFrond) {
		double a = 1.23;
		double b = 59.79;
		double c = -24.16;
		float angl_ptc = (float)Math.pow(rankFrond,a);
	    angl_ptc = (float)(angl_ptc*(rankFrond-b));
	    angl_ptc = (float)(angl_ptc/c);
		return angl_ptc;
	}
	
	public static float rachisTwist(int frondRank, int troncon, 
			CoconutParameters d, int sens, int sec) {
		float portee = 100; 
		// the twist is drawn once per frond, on its first segment
		if(troncon == 0){
		rachisTwist = d.ang_torsion;
		rachisTwist += normalRandom.draw() * d.ang_torsion_ec ;
		// The draw is capped at 80, then forced to 0 for ranks below 6.
		rachisTwist = Math.min(rachisTwist,80);
		 
		if(frondRank<6){
			rachisTwist = 0;
		}
	
		}
		// factor is (2n - 1) / 10000, negative only at n = 0; at n = 100 it is 0.0199.
		float factor =  (float)(2*troncon -1) / (portee * portee);
		
		return(rachisTwist * factor);
	}

	  public static float rachisDeviation(int frondRank, int troncon, 
				CoconutParameters d, int sens, int sec) {
		  
		  float devAngle = (float) (Math.PI / 8); 
		  float portee = 100; 
		float factor =  (float)(2*troncon -1) / (portee * portee);
		
		return(devAngle * factor);
	}
	
	  public static float leafletLength(int troncon, int cote, 
			  CoconutParameters prm, int sens) {
		   float long_max;
		   float a;
		   float b;
		   float c;
		   
		   float portee = 100;
		   // A positive cote*sens picks the first coefficient set; anything else, including sens
		   // 0, picks the second.
		   if(cote*sens > 0){
			   long_max = prm.leafletLength_M1;
			   a = prm.leafletLength_a1;
			   b = prm.leafletLength_b1;
			   c = prm.leafletLength_c1;
		   }
		   else{
			   long_max = prm.leafletLength_M2;
			   a = prm.leafletLength_a2;
			   b = prm.leafletLength_b2;
			   c = prm.leafletLength_c2;
		   }
		   
		   double pos = troncon/portee;
		   return (float)(long_max * Math.sin(a + b*Math.pow(pos,c))/100);
	  }


	  public static float leafletWidth(float long_fol, int troncon, 
			  CoconutParameters prm) {
		float portee = 100;
		// Area is a * L^b, and the width is area over length scaled by 1.6.
		float surfol = (float)(prm.leafletArea_a * Math.pow(long_fol, prm.leafletArea_b));
		
		return (surfol/long_fol) * 1.6f;
	}

	public static float ang_h_fol(float pos, CoconutParameters d) {
	    float angle = 90;

	    // Subtracts half of a cubic in pos from 90. pos 0 gives 16.19 degrees and pos 1 gives
	    // about 90.04, and the result is returned in radians.
	    angle = (float)(angle - 
	    		(d.leafletHorizAngle_a + d.leafletHorizAngle_b * pos + d.leafletHorizAngle_c *pos*pos
	    		+ d.leafletHorizAngle_d *pos*pos*pos) / 2.0);
	    		
	    return (float) Math.toRadians(angle);
	}

	  
}
