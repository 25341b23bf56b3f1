package jeeb.workspace.gl5.kernel;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * GLOrgan is a super class of plant organ, such as GLLeaf GLSilk, 
 * GLStem, GLRoot and GLPetiole. It is in charge of management of 
 * organ growth, sink, length, width, age, weight/biomass, size, and etc.
 */

public abstract class GLOrgan implements Serializable{

	/**
	 * Keys of the sizes map; setSize and getSize take one of these to pick which series to read or
	 * write.
	 */
	public enum GLSizeType {L,D,S};

	/** TreeMap to keep the biomass according to the organ age */
	protected TreeMap<Integer, Double> biomassDynamic;

	/**
	 * One series per size type, each mapping organ age to a value. A series is created on its
	 * first setSize call, so a type that was never set has no entry.
	 */
	protected TreeMap<GLSizeType, TreeMap<Integer, Double>> sizes;

	/** GroPlant kernel plants state flag: are they in biomass mode? */
	static boolean biomassMode;
	
	/** Growth cycle of the organ birth, related to the birth of the plant */
	protected int birthGC;	
	
	/** Growth cycle at which the organ starts growing */
	protected int growthGC;	

	/** Give the value of the organ physiological age */
	protected int phyAge;

	/** The organ instance ID */
	protected int instanceId;

	/** The organ type such as Leaf, Silk, Stem, Root and Petiole */
	protected GLType type;

	/** Keep the organ repetition number */
	protected int repeatNb;


	/**
	 * biomassDynamic exists only if biomass mode is on when the organ is built. The biomass
	 * getters and setters below read it without a check, so they need that mode.
	 */
	public GLOrgan(int birthGC, int phyAge, int growthGC, int id) {
		this.birthGC = birthGC;
		this.growthGC = growthGC;
		this.phyAge = phyAge;
		this.instanceId = id;
		//instances of TreeMap to keep values according to the iAge index.
		this.sizes = new TreeMap<GLSizeType, TreeMap<Integer, Double>>();
		if( getBiomassMode())
			this.biomassDynamic = new TreeMap<Integer, Double>();
	}
	
	public int getInstanceId() {
		return instanceId;
	}
	
	public void setType( GLType type){
		this.type = type;
	}
	
	public GLType getType() {
		return type;
	}
	
	/**
	 *  Compute the sink at physiological age in accordance to the organ birth; 
	 *  no sink if phyAge is out of function
	 *  @param treeAge The plant cumulate physiological age
	 *  @return sink expected
	 */	
	public double getSinkAtTreeAge( int treeAge) {
		// Organ age counts from 1 on the birth cycle. For example, birthGC 3 and treeAge 5 give ca
		// 3.
		int ca = treeAge - birthGC +1;
		return GLSink.getSinkAt( getType(), this.phyAge, this.birthGC, ca, this.growthGC);
	}
	
	public String getName() {
		return type.getName();
	}
	
	public void setRepeatNb( int repeatNb) {
		this.repeatNb = repeatNb;
	}
	
	/**
	 *	Retrieve the repetition number of the organ
	 *	@return repetition number of the organ
	 */
	public int getRepeatNb() {
		return this.repeatNb;
	}
	
	/**
	 * Same as getBiomassAtAge.
	 * @param iAge age of organ
	 * @return the weight
	 */
	public double getWeightAtAge(int iAge) {
		return getBiomassAtAge(iAge);
	}

	/**
	 *	Get Biomass at plant age 
	 *	@param treeAge age of the plant from birth
	 *	@return the biomass, 0 before growthGC
	 *	@see getBiomassAtAge 
	 */	
	public Double getBiomassAtTreeAge( int treeAge) {
		// growthTime > 0 means treeAge >= growthGC. For example, growthGC 4 and treeAge 3 give 0,
		// so the biomass is 0 even if an entry exists.
		int growthTime = treeAge - this.growthGC + 1;
		int ageOrgan = treeAge - this.birthGC + 1;
		
		if (growthTime > 0 && (this.biomassDynamic.get(ageOrgan) != null) )
			return this.biomassDynamic.get( ageOrgan);
		else
			return 0d;
	}
	
