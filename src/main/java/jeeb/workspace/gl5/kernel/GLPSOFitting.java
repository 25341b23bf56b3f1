package jeeb.workspace.gl5.kernel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JDialog;

import jeeb.lib.util.Log;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

import org.apache.commons.math.linear.RealMatrixImpl;

/**
 * GLPSOFitting implement the algorithm of the particle swarm optimization
 * based on GLFitting. 
 *
 */

public class GLPSOFitting extends GLFitting{
	/**
	 * Default range of the parameters.
	 */
	private static double [][] PARAMRANGE = { {0.0,200.0},{0.0,10000.0},{0.0, 5.0}, {0.0,10.0}, {0.0, 5.0}, 
									   		  {0.0, 10.0},{0.0, 5.0},  {0.0,10.0}, {0.0,800.0}, {0.0,10.0}, 
									   		  {0.0, 50.0},{0.0,10.0},  {0.0, 5.0}, {0.0,100.0}, {0.0,10.0}, 
									   		  {0.0, 1.0}, {0.0, 1.0},  {0.0, 0.0}, {0.0, 0.0}, {0.0, 0.0}};
	/** 
	 * numbers of particles used in PSO fitting
	 */
	private int particleNb;

	/** 
	 * The 1st parameter (c1) of standard PSO 
	 */
	private static double c1 = 0.5;
	/** 
	 * The 2nd parameter (c2) of standard PSO
	 */
	private static double c2 = 0.5;
	/** 
	 * The 3rd parameter (c3) of standard PSO
	 */
	private static double c3 = 0.6;

	/** 
	 * begin velocity inertia 
	 */
	private static double velocityInertiaStart = 0.7;
	/**
	 * end velocity inertia
	 */
	private static double velocityInertiaEnd = 0.9;
	
	/** 
	 * variable to store the range of all variable parameters 
	 */
	public static Vector<GLValueLimitation> paramRange = new Vector<GLValueLimitation>(20);
	
	/**
	 * variable to know if the experience as to be considered
	 */
	private boolean takeExpierence;
	
	/**
	 * keep current particles' position
	 */
	private Vector<Vector<Double>> particles;

	/**
	 * all particles' velocities
	 */
	private Vector<Vector<Double>> velocity;

	/**
	 * One entry per fitted parameter, in fitted order. Each limit is ± half of that parameter's
	 * maximum.
	 */
	private Vector<GLValueLimitation> velocityRange;

	/**
	 * keep all particles' local best position
	 */
	private Vector<Vector<Double>> particleLocalBest;
	
	/**
	 * all particles' local best fitness
	 */
	private Vector<Double> SSEOfBestLocal;

	/**
	 * Index of the particle whose local best has the lowest SSE found so far. particleLocalBest at
	 * this index is the answer.
	 */
	private int globalBestParticleId;

	/**
	 * global best's fitness
	 */
	private double SSEGlobal;
	
	/**
	 * particleNb stays 0 here until setParticleNb is called. With 0, initialization and the
	 * fitting loop do nothing per particle.
	 */
	public GLPSOFitting(GLSettingsAuto gs) throws Exception {
		super(gs);
		
		this.takeExpierence = false;
		
		this.particles = new Vector<Vector<Double>>();
		this.velocity = new Vector<Vector<Double>>();
		this.velocityRange = new Vector<GLValueLimitation>();
		this.particleLocalBest = new Vector<Vector<Double>>();
		this.SSEOfBestLocal = new Vector<Double>();
		this.globalBestParticleId = 0;
		this.SSEGlobal = Double.MAX_VALUE;
	}

	/**
	 * no param range
	 * @param particleNumber number of particles used in this fitting algorithm
	 * @throws Exception 
	 */
	public GLPSOFitting( int particleNumber, GLSettingsAuto gs) throws Exception {
		super(gs);
		
		this.particleNb = particleNumber;
		
		this.takeExpierence = false;
		
		this.particles = new Vector<Vector<Double>>();
		this.velocity = new Vector<Vector<Double>>();
		this.velocityRange = new Vector<GLValueLimitation>();
		this.particleLocalBest = new Vector<Vector<Double>>();
		this.SSEOfBestLocal = new Vector<Double>();
		this.globalBestParticleId = 0;
		this.SSEGlobal = Double.MAX_VALUE;
	}
	
