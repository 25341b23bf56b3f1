package jeeb.workspace.gloups.kernel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import jeeb.lib.util.Log;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager.GLTargetDataType;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager.GLTargetFileType;

import org.apache.commons.math.linear.RealMatrixImpl;

/**
 * GLFitting provide a frame work for fitting GLOUPS model parameters to a data target.     
 * It can be inherited to establish other class specialized for some kind of estimation.
 * 
 * Through GLFittingTargetManager, GLFitting can deal with different kinds of data, one may want to 
 * fit to simultaneously. The major objects in this class are thus:  two HashMap targetData and
 * simulatedData, who stock the data corresponding to what user want to fit.       
 * 
 * @see GLOrgan
 * @see GLPlantParameter
 */

public class GLFitting {
	
	protected static int paraSize = 20;
	
	public GLFittingTargetManager targetManager;
	// real value of the data set
	HashMap<GLTargetDataType, double[]> targetData = new HashMap<GLTargetDataType, double[]>();
	// simulated data set
	HashMap<GLTargetDataType, double[]> simulatedData = new HashMap<GLTargetDataType, double[]>();
	
	
	protected GLPlant plantModel = new GLPlant();
	/**
	 * Sized once from the flag count when the fitter is built. It holds one value per set
	 * paraFlag, in flag order.
	 */
	protected double[] matrixPara = new double[GLPlantParameter.getInstance().getFittingFlagNumber()];
	protected RealMatrixImpl targetY = new RealMatrixImpl();
	protected RealMatrixImpl simulatedY = new RealMatrixImpl();
	/**
	 * Static and shared by every fitter. Each constructor replaces it, so only the newest fitter's
	 * columns get printed.
	 */
	protected static Vector<String> printCheck;
	
	
	protected RealMatrixImpl omega = new RealMatrixImpl();
	protected RealMatrixImpl matrixZ = new RealMatrixImpl();
	protected RealMatrixImpl matrixX = new RealMatrixImpl();
	
	protected double error;

	/**
	 * Construct a fitter with a new target type manager and new maps
	 * saving target data and simulated data.
	 */
	public GLFitting() {
		this.targetManager = new GLFittingTargetManager();
		printCheck = new Vector<String>();
		this.targetData = new HashMap<GLFittingTargetManager.GLTargetDataType, double[]>();
		this.simulatedData = new HashMap<GLFittingTargetManager.GLTargetDataType, double[]>();
	}
	
	/**
	 * Fitting parameters to a provided target
	 * @param filename Target file name.
	 * @param iterNb Number of iterations of computation.
	 * @return the fitting error
	 * @throws ParseException 
	 */
	public double Fitting(String filename, int iterNb) throws ParseException {
		// Only Initialization runs here. The returned error is whatever Initialization left in the
		// field.
		Initialization();
        
	    return this.error;
	}
	/**
	 * Initialization of the fitting; empty here, to be overridden by subclasses.
	 */
	protected void Initialization() {
	}
	
	/**
	 * Adds one column per call. The first call creates one row per matrix row, and later calls
	 * append a value and a tab to each row. A later matrix with more rows than the first throws.
	 * Only column 0 is read.
	 */
	protected void addNewCollumeToCheck(RealMatrixImpl target)  {
		if(printCheck.size() < 1) {
			for(int i = 0; i < target.getRowDimension(); i++) {
				printCheck.add(new StringBuilder(String.valueOf(target.getEntry(i, 0))).append("\t").toString());
			}
		}else {
			for(int i = 0; i < target.getRowDimension(); i++) {
				printCheck.set(i, new StringBuilder(String.valueOf(printCheck.get(i))).append(String.valueOf(target.getEntry(i,0))).append("\t")
						.toString().intern());
			}
			printCheck.trimToSize();
		}
	}
	
