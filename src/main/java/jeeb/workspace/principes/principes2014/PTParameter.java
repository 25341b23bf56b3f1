/*
 * Holds every palm-tree simulation parameter as public fields, grouped into static nested
 * Serializable holder classes, one per organ or concern, and fills them from a CSV parameter file
 * read through CSVFile. readParameterFile first turns each non-comment row into a typed value in a
 * name-keyed map and throws one exception listing every row that failed to parse. It then lays an
 * optional map of forced values over the parsed ones and copies entries into fields by fixed key
 * names. The overridden getters and setters all read and write the palmTreeParameter group, so
 * their values persist until the next read overwrites them.
 */
package jeeb.workspace.principes.principes2014;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.util.CSVFile;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;

/**
 * Each group below pairs a nested holder class with an instance field initialised to a fresh
 * holder. Field initialisers run before any constructor body, so readParameterFile always writes
 * into groups that already exist and never has to create them. It assigns their fields in place
 * rather than replacing the group objects, so any reference to a group taken earlier sees the
 * values from a later read.
 */
@AutoUI(title = "Principes.paramaterFile", translation = "Principes.Labels")
public class PTParameter extends jeeb.workspace.principes.PTParameter implements Serializable{

    /**
     * Global settings, colours and densities. Most fields here are overwritten on every successful
     * read, but readParameterFile never assigns palm_aborted_inflo_frequency, palm_simulationMode,
     * banana_mode or sheath_mode. Those keep their initial values unless code outside the read
     * path changes them; banana_mode and sheath_mode also have setters further down.
     */
    @AutoUI(title = "Main parameters")
    public static class PalmTreeParameter implements Serializable {

	/**
	 * The initial 36 lasts only until a successful read, which always assigns this from
	 * SimulationAge. That assignment unboxes a Double, so the row must use type code F; an E row
	 * yields an Integer, whose cast fails with ClassCastException and is reported as a parameter
	 * error.
	 */
	@Editor
	public double palm_tree_age = 36;
	/**
	 * Replaced by the raw text of the PalmTreeName row, which must be an S row. If the key is
	 * absent, the reference cast stores null without any exception, and getTreeName then returns
	 * null.
	 */
	@Editor
	public String palm_tree_name = "PalmTree";
	/**
	 * Filled from ParameterFileVersion and exposed through getVersion. Like the name, it accepts a
	 * missing key silently and becomes null, because a plain reference cast does not check for
	 * presence.
	 */
	@Editor
	public String palm_version = "No version";
	/**
	 * Read from PalmTreeSex through an int cast that unboxes. A missing key therefore makes the
	 * read fail with the wrong-format message, and an F row fails with a parameter error because
	 * the stored value is a Double rather than an Integer.
	 */
	@Editor
	public int palm_tree_sex = 0;
	/**
	 * Replaced by the function parsed from the InflorescenceSex_1 row. The true passed to the
	 * constructor here is the same flag readParameterFile derives from a row's interpolation
	 * column when it equals 1.
	 */
	@Editor
	public PiecewiseFunction palm_female_inflo_frequency = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction palm_aborted_inflo_frequency = new PiecewiseFunction(true);
	/**
	 * readParameterFile picks the constant by position in StructureComplexity.values(), using the
	 * integer from SimulationStructureComplexity. For example, a cell of 0 selects the first
	 * declared constant and 1 the second. An index past the last constant raises
	 * ArrayIndexOutOfBoundsException, which surfaces as a parameter error.
	 */
	@Editor
	public StructureComplexity palm_structure_complexity = StructureComplexity.WHOLE_PALM_TREE;
	@Editor
	public SimulationMode palm_simulationMode = SimulationMode.STRUCTURAL;
	/**
	 * The three length units come from the F rows PalmGeometryLengthUnit_1 to _3 and are read back
	 * through getGeomLenghtUnit1 to 3. The matching setters change them only until the next read,
	 * which overwrites all three.
	 */
	@Editor
	public double palm_geometry_length_unit1 = 5;
	@Editor
	public double palm_geometry_length_unit2 = 5;
	@Editor
	public double palm_geometry_length_unit3 = 5;
	/**
	 * The seed comes from the E row SimulationSeed and is returned by getTreeRandomSeed. An E cell
	 * such as 7,9 is parsed as 7.9 and then truncated to 7 before it reaches this field.
	 */
	@Editor
	public int palm_tree_random_seed = 1;
	/**
	 * Read from PalmTreeLeafletChoice through an unboxing int cast. The key is therefore required
	 * for a successful read, and its row must use type code E.
	 */
	@Editor
	public int palm_leaflet_type = 0;
	/**
	 * Declared with a boxed type, as is the frequency below, so readParameterFile stores null
	 * without error when PalmTreeDeviationDirection_1 or _2 is missing. Primitive fields, by
	 * contrast, make the whole read fail when their key is absent.
	 */
	@Editor
	public Integer palm_deviation_direction_wise;
	@Editor
	public Double palm_deviation_direction_frequency;
	/**
	 * Assigned from SimulationStructureAge through an Integer cast, so a missing key leaves null
	 * here instead of failing the read. getStructureReference returns an int and unboxes this
	 * field, so it must be non-null whenever that getter is called.
	 */
	@Editor
	public Integer palm_structure_reference = 10;

	// Colors
	public Color palm_frondNervureColor;
	public Color palm_spearColor;
	public Color palm_stemColor;
	public Color palm_stumpColor;
	public Color palm_pinnae_1Color;
	public Color palm_pinnae_2Color;
	public Color palm_pinnae_3Color;
	public Color palm_inflo_stalkColor;
	public Color palm_inflo_bract_Color;
	public Color palm_inflo_spikeletColor;
	public Color palm_inflo_femaleFlowerColor;
	public Color palm_inflo_maleFlowerColor;
	public Color palm_inflo_fruitColor;

	// Densities
	public Double palm_frondnervure_density = 1.0;
	/**
	 * The densities all start at 1.0. readParameterFile replaces the whole block only when
	 * FrondNervureDensity is present. In that case any other density key that is missing becomes
	 * null rather than keeping 1.0.
	 */
	public Double palm_spear_density = 1.0;
	public Double palm_stem_density = 1.0;
	public Double palm_stump_density = 1.0;
	public Double palm_pinnae1_density = 1.0;
	public Double palm_pinnae2_density = 1.0;
	public Double palm_pinnae3_density = 1.0;
	public Double palm_inflostalk_density = 1.0;
	public Double palm_bract_density = 1.0;
	public Double palm_spikelet_density = 1.0;
	public Double palm_femaleflower_density = 1.0;
	public Double palm_maleflower_density = 1.0;
	public Double palm_fruit_density = 1.0;

	// Banana Mode
	@Editor
	public boolean banana_mode = false;

	// Sheath Mode
	@Editor
	public boolean sheath_mode = false;

	/**
	 * Returns an empty string for every instance, whatever the field values, so any text built
	 * from a group's toString shows nothing for it. The other groups follow the same pattern.
	 */
	public String toString() {
	    return "";
	}
    }
    /**
     * readParameterFile mutates this holder's fields directly, and every getter and setter of the
     * enclosing class goes through it. It is therefore the single shared store for the values the
     * parent type exposes.
     */
    @Editor(label = "Main parameters", elementClass = PalmTreeParameter.class)
    public PalmTreeParameter palmTreeParameter = new PalmTreeParameter();

    /****************************************************************************
     * Stem Parameters
     ****************************************************************************/
    @AutoUI(title = "Stem parameters")
    public static class StemParameter implements Serializable {

	/**
	 * Each PiecewiseFunction field in this group is replaced by the object parsed from its 2D row,
	 * so the initial instance is discarded after a read. If the key is absent, the field becomes
	 * null, because reference casts do not check for presence.
	 */
	@Editor
	public PiecewiseFunction stem_internode_length = new PiecewiseFunction(true);
	/**
	 * Starts from the two-number constructor rather than the boolean one. After a successful read
	 * it holds the StemInternodeLength_2 function, or null when that row is missing.
	 */
	@Editor
	public PiecewiseFunction stem_internode_length_std = new PiecewiseFunction(0,0);
	@Editor
	public PiecewiseFunction stem_internode_length_evol = new PiecewiseFunction(0,0);
	@Editor
	public PiecewiseFunction stem_internode_diameter_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stem_internode_diameter_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stem_internode_diameter_evol = new PiecewiseFunction(0,0);
	/**
	 * StemGrowthDirection_1 and _2 fill this pair through unboxing double casts. Both rows must
	 * therefore be present and typed F, or the whole read fails.
	 */
	@Editor
	public double stem_growth_initial_direction = 5;
	@Editor
	public double stem_growth_initial_direction_std = 5;
	/**
	 * The begin and end values, 30 and 75 at first, come from StemGrowthDirection_3 and _4 as E
	 * rows. A cell such as 30,9 becomes 30, because E parsing truncates toward zero.
	 */
	@Editor
	public int stem_growth_direction_begin_straightening = 30;
	@Editor
	public int stem_growth_direction_end_straightening = 75;
	/**
	 * The phyllotaxy mean and standard deviation come from StemPhyllotaxy_1 and _2. The two
	 * localisation functions below are read from FrondLocalisation_1 and
	 * InflorescenceLocalisation_1, even though they are declared in this stem group.
	 */
	@Editor
	public PiecewiseFunction stem_phyllotaxy = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction stem_phyllotaxy_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction frond_localisation = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction inflo_localisation = new PiecewiseFunction(false);

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Stem parameters")
    public StemParameter stemParameter = new StemParameter();

    /****************************************************************************
     * Arrow Parameters
     ****************************************************************************/
    @AutoUI(title = "Arrow parameters")
    public static class ArrowFrondParameter implements Serializable {