	/**
	 * Order matters. Particles must exist before local bests are copied from them, and
	 * velocityRange before InitialVelocity reads it. Vector.clone is shallow: each local best
	 * starts as the same Vector object as its particle, so moves in updatePosition change it too
	 * until updateLocalBestParticle stores a copy.
	 */
	public void initialization(){	
		InitialPara();
		
		// initial with particles
		particleLocalBest = (Vector<Vector<Double>>)particles.clone();
		
		InitialVelocityRange();

		InitialVelocity();
		
		InitialErrorOfBestLocal();
	}
	
	/**
	 * 
	 * @param paramLimitation not used
	 */
	protected void initialization(double[][] paramLimitation){	
		InitialPara();
		
		// initial with particles
		particleLocalBest = (Vector<Vector<Double>>)particles.clone();
		
		InitialVelocityRange();

		InitialVelocity();
		
		InitialErrorOfBestLocal();
	}
	
	/**
	 * Fitting simulation model in PSO model using the target data and will give updated
	 * parameters with minimal error, after iterNb iterations.
	 */
	@Override
	public double Fitting( String filename, int iterNb) throws Exception {

		storeChosenPara();
		
		particles.clear();
		velocity.clear();
		velocityRange.clear();
		SSEOfBestLocal.clear();
		globalBestParticleId = 0;
		SSEGlobal = Double.MAX_VALUE;
		initialization();
		
		// load target data.
		targetManager.loadTargetFile( filename, this.targetData);
		// once all parameters are stored!
		storeChosenPara();
				
		//to compute the Y Matrix and omega for the objective function for the fitting
		this.targetY = new RealMatrixImpl(targetManager.targetSize, 1);
		buildMatrixY( this.targetData, this.targetY);
				
		// Updating the omega Matrix according to a group repartition.
		computeOmegaByGroup();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Format and parse round the start time down to whole seconds.
		Date begin = sdf.parse(sdf.format(new Date()).toString());
		Log.println("Input Parameters:");
		Log.println(outputUpdatedParameters());

		// start training particles.
		for (int iIter = 0; iIter < iterNb; iIter++){
			
			for (int iPart = 0; iPart < particleNb; iPart++){
				
				double fitness = particleFitness( particles.get(iPart));
				// account best fitness before swarming momentum
				if(SSEOfBestLocal.get(iPart)==-1d){
					updateLocalBestParticle(iPart, particles.get(iPart));
					SSEOfBestLocal.set(iPart, fitness);
				}else if(SSEOfBestLocal.get(iPart)>fitness){
					updateLocalBestParticle(iPart, particles.get(iPart));
					SSEOfBestLocal.set(iPart, fitness);
				}
				SSEOfBestLocal.trimToSize();

				// compare with global best fitness
				if(SSEOfBestLocal.get(iPart)<SSEGlobal){
					SSEGlobal = SSEOfBestLocal.get(iPart);
					globalBestParticleId = iPart;
				}
				
				// update particle's velocity after the swarming momentum
				updateVelocity(iPart, 
						velocityInertiaStart+(velocityInertiaEnd-velocityInertiaStart)*iIter/(iterNb));
				updatePosition(iPart);
			}
			
			Log.println(fittedParameters(iIter));
			this.error.add(computeVariance());
		}

		//restore simulation matrix with the best particle found
		updateMatrixParameter( particleLocalBest.get(globalBestParticleId));
		computeSimulatedData();
		Date end = sdf.parse(sdf.format(new Date()).toString());
		long between = Math.abs((end.getTime()-begin.getTime())/1000);
		Log.println( "begin at: "+begin+" end at: "+end+"last time: "+ String.valueOf(between));
		
		return getError();
	}

	/**
	 * 
	 * @param iter
	 * @return description of the global best particle at this iteration
	 */
	private String fittedParameters(int iter){
		
		DecimalFormat df = new DecimalFormat("#.###");
		// describe the global best particle
		String str="Iteration_"+String.valueOf(iter)+" particle: "+String.valueOf(globalBestParticleId);
		Vector<Double> globalBestParticle = particleLocalBest.get(globalBestParticleId);
		str+=" SSE: "+df.format(SSEGlobal)+".  parameters: ";

		for(int i=0; i<globalBestParticle.size(); i++){
			str = str+ df.format(globalBestParticle.get(i))+" ";
		}
		str=str+"\n";
		
		return str;
	}
	
