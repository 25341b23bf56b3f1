/*
 * Builds a grown plant scene from the settings and then extends a project with later ages of that
 * plant. computeInitialScene may first fit parameters against a target file, then grows a GLPlant,
 * computes geometry for the tree at outputStep and wraps it in a GLScene. It keeps the plant and
 * geometry in fields. processEvolution, called from initializeModel, reuses those fields, so
 * computeInitialScene must run first. A static flag makes the export command registration happen
 * once, from whichever of the two entry points runs first.
 */
package jeeb.xplo.module.gl5.model;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Translator;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLFittingTargetManager;
import jeeb.workspace.gl5.kernel.GLGLSFitting;
import jeeb.workspace.gl5.kernel.GLGeometry;
import jeeb.workspace.gl5.kernel.GLPlantParameter;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.gl5.gui.GLExportOpf;

public class GLModel extends GModel {

    static {
        Translator.addBundle("jeeb.xplo.module.gl5.GLLabels");
    }

    private GLPlant plant;
    private transient DefaultGeometryBuilder geomBuilder;
    private GLGeometry geometry;
    /**
     * Static, so it is shared by all instances: the GLExportOpf command is added to the step popup
     * menu once per class load.
     */
    private static boolean stepMenuCommandAdded;

    public GLModel() throws Exception    {
        // Settings are installed before anything else because getSettings casts them to
        // GLSettingsAuto.
        setSettings(new GLSettingsAuto());
        if (!stepMenuCommandAdded) {
                List<ActionCommand> specificCommands = new ArrayList<>();
                CommandManager.getInstance().addCommand(new GLExportOpf(
                                MainFrame.getInstance()), CommandManager.Level.BASIC);
                specificCommands.add(CommandManager.getInstance().getCommand(
                                GLExportOpf.class));
                StepPopup.addActionCommands(GLModel.class, specificCommands);
                stepMenuCommandAdded = true;
        }
    }

    @Override
    protected MethodProvider createMethodProvider() {
        return null;
    }

    public DefaultGeometryBuilder getGeomBuilder() {
        return geomBuilder;
    }

    public GLScene computeInitialScene() throws Exception {
        boolean fittingMark = false;
        // Same registration as in the constructor; whichever runs first sets the flag and the
        // other skips it.
        if (!stepMenuCommandAdded) {
                List<ActionCommand> specificCommands = new ArrayList<>();
                CommandManager.getInstance().addCommand(new GLExportOpf(
                                MainFrame.getInstance()), CommandManager.Level.BASIC);
                specificCommands.add(CommandManager.getInstance().getCommand(
                                GLExportOpf.class));
                StepPopup.addActionCommands(GLModel.class, specificCommands);
                stepMenuCommandAdded = true;
        }

        // Plant parameters are set from the settings ahead of both fitting and growth.
        GLPlantParameter.settingParameter(getSettings());

        //---- do the fitting process
        if (getSettings().enableFitting) {

            String targetFilename = getSettings().fittingConfiguration.targetFile;
            // Target flags are set before the fitter is built from the same settings.
            GLFittingTargetManager.setTargetFlag(getSettings().fittingConfiguration.getTargetFlags());
            GLGLSFitting fitter = new GLGLSFitting(getSettings());
            fitter.setShiftInitialParameter(true);

            try{
                // A ParseException from the target file is printed and passed on to the caller;
                // growth does not run with unfitted parameters.
                fitter.Fitting(targetFilename, 17);
            }catch (ParseException e) { e.printStackTrace(); throw e;}

        }
        //---- do the growth process

        plant = new GLPlant(getSettings());


        // Grows the plant up to maxCUNb and marks it computed, so later getTreeAtAge calls do not
        // grow it again from scratch.
        plant.compute(getSettings().maxCUNb);

        // The initial tree is taken at outputStep, so the first scene is dated outputStep, and
        // processEvolution counts its ages from there.
        ArchiTree tree = plant.getTreeAtAge(getSettings().outputStep);

        geometry = new GLGeometry(getSettings());
        // The geometry object is kept in a field and reused for every later step.
        tree = geometry.computeGeometry(tree, getSettings().outputStep,
                        plant.getPlantAgent().getPlantSpecific());

        GLScene scene = new GLScene(tree);
        scene.setDate(getSettings().outputStep);
        return scene;
    }