	/**
	 * Arrow values are taken from keys prefixed ArrowLifeSpan and ArrowFrond. The base diameter is
	 * read from ArrowFrondBaseDiameter and the bending angle from ArrowFrondBendingAngle.
	 */
	@Editor
	public PiecewiseFunction arrow_frond_life_span = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction arrow_frond_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction arrow_frond_length_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction arrow_frond_diameter = new PiecewiseFunction(true);
	/**
	 * This is a primitive double, so ArrowFrondInsertionAngle must be an F row that is present. An
	 * E row fails the cast with ClassCastException, which is reported as a parameter error.
	 */
	@Editor
	public double arrow_frond_insertion_angle = 20;
	@Editor
	public PiecewiseFunction arrow_frond_bending_angle = new PiecewiseFunction(false);

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Arrow parameters")
    public ArrowFrondParameter arrowFrondParameter = new ArrowFrondParameter();

    /****************************************************************************
     * Frond Nervure Parameters
     ****************************************************************************/
    @AutoUI(title = "Frond Nervure parameters")
    public static class FrondNervureParameter implements Serializable {
	/**
	 * The life span comes from FrondLifeSpan_1. For the insertion angle, the mean is read from
	 * FrondNervureInsertionAngle_1, the standard deviation from _3 and the evolution from
	 * FrondNervureInsertionAngleEvol_1; readParameterFile never reads a
	 * FrondNervureInsertionAngle_2 key.
	 */
	@Editor
	public PiecewiseFunction frond_life_span = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_insertion_angle_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_insertion_angle_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_insertion_angle_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_length_std = new PiecewiseFunction(false);
	/**
	 * The width and height sets each map four suffixes to these fields: _1 gives the mean, _2 the
	 * standard deviation, _3 the factor and _4 the evolution. For example, FrondNervureHeight_3
	 * fills frond_nervure_diameter_height_factor.
	 */
	@Editor
	public PiecewiseFunction frond_nervure_diameter_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_width_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_width_factor = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_width_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_height = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_height_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_height_factor = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_diameter_height_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_lateral_deviation = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_lateral_deviation_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_lateral_deviation_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_rotation_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_rotation_angle_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_rotation_angle_evol = new PiecewiseFunction(true);
	/**
	 * FrondNervureBendingAngle_1 to _3 fill the initial bending angle, the final bending angle and
	 * the final standard deviation. Suffix _4 feeds the int field below.
	 */
	@Editor
	public PiecewiseFunction frond_nervure_initial_bending_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_final_bending_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction frond_nervure_final_bending_angle_std = new PiecewiseFunction(true);
	/**
	 * This is an int filled from FrondNervureBendingAngle_4 through an unboxing cast. The row must
	 * therefore exist and use type code E.
	 */
	@Editor
	public int frond_nervure_bending_duration_angle = 0;

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Frond Nervure parameters")
    public FrondNervureParameter frondNervureParameter = new FrondNervureParameter();

    /****************************************************************************
     * Pinnae Parameters
     ****************************************************************************/
    @AutoUI(title = "Pinnae parameters")
    public static class PinnaeParameter implements Serializable {
	/**
	 * The localisation keys use a two-digit suffix. The first digit selects the petiole (0) or
	 * pinnae group 1 to 3, and the second selects the mean (1), standard deviation (2) or
	 * evolution (3). For example, PinnaeLocalisation_22 fills pinnae_2_localisation_mean_std.
	 */
	@Editor
	public PiecewiseFunction petiole_localisation_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction petiole_localisation_mean_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction petiole_localisation_evol = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_1_localisation_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_1_localisation_mean_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_1_localisation_evol = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_2_localisation_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_2_localisation_mean_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_2_localisation_evol = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_3_localisation_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_3_localisation_mean_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_3_localisation_evol = new PiecewiseFunction(false);
	/**
	 * The four group probabilities are read from PinnaeGroupFrequency_1 to _4, in order. Each one
	 * is null after a read whose file lacks that key.
	 */
	@Editor
	public PiecewiseFunction pinnae_group_probability_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_group_probability_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_group_probability_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_group_probability_4 = new PiecewiseFunction(false);
	/**
	 * PinnaeDistance_1 and _2 fill the inter-group distance and its standard deviation.
	 * PinnaeDistance_3 and _4 fill the intra-group pair declared below.
	 */
	@Editor
	public PiecewiseFunction pinnae_inter_groups_distance = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_inter_groups_distance_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_intra_groups_distance = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_intra_groups_distance_std = new PiecewiseFunction(false);
	/**
	 * For the upper, middle and lower sets, suffixes _1 and _2 fill the horizontal angle and its
	 * standard deviation. Suffixes _3 and _4 fill the rotation pair and _5 and _6 the vertical
	 * pair, which does not follow the order the fields are declared in here.
	 */
	@Editor
	public PiecewiseFunction pinnae_upper_horizontal_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_upper_horizontal_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_upper_vertical_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_upper_vertical_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
        public PiecewiseFunction pinnae_upper_rotation_insertion_angle = new PiecewiseFunction(false);
        @Editor
        public PiecewiseFunction pinnae_upper_rotation_insertion_angle_std = new PiecewiseFunction(false);	
	@Editor
	public PiecewiseFunction pinnae_middle_horizontal_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_middle_horizontal_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_middle_vertical_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_middle_vertical_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
        public PiecewiseFunction pinnae_middle_rotation_insertion_angle = new PiecewiseFunction(false);
        @Editor
        public PiecewiseFunction pinnae_middle_rotation_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_lower_horizontal_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_lower_horizontal_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_lower_vertical_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction pinnae_lower_vertical_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
        public PiecewiseFunction pinnae_lower_rotation_insertion_angle = new PiecewiseFunction(false);
        @Editor
        public PiecewiseFunction pinnae_lower_rotation_insertion_angle_std = new PiecewiseFunction(false);
	/**
	 * A single evolution function, read from PinnaeInsertionAngleEvol_1, serves all nine
	 * insertion-angle fields above.
	 */
	@Editor
	public PiecewiseFunction pinnae_insertion_angle_evol = new PiecewiseFunction(false);
	/**
	 * PinnaeLength_1 to _3 fill the mean, ratio and standard deviation, and PinnaeLengthEvol_1
	 * fills the evolution. Width and height both map _1 to _3 the same way and add three shape
	 * functions from _4 to _6.
	 */
	@Editor
	public PiecewiseFunction pinnae_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_length_ratio = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_length_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_length_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_width_ratio = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_width_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_width_shape1 = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_width_shape2 = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_width_shape3 = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_height = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_height_ratio = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_height_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_height_shape1 = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_height_shape2 = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_height_shape3 = new PiecewiseFunction(true);
	/**
	 * Stiffness uses PinnaeStiffness_1 and _2 for the final value and its standard deviation. The
	 * evolution comes from a separate PinnaeStiffnessEvol_1 key.
	 */
	@Editor
	public PiecewiseFunction pinnae_final_stiffness = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_final_stiffness_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_stiffness_evol = new PiecewiseFunction(true);
	/**
	 * PinnaeBreaking_1 to _3 fill the breaking point, its standard deviation and its frequency, in
	 * that order.
	 */
	@Editor
	public PiecewiseFunction pinnae_breaking_point = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_breaking_point_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pinnae_breaking_point_frequency = new PiecewiseFunction(true);

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Pinnae parameters")
    public PinnaeParameter pinnaeParameter = new PinnaeParameter();

    /****************************************************************************
     * Stump Parameters
     ****************************************************************************/
    @AutoUI(title = "Stump parameters")
    public static class StumpParameter implements Serializable {
	/**
	 * StumpLength_1 and _2 fill the length pair, and StumpLifeSpan_1 fills the life span.
	 */
	@Editor
	public PiecewiseFunction stump_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stump_length_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stump_life_span = new PiecewiseFunction(true);

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Stump parameters")
    public StumpParameter stumpParameter = new StumpParameter();

    
    /****************************************************************************
     * Inflo Parameters
     ****************************************************************************/
    @AutoUI(title = "Inflo parameters")
    public static class InfloParameter implements Serializable {
	/**
	 * InfloLifeSpan_1 fills the life span and InfloLifeSpan_2 fills the dormancy function, so both
	 * come from rows under the same key prefix.
	 */
	@Editor
	public PiecewiseFunction inflo_life_span = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction inflo_dormancy = new PiecewiseFunction(true);
	/**
	 * For the stalk insertion angle, the mean comes from StalkInsertionAngle_1 and the standard
	 * deviation from _3, matching the pattern used for frond nervures. The evolution comes from
	 * StalkInsertionAngleEvol_1.
	 */
	@Editor
	public PiecewiseFunction stalk_insertion_angle_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_insertion_angle_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_insertion_angle_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_length_std = new PiecewiseFunction(false);
	/**
	 * StalkWidth and StalkHeight each map _1, _2 and _3 to the mean, standard deviation and
	 * factor. Unlike the frond nervure groups, they have no _4 evolution entry.
	 */
	@Editor
	public PiecewiseFunction stalk_diameter_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_diameter_width_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction stalk_diameter_width_factor = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_diameter_height = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_diameter_height_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction stalk_diameter_height_factor = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_lateral_deviation = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_lateral_deviation_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_lateral_deviation_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_rotation_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_rotation_angle_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_rotation_angle_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_initial_bending_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_final_bending_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction stalk_final_bending_angle_std = new PiecewiseFunction(true);
	/**
	 * This int is filled from StalkBendingAngle_4 through an unboxing cast. The read fails if that
	 * row is missing or is not an E row.
	 */
	@Editor
	public int stalk_bending_duration_angle = 0;

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Inflo parameters")
    public InfloParameter infloParameter = new InfloParameter();

    
     
