package jeeb.workspace.palms.elaeisRaphael;

import java.util.Random;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

public class TrunkStructure {
	
	static Random rnd;

	public static ArchiNode computeTrunk(TicketDispenser uniqueIdDispenser, 
			ElaeisArchiTree elaeis, int nbFronds)
			throws ArchiNode.ScaleException {
		// Fronds are progressively created during Stem Development 
		/* nbFronds est egal au nombre actuel de fronds emergees sur la palme */

		/* On recupere les parametres de la palme */
		ElaeisParameters parameters = elaeis.parameters;
		// Reseeding here makes a given seed always produce the same trunk, as long as the order of
		// the draws below (bending, height, diameter, then one angle per log) is kept.
		rnd = new Random(parameters.seed);
		
		// We create the root, the trunk
		ArchiType TRUNK = new ArchiType("Trunk", 2);
		ArchiNode trunk = new ArchiNode(uniqueIdDispenser.getNext(), TRUNK);
		trunk.setName("trunk");
		
		// Computes trunk bending 
		float bending = (float)( parameters.trunkBending_M + parameters.trunkBending_SD*MathFunctions.normalRandomDraw(rnd));
		trunk.set(ArchiNode.defaultRotLocalYAttribute,bending);
		
		/* Calcul de diamètre du tronc en fonction de la hauteur */
		
		double rachisLengthRef = MathFunctions.linear(parameters.nbLeafEmitted, parameters.rachisLengthIntercept, parameters.rachisLengthSlope);
		float stemHeight= stemH(parameters.nbLeafEmitted, parameters.H0, parameters.coefStemHeight);
		float residStemHeight = (float)(parameters.residStemHeight*MathFunctions.normalRandomDraw(rnd));
		
		// The floor keeps a large negative residual from shrinking the trunk below 30%: height 10
		// with residual -8 gives 3.
		stemHeight = (float)Math.max(0.30*stemHeight,stemHeight + residStemHeight);
				
		float stemDiameter =(float) MathFunctions.logistic(rachisLengthRef, parameters.stemDiamMax , parameters.stemDiamSlope,parameters.stemDiamInfl);
		float residStemDiam = (float)(parameters.residStemDiam*MathFunctions.normalRandomDraw(rnd));
		
		stemDiameter = (float)Math.max(0.30*stemDiameter,stemDiameter + residStemDiam);
		
		// Diameter at base of sheath has been subtract to diameter at base of trunk
		stemDiameter = stemDiameter-(float)Math.min(30, 0.6*stemDiameter);

		System.out.println("seed"+"\t\t\t"+parameters.seed);
		System.out.println("residStemHeight"+"\t\t\t"+residStemHeight);
		System.out.println("stemHeight"+"\t\t\t"+stemHeight);
		System.out.println("stemDiameter"+"\t\t\t"+stemDiameter);

		// Computing an internode per leaf. It could be only the "fronds" leaves. 
		// Leaf base are abscised later when too old. 
		// Hence, we do not care about the number of organs on the trunk.
		// At least one node underneath the first emitted leaf
		int nbInternodes = Math.max(nbFronds+1, parameters.nbLeafEmitted);
		
		// Inclusive bound, so nbInternodes+1 logs are created, n = 0 being the base.
		for (int n=0 ; n<=nbInternodes ; n++) { // for each trunk tier
			
			// creating a log
			ArchiNode log = new ArchiNode(uniqueIdDispenser.getNext(),
					new ArchiType("trunkNode", ArchiType.METAMER.getScale()));
			log.setName("t"+Integer.toString(n));
			
			log.set(ArchiNode.defaultOrthotropyAttribute,0.05);

			// Computing diameter (width)
			double width =  logDiameter(n,nbInternodes,stemDiameter);
			// Computing trunk height				
			double length = internodeLength(n,stemHeight,nbFronds,nbInternodes);

			log.set("Width",width);
			log.set("Length",length);		
			// Counts down from the top: the last log gets rank 0.
			log.set("InternodeRank",nbInternodes-n);
			
			log.set(ArchiNode.defaultRotLocalXAttribute, phyllotacticAngle(parameters));

			trunk.addComponent(log);	
		}

		return trunk;	
	}
	
