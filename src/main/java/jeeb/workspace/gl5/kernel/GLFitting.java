/*
 * Fits plant-model parameters by comparing simulated outputs against target data and solving
 * weighted least-squares steps. Target and simulated values are held per data type and
 * physiological age. buildMatrixY flattens them, in the same order, into single-column matrices,
 * so Z = targetY − simulatedY lines up entry by entry. omega is a diagonal weight matrix:
 * computeOmegaByGroup builds it, and updateOmega zeroes entries whose simulated value is exactly
 * zero. computeBeta turns X, omega and Z into a parameter step, and updateParameter applies it
 * through the shared GLPlantParameter instance. printCheck collects each flattened column as a
 * tab-separated row for printOutCheck.
 */
package jeeb.workspace.gl5.kernel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import jeeb.lib.util.Log;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLFittingTargetManager.GLTargetDataType;

import org.apache.commons.math.linear.RealMatrixImpl;

public class GLFitting
{
	public GLFittingTargetManager targetManager;
	
	
	/**
	 * Target values keyed by data type, then by physiological age; filled by the subclass from a
	 * target file.
	 */
	LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> targetData = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>();
	/**
	 * Simulated values in the same layout as targetData, refilled on every simulation.
	 */
	LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> simulatedData = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>();

	protected GLPlantAgent							plantAgent;
	
	/**
	 * Current values of the fitted parameters only, packed in flag order; its length is the number
	 * of set fitting flags.
	 */
	protected double[]						        matrixPara;
	protected RealMatrixImpl						targetY;
	protected RealMatrixImpl						simulatedY;
	protected static int 		          paraSize=20;
	protected static Vector<String>	      printCheck;
	
	
	/**
	 * Diagonal weights, n×n, where n is the target size; a zero entry drops that observation from
	 * every product.
	 */
	protected RealMatrixImpl						omega;
	/**
	 * Residual column Z = targetY − simulatedY, recomputed by updateMatrixZ.
	 */
	protected RealMatrixImpl						matrixZ;
	/**
	 * Sensitivity matrix, n rows by one column per fitted parameter, filled by the subclass.
	 */
	protected RealMatrixImpl						matrixX;
	/**
	 * One weighted squared residual per iteration; the last entry is the reported error.
	 */
	protected List<Double>							error;

	/**
	 * Standard deviation per fitted parameter, filled only when computeBeta is asked to compute
	 * it.
	 */
	protected double[] stdParam;
	
	public GLFitting(GLSettingsAuto gs) throws Exception
	{
		plantAgent = new GLPlantAgent(gs);
		matrixPara = new double [GLUtil.countFlag(GLPlantParameter.getInstance().getFittingFlag())];
		stdParam = new double [matrixPara.length];
		targetY = new RealMatrixImpl();
		simulatedY = new RealMatrixImpl();
		omega = new RealMatrixImpl();
		matrixZ = new RealMatrixImpl();
		matrixX = new RealMatrixImpl();
		
		
		targetManager = new GLFittingTargetManager();
		// printCheck is static, so each new instance clears the rows collected by any earlier one.
		printCheck = new Vector<String>();
		targetData = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>();
		simulatedData = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>();
		error = new ArrayList<Double>();
	}
	

	/**
	 * The base version only runs the empty Initialization hook; with an empty error list, get(-1)
	 * throws IndexOutOfBoundsException.
	 */
	public double Fitting(String filename, int iterNb)throws ParseException,Exception
	{

		Initialization();
		
		return error.get(error.size()-1);
	}
	