    /****************************************************************************
     * Bract Parameters
     ****************************************************************************/
    @AutoUI(title = "Bract parameters")
    public static class BractParameter implements Serializable {
	/**
	 * The bract count starts at 1 and is replaced by BractNumber_1, which must be an E row. A cell
	 * of 2,6 yields 2, because E values are truncated.
	 */
	@Editor
	public int bract_number = 1;
	/**
	 * The bract localisation and phyllotaxy pairs come from BractLocalisation_1/_2 and
	 * BractPhyllotaxy_1/_2. The distance pair comes from BractDistance_1/_2.
	 */
	@Editor
	public PiecewiseFunction bract_localisation = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_localisation_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_distance = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_distance_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_insertion_angle_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_insertion_angle_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_insertion_angle_evol = new PiecewiseFunction(true);
	/**
	 * The bract length has three sources: BractLength_1 for the mean, BractLength_2 for the
	 * standard deviation, and BractLengthEvol_1 for the evolution.
	 */
	@Editor
	public PiecewiseFunction bract_nervure_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_length_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction bract_nervure_length_evol = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction bract_nervure_diameter_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_diameter_width_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction bract_nervure_diameter_width_factor = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_diameter_height = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_diameter_height_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction bract_nervure_diameter_height_factor = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_lateral_deviation = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_lateral_deviation_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_lateral_deviation_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_rotation_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_rotation_angle_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_rotation_angle_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_initial_bending_angle = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_nervure_final_bending_angle = new PiecewiseFunction(true);
	@Editor					      
	public PiecewiseFunction bract_nervure_final_bending_angle_std = new PiecewiseFunction(true);
	/**
	 * This int is read from BractBendingAngle_4 and needs an E row that is present. The three
	 * bending functions above come from _1 to _3.
	 */
	@Editor				
	public int bract_nervure_bending_duration_angle = 0;
	@Editor
	public PiecewiseFunction bract_phyllotaxy_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction bract_phyllotaxy_std = new PiecewiseFunction(true);

	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Bract parameters")
    public BractParameter bractParameter = new BractParameter();
 
     
    /****************************************************************************
     * Spikelet Parameters
     ****************************************************************************/
    @AutoUI(title = "Spikelet parameters")
    public static class SpikeletParameter implements Serializable {
	/**
	 * Localisation follows the pinnae two-digit scheme: SpikeletLocalisation_0x fills the
	 * pedoncule fields and SpikeletLocalisation_1x the spikelet fields. The second digit selects
	 * mean, standard deviation or evolution.
	 */
	@Editor
	public PiecewiseFunction pedoncule_localisation = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pedoncule_localisation_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction pedoncule_localisation_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_localisation = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_localisation_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_localisation_evol = new PiecewiseFunction(true);
	/**
	 * SpikeletNumber_1 and _2 fill the pseudo-number pair. SpikeletDistance_1 to _4 fill the
	 * inter-pseudo distance and its standard deviation, then the intra-pseudo distance and its
	 * standard deviation.
	 */
	@Editor
	public PiecewiseFunction spikelet_pseudo_number_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_pseudo_number_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_inter_pseudo_distance = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_inter_pseudo_distance_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_intra_pseudo_distance = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_intra_pseudo_distance_std = new PiecewiseFunction(false);
	/**
	 * For the spikelet insertion angle, the mean comes from SpikeletInsertionAngle_1, the standard
	 * deviation from _3 and the evolution from SpikeletInsertionAngleEvol_1.
	 */
	@Editor
	public PiecewiseFunction spikelet_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_insertion_angle_evol = new PiecewiseFunction(false);
	/**
	 * Although the vertical pair is declared first, SpikeletDivergenceAngle_1 and _2 fill the
	 * horizontal angle and its standard deviation. _3 and _4 fill the vertical pair.
	 */
	@Editor
	public PiecewiseFunction spikelet_divergence_vertical_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_divergence_vertical_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_divergence_horizontal_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction spikelet_divergence_horizontal_angle_std = new PiecewiseFunction(false);

	@Editor
	public PiecewiseFunction spikelet_divergence_evol = new PiecewiseFunction(false);
	/**
	 * SpikeletLength_1 to _3 fill the length mean, ratio and standard deviation.
	 * SpikeletDiameter_1 to _4 fill the width fields, including the width shape from _4.
	 */
	@Editor
	public PiecewiseFunction spikelet_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_length_ratio = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_length_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_length_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_width_ratio = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_width_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_width_shape = new PiecewiseFunction(true);
	/**
	 * Stiffness takes its final value and standard deviation from SpikeletStiffness_1 and _2, but
	 * its evolution from SpikeletStiffness_4. The zigzag pair below reads SpikeletZigzagAngle_1
	 * and _2.
	 */
	@Editor
	public PiecewiseFunction spikelet_final_stiffness = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_final_stiffness_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_stiffness_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_zigzag = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_zigzag_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_phyllotaxy_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction spikelet_phyllotaxy_std = new PiecewiseFunction(true);
    
	

	public String toString() {
	    return "";
	}
    }
  
    @Editor(label = "Spikelet parameters")
    public SpikeletParameter spikeletParameter = new SpikeletParameter();
   
    
    /****************************************************************************
     * Flower Parameters
     ****************************************************************************/
    @AutoUI(title = "Flower parameters")
    public static class FlowerParameter implements Serializable {
	/**
	 * Fields named mixt read keys that begin with MixedFlower. For example,
	 * flower_mixt_localisation_ratio_type comes from MixedFlowerLocalisation_3, and its standard
	 * deviation comes from _4.
	 */
	@Editor
	public PiecewiseFunction flower_male_localisation_type_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_localisation_type_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_localisation_type_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_localisation_type_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_localisation_type_mean = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_localisation_type_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_localisation_ratio_type = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_localisation_ratio_type_std = new PiecewiseFunction(false);
	/**
	 * For the female, male and mixed groups, suffixes _1 to _4 of the GroupFrequency and Distance
	 * keys fill the matching numbered fields. For example, MaleFlowerDistance_3 fills
	 * flower_male_distance_3.
	 */
	@Editor
	public PiecewiseFunction flower_female_group_frequency_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_group_frequency_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_group_frequency_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_group_frequency_4 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_distance_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_distance_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_distance_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_female_distance_4 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_group_frequency_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_group_frequency_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_group_frequency_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_group_frequency_4 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_distance_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_distance_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_distance_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_male_distance_4 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_group_frequency_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_group_frequency_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_group_frequency_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_group_frequency_4 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_distance_1 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_distance_2 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_distance_3 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction flower_mixt_distance_4 = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction male_flower_life_span = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_life_span = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction male_flower_phyllotaxy_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction male_flower_phyllotaxy_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_phyllotaxy_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_phyllotaxy_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction mixt_flower_phyllotaxy_mean = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction mixt_flower_phyllotaxy_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction male_flower_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction male_flower_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction female_flower_insertion_angle = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction female_flower_insertion_angle_std = new PiecewiseFunction(false);
	@Editor
	public PiecewiseFunction male_flower_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction male_flower_length_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_length = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_length_std = new PiecewiseFunction(true);
	/**
	 * The flower width fields are read from MaleFlowerDiameter and FemaleFlowerDiameter keys. The
	 * female length and width evolutions come from FemaleFlowerLengthEvol_1 and
	 * FemaleFlowerDiameterEvol_1.
	 */
	@Editor
	public PiecewiseFunction male_flower_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction male_flower_width_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_width = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_width_std = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_length_evol = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_width_evol = new PiecewiseFunction(true);
	/**
	 * The fruit probability pair is read from FruitLocalisation_1 and _2.
	 */
	@Editor
	public PiecewiseFunction female_flower_fruit_proba = new PiecewiseFunction(true);
	@Editor
	public PiecewiseFunction female_flower_fruit_proba_std = new PiecewiseFunction(true);
	
	
	
	
	
	
	public String toString() {
	    return "";
	}
    }
    @Editor(label = "Flower parameters")
    public FlowerParameter flowerParameter = new FlowerParameter();

    /***********************************************************************************************
     * 
     * Principes class
     * 
     ********************************************************************************************** */

    public PTParameter(String parameterFilePath) throws Exception{
	// Passes null as the forced map, so every field value comes from the file alone. Any parse or
	// assignment failure propagates out of the constructor, and no object is returned.
	readParameterFile(parameterFilePath, null);
    }

    /**
     * Builds the parameters from the file and then lays forcedParameters over the parsed values
     * before any field is assigned. For example, a map holding SimulationSeed mapped to Integer 7
     * gives seed 7 whatever the file says. A forced value must already have the Java type that the
     * later cast for its key expects.
     */
    public PTParameter(String parameterFilePath, HashMap<String, Object> forcedParameters) throws Exception{
	readParameterFile(parameterFilePath, forcedParameters);
    }

