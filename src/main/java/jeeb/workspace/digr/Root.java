/*
 * A root axis node whose growth is handed to its RootBud and whose geometry is rebuilt from a
 * fixed random seed. Each constructor records type, birthTime and currentTime as attributes, names
 * the node after its entry in param.rootTypes and creates the bud. growTo, registerBorneBudEvents
 * and setParam act on this root's bud first, then recurse through ramifications or scale-2
 * descendants. computeGeometry reseeds the generator and sets the bearer rotations from
 * computeOrientationVector. It then walks the linked segments to set the constraint, local
 * rotations and width, and recurses into the roots borne on each segment.
 */
package jeeb.workspace.digr;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import javax.vecmath.Vector3d;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.EllipticConeCylinderConstraint;
import jeeb.lib.structure.geometry.util.EllipticConeCylinder;
import jeeb.lib.util.scheduler.Scheduler;

/**
 * The Root class represents a root axis and stores related morphological measures and topology.
 *  
 *
 */
public class Root extends ArchiNode implements Serializable {

	/**
	 * Axis length kept by setLength; computeGeometry measures positions from the segments' own
	 * lengths instead.
	 */
	private double lng;	
	/**
	 * Created by every constructor; its parameters, read through getBud().getParam(), feed every
	 * value lookup in computeGeometry and computeOrientationVector.
	 */
	private RootBud bud ;
	/**
	 * Stays 0 in the no-argument constructor; otherwise it is param.seed plus the node id, unless
	 * setSeed replaces it.
	 */
	private long seed;
	/**
	 * Shared by computeOrientationVector and computeGeometry, which recreates it from seed so that
	 * every geometry pass draws the same sequence.
	 */
	private Random generator ;
	/**
	 * When above 0, computeGeometry turns the bearer X rotation by this index's share of 360
	 * degrees.
	 */
	private int verticilleIndex;
	
	/**
	 * BudType and RootType share scale 2, the scale that every EqualScaleCondition(2) search in
	 * this class selects; segments use scale 6.
	 */
	public static ArchiType BudType = new ArchiType("Bud", (short)2) ;
	public static ArchiType RootType = new ArchiType("Root", (short)2) ;
	public static ArchiType SegmentType = new ArchiType("Segment", (short)6) ;
	
	/**
	 * The bud gets null parameters here, and the generator is seeded from the node id while seed
	 * stays 0.
	 */
	public Root() {
		super();
		seed = 0 ;
		lng = 0 ;
		verticilleIndex = 0 ;
		this.setType(BudType) ;
		
		this.set( "type", 0 ) ;
		this.set( "birthTime", 0. ) ;		
		this.set( "currentTime", 0. ) ;
		this.bud = new RootBud( this, 0, null, 0., null ) ;

		this.generator = new Random( this.id ) ;
	}

