/*
 * Builds sunflower projects from a small parameter file with phyllochron = 20 and nbLeaves = 3,
 * then checks the steps produced for given thermal-time settings. newProject writes that file into
 * the test's temporary folder, loads the module and sets the degree step and the total thermal
 * time. It returns the last step of the initialized project. The @BeforeAll hook writes cube
 * meshes into the working directory, and SFNewProjectTest calls it too. The tests cover plain
 * growth, evolution of a project saved and reloaded, and a degree step below one.
 */
package jeeb.xplo.module.sunflower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Project;
import capsis.kernel.Step;
import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.sunflower.SFPlant;
import jeeb.xplo.module.sunflower.model.SFModel;
import jeeb.xplo.module.sunflower.model.SFScene;
import jeeb.xplo.module.sunflower.model.SFSettings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SFModelTest {

	/**
	 * The names of the .smb files written under data/xplo/sunflower/smb.
	 */
	static final String[] MESHES = { "nentn125", "limbe_helianthus", "bractee_helianthus", "fleurligul_helianthus",
			"fleurtubul_helianthus" };

	@TempDir
	Path dir;

	/** The meshes the model reads from the working directory. */
	@BeforeAll
	static void meshes() {
		File smb = new File("data/xplo/sunflower/smb");
		smb.mkdirs();
		for (String name : MESHES) {
			File f = new File(smb, name + ".smb");
			if (!f.exists()) {
				new AmapPatternsMeshWriter(f.getPath()).save(Mesh.makeCube());
			}
		}
	}

	/**
	 * step becomes computeDegreeStep and thermalTime becomes thermicalTime. Each call rewrites the
	 * parameter file and loads the module again.
	 */
	private Step newProject(double step, int thermalTime) throws Exception {
		Path param = dir.resolve("sunflower.txt");
		Files.write(param, "phyllochron = 20\nnbLeaves = 3\n".getBytes("UTF-8"));
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.sunflower");
		model.setRelay(NewProject.createRelay(model));
		SFSettings p = (SFSettings) model.getSettings();
		p.paramFileName = param.toString();
		p.computeDegreeStep = step;
		p.thermicalTime = thermalTime;
		return InitializeTask.initializeProject("SF-1", p, model);
	}

	@Test
	void growsOneStepPerDegreeStep() throws Exception {
		Step last = newProject(10, 100);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		// the root scene (1 degree day) and one step each 10 degree days from 1 to 91
		assertEquals(11, steps.size());
		// Trace for a step of 10 and a thermal time of 100: the root is dated 1, then ten steps
		// are added at 11, 21, ..., 101. That makes eleven steps, ending at 101.
		assertEquals(101, last.getScene().getDate());
		SFPlant plant = ((SFScene) last.getScene()).getPlant(0);
		int blades = 0;
		for (ArchiNode n : plant.getArchiTree().getNodes()) {
			if (n.getType().equals(ArchiType.BLADE)) {
				blades++;
				assertTrue(n.getGeometry() instanceof MeshGeometry);
			}
		}
		// nbLeaves = 3 in the file gives exactly 3 blades, and each must have a mesh geometry.
		assertEquals(3, blades);
		// each step holds its own plant: the root one has only its first leaf
		SFPlant first = ((SFScene) steps.get(0).getScene()).getPlant(0);
		assertEquals(1, first.getArchiTree().getNodes().stream().filter(n -> n.getType().equals(ArchiType.BLADE)).count());
	}

	@Test
	void evolvesAProjectReopenedFromFile() throws Exception {
		Step last = newProject(10, 21);
		String file = dir.resolve("sf.prj").toString();
		// The project goes through a file and back, and processEvolution is then called on the
		// reloaded SFModel with a thermal amount of 21.
		last.getProject().save(file);
		Project reopened = Project.load(file);
		Step evolved = ((SFModel) reopened.getModel()).processEvolution(reopened.getLastStep(), 21);
		// Trace: a thermal time of 21 with a step of 10 gives steps at 1, 11 and 21. Evolving by
		// 21 adds 31 and 41, so there are 3 + 2 steps, ending at 41.
		assertEquals(3 + 2, reopened.getStepsFromRoot(evolved).size());
		assertEquals(41, evolved.getScene().getDate());
	}

	@Test
	void aStepBelowOneDegreeEnds() throws Exception {
		// With a 0.5 degree step the growth must still stop. The 20-second preemptive timeout
		// turns a loop that never ends into a failure.
		Step last = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> newProject(0.5, 3));
		// steps at 1, 1.5, 2 and 2.5
		assertEquals(5, last.getProject().getStepsFromRoot(last).size());
		// The final plant has reached the full thermal time of 3.0, so the fifth step sits at 3.
		assertEquals(3.0, ((SFScene) last.getScene()).getPlant(0).getCurrentThermalTime(), 1e-9);
	}
}
