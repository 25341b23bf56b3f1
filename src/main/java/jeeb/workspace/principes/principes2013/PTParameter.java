/*
 * Holds every parameter of one simulated palm tree, grouped into editable sections for the whole
 * tree, stem, arrow frond, frond nervure, pinnae, stump, inflorescence, bract, spikelet and
 * flower, and fills them from a CSV-style parameter file read through CSVFile. Each constructor
 * calls readParameterFile. That method first parses every non-comment row into a name-to-value map
 * according to the row's type code (integer, real, string or 2D curve). It then lets
 * caller-supplied forced values override that map, and finally copies map entries into the section
 * fields by fixed key names. The accessors at the end touch only the whole-tree section, and main
 * shows all sections in an annotation-driven editor dialog.
 */
package jeeb.workspace.principes.principes2013;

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
 * Data structure for palm tree parameters.
 */
@AutoUI(title = "Principes.paramaterFile", translation = "Principes.Labels")
public class PTParameter extends jeeb.workspace.principes.PTParameter implements Serializable {

    /**
     * Whole-tree settings. Both constructors run readParameterFile, which assigns every field of
     * this section except palm_version, palm_aborted_inflo_frequency and palm_simulationMode. Only
     * those three fields can keep the initializers below after a load. Every other field ends up
     * holding whatever the parameter map gave, null included for reference-typed fields whose key
     * was absent.
     */
    @AutoUI(title = "Main parameters")
    public static class PalmTreeParameter implements Serializable {
        /**
         * Never assigned by readParameterFile, so getVersion returns this initializer unless the
         * field is changed directly or through the dialog.
         */
        @Editor
        public String palm_version = "No version";
        /**
         * Filled from the real-valued key SimulationAge. The target is a primitive double, so an
         * absent key makes the unboxing throw the NullPointerException that the reader turns into
         * the missing-parameter error.
         */
        @Editor
        public double palm_tree_age = 36.0;
        @Editor
        public String palm_tree_name = "PalmTree";
        /**
         * Filled from PalmTreeSex, which must be an E row. An F row would store a Double, and the
         * Integer cast would then throw ClassCastException, which the reader does not catch.
         */
        @Editor
        public int palm_tree_sex = 0;
        /**
         * Taken from InflorescenceSex_1. As with every curve field, an absent key stores null here
         * without raising the missing-parameter error, because assigning a null reference needs no
         * unboxing.
         */
        @Editor
        public PiecewiseFunction palm_female_inflo_frequency = new PiecewiseFunction(
                true);
        /**
         * Not read from the parameter file, so it keeps this empty curve built with flag true, the
         * same flag the reader passes when a row's interpolation column is 1.
         */
        @Editor
        public PiecewiseFunction palm_aborted_inflo_frequency = new PiecewiseFunction(
                true);
        /**
         * Chosen by ordinal from the integer key SimulationStructureComplexity; for example, 0
         * selects the first declared constant of StructureComplexity. This initializer is replaced
         * on every successful load.
         */
        @Editor
        public StructureComplexity palm_structure_complexity = StructureComplexity.WHOLE_PALM_TREE;
        /**
         * Not assigned by the reader, so this default stays until something edits the field
         * directly.
         */
        @Editor
        public SimulationMode palm_simulationMode = SimulationMode.STRUCTURAL;

        /**
         * The three geometry length units come from PalmGeometryLengthUnit_1 to _3, which must be
         * F rows. They are read and written by the getGeomLenghtUnit and setGeomLenghtUnit
         * accessor pairs.
         */
        @Editor
        public double palm_geometry_length_unit1 = 5.0;
        @Editor
        public double palm_geometry_length_unit2 = 5.0;
        @Editor
        public double palm_geometry_length_unit3 = 5.0;
        /**
         * Read from SimulationSeed and exposed through getTreeRandomSeed and setTreeRandomSeed. An
         * E-row cell such as 7,9 becomes 7: the comma turns into a dot and the double is then
         * truncated to int.
         */
        @Editor
        public int palm_tree_random_seed = 1;
        /**
         * Read from the E row PalmTreeLeafletChoice. It is a primitive target, so that key must be
         * present.
         */
        @Editor
        public int palm_leaflet_type = 0;
        /**
         * Boxed, unlike most scalar fields, so an absent PalmTreeDeviationDirection_1 leaves null
         * here instead of triggering the missing-parameter error. Code reading this field has to
         * allow for null.
         */
        @Editor
        public Integer palm_deviation_direction_wise; // int
        /**
         * Boxed Double, filled from PalmTreeDeviationDirection_2, which must be an F row. An
         * absent key leaves null without any error.
         */
        @Editor
        public Double palm_deviation_direction_frequency; // double
        /**
         * Set from SimulationStructureAge. The initializer 10 never survives a successful load,
         * because the reader requires that key. getStructureReference unboxes this field.
         */
        @Editor
        public Integer palm_structure_reference = 10; // int

        /**
         * Returns an empty string, so string conversion of a section object yields no text. Every
         * section class below does the same.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Section instance created together with the enclosing object. readParameterFile writes into
     * this same instance rather than replacing it, so a reference to the section taken before a
     * reload sees the reloaded values.
     */
    @Editor(label = "Main parameters", elementClass = PalmTreeParameter.class)
    public PalmTreeParameter palmTreeParameter = new PalmTreeParameter();

    /**
     * Stem settings, all overwritten by readParameterFile. The four growth-direction scalars are
     * primitives, so StemGrowthDirection_1 to _4 must all be present, the first two as F rows and
     * the last two as E rows.
     */
    @AutoUI(title = "Stem parameters")
    public static class StemParameter implements Serializable {
        @Editor
        public PiecewiseFunction stem_internode_length = new PiecewiseFunction(
                true);
        /**
         * Built with the two-number constructor, unlike its neighbours. A load replaces it with
         * the curve parsed from StemInternodeLength_2.
         */
        @Editor
        public PiecewiseFunction stem_internode_length_std = new PiecewiseFunction(
                0.0, 0.0);
        @Editor
        public PiecewiseFunction stem_internode_diameter_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stem_internode_diameter_std = new PiecewiseFunction(
                true);
        /**
         * Loaded from StemInternodeDiameter_2. The diameter standard deviation comes from
         * StemInternodeDiameter_4, and no key ending in _3 is read for this group.
         */
        @Editor
        public PiecewiseFunction stem_internode_diameter_position_factor = new PiecewiseFunction(
                true);
        /**
         * Filled from the F row StemGrowthDirection_1. Its standard deviation below comes from
         * StemGrowthDirection_2.
         */
        @Editor
        public double stem_growth_initial_direction = 5.0; // degre
        @Editor
        public double stem_growth_initial_direction_std = 5.0; // degre
        /**
         * The begin and end straightening values are integers from the E rows
         * StemGrowthDirection_3 and _4. The initializers 30 and 75 are replaced on load.
         */
        @Editor
        public int stem_growth_direction_begin_straightening = 30; // int
        @Editor
        public int stem_growth_direction_end_straightening = 75; // int
        /**
         * The initializer's flag is false, but a loaded curve takes its flag from column 6 of its
         * own StemPhyllotaxy_1 row, so the file decides whether interpolation is on.
         */
        @Editor
        public PiecewiseFunction stem_phyllotaxy = new PiecewiseFunction(false);
        @Editor
        public PiecewiseFunction stem_phyllotaxy_std = new PiecewiseFunction(
                false);
        /**
         * FrondLocalisation_1 and InflorescenceLocalisation_1 are read into this stem section, not
         * into the frond or inflorescence sections.
         */
        @Editor
        public PiecewiseFunction frond_localisation = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction inflo_localisation = new PiecewiseFunction(
                false);

        /**
         * Empty text for the stem section, as for the other sections.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Stem section instance, filled in place by readParameterFile.
     */
    @Editor(label = "Stem parameters")
    public StemParameter stemParameter = new StemParameter();

    /**
     * Arrow frond settings. Every field is a curve except arrow_frond_insertion_angle, a primitive
     * double that requires an F row named ArrowFrondInsertionAngle.
     */
    @AutoUI(title = "Arrow parameters")
    public static class ArrowFrondParameter implements Serializable {
        /**
         * Taken from ArrowLifeSpan_1. A missing row stores null here.
         */
        @Editor
        public PiecewiseFunction arrow_frond_life_span = new PiecewiseFunction(true); // day
        @Editor
        public PiecewiseFunction arrow_frond_length = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction arrow_frond_length_std = new PiecewiseFunction(true);
        /**
         * Filled from ArrowFrondBaseDiameter, a key without a numeric suffix.
         */
        @Editor
        public PiecewiseFunction arrow_frond_diameter = new PiecewiseFunction(true);
        /**
         * The reader overwrites this initializer of 20.0 with ArrowFrondInsertionAngle. An E row
         * there would fail the Double cast.
         */
        @Editor
        public double arrow_frond_insertion_angle = 20.0; // double
        /**
         * From ArrowFrondBendingAngle, which, like the base diameter key, carries no suffix.
         */
        @Editor
        public PiecewiseFunction arrow_frond_bending_angle = new PiecewiseFunction(false);