	/**
	 * Builds an axis with insertion angle 0. A type absent from param.rootTypes is caught and
	 * printed, which leaves the name unset, but a null param still fails at the seed line.
	 */
	public Root( int type, double birthTime, DigRParam param, Root bearer ){
		super();
		seed = 0 ;
		lng = 0 ;
		verticilleIndex = 0 ;
		this.setType(BudType) ;
		
		this.set( "type", type ) ;
		this.set( "birthTime", birthTime ) ;		
		this.set( "currentTime", birthTime ) ;		
		try {
			DigRParam.RootType tp = param.rootTypes.get(type) ;
			this.setName ( tp.name ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
		} 
		
		// Each root gets its own seed and so its own draw sequence: param.seed 100 and id 7 give
		// 107.
		this.seed = param.seed + id ;
		this.generator = new Random(seed) ;		
		this.bud = new RootBud( this, birthTime, param, 0, bearer ) ;
	}
	
	/**
	 * Same as the four-argument form, except that the bud receives the given insertion angle.
	 */
	public Root( int type, double birthTime, DigRParam param, double insertionAngle, Root bearer ){
		super();
		seed = 0 ;
		lng = 0 ;
		verticilleIndex = 0 ;
		this.setType(BudType) ;
		
		this.set( "type", type ) ;
		this.set( "birthTime", birthTime ) ;		
		this.set( "currentTime", birthTime ) ;		
		try {
			DigRParam.RootType tp = param.rootTypes.get(type) ;
			this.setName ( tp.name ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
		} 
		
		this.seed = param.seed + id ;
		this.generator = new Random( this.seed ) ;		
		this.bud = new RootBud( this, birthTime, param, insertionAngle, bearer ) ;
	}
	
	public Root( int type, double birthTime, DigRParam param, double insertionAngle, int verticilleIndex, Root bearer ){
		super();
		seed = 0 ;
		lng = 0 ;
		this.verticilleIndex = 0 ;
		this.setType(BudType) ;
		
		this.set( "type", type ) ;
		this.set( "birthTime", birthTime ) ;		
		this.set( "currentTime", birthTime ) ;		
		this.setVerticilleIndex( verticilleIndex ) ;
		try {
			DigRParam.RootType tp = param.rootTypes.get(type) ;
			this.setName ( tp.name ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
		} 
		this.seed = param.seed + this.id ;
		this.generator = new Random(this.seed) ;		
		this.bud = new RootBud( this, birthTime, param, insertionAngle, bearer ) ;
	}
	
	/**
	 * Reseeds this root's generator and its bud together, so later draws in both restart from the
	 * new seed; ramifications keep their own seeds.
	 */
	public void setSeed( long seed ){
		this.seed = seed ;
		generator.setSeed(seed) ;
		this.bud.setSeed( seed ) ;
	}
	public long getSeed(){ return this.seed ; }
	
	public RootBud getBud(){ return this.bud ; }


	/**
	 * The argument is unboxed, so a null length throws.
	 */
	public void setLength( Double length ){
		this.lng = length ;
	}
	
	public double getLength(){
		return lng ;
	}
	
	public int getVerticilleIndex() {
		return verticilleIndex;
	}

	public void setVerticilleIndex(int verticilleIndex) {
		this.verticilleIndex = verticilleIndex;
	}

	/**
	 * Grow this root and its ramifications to the given age.
	 * 
	 * @param age target simulation time
	 */
	public void growTo( double age ){
		// The ramification list is read only after the bud has grown, so the recursion sees the
		// tree as that growth left it.
		bud.growTo( age ) ;
		
		Iterator<ArchiNode> iter = this.getRamifications().iterator() ;
		while( iter.hasNext() ){
			Root ramification = (Root) iter.next() ;
			ramification.growTo( age ) ;
		}
	}

	public void registerBorneBudEvents(){

		// Registers this root's bud before walking its scale-2 descendants; the loop skips the
		// node itself so the recursion does not restart on it.
		this.getBud().registerEvents() ;
		Collection<ArchiNode> roots ;
		try{
			roots = this.getDescendants( new EqualScaleCondition(2) ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
			return ;
		}
		Iterator<ArchiNode> iter = roots.iterator() ;
		while( iter.hasNext() ){
			Root root = (Root) iter.next() ;
			if( root == this )
				continue ;
			root.registerBorneBudEvents() ;
		}
	}
	
	
	public void setParam( DigRParam param ){		
		// Same traversal as registerBorneBudEvents, handing the parameters to each bud it reaches.
		this.getBud().setParam(param ) ;
		
		Collection<ArchiNode> roots ;
		try{
			roots = this.getDescendants( new EqualScaleCondition(2) ) ;
		} catch( Exception e ){
			e.printStackTrace() ;
			return ;
		}			
		Iterator<ArchiNode> iter = roots.iterator() ;
		while( iter.hasNext() ){
			Root root = (Root) iter.next() ;
			if( root == this )
				continue ;
			root.setParam(param) ;
		}
	}
	
	public double computeGeometry( ArchiNode bearer, DefaultGeometryBuilder builder ){
		double deviationAngle=0;

		// Rebuilding the generator from seed and discarding one value makes each call replay the
		// same draws, however many were taken before.
		this.generator = new Random( this.seed ) ;		
		generator.nextDouble() ;
			
		DigRParam.RootType t = this.getBud().getParam().rootTypes.get( (Integer) get("type") ) ;
		DigRParam param = this.getBud().getParam() ;
		
		boolean isReiteration = false ;
		
		// A reiteration is a root of the same type as the root that carries its bearer segment; it
		// takes reitAngle instead of the insertion angles.
		if( bearer != null && (this.get("type") == bearer.getComplex().get("type")) )
			isReiteration = true ;
		
		// Flags the orientation reset on this node in the same case that computeOrientationVector
		// treats as vertical-relative insertion.
		if( !isReiteration && t.insertionType == DigRParam.RootType.InsertionType.TO_VERTICAL )
			this.set(Root.defaultOrientationResetAttribute, true);

		deviationAngle = param.value( t.deviationAngle, this ) ;
				
		Vector3d orientationVector = computeOrientationVector( bearer, isReiteration, t ) ;
		
		// Whorl spread: with verticilleNumber 4, index 1 adds 360*1/4.0 = 90 degrees and index 3
		// adds 270.
		if( this.verticilleIndex > 0 ){
			double nbVerticille = t.verticilleNumber.Val() ;
			orientationVector.x += 360*this.verticilleIndex/nbVerticille ;
		}

		this.set( defaultRotBearerXAttribute, orientationVector.x ) ;
		this.set( defaultRotBearerYAttribute, orientationVector.y ) ;
		this.set( defaultRotBearerZAttribute, orientationVector.z ) ;
		
		EllipticConeCylinderConstraint cs ;
		
		// Non-null only when a bound in getConstraint is active; every segment then carries this
		// same constraint object.
		cs = getConstraint( param, t );
		
		try{
			double pos = 0. ;
			
			// Positions start at the bud offset; while pos is 0, a segment gets neither
			// ramification-driven nor local rotations.
			pos += this.getBud().offset() ;
			
			Collection<ArchiNode> ca = this.getLinkedComponents() ;
			
			if( ca != null ){

				double diameter ;
				double totalRotX = 0 ;
				double initialDiameter = param.value( t.initialDiameter, this ) ;
				// The diameter is drawn once per call, so all segments share the same initial
				// diameter.
				initialDiameter = bud.getParam().gaussianSimulation( initialDiameter, param.value( t.initialDiameterStdDev, this ), generator ) ;
				int i = 0 ;
				for( ArchiNode node: ca ){
					i++ ;
					if( pos > 0. ){

						Collection<ArchiNode> ramifs = node.getLinkedRamifications() ;
						try{
							for( ArchiNode ramif: ramifs ){
								int type = ((Integer)ramif.get("type")).intValue() ;
								DigRParam.RootType tt = this.getBud().getParam().rootTypes.get( type ) ;
								// Only the last ramification on a segment decides its X rotation.
								// Same-type and rhizotaxy ramifications add their angle to
								// totalRotX, which carries across segments. Any other type sets X
								// to minus that sum and clears it: rotations of 90 and 90, then a
								// third type, give -180.
								if( type == ((Integer)this.get("type")).intValue() ){
									double phyllotaxy = this.getBud().getParam().value( tt.reitrhizotaxy, this ) ;									
									orientationVector.x = phyllotaxy ;
									totalRotX += orientationVector.x ;
								}
								else if( tt.insertionType == DigRParam.RootType.InsertionType.RHIZOTAXY ){
									double phyllotaxy = this.getBud().getParam().value( pos, tt.phyllotaxyAngle, true, this ) ;
									phyllotaxy = bud.getParam().gaussianSimulation( phyllotaxy, param.value( tt.phyllotaxyAngleStdDev, this ), generator ) ;
									orientationVector.x = phyllotaxy ;
									totalRotX += orientationVector.x ;
								} else {
									orientationVector.x = -totalRotX ;
									totalRotX = 0 ;
								}								
							}
						} catch( Exception e ){
							// Any failure in the ramification loop sets this segment's X rotation
							// to 0.
							orientationVector.x = 0 ;
						}

					}
					if( cs != null )
						node.set( Root.defaultGeometricalConstraintAttribute, cs ) ;
					// Local rotations are written only after the first segment, since pos is 0
					// only at the start of the axis.
					if( pos != 0 ){
						node.set(defaultRotLocalXAttribute, orientationVector.x) ;
						node.set(defaultRotLocalYAttribute, orientationVector.y) ;
						node.set(defaultRotLocalZAttribute, orientationVector.z) ;
					}
											
					// pos now marks the segment's far end, so the diameter lookups below use that
					// position while the rotations above used the near end.
					pos += node.getLength() ;
									
					// Y and Z deviations are redrawn here, each with a random sign; these values
					// become the next segment's local rotation.
					orientationVector.y = param.value( t.deviationAngle, this ) ;
					orientationVector.y = bud.getParam().gaussianSimulation( orientationVector.y, param.value( t.deviationAngleStdDev, this ), generator ) ; 
					if( generator.nextBoolean() )
						orientationVector.y = -orientationVector.y ;
					
					orientationVector.z = param.value( t.deviationAngle, this ) ;
					orientationVector.z = bud.getParam().gaussianSimulation( orientationVector.z, param.value( t.deviationAngleStdDev, this ), generator ) ; 
					if( generator.nextBoolean() )
						orientationVector.z = -orientationVector.z ;

					double aa, bb ;
					diameter = initialDiameter ;
					
					// Segment age comes from the default simulator's clock, so each segment must
					// carry a numeric birthTime attribute.
					double age = Scheduler.getDefaultSimulator().time() - (double)node.get( "birthTime" ) ;
					double delay =  this.getBud().getParam().value( pos, t.diameterIncreaseDelay, true, this ) ;
					// Draws happen in a fixed order for each segment, so adding or reordering a
					// draw shifts every later value for the same seed.
					delay = bud.getParam().gaussianSimulation( delay, param.value( t.diameterIncreaseDelayStdDev, this ), generator ) ; 
					
					double increaseTime =  this.getBud().getParam().value( pos, t.diameterIncreaseTime, true, this ) ;
					increaseTime = bud.getParam().gaussianSimulation( increaseTime, param.value( t.diameterIncreaseTimeStdDev, this ), generator ) ; 
					
					double ratio =  this.getBud().getParam().value( pos, t.diameterIncreaseRatio, true, this ) ;
					ratio = bud.getParam().gaussianSimulation( ratio, param.value( t.diameterIncreaseRatioStdDev, this ), generator ) ; 
					
					// The diameter stays initial before the delay, rises linearly to initial times
					// ratio over increaseTime, then holds there. With initial 1, ratio 3, delay 2
					// and increaseTime 4, age 4 gives 0.5*2+1 = 2 and age 7 gives 3. A ratio of 0
					// or less keeps the initial diameter.
					if( age >= delay ){
						if( ratio > 0 && ( age-delay ) < increaseTime ){
							aa = (ratio - 1) ;
							aa *= initialDiameter ;
							aa /= increaseTime ;
							bb = initialDiameter ;
							diameter = aa*( age - delay ) + bb ;
						} else if( ratio > 0. ){
							// increase finished: final diameter
							diameter *= ratio ;
						}
					}

					node.set( Root.defaultWidthAttribute, diameter ) ;

					Collection<ArchiNode> ramifications = node.getLinkedRamifications() ;

					try{
						// Each borne root is laid out with this segment as its bearer; the angle
						// it returns is overwritten before this method returns.
						for( ArchiNode ramification: ramifications ){
							Root ramif = (Root)ramification ;
							deviationAngle = ramif.computeGeometry( node, builder ) ;
						}
					} catch( Exception e ){
						orientationVector.x = 0. ;
					}
				}	
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		// The returned value depends only on the reiteration case: half of reitAngle, otherwise 0.
		if( isReiteration ){
			deviationAngle = param.value( t.reitAngle, this )/2. ;
		} else 
			deviationAngle = 0. ;

		return deviationAngle ;
	}

	/**
	 * Compute the bounding cone constraint of this root, or null if it is not constrained.
	 * 
	 * @param param model parameters
	 * @param t root type parameters
	 * @return the constraint, or null
	 */
	public EllipticConeCylinderConstraint getConstraint( DigRParam param, DigRParam.RootType t ){
		EllipticConeCylinderConstraint cs = null ;
		double d1 = param.value( t.boundingVerticalConeAngle, this ) ;
		double d2 = param.value( t.boundingHorizontalConeAngle, this ) ;
		double d3 = param.value( t.boundingConeLength, this ) ;
		
		// Any bound below its threshold enables the constraint; when all three are at or above
		// their thresholds the method returns null.
		if( d1 < 45. || d2 < 45. || d3 < 99999. ){
			// Records the bounds on the node as the VA, HA and CL attributes.
			this.set ( "VA", d1 ) ;
			this.set ( "HA", d2 ) ;
			this.set ( "CL", d3 ) ;

			Vector3d o = new Vector3d( 0.,0.,0. ) ;
			// The cone starts at the origin and points along negative z.
			Vector3d dir = new Vector3d( 0.,0.,-1. ) ;

			d1 = param.value( t.boundingVerticalConeAngle, this ) ;
			d2 = param.value( t.boundingHorizontalConeAngle, this ) ;
			d3 = param.value( t.boundingConeLength, this ) ;
			EllipticConeCylinder c = new EllipticConeCylinder( o, dir, d1, d2, d3 ) ; 
		
			// The constraint reaches this root through a ConstrainedRoot wrapper.
			ConstrainedRoot constrained = new ConstrainedRoot(this) ;
			cs = new EllipticConeCylinderConstraint(constrained, c) ;
		}
		return cs ;
	}

	/**
	 * Compute the current orientation of the current root, given by its insertion angle, 
	 * phyllotaxy, and gaussian simulation effects. 
	 * 
	 * @param bearer bearer node, or null
	 * @param isReiteration true if the root has the same type as its bearer
	 * @param t root type parameters
	 * @return the orientation vector
	 */
	public Vector3d computeOrientationVector( ArchiNode bearer, boolean isReiteration, DigRParam.RootType t ){
		
		// With no bearer and an insertion type other than vertical, the vector stays (0,0,0).
		Vector3d orientationVector = new Vector3d( 0.,0.,0. ) ;

		DigRParam param = this.getBud().getParam() ;
		if( !isReiteration && t.insertionType == DigRParam.RootType.InsertionType.TO_VERTICAL ){
			// insertion relative to the vertical
			
			orientationVector.x = param.value( t.insertionAngle, this ) ;
			// Vertical insertion puts a gaussian-perturbed insertion angle on X with a random
			// sign; with a bearer, Y gets the phyllotaxy at position 0 plus 180 degrees.
			orientationVector.x = param.gaussianSimulation( orientationVector.x, param.value( t.insertionAngleStdDev, this ), generator ) ;			
			if( this.generator.nextBoolean() )
				orientationVector.x *= -1  ;
			
			if( bearer != null ){

				double phyllotaxy = param.value( 0., t.phyllotaxyAngle, true, this ) ;
				phyllotaxy = param.gaussianSimulation( phyllotaxy, param.value( t.phyllotaxyAngleStdDev, this ), generator ) ;
				orientationVector.y += phyllotaxy ;
				orientationVector.y += 180 ;		 
			}

		} else if( bearer != null ) {
			// insertion relative to the bearer
			if( isReiteration ){
				// The reiteration angle is used without random perturbation, so this branch takes
				// no draws from the generator.
				orientationVector.y = param.value( t.reitAngle, this ) ;
			} else {
				orientationVector.y = param.value( t.insertionAngle, this ) ;
				orientationVector.y = param.gaussianSimulation( orientationVector.y, param.value( t.insertionAngleStdDev, this ), generator ) ;
			}
		}	
		return orientationVector ;
	}
	
}