	/**
	 * update position of one particle according to the velocity and prior position.
	 */
	private void updatePosition( int idxParticle) {
		
		Vector<Double> p = particles.get(idxParticle);
		p.trimToSize();
		Double vx;
		boolean[] fittingFlag = GLPlantParameter.getInstance().getFittingFlag();
		int j = -1;
		
		for (int i = 0; i < p.size(); i++){
			vx = velocity.get(idxParticle).get(i); 
			double pos = p.get(i) + vx;
			// A move that would leave the range is dropped for that coordinate only. The position
			// stays where it was and the velocity is kept.
			do { j++; } while (!fittingFlag[j]);
			if(this.paramRange.get(j).isInRange(pos)){
				p.set(i, pos);
			}
		}
	}

	/**
	 * update velocity info.
	 */
	private void updateVelocity( int idxParticle, double weight) {
			
		Vector<Double> vel = velocity.get(idxParticle);
		vel.trimToSize();
		
		for (int i = 0; i < vel.size(); i++) {
			
			double vx = vel.get(i);
			double currentx = particles.get(idxParticle).get(i), localBestx,
			globalBestx, randomx;
			
			globalBestx = particleLocalBest.get(globalBestParticleId).get(i);
			localBestx = particleLocalBest.get(idxParticle).get(i);
			// rand lies in [0, particleNb−1) and rounding gives 0..particleNb−1, with the two end
			// indices drawn half as often. For example, with 5 particles, index 0 comes from rand
			// < 0.5 and index 4 from rand >= 3.5.
			double rand = Math.random() * (particleNb - 1) ;
			randomx = particles.get((int) Math.round(rand)).get(i);

			// Inertia, plus pulls toward this particle's own best (c1), the global best (c2) and a
			// random particle (c3), each scaled by its own random draw.
			vx = weight * vx + c1 * Math.random() * (localBestx - currentx)
			+ c2 * Math.random() * (globalBestx - currentx) 
			+ c3 * Math.random() * (randomx - currentx);
			
			vel.set(i, velocityRange.get(i).setValue(vx));
		}
	}
	
	/**
	 * Updating local best particle.
	 */
	private void updateLocalBestParticle( int idx, Vector<Double> particle) {
			
		// A copy is stored so that later moves of the particle do not change its recorded best.
		particleLocalBest.set( idx, (Vector<Double>)particle.clone());
		
		particleLocalBest.trimToSize();// release vacant storage
	}
	
	/**
	 *  The objective function for particle swarm optimization.
	 *  @return The sum of squared error.
	 */
	private double particleFitness( Vector<Double> param) throws Exception {
	
		updateMatrixParameter( param);
		
		GLPlantParameter.getInstance().updateParameters(this.matrixPara);

		updateMatrixZ();
		
		return sumSquaredError();
	}
	
	/**
	 *	update the this.matrixPara according to the parameters wanted to be fitted.
	 */
	private void updateMatrixParameter( Vector<Double> param){
		
		param.trimToSize();
		
		// The number of values must equal the number of set fitting flags. Otherwise matrixPara is
		// left as it was, and the fitness that follows uses the previous parameters.
		if(param.size() == GLUtil.countFlag(GLPlantParameter.getInstance().getFittingFlag())){
			
			for(int i=0; i<param.size(); i++){
				// matrixPara holds only the fitted parameters, packed from index 0 in flag order.
				this.matrixPara[i] = param.get(i).doubleValue();
			}
		// nothing done when the size does not match the fitted parameters count
		}else{
			return;
		}
	}
	
	/**
	 * Compute the objective function (sum of the squared error).
	 * @return The sum of squared error.
	 */
	private double sumSquaredError( ) {
		
		// Zᵀ·Ω·Z is the weighted sum of squared errors. It is 1×1 only when matrixZ is a single
		// column; any other shape returns 0.
		RealMatrixImpl SSE = (RealMatrixImpl) matrixZ.transpose().multiply(this.omega).multiply(matrixZ);
		
		if (SSE.getColumnDimension() == 1 && SSE.getRowDimension() == 1) {
		    return SSE.getEntry( 0, 0);
		} 
		else return 0d;
	}

	/** 
	 * initialization for SSEOfBestLocal
	 */
	private void InitialErrorOfBestLocal(){

		for (int i = 0; i < particleNb; i++){
			// -1 marks a particle whose fitness has not been computed yet.
			SSEOfBestLocal.add(-1d);
		}
	}
	
