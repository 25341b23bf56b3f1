/*
 * Builds the geometry of one pinna (a spine or leaflet) on a frond: its insertion angles, length,
 * width, height, stiffness and border offset, plus the chain of element nodes under it with each
 * element's area and biomass. The constructor maps the pinna type to an architecture type and
 * stores which side of the rachis the pinna sits on. updateGeometry reads curves from the
 * parameter set, evaluates them at the pinna's relative distance along its bearer or at its
 * integer rank, and draws noise from the random generator owned by the bearer's frond. The
 * "OrientationType" and "RelativeDistance" attributes must be set before updateGeometry runs. The
 * element nodes are created on the first call and reused by every later call.
 */
package jeeb.workspace.principes.principes2014;

import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.CubicSplineFunction;
import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;

/**
 * A pinna node whose angles are mirrored according to its side, and whose element chain carries
 * per-element sizes, area and biomass.
 */
public class PTSpineLeaflet extends PTArchiNode{
	
	
	/**
	 * Read as an Integer that picks the curve set: -1 gives the lower curves, 0 the middle ones
	 * and 1 the upper ones; any other value leaves all three angles at 0.
	 */
	public static final String orientationTypeAttribute = "OrientationType";
	public static final String groupNameAttribute = "GroupName";
	/**
	 * Read as a Double and used as the evaluation point of the angle, shape-ratio and stiffness
	 * curves.
	 */
	public static final String relativeDistanceAttribute = "RelativeDistance";
	
	/**
	 * SL_RIGHT keeps the sampled angles as they are; any other side negates alpha, beta and gamma
	 * and marks "Side" as -1.
	 */
	private PTFrond.PinnaeWise wise;
	
	
	/**
	 * PINNAE1 to PINNAE3 map to the matching plant types; any other value leaves the inherited
	 * type unchanged.
	 */
	public PTSpineLeaflet(PTPlant plant, float initAge, PTFrond.PinnaeType type, PTFrond.PinnaeWise wise){
		super(plant, initAge);		
		
		switch(type){
		case PINNAE1 : this.type = PTPlant.PINNAE1;			
		break;
		case PINNAE2 : this.type = PTPlant.PINNAE2;			
		break;
		case PINNAE3 : this.type = PTPlant.PINNAE3;			
		break;	
		default:
		break;
		}
		
		set(defaultInsertionAttribute,InsertionAnglesDelegate.InsertionMode.WIDTH);
		this.wise = wise;
		
	}		
		
