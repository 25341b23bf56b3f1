package jeeb.workspace.xpalm;

/**
 * Carbon reserve bookkeeping for one plant, split between a trunk pool and a leaf pool;
 * computeReserveState runs one step.
 */
public class XPCarbonBalance implements java.io.Serializable {

	private XPPlant plant;
	
	
	/*  Carbon Supply, demand and state
	 * Initial conditions;
	 */
	//minimum of reserve ammount for trunk
	private double trunkReserveMin;
	//maximum of reserve ammount for trunk
	private double trunkReserveMax;
	//maximum of reserve ammount for the leaves
	protected double leafReserveCapacity;
	//non structural carbohydrate in trunk (% of dry matter)
	private double nSCTrunk;
	// current ammount of ch2O in reserve
	protected double ch2OReserve;
	//ca input at t in trunk
	protected double ch2OReserveTrunk; 
	//ca input at t in all leaf
	protected double ch2OReserveLeaf; 

	
	// global minimum of reserve ammount
	private double reserveMin;
	private double reserveSupplyForRespiration;
	protected double supplyForGrowth;
	//Mobility(% leaf, % trunk) based on the reserve pool
	private double trunkMobilty;
	private double trunkAffinity;
	// delta before growth= supply - demand
	private double deltaBeforeGrowth;
	// ratio between supply and demand ratioBeforeGrowth>=1 -> Affinity and ratioBeforeGrowth<1 -> mobility 
	private double ratioBeforeGrowth;
	private double leafMobilty;
	private double leafAffinity;
	private double reserveMax;

	
	/*
	 * State of Reserve, TUpoint of time t 
	 */
	//carbon supplied by the reserve for growth
	protected double reserveSupply;
	//mobilisationRate and limit supply for respiration (if nescessary)
	private double mobilisationRate;

	
	// store total delta for the reserve(ch2O gains positive, lost negative)
	private double deltaTotal;

	// store total delta for leaf(ch2O gains positive lost negalive )
	private double deltaForLeaf;

	// store total delta for trunk(ch2O gains positive, lost negative)
	private double deltaForTrunk;

	
	/*
	 * state variables
	 */
	private double supplyForRespiration;
	protected double slw;

	public XPCarbonBalance(XPPlant plant) {
		this.plant = plant;
		
		// slw starts at slwMin, so the first leaf reserve is zero.
		this.slw = plant.getParameters().slwMin;
		
		computeLeafReserveInitialState() ;
		
		ch2OReserveTrunk = plant.getParameters().nSCTrunkMin * plant.internodeTotalStructuralBiomass ;
		ch2OReserve = ch2OReserveTrunk + ch2OReserveLeaf ;
	}

	/**
	 * Order matters. Capacities come before the test that may clamp to reserveMin. Respiration
	 * comes before growth, which uses the supplyForGrowth and reserve it leaves. NSC and slw read
	 * the final pools.
	 */
	protected void computeReserveState() {
		deltaTotal = 0;
		deltaForLeaf = 0;
		deltaForTrunk = 0;

		// Rebuilt from the previous step's slw and the current leaf area, so a change in area
		// changes the leaf reserve.
		computeLeafReserveInitialState();

		// Evaluation of the mobility and Affinity + decompositon of the supply and
		// demande
		// to Respiration and Growth

		computeReserveCapacity();

		// Test to block the reserve under different condtion
		// ie by activating protective protective mechanism / or tesing the state of the
		// reserve
		computeInitialTest();

		// demande/supply choice and allocation
		computeReserveStateAfterMaintenanceRespiration();

		// reserve mobilisation wrt demand
		computeReserveStateAfterGrowth();

		// non structural carbohydrate
		computeNSCTrunk();

		// leaf specific weight
		computeSLW();
	}

	private void computeLeafReserveInitialState(){
		// Inverse of computeSLW: the slw above slwMin times area, scaled by 10/leafletLeafRatio.
		ch2OReserveLeaf = ( slw  - plant.getParameters().slwMin ) * plant.leafTotalArea * 10.d / plant.getParameters().leafletLeafRatio;
	}
	

