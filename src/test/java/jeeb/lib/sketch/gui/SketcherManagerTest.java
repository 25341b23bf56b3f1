package jeeb.lib.sketch.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.media.opengl.GLAutoDrawable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import capsis.kernel.GScene;
import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.extension.sketcher.BoundingBoxSketcher;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.sketch.scene.extension.sketcher.TreeSketcher;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.sketch.scene.kernel.SceneFacade;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * The SketcherManager gives each item type of the model the preferred sketcher of the type, else
 * the first Sketcher extension whose matchWith () accepts the items; extensions of the other
 * sketch types are chosen the same way. Needs a display (run under Xvfb).
 */
public class SketcherManagerTest {

	public static class Round extends SceneItem {
		public Round(int id, ItemType t) {
			itemId = id;
			type = t;
		}
	}

	public static class Square extends SceneItem {
		public Square(int id, ItemType t) {
			itemId = id;
			type = t;
		}
	}

	/** Draws Rounds only. */
	public static class RoundSketcher extends Sketcher {
		public RoundSketcher() {
		}

		public RoundSketcher(Object referent) {
			super(referent);
		}

		@Override
		public boolean matchWith(Object referent) {
			if (!(referent instanceof Collection) || ((Collection) referent).isEmpty()) {
				return false;
			}
			for (Object o : (Collection) referent) {
				if (!(o instanceof Round)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String getName() {
			return "Round";
		}

		@Override
		public String getAuthor() {
			return "";
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public String getVersion() {
			return "";
		}

		@Override
		protected int createSceneDisplayList(GLAutoDrawable drawable) {
			return -1;
		}

		@Override
		public InstantPanel getInstantPanel() {
			return null;
		}
	}

	/** Exports GScenes only (a static matchWith, as the exports of the programs). */
	public static class SceneExport implements Export {
		public static boolean matchWith(Object referent) {
			return referent instanceof GScene;
		}

		@Override
		public void init(GScene scene) {
		}

		@Override
		public File getExportFile() {
			return null;
		}

		@Override
		public String getReport() {
			return "";
		}

		@Override
		public void activate() {
		}

		@Override
		public int execute() {
			return 0;
		}
	}

	@Test
	public void choosesByPreferenceThenMatchWith(@TempDir Path dir) throws Exception {
		File list = dir.resolve("extensions.list").toFile();
		PrintWriter w = new PrintWriter(list);
		w.println(RoundSketcher.class.getName() + "=Sketcher");
		w.println(BoundingBoxSketcher.class.getName() + "=Sketcher");
		w.println(SceneExport.class.getName() + "=Export");
		w.close();
		ExtensionManager em = new ExtensionManager(dir.resolve("none.settings").toString());
		SketchExtensionManager.init(em);
		em.readExtensionListFile(list.getPath());

		SceneFacade facade = new SceneFacade(null);
		SceneModel model = facade.getSketchModel();
		ItemType roundType = new ItemType("Round", null);
		ItemType squareType = new ItemType("Square", null);
		ItemType treeType = new ItemType("Tree", TreeSketcher.class);
		model.addItems(null, new SimpleAddInfo(roundType, Arrays.asList((Item) new Round(1, roundType))));
		model.addItems(null, new SimpleAddInfo(treeType, Arrays.asList((Item) new Round(2, treeType))));
		SketcherManager sm = facade.getSketcherManager();

		// the type's preferred sketcher comes first, then the matching extensions
		assertTrue(sm.getSketcher(treeType) instanceof TreeSketcher);
		assertEquals(Arrays.asList(TreeSketcher.class.getName(), BoundingBoxSketcher.class.getName(),
				RoundSketcher.class.getName()), sm.getSketcherClassNames(treeType));

		// a type seen later, by its items.added event: RoundSketcher does not match Squares
		model.addItems(null, new SimpleAddInfo(squareType, Arrays.asList((Item) new Square(3, squareType))));
		List<String> names = sm.getSketcherClassNames(squareType);
		assertEquals(Arrays.asList(BoundingBoxSketcher.class.getName()), names);
		assertTrue(sm.getSketcher(squareType) instanceof BoundingBoxSketcher);

		// the user chooses another sketcher for a type
		assertTrue(sm.getSketcherClassNames(roundType).contains(RoundSketcher.class.getName()));
		Sketcher s = sm.setSketcher(roundType, RoundSketcher.class.getName());
		assertTrue(sm.getSketcher(roundType) == s && s instanceof RoundSketcher);
		assertEquals(roundType, s.getSketchType());
		assertEquals(1, s.getItems().size());

		// the other extension types of the library are chosen by matchWith too
		assertEquals(Arrays.asList(SceneExport.class.getName()),
				em.getExtensionClassNames(SketchExtensionManager.EXPORT, new GScene() {
				}));
		assertTrue(em.getExtensionClassNames(SketchExtensionManager.EXPORT, model).isEmpty());

		// with no matching extension, a type gets no sketcher
		SketchExtensionManager.init(new ExtensionManager(dir.resolve("none.settings").toString()));
		ItemType lonely = new ItemType("Lonely", null);
		model.addItems(null, new SimpleAddInfo(lonely, Arrays.asList((Item) new Square(5, lonely))));
		assertNull(sm.getSketcher(lonely));
	}
}