	protected void Initialization()
	{
		
	}
	
/**
 * The first call seeds one string per row, and later calls append a tab-separated column to each
 * row. Later columns need no more rows than the first, or set throws.
 */
protected void addNewCollumeToCheck(RealMatrixImpl target)
  {
      if(printCheck.size()<1)
      {
    	  for(int i=0;i<target.getRowDimension();i++)
    	  {
    		  printCheck.add(String.valueOf(target.getEntry(i, 0))+"\t");
    	  }
    	  return;
      }
      for(int i=0;i<target.getRowDimension();i++)
	  {
		  // intern makes equal row strings share a single instance.
		  printCheck.set(i, (printCheck.get(i)+String.valueOf(target.getEntry(i, 0))+"\t").intern());
	  }
      printCheck.trimToSize();
  }
   /**
    * Writes one printCheck row per line; any I/O exception is printed rather than thrown.
    */
   protected static void printOutCheck(String filename)
  {

      
	      FileOutputStream outSTr=null;
	      BufferedOutputStream buff=null;
	      try
	      {
	        outSTr=new FileOutputStream(new File(filename));
	        buff=new BufferedOutputStream(outSTr);
	        for(int i=0;i<printCheck.size();i++)
	        {
	            buff.write((printCheck.get(i)+"\n").getBytes());
	        }
	        buff.flush();
	      }
	      catch(Exception e)
	      {
	        e.printStackTrace();
	      }
	      finally
	      {
	        try
	        {
	          buff.close();
	          outSTr.close();
	        }
	        catch(Exception e)
	        {
	          e.printStackTrace();
	        }
	      }
  }
   /**
    * Fills matrixY in key order of targetManager.targetMapSize, using selected keys only, block
    * after block. targetY and simulatedY must both be built here so that their rows match.
    */
   protected void buildMatrixY(LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> simulatedData, RealMatrixImpl matrixY)
   {
	   int index = 0;
	   
	   for(GLTargetDataType key : targetManager.targetMapSize.keySet())
	   {
			if(targetManager.isKeySelected(key))
			{
				for(int phyAge : targetManager.targetMapSize.get(key).keySet())
				{
					// index carries the running offset, so each block starts where the previous
					// one ended.
					index = storeToMatrix(simulatedData.get(key).get(phyAge), matrixY, index);
				}
			}
	   }
   }
   
   /**
    * Copies data into column 0 starting at index. It returns index + data.length even when entries
    * were skipped, so later blocks keep their fixed positions. A skipped entry keeps whatever the
    * matrix already held there, which is zero for a freshly created matrix.
    */
   protected int storeToMatrix(double[] data, RealMatrixImpl matrixY, int index)
   {
	   for(int i = 0;i < data.length; i++)
	   {
		   // integers above 9 that are multiples of 9 and end in 9 (e.g. 99, 999) are not stored
		   if((((Double) data[i]).intValue() == data[i]) && ( data[i] > 9 && (data[i] % 9 == 0) && ((data[i] + 1) % 10 == 0) ) )
		   {
			   continue;
		   }
		   matrixY.setEntry(index + i, 0, data[i]);
	   }
	   return index + data.length;
   }