    /***********************************************************************************************
     * 
     * Read the parameter file and give values to parameter object
     * 
     ********************************************************************************************** */
    public void readParameterFile(String path, HashMap<String, Object> forcedParameters) throws Exception{

	// Works in two phases. The first parses rows into this map, keyed by the name in column 1. The
	// second copies map entries into fields. A parsing error stops the method before the second
	// phase starts, so no field changes. An assignment error stops it partway, so fields assigned
	// before the failing key keep their new values and later fields keep their old ones.
	HashMap<String, Object> parameters = new HashMap<String, Object>();
	CSVFile file;
	try {
	    // Opening a path that does not exist raises FileNotFoundException, which the handler below
	    // prints and then rethrows unchanged.
	    file = new CSVFile(path);

	    // Problems from several rows are collected in this string, one line per problem. The
	    // caller then receives a single exception that reports all of them at once instead of only
	    // the first.
	    String errors = "";
	    for (int r = 0; r < file.getRowsCount(); r++) {
		// Rows whose first cell is exactly # are skipped. In other rows, column 1 holds the name,
		// column 3 the type code and column 9 onward the values. Rows whose type code is not E, F,
		// S, C or 2D are ignored without any error.
		if (!file.getData(r, 0).equals("#")) {

		    String paramName = file.getData(r, 1);
		    String paramType = file.getData(r, 3);
		    // This one-based row index exists only so error messages can point the user to a row.
		    int lineNumber = r + 1;

		    // An E value is parsed as a double and then truncated toward zero into an Integer.
		    // Commas become dots, so 12,8 gives 12, -2,5 gives -2, and 1e10 saturates at
		    // Integer.MAX_VALUE. A cell written with both separators, such as 1.234,5, becomes
		    // 1.234.5 and is recorded as a parsing error.
		    if (paramType.equals("E")) {
			try {
			    Integer paramValue = (int) Double.parseDouble(file.getData(r, 9).replaceAll(",", "."));
			    parameters.put(paramName, paramValue);
			} catch (NumberFormatException e) {
			    errors += "Parsing error line = " + lineNumber + " for parameter = " + paramName + " : "
				    + e.getMessage() + "\n";
			}
		    } else if (paramType.equals("F")) {
			try {
			    // An F value keeps its fraction as a Double. Unlike an E value, it satisfies the
			    // double casts in the assignment phase and fails the int casts there.
			    Double paramValue = Double.parseDouble(file.getData(r, 9).replaceAll(",", "."));
			    parameters.put(paramName, paramValue);
			} catch (NumberFormatException e) {
			    errors += "Parsing error line = " + lineNumber + " for parameter = " + paramName + " : "
				    + e.getMessage() + "\n";
			}
		    } else if (paramType.equals("S")) {
			// An S value stores the cell text exactly as CSVFile returns it, with no comma
			// replacement and no check.
			parameters.put(paramName, file.getData(r, 9));
		    } else if (paramType.equals("C")) {
			// The red, green and blue channels come from columns 9 to 11, each truncated to an
			// int. This branch sits outside any inner try, so a malformed channel's
			// NumberFormatException escapes the method directly and is not collected in the error
			// text. A channel outside 0 to 255 makes the Color constructor throw
			// IllegalArgumentException.
			Integer paramR = (int) Double.parseDouble(file.getData(r, 9).replaceAll(",", "."));
			Integer paramG = (int) Double.parseDouble(file.getData(r, 10).replaceAll(",", "."));
			Integer paramB = (int) Double.parseDouble(file.getData(r, 11).replaceAll(",", "."));
			Color color = new Color(paramR, paramG, paramB);
			parameters.put(paramName, color);
		    } else if (paramType.equals("2D")) {
			try {
			    // Column 6 is parsed with Integer.parseInt, so it must be a plain whole number. A
			    // value of 1 sets the constructor flag to true, and any other integer sets it to
			    // false. A cell of 1,0 becomes 1.0, which parseInt rejects, so the row is recorded
			    // as a parsing error.
			    int interpolation = Integer.parseInt(file.getData(r, 6).replaceAll(",", "."));
			    PiecewiseFunction function = new PiecewiseFunction(interpolation == 1);
			    double nbValueDouble = Double.parseDouble(file.getData(r, 7).replaceAll(",", "."));
			    // A fractional count is recorded as an error, but the row is still processed with
			    // the truncated count. For example, 3.5 logs an error, reads three pairs and
			    // stores the function. The whole read still fails when the collected errors are
			    // thrown.
			    if (nbValueDouble % 1 != 0) {
				errors += "Parsing error line = " + lineNumber + " for parameter = " + paramName
					+ " : Nb value = " + nbValueDouble + "\n";
			    }
			    int nbValue = (int) nbValueDouble;

			    // Empty cells are skipped and do not count as values
			    for (int i = 0; i < nbValue; i++) {
				// An empty position cell raises the loop bound, so it does not use up one of the
				// pairs. For example, with a count of 2 and column 8 empty, the bound becomes 3
				// and the points come from columns 10/11 and 12/13. Each empty cell moves the scan
				// one pair further along the row.
				if (file.getData(r, 8 + 2 * i).isEmpty()) {
				    nbValue++;
				} else {
				    // Positions sit in the even columns from 8 and values in the following odd
				    // columns. Control points are added in the order they appear in the row.
				    double pos = Double.parseDouble(file.getData(r, 8 + 2 * i).replaceAll(",", "."));
				    double value = Double.parseDouble(file.getData(r, 8 + 2 * i + 1).replaceAll(",", "."));
				    function.addControlPoint(new Point2D.Double(pos, value));
				}
			    }

			    // The function is stored even when a count error was recorded for this row,
			    // because only an exception skips this line.
			    parameters.put(paramName, function);
			} catch (NumberFormatException e) {
			    errors += "Parsing error line = " + lineNumber + " for parameter = " + paramName + " : "
				    + e.getMessage() + "\n";

			} catch (Exception e) {
			    errors += "Parsing error line = " + lineNumber + " for parameter = " + paramName + " : "
				    + e.getMessage() + "\n";
			}
		    }
		}
	    }

	    // The errors are thrown only after every row has been scanned, and before the forced
	    // values and field assignment. The object's fields therefore stay exactly as they were
	    // whenever any parsing error occurs.
	    if (!errors.isEmpty()) {
		throw new Exception(errors);
	    }

	} catch (FileNotFoundException e1) {
	    // The stack trace is printed before the exception is rethrown. The caller still receives
	    // the original FileNotFoundException, which is never wrapped.
	    e1.printStackTrace();
	    throw e1;
	}
	if(forcedParameters != null){
	    // Forced entries replace parsed entries that have the same key and add keys the file
	    // lacks. A null map skips this merge, so the file alone supplies the values.
	    parameters.putAll(forcedParameters);
	}

	// The assignments rely on casts. Reference casts to String, Color, PiecewiseFunction, Integer
	// or Double store null for a missing key. Primitive int and double casts unbox, so a missing
	// key throws NullPointerException, and a value of the other boxed type throws
	// ClassCastException.
	try {
	    // Palm Parameters
	    palmTreeParameter.palm_tree_name = (String) parameters.get("PalmTreeName");
	    palmTreeParameter.palm_version = (String) parameters.get("ParameterFileVersion");
	    palmTreeParameter.palm_tree_age = (double) parameters.get("SimulationAge");
	    palmTreeParameter.palm_tree_sex = (int) parameters.get("PalmTreeSex");
	    palmTreeParameter.palm_female_inflo_frequency = (PiecewiseFunction) parameters.get("InflorescenceSex_1");
	    palmTreeParameter.palm_tree_random_seed = (int) parameters.get("SimulationSeed");
	    StructureComplexity[] structComplex = StructureComplexity.values();
	    // The integer is used as an index into the enum's declared constants, so reordering
	    // StructureComplexity changes what existing files select.
	    palmTreeParameter.palm_structure_complexity = structComplex[(int) parameters.get("SimulationStructureComplexity")];
	    palmTreeParameter.palm_geometry_length_unit1 = (double) parameters.get("PalmGeometryLengthUnit_1");
	    palmTreeParameter.palm_geometry_length_unit2 = (double) parameters.get("PalmGeometryLengthUnit_2");
	    palmTreeParameter.palm_geometry_length_unit3 = (double) parameters.get("PalmGeometryLengthUnit_3");
	    // These boxed casts never unbox, so a missing direction or structure-age key leaves null
	    // here instead of failing the read.
	    palmTreeParameter.palm_deviation_direction_wise = (Integer) parameters.get("PalmTreeDeviationDirection_1");
	    palmTreeParameter.palm_deviation_direction_frequency = (Double) parameters.get("PalmTreeDeviationDirection_2");
	    palmTreeParameter.palm_structure_reference = (Integer) parameters.get("SimulationStructureAge");
	    palmTreeParameter.palm_leaflet_type = (int) parameters.get("PalmTreeLeafletChoice");
	    
	    // Each colour is null when its C row is absent, and a value stored under a colour key with
	    // another type fails the cast with ClassCastException.
	    palmTreeParameter.palm_frondNervureColor = (Color) parameters.get("FrondNervureColor");
	    palmTreeParameter.palm_spearColor = (Color) parameters.get("SpearColor");
	    palmTreeParameter.palm_stemColor = (Color) parameters.get("StemColor");
	    palmTreeParameter.palm_stumpColor = (Color) parameters.get("StumpColor");
	    palmTreeParameter.palm_pinnae_1Color = (Color) parameters.get("Pinnae_1Color");
	    palmTreeParameter.palm_pinnae_2Color = (Color) parameters.get("Pinnae_2Color");
	    palmTreeParameter.palm_pinnae_3Color = (Color) parameters.get("Pinnae_3Color");
	    palmTreeParameter.palm_inflo_stalkColor = (Color) parameters.get("Inflo_StalkColor");
	    palmTreeParameter.palm_inflo_bract_Color = (Color) parameters.get("Bract_Color");
	    palmTreeParameter.palm_inflo_spikeletColor = (Color) parameters.get("SpikeletColor");
	    palmTreeParameter.palm_inflo_femaleFlowerColor = (Color) parameters.get("FemaleFlowerColor");
	    palmTreeParameter.palm_inflo_maleFlowerColor = (Color) parameters.get("MaleFlowerColor");
	    palmTreeParameter.palm_inflo_fruitColor = (Color) parameters.get("FruitColor");
	    
	    // Only FrondNervureDensity decides whether the density block is read. Without it, all
	    // thirteen densities keep their current values. With it, each other density key that is
	    // missing sets its field to null.
	    if(parameters.get("FrondNervureDensity") != null){
		palmTreeParameter.palm_frondnervure_density = (Double) parameters.get("FrondNervureDensity");
		palmTreeParameter.palm_spear_density = (Double) parameters.get("SpearDensity");
		palmTreeParameter.palm_stem_density = (Double) parameters.get("StemDensity");
		palmTreeParameter.palm_stump_density = (Double) parameters.get("StumpDensity");
		palmTreeParameter.palm_pinnae1_density = (Double) parameters.get("Pinnae_1Density");
		palmTreeParameter.palm_pinnae2_density = (Double) parameters.get("Pinnae_2Density");
		palmTreeParameter.palm_pinnae3_density = (Double) parameters.get("Pinnae_3Density");
		palmTreeParameter.palm_inflostalk_density = (Double) parameters.get("InfloStalkDensity");
		palmTreeParameter.palm_bract_density = (Double) parameters.get("BractDensity");
		palmTreeParameter.palm_spikelet_density = (Double) parameters.get("SpikeletDensity");
		palmTreeParameter.palm_femaleflower_density = (Double) parameters.get("FemaleFlowerDensity");
		palmTreeParameter.palm_maleflower_density = (Double) parameters.get("MaleFlowerDensity");
		palmTreeParameter.palm_fruit_density = (Double) parameters.get("FruitDensity");
	    }
	    
	    // Stem Parameters
	    stemParameter.stem_growth_initial_direction = (double) parameters.get("StemGrowthDirection_1");
	    // StemGrowthDirection_1 and _2 unbox as doubles and _3 and _4 as ints. All four rows must
	    // be present, with F for the first two and E for the last two.
	    stemParameter.stem_growth_initial_direction_std = (double) parameters.get("StemGrowthDirection_2");
	    stemParameter.stem_growth_direction_begin_straightening = (int) parameters.get("StemGrowthDirection_3");
	    stemParameter.stem_growth_direction_end_straightening = (int) parameters.get("StemGrowthDirection_4");
	    stemParameter.stem_internode_length = (PiecewiseFunction) parameters.get("StemInternodeLength_1");
	    stemParameter.stem_internode_length_std = (PiecewiseFunction) parameters.get("StemInternodeLength_2");
	    stemParameter.stem_internode_length_evol = (PiecewiseFunction) parameters.get("StemInternodeLengthEvol_1");
	    stemParameter.stem_internode_diameter_mean = (PiecewiseFunction) parameters.get("StemInternodeDiameter_1");
	    stemParameter.stem_internode_diameter_std = (PiecewiseFunction) parameters.get("StemInternodeDiameter_2");
	    stemParameter.stem_internode_diameter_evol = (PiecewiseFunction) parameters.get("StemInternodeDiameterEvol_1");

	    stemParameter.stem_phyllotaxy = (PiecewiseFunction) parameters.get("StemPhyllotaxy_1");
	    stemParameter.stem_phyllotaxy_std = (PiecewiseFunction) parameters.get("StemPhyllotaxy_2");
	    stemParameter.frond_localisation = (PiecewiseFunction) parameters.get("FrondLocalisation_1");
	    stemParameter.inflo_localisation = (PiecewiseFunction) parameters.get("InflorescenceLocalisation_1");
	    // Arrow Frond Parameters
	    arrowFrondParameter.arrow_frond_life_span = (PiecewiseFunction) parameters.get("ArrowLifeSpan_1");
	    arrowFrondParameter.arrow_frond_length = (PiecewiseFunction) parameters.get("ArrowFrondLength_1");
	    arrowFrondParameter.arrow_frond_length_std = (PiecewiseFunction) parameters.get("ArrowFrondLength_2");
	    arrowFrondParameter.arrow_frond_diameter = (PiecewiseFunction) parameters.get("ArrowFrondBaseDiameter");
	    // This is the only double cast in the arrow group, so ArrowFrondInsertionAngle is the only
	    // arrow key whose absence fails the read.
	    arrowFrondParameter.arrow_frond_insertion_angle = (double) parameters.get("ArrowFrondInsertionAngle");
	    arrowFrondParameter.arrow_frond_bending_angle = (PiecewiseFunction) parameters.get("ArrowFrondBendingAngle");
	    // Frond Nervure Parameters
	    frondNervureParameter.frond_life_span = (PiecewiseFunction) parameters.get("FrondLifeSpan_1");
	    // The standard deviation is taken from suffix _3, skipping _2, and the same skip appears
	    // for stalk, bract and spikelet insertion angles.
	    frondNervureParameter.frond_nervure_insertion_angle_mean = (PiecewiseFunction) parameters
		    .get("FrondNervureInsertionAngle_1");
	    frondNervureParameter.frond_nervure_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("FrondNervureInsertionAngle_3");
	    frondNervureParameter.frond_nervure_insertion_angle_evol = (PiecewiseFunction) parameters
		    .get("FrondNervureInsertionAngleEvol_1");

	    frondNervureParameter.frond_nervure_length = (PiecewiseFunction) parameters.get("FrondNervureLength_1");
	    frondNervureParameter.frond_nervure_length_std = (PiecewiseFunction) parameters.get("FrondNervureLength_2");
	    frondNervureParameter.frond_nervure_diameter_width = (PiecewiseFunction) parameters
		    .get("FrondNervureWidth_1");
	    frondNervureParameter.frond_nervure_diameter_width_std = (PiecewiseFunction) parameters
		    .get("FrondNervureWidth_2");

	    frondNervureParameter.frond_nervure_diameter_width_factor = (PiecewiseFunction) parameters
		    .get("FrondNervureWidth_3");
	    frondNervureParameter.frond_nervure_diameter_width_evol = (PiecewiseFunction) parameters
		    .get("FrondNervureWidth_4");
	    frondNervureParameter.frond_nervure_diameter_height = (PiecewiseFunction) parameters
		    .get("FrondNervureHeight_1");
	    frondNervureParameter.frond_nervure_diameter_height_std = (PiecewiseFunction) parameters
		    .get("FrondNervureHeight_2");
	    frondNervureParameter.frond_nervure_diameter_height_factor = (PiecewiseFunction) parameters
		    .get("FrondNervureHeight_3");
	    frondNervureParameter.frond_nervure_diameter_height_evol = (PiecewiseFunction) parameters
		    .get("FrondNervureHeight_4");
	    frondNervureParameter.frond_nervure_lateral_deviation = (PiecewiseFunction) parameters
		    .get("FrondNervureLateralDeviationAngle_1");
	    frondNervureParameter.frond_nervure_lateral_deviation_std = (PiecewiseFunction) parameters
		    .get("FrondNervureLateralDeviationAngle_2");
	    frondNervureParameter.frond_nervure_lateral_deviation_evol = (PiecewiseFunction) parameters
		    .get("FrondNervureLateralDeviationAngleEvol_1");
	    frondNervureParameter.frond_nervure_rotation_angle = (PiecewiseFunction) parameters
		    .get("FrondNervureRotationAngle_1");
	    frondNervureParameter.frond_nervure_rotation_angle_std = (PiecewiseFunction) parameters
		    .get("FrondNervureRotationAngle_2");
	    frondNervureParameter.frond_nervure_rotation_angle_evol = (PiecewiseFunction) parameters
		    .get("FrondNervureRotationAngleEvol_1");
	    frondNervureParameter.frond_nervure_initial_bending_angle = (PiecewiseFunction) parameters
		    .get("FrondNervureBendingAngle_1");
	    frondNervureParameter.frond_nervure_final_bending_angle = (PiecewiseFunction) parameters
		    .get("FrondNervureBendingAngle_2");
	    frondNervureParameter.frond_nervure_final_bending_angle_std = (PiecewiseFunction) parameters
		    .get("FrondNervureBendingAngle_3");

	    // This unboxing int cast makes FrondNervureBendingAngle_4 a required E row. The similar
	    // casts for StalkBendingAngle_4, BractNumber_1 and BractBendingAngle_4 work the same way.
	    frondNervureParameter.frond_nervure_bending_duration_angle = (int) parameters.get("FrondNervureBendingAngle_4");
	    // Pinnae Parameters
	    pinnaeParameter.petiole_localisation_mean = (PiecewiseFunction) parameters.get("PinnaeLocalisation_01");
	    pinnaeParameter.petiole_localisation_mean_std = (PiecewiseFunction) parameters.get("PinnaeLocalisation_02");
	    pinnaeParameter.petiole_localisation_evol = (PiecewiseFunction) parameters.get("PinnaeLocalisation_03");

	    pinnaeParameter.pinnae_1_localisation_mean = (PiecewiseFunction) parameters.get("PinnaeLocalisation_11");
	    pinnaeParameter.pinnae_1_localisation_mean_std = (PiecewiseFunction) parameters.get("PinnaeLocalisation_12");
	    pinnaeParameter.pinnae_1_localisation_evol = (PiecewiseFunction) parameters.get("PinnaeLocalisation_13");

	    pinnaeParameter.pinnae_2_localisation_mean = (PiecewiseFunction) parameters.get("PinnaeLocalisation_21");
	    pinnaeParameter.pinnae_2_localisation_mean_std = (PiecewiseFunction) parameters.get("PinnaeLocalisation_22");
	    pinnaeParameter.pinnae_2_localisation_evol = (PiecewiseFunction) parameters.get("PinnaeLocalisation_23");

	    pinnaeParameter.pinnae_3_localisation_mean = (PiecewiseFunction) parameters.get("PinnaeLocalisation_31");
	    pinnaeParameter.pinnae_3_localisation_mean_std = (PiecewiseFunction) parameters.get("PinnaeLocalisation_32");
	    pinnaeParameter.pinnae_3_localisation_evol = (PiecewiseFunction) parameters.get("PinnaeLocalisation_33");

	    pinnaeParameter.pinnae_group_probability_1 = (PiecewiseFunction) parameters.get("PinnaeGroupFrequency_1");
	    pinnaeParameter.pinnae_group_probability_2 = (PiecewiseFunction) parameters.get("PinnaeGroupFrequency_2");
	    pinnaeParameter.pinnae_group_probability_3 = (PiecewiseFunction) parameters.get("PinnaeGroupFrequency_3");
	    pinnaeParameter.pinnae_group_probability_4 = (PiecewiseFunction) parameters.get("PinnaeGroupFrequency_4");

	    pinnaeParameter.pinnae_inter_groups_distance = (PiecewiseFunction) parameters.get("PinnaeDistance_1");
	    pinnaeParameter.pinnae_inter_groups_distance_std = (PiecewiseFunction) parameters.get("PinnaeDistance_2");

	    pinnaeParameter.pinnae_intra_groups_distance = (PiecewiseFunction) parameters.get("PinnaeDistance_3");
	    pinnaeParameter.pinnae_intra_groups_distance_std = (PiecewiseFunction) parameters.get("PinnaeDistance_4");

	    

	    pinnaeParameter.pinnae_upper_horizontal_insertion_angle = (PiecewiseFunction) parameters
		    .get("UpperPinnaeInsertionAngle_1");
	    pinnaeParameter.pinnae_upper_horizontal_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("UpperPinnaeInsertionAngle_2");
	    
	    // Suffixes _3 and _4 go to the rotation fields and _5 and _6 to the vertical fields.
	    // Swapping these lines would silently exchange the rotation and vertical angles for every
	    // existing file.
	    pinnaeParameter.pinnae_upper_rotation_insertion_angle = (PiecewiseFunction) parameters
		    .get("UpperPinnaeInsertionAngle_3");
	    pinnaeParameter.pinnae_upper_rotation_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("UpperPinnaeInsertionAngle_4");
	    
	    pinnaeParameter.pinnae_upper_vertical_insertion_angle = (PiecewiseFunction) parameters
		    .get("UpperPinnaeInsertionAngle_5");
	    pinnaeParameter.pinnae_upper_vertical_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("UpperPinnaeInsertionAngle_6");
	    
	    
	    pinnaeParameter.pinnae_middle_horizontal_insertion_angle = (PiecewiseFunction) parameters
		    .get("MiddlePinnaeInsertionAngle_1");
	    pinnaeParameter.pinnae_middle_horizontal_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("MiddlePinnaeInsertionAngle_2");
	    
	    pinnaeParameter.pinnae_middle_rotation_insertion_angle = (PiecewiseFunction) parameters
		    .get("MiddlePinnaeInsertionAngle_3");
	    pinnaeParameter.pinnae_middle_rotation_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("MiddlePinnaeInsertionAngle_4");
	    
	    pinnaeParameter.pinnae_middle_vertical_insertion_angle = (PiecewiseFunction) parameters
		    .get("MiddlePinnaeInsertionAngle_5");
	    pinnaeParameter.pinnae_middle_vertical_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("MiddlePinnaeInsertionAngle_6");

	    pinnaeParameter.pinnae_lower_horizontal_insertion_angle = (PiecewiseFunction) parameters
		    .get("LowerPinnaeInsertionAngle_1");
	    pinnaeParameter.pinnae_lower_horizontal_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("LowerPinnaeInsertionAngle_2");
	    
	    pinnaeParameter.pinnae_lower_rotation_insertion_angle = (PiecewiseFunction) parameters
		    .get("LowerPinnaeInsertionAngle_3");
	    pinnaeParameter.pinnae_lower_rotation_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("LowerPinnaeInsertionAngle_4");
	    
	    pinnaeParameter.pinnae_lower_vertical_insertion_angle = (PiecewiseFunction) parameters
		    .get("LowerPinnaeInsertionAngle_5");
	    pinnaeParameter.pinnae_lower_vertical_insertion_angle_std = (PiecewiseFunction) parameters
		    .get("LowerPinnaeInsertionAngle_6");
	    
	    pinnaeParameter.pinnae_insertion_angle_evol = (PiecewiseFunction) parameters
		    .get("PinnaeInsertionAngleEvol_1");

	    pinnaeParameter.pinnae_length = (PiecewiseFunction) parameters.get("PinnaeLength_1");
	    pinnaeParameter.pinnae_length_ratio = (PiecewiseFunction) parameters.get("PinnaeLength_2");
	    pinnaeParameter.pinnae_length_std = (PiecewiseFunction) parameters.get("PinnaeLength_3");
	    pinnaeParameter.pinnae_length_evol = (PiecewiseFunction) parameters.get("PinnaeLengthEvol_1");

	    pinnaeParameter.pinnae_width = (PiecewiseFunction) parameters.get("PinnaeWidth_1");
	    pinnaeParameter.pinnae_width_ratio = (PiecewiseFunction) parameters.get("PinnaeWidth_2");
	    pinnaeParameter.pinnae_width_std = (PiecewiseFunction) parameters.get("PinnaeWidth_3");
	    pinnaeParameter.pinnae_width_shape1 = (PiecewiseFunction) parameters.get("PinnaeWidth_4");
	    pinnaeParameter.pinnae_width_shape2 = (PiecewiseFunction) parameters.get("PinnaeWidth_5");
	    pinnaeParameter.pinnae_width_shape3 = (PiecewiseFunction) parameters.get("PinnaeWidth_6");

	    pinnaeParameter.pinnae_height = (PiecewiseFunction) parameters.get("PinnaeHeight_1");
	    pinnaeParameter.pinnae_height_ratio = (PiecewiseFunction) parameters.get("PinnaeHeight_2");
	    pinnaeParameter.pinnae_height_std = (PiecewiseFunction) parameters.get("PinnaeHeight_3");
	    pinnaeParameter.pinnae_height_shape1 = (PiecewiseFunction) parameters.get("PinnaeHeight_4");
	    pinnaeParameter.pinnae_height_shape2 = (PiecewiseFunction) parameters.get("PinnaeHeight_5");
	    pinnaeParameter.pinnae_height_shape3 = (PiecewiseFunction) parameters.get("PinnaeHeight_6");

	    pinnaeParameter.pinnae_final_stiffness = (PiecewiseFunction) parameters.get("PinnaeStiffness_1");
	    pinnaeParameter.pinnae_final_stiffness_std = (PiecewiseFunction) parameters.get("PinnaeStiffness_2");
	    pinnaeParameter.pinnae_stiffness_evol = (PiecewiseFunction) parameters.get("PinnaeStiffnessEvol_1");

	    pinnaeParameter.pinnae_breaking_point = (PiecewiseFunction) parameters.get("PinnaeBreaking_1");
	    pinnaeParameter.pinnae_breaking_point_std = (PiecewiseFunction) parameters.get("PinnaeBreaking_2");
	    pinnaeParameter.pinnae_breaking_point_frequency = (PiecewiseFunction) parameters.get("PinnaeBreaking_3");

	    // Stump
	    stumpParameter.stump_length = (PiecewiseFunction) parameters.get("StumpLength_1");
	    stumpParameter.stump_length_std = (PiecewiseFunction) parameters.get("StumpLength_2");
	    stumpParameter.stump_life_span = (PiecewiseFunction) parameters.get("StumpLifeSpan_1");

	    // Inflo
	    infloParameter.inflo_life_span = (PiecewiseFunction) parameters.get("InfloLifeSpan_1");
	    // Suffix _2 of the life-span key is stored as the dormancy function, not as a standard
	    // deviation.
	    infloParameter.inflo_dormancy = (PiecewiseFunction) parameters.get("InfloLifeSpan_2");
	    infloParameter.stalk_insertion_angle_mean = (PiecewiseFunction) parameters
		    .get("StalkInsertionAngle_1");
	    infloParameter.stalk_insertion_angle_std = (PiecewiseFunction) parameters.get("StalkInsertionAngle_3");
	    infloParameter.stalk_insertion_angle_evol = (PiecewiseFunction) parameters
		    .get("StalkInsertionAngleEvol_1");
	    infloParameter.stalk_length = (PiecewiseFunction) parameters.get("StalkLength_1");
	    infloParameter.stalk_length_std = (PiecewiseFunction) parameters.get("StalkLength_2");
	    infloParameter.stalk_diameter_width = (PiecewiseFunction) parameters.get("StalkWidth_1");
	    infloParameter.stalk_diameter_width_std = (PiecewiseFunction) parameters.get("StalkWidth_2");
	    infloParameter.stalk_diameter_width_factor = (PiecewiseFunction) parameters.get("StalkWidth_3");
	    infloParameter.stalk_diameter_height = (PiecewiseFunction) parameters.get("StalkHeight_1");
	    infloParameter.stalk_diameter_height_std = (PiecewiseFunction) parameters.get("StalkHeight_2");
	    infloParameter.stalk_diameter_height_factor = (PiecewiseFunction) parameters.get("StalkHeight_3");
	    infloParameter.stalk_lateral_deviation = (PiecewiseFunction) parameters
		    .get("StalkLateralDeviationAngle_1");
	    infloParameter.stalk_lateral_deviation_std = (PiecewiseFunction) parameters
		    .get("StalkLateralDeviationAngle_2");
	    infloParameter.stalk_lateral_deviation_evol = (PiecewiseFunction) parameters
		    .get("StalkLateralDeviationAngleEvol_1");
	    infloParameter.stalk_rotation_angle = (PiecewiseFunction) parameters.get("StalkRotationAngle_1");
	    infloParameter.stalk_rotation_angle_std = (PiecewiseFunction) parameters.get("StalkRotationAngle_2");
	    infloParameter.stalk_rotation_angle_evol = (PiecewiseFunction) parameters
		    .get("StalkRotationAngleEvol_1");
	    infloParameter.stalk_initial_bending_angle = (PiecewiseFunction) parameters
		    .get("StalkBendingAngle_1");
	    infloParameter.stalk_final_bending_angle = (PiecewiseFunction) parameters.get("StalkBendingAngle_2");
	    infloParameter.stalk_final_bending_angle_std = (PiecewiseFunction) parameters
		    .get("StalkBendingAngle_3");
	    infloParameter.stalk_bending_duration_angle = (int) parameters.get("StalkBendingAngle_4");

	    // Bract
	    bractParameter.bract_localisation = (PiecewiseFunction) parameters.get("BractLocalisation_1");
	    bractParameter.bract_localisation_std = (PiecewiseFunction) parameters.get("BractLocalisation_2");
	    bractParameter.bract_phyllotaxy_mean = (PiecewiseFunction) parameters.get("BractPhyllotaxy_1");
	    bractParameter.bract_phyllotaxy_std = (PiecewiseFunction) parameters.get("BractPhyllotaxy_2");
	    // This int cast needs an E row, and it runs after the bract localisation and phyllotaxy
	    // lines. If it fails, those earlier assignments have already been made.
	    bractParameter.bract_number = (int) parameters.get("BractNumber_1");
	    bractParameter.bract_distance = (PiecewiseFunction) parameters.get("BractDistance_1");
	    bractParameter.bract_distance_std = (PiecewiseFunction) parameters.get("BractDistance_2");
	    bractParameter.bract_nervure_insertion_angle_mean = (PiecewiseFunction) parameters
		    .get("BractInsertionAngle_1");
	    bractParameter.bract_nervure_insertion_angle_std = (PiecewiseFunction) parameters.get("BractInsertionAngle_3");
	    bractParameter.bract_nervure_insertion_angle_evol = (PiecewiseFunction) parameters
		    .get("BractInsertionAngleEvol_1");
	    bractParameter.bract_nervure_length = (PiecewiseFunction) parameters.get("BractLength_1");
	    bractParameter.bract_nervure_length_std = (PiecewiseFunction) parameters.get("BractLength_2");
	    bractParameter.bract_nervure_length_evol = (PiecewiseFunction) parameters.get("BractLengthEvol_1");
	    bractParameter.bract_nervure_diameter_width = (PiecewiseFunction) parameters.get("BractWidth_1");
	    bractParameter.bract_nervure_diameter_width_std = (PiecewiseFunction) parameters.get("BractWidth_2");
	    bractParameter.bract_nervure_diameter_width_factor = (PiecewiseFunction) parameters.get("BractWidth_3");
	    bractParameter.bract_nervure_diameter_height = (PiecewiseFunction) parameters.get("BractHeight_1");
	    bractParameter.bract_nervure_diameter_height_std = (PiecewiseFunction) parameters.get("BractHeight_2");
	    bractParameter.bract_nervure_diameter_height_factor = (PiecewiseFunction) parameters
		    .get("BractHeight_3");
	    bractParameter.bract_nervure_lateral_deviation = (PiecewiseFunction) parameters
		    .get("BractLateralDeviationAngle_1");
	    bractParameter.bract_nervure_lateral_deviation_std = (PiecewiseFunction) parameters
		    .get("BractLateralDeviationAngle_2");
	    bractParameter.bract_nervure_lateral_deviation_evol = (PiecewiseFunction) parameters
		    .get("BractLateralDeviationAngleEvol_1");
	    bractParameter.bract_nervure_rotation_angle = (PiecewiseFunction) parameters
		    .get("BractRotationAngle_1");
	    bractParameter.bract_nervure_rotation_angle_std = (PiecewiseFunction) parameters
		    .get("BractRotationAngle_2");
	    bractParameter.bract_nervure_rotation_angle_evol = (PiecewiseFunction) parameters
		    .get("BractRotationAngleEvol_1");
	    bractParameter.bract_nervure_initial_bending_angle = (PiecewiseFunction) parameters
		    .get("BractBendingAngle_1");
	    bractParameter.bract_nervure_final_bending_angle = (PiecewiseFunction) parameters
		    .get("BractBendingAngle_2");
	    bractParameter.bract_nervure_final_bending_angle_std = (PiecewiseFunction) parameters
		    .get("BractBendingAngle_3");

	    bractParameter.bract_nervure_bending_duration_angle = (int) parameters.get("BractBendingAngle_4");
	    
	    // Spikelets
	    spikeletParameter.pedoncule_localisation = (PiecewiseFunction) parameters.get("SpikeletLocalisation_01");
	    spikeletParameter.pedoncule_localisation_std = (PiecewiseFunction) parameters.get("SpikeletLocalisation_02");
	    spikeletParameter.pedoncule_localisation_evol = (PiecewiseFunction) parameters.get("SpikeletLocalisation_03");

	    spikeletParameter.spikelet_localisation = (PiecewiseFunction) parameters.get("SpikeletLocalisation_11");
	    spikeletParameter.spikelet_localisation_std = (PiecewiseFunction) parameters.get("SpikeletLocalisation_12");
	    spikeletParameter.spikelet_localisation_evol = (PiecewiseFunction) parameters.get("SpikeletLocalisation_13");
	    
	    spikeletParameter.spikelet_phyllotaxy_mean = (PiecewiseFunction) parameters.get("SpikeletPhyllotaxy_1");
	    spikeletParameter.spikelet_phyllotaxy_std = (PiecewiseFunction) parameters.get("SpikeletPhyllotaxy_2");
	    spikeletParameter.spikelet_pseudo_number_mean = (PiecewiseFunction) parameters.get("SpikeletNumber_1");
	    spikeletParameter.spikelet_pseudo_number_std = (PiecewiseFunction) parameters.get("SpikeletNumber_2");
	    spikeletParameter.spikelet_inter_pseudo_distance = (PiecewiseFunction) parameters.get("SpikeletDistance_1");
	    spikeletParameter.spikelet_inter_pseudo_distance_std = (PiecewiseFunction) parameters.get("SpikeletDistance_2");
	    spikeletParameter.spikelet_intra_pseudo_distance = (PiecewiseFunction) parameters.get("SpikeletDistance_3");
	    spikeletParameter.spikelet_intra_pseudo_distance_std = (PiecewiseFunction) parameters.get("SpikeletDistance_4");
	    spikeletParameter.spikelet_insertion_angle = (PiecewiseFunction) parameters.get("SpikeletInsertionAngle_1");
	    spikeletParameter.spikelet_insertion_angle_std = (PiecewiseFunction) parameters.get("SpikeletInsertionAngle_3");
	    spikeletParameter.spikelet_insertion_angle_evol = (PiecewiseFunction) parameters.get("SpikeletInsertionAngleEvol_1");
	    // The horizontal divergence is taken from _1 and _2 and the vertical from _3 and _4.
	    spikeletParameter.spikelet_divergence_horizontal_angle = (PiecewiseFunction) parameters.get("SpikeletDivergenceAngle_1");
	    spikeletParameter.spikelet_divergence_horizontal_angle_std = (PiecewiseFunction) parameters.get("SpikeletDivergenceAngle_2");
	    spikeletParameter.spikelet_divergence_vertical_angle = (PiecewiseFunction) parameters.get("SpikeletDivergenceAngle_3");
	    spikeletParameter.spikelet_divergence_vertical_angle_std = (PiecewiseFunction) parameters.get("SpikeletDivergenceAngle_4");
	    
	    
	    
	    spikeletParameter.spikelet_divergence_evol= (PiecewiseFunction) parameters.get("SpikeletDivergenceAngleEvol_1");
	    spikeletParameter.spikelet_length = (PiecewiseFunction) parameters.get("SpikeletLength_1");
	    spikeletParameter.spikelet_length_ratio = (PiecewiseFunction) parameters.get("SpikeletLength_2");
	    spikeletParameter.spikelet_length_std = (PiecewiseFunction) parameters.get("SpikeletLength_3");
	    spikeletParameter.spikelet_length_evol= (PiecewiseFunction) parameters.get("SpikeletLengthEvol_1");
	    spikeletParameter.spikelet_width = (PiecewiseFunction) parameters.get("SpikeletDiameter_1");
	    spikeletParameter.spikelet_width_ratio= (PiecewiseFunction) parameters.get("SpikeletDiameter_2");
	    spikeletParameter.spikelet_width_std= (PiecewiseFunction) parameters.get("SpikeletDiameter_3");
	    spikeletParameter.spikelet_width_shape = (PiecewiseFunction) parameters.get("SpikeletDiameter_4");
	    spikeletParameter.spikelet_final_stiffness = (PiecewiseFunction) parameters.get("SpikeletStiffness_1");
	    spikeletParameter.spikelet_final_stiffness_std = (PiecewiseFunction) parameters.get("SpikeletStiffness_2");
	    // The evolution is read from suffix _4. No SpikeletStiffness_3 key is read anywhere here.
	    spikeletParameter.spikelet_stiffness_evol = (PiecewiseFunction) parameters.get("SpikeletStiffness_4");
	    spikeletParameter.spikelet_zigzag = (PiecewiseFunction) parameters.get("SpikeletZigzagAngle_1");
	    spikeletParameter.spikelet_zigzag_std = (PiecewiseFunction) parameters.get("SpikeletZigzagAngle_2");
	    
	    //Flower
	    flowerParameter.female_flower_phyllotaxy_mean = (PiecewiseFunction) parameters.get("FemaleFlowerPhyllotaxy_1");
	    flowerParameter.female_flower_phyllotaxy_std = (PiecewiseFunction) parameters.get("FemaleFlowerPhyllotaxy_2");
	    flowerParameter.male_flower_phyllotaxy_mean = (PiecewiseFunction) parameters.get("MaleFlowerPhyllotaxy_1");
	    flowerParameter.male_flower_phyllotaxy_std = (PiecewiseFunction) parameters.get("MaleFlowerPhyllotaxy_2");
	    // Mixed-flower keys fill the fields named with mixt, here the phyllotaxy mean and standard
	    // deviation.
	    flowerParameter.mixt_flower_phyllotaxy_mean = (PiecewiseFunction) parameters.get("MixedFlowerPhyllotaxy_1");
	    flowerParameter.mixt_flower_phyllotaxy_std = (PiecewiseFunction) parameters.get("MixedFlowerPhyllotaxy_2");

	    flowerParameter.flower_male_localisation_type_mean = (PiecewiseFunction) parameters.get("MaleFlowerLocalisation_1");
	    flowerParameter.flower_male_localisation_type_std = (PiecewiseFunction) parameters.get("MaleFlowerLocalisation_2");
	    flowerParameter.flower_female_localisation_type_mean = (PiecewiseFunction) parameters.get("FemaleFlowerLocalisation_1");
	    flowerParameter.flower_female_localisation_type_std= (PiecewiseFunction) parameters.get("FemaleFlowerLocalisation_2");
	    flowerParameter.flower_mixt_localisation_type_mean = (PiecewiseFunction) parameters.get("MixedFlowerLocalisation_1");
	    flowerParameter.flower_mixt_localisation_type_std= (PiecewiseFunction) parameters.get("MixedFlowerLocalisation_2");
	    flowerParameter.flower_mixt_localisation_ratio_type= (PiecewiseFunction) parameters.get("MixedFlowerLocalisation_3");
	    flowerParameter.flower_mixt_localisation_ratio_type_std= (PiecewiseFunction) parameters.get("MixedFlowerLocalisation_4");

	    flowerParameter.flower_male_group_frequency_1 = (PiecewiseFunction) parameters.get("MaleFlowerGroupFrequency_1");
	    flowerParameter.flower_male_group_frequency_2 = (PiecewiseFunction) parameters.get("MaleFlowerGroupFrequency_2");
	    flowerParameter.flower_male_group_frequency_3 = (PiecewiseFunction) parameters.get("MaleFlowerGroupFrequency_3");
	    flowerParameter.flower_male_group_frequency_4 = (PiecewiseFunction) parameters.get("MaleFlowerGroupFrequency_4");
	    flowerParameter.flower_male_distance_1 = (PiecewiseFunction) parameters.get("MaleFlowerDistance_1");
	    flowerParameter.flower_male_distance_2= (PiecewiseFunction) parameters.get("MaleFlowerDistance_2");
	    flowerParameter.flower_male_distance_3 = (PiecewiseFunction) parameters.get("MaleFlowerDistance_3");
	    flowerParameter.flower_male_distance_4= (PiecewiseFunction) parameters.get("MaleFlowerDistance_4");
	    
	    flowerParameter.flower_female_group_frequency_1 = (PiecewiseFunction) parameters.get("FemaleFlowerGroupFrequency_1");
	    flowerParameter.flower_female_group_frequency_2= (PiecewiseFunction) parameters.get("FemaleFlowerGroupFrequency_2");
	    flowerParameter.flower_female_group_frequency_3 = (PiecewiseFunction) parameters.get("FemaleFlowerGroupFrequency_3");
	    flowerParameter.flower_female_group_frequency_4= (PiecewiseFunction) parameters.get("FemaleFlowerGroupFrequency_4");
	    flowerParameter.flower_female_distance_1= (PiecewiseFunction) parameters.get("FemaleFlowerDistance_1");
	    flowerParameter.flower_female_distance_2 = (PiecewiseFunction) parameters.get("FemaleFlowerDistance_2");
	    flowerParameter.flower_female_distance_3= (PiecewiseFunction) parameters.get("FemaleFlowerDistance_3");
	    flowerParameter.flower_female_distance_4= (PiecewiseFunction) parameters.get("FemaleFlowerDistance_4");
	    
	    flowerParameter.flower_mixt_group_frequency_1= (PiecewiseFunction) parameters.get("MixedFlowerGroupFrequency_1");
	    flowerParameter.flower_mixt_group_frequency_2= (PiecewiseFunction) parameters.get("MixedFlowerGroupFrequency_2");
	    flowerParameter.flower_mixt_group_frequency_3= (PiecewiseFunction) parameters.get("MixedFlowerGroupFrequency_3");
	    flowerParameter.flower_mixt_group_frequency_4= (PiecewiseFunction) parameters.get("MixedFlowerGroupFrequency_4");
	    flowerParameter.flower_mixt_distance_1= (PiecewiseFunction) parameters.get("MixedFlowerDistance_1");
	    flowerParameter.flower_mixt_distance_2= (PiecewiseFunction) parameters.get("MixedFlowerDistance_2");
	    flowerParameter.flower_mixt_distance_3= (PiecewiseFunction) parameters.get("MixedFlowerDistance_3");
	    flowerParameter.flower_mixt_distance_4= (PiecewiseFunction) parameters.get("MixedFlowerDistance_4");
	    
	    flowerParameter.male_flower_life_span= (PiecewiseFunction) parameters.get("MaleFlowerLifeSpan_1");
	    flowerParameter.female_flower_life_span= (PiecewiseFunction) parameters.get("FemaleFlowerLifeSpan_1");
	    
	    flowerParameter.male_flower_insertion_angle= (PiecewiseFunction) parameters.get("MaleFlowerInsertionAngle_1");
	    flowerParameter.male_flower_insertion_angle_std= (PiecewiseFunction) parameters.get("MaleFlowerInsertionAngle_2");
	    flowerParameter.female_flower_insertion_angle= (PiecewiseFunction) parameters.get("FemaleFlowerInsertionAngle_1");
	    flowerParameter.female_flower_insertion_angle_std= (PiecewiseFunction) parameters.get("FemaleFlowerInsertionAngle_2");
	    
	    flowerParameter.male_flower_length= (PiecewiseFunction) parameters.get("MaleFlowerLength_1");
	    flowerParameter.male_flower_length_std= (PiecewiseFunction) parameters.get("MaleFlowerLength_2");
	    flowerParameter.female_flower_length= (PiecewiseFunction) parameters.get("FemaleFlowerLength_1");
	    flowerParameter.female_flower_length_std= (PiecewiseFunction) parameters.get("FemaleFlowerLength_2");
	    
	    flowerParameter.male_flower_width= (PiecewiseFunction) parameters.get("MaleFlowerDiameter_1");
	    flowerParameter.male_flower_width_std= (PiecewiseFunction) parameters.get("MaleFlowerDiameter_2");
	    flowerParameter.female_flower_width= (PiecewiseFunction) parameters.get("FemaleFlowerDiameter_1");
	    flowerParameter.female_flower_width_std= (PiecewiseFunction) parameters.get("FemaleFlowerDiameter_2");
	    
	    // The fruit probability pair comes from FruitLocalisation keys, even though the fields sit
	    // among the female flower settings.
	    flowerParameter.female_flower_fruit_proba= (PiecewiseFunction) parameters.get("FruitLocalisation_1");
	    flowerParameter.female_flower_fruit_proba_std= (PiecewiseFunction) parameters.get("FruitLocalisation_2");
	    
	    flowerParameter.female_flower_length_evol= (PiecewiseFunction) parameters.get("FemaleFlowerLengthEvol_1");
	    flowerParameter.female_flower_width_evol= (PiecewiseFunction) parameters.get("FemaleFlowerDiameterEvol_1");
	    

	    
	} catch (Exception e) {
	    // A NullPointerException, which in practice comes from an unboxing cast on a missing key,
	    // is reported as a wrong file format. Every other exception is rewrapped with its message.
	    // Both replace the original exception type and stack trace with a plain Exception.
	    if (e instanceof java.lang.NullPointerException) {
		throw new Exception("The selected file is in a wrong format");
	    }
	    throw new Exception("Parameter error : " + e.getMessage());
	}
    }

