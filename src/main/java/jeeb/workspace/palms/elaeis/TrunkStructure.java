package jeeb.workspace.palms.elaeis;

import java.util.Random;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

public class TrunkStructure {
	static Random rnd;

	public static ArchiNode computeTrunk(TicketDispenser uniqueIdDispenser, ElaeisArchiTree elaeis, int nbFronds) throws ArchiNode.ScaleException {
		ElaeisParameters parameters = elaeis.parameters;
		// Reseeded on every call so one seed always gives the same trunk; phyllotacticAngle()
		// draws from this same generator.
		rnd = new Random(parameters.seed);
		// ----------------
		// Trunk
		// ----------------
		ArchiType TRUNK = new ArchiType("Trunk", 2);
		ArchiNode trunk = new ArchiNode(uniqueIdDispenser.getNext(), TRUNK);
		trunk.setName("trunk");

		// trunk bending
		float bending = (float) (parameters.trunkBending_M + parameters.trunkBending_SD * MathFunctions.normalRandomDraw(rnd));
		trunk.set(ArchiNode.defaultRotLocalYAttribute, bending);

		// trunk height
		float trunkHeight = (float) (parameters.trunkHeight_M + parameters.trunkHeight_SD * MathFunctions.normalRandomDraw(rnd));
		// Truncated: a height of 305 with internodes of 10 gives 30 logs.
		int nbLogs = (int) (trunkHeight / parameters.internodeLength_M);

		// trunk diameter at base
		float trunkDiameter = (float) parameters.trunkDiameter_M;
		trunkDiameter -= 30; // in our case remove bark to set diam at ground
		// level

		int nbInternodes = nbLogs + nbFronds; // in order to have some logs
		// even before the base of the first
		// frond

		// compute each log dimensions
		for (int n = 0; n <= nbInternodes; n++) {
			ArchiNode log = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("trunkNode", ArchiType.METAMER.getScale()));
			log.setName("t" + Integer.toString(n));
			log.set(ArchiNode.defaultOrthotropyAttribute, 0.05);

			double width = logDiameter(n, nbInternodes, trunkDiameter);

			double length = logLength(n, nbInternodes, parameters.internodeLength_M);

			log.set("Width", width);
			log.set("Length", length);
			// One draw per log in loop order, so adding a draw earlier changes every later angle.
			log.set(ArchiNode.defaultRotLocalXAttribute, phyllotacticAngle(parameters));

			trunk.addComponent(log);
		}
		return trunk;
	}

	private static float phyllotacticAngle(ElaeisParameters parameters) {
		return (float) (parameters.frondPhyllo_M + parameters.frondPhyllo_SD * MathFunctions.normalRandomDraw(rnd));
	}

	private static float logDiameter(int n, int nbInternodes, float trunkDiameter) {
		// increasing diameter asymptotically
		double coeff = 0.07; // coefficient adjusting the rate of increase
		// With coeff 0.07, log 10 reaches 1 - exp(-0.7), about 50 % of the base diameter.
		float diam = trunkDiameter * (1 - (float) Math.exp(-n * coeff));

		// decreasing diameter at the tip
		int frondRank = nbInternodes - n;
		diam *= (1 - Math.exp(-frondRank * 0.05)); // coefficient adjusting the
		// rate of decrease
		return diam;
	}

	private static double logLength(int n, int nbInternodes, double logLength) {
		// Determining length of internodes
		// increase fast and reduce close to the frond tip

		// increasing length if log close to ground
		double coeff1 = 0.10;
		double length = logLength * (1 - Math.exp(-n * coeff1));

		// decreasing at tip
		double coeff2 = 0.1;
		int frondRank = nbInternodes - n;
		length *= (1 - Math.exp(-frondRank * coeff2));
		return length;
	}

}