	/**
	 *	Get Biomass at organ age
	 *	@param iAge age of the organ from birth
	 *	@return the biomass
	 *	@see getBiomassAtTreeAge 
	 */	
	public Double getBiomassAtAge( int iAge) {
		// An age with no recorded entry reads as 0, not null.
		return (this.biomassDynamic.get(iAge) != null)? this.biomassDynamic.get(iAge).doubleValue() : 0d;
	}
	
	/**
	 * Set the organ cumulated biomass at the organ age matching the plant age.
	 * @param biomassAccumulated biomass to set
	 * @param treeAge age of plants when accumulate the biomass
	 */
	public void setBiomassAtTreeAge( double biomassAccumulated, int treeAge) {
		int currentAge = treeAge - this.birthGC + 1;
		
		// Plant ages before the organ's birth give an age of 0 or less and are not stored.
		if( currentAge > 0){
			this.biomassDynamic.put(currentAge, biomassAccumulated);
		}
	}

	/**
	 * Method to be implemented by each organ
	 * @param age the age of organ
	 * Set parameters, such as Leaf size, out of the age
	 */
	public void computeOrganSize( int age) {}
	
	/** get organ length
	 * @param treeAge the age of the Plants from birth. 
	 * Note: The getLengthAtTreeAge is based on the growthGC, whereas getLengthAtAge is 
	 * based in organ's birth at organ age.
	 * @return length
	 * @see GLOrgan::getLengthAtAge
	 */	
	public double getLengthAtTreeAge( int treeAge) {
		// Length is gated on the growth cycle, but it is looked up by age counted from birth.
		int growthTime = treeAge - this.growthGC + 1;

		if ( growthTime > 0 ){
			int ca = treeAge - this.birthGC + 1;
			return getLengthAtAge( ca);
		}else {
			// no growth before growthGC
			return 0.0;
		}
	}

	/** 
	 * Get Length at organ age
	 * @param ca age of the organ
	 * @return length
	 * @see getLengthAtTreeAge
	 */
	public double getLengthAtAge( int ca) {
		// The base organ has no length; subclasses such as GLRoot override this.
		return 0.0;
	}
	
	/** get organ width
	 * 
	 * return the width
	 * @param treeAge the age of the Plants from birth. 
	 * Note: The getWidthAtTreeAge is based on the growthGC, whereas getWidthAtAge is 
	 * based in organ's birth at organ age.
	 * @see GLOrgan::getWidthAtAge
	 */	
	public double getWidthAtTreeAge( int treeAge) {
		int growthTime = treeAge - this.growthGC + 1;

		if ( growthTime > 0 ){
			int ca = treeAge - this.birthGC + 1;
			return getWidthAtAge( ca);
		}else {
			// no growth before growthGC
			return 0.0;
		}
	}

	/** 
	 * Get Width at organ age
	 * @param ca age of the organ
	 * @return width
	 * @see getWidthAtTreeAge
	 */
	public double getWidthAtAge( int ca) {
		return 0.0;
	}	
	/**
	 * compute size of organ. If the organ is not born, nothing is computed;  
	 * @param treeAge
	 */
	public void computeSizeAtTreeAge( int treeAge){
		int currentAge = treeAge - this.birthGC + 1;
		
		if( currentAge > 0)
			computeOrganSize( currentAge);
	}
	
	/**
	 *	Verify the organ state	
	 *	@param age the organ age 
	 *	@return yes of the organ could be in function; no otherwise
	 */
	public boolean inFunctionAtAge(int age){
		// The function duration counts from growth start, so the delay between birth and growth is
		// added on. For example, birthGC 2, growthGC 4 and a duration of 5 give true for ages 1 to
		// 7.
		int growthDelay = this.growthGC - this.birthGC;
		/**
		 * The organ functions once born and until its function duration,
		 * counted from the start of its growth, is over.
		 */
		
		if ((age <= 0) || ((age - growthDelay) > 	GLPlantParameter.getInstance().
													functionDuration.
													get(getType()).
													getIntegerValue(this.birthGC)))
			return false;
		else
			return true;
	}
	
