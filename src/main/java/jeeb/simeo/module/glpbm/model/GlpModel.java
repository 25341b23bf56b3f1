package jeeb.simeo.module.glpbm.model;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jeeb.lib.maps.dvmap2.MapDV2;
import jeeb.lib.maps.tdvmap2.MapTDV2;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.gui.MainFrame;
import jeeb.simeo.module.glpbm.gui.BrowseVoronoiSurfaces;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLArchiTree;
import jeeb.workspace.gl5.kernel.GLGeometry;
import jeeb.workspace.gl5.kernel.GLPlantAgent;
import jeeb.workspace.gl5.kernel.GLPlantParameter;
import jeeb.workspace.gl5.kernel.GLType;
import jeeb.workspace.gl5.kernel.GLUtil;

/**
 * 
 * The GLpbm model: evolution of a scene of GreenLab plants.
 * 
 */
public class GlpModel extends GModel {

    private TicketDispenser plantIdDispenser;

    // range of the generated germination dates, for the log
    private double testMinGerDate = Double.MAX_VALUE, testMaxGerDate = -Double.MAX_VALUE;

    // error management
    private String evolutionMessage;
    private int countTerminalTree;

    private double sp; // used by computing in the GLArchiTree
    /**
     * Transient fields are not saved with the project; projectJustOpened() rebuilds them.
     */
    private transient GLPlantAgent plantAgent;
    private transient GLGeometry geometry;

    private Random randomGenerator;
    /**
     * Static, so the popup command is registered once per JVM for all GlpModel instances.
     */
    private static boolean stepMenuCommandAdded = false;

    public GlpModel() throws Exception {
        super();

        // While greenlabSettings is still null, plantAgent and sp are left for initializeModel()
        // to set.
        setSettings(new GlpInitialParameters()); // will be replaced by the correct InitialParameters

        if (getSettings().greenlabSettings != null) {
            plantAgent = new GLPlantAgent(getSettings().greenlabSettings);
            sp = getSettings().greenlabSettings.projectiveSurface;
        }

        plantIdDispenser = new TicketDispenser();
        evolutionMessage = null;

        // Add the Voronoi surfaces browser in the step popup
        if (!stepMenuCommandAdded) {
            List<ActionCommand> specificCommands = new ArrayList<>();
            CommandManager.getInstance().addCommand(new BrowseVoronoiSurfaces(MainFrame.getInstance()),
                    CommandManager.Level.BASIC);
            specificCommands.add(CommandManager.getInstance().getCommand(BrowseVoronoiSurfaces.class));
            StepPopup.addActionCommands(GlpModel.class, specificCommands);
            stepMenuCommandAdded = true;
        }

    }

    @Override
    protected MethodProvider createMethodProvider() {
        return null;
    }

