/*
 * Models an internode whose pith biomass is turned into length and diameter by a per-cycle
 * allometry, and whose optional cambium biomass, kept separately for each axis rank, widens that
 * diameter. State is stored as maps keyed by organ age, or by axis rank and then organ age.
 * computeCambiumBiomass fills the cumulative cambium series from upper-leaf counts and repeat
 * numbers set by the caller, once updateRank has created the rank maps. computeOrganSize then
 * derives pith sizes and, per rank, the secondary diameter, passing the rank through the shared
 * axisRank field.
 */
package jeeb.workspace.gl5.kernel;

import java.util.Set;
import java.util.TreeMap;

/**
 * 
 * Internode are components of metamer, used to describe the plant organ built 
 * during the vegetative growth of axis. After flowering state, internode is 
 * not mandatory for organization of metamers. 
 *
 */
public class GLInternode extends GLOrgan
{

	/**
	 * Axis rank -> internode age -> number of leaves above this internode; a missing entry reads
	 * as 0 in getNbUpperLeaves.
	 */
	protected TreeMap<Integer, TreeMap<Integer, Integer>> nbUpperLeaves;
	/**
	 * Axis rank -> internode age -> diameter including the cambium shell, filled by
	 * computeSecondarySize.
	 */
	private TreeMap<Integer, TreeMap<Integer, Double>> diameterDynamic;
	/**
	 * Axis rank -> internode age -> cambium biomass accumulated up to that age.
	 */
	public TreeMap<Integer, TreeMap<Integer, Double>> cambiumBiomassDynamic;
	private boolean withCambium;

	/**
	 * Define the default size of internode
	 * 
	 * @param sizeInternode
	 *            {diameter, length}
	 * @return {length, diameter}
	 */
	public static double[] computeDefaultSize(double[] sizeInternode)
	{
		// Only the order is swapped: input {diameter, length} becomes {length, diameter}.
		return new double[] { sizeInternode[1], sizeInternode[0] };
	}

	/**
	 * Define the default size of internode
	 * 
	 * @param length
	 * @param diameter
	 * @return {length, diameter}
	 */
	public static double[] computeDefaultSize(double length, double diameter)
	{
		return new double[] { length, diameter };
	}

	public GLInternode(int birthGC, int phyAge, int growthGC, int id, boolean withCambium)
	{
		super(birthGC, phyAge, growthGC, id);
		this.setType(GLType.Internode);
		this.withCambium = withCambium;
		sizes.put(GLSizeType.L, new TreeMap<Integer, Double>());
		sizes.put(GLSizeType.D, new TreeMap<Integer, Double>());
		this.diameterDynamic = new TreeMap<Integer, TreeMap<Integer, Double>>();
		this.cambiumBiomassDynamic = new TreeMap<Integer, TreeMap<Integer, Double>>();
		this.nbUpperLeaves = new TreeMap<Integer, TreeMap<Integer, Integer>>();
		this.repeatNbByAxisRank = new TreeMap<Integer, Integer>();
	}

	/**
	 * Secondary growth is skipped at age 1 because cambium biomass for age n is only produced from
	 * age n-1 onward.
	 */
	@Override
	public void computeOrganSize(int age)
	{
		computePithSize(age);
		if (withCambium && age > 1)
		{
			for (int axisRank : cambiumBiomassDynamic.keySet())
			{
				// computeSecondarySize reads the rank from the axisRank field, so it must be set
				// before each call.
				setCurrentRank(axisRank);
				computeSecondarySize(age);
			}
		}
	}

	/**
	 * In BiomassNormal mode the length sqrt(b)*q^((1+a)/2) times the section area
	 * sqrt(1/b)*q^((1-a)/2) equals the biomass q. For example, b=4, a=0 and q=9 give length 6,
	 * area 1.5 and diameter 2*sqrt(1.5/pi), about 1.38. Otherwise length is b and the area is q/b,
	 * which again multiply to q.
	 */
	public void computePithSize(int age)
	{
		double b = GLPlantParameter.getInstance().allometry.get(this.getType()).cylinderB(birthGC);
		double a = GLPlantParameter.getInstance().allometry.get(this.getType()).cylinderA(birthGC);

		double lengthPith;
		if (GLPlantParameter.getInstance().biomassMode == GLUtil.GLBiomassMode.BiomassNormal)
			lengthPith = Math.sqrt(b) * Math.pow(this.biomassDynamic.get(age), (1.0 + a) / 2.0);
		else
			lengthPith = b;

		sizes.get(GLSizeType.L).put(age, lengthPith);

		double pithSectionArea;

		if (GLPlantParameter.getInstance().biomassMode == GLUtil.GLBiomassMode.BiomassNormal)
			pithSectionArea = Math.sqrt(1 / b) * Math.pow(this.biomassDynamic.get(age), (1.0 - a) / 2.0);
		else
			pithSectionArea = this.biomassDynamic.get(age) / b;

		sizes.get(GLSizeType.D).put(age, 2 * Math.sqrt(pithSectionArea / Math.PI));
	}