	/**
	 * 
	 * A1.2 Initial test of the state of the reserve 
	 * 
	 */
	private void computeInitialTest() {

		ch2OReserve = ch2OReserveLeaf + ch2OReserveTrunk;

		// Below reserveMin, the pools reset to the trunk minimum with the leaf at zero.
		// supplyForRespiration then depends on whether reserveCost*ch2O covers the gap.
		if (ch2OReserve < reserveMin) {
			if (ch2OReserve + plant.getParameters().reserveCost * plant.ch2O > reserveMin)
				supplyForRespiration = plant.ch2O - (reserveMin - ch2OReserve) / plant.getParameters().reserveCost;
			else
				supplyForRespiration = 0;
			ch2OReserve = reserveMin;
			ch2OReserveTrunk = trunkReserveMin;
			ch2OReserveLeaf = 0;
		} else supplyForRespiration = plant.ch2O;
		
	}

	/**
	 * Compute leaf and trunk mobility
	 * 
	 */
	private void computeLeafAndTrunkMobility() {
		// Splits a withdrawal by each pool's amount above its minimum; the two fractions sum to 1.
		// Example: 30 above the trunk minimum and 10 in the leaf give 0.75/0.25. Zero available
		// sets both to 0 instead of dividing 0/0.
		if ( ch2OReserveTrunk - trunkReserveMin + ch2OReserveLeaf  != 0) {
			trunkMobilty = (ch2OReserveTrunk - trunkReserveMin) / (ch2OReserveTrunk - trunkReserveMin + ch2OReserveLeaf );
			leafMobilty =  ch2OReserveLeaf /  (ch2OReserveTrunk - trunkReserveMin + ch2OReserveLeaf );
		} else {
			leafMobilty = 0;
			trunkMobilty = 0;
		}
	}
	
	/**
	 * Compute leaf and trunk affinity
	 * 
	 */
	private void computeLeafAndTrunkAffinity() {
		
		// Splits a deposit by each pool's free room; the fractions sum to 1. Example: 20 free in
		// each pool gives 0.5 each.
		trunkAffinity = (trunkReserveMax - ch2OReserveTrunk) / ( (leafReserveCapacity -  ch2OReserveLeaf) + (trunkReserveMax - ch2OReserveTrunk) );
		leafAffinity =  (leafReserveCapacity -  ch2OReserveLeaf) / ( (leafReserveCapacity -  ch2OReserveLeaf) + (trunkReserveMax - ch2OReserveTrunk) );

	}

	/**
	 * A1.1.4 compute Reserve max and min constant
	 * 
	 */
	private void computeReserveCapacity() {
		trunkReserveMin = plant.getParameters().nSCTrunkMin * plant.internodeTotalStructuralBiomass ;
		trunkReserveMax = plant.getParameters().nSCTrunkMax * plant.internodeTotalStructuralBiomass ;
		
		leafReserveCapacity = plant.leafTotalArea * ( plant.getParameters().slwMax - plant.getParameters().slwMin ) * 10.d / plant.getParameters().leafletLeafRatio;
		
		reserveMax =  leafReserveCapacity + trunkReserveMax ;
		
		// The leaf pool may drain to zero, so the global minimum is the trunk minimum.
		reserveMin = trunkReserveMin;

	}

	/**
	 * A3.1 compute Reserve state after respiration
	 * 
	 */
	private void computeReserveStateAfterMaintenanceRespiration() {

		double deltaBeforeRespiration = supplyForRespiration - plant.maintenanceRespiration;
		// A respiration shortfall is drawn from the reserve at realocationCost and capped by the
		// reserve above reserveMin. Nothing is then left for growth.
		if (deltaBeforeRespiration < 0) {
			if (plant.getParameters().realocationCost * (ch2OReserve - reserveMin) + deltaBeforeRespiration < 0) {
				reserveSupplyForRespiration = plant.getParameters().realocationCost * (ch2OReserve - reserveMin);
			} else {
				reserveSupplyForRespiration = -deltaBeforeRespiration;
			}
			supplyForGrowth = 0;
		} else {
			reserveSupplyForRespiration = 0;
			supplyForGrowth = deltaBeforeRespiration;
		}

		// compute leaf and trunk deltas for reserve from respiration
		computeLeafAndTrunkMobility();
		// Supply divided by realocationCost is the reserve mass consumed, e.g. 4 at cost 0.8 takes
		// 5, split by mobility.
		ch2OReserve += -reserveSupplyForRespiration / plant.getParameters().realocationCost;
		ch2OReserveTrunk += -reserveSupplyForRespiration / plant.getParameters().realocationCost * trunkMobilty;
		ch2OReserveLeaf += -reserveSupplyForRespiration / plant.getParameters().realocationCost * leafMobilty;
		deltaForTrunk += -reserveSupplyForRespiration / plant.getParameters().realocationCost * trunkMobilty;
		
		deltaBeforeGrowth = supplyForGrowth - plant.totalDemand;
		// A ratio below 1 selects mobilisation. With zero totalDemand, double division gives
		// Infinity or NaN, and both take the affinity branch.
		ratioBeforeGrowth = supplyForGrowth / plant.totalDemand;
		
		deltaForLeaf += -reserveSupplyForRespiration / plant.getParameters().realocationCost * leafMobilty;
		deltaTotal = deltaForLeaf + deltaForTrunk;
		
	}

