/*
 * Checks GLpbm projects built from a text file of plant x y positions, one pair per line. One test
 * sets up the model through a script, then checks the plant count, the scene area and the Voronoi
 * areas the model computes. The other goes through the module's initial dialog, driven by a
 * polling thread. It then runs an evolution and checks that the trees and the population results
 * have grown.
 */
package jeeb.simeo.module.glpbm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import capsis.commongui.command.InitializeTask;
import capsis.kernel.InitialParameters;
import capsis.kernel.Step;
import jeeb.lib.util.Settings;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.glpbm.gui.GlpInitialDialog;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

import org.junit.jupiter.api.Test;

/** A GLpbm project from an x y file: its terrain and the Voronoi areas of its plants. */
class GlpModelTest {

	/** A 3 x 3 grid of plants 3 m apart: on the torus each plant, edges included, has its 3 x 3 m. */
	@Test
	void voronoiAreasOfAGrid() throws Exception {
		SimeoTestRoot.get();
		File xy = new File(Files.createTempDirectory("glp").toFile(), "plants.txt");
		try (FileWriter w = new FileWriter(xy)) {
			// Nine plants at x and y in 1, 4 and 7. The points span 6 m on each axis, which
			// matches the 36 m² scene area checked below.
			w.write("1 1\n4 1\n7 1\n1 4\n4 4\n7 4\n1 7\n4 7\n7 7\n");
		}
		SimeoScript script = new SimeoScript("jeeb.simeo.module.glpbm");
		GlpModel model = (GlpModel) script.getModel();
		GlpInitialParameters p = model.getSettings();
		p.initFileName = xy.getPath();
		p.greenlabSettings = new GLSettingsAuto();
		script.init(p);
		GlpScene scene = (GlpScene) script.getRoot().getScene();
		assertEquals(9, scene.getPlants().size());
		assertEquals(36, scene.getArea(), 1e-9);

		model.calculateVoronoiAreas(scene);
		for (GlpPlant plant : scene.getPlants()) {
			assertEquals(9, plant.getVoronoiArea(), 1e-6);
		}
		// Nine plants of 9 m² each give 81.
		assertEquals(81, scene.getUsedArea(), 1e-6);
	}

	/**
	 * New Project (under Xvfb: the module's initial dialog, a file of plants, its GreenLab
	 * settings) then Evolution: the plants grow their trees.
	 */
	@Test
	void newProjectThenEvolution() throws Exception {
		SimeoTestRoot.get();
		File xy = new File(Files.createTempDirectory("glp").toFile(), "plants.txt");
		try (FileWriter w = new FileWriter(xy)) {
			w.write("1 1\n6 2\n3 6\n");
		}
		// The file reaches the dialog through the settings because the dialog below is only
		// clicked, never typed into.
		Settings.setProperty("glpbm.init.fileName", xy.getPath());
		GlpModel model = (GlpModel) new SimeoScript("jeeb.simeo.module.glpbm").getModel();
		// Waits up to about 10 s (100 tries of 100 ms) for the dialog. It then selects the second
		// radio button found and clicks the default button, both on the Swing event thread.
		Thread ok = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof GlpInitialDialog && w.isVisible()) {
							SwingUtilities.invokeLater(() -> {
								radioButtons((Container) w).get(1).setSelected(true); // from file
								((GlpInitialDialog) w).getRootPane().getDefaultButton().doClick();
							});
							return;
						}
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// test ends
			}
		});
		ok.start();
		InitialParameters p = model.getRelay().getInitialParameters();
		Step root = InitializeTask.initializeProject("glpbm", p, model);
		assertEquals(3, ((GlpScene) root.getScene()).getPlants().size());

		// Three evolution steps take the scene from the root to date 3.
		Step last = model.processEvolution(root, new GlpEvolutionParameters(3, false));
		assertEquals(3, last.getScene().getDate());
		GlpScene scene = (GlpScene) last.getScene();
		for (GlpPlant plant : scene.getPlants()) {
			assertTrue(plant.getArchiTree().getNodes().size() > 1);
		}
		// the population results of the dialog's settings
		assertTrue(scene.getTotalBiomass() > 0 && scene.getTotalGrain() > 0 && scene.getLivingLeafSurface() > 0);
		assertTrue(scene.getTonByHa() > 0 && scene.getLai() > 0);
	}

	/**
	 * Collects radio buttons depth first, in the order of the component tree, so the index used
	 * above depends on the dialog's layout order.
	 */
	private static List<JRadioButton> radioButtons(Container c) {
		List<JRadioButton> l = new ArrayList<JRadioButton>();
		for (Component k : c.getComponents()) {
			if (k instanceof JRadioButton) {
				l.add((JRadioButton) k);
			} else if (k instanceof Container) {
				l.addAll(radioButtons((Container) k));
			}
		}
		return l;
	}

}
