/*
 * Static helpers shared by the kernel: fixed GLType arrays that set the order and membership of
 * organ kinds, conversions between physiological age, organ type and array slot, element-wise
 * integer sums, counters and range filters, log dumps of per-organ statistic maps, and a few size
 * formulas. The organ index methods mirror the order of GLOrganType, so convertOrganTypeToIndex
 * and convertOrganIndexToType undo each other for its seven entries. The physiological-age checks
 * read the maximum age and the mutation table from the GLPlantParameter singleton, which must be
 * filled before they are called.
 */
package jeeb.workspace.gl5.kernel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.util.Log;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

public class GLUtil {
	
	/**
	 * Position in this array is the organ index used by convertOrganTypeToIndex and
	 * convertOrganIndexToType; reordering it breaks both unless the if chain changes with it.
	 */
	public static final GLType[] GLOrganType = new GLType[]{GLType.Blade, GLType.Petiole, GLType.Internode, 
	                                                        GLType.FruitFemale, GLType.FruitMale, GLType.Cambium, GLType.Root};
	public static final GLType[] GLMetamerOrganOrder = new GLType[]{GLType.Leaf, GLType.Internode, GLType.FruitFemale, GLType.FruitMale};
	/**
	 * Same order as GLOrganType, minus Cambium.
	 */
	public static final GLType[] GLOrganTypeWithMeasure = new GLType[]{GLType.Blade, GLType.Petiole, GLType.Internode, 
	                                                        GLType.FruitFemale, GLType.FruitMale, GLType.Root};
	
	public static final GLType[] GLOrganWithSize = new GLType[]{GLType.Blade, GLType.Internode, 
	    GLType.Root, GLType.FruitFemale, GLType.FruitMale};
	
	public static final GLType[] GLInfloOrganType = new GLType[]{GLType.Leaf, GLType.Internode, GLType.FruitFemale};
	
	/**
	 * Unlike the organ arrays, this one also holds Branch and MixBranch, which isValidInGLType
	 * rejects.
	 */
	public static final GLType[] GLMaskType = new GLType[]{ GLType.Leaf, GLType.FruitFemale, 
		GLType.FruitMale, GLType.Branch, GLType.MixBranch };
	
	public enum GLEnvirType{NULL, PAR}
	public enum GLModelType{GEN, PILOTE_MAIZE, EFM_PNN, EFM_LARCH};
	public enum GLBiomassMode{NoBiomass, BiomassNormal, BiomassSpecial};
	
	/**
	 * Physiological ages start at 1 and array slots at 0, so age 1 maps to slot 0, and
	 * convertIndexToPhyAge undoes this.
	 */
	public static int convertPhyAgeToIndex(int phyAge){
		return phyAge - 1;
	}
	
	public static int convertIndexToPhyAge(int index){
		return index + 1;
	}	
	
	/**
	 * Returns null, not an exception, when the lengths differ; both arrays must be non-null.
	 */
	public static int[] addIntArray(int[] intArray1, int[] intArray2){
		
		int[] intArray = null;
		
		if( intArray1.length==intArray2.length ){
			intArray = new int[intArray1.length];
			for(int i=0; i<intArray2.length; i++)
				intArray[i] = intArray1[i] + intArray2[i];
		}
		return intArray;
	}
	
	/**
	 * Only the row counts and the length of row 0 are compared, so both matrices must be
	 * rectangular with at least one row; a mismatch returns null.
	 */
	public static int[][] addIntMatrix(int[][] intMatrix1, int[][] intMatrix2){
		
		int[][] intArray = null;
		
		if( intMatrix1.length == intMatrix2.length && intMatrix1[0].length==intMatrix2[0].length ){
			intArray = new int[intMatrix1.length][intMatrix1[0].length];
			for(int i=0; i<intMatrix1.length; i++)
				for(int j=0; j<intMatrix1[0].length; j++)
					intArray[i][j] = intMatrix1[i][j] + intMatrix2[i][j];
		}
		return intArray;
	}
	
	/**
	 * Comparison is by reference; any type outside GLOrganType, such as Leaf or Metamer, gives -1.
	 */
	public static int convertOrganTypeToIndex(Type type){
		
		if (type == GLType.Blade) return 0;
		else if (type == GLType.Petiole) return 1;
		else if (type == GLType.Internode) return 2;
		else if (type == GLType.FruitFemale) return 3;
		else if (type == GLType.FruitMale) return 4;
		else if (type == GLType.Cambium) return 5;		
		else if (type == GLType.Root) return 6;
		else return -1;
	
	}

	public static boolean isValidTypeInLeaf(Type type){
		
		if (type != GLType.Blade && type != GLType.Petiole) return false;
		else return true;
	
	}