        /**
         * Empty text for the arrow section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Arrow section instance, written in place by the reader.
     */
    @Editor(label = "Arrow parameters")
    public ArrowFrondParameter arrowFrondParameter = new ArrowFrondParameter();

    /**
     * Frond and nervure settings. The insertion-angle keys skip _2: the mean is
     * FrondNervureInsertionAngle_1 and the standard deviation FrondNervureInsertionAngle_3. The
     * width and height key groups use _1 for the value, _2 for the standard deviation and _3 for
     * the factor.
     */
    @AutoUI(title = "Frond Nervure parameters")
    public static class FrondNervureParameter implements Serializable {
        /**
         * From FrondLifeSpan_1.
         */
        @Editor
        public PiecewiseFunction frond_life_span = new PiecewiseFunction(true); // day
        @Editor
        public PiecewiseFunction frond_nervure_insertion_angle_mean = new PiecewiseFunction(
                true); // degree
        @Editor
        public PiecewiseFunction frond_nervure_insertion_angle_std = new PiecewiseFunction(
                true); // degree
        @Editor
        public PiecewiseFunction frond_nervure_length = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_length_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction frond_nervure_diameter_width = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_diameter_width_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction frond_nervure_diameter_width_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_diameter_height = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_diameter_height_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction frond_nervure_diameter_height_factor = new PiecewiseFunction(
                true);
        /**
         * Lateral deviation and its standard deviation come from
         * FrondNervureLateralDeviationAngle_1 and _2, rotation from FrondNervureRotationAngle_1
         * and _2.
         */
        @Editor
        public PiecewiseFunction frond_nervure_lateral_deviation = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_lateral_deviation_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_rotation_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_rotation_angle_std = new PiecewiseFunction(
                true);
        /**
         * The bending curves map to FrondNervureBendingAngle_1 (initial), _2 (final) and _3 (final
         * standard deviation).
         */
        @Editor
        public PiecewiseFunction frond_nervure_initial_bending_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_final_bending_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction frond_nervure_final_bending_angle_std = new PiecewiseFunction(
                true);
        /**
         * The only primitive in this section. FrondNervureBendingAngle_4 must be present as an E
         * row, or the load fails.
         */
        @Editor
        public int frond_nervure_bending_duration_angle = 0; // int

        /**
         * Empty text for the frond nervure section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Frond nervure section instance, written in place by the reader.
     */
    @Editor(label = "Frond Nervure parameters")
    public FrondNervureParameter frondNervureParameter = new FrondNervureParameter();

    /**
     * Pinnae settings. The upper, middle and lower insertion-angle key groups each use suffixes _1
     * to _4 for horizontal angle, its standard deviation, rotation angle and its standard
     * deviation, in that order. The four phasis angles and the stiffness duration are primitives,
     * so their keys must be present.
     */
    @AutoUI(title = "Pinnae parameters")
    public static class PinnaeParameter implements Serializable {
        /**
         * Localisation mean and standard deviation come from PinnaeLocalisation_1 and _2.
         */
        @Editor
        public PiecewiseFunction pinnae_localisation_mean_type = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_localisation_mean_std = new PiecewiseFunction(
                false);
        /**
         * pinnae_group_probability_1 to _4 take PinnaeGroupFrequency_1 to _4 one to one.
         */
        @Editor
        public PiecewiseFunction pinnae_group_probability_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_group_probability_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_group_probability_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_group_probability_4 = new PiecewiseFunction(
                false);
        /**
         * PinnaeDistance_1 and _2 fill the inter-group pair, and _3 and _4 the intra-group pair.
         */
        @Editor
        public PiecewiseFunction pinnae_inter_groups_distance = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_inter_groups_distance_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_intra_groups_distance = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_intra_groups_distance_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_upper_horizontal_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_upper_horizontal_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_upper_rotation_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_upper_rotation_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_middle_horizontal_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_middle_horizontal_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_middle_rotation_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_middle_rotation_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_lower_horizontal_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_lower_horizontal_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_lower_rotation_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction pinnae_lower_rotation_insertion_angle_std = new PiecewiseFunction(
                false);
        /**
         * Phasis angles a and b and their standard deviations come from PinnaePhasisAngle_1 to _4
         * as F rows. An E row would store an Integer and fail the Double cast. The initializers
         * 2.13 and -42.41 do not survive a load.
         */
        @Editor
        public double pinnae_phasis_angle_a = 2.13; // degree
        @Editor
        public double pinnae_phasis_angle_a_std = 0.0; // degree
        @Editor
        public double pinnae_phasis_angle_b = -42.41; // degree
        @Editor
        public double pinnae_phasis_angle_b_std = 0.0; // degree
        /**
         * Length, width and height each come from a key group whose suffix _1 is the value, _2 the
         * ratio and _3 the standard deviation. The width and height groups add three shape curves
         * at _4 to _6.
         */
        @Editor
        public PiecewiseFunction pinnae_length = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction pinnae_length_ratio = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_length_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction pinnae_width = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction pinnae_width_ratio = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_width_std = new PiecewiseFunction(true);
        /**
         * The three width shape curves map to PinnaeWidth_4, _5 and _6. The height shapes map the
         * same way to PinnaeHeight_4 to _6.
         */
        @Editor
        public PiecewiseFunction pinnae_width_shape1 = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_width_shape2 = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_width_shape3 = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_height = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction pinnae_height_ratio = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_height_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction pinnae_height_shape1 = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_height_shape2 = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_height_shape3 = new PiecewiseFunction(
                true);
        /**
         * PinnaeStiffness_1 to _3 fill the three stiffness curves, and PinnaeStiffness_4 fills the
         * integer duration below.
         */
        @Editor
        public PiecewiseFunction pinnae_initial_stiffness = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_final_stiffness = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction pinnae_final_stiffness_std = new PiecewiseFunction(
                true);
        /**
         * Primitive int, so PinnaeStiffness_4 must be an E row. Its initializer 40 is replaced on
         * load.
         */
        @Editor
        public int pinnae_stiffness_duration = 40; // int

        /**
         * Empty text for the pinnae section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Pinnae section instance, filled in place.
     */
    @Editor(label = "Pinnae parameters")
    public PinnaeParameter pinnaeParameter = new PinnaeParameter();

    /**
     * Stump settings, all curves. Length and its standard deviation come from StumpLength_1 and
     * _2, the life span from StumpLifeSpan_1, and the width and height factors from
     * StumpGeomFactor_1 and _2.
     */
    @AutoUI(title = "Stump parameters")
    public static class StumpParameter implements Serializable {
        @Editor
        public PiecewiseFunction stump_length = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction stump_length_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction stump_width_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stump_height_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stump_life_span = new PiecewiseFunction(true);

        /**
         * Empty text for the stump section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Stump section instance, filled in place.
     */
    @Editor(label = "Stump parameters")
    public StumpParameter stumpParameter = new StumpParameter();

    /**
     * Inflorescence and stalk settings. Life span and dormancy share the InfloLifeSpan key group
     * (_1 and _2). The stalk insertion angle skips _2, as the frond nervure does. Only
     * stalk_bending_duration_angle is primitive.
     */
    @AutoUI(title = "Inflo parameters")
    public static class InfloParameter implements Serializable {
        @Editor
        public PiecewiseFunction inflo_life_span = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction inflo_dormancy = new PiecewiseFunction(true);
        /**
         * Mean from StalkInsertionAngle_1, standard deviation from StalkInsertionAngle_3.
         */
        @Editor
        public PiecewiseFunction stalk_insertion_angle_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_insertion_angle_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_length = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction stalk_length_std = new PiecewiseFunction(false);
        /**
         * Width and height use the StalkWidth and StalkHeight groups: _1 value, _2 standard
         * deviation, _3 factor.
         */
        @Editor
        public PiecewiseFunction stalk_diameter_width = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_diameter_width_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction stalk_diameter_width_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_diameter_height = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_diameter_height_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction stalk_diameter_height_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_lateral_deviation = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_lateral_deviation_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_rotation_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_rotation_angle_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_initial_bending_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_final_bending_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction stalk_final_bending_angle_std = new PiecewiseFunction(
                true);
        /**
         * Filled from StalkBendingAngle_4, which must be an E row and present.
         */
        @Editor
        public int stalk_bending_duration_angle = 0; // int

