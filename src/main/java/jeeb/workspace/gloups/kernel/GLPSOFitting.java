/*
 * Fits the chosen plant parameters by a particle swarm. Fitting first copies the chosen parameters
 * into matrixPara, seeds the particles and velocities, then loads the targets into targetY. Each
 * iteration scores every particle: particleFitness writes its coordinates into matrixPara and the
 * GLPlantParameter singleton, runs updateMatrixZ and reads the weighted squared residual. Each
 * particle's best and the swarm's best are then updated before it moves. The singleton is
 * overwritten at every evaluation, so the final parameters are only installed after the loop.
 * setParticleNb must be called before Fitting, and paramRange needs one entry per flag in
 * paraFlag.
 */
package jeeb.workspace.gloups.kernel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Vector;

import jeeb.lib.util.Log;

import org.apache.commons.math.linear.RealMatrixImpl;

/**
 * Particle swarm fitting of the GLOUPS parameters, as the GL5 GLPSOFitting: each particle is
 * a set of the chosen parameters within paramRange, moved by its inertia and drawn towards its
 * own best, the swarm's best and a random particle.
 */
public class GLPSOFitting extends GLFitting {

	private int particleNb;
	/**
	 * Weights of the random pulls towards the particle's own best, the swarm's best and a randomly
	 * picked particle, in that order.
	 */
	private static double c1 = 0.5;
	private static double c2 = 0.5;
	private static double c3 = 0.6;
	private static double velocityInertiaStart = 0.7;
	private static double velocityInertiaEnd = 0.9;
	/** The range of each parameter, in the order of GLPlantParameter.paraFlag */
	public static Vector<GLValueLimitation> paramRange = new Vector<GLValueLimitation>(20);
	/**
	 * When set, InitialPara replaces the first particle's coordinates with the current parameters.
	 */
	private boolean takeExpierence;

	private Vector<Vector<Double>> particles = new Vector<Vector<Double>>();
	private Vector<Vector<Double>> velocity = new Vector<Vector<Double>>();
	private Vector<GLValueLimitation> velocityRange = new Vector<GLValueLimitation>();
	private Vector<Vector<Double>> particleLocalBest = new Vector<Vector<Double>>();
	private Vector<Double> SSEOfBestLocal = new Vector<Double>();
	private int globalBestParticleId;
	/**
	 * Starts at Double.MAX_VALUE so that the first particle scored becomes the global best.
	 */
	private double SSEGlobal = Double.MAX_VALUE;

	public GLPSOFitting() {
		super();
	}

	@Override
	public double Fitting(String filename, int iterNb) throws ParseException {
		storeChosenPara();
		initialization();
		targetManager.loadTargetFile(filename, targetData);
		targetY = new RealMatrixImpl(targetManager.computeTargetSize(), 1);
		buildMatrixY(targetData, targetY);
		computeOmegaByGroup();
		Log.println(outputParameters());
		for (int iIter = 0; iIter < iterNb; iIter++) {
			for (int iPart = 0; iPart < particleNb; iPart++) {
				double fitness = particleFitness(particles.get(iPart));
				// -1 marks a particle not yet scored. Its local best was copied from its starting
				// position, so its first fitness is recorded without copying the position.
				if (SSEOfBestLocal.get(iPart) == -1d) {
					SSEOfBestLocal.set(iPart, fitness);
				} else if (SSEOfBestLocal.get(iPart) > fitness) {
					particleLocalBest.set(iPart, new Vector<Double>(particles.get(iPart)));
					SSEOfBestLocal.set(iPart, fitness);
				}
				if (SSEOfBestLocal.get(iPart) < SSEGlobal) {
					SSEGlobal = SSEOfBestLocal.get(iPart);
					globalBestParticleId = iPart;
				}
				// The inertia weight moves linearly from start to end over the iterations; with
				// the defaults and iterNb 10, iteration 5 gets 0.7 + 0.2 * 5 / 10 = 0.8.
				updateVelocity(iPart, velocityInertiaStart + (velocityInertiaEnd - velocityInertiaStart) * iIter / iterNb);
				updatePosition(iPart);
			}
			Log.println(fittedParameters(iIter));
			error = computeVariance();
		}
		// The singleton holds the last particle scored, so the swarm's best is installed and Z
		// recomputed before the error is returned.
		updateMatrixParameter(particleLocalBest.get(globalBestParticleId));
		GLPlantParameter.getInstance().updateParameters(matrixPara);
		updateMatrixZ();
		error = computeVariance();
		return error;
	}

	private void initialization() {
		particles.clear();
		velocity.clear();
		velocityRange.clear();
		SSEOfBestLocal.clear();
		SSEGlobal = Double.MAX_VALUE;
		globalBestParticleId = 0;
		// The particles must exist before their copies become the first local bests.
		InitialPara();
		particleLocalBest = new Vector<Vector<Double>>();
		for (Vector<Double> p : particles) {
			particleLocalBest.add(new Vector<Double>(p));
		}
		boolean[] fittingFlag = GLPlantParameter.getInstance().paraFlag;
		for (int i = 0; i < fittingFlag.length; i++) {
			if (fittingFlag[i]) {
				// Only flagged parameters get a velocity range, so index i here follows particle
				// coordinate i; it is symmetric around zero at half the parameter's maximum, e.g.
				// a maximum of 4 gives -2 to 2.
				velocityRange.add(new GLValueLimitation(-paramRange.get(i).getMaxValue() / 2, paramRange.get(i).getMaxValue() / 2));
			}
		}
		for (int i = 0; i < particleNb; i++) {
			Vector<Double> v = new Vector<Double>();
			for (GLValueLimitation range : velocityRange) {
				v.add(Math.random() * (range.getMaxValue() - range.getMinValue()) + range.getMinValue());
			}
			velocity.add(v);
			SSEOfBestLocal.add(-1d);
		}
	}