	/**
	 * True for the seven organ types plus Metamer, EmptyMetamer, Leaf and Axis.
	 */
	public static boolean isValidInGLType(Type type) {
		
	    if (type == GLType.Blade || type == GLType.Petiole || type == GLType.Internode 
	    		|| type == GLType.FruitFemale || type == GLType.FruitMale || type == GLType.Cambium
	    		|| type == GLType.Root || type == GLType.Metamer || type == GLType.EmptyMetamer
	    		|| type == GLType.Leaf || type == GLType.Axis) {
	    	
	    	return true;
	    }
	    
	    return false;
	}
	
	public static GLType convertOrganIndexToType(int index){
		
		if( index>=0 && index < GLOrganType.length )
			return GLOrganType[index];
		else 
			return null;
	}
	
	/**
	 * Logs one header per key, then one line per row, labelling row i as phyAge i+1; key order
	 * follows HashMap iteration and is not fixed. A null map logs a notice instead.
	 */
	public static void checkHashMapIntArray2(HashMap<GLType, int[][]> hashmap, String title){

		
		int[][] intArray2;
		String intVector;
		
		if( hashmap!=null ){
			
			for(GLType type : hashmap.keySet()){
				
				Log.println("Array "+title+" of organ "+type.getName());
				
				intArray2 = hashmap.get(type);
				
				for(int i=0; i<intArray2.length; i++){
					intVector = "";
					for(int j=0; j<intArray2[i].length; j++)
						intVector += String.valueOf(intArray2[i][j])+"  ";
						
					Log.println("on aixs phyAge="+(i+1)+": "+intVector);
					}
			}
			
		}else 
			Log.println("no statistic data yet!!!");
		
	}

	/**
	 * Each key's whole array goes on one log line after the organ name.
	 */
	public static void checkHashMapIntArray1(HashMap<GLType, int[]> hashmap, String title) {

		int[] intArray1;
		String intVector;

		if (hashmap != null) {

			for (GLType type : hashmap.keySet()) {
				intArray1 = hashmap.get(type);
				
				intVector = "";
				for (int i = 0; i < intArray1.length; i++) {
					intVector += String.valueOf(intArray1[i]) + "  ";
				}
				
				Log.println("Array " + title + " for organ " + type.getName()+ " " + intVector);
			}

		} else
			Log.println("no statistic data yet!!!");
	}
	
	public static void checkHashMapDoubleArray2(HashMap<GLType, double[][]> hashmap, String title){

		
		double[][] doubleArray2;
		String valueVector;
		
		if( hashmap!=null ){
			
			for(GLType type : hashmap.keySet()){
				
				Log.println("Array "+title+" of organ "+type.getName());
				
				doubleArray2 = hashmap.get(type);
				
				for(int i=0; i<doubleArray2.length; i++){
					valueVector = "";					
					for(int j=0; j<doubleArray2[i].length; j++)
						valueVector += String.valueOf(doubleArray2[i][j])+"  ";
						
					Log.println("on aixs phyAge="+(i+1)+": "+valueVector);
					}					
			}
			
		}else 
			Log.println("no statistic data yet!!!");
		
	}
	
	/**
	 * Identity test, suited to shared type constants; the array must not be null.
	 */
	public static boolean isValidInTypeArray(Type type, Type[] array){
		
		
		for(int i=0; i<array.length; i++)
			if(array[i]==type)
				return true;
		
		return false;
	}
	
	public static boolean isValidInTypeArray(GLFittingTargetManager.GLTargetDataType type, GLFittingTargetManager.GLTargetDataType[] array){
	
		for(int i=0; i<array.length; i++)
			if(array[i]==type)
				return true;
		
		return false;
	}
	
	/**
	 * A null array counts as zero.
	 */
	public static int countFlag(boolean[] arrayFlag){
		
		int total = 0;
		
		if( arrayFlag!=null ){
			for(boolean flag : arrayFlag){
				if( flag )
					total++;;
			}
		}
		return total;
	}
	
	/**
	 * flagString must be non-null.
	 */
	public static int countFlag(int[] flagString){
		// count the entries of flagString greater than zero
		
		int total = 0;
		
		for(int flag: flagString)
			if(flag >0)
				total ++;
		
		return total;
	}

	public static int countFlag(Collection<Boolean> values){
		
		int count = 0;
		
		if( values!=null )
			for(boolean flag : values)
				if( flag )
					count++;
		
		return count;
	}
	
	/**
	 * binarySearch needs intArray sorted ascending. For {1,3,5,7} and value 5 the search gives 2,
	 * one is taken off, and only intArray[0] is summed, giving 1; a value that is not found
	 * (negative result) or is found at slot 0 or 1 gives 0.
	 */
	public static int accumulateArrayBefore(int[] intArray, int value){
		
		int idxPos = 0;
		int total = 0;
		
		idxPos = Arrays.binarySearch(intArray, value);
		
		if(idxPos>=1)
			idxPos--;
		else
			idxPos = 0;
		
		for(int i=0; i<idxPos; i++)
			total += intArray[i];
		
		return total;
	}