	/**
	 * Uses the stored pith length, so computePithSize must already have run for this age. With
	 * pith 9, cambium 3 and length 6, the area is 2 and the diameter is about 1.60. Without a
	 * cambium value, the pith diameter is copied so every rank has a width for each age.
	 */
	private void computeSecondarySize(int age)
	{
		if (cambiumBiomassDynamic.get(axisRank) != null && cambiumBiomassDynamic.get(axisRank).get(age) != null)
		{
			// consider cambium as a shell
			double volume = biomassDynamic.get(age) + cambiumBiomassDynamic.get(axisRank).get(age);
			double sectionArea = volume / sizes.get(GLSizeType.L).get(age);

			if (diameterDynamic.get(axisRank) == null)
			{
				diameterDynamic.put(axisRank, new TreeMap<Integer, Double>());
			}
			diameterDynamic.get(axisRank).put(age, 2 * Math.sqrt(sectionArea / Math.PI));
		} else
		{
			if (diameterDynamic.get(axisRank) == null)
			{
				diameterDynamic.put(axisRank, new TreeMap<Integer, Double>());
			}
			diameterDynamic.get(axisRank).put(age, sizes.get(GLSizeType.D).get(age));
		}
	}
	
	private int axisRank;
	/**
	 * ca is the organ age counted from birth (birthGC 3 and treeAge 5 give 3). Before growthGC the
	 * width is 0. When no cambium diameter is stored for the rank and age, it falls back to the
	 * pith width.
	 */
	public double getWidthWithCambiumAtTreeAge(int rankOfAxis,int treeAge)
	{
		int growthTime = treeAge - growthGC + 1;
		int ca = treeAge-this.birthGC+1;
		if (growthTime <= 0) return 0.0;
		if (withCambium)
		{
			return this.diameterDynamic.get(rankOfAxis)!=null &&  this.diameterDynamic.get(rankOfAxis).get(ca)!=null ?
					(ca > 0 ? this.diameterDynamic.get(rankOfAxis).get(ca):0.01):this.getWidthAtTreeAge(treeAge);
		} else
		{
			return this.sizes.get(GLSizeType.D).get(ca) != null ? this.sizes.get(GLSizeType.D).get(ca) : 0.01;
		}
	}
	
	@Override
	public double getWidthAtTreeAge(int treeAge){
		int growthTime = treeAge - growthGC + 1;
		int ca = treeAge-this.birthGC+1;
		if (growthTime > 0)
		{
			return this.sizes.get(GLSizeType.D).get(ca) != null ? this.sizes.get(GLSizeType.D).get(ca) : 0.01;
		}else
			return 0.01;
	}
	

	

	@Override
	public String widthString(int treeAge)
	{
		// Rank lines are appended with no separator between them, and missing values print as -1.
		if (withCambium)
		{
			String strlines = "";
			for (int rank : diameterDynamic.keySet())
			{
				String str = "rank" + rank + ":\t";
				for (int i : diameterDynamic.get(rank).keySet())
				{
					str += String.format("%5.4f", this.diameterDynamic.get(rank).get(i) != null ? this.diameterDynamic
							.get(rank).get(i) : -1) + "\t";
				}
				strlines += str;
			}
			return strlines;
		} else
		{
			return super.widthString(treeAge);
		}
	}