    /**
     * Return the list of Species coded in GreenLab
     */
    public Collection<String> getSpeciesList() {
        try {
            // The file is looked up next to GlpModel's package. Any failure is logged and gives an
            // empty list.
            String fileName = new File(GlpModel.class.getResource("speciesNames.txt").toURI()).getPath();

            // Load the species names file
            GlpSpeciesFileLoader loader = new GlpSpeciesFileLoader(fileName);
            loader.load(this);

            return loader.getSpeciesList();
        } catch (Exception e) {
            Log.println(Log.ERROR, "GlpSketchLinker.getSpeciesList ()", "Exception", e);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Builds an initial GlpScene.
     */
    public GlpScene loadInitialScene(String fileName) throws Exception {

        System.out.println("GlpModel.loadInitialScene ()...");

        // Load plants and parameters from xy file
        GlpXYFileLoader loader = new GlpXYFileLoader(fileName);
        loader.load(this);

        System.out.println("  loaded.");

        GlpScene initialScene = new GlpScene();
        Collection<GlpPlant> plants = loader.getPlants();

        // Find the enclosing rectangle
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
        double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        // Terrain is the tight bounding box of the plants. Plants at (2,3) and (10,1) give corners
        // (2,1),(10,1),(10,3),(2,3). With no plants, the bounds keep their ±Double.MAX_VALUE
        // starting values.
        for (GlpPlant plant : plants) {
            xMin = Math.min(xMin, plant.getX());
            xMax = Math.max(xMax, plant.getX());
            yMin = Math.min(yMin, plant.getY());
            yMax = Math.max(yMax, plant.getY());
        }

        double altitude = 0d;
        double x0 = xMin, y0 = yMin;
        double x1 = xMax, y1 = yMax;

        List<Vertex3d> vertices = new ArrayList<Vertex3d>();
        vertices.add(new Vertex3d(x0, y0, altitude));
        vertices.add(new Vertex3d(x1, y0, altitude));
        vertices.add(new Vertex3d(x1, y1, altitude));
        vertices.add(new Vertex3d(x0, y1, altitude));

        // Set these vertices in the initialScene
        initialScene.setTerrainVertices(vertices);
        initialScene.setAltitude(altitude);

        // Add the plants
        initialScene.getPlants().addAll(plants);

        // Voronoi maps are built only after the plants are in the scene.
        initialScene.updateMapDV2();
        System.out.println("  initialScene is complete, done.");

        return initialScene;

    }

    /**
     * Initializes the GreenLab plant agent, the geometry and the random generator for germination dates.
     */
    @Override
    public Step initializeModel(InitialParameters p) throws Exception {
        p.getInitScene();
        GlpInitialParameters ip = (GlpInitialParameters) p;
        GLSettingsAuto gs = ip.greenlabSettings;
        GLPlantParameter.settingParameter(gs);

        try {
            if (plantAgent == null) {
                plantAgent = new GLPlantAgent(gs);
            }

            // A zero sp is treated as unset and taken from the settings.
            if (sp == 0) {
                sp = gs.projectiveSurface;
            }

            plantAgent.initialize(false);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        geometry = new GLGeometry(getSettings().greenlabSettings);

        System.out.println("greenlabSettings.maxCUNb: " + gs.maxCUNb);
        intializeGermination();

        StatusDispatcher.print(Translator.swap("GlpModel.initsAreDone"));
        // The first step of the project is the one holding the initial scene.
        return p.getInitScene().getStep();
    }

    private void intializeGermination() {
        // A fixed seed taken from the settings makes the germination draws repeatable.
        randomGenerator = new Random(getSettings().greenlabSettings.randomSeed);

    }

    /**
     * Restores the transient fields when a saved project is reopened.
     */
    @Override
    protected void projectJustOpened() {
        System.out.println("GlpModel.projectJustOpened ()...");
        try {

            // plantAgent and geometry are transient: they must be rebuilt before computeGeometry()
            // from the settings saved with the project
            Project project = getProject();
            GlpModel m = (GlpModel) project.getModel();
            GlpInitialParameters ip = m.getSettings();

            // Same as in initializeModel()
            GLSettingsAuto gs = ip.greenlabSettings;
            GLPlantParameter.settingParameter(gs);
            // Always rebuilt here, unlike initializeModel(), which only creates the agent when
            // none exists.
            plantAgent = new GLPlantAgent(gs);

            plantAgent.initialize(false);

            geometry = new GLGeometry(getSettings().greenlabSettings);

            System.out.println("GlpModel.projectJustOpened () normal-end");

        } catch (Exception e) {
            Log.println(Log.ERROR, "GlpModel.projectJustOpened ()", "Reopening project, could not create GLPlantAgent / GLGeometry", e);
            System.out.println("GlpModel.projectJustOpened () ABNORMAL-end: " + e);
        }

        // Add the Voronoi surfaces browser in the step popup
        if (!stepMenuCommandAdded) {
            List<ActionCommand> specificCommands = new ArrayList<>();
            CommandManager.getInstance().addCommand(new BrowseVoronoiSurfaces(MainFrame.getInstance()),
                    CommandManager.Level.BASIC);
            specificCommands.add(CommandManager.getInstance().getCommand(BrowseVoronoiSurfaces.class));
            StepPopup.addActionCommands(GlpModel.class, specificCommands);
            stepMenuCommandAdded = true;
        }
    }

    /**
     * Main evolution process.
     */
    @Override
    public Step processEvolution(Step startingStep, EvolutionParameters ep) throws Exception {
        countTerminalTree = 0; // plants reaching their maximum age, see evolutionMessage
        GlpEvolutionParameters p = (GlpEvolutionParameters) ep;
        GlpScene startingScene = (GlpScene) startingStep.getScene();

        // Our startingScene's date - the current date
        int startingDate = startingScene.getDate();

        // Compute a germination date for the plants which have none yet
        Set<GlpPlant> plants = startingScene.getPlants();
        // The maximum is the plant count, matched by the setValue(k) calls from 1 to n below.
        ProgressDispatcher.setMinMax(0, plants.size());
        for (GlpPlant plant : plants) {

            // Only a negative date counts as unset, so dates drawn in an earlier evolution are
            // kept.
            if (plant.getGerminationDate() < 0)
            {
                generateGerminationDate(plant); // put it in plant
            }
        }

        Log.println("glpbm", "germination Date in [" + testMinGerDate + ", " + testMaxGerDate + "]");

        // Update the Voronoi maps and the Voronoi area of each plant
        calculateVoronoiAreas(startingScene);

        // Build our scenes
        Step step = startingStep;
        List<GlpScene> scenes = new ArrayList<GlpScene>();

        // Create proper scenes for growth cycles to come
        for (int i = 0; i < p.numberOfGrowthCycles; i++) {

            // finalStepOnly jumps straight to the last cycle, so only one scene is built. For
            // example, startingDate 5 with 10 cycles gives a single scene dated 15.
            if (p.finalStepOnly)
                i = p.numberOfGrowthCycles - 1;

            GlpScene newScene = new GlpScene(startingScene);
            // Scenes are dated consecutively after the starting scene; startingDate 5 gives 6, 7,
            // 8, and so on.
            int newDate = startingDate + i + 1;
            newScene.setDate(newDate);
            scenes.add(newScene);

            String reason = "Evolution step";
            // Each new step is chained onto the previous one, and the last one is returned. Plants
            // are added to these scenes later, through the references kept in scenes.
            Step newStp = step.getProject().processNewStep(step, newScene, reason);
            step = newStp;

        }

        // Scenes are there, now we must come up with one archiTree per plant
        int k = 1;
        for (GlpPlant plant : plants) {
            StatusDispatcher.print(Translator.swap("GlpModel.evolutionForPlant") + ": " + k);
            ProgressDispatcher.setValue(k++);

            // This reads plant.getVoronoiArea(), which calculateVoronoiAreas() set above on these
            // same plants, so that call must stay before this loop.
            List<GLArchiTree> archiTrees = calculateArchiTrees(plant, startingDate, p.numberOfGrowthCycles,
                    p.finalStepOnly);
            // Set after growth and before computeGeometry(), so only the geometry sees this
            // plant's id as the seed.
            GLPlantParameter.getInstance().randomSeed = plant.getId(); // passing the randomSeed for elongation, in order to make genic effect

            computeGeometry(archiTrees);

            // Scenes and trees are paired by position, so their counts must match.
            if (scenes.size() != archiTrees.size()) {
                throw new Exception(
                        "calculateArchiTrees() should have returned " + scenes.size() + " archiTrees and returned " + archiTrees.size());
            }

            Iterator<GlpScene> it_s = scenes.iterator();
            Iterator<GLArchiTree> it_a = archiTrees.iterator();
            while (it_s.hasNext() && it_a.hasNext()) {

                GlpScene scene = it_s.next();
                GLArchiTree archiTree = it_a.next();

                // A null tree (plant not yet germinated) gives age 0.
                int plantAge = archiTree == null ? 0 : archiTree.getChronoAge();

                // Each scene gets its own copy of the plant, and the starting plants stay
                // unchanged.
                GlpPlant pl = new GlpPlant(plant);
                pl.setAge(plantAge);
                pl.setArchiTree(archiTree);
                scene.addPlant(pl);


                // archiTree is null in early stages (this plant is not yet germinated)
                if (archiTree != null) {
                    // Scene totals only take trees with positive global biomass; others are logged
                    // and skipped.
                    if (archiTree.getGlobalBiomass() > 0) {
                        scene.addTotalBiomass(archiTree.getGlobalBiomass()); // the global biomass of the archiTree
                        scene.addTotalGrain(archiTree.getCompartmentBiomass().get(GLType.FruitFemale));
                        scene.addLivingLeafSurface(archiTree.getAliveLeavesArea());
                    } else {
                        Log.println("glpbm", "-> Error: when archiTree!=null but getGlobalBiomass() is "
                                + archiTree.getGlobalBiomass());
                        StatusDispatcher.print(Translator.swap(
                                "Strange in GLModel-processEvoltion line 104, plant item id " + pl.getItemId()
                                        + " plant id " + pl.getId()));
                    }
                }


            }

        }
        // compute the scene results
        for(Iterator<GlpScene> it_s =scenes.iterator(); it_s.hasNext();) {
            // Scene results are computed only after every plant has been added to every scene.
            GlpScene scene = it_s.next();
            scene.computePBM();
        }

        ProgressDispatcher.stop();

        // building statistics summary in log
        reportToTheLog(scenes, step);

        // Tell the user when some plants reached their maximum age
        if (countTerminalTree > 0) {
            // Rewritten on every evolution, so it reflects the last run only.
            evolutionMessage = (countTerminalTree + " plants have reached maimum Age!!!\n"
                    + "Please try to setting a bigger maxCUNB and simulate again.");
        } else {
            evolutionMessage = null;
        }

        return step;

    }

    /**
     * Null trees are skipped, and a tree shared by several full steps is computed once per
     * occurrence.
     */
    private void computeGeometry(List<GLArchiTree> archiTrees) {
        for (GLArchiTree tree : archiTrees) {
            if (tree == null)
                continue;
            geometry.computeGeometry(tree, tree.getChronoAge(), plantAgent.getPlantSpecific());
        }

    }

    private void reportToTheLog(List<GlpScene> scenes, Step step) {

        Log.println("glpbm", "\nEvolution Report for step " + step.getCaption() + "...");

        GlpScene scene = (GlpScene) step.getScene();
        int count = 0;
        // Only the last step's plants are listed here.
        for (GlpPlant p : scene.getPlants()) {

            Log.println("glpbm", "plant #" + p.getId());
            Log.println("glpbm", "  archiTree=" + p.getArchiTree());
            if (p.getArchiTree() != null) {
                count++;

                GLArchiTree a = p.getArchiTree();
                Log.println("glpbm", "  age = " + a.getChronoAge());
                Log.println("glpbm", "  sp = " + a.getSpCm2());
                Log.println("glpbm", "  total biomass = " + a.getGlobalBiomass());
                Log.println("glpbm", "  commonPool = " + a.getCommonPoolIncrement());
                HashMap<GLType, Double> compartmentBiomass = a.getCompartmentBiomass();
                for (GLType type : compartmentBiomass.keySet()) {
                    Log.println("glpbm", "  biomass of " + type.getName() + " = " + compartmentBiomass.get(type));
                }
            }
            Log.println("glpbm", "  germinated plants: " + count);
        }

        ArrayList<Double> totalBiomasses = new ArrayList<Double>();
        ArrayList<Double> totalGrain = new ArrayList<Double>();
        ArrayList<Double> livingLeafSurfaces = new ArrayList<Double>();
        ArrayList<Double> tonByHas = new ArrayList<Double>();
        ArrayList<Double> lais = new ArrayList<Double>();

        Iterator<GlpScene> it_s = scenes.iterator();
        while (it_s.hasNext()) {
            scene = it_s.next();
            totalBiomasses.add(scene.getTotalBiomass());
            totalGrain.add(scene.getTotalGrain());
            livingLeafSurfaces.add(scene.getLivingLeafSurface());
            tonByHas.add(scene.getTonByHa());
            lais.add(scene.getLai());
        }

        String totalBiomassStr = "";
        String totalGrainStr = "";
        String slaStr = "";
        String tonByHaStr = "";
        String laiStr = "";

        // One value per scene, in scene order, separated by spaces.
        for (int idx = 0; idx < scenes.size(); idx++) {
            totalBiomassStr += totalBiomasses.get(idx) + "  ";
            totalGrainStr += totalGrain.get(idx) + " ";
            slaStr += livingLeafSurfaces.get(idx) + "  ";
            tonByHaStr += tonByHas.get(idx) + "  ";
            laiStr += lais.get(idx) + "  ";
        }


        Log.println("glpbm", "totalBiomass (g):\n" + totalBiomassStr);
        Log.println("glpbm", "totalGrain (g):\n" + totalGrainStr);
        Log.println("glpbm", "living leaf surface (cm^2): \n" + slaStr);
        Log.println("glpbm", "totalBiomass (ton/ha):\n" + tonByHaStr);
        Log.println("glpbm", "LAI ( m^2 m^(-2)):\n" + laiStr);
    }

    private List<GLArchiTree> calculateArchiTrees(GlpPlant plant, int startingSceneDate, int numberOfGrowthCycles,
                                                  boolean finalStepOnly) throws Exception {

        // Returns an empty list when no growth cycle is asked for.
        if (numberOfGrowthCycles == 0)
            return new LinkedList<GLArchiTree>();
        List<GLArchiTree> archiTrees = new LinkedList<GLArchiTree>();

        // This is how we compute a number of steps for the current plant
        int emptysteps = 0;
        int fullsteps = 0;
        int computesteps = 0;
        int germinationDate = plant.getGerminationDate();

        // How many plantless scenes are to be generated
        emptysteps = Math.min(Math.max(0, germinationDate - startingSceneDate), numberOfGrowthCycles);

        // How many full plants (we call computeGrowth() only once in these cases)
        fullsteps = Math.min(
                Math.max(0, startingSceneDate - germinationDate + numberOfGrowthCycles - getSettings().greenlabSettings.maxCUNb),
                numberOfGrowthCycles);

        // How many steps will be computed by the GLAlgorithm
        computesteps = numberOfGrowthCycles - emptysteps - fullsteps;

        // Aborting in case computeSteps is negative
        if (computesteps < 0) {
            throw new Exception("GLpModel.calculateArchiTrees() computesteps<0 : computesteps = " + computesteps
                    + " aborted.");
        }

        // Not finalStepOnly: one archiTree per growth cycle.
        // finalStepOnly: a single archiTree for the last scene only.
        if (!finalStepOnly) {

            // Empty scenes before germination
            for (int time = 0; time < emptysteps; time++) {
                archiTrees.add(null); // nothing to be computed
            }

            // "fills" the GreenLab pipeline
            if (computesteps > 0) {
                // The projective surface comes from this plant's Voronoi area (m² converted to
                // cm²). It is reassigned before each plant's growth call.
                GLPlantParameter.getInstance().projectiveSurface = GLUtil.calculateSpBySd(
                        GLUtil.convertFromM2ToCm2(plant.getVoronoiArea()), sp);
                // calculate the growing steps for the plant
                archiTrees.addAll(plantAgent.computeGrowth(plant.getArchiTree(), computesteps, new int[]{-1}));
            }

            // plants that have already reached maximum age
            if (fullsteps > 0) {
                // In case we have computed some trees (computeSteps>0), we pick up the result of the last tree
                // otherwise, we reuse the plant's current tree
                GLArchiTree fullTree = computesteps > 0 ? archiTrees.get(archiTrees.size() - 1) : plant.getArchiTree();
                for (int time = 0; time < fullsteps; time++) {
                    archiTrees.add(fullTree); // the tree is final
                }
            }
        }
        // in finalStepOnly, a plant not yet germinated or with a negative Voronoi area gets no archiTree
        else if (emptysteps == numberOfGrowthCycles || plant.getVoronoiArea() < 0) {
            archiTrees.add(null);
        } else {

            // plant already full grown
            if (fullsteps == numberOfGrowthCycles) {
                archiTrees.add(plant.getArchiTree());
            } else {
                GLPlantParameter.getInstance().projectiveSurface = GLUtil.calculateSpBySd(
                        GLUtil.convertFromM2ToCm2(plant.getVoronoiArea()), sp);
                // This replaces the list with the computeGrowth() result, which must hold exactly
                // one tree, or the size check in processEvolution() throws.
                archiTrees = plantAgent.computeGrowth(plant.getArchiTree(), computesteps, new int[]{computesteps});
            }
        }

        // error reporting
        if (fullsteps > 0) {
            // Counts plants, not steps: a plant adds one whatever its fullsteps value.
            countTerminalTree++;
        }

        return archiTrees;
    }

    private void generateGerminationDate(GlpPlant plant) throws Exception {

        // Draws come from one seeded generator in plant iteration order, so the seed fixes the
        // sequence of draws.
        double cp = randomGenerator.nextDouble();

        // the random probability cp gives the germination date of the plant
        int germinationDate = plantAgent.getPlantSpecific().calculateGerminationDate(cp);

        testMinGerDate = Math.min(testMinGerDate, germinationDate);
        testMaxGerDate = Math.max(testMaxGerDate, germinationDate);

        // A negative date aborts the whole evolution.
        if (germinationDate < 0) {

            Log.println(Log.ERROR, "GlpModel.generateGerminationDate ()", "germinationDate error.");
            throw new Exception("plant " + plant.getId() + ": germination date is less than 0: " + germinationDate
                    + " aborted.");
        }

        plant.setGerminationDate(germinationDate);

    }

    public void calculateVoronoiAreas(GlpScene scene) throws Exception {
        // Update the Voronoi maps of the scene
        scene.updateMapDV2();
        MapDV2 mapDV2 = scene.getMapDV2();
        // A null map stops the evolution; the message points to scenes with fewer than 3 plants.
        if (mapDV2 == null) {
            Log.println(Log.ERROR, "GlpModel.calculateVoronoiArea ()", "Could not update Voronoi, aborted");
            throw new Exception("Voronoi update error, check the Log, the scene may contain less than 3 plants");
        }

        scene.updateMapTDV2();
        MapTDV2 mapTDV2 = scene.getMapTDV2();
        if (mapTDV2 == null) {
            Log.println(Log.ERROR, "GlpModel.calculateVoronoiArea ()", "Could not update Bordered Voronoi, aborted");
            throw new Exception("Bordered Voronoi update error, check the Log");
        }

        // a list of areas for each plant id
        Map<Integer, List<Double>> voronoiAreas = mapTDV2.getVoronoiAreas();

        double spSum = 0;
        double usedArea = 0;
        for (GlpPlant plant : scene.getPlants()) {

            // for each plant, the Voronoi surface is the sum of the list. Example1: [-20 , +20] => 0 area. Example2 [-2, +8, +5, +6] => 17 area.
            List<Double> sps = voronoiAreas.get(plant.getId());

            // Signed parts are summed, so opposite parts cancel out.
            double sp = 0d;

            for (double v : sps) {
                sp += v;
            }

            plant.setVoronoiArea(sp); // save it in the plant
            // spSum adds absolute values, while usedArea keeps only positive ones. Sums of 17 and
            // -5 give spSum 22 and usedArea 17.
            spSum += Math.abs(sp);

            if (sp > 0)
                usedArea += (sp);
        }
        scene.setUsedArea(usedArea); // usedArea is the terrain area that has positive plant.surface

        Log.println("glpbm", "Scene " + scene + " terrain area = " + scene.getArea() + " spSum = " + spSum);

    }

    /**
     * Returns the initial parameters.
     */
    @Override
    public GlpInitialParameters getSettings() {
        // Valid because the constructor always sets a GlpInitialParameters.
        return (GlpInitialParameters) settings;
    }

    public TicketDispenser getPlantIdDispenser() {
        return plantIdDispenser;
    }

    public String getEvolutionMessage() {
        return evolutionMessage;
    }

}
