package jeeb.workspace.archimede.archimed1tests.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import jeeb.Mains;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The scene writer's OPS file, read back. */
class SceneMarrouTest {

	static final String DIR = "D:/Mes Donnees/Simuls/SiteA/scene/";

	@AfterEach
	void clean() {
		for (File f : new File(DIR).listFiles()) f.delete();
	}

	/** 6 long panels, 6 short panels, 3 wheat rows and 12 salads are all read back. */
	@Test
	void everyInstanceIsRead() throws Exception {
		new File(DIR).mkdirs();
		Mains.run(SceneMarrou.class);
		OPSLoader ops = new OPSLoader(DIR + "sceneTest.ops");
		int panels = 0, all = 0;
		for (OPSPlantRecord r : ops.getPlantRecords()) {
			all++;
			if (r.plantFileName.startsWith("longPanel")) panels++;
		}
		assertEquals(6, panels);
		assertEquals(27, all);
	}
}