	/**
	 * Creates both per-rank maps together, which cleanValue relies on when it clears
	 * diameterDynamic for every cambium rank.
	 */
	public void updateRank(int rankOfAxis)
	{
		if(diameterDynamic.get(rankOfAxis)==null){diameterDynamic.put(rankOfAxis,new TreeMap<Integer,Double>());}
		if(cambiumBiomassDynamic.get(rankOfAxis)==null){cambiumBiomassDynamic.put(rankOfAxis, new TreeMap<Integer,Double>());}
	}

	/**
	 * map=(rankAxis,map_nbleaves)
	 * 
	 * @param rankOfAxis
	 * @param nbUpperleaves
	 */
	public void setNbUpperLeaves(int rankOfAxis, TreeMap<Integer, Integer> nbUpperleaves)
	{
		this.nbUpperLeaves.put(rankOfAxis, nbUpperleaves);
		
	}

	public int getNbUpperLeaves(int rankOfAxis, int ageInternode)
	{
		return this.nbUpperLeaves.get(rankOfAxis) != null && 
				this.nbUpperLeaves.get(rankOfAxis).get(ageInternode)!=null ? this.nbUpperLeaves.get(rankOfAxis).get(ageInternode) : 0;
	}
	
	public void setCurrentRank(int currentRank){
		this.axisRank = currentRank;
	}

	protected TreeMap<Integer, Integer> repeatNbByAxisRank;


	/**
	 * including AGU , AGUFR ...
	 * @param rankOfAxis
	 * @param repeatNb
	 */
	public void setRepeatNbByAxisRank(int rankOfAxis,int repeatNb){
		this.repeatNbByAxisRank.put(rankOfAxis, repeatNb);
	}
	
	public int getRepeatNbByAxisRank(int rankOfAxis){
		// Each rank queried must have been set, since the stored Integer is unboxed to int.
		return this.repeatNbByAxisRank.get(rankOfAxis);
	}
	/**
	 * GU*nbUpperLeaves+AGU*gb*nbUpperLeaves+GUFR*gbFR*nbUpperLeaves
	 * 
	 * @param intAge
	 * @return
	 */
	public int accumulateTotalUpperLeaves(int intAge)
	{
		// Sums repeat number times upper-leaf count over every rank in nbUpperLeaves, so each of
		// those ranks needs a repeat number.
		int totalUpperLeaves = 0;
		for (int i : this.nbUpperLeaves.keySet())
		{
			totalUpperLeaves += this.getRepeatNbByAxisRank(i) * this.getNbUpperLeaves(i, intAge);
		}
		return totalUpperLeaves;
	}
	
	public int getValidRepeatNb( int  intAge)
	{
		int number=0;
		// Counts the repeats of only those ranks that have at least one upper leaf at this age.
		for(int rankOfAxis: this.repeatNbByAxisRank.keySet()){
			if(this.getNbUpperLeaves(rankOfAxis, intAge)>0)
				number +=this.repeatNbByAxisRank.get(rankOfAxis);
		}
		return number;
	}

	/**
	 * Cambium biomass mixing a Pressler demand and a common pool demand, weighted by lamda.
	 */
	public double computeCambiumBiomass(int intAge, double lamda, double demandCambiumPressler, double demandCambiumCommonPool, double poolCambium)
	{
		int priorAge = intAge - 1;
		double biomass = 0.0;
		for (int rankOfAxis : this.cambiumBiomassDynamic.keySet())
		{
			// Seeds a zero base at age 1; later ages rely on the previous call having stored the
			// prior age.
			if( priorAge == 1)
			{
				this.cambiumBiomassDynamic.get(rankOfAxis).put(priorAge, 0.0);
			}
			biomass = (lamda * this.getNbUpperLeaves(rankOfAxis, priorAge) / demandCambiumPressler + 
						(1 - lamda)* Math.signum(this.getNbUpperLeaves(rankOfAxis, priorAge))/demandCambiumCommonPool ) * 
						this.getLengthAtAge(priorAge)* poolCambium;

			double biomassPrior = this.cambiumBiomassDynamic.get(rankOfAxis).get(priorAge);
			this.cambiumBiomassDynamic.get(rankOfAxis).put(intAge, biomass+biomassPrior);
		}
		
		return biomass;
	}
	

	public String biomassCambiumString()
	{
		String str = "";
		String strline = "";
		for (int iRank : this.cambiumBiomassDynamic.keySet())
		{
			str = "rank " + iRank + ":\t";
			for (int age : this.cambiumBiomassDynamic.get(iRank).keySet())
			{
				str += String.format("%5.4f", this.cambiumBiomassDynamic.get(iRank).get(age)) + "\t";
			}
			strline += str;
		}
		return strline;
	}

