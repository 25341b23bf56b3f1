package jeeb.workspace.digr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.serial.XStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DigRTest {

	@TempDir
	Path dir;

	/** The main grows the root system of a parameter file, its branch roots included, and writes one OPF per output step. */
	@Test
	void mainWritesARootSystemPerStep() throws Exception {
		File smb = dir.resolve("data/smb").toFile();
		smb.mkdirs();
		new AmapPatternsMeshWriter(new File(smb, "nentn105.smb").getPath()).save(Mesh.makeCube());
		try (Writer w = new FileWriter(dir.resolve("param.xml").toFile())) {
			XStreamReader.createXStream().toXML(new DigRParam(), w);
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + dir, "-cp",
				System.getProperty("java.class.path"), DigR.class.getName(), "param.xml", "10", "5")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(dir.resolve("out.txt")));
		assertEquals(0, p.exitValue(), out);
		String at5 = new String(Files.readAllBytes(dir.resolve("Default_Root_5_0.opf")));
		String at10 = new String(Files.readAllBytes(dir.resolve("Default_Root_10_0.opf")));
		// the roots borne by the segments of the first one grow too: more of their segments at 10
		String seg = "class=\"ssecond Type\"";
		assertTrue(at5.contains(seg) && at10.split(seg).length > at5.split(seg).length, out);
	}

	/** The parameter editor of DigRParam.main: every field gets an editor, and the values shown go back unchanged. */
	@Test
	void parameterEditorBuilds() throws Exception {
		DigRParam param = new DigRParam();
		String firstType = param.rootTypes.get(0).name;
		jeeb.lib.util.autoui.AutoPanel<DigRParam> panel = new jeeb.lib.util.autoui.AutoPanel<DigRParam>(param);
		assertTrue(panel.check().isEmpty(), panel.check().toString());
		panel.apply();
		assertEquals(firstType, param.rootTypes.get(0).name);

		// the dialog of the main shows labels, not keys
		SimpleAutoDialog<DigRParam> dlg = new SimpleAutoDialog<DigRParam>(param, true);
		assertEquals("DigR parameters", dlg.getTitle());
		assertTrue(buttons(dlg).containsAll(Arrays.asList("Ok", "Cancel", "Help", "Import", "Export")), buttons(dlg).toString());
		dlg.dispose();
	}

	private static List<String> buttons(Container c) {
		List<String> l = new ArrayList<String>();
		for (Component k : c.getComponents()) {
			if (k instanceof JButton) l.add(((JButton) k).getText());
			if (k instanceof Container) l.addAll(buttons((Container) k));
		}
		return l;
	}
}