        /**
         * Empty text for the inflorescence section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Inflorescence section instance, filled in place.
     */
    @Editor(label = "Inflo parameters")
    public InfloParameter infloParameter = new InfloParameter();

    /**
     * Bract settings. bract_number and bract_nervure_bending_duration_angle are primitives and
     * must come from the E rows BractNumber_1 and BractBendingAngle_4. All other fields are curves
     * that become null when their key is absent.
     */
    @AutoUI(title = "Bract parameters")
    public static class BractParameter implements Serializable {
        /**
         * Replaced on load by the integer in BractNumber_1. An F row here would fail the Integer
         * cast.
         */
        @Editor
        public int bract_number = 1; // int
        @Editor
        public PiecewiseFunction bract_localisation = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_localisation_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_distance = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction bract_distance_std = new PiecewiseFunction(true);
        /**
         * Mean from BractInsertionAngle_1 and standard deviation from BractInsertionAngle_3, again
         * skipping _2.
         */
        @Editor
        public PiecewiseFunction bract_nervure_insertion_angle_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_insertion_angle_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_length = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_length_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction bract_nervure_diameter_width = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_diameter_width_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction bract_nervure_diameter_width_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_diameter_height = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_diameter_height_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction bract_nervure_diameter_height_factor = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_lateral_deviation = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_lateral_deviation_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_rotation_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_rotation_angle_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_initial_bending_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_final_bending_angle = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_nervure_final_bending_angle_std = new PiecewiseFunction(
                true);
        /**
         * Primitive int from BractBendingAngle_4, so that key must be present.
         */
        @Editor
        public int bract_nervure_bending_duration_angle = 0;// int
        /**
         * Phyllotaxy mean and standard deviation come from BractPhyllotaxy_1 and _2.
         */
        @Editor
        public PiecewiseFunction bract_phyllotaxy_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction bract_phyllotaxy_std = new PiecewiseFunction(
                true);

        /**
         * Empty text for the bract section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Bract section instance, filled in place.
     */
    @Editor(label = "Bract parameters")
    public BractParameter bractParameter = new BractParameter();

    /**
     * Spikelet settings. The divergence keys put horizontal first: SpikeletDivergenceAngle_1 and
     * _2 fill the horizontal pair, while _3 and _4 fill the vertical pair, the reverse of the
     * field order here. Width curves come from the SpikeletDiameter key group.
     */
    @AutoUI(title = "Spikelet parameters")
    public static class SpikeletParameter implements Serializable {
        @Editor
        public PiecewiseFunction spikelet_localisation = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_localisation_std = new PiecewiseFunction(
                true);
        /**
         * Pseudo-number mean and standard deviation come from SpikeletNumber_1 and _2.
         */
        @Editor
        public PiecewiseFunction spikelet_pseudo_number_mean = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_pseudo_number_std = new PiecewiseFunction(
                false);
        /**
         * SpikeletDistance_1 and _2 feed the inter-pseudo pair, and _3 and _4 the intra-pseudo
         * pair.
         */
        @Editor
        public PiecewiseFunction spikelet_inter_pseudo_distance = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_inter_pseudo_distance_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_intra_pseudo_distance = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_intra_pseudo_distance_std = new PiecewiseFunction(
                false);
        /**
         * Insertion angle from SpikeletInsertionAngle_1 and its standard deviation from
         * SpikeletInsertionAngle_3.
         */
        @Editor
        public PiecewiseFunction spikelet_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_divergence_vertical_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_divergence_vertical_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_divergence_horizontal_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_divergence_horizontal_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction spikelet_length = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction spikelet_length_ratio = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_length_std = new PiecewiseFunction(true);
        /**
         * SpikeletDiameter_1 to _4 fill width, width ratio, width standard deviation and width
         * shape.
         */
        @Editor
        public PiecewiseFunction spikelet_width = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction spikelet_width_ratio = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_width_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction spikelet_width_shape = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_initial_stiffness = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_final_stiffness = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_final_stiffness_std = new PiecewiseFunction(
                true);
        /**
         * Filled from SpikeletStiffness_4, an E row that must be present because the target is
         * primitive.
         */
        @Editor
        public int spikelet_stiffness_duration = 40; // int
        /**
         * Zigzag and its standard deviation come from SpikeletZigzagAngle_1 and _2.
         */
        @Editor
        public PiecewiseFunction spikelet_zigzag = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction spikelet_zigzag_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction spikelet_phyllotaxy_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction spikelet_phyllotaxy_std = new PiecewiseFunction(
                true);

        /**
         * Empty text for the spikelet section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Spikelet section instance, filled in place.
     */
    @Editor(label = "Spikelet parameters")
    public SpikeletParameter spikeletParameter = new SpikeletParameter();

    /**
     * Flower and fruit settings, all curves. The male, female and mixed groups each have frequency
     * and distance curves numbered 1 to 4, mapping to keys with the same suffix. Mixed keys are
     * spelt Mixed rather than mixt. An absent key leaves null in the matching field without any
     * error.
     */
    @AutoUI(title = "Flower parameters")
    public static class FlowerParameter implements Serializable {
        @Editor
        public PiecewiseFunction flower_male_localisation_type_mean = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_localisation_type_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_localisation_type_mean = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_localisation_type_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_localisation_type_mean = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_localisation_type_std = new PiecewiseFunction(
                false);
        /**
         * Filled from MixedFlowerLocalisation_3 and _4, after the mean and standard deviation at
         * _1 and _2.
         */
        @Editor
        public PiecewiseFunction flower_mixt_localisation_ratio_type = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_localisation_ratio_type_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_group_frequency_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_group_frequency_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_group_frequency_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_group_frequency_4 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_distance_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_distance_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_distance_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_female_distance_4 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_group_frequency_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_group_frequency_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_group_frequency_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_group_frequency_4 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_distance_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_distance_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_distance_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_male_distance_4 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_group_frequency_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_group_frequency_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_group_frequency_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_group_frequency_4 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_distance_1 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_distance_2 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_distance_3 = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction flower_mixt_distance_4 = new PiecewiseFunction(
                false);
        /**
         * Life spans come from MaleFlowerLifeSpan_1 and FemaleFlowerLifeSpan_1. There is no mixed
         * life span field.
         */
        @Editor
        public PiecewiseFunction male_flower_life_span = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_life_span = new PiecewiseFunction(
                true);
        /**
         * Phyllotaxy pairs come from MaleFlowerPhyllotaxy, FemaleFlowerPhyllotaxy and
         * MixedFlowerPhyllotaxy, with _1 for the mean and _2 for the standard deviation.
         */
        @Editor
        public PiecewiseFunction male_flower_phyllotaxy_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction male_flower_phyllotaxy_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_phyllotaxy_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_phyllotaxy_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction mixt_flower_phyllotaxy_mean = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction mixt_flower_phyllotaxy_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction male_flower_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction male_flower_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction female_flower_insertion_angle = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction female_flower_insertion_angle_std = new PiecewiseFunction(
                false);
        @Editor
        public PiecewiseFunction male_flower_length = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction male_flower_length_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_length = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_length_std = new PiecewiseFunction(
                true);
        /**
         * Flower widths are read from the MaleFlowerDiameter and FemaleFlowerDiameter key groups.
         */
        @Editor
        public PiecewiseFunction male_flower_width = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction male_flower_width_std = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_width = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_width_std = new PiecewiseFunction(
                true);
        /**
         * Fruit width and length come from the FruitDiameter and FruitLength groups.
         * female_flower_fruit_proba and its standard deviation come from FruitLocalisation_1 and
         * _2.
         */
        @Editor
        public PiecewiseFunction fruit_width = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction fruit_width_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction fruit_length_std = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction fruit_length = new PiecewiseFunction(true);
        @Editor
        public PiecewiseFunction female_flower_fruit_proba = new PiecewiseFunction(
                true);
        @Editor
        public PiecewiseFunction female_flower_fruit_proba_std = new PiecewiseFunction(
                true);

        /**
         * Empty text for the flower section.
         */
        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * Flower section instance, filled in place.
     */
    @Editor(label = "Flower parameters")
    public FlowerParameter flowerParameter = new FlowerParameter();

    /**
     * Builds the sections with their initializers, then loads the file with no overrides. Any
     * parse error, absent file or absent primitive parameter propagates as an exception, so the
     * caller never receives a half-loaded instance.
     */
    public PTParameter(String parameterFilePath) throws Exception {
        readParameterFile(parameterFilePath, null);
    }

    /**
     * Same as the one-argument form, except that entries of forcedParameters replace file values
     * with the same name and may supply names absent from the file. Override values must already
     * have the boxed type the field cast expects, for example an Integer for SimulationSeed or a
     * PiecewiseFunction for a curve, or the load fails with ClassCastException.
     */
    public PTParameter(String parameterFilePath,
            HashMap<String, Object> forcedParameters) throws Exception {
        readParameterFile(parameterFilePath, forcedParameters);
    }