	/** Random particles within the parameter ranges; with experience the first one starts from the current parameters. */
	@Override
	protected void InitialPara() {
		boolean[] fittingFlags = GLPlantParameter.getInstance().paraFlag;
		for (int i = 0; i < particleNb; i++) {
			Vector<Double> v = new Vector<Double>();
			for (int j = 0; j < fittingFlags.length; j++) {
				if (fittingFlags[j]) {
					v.add(paramRange.get(j).getMinValue() + Math.random() * (paramRange.get(j).getMaxValue() - paramRange.get(j).getMinValue()));
				}
			}
			particles.add(v);
		}
		if (takeExpierence && particleNb > 0) {
			Vector<Double> v = particles.get(0);
			for (int k = 0; k < v.size(); k++) {
				// Coordinate k of a particle is the k-th flagged parameter, the order
				// storeChosenPara uses for matrixPara.
				v.set(k, matrixPara[k]);
			}
		}
	}

	private String fittedParameters(int iter) {
		DecimalFormat df = new DecimalFormat("#.###");
		String str = "Iteration_" + iter + " particle: " + globalBestParticleId + " SSE: " + df.format(SSEGlobal) + ".  parameters: ";
		for (double p : particleLocalBest.get(globalBestParticleId)) {
			str = str + df.format(p) + " ";
		}
		return str + "\n";
	}

	private void updatePosition(int idxParticle) {
		Vector<Double> p = particles.get(idxParticle);
		boolean[] fittingFlags = GLPlantParameter.getInstance().paraFlag;
		// i walks the particle's coordinates and j walks all parameters; j advances every pass but
		// i only on flagged ones. With flags {true, false, true}, coordinates 0 and 1 use the
		// ranges of parameters 0 and 2.
		for (int i = 0, j = 0; i < p.size(); j++) {
			if (!fittingFlags[j]) continue;
			double pos = p.get(i) + velocity.get(idxParticle).get(i);
			// A move that would leave the range is dropped: the coordinate stays where it is.
			if (paramRange.get(j).isInRange(pos)) {
				p.set(i, pos);
			}
			i++;
		}
	}

	private void updateVelocity(int idxParticle, double weight) {
		Vector<Double> vel = velocity.get(idxParticle);
		for (int i = 0; i < vel.size(); i++) {
			double currentx = particles.get(idxParticle).get(i);
			double globalBestx = particleLocalBest.get(globalBestParticleId).get(i);
			double localBestx = particleLocalBest.get(idxParticle).get(i);
			// Rounding Math.random() * (particleNb - 1) gives indices 0 to particleNb - 1, with
			// the two end indices half as likely as the others.
			double randomx = particles.get((int) Math.round(Math.random() * (particleNb - 1))).get(i);
			double vx = weight * vel.get(i) + c1 * Math.random() * (localBestx - currentx)
					+ c2 * Math.random() * (globalBestx - currentx) + c3 * Math.random() * (randomx - currentx);
			vel.set(i, velocityRange.get(i).setValue(vx));
		}
	}

	private double particleFitness(Vector<Double> param) {
		updateMatrixParameter(param);
		GLPlantParameter.getInstance().updateParameters(matrixPara);
		updateMatrixZ();
		// The quadratic form Z' * omega * Z gives a 1 by 1 matrix whose single entry is the
		// fitness.
		RealMatrixImpl sse = (RealMatrixImpl) matrixZ.transpose().multiply(omega).multiply(matrixZ);
		return sse.getEntry(0, 0);
	}

	private void updateMatrixParameter(Vector<Double> param) {
		// A vector of another length leaves matrixPara unchanged.
		if (param.size() == matrixPara.length) {
			for (int i = 0; i < param.size(); i++) {
				matrixPara[i] = param.get(i);
			}
		}
	}

	public void setTakeExpierence(boolean value) {
		this.takeExpierence = value;
	}

	public void setParticleNb(int value) {
		this.particleNb = value;
	}

	public static void setC1(double value) {
		c1 = value;
	}

	public static double getC1() {
		return c1;
	}

	public static void setC2(double value) {
		c2 = value;
	}

	public static double getC2() {
		return c2;
	}

	public static void setC3(double value) {
		c3 = value;
	}

	public static double getC3() {
		return c3;
	}

	public static void setVelocityInertiaStart(double value) {
		velocityInertiaStart = value;
	}

	public static double getVelocityInertiaStart() {
		return velocityInertiaStart;
	}

	public static void setVelocityInertiaEnd(double value) {
		velocityInertiaEnd = value;
	}

	public static double getVelocityInertiaEnd() {
		return velocityInertiaEnd;
	}
}