	public String upperLeavesNbString()
	{
		String strline = "";
		for (int iRank : this.nbUpperLeaves.keySet())
		{
			String str = "rank" + iRank + ":\t";
			for (int iAge : this.nbUpperLeaves.get(iRank).keySet())
			{
				str += String.format("%d", this.nbUpperLeaves.get(iRank).get(iAge)) + "\t";
			}
			strline += str;
		}
		return strline;
	}
	
	@Override
	/**
	 * clean all information of this organ for re-organizing in other processing, e.g. aggregation at population/community level to unit length. 
	 */
	public void cleanValue()
	{
		super.cleanValue();
		this.axisRank = 0;
		// Keeps the rank keys and empties their age series.
		for(int iRank : this.cambiumBiomassDynamic.keySet())
		{
			this.cambiumBiomassDynamic.get(iRank).clear();
			this.diameterDynamic.get(iRank).clear();
		}
	}
	

	public double getWeightAtTreeAge(int treeAge)
	{
		int growthTime = treeAge - growthGC + 1;
		int age = treeAge-this.birthGC+1;
		if (growthTime > 0)
			return getWeightAtAge(age);
		else
			return 0;
	}

	@Override
	public double getWeightAtAge(int ca)
	{
		// growthTime is positive only once ca exceeds growthGC-birthGC; for example, birthGC 3 and
		// growthGC 5 need ca greater than 2.
		int growthTime = ca - (this.growthGC-this.birthGC);
		// Weight is the pith biomass plus the cambium biomass averaged over ranks.
		return growthTime > 0 ? (this.biomassDynamic.get(ca) != null ? this.biomassDynamic.get(ca) : 0)
				+ (getCambiumBiomassInAge(ca) != null ? getCambiumBiomassInAge(ca) : 0) : 0;
	}

	public double getWeightAtTreeAgeByRank(int treeAge, int rank)
	{
		int growthTime = treeAge - growthGC + 1;
		int age = treeAge-this.birthGC+1;
		return growthTime > 0 ? this.getWeightAtAgeByRank(age, rank) : 0;
	}

	/**
	 * The rank must already exist in cambiumBiomassDynamic. The ages returned by
	 * GLUtil.arrayClosureRange for 1..age are scanned for the largest one, whose cambium value is
	 * added to the pith biomass.
	 */
	private double getWeightAtAgeByRank(int age, int rank)
	{
		int growthTime = age - (this.growthGC-this.birthGC);
		if (growthTime <= 0)
			return 0;
		double weight = (this.biomassDynamic.get(age) != null ? this.biomassDynamic.get(age) : 0);
		Set<Integer> caSet = GLUtil.arrayClosureRange(this.cambiumBiomassDynamic.get(rank).keySet(), 1, age);
		// The cambium values are cumulative, so only the latest selected age counts.
		Integer lastCa = null;
		for (int ca : caSet)
		{
			if (lastCa == null || ca > lastCa)
				lastCa = ca;
		}
		if (lastCa != null)
			weight += this.cambiumBiomassDynamic.get(rank).get(lastCa);
		return weight;
	}

	/**
	 * Ranks with no value at this age still count in the divisor: values 4 and absent give 2. Ages
	 * 1 and below give 0.
	 */
	private Double getCambiumBiomassInAge(int age)
	{
		double aveBiomass = 0.0;
		if (age > 1)
		{
			int nCase = this.cambiumBiomassDynamic.keySet().size();
			for (int iRank : this.cambiumBiomassDynamic.keySet())
			{
				if (this.cambiumBiomassDynamic.get(iRank).get(age) != null)
				{
					aveBiomass += this.cambiumBiomassDynamic.get(iRank).get(age);
				}
			}
			aveBiomass = (nCase == 0 ? 0.0 : aveBiomass / nCase);
		}
		return aveBiomass;
	}


	@Override
	public double getLengthAtTreeAge(int treeAge)
	{
		int age = treeAge-this.birthGC+1;
		return getLengthAtAge(age);
	}

	@Override
	public double getLengthAtAge(int ca)
	{
		return this.getSize(GLSizeType.L, ca);
	}

}