    /**
     * Works in two phases: parse the file into a map, then copy map entries into the section
     * fields. The method is public and writes into the existing section objects, so calling it
     * again reloads in place. A failure in the second phase leaves the fields assigned before the
     * failing key already updated.
     */
    public void readParameterFile(String path,
            HashMap<String, Object> forcedParameters) throws Exception {

        // Keyed by the name in column 1. A later row with the same name replaces an earlier one,
        // and forced values replace both.
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        try {
            // Row and column reads below all go through this CSVFile. Column positions are fixed:
            // 0 marker, 1 name, 3 type code, 6 and 7 curve flag and point count, 8 onward values.
            CSVFile file = new CSVFile(path);

            for (int r = 0; r < file.getRowsCount(); r++) {

                // Rows whose first cell is # are comments. Any other first cell, empty included,
                // marks a parameter row. Rows whose type code in column 3 is none of E, F, S or 2D
                // are passed over without notice.
                if (!file.getData(r, 0).equals("#")) {
                    String paramName = file.getData(r, 1);
                    String paramType = file.getData(r, 3);
                    // Row index plus one, used only in error messages.
                    int lineNumber = r + 1; // nb line on the file

                    // Integer row. The value in column 9 is parsed as a double after every comma
                    // becomes a dot, then truncated toward zero: 12,8 gives 12 and -2,5 gives -2.
                    // A value beyond the int range saturates at Integer.MAX_VALUE or
                    // Integer.MIN_VALUE.
                    if (paramType.equals("E")) {
                        try {
                            Integer paramValue = (int) Double.parseDouble(file
                                    .getData(r, 9).replaceAll(",", "."));

                            parameters.put(paramName, paramValue);
                        } catch (NumberFormatException e) {
                            // The error is both printed and rethrown with the row and parameter
                            // name, so the load stops at the first bad row.
                            System.out.println("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                            throw new Exception("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                        }
                    } else if (paramType.equals("F")) {
                        // Real row. Column 9 has its commas turned into dots, so 0,75 becomes
                        // 0.75, and the result is stored as a boxed Double.
                        try {
                            Double paramValue = Double.parseDouble(file
                                    .getData(r, 9).replaceAll(",", "."));
                            parameters.put(paramName, paramValue);
                        } catch (NumberFormatException e) {
                            System.out.println("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                            throw new Exception("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                        }
                    } else if (paramType.equals("S")) {
                        // String row. Column 9 is stored as is, with no comma replacement.
                        parameters.put(paramName, file.getData(r, 9));
                    } else if (paramType.equals("2D")) {

                        // Curve row. Column 6 holds the interpolation flag, column 7 the number of
                        // control points, and columns from 8 onward hold the points as position
                        // and value pairs.
                        try {
                            // Only exactly 1 enables interpolation; 0 or any other integer gives a
                            // non-interpolating curve. The comma-to-dot step turns a cell like 1,0
                            // into 1.0, which Integer.parseInt rejects with NumberFormatException.
                            int interpolation = Integer.parseInt(file.getData(
                                    r, 6).replaceAll(",", "."));
                            PiecewiseFunction function = new PiecewiseFunction(
                                    (interpolation == 1));

                            // The count is read as a double, so a cell written as 4,0 or 4.0 is
                            // accepted as 4.
                            double nbValueDouble = Double.parseDouble(file
                                    .getData(r, 7).replaceAll(",", "."));

                            // A fractional count such as 3.5 is rejected. The exception thrown
                            // here is caught by the generic handler below and rethrown with the
                            // row and parameter name.
                            if (nbValueDouble % 1 != 0) {
                                System.out.println("Parsing error line = "
                                        + lineNumber + " for parameter = "
                                        + paramName + " : Nb value = "
                                        + nbValueDouble);
                                throw new Exception("Nb value = "
                                        + nbValueDouble);
                            }

                            int nbValue = (int) (nbValueDouble);

                            // Empty cells are skipped and do not count as values
                            for (int i = 0; i < nbValue; i++) {
                                // Pair i occupies columns 8+2i and 9+2i. When the position cell is
                                // empty, nbValue grows by one so that the loop still looks for the
                                // declared number of points. With a count of 2 and column 8 empty,
                                // the loop reads pairs at columns 10/11 and 12/13. The value cell
                                // of a skipped pair is not examined.
                                if (file.getData(r, 8 + 2 * i).isEmpty())
                                    nbValue++;
                                else {
                                    // Position and value both get the comma-to-dot treatment. A
                                    // non-empty position with an empty value cell fails in
                                    // parseDouble, which ends the load.
                                    double pos = Double.parseDouble(file
                                            .getData(r, 8 + 2 * i).replaceAll(
                                                    ",", "."));
                                    double value = Double.parseDouble(file
                                            .getData(r, 8 + 2 * i + 1)
                                            .replaceAll(",", "."));

                                    // Points are appended in the order they appear in the row.
                                    function.addControlPoint(new Point2D.Double(
                                            pos, value));
                                }
                            }

                            // The curve is stored only after all its points parse, so a failing
                            // row adds nothing to the map.
                            parameters.put(paramName, function);

                        } catch (NumberFormatException e) {
                            System.out.println("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                            throw new Exception("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                        } catch (Exception e) {
                            // Catches the fractional-count exception and anything else raised
                            // while building the curve, and reports it in the same message format
                            // as the number-format case.
                            System.out.println("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                            throw new Exception("Parsing error line = "
                                    + lineNumber + " for parameter = "
                                    + paramName + " : " + e.getMessage());
                        }

                    }
                }
            }

        } catch (FileNotFoundException e) {
            // An absent file is printed and rethrown unchanged as FileNotFoundException. Other
            // exceptions from CSVFile propagate without this printout.
            e.printStackTrace();
            throw e;
        }

        // Overrides are applied after the whole file is parsed, so they win over file values of
        // the same name. A null map means no overrides.
        if (forcedParameters != null)
            parameters.putAll(forcedParameters);

        // Second phase: each field is set from its fixed key by casting the map entry. A present
        // key with the right boxed type is assigned. An absent key gives a reference-typed field
        // null silently, while a primitive-typed field unboxes null and throws
        // NullPointerException, caught below. A present key with another type makes the cast throw
        // ClassCastException, which is not caught.
        try {
            // Set parameters from the parameters file.
            palmTreeParameter.palm_tree_name = (String) parameters
                    .get("PalmTreeName");
            // Primitive double target, so SimulationAge must be present as an F row.
            palmTreeParameter.palm_tree_age = (Double) parameters
                    .get("SimulationAge");
            palmTreeParameter.palm_tree_sex = (Integer) parameters
                    .get("PalmTreeSex");
            palmTreeParameter.palm_female_inflo_frequency = (PiecewiseFunction) parameters
                    .get("InflorescenceSex_1");
            palmTreeParameter.palm_tree_random_seed = (Integer) parameters
                    .get("SimulationSeed");
            // values() returns the constants in declaration order, so the integer selects by
            // ordinal and 0 is the first declared constant. A value outside 0 to length-1 throws
            // ArrayIndexOutOfBoundsException, which is not turned into the missing-parameter
            // error.
            StructureComplexity[] structComplex = StructureComplexity.values();
            palmTreeParameter.palm_structure_complexity = structComplex[((Integer) parameters
                    .get("SimulationStructureComplexity")).intValue()];
            // The three units must be F rows. An E row would store an Integer and fail the Double
            // cast.
            palmTreeParameter.palm_geometry_length_unit1 = (Double) parameters
                    .get("PalmGeometryLengthUnit_1");
            palmTreeParameter.palm_geometry_length_unit2 = (Double) parameters
                    .get("PalmGeometryLengthUnit_2");
            palmTreeParameter.palm_geometry_length_unit3 = (Double) parameters
                    .get("PalmGeometryLengthUnit_3");
            // Boxed targets, so absent direction keys leave null here without error, unlike the
            // primitive fields around them.
            palmTreeParameter.palm_deviation_direction_wise = (Integer) parameters
                    .get("PalmTreeDeviationDirection_1");
            palmTreeParameter.palm_deviation_direction_frequency = (Double) parameters
                    .get("PalmTreeDeviationDirection_2");
            // palm_structure_reference is an Integer object field, so the value is unboxed here to
            // make a missing key raise the missing-parameter error.
            palmTreeParameter.palm_structure_reference = ((Integer) parameters
                    .get("SimulationStructureAge")).intValue();
            palmTreeParameter.palm_leaflet_type = (Integer) parameters
                    .get("PalmTreeLeafletChoice");

            // StemGrowthDirection_1 and _2 are F rows, and _3 and _4 are E rows, matching the
            // double and int fields.
            stemParameter.stem_growth_initial_direction = (Double) parameters
                    .get("StemGrowthDirection_1");
            stemParameter.stem_growth_initial_direction_std = (Double) parameters
                    .get("StemGrowthDirection_2");
            stemParameter.stem_growth_direction_begin_straightening = (Integer) parameters
                    .get("StemGrowthDirection_3");
            stemParameter.stem_growth_direction_end_straightening = (Integer) parameters
                    .get("StemGrowthDirection_4");
            // From here on most targets are curves. Each of these lines stores null when its key
            // is absent, replacing the field's initializer.
            stemParameter.stem_internode_length = (PiecewiseFunction) parameters
                    .get("StemInternodeLength_1");
            stemParameter.stem_internode_length_std = (PiecewiseFunction) parameters
                    .get("StemInternodeLength_2");
            stemParameter.stem_internode_diameter_mean = (PiecewiseFunction) parameters
                    .get("StemInternodeDiameter_1");
            stemParameter.stem_internode_diameter_position_factor = (PiecewiseFunction) parameters
                    .get("StemInternodeDiameter_2");
            // The diameter standard deviation uses suffix _4. A StemInternodeDiameter_3 row would
            // be parsed into the map but not read here.
            stemParameter.stem_internode_diameter_std = (PiecewiseFunction) parameters
                    .get("StemInternodeDiameter_4");
            stemParameter.stem_phyllotaxy = (PiecewiseFunction) parameters
                    .get("StemPhyllotaxy_1");
            stemParameter.stem_phyllotaxy_std = (PiecewiseFunction) parameters
                    .get("StemPhyllotaxy_2");
            stemParameter.frond_localisation = (PiecewiseFunction) parameters
                    .get("FrondLocalisation_1");
            stemParameter.inflo_localisation = (PiecewiseFunction) parameters
                    .get("InflorescenceLocalisation_1");

            arrowFrondParameter.arrow_frond_life_span = (PiecewiseFunction) parameters
                    .get("ArrowLifeSpan_1");
            arrowFrondParameter.arrow_frond_length = (PiecewiseFunction) parameters
                    .get("ArrowFrondLength_1");
            arrowFrondParameter.arrow_frond_length_std = (PiecewiseFunction) parameters
                    .get("ArrowFrondLength_2");
            arrowFrondParameter.arrow_frond_diameter = (PiecewiseFunction) parameters
                    .get("ArrowFrondBaseDiameter");
            // The only scalar in the arrow group, and it needs an F row.
            arrowFrondParameter.arrow_frond_insertion_angle = (Double) parameters
                    .get("ArrowFrondInsertionAngle");
            arrowFrondParameter.arrow_frond_bending_angle = (PiecewiseFunction) parameters
                    .get("ArrowFrondBendingAngle");

            frondNervureParameter.frond_life_span = (PiecewiseFunction) parameters
                    .get("FrondLifeSpan_1");
            frondNervureParameter.frond_nervure_insertion_angle_mean = (PiecewiseFunction) parameters
                    .get("FrondNervureInsertionAngle_1");
            // The standard deviation uses suffix _3. A FrondNervureInsertionAngle_2 row, if
            // present, stays unused in the map.
            frondNervureParameter.frond_nervure_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("FrondNervureInsertionAngle_3");
            frondNervureParameter.frond_nervure_length = (PiecewiseFunction) parameters
                    .get("FrondNervureLength_1");
            frondNervureParameter.frond_nervure_length_std = (PiecewiseFunction) parameters
                    .get("FrondNervureLength_2");
            frondNervureParameter.frond_nervure_diameter_width = (PiecewiseFunction) parameters
                    .get("FrondNervureWidth_1");
            frondNervureParameter.frond_nervure_diameter_width_std = (PiecewiseFunction) parameters
                    .get("FrondNervureWidth_2");
            frondNervureParameter.frond_nervure_diameter_width_factor = (PiecewiseFunction) parameters
                    .get("FrondNervureWidth_3");
            frondNervureParameter.frond_nervure_diameter_height = (PiecewiseFunction) parameters
                    .get("FrondNervureHeight_1");
            frondNervureParameter.frond_nervure_diameter_height_std = (PiecewiseFunction) parameters
                    .get("FrondNervureHeight_2");
            frondNervureParameter.frond_nervure_diameter_height_factor = (PiecewiseFunction) parameters
                    .get("FrondNervureHeight_3");
            frondNervureParameter.frond_nervure_lateral_deviation = (PiecewiseFunction) parameters
                    .get("FrondNervureLateralDeviationAngle_1");
            frondNervureParameter.frond_nervure_lateral_deviation_std = (PiecewiseFunction) parameters
                    .get("FrondNervureLateralDeviationAngle_2");
            frondNervureParameter.frond_nervure_rotation_angle = (PiecewiseFunction) parameters
                    .get("FrondNervureRotationAngle_1");
            frondNervureParameter.frond_nervure_rotation_angle_std = (PiecewiseFunction) parameters
                    .get("FrondNervureRotationAngle_2");
            frondNervureParameter.frond_nervure_initial_bending_angle = (PiecewiseFunction) parameters
                    .get("FrondNervureBendingAngle_1");
            frondNervureParameter.frond_nervure_final_bending_angle = (PiecewiseFunction) parameters
                    .get("FrondNervureBendingAngle_2");
            frondNervureParameter.frond_nervure_final_bending_angle_std = (PiecewiseFunction) parameters
                    .get("FrondNervureBendingAngle_3");
            // Primitive int target, so this key must be present as an E row.
            frondNervureParameter.frond_nervure_bending_duration_angle = (Integer) parameters
                    .get("FrondNervureBendingAngle_4");

            pinnaeParameter.pinnae_localisation_mean_type = (PiecewiseFunction) parameters
                    .get("PinnaeLocalisation_1");
            pinnaeParameter.pinnae_localisation_mean_std = (PiecewiseFunction) parameters
                    .get("PinnaeLocalisation_2");
            // The four group frequency keys map one to one onto the numbered probability fields.
            pinnaeParameter.pinnae_group_probability_1 = (PiecewiseFunction) parameters
                    .get("PinnaeGroupFrequency_1");
            pinnaeParameter.pinnae_group_probability_2 = (PiecewiseFunction) parameters
                    .get("PinnaeGroupFrequency_2");
            pinnaeParameter.pinnae_group_probability_3 = (PiecewiseFunction) parameters
                    .get("PinnaeGroupFrequency_3");
            pinnaeParameter.pinnae_group_probability_4 = (PiecewiseFunction) parameters
                    .get("PinnaeGroupFrequency_4");
            pinnaeParameter.pinnae_inter_groups_distance = (PiecewiseFunction) parameters
                    .get("PinnaeDistance_1");
            pinnaeParameter.pinnae_inter_groups_distance_std = (PiecewiseFunction) parameters
                    .get("PinnaeDistance_2");
            pinnaeParameter.pinnae_intra_groups_distance = (PiecewiseFunction) parameters
                    .get("PinnaeDistance_3");
            pinnaeParameter.pinnae_intra_groups_distance_std = (PiecewiseFunction) parameters
                    .get("PinnaeDistance_4");
            // Upper, middle and lower insertion angles follow the same four-suffix pattern:
            // horizontal, its standard deviation, rotation, its standard deviation.
            pinnaeParameter.pinnae_upper_horizontal_insertion_angle = (PiecewiseFunction) parameters
                    .get("UpperPinnaeInsertionAngle_1");
            pinnaeParameter.pinnae_upper_horizontal_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("UpperPinnaeInsertionAngle_2");
            pinnaeParameter.pinnae_upper_rotation_insertion_angle = (PiecewiseFunction) parameters
                    .get("UpperPinnaeInsertionAngle_3");
            pinnaeParameter.pinnae_upper_rotation_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("UpperPinnaeInsertionAngle_4");
            pinnaeParameter.pinnae_middle_horizontal_insertion_angle = (PiecewiseFunction) parameters
                    .get("MiddlePinnaeInsertionAngle_1");
            pinnaeParameter.pinnae_middle_horizontal_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("MiddlePinnaeInsertionAngle_2");
            pinnaeParameter.pinnae_middle_rotation_insertion_angle = (PiecewiseFunction) parameters
                    .get("MiddlePinnaeInsertionAngle_3");
            pinnaeParameter.pinnae_middle_rotation_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("MiddlePinnaeInsertionAngle_4");
            pinnaeParameter.pinnae_lower_horizontal_insertion_angle = (PiecewiseFunction) parameters
                    .get("LowerPinnaeInsertionAngle_1");
            pinnaeParameter.pinnae_lower_horizontal_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("LowerPinnaeInsertionAngle_2");
            pinnaeParameter.pinnae_lower_rotation_insertion_angle = (PiecewiseFunction) parameters
                    .get("LowerPinnaeInsertionAngle_3");
            pinnaeParameter.pinnae_lower_rotation_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("LowerPinnaeInsertionAngle_4");
            // The four phasis values are primitive doubles. Each key must be present as an F row.
            pinnaeParameter.pinnae_phasis_angle_a = (Double) parameters
                    .get("PinnaePhasisAngle_1");
            pinnaeParameter.pinnae_phasis_angle_a_std = (Double) parameters
                    .get("PinnaePhasisAngle_2");
            pinnaeParameter.pinnae_phasis_angle_b = (Double) parameters
                    .get("PinnaePhasisAngle_3");
            pinnaeParameter.pinnae_phasis_angle_b_std = (Double) parameters
                    .get("PinnaePhasisAngle_4");
            pinnaeParameter.pinnae_length = (PiecewiseFunction) parameters
                    .get("PinnaeLength_1");
            pinnaeParameter.pinnae_length_ratio = (PiecewiseFunction) parameters
                    .get("PinnaeLength_2");
            pinnaeParameter.pinnae_length_std = (PiecewiseFunction) parameters
                    .get("PinnaeLength_3");
            pinnaeParameter.pinnae_width = (PiecewiseFunction) parameters
                    .get("PinnaeWidth_1");
            pinnaeParameter.pinnae_width_ratio = (PiecewiseFunction) parameters
                    .get("PinnaeWidth_2");
            pinnaeParameter.pinnae_width_std = (PiecewiseFunction) parameters
                    .get("PinnaeWidth_3");
            // Width shapes map to suffixes _4 to _6, after value, ratio and standard deviation at
            // _1 to _3.
            pinnaeParameter.pinnae_width_shape1 = (PiecewiseFunction) parameters
                    .get("PinnaeWidth_4");
            pinnaeParameter.pinnae_width_shape2 = (PiecewiseFunction) parameters
                    .get("PinnaeWidth_5");
            pinnaeParameter.pinnae_width_shape3 = (PiecewiseFunction) parameters
                    .get("PinnaeWidth_6");
            pinnaeParameter.pinnae_height = (PiecewiseFunction) parameters
                    .get("PinnaeHeight_1");
            pinnaeParameter.pinnae_height_ratio = (PiecewiseFunction) parameters
                    .get("PinnaeHeight_2");
            pinnaeParameter.pinnae_height_std = (PiecewiseFunction) parameters
                    .get("PinnaeHeight_3");
            pinnaeParameter.pinnae_height_shape1 = (PiecewiseFunction) parameters
                    .get("PinnaeHeight_4");
            pinnaeParameter.pinnae_height_shape2 = (PiecewiseFunction) parameters
                    .get("PinnaeHeight_5");
            pinnaeParameter.pinnae_height_shape3 = (PiecewiseFunction) parameters
                    .get("PinnaeHeight_6");
            pinnaeParameter.pinnae_initial_stiffness = (PiecewiseFunction) parameters
                    .get("PinnaeStiffness_1");
            pinnaeParameter.pinnae_final_stiffness = (PiecewiseFunction) parameters
                    .get("PinnaeStiffness_2");
            pinnaeParameter.pinnae_final_stiffness_std = (PiecewiseFunction) parameters
                    .get("PinnaeStiffness_3");
            // Primitive int, so PinnaeStiffness_4 is required as an E row.
            pinnaeParameter.pinnae_stiffness_duration = (Integer) parameters
                    .get("PinnaeStiffness_4");

            stumpParameter.stump_length = (PiecewiseFunction) parameters
                    .get("StumpLength_1");
            stumpParameter.stump_length_std = (PiecewiseFunction) parameters
                    .get("StumpLength_2");
            // The order of these stump assignments only matters in deciding which fields are
            // already set if a later line throws.
            stumpParameter.stump_life_span = (PiecewiseFunction) parameters
                    .get("StumpLifeSpan_1");
            stumpParameter.stump_width_factor = (PiecewiseFunction) parameters
                    .get("StumpGeomFactor_1");
            stumpParameter.stump_height_factor = (PiecewiseFunction) parameters
                    .get("StumpGeomFactor_2");

            infloParameter.inflo_life_span = (PiecewiseFunction) parameters
                    .get("InfloLifeSpan_1");
            infloParameter.inflo_dormancy = (PiecewiseFunction) parameters
                    .get("InfloLifeSpan_2");
            infloParameter.stalk_insertion_angle_mean = (PiecewiseFunction) parameters
                    .get("StalkInsertionAngle_1");
            // The stalk insertion standard deviation uses suffix _3, as in the frond nervure
            // group.
            infloParameter.stalk_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("StalkInsertionAngle_3");
            infloParameter.stalk_length = (PiecewiseFunction) parameters
                    .get("StalkLength_1");
            infloParameter.stalk_length_std = (PiecewiseFunction) parameters
                    .get("StalkLength_2");
            infloParameter.stalk_diameter_width = (PiecewiseFunction) parameters
                    .get("StalkWidth_1");
            infloParameter.stalk_diameter_width_std = (PiecewiseFunction) parameters
                    .get("StalkWidth_2");
            infloParameter.stalk_diameter_width_factor = (PiecewiseFunction) parameters
                    .get("StalkWidth_3");
            infloParameter.stalk_diameter_height = (PiecewiseFunction) parameters
                    .get("StalkHeight_1");
            infloParameter.stalk_diameter_height_std = (PiecewiseFunction) parameters
                    .get("StalkHeight_2");
            infloParameter.stalk_diameter_height_factor = (PiecewiseFunction) parameters
                    .get("StalkHeight_3");
            infloParameter.stalk_lateral_deviation = (PiecewiseFunction) parameters
                    .get("StalkLateralDeviationAngle_1");
            infloParameter.stalk_lateral_deviation_std = (PiecewiseFunction) parameters
                    .get("StalkLateralDeviationAngle_2");
            infloParameter.stalk_rotation_angle = (PiecewiseFunction) parameters
                    .get("StalkRotationAngle_1");
            infloParameter.stalk_rotation_angle_std = (PiecewiseFunction) parameters
                    .get("StalkRotationAngle_2");
            infloParameter.stalk_initial_bending_angle = (PiecewiseFunction) parameters
                    .get("StalkBendingAngle_1");
            infloParameter.stalk_final_bending_angle = (PiecewiseFunction) parameters
                    .get("StalkBendingAngle_2");
            infloParameter.stalk_final_bending_angle_std = (PiecewiseFunction) parameters
                    .get("StalkBendingAngle_3");
            // Primitive int, so StalkBendingAngle_4 must be present as an E row.
            infloParameter.stalk_bending_duration_angle = (Integer) parameters
                    .get("StalkBendingAngle_4");

            bractParameter.bract_localisation = (PiecewiseFunction) parameters
                    .get("BractLocalisation_1");
            bractParameter.bract_localisation_std = (PiecewiseFunction) parameters
                    .get("BractLocalisation_2");
            bractParameter.bract_phyllotaxy_mean = (PiecewiseFunction) parameters
                    .get("BractPhyllotaxy_1");
            bractParameter.bract_phyllotaxy_std = (PiecewiseFunction) parameters
                    .get("BractPhyllotaxy_2");
            // Primitive int from BractNumber_1, so this key must be present as an E row.
            bractParameter.bract_number = (Integer) parameters
                    .get("BractNumber_1");
            bractParameter.bract_distance = (PiecewiseFunction) parameters
                    .get("BractDistance_1");
            bractParameter.bract_distance_std = (PiecewiseFunction) parameters
                    .get("BractDistance_2");
            bractParameter.bract_nervure_insertion_angle_mean = (PiecewiseFunction) parameters
                    .get("BractInsertionAngle_1");
            bractParameter.bract_nervure_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("BractInsertionAngle_3");
            bractParameter.bract_nervure_length = (PiecewiseFunction) parameters
                    .get("BractLength_1");
            bractParameter.bract_nervure_length_std = (PiecewiseFunction) parameters
                    .get("BractLength_2");
            bractParameter.bract_nervure_diameter_width = (PiecewiseFunction) parameters
                    .get("BractWidth_1");
            bractParameter.bract_nervure_diameter_width_std = (PiecewiseFunction) parameters
                    .get("BractWidth_2");
            bractParameter.bract_nervure_diameter_width_factor = (PiecewiseFunction) parameters
                    .get("BractWidth_3");
            bractParameter.bract_nervure_diameter_height = (PiecewiseFunction) parameters
                    .get("BractHeight_1");
            bractParameter.bract_nervure_diameter_height_std = (PiecewiseFunction) parameters
                    .get("BractHeight_2");
            bractParameter.bract_nervure_diameter_height_factor = (PiecewiseFunction) parameters
                    .get("BractHeight_3");
            bractParameter.bract_nervure_lateral_deviation = (PiecewiseFunction) parameters
                    .get("BractLateralDeviationAngle_1");
            bractParameter.bract_nervure_lateral_deviation_std = (PiecewiseFunction) parameters
                    .get("BractLateralDeviationAngle_2");
            bractParameter.bract_nervure_rotation_angle = (PiecewiseFunction) parameters
                    .get("BractRotationAngle_1");
            bractParameter.bract_nervure_rotation_angle_std = (PiecewiseFunction) parameters
                    .get("BractRotationAngle_2");
            bractParameter.bract_nervure_initial_bending_angle = (PiecewiseFunction) parameters
                    .get("BractBendingAngle_1");
            bractParameter.bract_nervure_final_bending_angle = (PiecewiseFunction) parameters
                    .get("BractBendingAngle_2");
            bractParameter.bract_nervure_final_bending_angle_std = (PiecewiseFunction) parameters
                    .get("BractBendingAngle_3");
            // Another required E row, since the target is primitive.
            bractParameter.bract_nervure_bending_duration_angle = (Integer) parameters
                    .get("BractBendingAngle_4");

            spikeletParameter.spikelet_localisation = (PiecewiseFunction) parameters
                    .get("SpikeletLocalisation_1");
            spikeletParameter.spikelet_localisation_std = (PiecewiseFunction) parameters
                    .get("SpikeletLocalisation_2");
            spikeletParameter.spikelet_phyllotaxy_mean = (PiecewiseFunction) parameters
                    .get("SpikeletPhyllotaxy_1");
            spikeletParameter.spikelet_phyllotaxy_std = (PiecewiseFunction) parameters
                    .get("SpikeletPhyllotaxy_2");
            spikeletParameter.spikelet_pseudo_number_mean = (PiecewiseFunction) parameters
                    .get("SpikeletNumber_1");
            spikeletParameter.spikelet_pseudo_number_std = (PiecewiseFunction) parameters
                    .get("SpikeletNumber_2");
            spikeletParameter.spikelet_inter_pseudo_distance = (PiecewiseFunction) parameters
                    .get("SpikeletDistance_1");
            spikeletParameter.spikelet_inter_pseudo_distance_std = (PiecewiseFunction) parameters
                    .get("SpikeletDistance_2");
            spikeletParameter.spikelet_intra_pseudo_distance = (PiecewiseFunction) parameters
                    .get("SpikeletDistance_3");
            spikeletParameter.spikelet_intra_pseudo_distance_std = (PiecewiseFunction) parameters
                    .get("SpikeletDistance_4");
            spikeletParameter.spikelet_insertion_angle = (PiecewiseFunction) parameters
                    .get("SpikeletInsertionAngle_1");
            spikeletParameter.spikelet_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("SpikeletInsertionAngle_3");
            // The horizontal pair comes from suffixes _1 and _2 and the vertical pair from _3 and
            // _4.
            spikeletParameter.spikelet_divergence_horizontal_angle = (PiecewiseFunction) parameters
                    .get("SpikeletDivergenceAngle_1");
            spikeletParameter.spikelet_divergence_horizontal_angle_std = (PiecewiseFunction) parameters
                    .get("SpikeletDivergenceAngle_2");
            spikeletParameter.spikelet_divergence_vertical_angle = (PiecewiseFunction) parameters
                    .get("SpikeletDivergenceAngle_3");
            spikeletParameter.spikelet_divergence_vertical_angle_std = (PiecewiseFunction) parameters
                    .get("SpikeletDivergenceAngle_4");
            spikeletParameter.spikelet_length = (PiecewiseFunction) parameters
                    .get("SpikeletLength_1");
            spikeletParameter.spikelet_length_ratio = (PiecewiseFunction) parameters
                    .get("SpikeletLength_2");
            spikeletParameter.spikelet_length_std = (PiecewiseFunction) parameters
                    .get("SpikeletLength_3");
            spikeletParameter.spikelet_width = (PiecewiseFunction) parameters
                    .get("SpikeletDiameter_1");
            spikeletParameter.spikelet_width_ratio = (PiecewiseFunction) parameters
                    .get("SpikeletDiameter_2");
            spikeletParameter.spikelet_width_std = (PiecewiseFunction) parameters
                    .get("SpikeletDiameter_3");
            spikeletParameter.spikelet_width_shape = (PiecewiseFunction) parameters
                    .get("SpikeletDiameter_4");
            spikeletParameter.spikelet_initial_stiffness = (PiecewiseFunction) parameters
                    .get("SpikeletStiffness_1");
            spikeletParameter.spikelet_final_stiffness = (PiecewiseFunction) parameters
                    .get("SpikeletStiffness_2");
            spikeletParameter.spikelet_final_stiffness_std = (PiecewiseFunction) parameters
                    .get("SpikeletStiffness_3");
            // Required E row for the primitive stiffness duration.
            spikeletParameter.spikelet_stiffness_duration = (Integer) parameters
                    .get("SpikeletStiffness_4");
            spikeletParameter.spikelet_zigzag = (PiecewiseFunction) parameters
                    .get("SpikeletZigzagAngle_1");
            spikeletParameter.spikelet_zigzag_std = (PiecewiseFunction) parameters
                    .get("SpikeletZigzagAngle_2");

            // All flower targets are curves. No key in this block can raise the missing-parameter
            // error, but a wrongly typed row still throws ClassCastException.
            flowerParameter.female_flower_phyllotaxy_mean = (PiecewiseFunction) parameters
                    .get("FemaleFlowerPhyllotaxy_1");
            flowerParameter.female_flower_phyllotaxy_std = (PiecewiseFunction) parameters
                    .get("FemaleFlowerPhyllotaxy_2");
            flowerParameter.male_flower_phyllotaxy_mean = (PiecewiseFunction) parameters
                    .get("MaleFlowerPhyllotaxy_1");
            flowerParameter.male_flower_phyllotaxy_std = (PiecewiseFunction) parameters
                    .get("MaleFlowerPhyllotaxy_2");
            flowerParameter.mixt_flower_phyllotaxy_mean = (PiecewiseFunction) parameters
                    .get("MixedFlowerPhyllotaxy_1");
            flowerParameter.mixt_flower_phyllotaxy_std = (PiecewiseFunction) parameters
                    .get("MixedFlowerPhyllotaxy_2");
            flowerParameter.flower_male_localisation_type_mean = (PiecewiseFunction) parameters
                    .get("MaleFlowerLocalisation_1");
            flowerParameter.flower_male_localisation_type_std = (PiecewiseFunction) parameters
                    .get("MaleFlowerLocalisation_2");
            flowerParameter.flower_female_localisation_type_mean = (PiecewiseFunction) parameters
                    .get("FemaleFlowerLocalisation_1");
            flowerParameter.flower_female_localisation_type_std = (PiecewiseFunction) parameters
                    .get("FemaleFlowerLocalisation_2");
            flowerParameter.flower_mixt_localisation_type_mean = (PiecewiseFunction) parameters
                    .get("MixedFlowerLocalisation_1");
            flowerParameter.flower_mixt_localisation_type_std = (PiecewiseFunction) parameters
                    .get("MixedFlowerLocalisation_2");
            flowerParameter.flower_mixt_localisation_ratio_type = (PiecewiseFunction) parameters
                    .get("MixedFlowerLocalisation_3");
            flowerParameter.flower_mixt_localisation_ratio_type_std = (PiecewiseFunction) parameters
                    .get("MixedFlowerLocalisation_4");
            flowerParameter.flower_male_group_frequency_1 = (PiecewiseFunction) parameters
                    .get("MaleFlowerGroupFrequency_1");
            flowerParameter.flower_male_group_frequency_2 = (PiecewiseFunction) parameters
                    .get("MaleFlowerGroupFrequency_2");
            flowerParameter.flower_male_group_frequency_3 = (PiecewiseFunction) parameters
                    .get("MaleFlowerGroupFrequency_3");
            flowerParameter.flower_male_group_frequency_4 = (PiecewiseFunction) parameters
                    .get("MaleFlowerGroupFrequency_4");
            flowerParameter.flower_male_distance_1 = (PiecewiseFunction) parameters
                    .get("MaleFlowerDistance_1");
            flowerParameter.flower_male_distance_2 = (PiecewiseFunction) parameters
                    .get("MaleFlowerDistance_2");
            flowerParameter.flower_male_distance_3 = (PiecewiseFunction) parameters
                    .get("MaleFlowerDistance_3");
            flowerParameter.flower_male_distance_4 = (PiecewiseFunction) parameters
                    .get("MaleFlowerDistance_4");
            flowerParameter.flower_female_group_frequency_1 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerGroupFrequency_1");
            flowerParameter.flower_female_group_frequency_2 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerGroupFrequency_2");
            flowerParameter.flower_female_group_frequency_3 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerGroupFrequency_3");
            flowerParameter.flower_female_group_frequency_4 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerGroupFrequency_4");
            flowerParameter.flower_female_distance_1 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerDistance_1");
            flowerParameter.flower_female_distance_2 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerDistance_2");
            flowerParameter.flower_female_distance_3 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerDistance_3");
            flowerParameter.flower_female_distance_4 = (PiecewiseFunction) parameters
                    .get("FemaleFlowerDistance_4");
            flowerParameter.flower_mixt_group_frequency_1 = (PiecewiseFunction) parameters
                    .get("MixedFlowerGroupFrequency_1");
            flowerParameter.flower_mixt_group_frequency_2 = (PiecewiseFunction) parameters
                    .get("MixedFlowerGroupFrequency_2");
            flowerParameter.flower_mixt_group_frequency_3 = (PiecewiseFunction) parameters
                    .get("MixedFlowerGroupFrequency_3");
            flowerParameter.flower_mixt_group_frequency_4 = (PiecewiseFunction) parameters
                    .get("MixedFlowerGroupFrequency_4");
            flowerParameter.flower_mixt_distance_1 = (PiecewiseFunction) parameters
                    .get("MixedFlowerDistance_1");
            flowerParameter.flower_mixt_distance_2 = (PiecewiseFunction) parameters
                    .get("MixedFlowerDistance_2");
            flowerParameter.flower_mixt_distance_3 = (PiecewiseFunction) parameters
                    .get("MixedFlowerDistance_3");
            flowerParameter.flower_mixt_distance_4 = (PiecewiseFunction) parameters
                    .get("MixedFlowerDistance_4");
            flowerParameter.male_flower_life_span = (PiecewiseFunction) parameters
                    .get("MaleFlowerLifeSpan_1");
            flowerParameter.female_flower_life_span = (PiecewiseFunction) parameters
                    .get("FemaleFlowerLifeSpan_1");
            flowerParameter.male_flower_insertion_angle = (PiecewiseFunction) parameters
                    .get("MaleFlowerInsertionAngle_1");
            flowerParameter.male_flower_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("MaleFlowerInsertionAngle_2");
            flowerParameter.female_flower_insertion_angle = (PiecewiseFunction) parameters
                    .get("FemaleFlowerInsertionAngle_1");
            flowerParameter.female_flower_insertion_angle_std = (PiecewiseFunction) parameters
                    .get("FemaleFlowerInsertionAngle_2");
            flowerParameter.male_flower_length = (PiecewiseFunction) parameters
                    .get("MaleFlowerLength_1");
            flowerParameter.male_flower_length_std = (PiecewiseFunction) parameters
                    .get("MaleFlowerLength_2");
            flowerParameter.female_flower_length = (PiecewiseFunction) parameters
                    .get("FemaleFlowerLength_1");
            flowerParameter.female_flower_length_std = (PiecewiseFunction) parameters
                    .get("FemaleFlowerLength_2");
            flowerParameter.male_flower_width = (PiecewiseFunction) parameters
                    .get("MaleFlowerDiameter_1");
            flowerParameter.male_flower_width_std = (PiecewiseFunction) parameters
                    .get("MaleFlowerDiameter_2");
            flowerParameter.female_flower_width = (PiecewiseFunction) parameters
                    .get("FemaleFlowerDiameter_1");
            flowerParameter.female_flower_width_std = (PiecewiseFunction) parameters
                    .get("FemaleFlowerDiameter_2");
            // Fruit probability and its standard deviation come from the FruitLocalisation keys
            // rather than a FruitProba name.
            flowerParameter.female_flower_fruit_proba = (PiecewiseFunction) parameters
                    .get("FruitLocalisation_1");
            flowerParameter.female_flower_fruit_proba_std = (PiecewiseFunction) parameters
                    .get("FruitLocalisation_2");
            flowerParameter.fruit_length = (PiecewiseFunction) parameters
                    .get("FruitLength_1");
            flowerParameter.fruit_length_std = (PiecewiseFunction) parameters
                    .get("FruitLength_2");
            flowerParameter.fruit_width = (PiecewiseFunction) parameters
                    .get("FruitDiameter_1");
            flowerParameter.fruit_width_std = (PiecewiseFunction) parameters
                    .get("FruitDiameter_2");
        } catch (NullPointerException e) {
            // Wraps the NullPointerException from unboxing a primitive-typed value whose key was
            // absent, or from the structure complexity index. The text appended is the
            // NullPointerException's own message; the key name is not added here.
            throw new Exception("Parameter missing error " + e.getMessage());
        }

    }

    /**
     * Accessors
     */
    @Override
    public double getTreeAge() {
        // The getters and setters from here to setTreeName all read or write palmTreeParameter
        // fields directly. Setting a value does not reread the file, and a later readParameterFile
        // call overwrites it.
        return palmTreeParameter.palm_tree_age;
    }

    @Override
    public String getVersion() {
        // Returns the field that the reader never assigns, so after a load it still holds its
        // initializer unless changed elsewhere.
        return palmTreeParameter.palm_version;
    }

    @Override
    public int getTreeRandomSeed() {
        return palmTreeParameter.palm_tree_random_seed;
    }

    @Override
    public int getStructureReference() {
        // Unboxes the Integer field. After a successful load the field cannot be null, because the
        // reader fails when SimulationStructureAge is absent.
        return palmTreeParameter.palm_structure_reference;
    }

    @Override
    public StructureComplexity getStructureComplexity() {
        // Returns the constant chosen by ordinal during the load, or the one stored by
        // setStructureComplexity.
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
    public void setTreeAge(double age) {
        // Changes the age held in memory only, without validation.
        palmTreeParameter.palm_tree_age = age;
    }

    @Override
    public void setTreeRandomSeed(int seed) {
        // Stores the seed as given. Whatever consumes getTreeRandomSeed sees the new value on its
        // next call.
        palmTreeParameter.palm_tree_random_seed = seed;
    }

    @Override
    public void setStructureReference(int ref) {
        // Autoboxes ref into the Integer field.
        palmTreeParameter.palm_structure_reference = ref;
    }

    @Override
    public void setStructureComplexity(StructureComplexity complexity) {
        // Stores the argument as given, null included.
        palmTreeParameter.palm_structure_complexity = complexity;
    }

    @Override
    public void setGeomLenghtUnit1(double lUnit) {
        // Each of the three unit setters writes one of the geometry length fields, with no range
        // check.
        palmTreeParameter.palm_geometry_length_unit1 = lUnit;
    }

    @Override
    public void setGeomLenghtUnit2(double lUnit) {
        palmTreeParameter.palm_geometry_length_unit2 = lUnit;
    }

    @Override
    public void setGeomLenghtUnit3(double lUnit) {
        palmTreeParameter.palm_geometry_length_unit3 = lUnit;
    }

    @Override
    public String getTreeName() {
        // Name loaded from the S row PalmTreeName, or null if that key was absent.
        return palmTreeParameter.palm_tree_name;
    }

    @Override
    public void setTreeName(String name) {
        // Replaces the in-memory name only.
        palmTreeParameter.palm_tree_name = name;
    }

    /**
     * Manual check: loads a sample parameter file and shows it in the annotation-driven editor
     * dialog. The constructor runs outside the try block, so a load failure ends main with that
     * exception rather than a printed stack trace.
     */
    public static void main(String[] args) throws Exception {
        PTParameter edit = new PTParameter(
                "/home/user/workspace/jeeb/samples/Principes - 1Romana.txt");
        try {
            // Editor over the loaded instance, with each section shown under the label from its
            // @Editor annotation.
            final SimpleAutoDialog<PTParameter> dlg = new SimpleAutoDialog<PTParameter>(
                    edit, true);
            dlg.setSize(500, 500);
            dlg.setVisible(true);
            // On a valid dialog, main returns without calling dispose. Only the other path
            // disposes the dialog.
            if (dlg.isValidDialog()) {
                return;
            }
            dlg.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Banana mode is fixed off for this parameter set: the setter discards its argument.
	 */
	@Override
	public void setBananaMode(boolean selected) {
	}

	/**
	 * Always false, whatever was passed to setBananaMode.
	 */
	@Override
	public boolean getBananaMode() {
		return false;
	}

	/**
	 * Sheath mode is fixed off as well, so the argument is ignored.
	 */
	@Override
	public void setSheathMode(boolean selected) {
	}

	/**
	 * Always false, regardless of earlier setSheathMode calls.
	 */
	@Override
	public boolean getSheathMode() {
		return false;
	}

}
