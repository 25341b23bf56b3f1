/*
 * Grows a palm of the principes module from a CSV parameter file and checks the project's steps
 * and two later evolutions. The static meshes helper first writes cube .smb files and a
 * one-triangle stump.obj under data/xplo/principes/smb in the working directory. With a tree age
 * of 3 and an output step of 1, the project gets steps dated 1, 2 and 3. Each of these steps holds
 * more mesh nodes than the one before it. Evolving the last step adds three more steps up to date
 * 6. Evolving the first step again gives a second step with as many nodes as the original second
 * step.
 */
package jeeb.xplo.module.principes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.principes.principes2014.PTParameter;
import jeeb.xplo.module.principes.model.PTInitialParameters;
import jeeb.xplo.module.principes.model.PTScene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PTModelTest {

	@TempDir
	Path dir;

	/** The meshes the model reads from the working directory. */
	static void meshes() throws Exception {
		File smb = new File("data/xplo/principes/smb");
		smb.mkdirs();
		// Only missing files are written, so any mesh already in the folder is kept as it is.
		for (String name : new String[] { "nentn105", "Elaeis_Rachis_N", "milfolphoenix", "nentn103", "nentn125", "palm_fruit" }) {
			File f = new File(smb, name + ".smb");
			if (!f.exists()) {
				new AmapPatternsMeshWriter(f.getPath()).save(Mesh.makeCube());
			}
		}
		File stump = new File(smb, "stump.obj");
		if (!stump.exists()) {
			Files.write(stump.toPath(), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes("UTF-8"));
		}
	}

	/** A project grows the palm of the parameter file by output steps up to its age. */
	@Test
	void growsByOutputSteps() throws Exception {
		meshes();
		Path csv = dir.resolve("palm.csv");
		// The CSV resource lies next to this class on the test classpath. The fresh TempDir
		// ensures csv does not exist yet, which Files.copy requires.
		try (InputStream in = getClass().getResourceAsStream("palm.csv")) {
			Files.copy(in, csv);
		}
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.principes");
		model.setRelay(NewProject.createRelay(model));
		PTInitialParameters p = (PTInitialParameters) model.getSettings();
		p.paramFileName = csv.toString();
		// param is read from the copied file. Its tree age is set after reading, so the value 3
		// replaces whatever age the file gives.
		p.param = new PTParameter(p.paramFileName);
		p.param.setTreeAge(3);
		p.outputStep = 1;
		Step last = InitializeTask.initializeProject("PT-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(3, steps.size());
		int previous = 0;
		// Step i is dated i + 1, and its count of MeshGeometry nodes must exceed that of step i -
		// 1, starting from 0.
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, steps.get(i).getScene().getDate());
			int meshes = 0;
			for (ArchiNode n : ((PTScene) steps.get(i).getScene()).getScene().getNodes()) {
				if (n.getGeometry() instanceof MeshGeometry) meshes++;
			}
			assertTrue(meshes > previous, "meshes at step " + i + ": " + meshes);
			previous = meshes;
		}

		// step popup > Evolution: the default relay hands the settings on, for the tree age again
		Relay relay = model.getRelay();
		Step evolved = relay.processEvolution(last, relay.getEvolutionParameters(last));
		// From date 3 the default relay reuses the same settings, so a tree age of 3 adds steps at
		// 4, 5 and 6. That gives 6 steps from the root.
		assertEquals(6, evolved.getScene().getDate());
		assertEquals(6, evolved.getProject().getStepsFromRoot(evolved).size());

		// evolving the first step again grows its own palm, as the second step did
		Step again = relay.processEvolution(steps.get(0), relay.getEvolutionParameters(steps.get(0)));
		// Index 1 of the new branch is the first step grown after the root. Its node count must
		// match the original step dated 2.
		Step secondAgain = again.getProject().getStepsFromRoot(again).get(1);
		assertEquals(2, secondAgain.getScene().getDate());
		assertEquals(((PTScene) steps.get(1).getScene()).getScene().getNodes().size(),
				((PTScene) secondAgain.getScene()).getScene().getNodes().size());
	}
}