	/** 
	 * initialization for velocityRange
	 */
	private void InitialVelocityRange(){

		GLValueLimitation vLimitation = null;
		boolean[] fittingFlag = GLPlantParameter.getInstance().getFittingFlag();
		
		for(int i=0; i<paraSize; i++){
			if(fittingFlag[i]){
				// Only the maximum is used. For example, a maximum of 10 gives velocities in [-5,
				// 5].
				vLimitation = new GLValueLimitation(-this.paramRange.get(i).getMaxValue()/2,
						this.paramRange.get(i).getMaxValue()/2);
				velocityRange.add(vLimitation);
			}
		}
	}
	
	/**
	 * initialize velocity info.
	 */
	private void InitialVelocity(){

		Vector<Double> v = null;
		boolean[] fittingFlag = GLPlantParameter.getInstance().getFittingFlag();
		
		for (int i = 0; i < particleNb; i++){
			
			v = new Vector<Double>();
			int k = 0;
			for(int j=0; j<paraSize; j++){
				if(fittingFlag[j]){
					// Uniform in [min, max) of this parameter's velocity range. k follows fitted
					// parameters only, while j walks all paraSize parameters.
					v.add(Math.random()
							* (velocityRange.get(k).getMaxValue() - velocityRange.get(k).getMinValue())
							+ velocityRange.get(k).getMinValue());
					k++;
				}
			}
			velocity.add( v);
		}
	}

	/** 
	 * initiate paramRange.
	 * @param paramLimitation limitation of the parameters
	 */
	public static void initiateParameterRange(JDialog msm, Vector<GLValueLimitation> paramLimitation){
		
		// Exactly paraSize limits are required; otherwise nothing is added to paramRange.
		if(paramLimitation==null || paramLimitation.size()!=paraSize){
			JDialog dlg = new JDialog(msm, "null");
			dlg.setVisible(true);
			return;
		}

		paramLimitation.trimToSize();
		GLPSOFitting.paramRange.clear();

		for(int i=0; i<paraSize; i++){
			// Limits replace those previously held in the static paramRange.
			GLPSOFitting.paramRange.add(paramLimitation.get(i));
		}
		return;
	}
	
	/**
	 *  fill particles.
	 */
	@Override
	protected void InitialPara(){

		boolean[] fittingFlags = GLPlantParameter.getInstance().getFittingFlag();
		Vector<Double> v = null;

		for (int i = 0; i < particleNb; i++){
			v = new Vector<Double>();
			for(int j=0; j<paraSize; j++){
				if(fittingFlags[j]){
				// Draws from [min, max), indexed by the full parameter index j.
				v.add(Math.random()
						* (paramRange.get(j).getMaxValue()
								- paramRange.get(j).getMinValue())
						+ paramRange.get(j).getMinValue());
				}
			}
			particles.add(v);
		}
			
		// transfer the input parameters to particle[0]
		if (takeExpierence){
			v = particles.get(0);
			int k=0;
			for(int i=0; i<paraSize; i++){
				if(fittingFlags[i]){
					v.set(k, this.matrixPara[k]);
					k++;
				}
			}
		}
	}
	
	/**
	 * 
	 * @param value whether the input parameters seed the first particle
	 */
	public void setTakeExpierence( boolean value){
		this.takeExpierence = value;
	}

	/**
	 *	how many particles in algo 
	 *	@param value
	 */
	public void setParticleNb( int value){
		
		this.particleNb = value; 
	}
	
	/**
	 * how many particles in algo 
	 */
	public int getParticleNb(){
		return this.particleNb;
	}
	
	/**
	 * 1st parameter in PSO (c1).
	 */
	public static void setC1(double value){
		c1 = value;
	}
	/**
	 * 1st parameter in PSO (c1).
	 */
	public static double getC1(){
		return c1;
	}
	
	/**
	 * 2nd parameter in PSO (c2).
	 */
	public static void setC2(double value){
		c2 = value;
	}
	// get c2
	public static double getC2(){
		return c2;
	}

	/**
	 * 3rd parameter in PSO (c3).
	 */
	public static void setC3(double value){
		c3 = value;
	}

	/**
	 * 3rd parameter in PSO (c3).
	 */
	public static double getC3(){
		return c3;
	}

	/**
	 * begin velocity inertia
	 */
	public static void setVelocityInertiaStart(double value){
		velocityInertiaStart = value;
	}

	/**
	 * begin velocity inertia
	 */
	public static double getVelocityInertiaStart(){
		return velocityInertiaStart;
	}

	/**
	 * end velocity inertia
	 */
	public static void setVelocityInertiaEnd(double value){
		velocityInertiaEnd = value;
	}

	/**
	 * end velocity inertia
	 */
	public static double getVelocityInertiaEnd(){
		return velocityInertiaEnd;
	}
}
