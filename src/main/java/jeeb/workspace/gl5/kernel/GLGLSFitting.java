/*
 * Runs an iterative generalized least-squares fit whose derivatives are estimated by forward
 * finite differences. Fitting loads the targets, flattens them, builds the weights once and
 * optionally perturbs the starting parameters. Each iteration then simulates, builds the
 * sensitivity matrix, applies the step and records the weighted error. updateMatrixX needs
 * simulatedY from updateMatrixZ at the same parameters, which is why the two are called in that
 * order.
 */
package jeeb.workspace.gl5.kernel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jeeb.lib.util.Log;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLFittingTargetManager.GLTargetDataType;

import org.apache.commons.math.linear.RealMatrixImpl;

public class GLGLSFitting extends GLFitting
{
	

	 private  boolean shiftInitialParameter;
	
	 /**
	  * Forward-difference step; it is static, so setParaShift changes it for every instance.
	  */
	 protected   static double     	               paraShift=1E-3;

	 public void setShiftInitialParameter(boolean shiftInitialParameter)
	 {
	 	this.shiftInitialParameter = shiftInitialParameter;
	 }

	public GLGLSFitting(GLSettingsAuto gs) throws Exception
	{

		super(gs);

	 }
	
	@Override
	public double Fitting(String filename, int iterNb)throws Exception
	{
		// load target file
		targetManager.loadTargetFile(filename, targetData);
				
		storeChosenPara();
		targetY = new RealMatrixImpl(targetManager.targetSize, 1);
		buildMatrixY(targetData, targetY);
		addNewCollumeToCheck(targetY);
		
		plantAgent.initialize(targetManager.fitWithVariance());

		Log.println("glFitting", "targetY:");
		displayMatrix(targetY.getColumn(0));
	
		computeOmegaByGroup();

		String str="Omega:\n";
        DecimalFormat df = new DecimalFormat("#.##E0");
		 for(int i=0;i<omega.getColumnDimension();i++)
		 {
	         str = str + df.format(omega.getEntry(i, i)) + " ";
		 }		 
		 Log.println("glFitting", str);
		 Log.println("glFitting", "Parameters:\n");
		 Log.println("glFitting", outputUpdatedParameters());
		 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 // Formatting and reparsing drops the milliseconds, so the elapsed time is in whole
		 // seconds.
		 Date begin=sdf.parse(sdf.format(new Date()).toString());

		 InitialPara();
		 Log.println("glFitting", outputUpdatedParameters());

		 for(int i=0;i<iterNb;i++)
		 {
			updateMatrixZ();
			if(i == 0)
			{
				Log.println("glFitting", "simulatedY:");
				displayMatrix(simulatedY.getColumn(i));
			}
			updateMatrixX();
			// Standard deviations are computed only on the last iteration. The error added next
			// uses Z from the start of the iteration, before this step was applied.
			updateParameter(computeBeta(i==iterNb-1));												
			
			error.add(computeVariance());

			Log.println("glFitting", outputUpdatedParameters());

		 }
		 Date end=sdf.parse(sdf.format(new Date()).toString());
		 long between = Math.abs((end.getTime() - begin.getTime())/(1000));
		 String strStd ="";
	     for(int i = 0; i < stdParam.length; i++)
		 {
	    	 strStd = strStd + df.format(stdParam[i]) + " ";
		 }		 
		 Log.println("glFitting", "std of parameter: " + strStd);
		 Log.println("glFitting", "begin at: "+begin+" end at: "+ end + "last time: " + String.valueOf(between));
		 return getError();
	}
	
	/**
	 * Column i is (y(θ + h·eᵢ) − y(θ)) / h. For example, with h = 1e-3, a simulated 5.002 against
	 * 5.000 gives 2.0.
	 */
	private void updateMatrixX() throws Exception
	{
        int fittingParaNb = GLUtil.countFlag(GLPlantParameter.getInstance().getFittingFlag());        
        matrixX = new RealMatrixImpl(targetManager.targetSize, fittingParaNb);
        RealMatrixImpl shiftY = new RealMatrixImpl(targetManager.targetSize, 1);
        LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> tempData = new LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>>();
        targetManager.allocateTargetMapData(tempData);
        for(int i=0;i<fittingParaNb;i++)
        {
        	shiftChosenPara(i);

        	plantAgent.setSinkBetaChanged(true);
        	computeTarget(tempData);
		    buildMatrixY(tempData, shiftY);
		    matrixX.setColumnMatrix(i,(RealMatrixImpl)((shiftY.subtract(simulatedY)).scalarMultiply(1.0/paraShift)));
        }        
        // −1 restores the unshifted matrixPara into GLPlantParameter once the columns are done.
        shiftChosenPara(-1);
    	plantAgent.setSinkBetaChanged(false);
	}
	
	@Override
	protected void InitialPara()
	{
		if(shiftInitialParameter)
		{
			double[] data = matrixPara.clone();
			boolean[] fittingFlag = GLPlantParameter.getInstance().getFittingFlag();
			for(int i=0,k=0; i<paraSize; ++i)
			{
				if(fittingFlag[i]==true)
				{
					// Moves each chosen parameter by 10%, down and up in turn: the k-th chosen one
					// is scaled by 0.9 when k is even and by 1.1 when k is odd. For example, the
					// second chosen one (k = 1) with value 2.0 becomes 2.2.
					data[k]=data[k]-Math.pow(-1.0,(double)k)*data[k]/10.0;
					k++;
				}
			}
			GLPlantParameter.getInstance().updateParameters(data);
			// The flag reported by GLPlantParameter tells the agent whether this change requires
			// recomputing sinks.
			plantAgent.setSinkBetaChanged(GLPlantParameter.getInstance().fittingParameterChangeSink);
			matrixPara =data.clone();
		}
	}
	
	/**
	 * −1 restores matrixPara. Any other index perturbs a copy at that packed position by paraShift
	 * and reports whether sink calculation is affected. matrixPara itself is never changed here.
	 */
	protected boolean shiftChosenPara(int indexToShift)
	{
		boolean diff=false;
		double[] data=matrixPara.clone();
		if(indexToShift+1>data.length)
		{
			Log.println("Error in shiftChosenPara(): indexToShift wrong!");
		}
		if(indexToShift==-1)
		{
			GLPlantParameter.getInstance().updateParameters(matrixPara);
			return false;
		}
		

		data[indexToShift]+=paraShift;
		GLPlantParameter.getInstance().updateParameters(data);
		diff = GLPlantParameter.getInstance().checkSinkCalculationInfluenced(indexToShift);
		return diff;
	}
	   public static void setParaShift(double paraShift)
	   {
		   GLGLSFitting.paraShift = paraShift;
	   }







}