	private static float phyllotacticAngle(ElaeisParameters parameters){
		return (float) (parameters.frondPhyllo_M+parameters.frondPhyllo_SD*MathFunctions.normalRandomDraw(rnd));
	}
	
	private static float logDiameter(int n, int nbInternodes, float trunkDiameter){
		// Computing diameter (width)
		// Basic diameter
		
		/* Diameter depends on rank in petiole formation and age */
		double coeffBasis = 0.10;
		// Width is 0 at the base (n = 0) and reaches about 63% of trunkDiameter at n = 10.
		float diam = trunkDiameter*(1-(float)Math.exp(-n*coeffBasis));
		// Diameter depends on rank of leaf formation
		int frondInSheath = 8;
		// The top eight logs have frondRank <= 0 and are clamped to width 0; frondRank 1 keeps
		// about 26%.
		int frondRank = nbInternodes-n-frondInSheath;
		double coeffTop =0.30;
		double reductionFactor = 1-Math.exp(-frondRank*coeffTop);
		if (reductionFactor>1.0) reductionFactor = 1.0;
		if (reductionFactor<0.0) reductionFactor = 0.0;
		diam = (float)(diam*reductionFactor);
		
		return diam;
	}
	
	/* Compute the height according to the parameters set, and the context */
	private static float stemH(int nbLeaf, double H0, double coefStemHeight){				
		
		double pente=3;
		double  nbLeafTransi=120;
		float H;				
		/* Une fois l exponentielle arrivee a son plateau, la croissance en hauteur de l estipe est lineaire */
		if (nbLeaf<=nbLeafTransi) H=(float)(H0*Math.exp(coefStemHeight*nbLeaf));
		else H=(float) (pente*(nbLeaf-nbLeafTransi)+H0*Math.exp(coefStemHeight*nbLeafTransi));
		
		return H;
	}

	/* Methode pour le calcul des longueurs des internoeuds */
	public static double internodeLength(int n, double trunkHeight, int nbFronds, int nbEmittedLeaves){
		/* Métamères avec une longueur quasi-nulle sont les métamères dont les feuilles n'ont pas encore formé de necroses (n < N)
		 * Métamères avec une longueur constante sont des métamères encore couvert par une gaine (n = N)
		 * Metamers avec une longueur variable sont des metameres a l'air libre
		 */
		int rank = 9;
		double internodeFinalLength = 1.0;
		// rank becomes nbFronds - 9.
		rank = nbFronds-rank;
		int S = nbEmittedLeaves-nbFronds;
		double N = 20.0;
		// coef is set so that the ramp lengths for n = 1..N plus S plateau lengths of coef*N add
		// up to trunkHeight: height 10 with S = 0 gives coef ≈ 0.048.
		double coef = (2*trunkHeight)/(N*(2*S+N+1));
		double l = coef*N;
		// The denominator reduces to -(rank-nbFronds)^2 = -81, so c = (internodeFinalLength -
		// l)/81.
		double c = ((l-internodeFinalLength)/((N+S+rank)*(N+S+rank) - (N+S+(nbFronds))*(N+S+(nbFronds)) - 2*(N+S+rank)*(rank-(nbFronds))));
		// Puts the parabola's vertex at n = N+S+rank with value l, so length is continuous there
		// and equals internodeFinalLength at n = N+S+nbFronds.
		double b = -2*c*(N+S+rank);
		double a = l - b*(N+S+rank) - c*(N+S+rank)*(N+S+rank);				
		double length = 0;
		if (n < N) length = coef*n;
		if ((n >= N) && (n < N+S+rank)) length = l;
		if (n >= (N+S+rank)) length = (a + b*n + c*n*n);
		return length;
	}
}
