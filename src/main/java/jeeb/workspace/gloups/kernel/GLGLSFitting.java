package jeeb.workspace.gloups.kernel;

import java.text.ParseException;
import java.util.HashMap;

import jeeb.lib.util.Log;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager.GLTargetDataType;

import org.apache.commons.math.linear.RealMatrixImpl;

/**
 * Generalized least squares fitting of the GLOUPS parameters, as the GL5 GLGLSFitting: each
 * iteration simulates the targets, estimates the sensitivity of each chosen parameter by a
 * shift of paraShift, and moves the parameters by the weighted least squares step.
 */
public class GLGLSFitting extends GLFitting {

	private boolean shiftInitialParameter;
	private boolean fitWithComp = true;
	private boolean fitWithMet = true;
	protected static double paraShift = 1E-3;

	public GLGLSFitting() {
		super();
	}

	public void setShiftInitialParameter(boolean shiftInitialParameter) {
		this.shiftInitialParameter = shiftInitialParameter;
	}

	/** Whether the compartment biomasses are fitted. */
	public void setFitWithComp(boolean fitWithComp) {
		this.fitWithComp = fitWithComp;
	}

	/** Whether the organ biomasses of the metamers are fitted. */
	public void setFitWithMet(boolean fitWithMet) {
		this.fitWithMet = fitWithMet;
	}

	public static void setParaShift(double paraShift) {
		GLGLSFitting.paraShift = paraShift;
	}

	@Override
	public double Fitting(String filename, int iterNb) throws ParseException {
		targetManager.loadTargetFile(filename, targetData);
		for (GLTargetDataType key : GLFittingTargetManager.COMPORDER) {
			if (!fitWithComp && targetManager.targetTypeSelect.containsKey(key))
				targetManager.targetTypeSelect.put(key, false);
		}
		for (GLTargetDataType key : GLFittingTargetManager.METORDER) {
			if (!fitWithMet && targetManager.targetTypeSelect.containsKey(key))
				targetManager.targetTypeSelect.put(key, false);
		}
		storeChosenPara();
		targetY = new RealMatrixImpl(targetManager.computeTargetSize(), 1);
		buildMatrixY(targetData, targetY);
		addNewCollumeToCheck(targetY);
		computeOmegaByGroup();
		InitialPara();
		Log.println("glFitting", outputParameters());
		for (int i = 0; i < iterNb; i++) {
			updateMatrixZ();
			if (i == 0) {
				updateOmegaForSingleData();
			}
			updateMatrixX();
			updateParameter(computeBeta());
			error = computeVariance();
			Log.println("glFitting", outputParameters());
		}
		return error;
	}

	/** The sensitivity of the simulated targets to each chosen parameter. */
	private void updateMatrixX() {
		int fittingParaNb = GLPlantParameter.getInstance().getFittingFlagNumber();
		int targetSize = targetManager.computeTargetSize();
		matrixX = new RealMatrixImpl(targetSize, fittingParaNb);
		RealMatrixImpl shiftY = new RealMatrixImpl(targetSize, 1);
		HashMap<GLTargetDataType, double[]> tempData = new HashMap<GLTargetDataType, double[]>();
		targetManager.allocateTargetMapData(tempData);
		for (int i = 0; i < fittingParaNb; i++) {
			double[] data = matrixPara.clone();
			data[i] += paraShift;
			GLPlantParameter.getInstance().updateParameters(data);
			computeTarget(tempData);
			buildMatrixY(tempData, shiftY);
			matrixX.setColumnMatrix(i, (RealMatrixImpl) shiftY.subtract(simulatedY).scalarMultiply(1.0 / paraShift));
		}
		GLPlantParameter.getInstance().updateParameters(matrixPara);
	}

	/** Starts from the chosen parameters shifted by a tenth, up and down in turn. */
	@Override
	protected void InitialPara() {
		if (shiftInitialParameter) {
			double[] data = matrixPara.clone();
			boolean[] fittingFlag = GLPlantParameter.getInstance().paraFlag;
			for (int i = 0, k = 0; i < fittingFlag.length && k < data.length; ++i) {
				if (fittingFlag[i]) {
					data[k] = data[k] - Math.pow(-1.0, (double) k) * data[k] / 10.0;
					k++;
				}
			}
			GLPlantParameter.getInstance().updateParameters(data);
			matrixPara = data.clone();
		}
	}
}