   protected String outputUpdatedParameters()
   {
      // Up to five decimals, e.g. 0.1234567 prints as 0.12346.
      DecimalFormat df = new DecimalFormat("#.#####");

	   // Prints the parameters in the same order as storePara's cases, followed by the latest
	   // error.
	   return df.format(GLPlantParameter.getInstance().resistance) + " " +
      df.format(GLPlantParameter.getInstance().projectiveSurface) + " " +
      df.format(GLPlantParameter.getInstance().seedBiomass) + " " +
      df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Blade)) + " " +
      df.format(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Petiole)[0]) + " " +
      df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Petiole)) + " " +
      df.format(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Internode)[0]) + " " +
      df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Internode)) + " " +
      df.format(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.FruitFemale)[0]) + " " +
      df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitFemale)) + " " +
      df.format(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.FruitMale)[0]) + " " +
      df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitMale)) + " " +
      df.format(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Cambium)[0]) + " " + df.format(GLPlantParameter.getInstance().lamdaCabium) +
      " " + df.format(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Root)[0]) + " " +
      df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Root)) + " " +
      df.format(GLPlantParameter.getInstance().alphaSp) + " " +
      df.format(GLPlantParameter.getInstance().varianceSp)+ " Error: "+df.format(getError())+ " "+"\n";

   }

   /**
    * Weighted sum of squared residuals Z'ΩZ; since Z has one column, the product is 1×1.
    */
   protected double computeVariance()
   {
      RealMatrixImpl dY = (RealMatrixImpl) (matrixZ.transpose().multiply(omega).multiply(matrixZ));
      if(dY.getColumnDimension() == 1 && dY.getRowDimension() == 1)
	  {
		  return dY.getEntry(0,0);
	  }
	  else
	  {
		  Log.println("Error in computeVariance(): the result is not a variable!");
		  return 0.0;
	  }
   }

   /**
    * Generalized least-squares step β = (X'ΩX)⁻¹X'ΩZ, transposed into a single row so that its
    * data is one array of length p.
    */
   protected double[] computeBeta(boolean flagStdCalculate)
   {
	   RealMatrixImpl XT = (RealMatrixImpl) (matrixX.transpose());
	   RealMatrixImpl XTOXI = new RealMatrixImpl(XT.multiply(omega).multiply(matrixX).inverse().getData());
	   RealMatrixImpl B = (RealMatrixImpl) (XTOXI.multiply(XT).multiply(omega).multiply(matrixZ).transpose());
	   if(flagStdCalculate)
	   {
		   RealMatrixImpl S2M =  (RealMatrixImpl) (matrixZ.transpose().multiply(omega).multiply(matrixZ));
		   // Residual variance s² = Z'ΩZ / (n − p); e.g. 10 observations and 2 parameters divide
		   // by 8.
		   S2M = (RealMatrixImpl) (S2M.scalarMultiply(1.0/(matrixZ.getRowDimension() - stdParam.length)));
		   double s2m = S2M.getEntry(0, 0);
		   for(int i = 0; i < XTOXI.getColumnDimension(); i++)
		   {
			   // Each standard deviation is sqrt(s² × i-th diagonal entry of (X'ΩX)⁻¹).
			   stdParam[i] = Math.sqrt(s2m * XTOXI.getEntry(i, i));
		   }
	   }
	   double[][] array = B.getData();
	   // Z has a single column, so B is 1×p and this branch returns its row.
	   if(array.length==1)
	   {
		   return array[0];
	   }
	   else
	   {
		   return null;
	   }
   }   
   
   
   /**
    * Adds the step to matrixPara, then pushes the whole vector into GLPlantParameter and
    * recomputes sinks. dPara needs at least one entry per set fitting flag.
    */
   protected void updateParameter(double[] dPara)
   {
	   for(int i = 0; i< GLUtil.countFlag(GLPlantParameter.getInstance().getFittingFlag()); i++)
	   {
		   matrixPara[i] += dPara[i];
	   }
	   GLPlantParameter.getInstance().updateParameters(matrixPara);
       try {
		plantAgent.updateSink();
	} catch (Exception e) {
		e.printStackTrace();
	}
   }
   
   protected void computeTarget(LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> simulatedData)throws Exception
   {
	   plantAgent.getTargetOf(targetManager, simulatedData);
   }

   /**
    * One residual evaluation: simulate at the current parameters, flatten, log the column, form Z,
    * then zero the weights of observations whose simulated value is zero.
    */
   protected void updateMatrixZ() throws Exception
   {
	   computeSimulatedData();
       simulatedY = new RealMatrixImpl(targetManager.getTargetSize(), 1);
 	   buildMatrixY(simulatedData, simulatedY);	   
	   addNewCollumeToCheck(simulatedY);

	   // Rows line up only because targetY was built by the same buildMatrixY ordering.
	   matrixZ=targetY.subtract(simulatedY);
	   
	   updateOmega(simulatedY);

   }
   
   protected void computeSimulatedData() throws Exception
   {
	   	// The map is reallocated before the agent fills it, so each simulation writes into fresh
	   	// arrays.
	   	targetManager.allocateTargetMapData(simulatedData);	   	
        computeTarget(simulatedData);
   }
   

   protected void displayMatrix(double[][] m)
   {
      for(int i=0; i<m.length; ++i)
      {
         String mLine = "";
      for(int j=0; j<m[i].length; ++j)
      {
         mLine += m[i][j] + " ";
      }
      Log.println(mLine);
      }
   }

   protected void displayMatrix(double[] m)
   {
	   String mLine = "";
	   for(int i=0; i<m.length; ++i)
	   {
		   mLine += m[i] + " ";
	   }
	   Log.println("glFitting", mLine); 
   }
		   
   protected void InitialPara()
   {

   }
   
  /**
   * A zero weight stays zero on later iterations, because omega is rebuilt only by
   * computeOmegaByGroup.
   */
  private void updateOmega(RealMatrixImpl Y)
   {
	   for(int i=0;i<Y.getRowDimension();i++)
	   {
		   if(Y.getEntry(i, 0)==0)
		   {
			   omega.setEntry(i, i, 0.0);
		   }
	   }
   }
   
  /**
   * Gives every valid entry of a (type, age) group the weight 1 / sample variance of that group's
   * valid values. Negative values and the skipped integers are excluded from both the statistics
   * and the weights. Entries of types whose first sink factor is 0.01 or less also get zero
   * weight, except for Plant.
   */
  protected void computeOmegaByGroup()
  {
	int index = 0;  
	int count = 0;
  	double sum_of_elems = 0.0;
  	double sum_of_elems2 = 0.0;
  	double temp = 0.0;
  	boolean sinkFactorValid;
  	double[] dataSet = null;
  	omega = new RealMatrixImpl(targetY.getRowDimension(), targetY.getRowDimension());
  	for(GLTargetDataType key : targetManager.targetMapSize.keySet())
  	{
		for(int phyAge : targetManager.targetMapSize.get(key).keySet())
		{
			// The statistics restart for each group.
			count = 0;
		  	sum_of_elems = 0.0;
		  	sum_of_elems2 = 0.0;
		  	temp = 0.0;
			dataSet = targetData.get(key).get(phyAge);
		
			for(int i = 0; i < dataSet.length; i++)
			{
				if(dataSet[i] >= 0 && !((((Double) dataSet[i]).intValue() == dataSet[i]) && ( dataSet[i] > 9 && (dataSet[i] % 9 == 0) && ((dataSet[i] + 1) % 10 == 0) ) ))
				{
					count ++;
					sum_of_elems   += dataSet[i];
					sum_of_elems2 += Math.pow(dataSet[i],2.0);
				}
			}
			// weight is the inverse of the group variance
			if((sum_of_elems2 - Math.pow(sum_of_elems, 2.0)/(count))!=0)
			{
				// E.g. values 1, 2, 3: sum 6, sum of squares 14, 14 − 36/3 = 2, divided by 2 gives
				// variance 1, so the weight is 1. A single valid value gives 0 here, so its group
				// keeps weight 0.
				temp = 1/(Math.abs((sum_of_elems2 - Math.pow(sum_of_elems, 2.0)/(count))/(count-1.0)));
			}
			for(int i = 0; i < dataSet.length; i++)
			{
				GLType typeData = GLFittingTargetManager.dicoTargetModelType.get(key);
				sinkFactorValid = typeData == GLType.Plant? true:(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(typeData)[0] > 0.01);
				if(dataSet[i] >= 0 && sinkFactorValid && !((((Double) dataSet[i]).intValue() == dataSet[i]) && ( dataSet[i] > 9 && (dataSet[i] % 9 == 0) && ((dataSet[i] + 1) % 10 == 0) ) ))
				{
					omega.setEntry(index, index, temp);
					
				}
				// index advances over every entry, weighted or not, to stay aligned with the
				// flattened rows.
				index ++;
			}
			
		}
  	}

  }
   
  /**
   * Packs each flagged parameter into matrixPara in flag order. For example, flags set at 0 and 3
   * put resistance at position 0 and the Blade betaLawA at position 1.
   */
  protected void  storeChosenPara()
   {
	   int cntFlag =0;
	   boolean[] flags= GLPlantParameter.getInstance().getFittingFlag();
	   for(int i=0;i<flags.length;i++)
	   {
		   if(flags[i]==true)
			   storePara(i,cntFlag++);
	   }
   }
   
   /**
    * i is the global parameter number and index is its packed slot. Numbers without a case, such
    * as 17 and 18, store 0.0.
    */
   protected void storePara(int i,int index)
   {
   	double data=0.0;
   	switch(i)
       	{

	      	case 0:
	      		data=GLPlantParameter.getInstance().resistance;
	      		break;
	      	case 1:
	      		data=GLPlantParameter.getInstance().projectiveSurface;
	      		break;
	      	case 2:
	      		data=GLPlantParameter.getInstance().seedBiomass;
	      		break;
	      	case 3:
	      		data=(GLPlantParameter.getInstance().betaLawA.get(GLType.Blade));
	      		break;
	      	case 4:
	      		data=(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Petiole)[0]);
	      		break;
	      	case 5:
	      		data=(GLPlantParameter.getInstance().betaLawA.get(GLType.Petiole));
	      		break;
	      	case 6:
	      		data=(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Internode)[0]);
	      		break;
	      	case 7:
	      		data=(GLPlantParameter.getInstance().betaLawA.get(GLType.Internode));
	      		break;
	      	case 8:
	      		data=(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.FruitFemale)[0]);
	      		break;
	      	case 9:
	      		data=(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitFemale));
	      		break;
	      	case 10:
	      		data=(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.FruitMale)[0]);
	      		break;
	      	case 11:
	      		data=(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitMale));
	      		break;
	      	case 12:
	      		data=(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Cambium)[0]);
	      		break;
	      	case 13:
	      		data=GLPlantParameter.getInstance().lamdaCabium;
	      		break;
	      	case 14:
	      		data=(GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Root)[0]);
	      		break;
	      	case 15:
	      		data=(GLPlantParameter.getInstance().betaLawA.get(GLType.Root));
	      		break;
	      	case 16:
	      		data=GLPlantParameter.getInstance().alphaSp;
	      		break;
	      	case 19:
	      		data=GLPlantParameter.getInstance().varianceSp;
	      		break;	
       	}
   	matrixPara[index]= data;
   }
   
   /**
    * Returns a copy resized to the map size the manager reports, or null when the type or age has
    * no data.
    */
   public double[] getData(boolean isTarget, GLTargetDataType type, int phyAge)
   {
	   double [] data = null;
	   if(isTarget)
	   {
		   if(targetData.get(type) != null && targetData.get(type).get(phyAge) != null)
		   {
			   data = Arrays.copyOf(targetData.get(type).get(phyAge), targetManager.getMapSize(type, phyAge));
		   }
	   }
	   else
	   {
		   if(simulatedData.get(type) != null && simulatedData.get(type).get(phyAge) != null)
		   {
			   data = Arrays.copyOf(simulatedData.get(type).get(phyAge), targetManager.getMapSize(type, phyAge));
		   }
	   }
	   return data;
   }
   /**
    * Returns the half-open slice [start, end) computed by targetManager for the given nGC. Unlike
    * getData, it does not check for a missing type or age.
    */
   public double[] getDataByPhyAgeGC(boolean isTarget, GLTargetDataType type, int phyAge, int nGC)   
   {  
	   double []  dataPick = null;
	   
   	   dataPick = isTarget? targetData.get(type).get(phyAge) : simulatedData.get(type).get(phyAge);

	   int [] idxRange = null;
	   idxRange = targetManager.computeIndexRangeOf(type, phyAge, nGC);
   	
   	return Arrays.copyOfRange(dataPick, idxRange[0], idxRange[1]);
   }
   
   public double[] getMatrixPara()
   {
	   return matrixPara;
   }
   
   public GLPlantAgent getPlantAgent()
   {
   	return plantAgent;
   }
   
   /**
    * Latest iteration's error, or 0 before any iteration.
    */
   public double getError()
   {
	   return error.size()>0? error.get(error.size()-1):0;
   }
   
   public static int getParaSize()
   {
	   return paraSize;
   }
   
   
   
  
}