	@Override
	public void updateGeometry(float currentPlantAge){
		
		// Every pinna of a frond draws from this one generator, so the order of draws in this
		// method also changes the values its siblings get.
		Random rnd = ((PTFrond)getBearer().getComplex()).randomGeom;
		double alpha = 0.0, beta = 0.0, gamma = 0.0;
		float age = getAge();
		// Unboxing throws if the attribute was never set.
		double relativeDistance = (Double)get(relativeDistanceAttribute);
		PiecewiseFunction middle_alpha_average = null; 
		PiecewiseFunction middle_beta_average = null; 
		PiecewiseFunction middle_gamma_average = null; 
		PiecewiseFunction lower_alpha_average = null; 
		PiecewiseFunction lower_beta_average = null; 
		PiecewiseFunction lower_gamma_average = null;
		PiecewiseFunction upper_alpha_average = null; 
		PiecewiseFunction upper_beta_average = null; 
		PiecewiseFunction upper_gamma_average = null;
		
		PiecewiseFunction middle_alpha_std = null; 
		PiecewiseFunction middle_beta_std = null; 
		PiecewiseFunction middle_gamma_std = null; 
		PiecewiseFunction lower_alpha_std = null; 
		PiecewiseFunction lower_beta_std = null; 
		PiecewiseFunction lower_gamma_std = null;
		PiecewiseFunction upper_alpha_std = null; 
		PiecewiseFunction upper_beta_std = null; 
		PiecewiseFunction upper_gamma_std = null;
		PiecewiseFunction pinnae_insertion_angle_evol = getParam().pinnaeParameter.pinnae_insertion_angle_evol;
		
		PiecewiseFunction length_std = null; 
		PiecewiseFunction width_std = null; 
		PiecewiseFunction height_std = null; 
		PiecewiseFunction length_evol = null;
		PiecewiseFunction width_shape = null;
		PiecewiseFunction height_shape = null;		
		
		middle_alpha_average = getParam().pinnaeParameter.pinnae_middle_horizontal_insertion_angle;
		middle_alpha_std = getParam().pinnaeParameter.pinnae_middle_horizontal_insertion_angle_std;
		
		middle_beta_average = getParam().pinnaeParameter.pinnae_middle_vertical_insertion_angle;
		middle_beta_std = getParam().pinnaeParameter.pinnae_middle_vertical_insertion_angle_std;
		
		middle_gamma_average = getParam().pinnaeParameter.pinnae_middle_rotation_insertion_angle;
		middle_gamma_std = getParam().pinnaeParameter.pinnae_middle_rotation_insertion_angle_std;
		
		if(getParam().getBananaMode())
		{
			// In banana mode the middle vertical curve is replaced by a cubic spline through the
			// same control points, which gives a smooth curve instead of the piecewise one.
			middle_beta_average = new CubicSplineFunction(getParam().pinnaeParameter.pinnae_middle_vertical_insertion_angle.getControlPoints(), 0.0, 0.0);
		}

		
		lower_alpha_average = getParam().pinnaeParameter.pinnae_lower_horizontal_insertion_angle;
		lower_alpha_std = getParam().pinnaeParameter.pinnae_lower_horizontal_insertion_angle_std;
		lower_beta_average = getParam().pinnaeParameter.pinnae_lower_vertical_insertion_angle;
		lower_beta_std = getParam().pinnaeParameter.pinnae_lower_vertical_insertion_angle_std;
		lower_gamma_average = getParam().pinnaeParameter.pinnae_lower_rotation_insertion_angle;
		lower_gamma_std = getParam().pinnaeParameter.pinnae_lower_rotation_insertion_angle_std;
		
		upper_alpha_average = getParam().pinnaeParameter.pinnae_upper_horizontal_insertion_angle;
		upper_alpha_std = getParam().pinnaeParameter.pinnae_upper_horizontal_insertion_angle_std;
		upper_beta_average = getParam().pinnaeParameter.pinnae_upper_vertical_insertion_angle;
		upper_beta_std = getParam().pinnaeParameter.pinnae_upper_vertical_insertion_angle_std;
		upper_gamma_average = getParam().pinnaeParameter.pinnae_upper_rotation_insertion_angle;
		upper_gamma_std = getParam().pinnaeParameter.pinnae_upper_rotation_insertion_angle_std;
		
		
		PiecewiseFunction length_avg = getParam().pinnaeParameter.pinnae_length;
		PiecewiseFunction length_shapeRatio = getParam().pinnaeParameter.pinnae_length_ratio;
		length_std = getParam().pinnaeParameter.pinnae_length_std;
		length_evol = getParam().pinnaeParameter.pinnae_length_evol;
		
		
		PiecewiseFunction width_avg = getParam().pinnaeParameter.pinnae_width;
		PiecewiseFunction width_shapeRatio = getParam().pinnaeParameter.pinnae_width_ratio;
		width_std = getParam().pinnaeParameter.pinnae_width_std;

		PiecewiseFunction height_avg = getParam().pinnaeParameter.pinnae_height;
		PiecewiseFunction height_shapeRatio = getParam().pinnaeParameter.pinnae_height_ratio;
		height_std = getParam().pinnaeParameter.pinnae_height_std;
		
		width_shape = null;
		height_shape = null;
		
		ArchiType elemType = null;
		
		// The type selects the element type and the width and height shape curves; a type matching
		// none of these branches leaves all three null.
		if(type.equals(PTPlant.PINNAE1)){
			elemType = PTPlant.PINNAE1_ELEMENT;
			width_shape = getParam().pinnaeParameter.pinnae_width_shape1;
			height_shape = getParam().pinnaeParameter.pinnae_height_shape1;
		}
		else if(type.equals(PTPlant.PINNAE2)){
			elemType = PTPlant.PINNAE2_ELEMENT;
			width_shape = getParam().pinnaeParameter.pinnae_width_shape2;
			height_shape = getParam().pinnaeParameter.pinnae_height_shape2;
		}
		else if(type.equals(PTPlant.PINNAE3)){
			elemType = PTPlant.PINNAE3_ELEMENT;
			width_shape = getParam().pinnaeParameter.pinnae_width_shape3;
			height_shape = getParam().pinnaeParameter.pinnae_height_shape3;
		}
		
		
		//computation of torsion and insertion angle
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
		{
			// no standard deviation applied in 2D frond mode
			if(((Integer)get(orientationTypeAttribute)).intValue()==0){
				
				// In 2D mode alpha still follows the age evolution but without noise, while beta
				// and gamma are the plain curve values.
				alpha = PTUtil.computeValueAccordingEvolution(middle_alpha_average,null, pinnae_insertion_angle_evol, age, rnd, relativeDistance);
				beta = middle_beta_average.evaluate(relativeDistance);
				gamma = middle_gamma_average.evaluate(relativeDistance);
			}
			else{
				if(((Integer)get(orientationTypeAttribute)).intValue()==-1){
					alpha = PTUtil.computeValueAccordingEvolution(lower_alpha_average,null, pinnae_insertion_angle_evol, age, rnd, relativeDistance);
					beta = lower_beta_average.evaluate(relativeDistance);
					gamma = lower_gamma_average.evaluate(relativeDistance);
				}
				else{
					if(((Integer)get(orientationTypeAttribute)).intValue()==1){
						alpha = PTUtil.computeValueAccordingEvolution(upper_alpha_average,null, pinnae_insertion_angle_evol, age, rnd, relativeDistance);									
						beta = upper_beta_average.evaluate(relativeDistance);
						gamma = upper_gamma_average.evaluate(relativeDistance);
					}					
				}
			}
		}
		else{
			if(((Integer)get(orientationTypeAttribute)).intValue()==0){
				
				// In 3D mode each angle gets Gaussian noise, drawn in the order alpha, beta,
				// gamma; that order fixes which random numbers each angle receives.
				alpha = PTUtil.computeValueAccordingEvolution(middle_alpha_average,middle_alpha_std, pinnae_insertion_angle_evol, age, rnd, relativeDistance);
				beta = PTUtil.gaussianSimulation(middle_beta_average.evaluate(relativeDistance), middle_beta_std.evaluate(relativeDistance), rnd);
				gamma = PTUtil.gaussianSimulation(middle_gamma_average.evaluate(relativeDistance), middle_gamma_std.evaluate(relativeDistance), rnd);
			}
			else{
				if(((Integer)get(orientationTypeAttribute)).intValue()==-1){
					alpha = PTUtil.computeValueAccordingEvolution(lower_alpha_average,lower_alpha_std, pinnae_insertion_angle_evol, age, rnd, relativeDistance);
					beta = PTUtil.gaussianSimulation(lower_beta_average.evaluate(relativeDistance), lower_beta_std.evaluate(relativeDistance), rnd);
					gamma = PTUtil.gaussianSimulation(lower_gamma_average.evaluate(relativeDistance), lower_gamma_std.evaluate(relativeDistance), rnd);
				}
				else{
					if(((Integer)get(orientationTypeAttribute)).intValue()==1){
						alpha = PTUtil.computeValueAccordingEvolution(upper_alpha_average,upper_alpha_std, pinnae_insertion_angle_evol, age, rnd, relativeDistance);									
						beta = PTUtil.gaussianSimulation(upper_beta_average.evaluate(relativeDistance), upper_beta_std.evaluate(relativeDistance), rnd);
						gamma = PTUtil.gaussianSimulation(upper_gamma_average.evaluate(relativeDistance), upper_gamma_std.evaluate(relativeDistance), rnd);
					}
				}				
			}			
		}
		
		// Mirroring for the other side: for example, alpha 30 and gamma 10 become -30 and -10, and
		// beta is negated below.
		if(wise.equals(PTFrond.PinnaeWise.SL_RIGHT)){
			set("Side",1);			
		}
		else{
			alpha = -alpha;
			gamma = -gamma;
			set("Side",-1);	
		}
		set(defaultRotBearerZAttribute, alpha);
		set(defaultRotLocalXAttribute, gamma);
		
		ArchiNode bearerElement = getBearer();
		
		if(wise.equals(PTFrond.PinnaeWise.SL_RIGHT)){
			set(defaultRotBearerXAttribute, beta);			
		}
		else{
			set(defaultRotBearerXAttribute, -beta);			
		}		
		
		//computation of length	
		
		int posOnStem = (int)initAge;
		double width = 0;
		double height = 0;
		
		// The maximum width and height are looked up at the truncated initial age (for example
		// 12.7 gives rank 12), while the shape ratios use the relative distance.
		double max_width = width_avg.evaluate(posOnStem);
		double max_height = height_avg.evaluate(posOnStem);
			
		double length;
		// Length is the shape ratio times the age-evolved average length at the pinna's rank; for
		// example 0.5 × 40 gives 20. In 3D the noisy product is made positive with abs.
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))				
			length = length_shapeRatio.evaluate(relativeDistance) * PTUtil.computeValueAccordingEvolution(length_avg, null, length_evol, age,rnd, posOnStem);
						
		else				
			length = Math.abs(length_shapeRatio.evaluate(relativeDistance) * PTUtil.computeValueAccordingEvolution(length_avg, length_std, length_evol, age,rnd, posOnStem));
		
		setLength(length);
		
		// Elements are created only once: nbElem is the length divided by the length unit,
		// truncated, with a minimum of 1. For example, length 20 and unit 3 give 6 elements. Later
		// calls keep this count and only resize the elements.
		if(!hasLinkedComponents()){
			int nbElem = (int)( length / getParam().palmTreeParameter.palm_geometry_length_unit3);
			if(nbElem==0)nbElem=1;

			try{
				for(int i = 0 ; i < nbElem ; i++){
					addComponent(new ArchiNode(elemType));
				}
			}
			catch(Exception e){ e.printStackTrace();}
		}		
		
		// Width is the shape ratio times the maximum width; in 3D, Gaussian noise with the curve's
		// standard deviation is added and the result made positive.
		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))		
			width = width_shapeRatio.evaluate(relativeDistance) * max_width;
		else
			width = Math.abs(PTUtil.gaussianSimulation(width_shapeRatio.evaluate(relativeDistance) * max_width, width_std.evaluate(relativeDistance), rnd));		

		if(getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_FROND_2D))
			height = height_shapeRatio.evaluate(relativeDistance) * max_height;
		else
			height = Math.abs(PTUtil.gaussianSimulation(height_shapeRatio.evaluate(relativeDistance) * max_height, height_std.evaluate(relativeDistance), rnd));
			
		
		
		// The border offset is half the bearer width interpolated linearly at this pinna's offset,
		// scaled by 0.8. For example, base 2, top 1, element length 10 and offset 4 give (2 −
		// 0.4)/2 = 0.8, so 0.64. The top width comes from the linked successor, or else from the
		// bearer's top-width attribute.
		if(bearerElement != null){
			
			double blength = ((PTFrond)bearerElement.getComplex()).getElementLength();
			double baseWitdh = bearerElement.getWidth();
			double topWitdh = baseWitdh; 
			
			double offset = (Double)get(defaultOffsetAttribute);
						
			if(bearerElement.getLinkedSuccessor() != null){
				topWitdh = bearerElement.getLinkedSuccessor().getWidth(); 
			}
			else
				topWitdh = (Double)bearerElement.get(defaultTopWidthAttribute); 
			
			double currentBearerBorderOffset = ((baseWitdh +  (((topWitdh - baseWitdh)/blength)*offset)))/2;
			

			set(defaultBorderOffsetAttribute,currentBearerBorderOffset*0.8f);
		}
		
		// stiffness of the pinna
		double bendingInterpolatedAngle = 0.0;
		// Stiffness is skipped in ONE_LEAFLET_2D mode; if the computation throws, the trace is
		// printed and the stiffness attribute is left as it was.
		if(!getParam().palmTreeParameter.palm_structure_complexity.equals(jeeb.workspace.principes.PTParameter.StructureComplexity.ONE_LEAFLET_2D)){
			try{
				bendingInterpolatedAngle = PTUtil.computeValueAccordingEvolution(getParam().pinnaeParameter.pinnae_final_stiffness,
						getParam().pinnaeParameter.pinnae_final_stiffness_std,
						getParam().pinnaeParameter.pinnae_stiffness_evol, age, rnd, relativeDistance);
				set(defaultStiffnessAttribute, bendingInterpolatedAngle);
			}
			catch(Exception e){ e.printStackTrace();}
		}
		
		double p = 0.0;
		double prc = 0.0;
		// update components (leaflets elements)
		Collection<ArchiNode> components = getLinkedComponents();
		
		if(components == null)System.out.println("Spine or leaflet components NULL !! ?");
		
		// With a single element, that element spans the whole length and is also the last one, so
		// it gets the top sizes.
		int nbElem = components.size();			

		// All elements share an equal part of the current length, even if the length changed after
		// the elements were created.
		double elem_length = length / nbElem;		
		double elem_width = 0;
		double elem_height = 0;
		float conicity = 1.0f;
		double brokenRelativePos = -1.0;
		
		// When a "Broken" attribute is present, it is overwritten with the breaking point curve
		// evaluated at this pinna's relative distance.
		if(this.get("Broken") != null){
			brokenRelativePos = getParam().pinnaeParameter.pinnae_breaking_point.evaluate(relativeDistance);
			set("Broken",brokenRelativePos);
		}
		
		
		double area = 0;			
			
		// p counts elements as a double, so prc is the percentage along the pinna at each
		// element's base; with 4 elements that gives 0, 25, 50 and 75.
		for(ArchiNode node : components){
			
			prc = p/nbElem * 100.0;
			
			elem_width =  width * width_shape.evaluate(prc);
			elem_height =  height * height_shape.evaluate(prc);
			
			node.set(defaultWidthAttribute, elem_width);
			node.set(defaultHeightAttribute, elem_height);
			
			// w1 is the hypotenuse of half the width and the height at the element base, and w2 is
			// the same measure at the element top.
			double w1 = Math.sqrt(Math.pow(elem_width/2,2) +  Math.pow(elem_height,2));
			double w2 = 0.0;
			
			// Only the last element gets explicit top sizes, taken from the shape curves at 100%.
			// Every other element measures w2 at the next element's base percentage.
			if(p==nbElem - 1){										
				node.set(defaultTopWidthAttribute, width * width_shape.evaluate(100.0));
				node.set(defaultTopHeightAttribute, height * height_shape.evaluate(100.0));
				w2 = Math.sqrt(Math.pow((width * width_shape.evaluate(100.0))/2,2) +  Math.pow((height * height_shape.evaluate(100.0)),2));
			}
			else{
				
				double n=0.0;
					n = (p+1)/nbElem * 100.0;				
					w2 = Math.sqrt(Math.pow((width * width_shape.evaluate(n))/2,2) +  Math.pow((height * height_shape.evaluate(n)),2));
			}			
				
			// For example, element length 5 with w1 1 and w2 0.8 gives an area of 9.
			double area_loc = elem_length * (w1+w2);
			
			double biomass = 0.0;
			
			// Biomass is the area times the density for this pinna type; a type outside the three
			// branches leaves biomass at 0.
			if(type.equals(PTPlant.PINNAE1)){								
				biomass = area_loc * getParam().palmTreeParameter.palm_pinnae1_density;
			}
			else if(type.equals(PTPlant.PINNAE2)){
				biomass = area_loc * getParam().palmTreeParameter.palm_pinnae2_density;				
			}
			else if(type.equals(PTPlant.PINNAE3)){					
				biomass = area_loc * getParam().palmTreeParameter.palm_pinnae3_density;					
			}
			
			node.set("Area", area_loc);
			// Biomass is stored divided by 1000, and the element's relative distance is stored as
			// a percentage from 0 to 100, unlike the pinna's own value.
			node.set("Biomass", biomass/1000.0);
			node.set(relativeDistanceAttribute,prc);		
			
			p += 1.0;
		}		
	}
}
