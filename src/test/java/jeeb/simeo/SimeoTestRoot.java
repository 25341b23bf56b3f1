package jeeb.simeo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jeeb.lib.util.PathManager;

/**
 * Test helper: a Simeo install directory in a temp folder (bin/, ext/, and etc/ with the
 * project's Simeo files), set as jeeb.root; and a small .ops scene of two blue pins.
 */
public class SimeoTestRoot {

	public static File root;

	/** Makes the install directory once and sets jeeb.root to it. */
	public static synchronized File get() throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("simeo-root").toFile();
			new File(root, "bin").mkdir();
			new File(root, "ext").mkdir();
			File etc = new File(root, "etc");
			etc.mkdir();
			File projectEtc = new File("/work/main/etc");
			if (!projectEtc.exists()) {
				projectEtc = new File(System.getProperty("user.dir"), "etc");
			}
			for (String f : new String[] {"simeo.models", "simeo.options", "simeo.extension.list", "simeo.extension.settings",
					"editoBluePin.gwa"}) {
				Files.copy(new File(projectEtc, f).toPath(), new File(etc, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty(PathManager.ROOT_PROPERTY, root.getAbsolutePath());
		return root;
	}

	/**
	 * Writes in dir a copy of the blue pin (pin.gwa) and scene.ops: pin 1 at (1, 2, 0), pin 2 at
	 * (5, 5, 0) turned by 45 degrees, on a 10 x 10 m terrain. Returns the .ops file.
	 */
	public static File opsScene(File dir) throws IOException {
		get();
		dir.mkdirs();
		Files.copy(new File(root, "etc/editoBluePin.gwa").toPath(), new File(dir, "pin.gwa").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File ops = new File(dir, "scene.ops");
		try (FileWriter w = new FileWriter(ops)) {
			w.write("# two pins\n1\t1\tpin.gwa\t1\t2\t0\t1\t0\t0\t0\n1\t2\tpin.gwa\t5\t5\t0\t1\t0\t0\t45\nT 0 0 0 10 10 flat\n");
		}
		return ops;
	}

}