    /**
     * Walks every control point and throws at the first one whose y value is zero or negative. For
     * example, the points (0, 3) and (1, 0) pass the first check and fail on the second. A
     * function with no control points passes.
     */
    private void checkZero(String name, PiecewiseFunction f) throws Exception {
	for (Point2D.Double cp : f.getControlPoints()) {
	    if (cp.y <= 0) {
		throw new Exception("Parameter \"" + name + "\" has null values \n Did you save in Excel the right folder ?");
	    }
	}
    }

    @Override
    public double getTreeAge() {
	// Returns the age from the last read or the last setTreeAge, whichever came later.
	return palmTreeParameter.palm_tree_age;
    }

    @Override
    public int getTreeRandomSeed() {
	return palmTreeParameter.palm_tree_random_seed;
    }

    @Override
    public int getStructureReference() {
	// The stored Integer is unboxed on return, so this throws NullPointerException if the last
	// read lacked SimulationStructureAge.
	return palmTreeParameter.palm_structure_reference;
    }

    @Override
    public StructureComplexity getStructureComplexity() {
	// The value is the constant chosen by its position in the enum during the last read, unless
	// setStructureComplexity changed it afterwards.
	return palmTreeParameter.palm_structure_complexity;
    }

    @Override
    public double getGeomLenghtUnit1() {
	return palmTreeParameter.palm_geometry_length_unit1;
    }

