/*
 * Holds mean and standard-deviation pairs and regression coefficients that coconutFunctions uses
 * for frond phyllotaxis, frond length, petiole share, rachis twist, and leaflet length, area and
 * horizontal angle.
 */
package jeeb.workspace.archimede.palms;

public class CoconutParameters {

	//	PARAMETRES

	public float frondPhyllo_M = 140.19f;
	public float frondPhyllo_SD = 1.12f;

	/**
	 * frondLength divides the drawn value by 100, so the mean gives about 5.17.
	 */
	public float frondLength_M = 517.1667f;
	public float frondlength_SD = 18.79805f;

	float petioleFrondLengthRatio = 0.27385002f;

	public float ang_torsion = 70;
	public float ang_torsion_ec = 10;

	public float leafletLength_M1 = 135.16667f;
	public float leafletLength_a1 = 0.68111664f;
	public float leafletLength_b1 = 2.4604733f;
	public float leafletLength_c1 = 0.56789005f;
	
	public float leafletLength_M2 = 135.16667f;
	public float leafletLength_a2 = 0.68111664f;
	public float leafletLength_b2 = 2.4604733f;
	public float leafletLength_c2 = 0.56789005f;
	
	public float leafletArea_a = 0.37629756f;
	public float leafletArea_b = 1.4516402f;

	/**
	 * These four coefficients sum to -0.08, so ang_h_fol gives about 90.04 degrees at pos 1.
	 */
	public float leafletHorizAngle_a = 147.62f;
	public float leafletHorizAngle_b = -282.7f ;
	public float leafletHorizAngle_c = 588.81f ;
	public float leafletHorizAngle_d = -453.81f ;

}
