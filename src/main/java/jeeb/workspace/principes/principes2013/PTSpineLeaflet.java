/*
 * Computes where one spine or leaflet sits on a frond rachis, and what shape it has, each time the
 * geometry is updated. updateGeometry reads the pinna parameters and picks insertion angles from
 * the OrientationType attribute (middle, lower or upper). It derives a vertical angle from the
 * rotation angle, mirrors the angles for the left side, then sets length, width and height. If the
 * node has no linked components yet, it creates its scale elements; on every call it sizes them
 * along the width and height shape curves and, except for a single 2D leaflet, sets an
 * age-dependent stiffness. In ONE_FROND_2D mode the values come straight from the parameter
 * curves; otherwise they are drawn from the frond's shared random generator, so the order of draws
 * fixes the result for a given seed.
 */
package jeeb.workspace.principes.principes2013;

import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.workspace.principes.PTParameter.StructureComplexity;

/**
 * A rachis element (spine or leaflet).
 * 
 */
public class PTSpineLeaflet extends PTArchiNode {

	/** The attribute storing the index of the pinna structure */
	public static final String orientationTypeAttribute = "OrientationType";

	/** The name of the group */
	public static final String groupNameAttribute = "GroupName";

	/** The relative distance on the rachis */
	public static final String relativeDistanceAttribute = "RelativeDistance";

	/** is spine on right or left side */
	private PTFrond.PinnaeWise wise;

	/**
	 * Default constructor
	 * 
	 * @param plant
	 *            the parent plant
	 * @param initAge
	 *            the initial age
	 * @param type
	 *            the orientation of the pinnae { PINNAE1,PINNAE2,PINNAE3 }
	 * @param wise
	 *            the side of the pinna on the rachis
	 */
	public PTSpineLeaflet(PTPlant plant, float initAge,
			PTFrond.PinnaeType type, PTFrond.PinnaeWise wise) {
		super(plant, initAge);

		// Maps the enum onto the plant's archi types; updateGeometry later chooses the element
		// type and shape curves by comparing against these same three values.
		switch (type) {
		case PINNAE1:
			this.type = PTPlant.PINNAE1;
			break;
		case PINNAE2:
			this.type = PTPlant.PINNAE2;
			break;
		case PINNAE3:
			this.type = PTPlant.PINNAE3;
			break;
		}

		// Pinnae use the width insertion mode of the geometry builder; updateGeometry never
		// changes it.
		this.set(ArchiNode.defaultInsertionAttribute,
				InsertionAnglesDelegate.InsertionMode.WIDTH);
		// updateGeometry uses the side to mirror angles and to set the Side attribute.
		this.wise = wise;
	}