	/**
	 * Writes one line per row. Exceptions are printed, not thrown.
	 */
	protected static void printOutCheck(String filename) {
		FileOutputStream outSTr = null;
        BufferedOutputStream buff = null;
        try {
            outSTr = new FileOutputStream(new File(filename));
            buff = new BufferedOutputStream(outSTr);
            
            for (int i = 0; i < printCheck.size(); i ++) {
                buff.write(new StringBuilder(String.valueOf(printCheck.get(i))).append("\n").toString().getBytes());
            }
            buff.flush();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
        	try {
                buff.close();
                outSTr.close();
        	} catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Generic function build the matrix Y.
	 * @param mapData
	 * @param matrixY
	 */
	protected void buildMatrixY(HashMap<GLTargetDataType, double[]> mapData, RealMatrixImpl matrixY) {
		int index = 0;
		// Each selected type occupies a block as long as its declared array size, in key iteration
		// order. computeOmegaByGroup and updateOmegaForSingleData walk the same keys, so their
		// indices line up only while that order stays the same.
		for(GLTargetDataType key : targetManager.targetTypeSelect.keySet()) {
			if(targetManager.isKeySelected(key)) {
				this.storeToMatrix(mapData.get(key), matrixY, index);
				index += this.targetManager.getArraySizeByTargetType(key);		// construct matrix Y
			}
		}
	}
	
	/**
	 * Generic function build the matrix Y. This function is used to store data set to matrix, and it is
	 * called by function buildMatrixY to keep it have a expandable character!
	 * @see buildMatrixY
	 * @param data
	 * @param matrixY
	 * @param index
	 */
	protected void storeToMatrix(double[] data, RealMatrixImpl matrixY, int index){
		// matrixY needs at least index + data.length rows.
		for (int i = 0; i < data.length; i++) {
			matrixY.setEntry(index+i, 0, data[i]);
		}
	}
	
	protected String outputParameters(){
		DecimalFormat df = new DecimalFormat("#.#####");
		return new StringBuilder(String.valueOf(df.format(GLPlantParameter.getInstance().resistance))).append(" ").append(df.format(GLPlantParameter.getInstance().projectiveSurface)).append(" ")
				.append(df.format(GLPlantParameter.getInstance().seedBiomass))
				.append(" ").append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Blade))).append(" ")
				.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Petiole))).append(" ").append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Petiole))).append(" ")
				.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Internode))).append(" ").append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Internode))).append(" ")
				.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.FruitFemale))).append(" ").append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitFemale))).append(" ")
				.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.FruitMale))).append(" ").append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitMale))).append(" ")
				.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Cambium))).append(" ").append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Root))).append(" ")
				.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Root))).append(" ").append(df.format(GLPlantParameter.getInstance().leafGrowthRate)).append(" ")
				.append(df.format(GLPlantParameter.getInstance().internodeGrowthRate)).append("\n").toString();
	}


	
	/**
	 * Compute variance of this optimization problem;
	 * @return
	 */
	protected double computeVariance() {
		// Computes Z^T.Omega.Z, the weighted sum of squared residuals. It is 1x1 only while Z is a
		// single column.
		RealMatrixImpl dY = (RealMatrixImpl) matrixZ.transpose().multiply(omega).multiply(matrixZ);
	
		// verify if dY is a variance
		if(dY.getColumnDimension() == 1 && dY.getRowDimension() == 1 ) {
			return dY.getEntry(0, 0);
		}else{
			Log.println("Error in computeVariance(): the result is not a variable!");
			return 0; 
		}
	}
	
	/**
	 * Compute the parameter increment (X^T.Omega.X)^-1.X^T.Omega.Z as an array.
	 * @return the increment, or null if the result is not a single row
	 */
	protected double[] computeBeta(){
		RealMatrixImpl XT = (RealMatrixImpl) matrixX.transpose();
		// inverse() throws if X^T.Omega.X is singular, for example when a flagged parameter does
		// not change any output.
		RealMatrixImpl XTOXI = new RealMatrixImpl(XT.multiply(omega).multiply(matrixX).inverse().getData());
		RealMatrixImpl B = (RealMatrixImpl) XTOXI.multiply(XT).multiply(omega).multiply(matrixZ).transpose();
		// change matrix B to a array
		double[][] array = B.getData();
		// B is transposed to a row, so a single-column Z yields exactly one row.
		if(array.length == 1) {
			return array[0];
		}else{
			return null;
		}
		
	}

    /**
	 * Perform dpara to the matrixPara
	 * @param dPara
	 */
	protected void updateParameter(double[] dPara) {
		// dPara needs at least getFittingFlagNumber entries. The whole updated vector is then
		// pushed back to the parameter singleton.
		for (int i = 0; i < GLPlantParameter.getInstance().getFittingFlagNumber(); i++) {
			matrixPara[i] += dPara[i];
		}
		GLPlantParameter.getInstance().updateParameters(matrixPara);
	}
	
	protected void computeTarget(HashMap<GLTargetDataType, double[]> mapData) {
		this.plantModel.getTargetOf(this.targetManager, mapData);
	}
	
	protected void updateMatrixZ() {
		// Order: simulate, fill simulatedY, log it as a check column, then Z = target minus
		// simulated.
		this.computeSimulatedData();				// evaluate the kth model
		this.buildMatrixY(this.simulatedData, simulatedY);
		addNewCollumeToCheck(simulatedY);
		this.matrixZ = this.targetY.subtract(simulatedY);
	}
	
	/**
	 * Compute the simulated data from the plant model.
	 */
	protected void computeSimulatedData() {
		targetManager.allocateTargetMapData(simulatedData);
		// A new simulatedY is sized to the current target length on every evaluation.
		this.simulatedY = new RealMatrixImpl(targetManager.computeTargetSize(), 1);
		computeTarget(simulatedData);
	}
	
	protected void displayMatrix(double[][] m) {
		for (int i = 0; i < m.length; i++) {
			String mLine = "";
			for (int j = 0; j < m[i].length; j++) {
				mLine += m[i][j] + " ";
			}
			Log.println(mLine);
		}
	}

	protected void displayMatrix(double[] m) {
		String mLine = "";
		for (int i = 0; i < m.length; i++) {
			mLine += m[i] + " ";
		}
		Log.println(mLine);
	}
	
	
	
	protected void InitialPara() {
		;
	}
	
	/**
	 * Compute the omega for each data group and update matrix omega.
	 * Since the length of different model target output are very different, the weighting of
	 * each entry of data group should be taken into account. The weighting value is computed
	 * as a group: for each data group D, wi = 1/ variance(D);
	 */
	protected void computeOmegaByGroup() {
		double [] dataSet =  null;
        int index = 0;
        double sumY = 0, sumSquareY = 0, weighting = 0;
        // The matrix starts all zero. Entries never set keep weight 0 and drop out of the fit.
        omega = new RealMatrixImpl(targetY.getRowDimension(), targetY.getRowDimension());
		
		for(GLTargetDataType key : targetManager.targetTypeSelect.keySet()) {
			// Sums reset for each key. weighting is assigned in both branches, so it never carries
			// over.
			sumY = 0; sumSquareY = 0;
			if(targetManager.targetTypeSelect.get(key)) {
				dataSet = targetData.get(key);
				if(dataSet.length != 1) {
					for (int i = 0; i < dataSet.length; i++) {
						sumY += dataSet[i];
						sumSquareY += Math.pow(dataSet[i], 2);
					}
					// inverse of the sample variance of the group
					weighting = 1/(Math.abs(sumSquareY - (Math.pow(sumY, 2)/dataSet.length)) / (dataSet.length-1));
				}else {
					weighting = 0;
				}
				
				for (int i = 0; i < dataSet.length; i++) {
					// Entries whose target is 0 or negative keep weight 0.
					if (dataSet[i] > 0) {
						omega.setEntry(index, index, weighting);
					}
					index++;
				}
			}
		}
	}
	
	
	/**
	 * Update the omega for an entry standing for an single data.
 	 * If the data set have only one entry, it has to be take into account especially by updating
 	 * matrix omega. Such a weighting is computed as: wi = 1/(D^2 * N/(n*(N-p))),
 	 * D being the difference between simulated and target value.
	 */
	protected void updateOmegaForSingleData() {
		int index = 0;
        double weighting = 0;
		for(GLTargetDataType key : targetManager.targetTypeSelect.keySet()) {
			if(targetManager.targetTypeSelect.get(key)) {
				if(targetManager.getArraySizeByTargetType(key) == 1) {
					// Only a single-entry group whose weight is exactly 1 is reweighted. Example:
					// a difference of 0.5, N=20, n=1 and p=5 gives 1/(0.25*20/15) = 3.
					if (omega.getEntry(index, index) == 1) {
						weighting = 1/(Math.pow((simulatedY.getEntry(index, 0) - targetY.getEntry(index, 0)), 2)
								*targetManager.computeTargetSize()/(targetManager.getArraySizeByTargetType(key)*(targetManager.computeTargetSize() - GLPlantParameter.getInstance().getFittingFlagNumber())));
						omega.setEntry(index, index, weighting);
					}
				}
				index += targetManager.getArraySizeByTargetType(key);
			}
		}
	}
	
	/**
	 * Store parameter values chosen to find a minimum
	 */
	protected void storeChosenPara() {
		int cntFlag = 0;
		// Packs flagged parameters densely. Flags at 0, 3 and 15 fill matrixPara[0..2] with
		// resistance, betaLawA of Blade and leafGrowthRate.
		for (int i = 0; i < GLPlantParameter.getInstance().paraFlag.length; i++) {
			if (GLPlantParameter.getInstance().paraFlag[i]) {
				storePara(i, cntFlag);
				cntFlag++;
			}
		}
	}
	
	
	protected void storePara(int i, int index) {
		double data = 0d;
		// Case numbers follow the field order printed by outputParameters. An index above 16
		// stores 0.
		switch (i){
			case 0: data = GLPlantParameter.getInstance().resistance; break;
			case 1: data = GLPlantParameter.getInstance().projectiveSurface; break;
			case 2: data = GLPlantParameter.getInstance().seedBiomass; break;
			case 3: data = GLPlantParameter.getInstance().betaLawA.get(GLType.Blade);break;
			case 4: data = GLPlantParameter.getInstance().sinkFactor.get(GLType.Petiole); break;
			case 5: data = GLPlantParameter.getInstance().betaLawA.get(GLType.Petiole); break;
			case 6: data = GLPlantParameter.getInstance().sinkFactor.get(GLType.Internode); break;
			case 7: data = GLPlantParameter.getInstance().betaLawA.get(GLType.Internode);break;
			case 8: data = GLPlantParameter.getInstance().sinkFactor.get(GLType.FruitFemale); break;
			case 9: data = GLPlantParameter.getInstance().betaLawA.get(GLType.FruitFemale); break;
			case 10: data = GLPlantParameter.getInstance().sinkFactor.get(GLType.FruitMale); break;
			case 11: data = GLPlantParameter.getInstance().betaLawA.get(GLType.FruitMale);break;
			case 12: data = GLPlantParameter.getInstance().sinkFactor.get(GLType.Cambium); break;
			case 13: data = GLPlantParameter.getInstance().sinkFactor.get(GLType.Root);break;
			case 14: data = GLPlantParameter.getInstance().betaLawA.get(GLType.Root);break;
			case 15: data = GLPlantParameter.getInstance().leafGrowthRate;break;
			case 16: data = GLPlantParameter.getInstance().internodeGrowthRate;break;
			default: break;
		}
		matrixPara[index] = data;
	}

	/**
	 * @return matrixtTarget data vector
	 */
	public double[] getData (boolean isTarget, GLTargetDataType type) {
		double[] data = null;
		if (isTarget) {
			// Returns copies, so callers cannot change the stored series.
			data = Arrays.copyOf(this.targetData.get(type), this.targetData.get(type).length);
		} else {
			data = Arrays.copyOf(this.simulatedData.get(type), this.simulatedData.get(type).length);
		}
		return data;
	}
	
	/**
	 * @return matrixtTarget data vector
	 */
	public double[] getDataByGC (boolean isTarget, GLTargetDataType type, int nGC) {
		double[] dataPick = null;
		if (isTarget) {
			dataPick = this.targetData.get(type);
		} else {
			dataPick = this.simulatedData.get(type);
		}
		int[] idxRange = null; // begin inclus, end exclus
		idxRange = this.targetManager.computeIndexRangeOf(type, nGC);
		
		// The range comes from the target manager, begin inclusive and end exclusive.
		return Arrays.copyOfRange(dataPick, idxRange[0], idxRange[1]);
	}
	
	/**
	 * @return the matrixPara
	 */
	public double[] getMatrixPara() {
		// Returns the live array, not a copy.
		return matrixPara;
	}

	/**
	 * @return the plantModel
	 */
	public GLPlant getPlantModel() {
		return plantModel;
	}
	
	/**
	 * @return the error
	 */
	public double getError() {
		return error;
	}

	public static int getParaSize() {
		return paraSize;
	}
	
	public static void main(String[] args) {
		// Relative paths, resolved against the working directory.
		String paraFilename = "..\\data\\GLOUPS\\ParaFile\\glcucumber_para.xml";
		String targetFilename = "..\\data\\GLOUPS\\TargetFile\\target_cucumber.m";
		
		// loading parameter
		GLParameterParser xmlParser = new GLParameterParser(paraFilename);
		xmlParser.load();
		
		GLTargetFileType fileType = GLTargetFileType.STANDARD;
		

		GLFitting fitter = new GLGLSFitting();
		try {
			fitter.Fitting(targetFilename, 7);
			printOutCheck("..\\data\\GLOUPS\\test\\targetCheck.txt");
			xmlParser.write("..\\data\\GLOUPS\\test\\newParam.xml");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

}