	/**
	 * Sums the entries before the found slot: for {1,3,5,7} and value 5 the result is 1+3=4. A
	 * value not present gives a negative index, so the loop does not run and 0 is returned.
	 */
	public static int accumulateArrayTo(int[] intArray, int value){
		
		int idxPos = 0;
		int total = 0;
		
		idxPos = Arrays.binarySearch(intArray, value);
		
		for(int i=0; i<idxPos; i++)
			total += intArray[i];
		
		return total;
	}
	
	
	
	public static boolean phyAgeIsValid(int phyAge){
		// Valid ages run from 1 to maxPhyAge inclusive.
		if( phyAge>0 && phyAge<=GLPlantParameter.getInstance().maxPhyAge )
			return true;
		else
			return false;
	}
	
	/**
	 * axisPhyAge must lie within the mutation table, since it is read at slot axisPhyAge-1; the
	 * result is true only when the stored target age itself passes phyAgeIsValid.
	 */
	public static boolean muationIsValid(int axisPhyAge){
		// 0 indicate no mutation
		return phyAgeIsValid(GLPlantParameter.getInstance().mutation[GLUtil.convertPhyAgeToIndex(axisPhyAge)]);
	}

	
		
	/**
	 * Keeps the keys in the inclusive range [leftRange, rightRange] in ascending order; an
	 * inverted range yields an empty set.
	 */
	public static Set<Integer> arrayClosureRange(Set<Integer> keySet, int leftRange, int rightRange){
		
		TreeSet<Integer> newSet = new TreeSet<Integer>();
	
		for(int i : keySet)
			if( rightRange >= leftRange && i >= leftRange && i <= rightRange)
				newSet.add(i);
		
		return newSet;
	}
	
	public static double convertFromM2ToCm2(double value){
		return value*10000;
	}
	
	public static double convertFromCm2ToM2(double value){
		return value/10000;
	}
	
	/**
	 * With sd the absolute area in cm2, b = 10000/sd, so sp = 4000*(1-exp(-4.31*sd/10000)). For 1
	 * m2: sd = 10000, b = 1, sp = 4000*(1-e^-4.31), about 3946. A zero area makes b infinite and
	 * sp zero, and sp stays below 4000.
	 */
	public static double calculateSpByVoronoiArea(double voronoiArea){
		
		double sp;
		double a = 4.31;
		double l = 0.4;
		double sd;
		
		sd = Math.abs(GLUtil.convertFromM2ToCm2(voronoiArea));
		
		double b = 10000 /sd;
		sp = l*(1-Math.exp((-1d)*a / b))*10000;
	
		return sp;
	}
	
	/**
	 * Caps sd at 4/pi (about 1.273) times sp: for sd 100 and sp 50 the ratio 2 exceeds the cap, so
	 * 63.66 is returned; below the cap the absolute value of sd comes back.
	 */
	public static double calculateSpBySd(double sd, double sp){
		
		if( (sd / sp) < (4 / Math.PI))
			return Math.abs(sd);
		else
			return sp*(4 / Math.PI);
	}

	/**
	 * Returns {length, diameter} or whatever the organ class gives; types not handled keep {0,0}.
	 * For an Internode both defaults shrink by 0.98 and 0.85 per physiological age above 1 and
	 * scale by (nodeCycleAge/plantAge)^0.8: age 3, node age 5 and plant age 10 give 0.9604*0.5743,
	 * about 0.552 of lengthDefault.
	 */
	public static double[] computeArchiSize(GLType type, int axisPhyAge, int nodeCycleAge, int plantAge, GLSettingsAuto gs){
	
		double[] sizeArray = new double[]{0,0};
		
		if( type == GLType.Internode){
			// The *1.0 makes the age ratio floating point; integer division would truncate it to 0
			// for any node younger than the plant.
			sizeArray[0] = gs.axisGeometry.lengthDefault * Math.pow(0.98, axisPhyAge-1) * Math.pow(nodeCycleAge*1.0/plantAge, 0.8);
			sizeArray[1] = gs.axisGeometry.diameterDefault * Math.pow(0.85, axisPhyAge-1) * Math.pow(nodeCycleAge*1.0/plantAge, 0.8);
		}else if( type == GLType.EmptyMetamer){
			sizeArray[0] = gs.axisGeometry.lengthDefault * Math.pow(0.98, gs.maxPhyAge-1) * Math.pow(nodeCycleAge*1.0/plantAge, 0.8);
			sizeArray[1] = gs.axisGeometry.diameterDefault * Math.pow(0.85, gs.maxPhyAge-1) * Math.pow(nodeCycleAge*1.0/plantAge, 0.8);
			
		}else if( type == GLType.Blade){
		
			sizeArray = GLBlade.computeDefaultSize(gs.leafGeometry.sizeDefaultBlade);
			
		}else if( type == GLType.FruitFemale){
			sizeArray = GLFruit.computeDefaultSize(gs.fruitGeometry.sizeDefaultFemale);
			
		}else if( type == GLType.FruitMale){
			sizeArray = GLFruit.computeDefaultSize(gs.fruitGeometry.sizeDefaultMale);
		}    	
		
		return sizeArray;
	}	
}