    @Override
    public double getGeomLenghtUnit2() {
	return palmTreeParameter.palm_geometry_length_unit2;
    }

    @Override
    public double getGeomLenghtUnit3() {
	return palmTreeParameter.palm_geometry_length_unit3;
    }
    
    @Override
    public void setTreeAge(double age){
	// Holds only until readParameterFile runs again, because a successful read always overwrites
	// the age from SimulationAge.
	palmTreeParameter.palm_tree_age = age;
    }
    
    @Override
    public void setTreeRandomSeed(int seed){
	palmTreeParameter.palm_tree_random_seed = seed;
    }
    
    @Override
    public void setStructureReference(int ref){
	palmTreeParameter.palm_structure_reference = ref;
    }
    
    @Override
    public void setStructureComplexity(StructureComplexity complexity){
	// Later reads overwrite this by indexing the enum with the file's
	// SimulationStructureComplexity value.
	palmTreeParameter.palm_structure_complexity = complexity;
    }
    
    @Override
    public void setGeomLenghtUnit1(double lUnit){
	palmTreeParameter.palm_geometry_length_unit1 = lUnit;
    }
    
    @Override
    public void setGeomLenghtUnit2(double lUnit){
	palmTreeParameter.palm_geometry_length_unit2 = lUnit;
    }
    