	/**
	 * Updates the geometry
	 */
	@Override
	public void updateGeometry(float currentPlantAge) {
		// The generator belongs to the frond that holds the bearer, so all pinnae of that frond
		// draw from one sequence. Each gaussianSimulation call below consumes exactly one
		// nextDouble, so reordering or adding calls shifts every later value for the same seed.
		Random _random = ((PTFrond) this.getBearer().getComplex()).randomGeom;
		double horizontal_pinnae_insertion_angle = 0;
		double vertical_pinnae_insertion_angle = 0;
		double phasis_angle = 0;
		double phasis_angle_a = 0;
		double phasis_angle_b = 0;
		// RelativeDistance must already hold a Double on this node before this method runs; it is
		// the abscissa for every angle, ratio and std curve below.
		double relative_distance = (Double) this.get(relativeDistanceAttribute);
		PiecewiseFunction pinnae_middle_horizontal_insertion_angle = null;
		PiecewiseFunction pinnae_middle_rotation_insertion_angle = null;
		PiecewiseFunction pinnae_lower_horizontal_insertion_angle = null;
		PiecewiseFunction pinnae_lower_rotation_insertion_angle = null;
		PiecewiseFunction pinnae_upper_horizontal_insertion_angle = null;
		PiecewiseFunction pinnae_upper_rotation_insertion_angle = null;

		PiecewiseFunction pinnae_middle_horizontal_insertion_angle_std = null;
		PiecewiseFunction pinnae_middle_rotation_insertion_angle_std = null;
		PiecewiseFunction pinnae_lower_horizontal_insertion_angle_std = null;
		PiecewiseFunction pinnae_lower_rotation_insertion_angle_std = null;
		PiecewiseFunction pinnae_upper_horizontal_insertion_angle_std = null;
		PiecewiseFunction pinnae_upper_rotation_insertion_angle_std = null;

		PiecewiseFunction pinnae_length_std = null;
		PiecewiseFunction pinnae_width_std = null;
		PiecewiseFunction pinnae_height_std = null;

		PiecewiseFunction pinnae_width_shape = null;
		PiecewiseFunction pinnae_height_shape = null;

		// 0 : middle ; -1 : lower ; 1 : upper
		pinnae_middle_horizontal_insertion_angle = this.getParam().pinnaeParameter.pinnae_middle_horizontal_insertion_angle;
		pinnae_middle_horizontal_insertion_angle_std = this
				.getParam().pinnaeParameter.pinnae_middle_horizontal_insertion_angle_std;
		pinnae_middle_rotation_insertion_angle = this.getParam().pinnaeParameter.pinnae_middle_rotation_insertion_angle;
		pinnae_middle_rotation_insertion_angle_std = this
				.getParam().pinnaeParameter.pinnae_middle_rotation_insertion_angle_std;
		pinnae_lower_horizontal_insertion_angle = this.getParam().pinnaeParameter.pinnae_lower_horizontal_insertion_angle;
		pinnae_lower_horizontal_insertion_angle_std = this
				.getParam().pinnaeParameter.pinnae_lower_horizontal_insertion_angle_std;
		pinnae_lower_rotation_insertion_angle = this.getParam().pinnaeParameter.pinnae_lower_rotation_insertion_angle;
		pinnae_lower_rotation_insertion_angle_std = this
				.getParam().pinnaeParameter.pinnae_lower_rotation_insertion_angle_std;
		pinnae_upper_horizontal_insertion_angle = this.getParam().pinnaeParameter.pinnae_upper_horizontal_insertion_angle;
		pinnae_upper_horizontal_insertion_angle_std = this
				.getParam().pinnaeParameter.pinnae_upper_horizontal_insertion_angle_std;
		pinnae_upper_rotation_insertion_angle = this.getParam().pinnaeParameter.pinnae_upper_rotation_insertion_angle;
		pinnae_upper_rotation_insertion_angle_std = this
				.getParam().pinnaeParameter.pinnae_upper_rotation_insertion_angle_std;

		PiecewiseFunction pinnae_length = this.getParam().pinnaeParameter.pinnae_length;
		PiecewiseFunction pinnae_length_ratio = this
				.getParam().pinnaeParameter.pinnae_length_ratio;
		pinnae_length_std = this.getParam().pinnaeParameter.pinnae_length_std;

		// spine and leaflet shape
		PiecewiseFunction pinnae_width = this.getParam().pinnaeParameter.pinnae_width;
		PiecewiseFunction pinnae_width_ratio = this
				.getParam().pinnaeParameter.pinnae_width_ratio;
		pinnae_width_std = this.getParam().pinnaeParameter.pinnae_width_std;

		PiecewiseFunction pinnae_height = this.getParam().pinnaeParameter.pinnae_height;
		PiecewiseFunction pinnae_height_ratio = this
				.getParam().pinnaeParameter.pinnae_height_ratio;
		pinnae_height_std = this.getParam().pinnaeParameter.pinnae_height_std;

		pinnae_width_shape = null; // piecewise
		pinnae_height_shape = null; // piecewise
		ArchiType elemType = null;
		
		// The orientation group picks both the type of the elements created below and the width
		// and height shape curves; a type other than the three leaves all of them null.
		if (this.type.equals(PTPlant.PINNAE1)) {
			elemType = PTPlant.PINNAE1_ELEMENT;
			pinnae_width_shape = this.getParam().pinnaeParameter.pinnae_width_shape1;
			pinnae_height_shape = this.getParam().pinnaeParameter.pinnae_height_shape1;

		} else if (this.type.equals(PTPlant.PINNAE2)) {
			elemType = PTPlant.PINNAE2_ELEMENT;
			pinnae_width_shape = this.getParam().pinnaeParameter.pinnae_width_shape2;
			pinnae_height_shape = this.getParam().pinnaeParameter.pinnae_height_shape2;

		} else if (this.type.equals(PTPlant.PINNAE3)) {
			elemType = PTPlant.PINNAE3_ELEMENT;
			pinnae_width_shape = this.getParam().pinnaeParameter.pinnae_width_shape3;
			pinnae_height_shape = this.getParam().pinnaeParameter.pinnae_height_shape3;
		}

		// 1. Insertion angles

		if (this.getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_FROND_2D)) {
			// OrientationType 0, -1 and 1 select the middle, lower and upper curves; any other
			// value leaves both angles at 0.
			if ((Integer) get(PTSpineLeaflet.orientationTypeAttribute) == 0) {
				horizontal_pinnae_insertion_angle = pinnae_middle_horizontal_insertion_angle
						.evaluate(relative_distance);
				phasis_angle = pinnae_middle_rotation_insertion_angle
						.evaluate(relative_distance);
			} else if ((Integer) get(PTSpineLeaflet.orientationTypeAttribute) == -1) {
				horizontal_pinnae_insertion_angle = pinnae_lower_horizontal_insertion_angle
						.evaluate(relative_distance);
				phasis_angle = pinnae_lower_rotation_insertion_angle
						.evaluate(relative_distance);
			} else if ((Integer) get(PTSpineLeaflet.orientationTypeAttribute) == 1) {
				horizontal_pinnae_insertion_angle = pinnae_upper_horizontal_insertion_angle
						.evaluate(relative_distance);
				phasis_angle = pinnae_upper_rotation_insertion_angle
						.evaluate(relative_distance);
			}
		} else {
			// Outside ONE_FROND_2D each curve gives a mean that is perturbed: gaussianSimulation
			// returns a uniform value in [mean - std/2, mean + std/2), so mean 40 with std 10
			// gives a value from 35 up to 45.
			if ((Integer) get(PTSpineLeaflet.orientationTypeAttribute) == 0) {
				horizontal_pinnae_insertion_angle = PTUtil
						.gaussianSimulation(
								pinnae_middle_horizontal_insertion_angle
										.evaluate(relative_distance),
								pinnae_middle_horizontal_insertion_angle_std
										.evaluate(relative_distance), _random);
				phasis_angle = PTUtil.gaussianSimulation(
						pinnae_middle_rotation_insertion_angle
								.evaluate(relative_distance),
						pinnae_middle_rotation_insertion_angle_std
								.evaluate(relative_distance), _random);
			} else if ((Integer) get(PTSpineLeaflet.orientationTypeAttribute) == -1) {
				horizontal_pinnae_insertion_angle = PTUtil
						.gaussianSimulation(
								pinnae_lower_horizontal_insertion_angle
										.evaluate(relative_distance),
								pinnae_lower_horizontal_insertion_angle_std
										.evaluate(relative_distance), _random);
				phasis_angle = PTUtil.gaussianSimulation(
						pinnae_lower_rotation_insertion_angle
								.evaluate(relative_distance),
						pinnae_lower_rotation_insertion_angle_std
								.evaluate(relative_distance), _random);
			} else if ((Integer) get(PTSpineLeaflet.orientationTypeAttribute) == 1) {
				horizontal_pinnae_insertion_angle = PTUtil
						.gaussianSimulation(
								pinnae_upper_horizontal_insertion_angle
										.evaluate(relative_distance),
								pinnae_upper_horizontal_insertion_angle_std
										.evaluate(relative_distance), _random);
				phasis_angle = PTUtil.gaussianSimulation(
						pinnae_upper_rotation_insertion_angle
								.evaluate(relative_distance),
						pinnae_upper_rotation_insertion_angle_std
								.evaluate(relative_distance), _random);
			}
		}
		// vertical angle is a linear function of the phasis angle
		if (this.getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_FROND_2D)) {
			// The vertical angle is a * phasis + b; for example a 0.5, b 10 and phasis 20 give 20.
			// It is computed before the left-side sign flip, so it always uses the unmirrored
			// phasis angle.
			vertical_pinnae_insertion_angle = this
					.getParam().pinnaeParameter.pinnae_phasis_angle_a
					* phasis_angle
					+ this.getParam().pinnaeParameter.pinnae_phasis_angle_b;
		} else {

			// Here the slope and the offset are themselves drawn per pinna, taking two more draws
			// after the two angle draws.
			phasis_angle_a = PTUtil.gaussianSimulation(
					this.getParam().pinnaeParameter.pinnae_phasis_angle_a,
					this.getParam().pinnaeParameter.pinnae_phasis_angle_a_std,
					_random);
			phasis_angle_b = PTUtil.gaussianSimulation(
					this.getParam().pinnaeParameter.pinnae_phasis_angle_b,
					this.getParam().pinnaeParameter.pinnae_phasis_angle_b_std,
					_random);
			vertical_pinnae_insertion_angle = phasis_angle_a * phasis_angle
					+ phasis_angle_b;
		}

		// 2. Position & orientation

		if (this.wise.equals(PTFrond.PinnaeWise.SL_RIGHT)) {
			this.set("Side", +1);
		} else {
			// Left-side pinnae mirror the horizontal and rotation angles here; the vertical angle
			// is mirrored separately when it is stored below.
			horizontal_pinnae_insertion_angle = -horizontal_pinnae_insertion_angle;
			phasis_angle = -phasis_angle;
			this.set("Side", -1);
		}

		// Ztoward
		this.set(ArchiNode.defaultRotBearerZAttribute,
				horizontal_pinnae_insertion_angle);
		// XUp
		this.set(ArchiNode.defaultRotLocalXAttribute, phasis_angle);

		// offset from bearer
		ArchiNode bearer_element = this.getBearer();
		// The border offset is a quarter of the bearer width, e.g. 0.5 for a bearer 2.0 wide.
		if (bearer_element != null) {
			this.set(ArchiNode.defaultBorderOffsetAttribute,
					(bearer_element.getWidth() / 2.0) * 0.5);
		}

		if (this.wise.equals(PTFrond.PinnaeWise.SL_RIGHT)) {
			this.set(ArchiNode.defaultRotBearerXAttribute,
					vertical_pinnae_insertion_angle);
		} else {
			this.set(ArchiNode.defaultRotBearerXAttribute,
					-vertical_pinnae_insertion_angle);
		}

		// spine/leaflet geometry
		int posOnStem = (int) this.initAge;

		// Maximum sizes are read at the pinna's initial age truncated to an int (12.7 gives 12),
		// so pinnae created at the same age share them; the ratio curves then scale them by
		// relative distance.
		double max_length = pinnae_length.evaluate(posOnStem); // length to use
		// for all the pinnae on the rachis
		double max_width = pinnae_width.evaluate(posOnStem);
		double max_height = pinnae_height.evaluate(posOnStem);
		double length = 0;

		if (this.getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_FROND_2D)) {
			length = pinnae_length_ratio.evaluate(relative_distance)
					* max_length;
		} else {
			// Math.abs keeps a draw that falls below zero from giving a negative length; width and
			// height below are handled the same way.
			length = Math.abs(PTUtil.gaussianSimulation(
					pinnae_length_ratio.evaluate(relative_distance)
							* max_length, pinnae_length_std
							.evaluate(relative_distance), _random));
		}

		this.setLength(length);

		// At the same time we initialize
		// the individual elements (only if not already done
		// :
		if (!this.hasLinkedComponents()) {
			// The element count is floor(length / unit + 1): length 10 with unit 3 gives 4
			// elements, and length 0 still gives 1. Elements are added only once, so later updates
			// keep that count even when the drawn length changes.
			int nbElem = (int) Math.floor(length
					/ this.getParam().palmTreeParameter.palm_geometry_length_unit3 + 1.0);
			try {
				for (int i = 0; i < nbElem; i++) {
					this.addComponent(new ArchiNode(elemType));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// spine width and height
		double width = 0.0;
		if (this.getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_FROND_2D)) {
			width = pinnae_width_ratio.evaluate(relative_distance) * max_width;

		} else {
			width = Math.abs(PTUtil.gaussianSimulation(
					pinnae_width_ratio.evaluate(relative_distance)
							* max_width, pinnae_width_std
							.evaluate(relative_distance), _random));
		}

		double height = 0.0;
		if (this.getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_FROND_2D)) {
			height = pinnae_height_ratio.evaluate(relative_distance)
					* max_height;
		} else {
			height = Math.abs(PTUtil.gaussianSimulation(
					pinnae_height_ratio.evaluate(relative_distance)
							* max_height, pinnae_height_std
							.evaluate(relative_distance), _random));
		}

		double pos = 0.0;
		double posInPercentage = 0.0;

		// width & height along the pinna follow the shape functions

		Collection<ArchiNode> components = this.getLinkedComponents();
		if (components == null) {
			System.out.println("Spine or leaflet components NULL !! ?");
		}
		int nbElem = components.size();

		double elem_width = 0.0;
		double elem_height = 0.0;
		float conicity = 1;

		for (ArchiNode node : components) {
			// pos is a double counted from 0, so for four elements posInPercentage runs 0, 25, 50,
			// 75; the 100 end is reached only through the top attributes of the last element.
			posInPercentage = pos / nbElem * 100.0;
			elem_width = width * pinnae_width_shape.evaluate(posInPercentage);
			elem_height = height * pinnae_height_shape.evaluate(posInPercentage);

			node.set(ArchiNode.defaultWidthAttribute, elem_width);
			node.set(ArchiNode.defaultHeightAttribute, elem_height);
			// Each element stores its own percentage position under the same RelativeDistance key
			// that the pinna uses for its place on the rachis.
			node.set(PTSpineLeaflet.relativeDistanceAttribute, posInPercentage);

			// Only the last element gets a top width and height, taken from the shape curves at
			// 100 percent, so the tip ends on the curves' end values.
			if (pos == (nbElem - 1)) {
				node.set(ArchiNode.defaultTopWidthAttribute, width
						* pinnae_width_shape.evaluate(100));
				node.set(ArchiNode.defaultTopHeightAttribute, height
						* pinnae_height_shape.evaluate(100));
			}
			pos++;
		}

		// Stiffness is skipped only in the single 2D leaflet mode; both 2D frond and full modes
		// set it.
		if (!this.getParam().palmTreeParameter.palm_structure_complexity
				.equals(StructureComplexity.ONE_LEAFLET_2D)) {
			// stiffness
			try {
				// With the pinna age as x, the interpolation returns the initial curve when x is
				// exactly 1 and the final curve once x reaches the stiffness duration. Otherwise
				// it builds a curve whose points move linearly from initial to final, with
				// randomised final values. The result is read at the pinna's relative distance on
				// the rachis.
				float currentAge = (currentPlantAge - this.initAge);
				PiecewiseFunction bendingInterpolatedAngle = PTUtil
						.computeInterpolatedPiecewiseFunction(
								this.getParam().pinnaeParameter.pinnae_initial_stiffness,
								this.getParam().pinnaeParameter.pinnae_final_stiffness,
								this.getParam().pinnaeParameter.pinnae_final_stiffness_std,
								_random,
								this.getParam().pinnaeParameter.pinnae_stiffness_duration,
								currentAge);

				this.set(ArchiNode.defaultStiffnessAttribute,
						bendingInterpolatedAngle.evaluate(relative_distance));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