    @Override
    public Step initializeModel(final InitialParameters initialParameters)
                    throws Exception {
        super.initializeModel(initialParameters);

        // The root step holds the scene made by computeInitialScene.
        Step rootStep = initialParameters.getInitScene().getStep();

        try {
            // Adds one step every outputStep ages, up to cuNb; a visibility frequency of 1 then
            // shows every step.
            Step step1 = processEvolution(rootStep, getSettings().cuNb, false);
            Project project = rootStep.getProject();
            project.setName(getSettings().plantName);
            project.setVisibilityFrequency(1);
            return step1;
        } catch (Exception e) {
            // Any failure during evolution is printed and the root step is returned, so the
            // project still opens with the initial scene.
            e.printStackTrace();
            return rootStep;
        }
    }

    /**
     * When finalStepOnly is false, steps are added at origin+outputStep, origin+2*outputStep and
     * so on, up to finalStep inclusive. Example: origin 5, outputStep 5, finalStep 20 gives ages
     * 10, 15 and 20. If origin+outputStep exceeds finalStep, stp is returned unchanged. outputStep
     * must be positive, or i never advances. When finalStepOnly is true, one step is added with
     * the tree at finalStep.
     */
    public Step processEvolution(Step stp, int finalStep, boolean finalStepOnly)
                    throws Exception {

        // Ages are counted from the current scene date; after computeInitialScene this equals
        // outputStep.
        int originDate = stp.getScene().getDate();

        int currentAge = originDate;
        Step newStp = null;
        GLScene newScene;
        Step currentStep = stp;
        ArchiTree tree;

        // The progress range runs from 0 to finalStep, and each step sets the value to the age
        // just reached.
        ProgressDispatcher.setMinMax(0, finalStep);
        if (!finalStepOnly) {
                // Launch evolution for several age steps
                currentAge += getSettings().outputStep;

                // outputStep is read again on every pass, so the interval follows the current
                // settings.
                for (int i = currentAge; i <= finalStep; i += getSettings().outputStep) {
                        currentAge = i;

                        // test if the thread was stopped
                        if (Thread.currentThread().isInterrupted()) {
                                // On interruption the last step added is returned; the steps
                                // already added stay in the project.
                                return currentStep;
                        }
                        // do the evolution for one step
                        tree = geometry.computeGeometry(plant.getTreeAtAge(currentAge), currentAge,
                                        plant.getPlantAgent().getPlantSpecific());

                        newScene = new GLScene(tree);
                        newScene.setDate(currentAge);

                        String reason = "Evolution for " + i + " steps";

                        ProgressDispatcher.setValue(i);

                        // Each new step is attached to the previous one, so the project forms a
                        // single chain of ages.
                        newStp = currentStep.getProject().processNewStep(currentStep,
                                        newScene, reason);

                        currentStep = newStp;

                }
        } else if (finalStepOnly) {
                // Jumps straight to finalStep; no intermediate ages are stored as steps.
                currentAge = finalStep;
                // do the evolution for one step
                tree = geometry.computeGeometry(plant.getTreeAtAge(currentAge),
                                currentAge, plant.getPlantAgent().getPlantSpecific());

                if (tree == null)
                        System.out
                                        .print("geometry computation for tree is failed!!");

                newScene = new GLScene(tree);
                newScene.setDate(currentAge);

                String reason = "Evolution for " + finalStep + " steps";

                ProgressDispatcher.setValue(finalStep);

                if (currentStep == null)
                        System.out.print("currentStep is null");
                if (newScene == null)
                        System.out.print("newScene is null");
                newStp = currentStep.getProject().processNewStep(currentStep,
                                newScene, reason);

                currentStep = newStp;

        }

        return currentStep;
    }

    @Override
    public GLSettingsAuto getSettings() {
        // The cast holds because the constructor installs a GLSettingsAuto.
        return (GLSettingsAuto) settings;
    }


}