    @Override
    public void setGeomLenghtUnit3(double lUnit){
	palmTreeParameter.palm_geometry_length_unit3 = lUnit;
    }
    
    @Override
    public String getTreeName(){
	return palmTreeParameter.palm_tree_name;
    }
    
    @Override
    public String getVersion(){
	return palmTreeParameter.palm_version;
    }
    
    @Override
    public void setTreeName(String name){
	// A following read replaces this name with the PalmTreeName cell, or with null if that row is
	// missing.
	palmTreeParameter.palm_tree_name = name;
    }
    
    @Override
    public boolean getBananaMode(){
	// readParameterFile never sets this flag, so it is false unless setBananaMode has been called.
	// The sheath flag behaves the same way.
	return palmTreeParameter.banana_mode;
    }
    
    @Override
    public boolean getSheathMode(){
	return palmTreeParameter.sheath_mode;
    }
    
    @Override
    public void setBananaMode(boolean selected){
	palmTreeParameter.banana_mode = selected;
    }
    
    @Override
    public void setSheathMode(boolean selected){
	palmTreeParameter.sheath_mode = selected;
    }

    private void checkFile() {
    }

    /**
     * Loads one fixed parameter file and builds a SimpleAutoDialog over the resulting object,
     * sized 500 by 500, then shows it. Afterwards it returns at once when isValidDialog reports
     * true and otherwise disposes the dialog.
     */
    public static void main(String[] args) throws Exception {
	PTParameter edit;
	
	// This call sits outside the try, so a missing file or a parsing failure ends main with that
	// exception before any dialog exists.
	edit = new PTParameter("/home/user/workspace/jeeb/data/PRINCIPES/1Principes2014-3.csv");
	try {	    
	    SimpleAutoDialog<PTParameter> dlg = new SimpleAutoDialog<>(edit, true);
	    dlg.setSize(500, 500);
	    dlg.setVisible(true);
	    if (dlg.isValidDialog())
		return;
	    dlg.dispose();

	} catch (Exception e) {
	    // Only exceptions raised while building or showing the dialog reach this handler, which
	    // prints them and lets main end normally.
	    e.printStackTrace();
	}
    }

}
