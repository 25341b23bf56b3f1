/*
 * Builds and shapes one palm spikelet: it sets the spikelet's length, splits it into a chain of
 * elements and places flowers, female flowers or fruits on those elements, then sets per-element
 * width, zigzag rotation and the spikelet's stiffness. computeTopology must run before
 * updateGeometry, because updateGeometry walks the elements and flowers that computeTopology
 * creates. Every random draw comes from the generator held by the inflorescence that carries the
 * bearer, so the values drawn depend on the order in which nodes consume it. Each value is read
 * from a parameter function, evaluated at a relative position in percent.
 */
package jeeb.workspace.principes.principes2013;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.workspace.principes.PTParameter;

public class PTSpikelet extends PTArchiNode {

    /**
     * Attribute key holding a position in percent. It is read on the spikelet itself and must be
     * set before any method here runs, since unboxing a missing value throws. It is also written
     * on each element (its position along the spikelet) and on each flower.
     */
    public final static String relativeDistanceAttribute = "RelativeDistance";
    
    public PTSpikelet(PTPlant plant, float initAge) {
        super(plant, initAge);
        // Tags the node so the rest of the plant can tell it apart from other archi nodes.
        type = PTPlant.SPIKELET;
    }

    /**
     * Sets the length, creates elements on the first call only, clears any flowers from an earlier
     * call and rebuilds them, so repeated calls redraw flowers without duplicating elements.
     */
    public void computeTopology() {

        Random random = ((PTInflo)getBearer().getComplex()).randomGeom;

        PiecewiseFunction lengthStd = null;
        PiecewiseFunction maxLength = getParam().spikeletParameter.spikelet_length;
        PiecewiseFunction lengthRatio = getParam().spikeletParameter.spikelet_length_ratio;
        lengthStd = getParam().spikeletParameter.spikelet_length_std;

        // Define default length
        int posOnStem = (int) initAge;
        // The maximum length depends on the truncated initAge, while the ratio and std below
        // depend on the spikelet's own relative distance.
        double maxCurrentLength = maxLength.evaluate(posOnStem);
        double relativeDistance = (Double) get(relativeDistanceAttribute);
        double length = 0;
        // for 2D arch complexity, the length is deterministic
        if (getParam().palmTreeParameter.palm_structure_complexity.equals(PTParameter.StructureComplexity.ONE_INFLO_2D)) {
            length = lengthRatio.evaluate(relativeDistance) * (maxCurrentLength);
        } else {
            // Outside the 2D single-inflorescence mode the length is drawn from a normal law; the
            // absolute value keeps a negative draw from giving a negative length.
            length = Math.abs(PTUtil.gaussianSimulation(lengthRatio.evaluate(relativeDistance) * maxCurrentLength,
                    lengthStd.evaluate(relativeDistance), random));
        }
        // computeFruitsAndFlowers reads this length back through getLength, so it must be set
        // first.
        setLength(length);

        // Create Elements
        if (!hasLinkedComponents()) {
            // Adding 1 before the floor gives at least one element for any non-negative length;
            // for example, length 25 with a unit of 10 gives floor(3.5) = 3 elements.
            int nbElem = (int) Math.floor((length / getParam().palmTreeParameter.palm_geometry_length_unit3 + 1));
            try {
                for (int i = 0; i < nbElem; i++) {
                    addComponent(new ArchiNode(
                            PTPlant.SPIKELET_ELEMENT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drop flowers kept from a previous call, then compute the flowers
        for (ArchiNode node : getLinkedComponents()) {
            for (ArchiNode flower : node.getRamifications()) {
                // Flowers hang as ramifications of the elements, so clearing them here leaves the
                // element chain intact for the rebuild below.
                flower.selfRemove();
            }
        }
        computeFruitsAndFlowers();
    }

    /**
     * Sets the width of each element along the spikelet and updates the geometry of its flowers.
     * It also sets a stiffness that eases from its initial to its final value as the spikelet
     * ages.
     */
    @Override
    public void updateGeometry(float currentPlantAge) {

        Random random = ((PTInflo)getBearer().getComplex()).randomGeom;

        // Same precondition as in computeTopology: the spikelet's relative distance must already
        // be stored.
        double relativeDistance = (Double) get(relativeDistanceAttribute);
        PiecewiseFunction widthStd = null;

        PiecewiseFunction shapeWidth = null;

        PiecewiseFunction maxWidth = getParam().spikeletParameter.spikelet_width;
        PiecewiseFunction widthRatio = getParam().spikeletParameter.spikelet_width_ratio;
        widthStd = getParam().spikeletParameter.spikelet_width_std;
        shapeWidth = getParam().spikeletParameter.spikelet_width_shape;
        set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.CENTER);

        // general width
        int posOnStem = (int) initAge;
        double maxCurrentWidth = maxWidth.evaluate(posOnStem);
        double width = 0;
        if (getParam().palmTreeParameter.palm_structure_complexity.equals(PTParameter.StructureComplexity.ONE_INFLO_2D)) {
            width = widthRatio.evaluate(relativeDistance) * (maxCurrentWidth);
        } else {
            // Same scheme as the length: the value is deterministic in the 2D single-inflorescence
            // mode and a folded normal draw otherwise.
            width = Math.abs(PTUtil.gaussianSimulation(widthRatio.evaluate(relativeDistance) * maxCurrentWidth,
                    widthStd.evaluate(relativeDistance), random));
        }
        // for each element
        double pos = 0;
        double posInPercentage = 0;
        Collection<ArchiNode> components = getLinkedComponents();
        if (components == null)
            System.out.println("Spikelet components NULL !! ?");
        int nbElem = components.size();
        double elem_width = 0;
        for (ArchiNode node : components) {
            // pos counts elements from 0, so with 4 elements the percentages are 0, 25, 50 and 75;
            // the last element never reaches 100.
            posInPercentage = (pos / nbElem) * 100;
            // The overall width is scaled by the shape function, giving a width profile along the
            // spikelet.
            elem_width = width * shapeWidth.evaluate(posInPercentage);
            node.set(ArchiNode.defaultWidthAttribute, elem_width);

            node.set(relativeDistanceAttribute, posInPercentage);

            double zigzag = getParam().spikeletParameter.spikelet_zigzag.evaluate(posInPercentage);
            // Even and odd elements get opposite rotations of the same magnitude, which makes the
            // zigzag.
            if (pos % 2 == 0)
                node.set(ArchiNode.defaultRotLocalZAttribute, zigzag);
            else
                node.set(ArchiNode.defaultRotLocalZAttribute, -zigzag);

            // Only the last element gets a top size, taken from the shape at 100 percent, because
            // no element ever gets that percentage from the loop.
            if (pos == nbElem - 1) {
                node.set(ArchiNode.defaultTopWidthAttribute, width * shapeWidth.evaluate(100));
                node.set(ArchiNode.defaultTopHeightAttribute, width * shapeWidth.evaluate(100));
            }

            // Compute its flowers
            ArrayList<ArchiNode> flowers = node.getRamifications();
            // Flower geometry is refreshed here because the flowers are ramifications of the
            // elements, not linked components of the spikelet.
            for (ArchiNode f : flowers) {
                ((PTArchiNode) f).updateGeometry(currentPlantAge);
            }
            pos += 1.0;
        }

        // Stiffness
        if (!getParam().palmTreeParameter.palm_structure_complexity.equals(PTParameter.StructureComplexity.ONE_SPIKELET_2D)) {
            try {
                // The stiffness curve is driven by the spikelet's own age, meaning the plant age
                // minus the age at creation.
                float currentAge = currentPlantAge - initAge;
                // The curve is built from the initial, final and final-std stiffness over the
                // stiffness duration, then evaluated at the spikelet's relative distance.
                PiecewiseFunction bendingInterpolatedAngle = PTUtil.computeInterpolatedPiecewiseFunction(
                        getParam().spikeletParameter.spikelet_initial_stiffness,
                        getParam().spikeletParameter.spikelet_final_stiffness,
                        getParam().spikeletParameter.spikelet_final_stiffness_std,
                        random,
                        getParam().spikeletParameter.spikelet_stiffness_duration,
                        currentAge);
                set(ArchiNode.defaultStiffnessAttribute, bendingInterpolatedAngle.evaluate(relativeDistance));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Topology : compute the localisation and the length of each flower group.
     * Create the flowers on the spikelet : flowerGroups & flowers
     */
    private void computeFruitsAndFlowers() {

        // Runs after setLength and after the elements exist: it divides the length by the element
        // count to find each element's span.
        Random random = ((PTInflo)getBearer().getComplex()).randomGeom;

        PTInflo.Sexuality sex = ((PTInflo)getBearer().getComplex()).getSex();
        double age = getAge();
        double spikeletLength = getLength();
        double elementLength = spikeletLength / getLinkedComponents().size();
        PiecewiseFunction[] flowerGroupProbabilityFunctions = null;
        PiecewiseFunction intraGroupDistances = null;
        PiecewiseFunction intraGroupDistancesStd = null;
        PiecewiseFunction interGroupDistances = null;
        PiecewiseFunction interGroupDistancesStd = null;
        double flowerBeginLocalisation = 0;
        PiecewiseFunction phyllotaxyParamMean = null;
        PiecewiseFunction phyllotaxyParamStd = null;

        // Each sexuality picks its own parameter set. distance_1 and distance_2 are the mean and
        // std of the gap between groups, and distance_3 and distance_4 are the mean and std of the
        // gap inside a group.
        if (sex.equals(PTInflo.Sexuality.MALE)) {
            flowerGroupProbabilityFunctions = new PiecewiseFunction[]{getParam().flowerParameter.flower_male_group_frequency_1,
                getParam().flowerParameter.flower_male_group_frequency_2,
                getParam().flowerParameter.flower_male_group_frequency_3,
                getParam().flowerParameter.flower_male_group_frequency_4};
            intraGroupDistances = getParam().flowerParameter.flower_male_distance_3;
            intraGroupDistancesStd = getParam().flowerParameter.flower_male_distance_4;
            interGroupDistances = getParam().flowerParameter.flower_male_distance_1;
            interGroupDistancesStd = getParam().flowerParameter.flower_male_distance_2;
            phyllotaxyParamMean = getParam().flowerParameter.male_flower_phyllotaxy_mean;
            phyllotaxyParamStd = getParam().flowerParameter.male_flower_phyllotaxy_std;
            flowerBeginLocalisation = computeFlowerLocalisation(
                    getParam().flowerParameter.flower_male_localisation_type_mean,
                    getParam().flowerParameter.flower_male_localisation_type_std, random);
        } else if (sex.equals(PTInflo.Sexuality.FEMALE)) {
            flowerGroupProbabilityFunctions = new PiecewiseFunction[]{getParam().flowerParameter.flower_female_group_frequency_1,
                getParam().flowerParameter.flower_female_group_frequency_2,
                getParam().flowerParameter.flower_female_group_frequency_3,
                getParam().flowerParameter.flower_female_group_frequency_4};
            intraGroupDistances = getParam().flowerParameter.flower_female_distance_3;
            intraGroupDistancesStd = getParam().flowerParameter.flower_female_distance_4;
            interGroupDistances = getParam().flowerParameter.flower_female_distance_1;
            interGroupDistancesStd = getParam().flowerParameter.flower_female_distance_2;
            phyllotaxyParamMean = getParam().flowerParameter.female_flower_phyllotaxy_mean;
            phyllotaxyParamStd = getParam().flowerParameter.female_flower_phyllotaxy_std;
            flowerBeginLocalisation = computeFlowerLocalisation(
                    getParam().flowerParameter.flower_female_localisation_type_mean,
                    getParam().flowerParameter.flower_female_localisation_type_std, random);
        } else if (sex.equals(PTInflo.Sexuality.HERMAPHRODITE)) {
            flowerGroupProbabilityFunctions = new PiecewiseFunction[]{getParam().flowerParameter.flower_mixt_group_frequency_1,
                getParam().flowerParameter.flower_mixt_group_frequency_2,
                getParam().flowerParameter.flower_mixt_group_frequency_3,
                getParam().flowerParameter.flower_mixt_group_frequency_4};
            intraGroupDistances = getParam().flowerParameter.flower_mixt_distance_3;
            intraGroupDistancesStd = getParam().flowerParameter.flower_mixt_distance_4;
            interGroupDistances = getParam().flowerParameter.flower_mixt_distance_1;
            interGroupDistancesStd = getParam().flowerParameter.flower_mixt_distance_2;
            phyllotaxyParamMean = getParam().flowerParameter.mixt_flower_phyllotaxy_mean;
            phyllotaxyParamStd = getParam().flowerParameter.mixt_flower_phyllotaxy_std;
            flowerBeginLocalisation = computeFlowerLocalisation(
                    getParam().flowerParameter.flower_mixt_localisation_type_mean,
                    getParam().flowerParameter.flower_mixt_localisation_type_std, random);
        }

        // We start here by computing position
        double currentPositionOnSpikelet = (flowerBeginLocalisation * spikeletLength) / 100;
        double currentRelativePositionOnSpikelet = flowerBeginLocalisation;

        int groupCpt = 1;
        int currentNbToAdd = 0;

        double meanDistance = 0;
        double stdDistance = 0;
        double currentDistance = 0;
        double phylloStable = 0; // phyllotaxy  mean angle for the current flower value phyllotaxy top view variable
        // Each pass places one group of flowers and then moves on by an inter-group gap, until the
        // position passes the spikelet's end.
        while (currentPositionOnSpikelet < spikeletLength) {

            // find the next amount of flowers (flower group location) introducing specific male/female variability
            double randomValue = random.nextDouble() * 100;
            // The uniform percent draw picks how many flowers this group has, from the cumulative
            // group frequencies at the current position.
            currentNbToAdd = findFlowerGroup(flowerGroupProbabilityFunctions, currentRelativePositionOnSpikelet, randomValue);

            // Compute flowers individuals
            for (int i = 0; i < currentNbToAdd; i++) {
                // The first flower of a group sits at the current position; each later one is
                // moved on by an intra-group gap.
                if (i != 0) {
                    meanDistance = intraGroupDistances.evaluate(currentRelativePositionOnSpikelet);
                    stdDistance = intraGroupDistancesStd.evaluate(currentRelativePositionOnSpikelet);
                    currentDistance = meanDistance;
                    if (!getParam().palmTreeParameter.palm_structure_complexity.equals(PTParameter.StructureComplexity.ONE_INFLO_2D)) {
                        currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, random);
                    }
                    currentPositionOnSpikelet += currentDistance;

                    // If we are at the end, stop flowers
                    if (currentPositionOnSpikelet >= spikeletLength) {
                        // Leaves only this group's loop; the inter-group step below still runs and
                        // the outer condition then ends the loop.
                        break;
                    }

                    currentRelativePositionOnSpikelet = (currentPositionOnSpikelet / spikeletLength) * 100;
                }

                // If we are here, we can create the flower !
                int bearerElemIndex = (int) (currentPositionOnSpikelet / elementLength);
                ArchiNode bearerElement = null;
                try {
                    bearerElement = getLinkedComponent(bearerElemIndex);
                    ArchiNode flower = null;
                    PTInflo.Sexuality currentSex = sex;
                    if (currentSex.equals(PTInflo.Sexuality.HERMAPHRODITE)) {
                        randomValue = random.nextDouble() * 100;
                        // For a hermaphrodite inflorescence, each flower is made female when the
                        // ratio in percent is at least a fresh uniform draw in [0, 100), and male
                        // otherwise.
                        if (getParam().flowerParameter.flower_mixt_localisation_ratio_type.evaluate(currentRelativePositionOnSpikelet) >= randomValue) {
                            currentSex = PTInflo.Sexuality.FEMALE;
                        } else {
                            currentSex = PTInflo.Sexuality.MALE;
                        }
                    }

                    // male flower
                    if (currentSex.equals(PTInflo.Sexuality.MALE)) {
                        // A male flower exists only while the spikelet's age is within the male
                        // life span at this position; after that, nothing is created.
                        if (age <= getParam().flowerParameter.male_flower_life_span.evaluate(
                                currentRelativePositionOnSpikelet)) {
                            flower = new PTFlower(
                                    plant, initAge, PTPlant.MFLOWER);

                        }
                    } // female flower/fruit
                    else if (currentSex.equals(PTInflo.Sexuality.FEMALE)) {
                        if (age <= getParam().flowerParameter.female_flower_life_span.evaluate(
                                currentRelativePositionOnSpikelet)) {
                            flower = new PTFlower(
                                    plant, initAge, PTPlant.FFLOWER);

                        } else if (isFruit(currentRelativePositionOnSpikelet, random)) {
                            flower = new PTFlower(
                                    plant, initAge, PTPlant.FRUIT);
                        }
                    }
                    if (flower != null) {
                        // Compute phyllo top view
                        phylloStable += phyllotaxyParamMean.evaluate(currentRelativePositionOnSpikelet);
                        phylloStable = phylloStable % 360;
                        if (!getParam().palmTreeParameter.palm_structure_complexity.equals(PTParameter.StructureComplexity.ONE_INFLO_2D)) {
                            flower.set(
                                    ArchiNode.defaultRotBearerXAttribute, PTUtil.gaussianSimulation(phylloStable,
                                    phyllotaxyParamStd.evaluate(currentRelativePositionOnSpikelet), random));
                        } else {
                            // In the 2D single-inflorescence mode the accumulated angle is used as
                            // is; otherwise it is the mean of a normal draw.
                            flower.set(ArchiNode.defaultRotBearerXAttribute, phylloStable);
                        }
                        flower.set("PositionInGroup", i + 1);
                        flower.set("GroupID", groupCpt);
                        // Stores the group size under this key.
                        flower.set("GroupName", currentNbToAdd);

                        flower.set(relativeDistanceAttribute, currentRelativePositionOnSpikelet);
                        // For the first flower of a group, this holds the last inter-group gap (0
                        // for the very first flower); for later flowers it holds the intra-group
                        // gap.
                        flower.set("DistanceFromPrevious", currentDistance);
                        // The offset is measured from the start of the bearer element, not from
                        // the spikelet's base.
                        flower.set(ArchiNode.defaultOffsetAttribute, (currentPositionOnSpikelet - bearerElemIndex * elementLength));

                        bearerElement.addRamification(flower);
                    }
                } catch (Exception e) {
                    // Failures are caught per flower, so the loop goes on to the next flower.
                    e.printStackTrace();
                }
            }
            // Group ids count up from 1 in order of placement along the spikelet.
            groupCpt++;

            // We find the next Distance
            meanDistance = interGroupDistances.evaluate(currentRelativePositionOnSpikelet);
            stdDistance = interGroupDistancesStd.evaluate(currentRelativePositionOnSpikelet);
            currentDistance = meanDistance;
            if (!getParam().palmTreeParameter.palm_structure_complexity.equals(PTParameter.StructureComplexity.ONE_INFLO_2D)) {
                currentDistance = PTUtil.gaussianSimulation(meanDistance, stdDistance, random);
            }
            currentPositionOnSpikelet += currentDistance;
            // The relative position is updated so the next group's size and gaps are read at the
            // new place.
            currentRelativePositionOnSpikelet = (currentPositionOnSpikelet / spikeletLength) * 100;
        }
    }

    /**
     * Returns true with a chance equal to the fruit probability in percent at this position,
     * compared against a uniform draw in [0, 100).
     */
    private boolean isFruit(double currentRelativePositionOnSpikelet, Random random) {

        double proba = getParam().flowerParameter.female_flower_fruit_proba.evaluate(currentRelativePositionOnSpikelet);
        double rand = random.nextDouble() * 100;
        if (proba >= rand) {
            return true;
        }
        return false;
    }

    /**
     * find the next amount of flowers (flower group location) introducing
     * specific male/female variability
     */
    public int findFlowerGroup(PiecewiseFunction[] groupProbabilityFunctions, double currentRelativePositionOnBearer,
            double randomValue) {
        int currentGroupIndex = 0;
        double groupProbability = 0;
        while (currentGroupIndex == 0 || randomValue >= groupProbability) {
            groupProbability += groupProbabilityFunctions[currentGroupIndex].evaluate(currentRelativePositionOnBearer);
            currentGroupIndex++;
        }
        return currentGroupIndex;
    }

    /**
     * Return the position of the first flower randomly disposed
     */
    public double computeFlowerLocalisation(
            PiecewiseFunction localisation_mean,
            PiecewiseFunction localisation_std,
            Random generator) {
        double relativePositionOnTheStalk = (Double) get(relativeDistanceAttribute);

        double position = localisation_mean.evaluate(relativePositionOnTheStalk);
        position = PTUtil.gaussianSimulation(position, localisation_std.evaluate(relativePositionOnTheStalk),
                generator);

        return position;
    }
}