	/**
	 * A3.2 if (supply.respiration>demand.respiration) deltaReserve = af*(supply*(1-trft)) | else deltaReserve mob*(demand*(1-tfrt)) > reserve else ...
	 * 
	 */
	private void computeReserveStateAfterGrowth() {
		// Rises linearly from 0 at reserveMin to maxMobilisationRate at reserveMax and is clamped
		// at 0 below the minimum. Example: max 0.1, a range of 100 and 50 above the minimum give
		// 0.05.
		mobilisationRate = Math.max(0, (plant.getParameters().maxMobilisationRate) / (reserveMax - reserveMin ) * (ch2OReserve - reserveMin) );

		// mobility
		if ((ratioBeforeGrowth < 1)) {
			computeLeafAndTrunkMobility();

			// Covers the whole deficit if the rate allows it, otherwise gives only what the rate
			// allows.
			if (plant.getParameters().realocationCost * (mobilisationRate * ch2OReserve) > -deltaBeforeGrowth) {
				reserveSupply = -deltaBeforeGrowth;
			} else {
				reserveSupply = plant.getParameters().realocationCost * (mobilisationRate * ch2OReserve);
			}

			ch2OReserve += -reserveSupply / plant.getParameters().realocationCost; 
			ch2OReserveTrunk += -reserveSupply / plant.getParameters().realocationCost * trunkMobilty;
			ch2OReserveLeaf += -reserveSupply / plant.getParameters().realocationCost * leafMobilty;

			deltaTotal += -reserveSupply / plant.getParameters().realocationCost; 
			deltaForLeaf += -reserveSupply / plant.getParameters().realocationCost * leafMobilty;
			deltaForTrunk += -reserveSupply / plant.getParameters().realocationCost * trunkMobilty;

		} else {

			// affinity
			computeLeafAndTrunkAffinity();

			// The surplus is stored at reserveCost and split by affinity. If that would reach
			// reserveMax, both pools are filled to capacity instead and the rest is not stored.
			if (ch2OReserve + plant.getParameters().reserveCost * deltaBeforeGrowth < reserveMax) {
				ch2OReserveTrunk += plant.getParameters().reserveCost * trunkAffinity 
						* deltaBeforeGrowth;
				ch2OReserveLeaf += plant.getParameters().reserveCost * leafAffinity
						* deltaBeforeGrowth;
				ch2OReserve += plant.getParameters().reserveCost * deltaBeforeGrowth;

				deltaTotal += plant.getParameters().reserveCost * deltaBeforeGrowth;
				deltaForLeaf += plant.getParameters().reserveCost * leafAffinity
						* deltaBeforeGrowth;
				deltaForTrunk += plant.getParameters().reserveCost * trunkAffinity
						* deltaBeforeGrowth;
			} else {
				deltaTotal = reserveMax - ch2OReserve;
				ch2OReserve = reserveMax;

				deltaForTrunk += trunkReserveMax - ch2OReserveTrunk;
				ch2OReserveTrunk = trunkReserveMax;

				deltaForLeaf += leafReserveCapacity - ch2OReserveLeaf;
				ch2OReserveLeaf = leafReserveCapacity;
			}

			// In this branch deltaBeforeGrowth is the surplus, so reserveSupply is it with the
			// sign flipped.
			reserveSupply = -deltaBeforeGrowth;
		}
	}

	/**
	 * A3.3 calcul dry mater reserve trunk and reserve
	 * 
	 */

	private void computeNSCTrunk() {
		nSCTrunk = ch2OReserveTrunk / plant.internodeTotalStructuralBiomass ; 
	}
	

	/**
	 * A3.4 : calcul the internal slw
	 * 
	 */
	private void computeSLW() {
		// Inverse of computeLeafReserveInitialState: a full leaf reserve gives slwMax, an empty
		// one slwMin.
		slw =  ch2OReserveLeaf / (plant.leafTotalArea  * 10) * plant.getParameters().leafletLeafRatio + plant.getParameters().slwMin ;
	}

	
}