	/**
	 *	Verify the organ state	
	 *	@param treeAge age of the plant from its birth
	 *	@return yes of the organ could be in function; no otherwise
	 */
	public boolean inFunctionAtTreeAge( int treeAge) {
		return inFunctionAtAge( treeAge - this.birthGC + 1);
	}
	
	/**
	 * Compute the age of the organ at the plants age
	 * @param treeAge plants age from its birth
	 * @return age of organ
	 */
	public int getCurrentAgeAtTreeAge( int treeAge) {
		return treeAge - this.birthGC + 1;
	}
	
	/**
	 * @return String symboling the organ's weight values dynamic.
	 */
	public String biomassString() {
		
		String str = "";
		// TreeMap keys come in ascending age order. Only recorded ages produce a value, so gaps in
		// age are not visible in the output.
		for( int i : this.biomassDynamic.keySet()) {
			if(this.biomassDynamic.get( i) != null)
				str += String.format("%5.4f", this.biomassDynamic.get(i)) + "\t";
		}
		
		return str;
	}
	
	/**
	 * @return String symboling the organ's size values dynamics from organ birth.
	 * Useful to plots the dynamics from 0 age to the last recorded data.
	 */
	public String lengthString( int treeAge) {
		
		String str = "";
		
		int currentAge = treeAge - this.birthGC + 1;
		// Ages 1 to currentAge, one tab-separated value each. The result is empty while the organ
		// is not yet born.
		for( int i=1; i<=currentAge; i++){
			str += String.format("%5.4f", getLengthAtAge( i)) + "\t";
		}
		
		return str;
	}
	
	/**
	 * @return String symboling the organ's size values dynamics from organ birth.
	 * Useful to plots the dynamics from 0 age to the last recorded data.
	 */
	public String widthString( int treeAge) {
		
		String str = "";
		
		int currentAge = treeAge - this.birthGC + 1;
		for( int i=1; i<=currentAge; i++){
			str += String.format("%5.4f", getWidthAtAge( i)) + "\t";
		}
		
		return str;
		
	}
	
	/**
	 * @return int the organ's birth GC
	 */
	public int getBirthGC() {
		return this.birthGC;
	}
	
	/**
	 * 
	 * general method to clear size and biomass data.
	 */
	public void cleanValue() {
		
		// Only the inner series are emptied, so each size type stays registered in sizes.
		for( GLSizeType t : this.sizes.keySet()) {
			this.sizes.get(t).clear();
		}
		
		// Guarded because biomassDynamic is not created outside biomass mode.
		if( getBiomassMode())
			this.biomassDynamic.clear();
	}
	
	/**
	 *	Load the biomass of an archi node at the matching organ age.
	 *	@param culm
	 *	@param treeAge
	 */
	public void LoadGLArchiNode( GLArchiNode culm, int treeAge) {
		// The age uses the node's birthGC, not this organ's.
		int age = treeAge - culm.getBirthGC() + 1;
		// Weight:
		this.biomassDynamic.put(age, culm.getBiomass());
	}
	
	/**
	 * @return whether plants are in biomass mode
	 */
    public final boolean getBiomassMode() {
    	// biomassMode is static, so this value is shared by every organ.
    	return this.biomassMode;
    }
    
    public double getSize( GLSizeType t, int ca) {
    	
    	if(sizes.get(t)!=null && sizes.get(t).size()>0 && ca > 0){
	    	// Ages past the last recorded one clamp to it, so the size holds its final value. For
	    	// example, keys 1..5 and ca 8 give the value at 5. A gap at the clamped age still
	    	// gives 0.
	    	int organAge = Math.min(ca, this.sizes.get(t).lastKey());
	    	if( this.sizes.get(t).get(organAge) != null)
	    		return this.sizes.get(t).get(organAge).doubleValue();
    	}
    	
    	return 0.0;
    }
    
    public void setSize( GLSizeType t, int ca, double value) {
    	
    	// Creates the series for this type on first use.
    	if(sizes.get(t)==null)
    		sizes.put(t, new TreeMap<Integer, Double>());
    	
    	sizes.get(t).put(ca, value);
    	
    }
}
