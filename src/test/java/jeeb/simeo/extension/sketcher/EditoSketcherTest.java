/*
 * Builds the pin scene and wraps each mockup in an EmbeddingItem whose type comes from the
 * mockup's file name. It hands these items to an anonymous EditoGwaSketcher whose getItems returns
 * that same list. updateEditoSceneOutline then fills sceneOutline, which is checked by ids, node
 * count, scale and position. The colour settings are checked last.
 */
package jeeb.simeo.extension.sketcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.simeo.module.edito.sketch.EditoType;

import org.junit.jupiter.api.Test;

/** The outline drawn by the Edito sketchers: the nodes of the mockups by id and by scale. */
class EditoSketcherTest {

	@Test
	void outlineOfTheMockups() throws Exception {
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(Files.createTempDirectory("sketcher").toFile()).getPath();
		script.init(p);
		EditoScene scene = (EditoScene) script.getRoot().getScene();
		List<EmbeddingItem> items = new ArrayList<EmbeddingItem>();
		// The explicit type witness makes the generic getElements return EditoMockup.
		for (EditoMockup m : scene.<EditoMockup> getElements()) {
			items.add(new EmbeddingItem(m, EditoType.getEditoType(m.getExternalFileName())));
		}
		// getItems is overridden so the outline is built from the local list.
		EditoGwaSketcher s = new EditoGwaSketcher(items) {
			@Override
			public <T extends jeeb.lib.defaulttype.Item> java.util.Collection<T> getItems() {
				return (java.util.Collection<T>) items;
			}
		};
		s.updateEditoSceneOutline();
		assertEquals(Set.of(1, 2), s.sceneOutline.getIds());
		// each pin: its root node and its stem and head meshes (scale 1)
		assertEquals(6, s.sceneOutline.getNodes().size());
		// Of the 6 nodes, the 2 root nodes leave 4 at scale 1.
		assertEquals(4, s.sceneOutline.getScaleNodes(1).size());
		// the head of pin 2 at (5, 5), in m
		float maxX = -1;
		for (jeeb.simeo.module.edito.model.EditoOutlineNode n : s.sceneOutline.getIdNodes(2)) {
			// The largest x over pin 2's nodes is taken, and the 0.2 tolerance below allows for
			// the head's size.
			maxX = Math.max(maxX, n.x);
		}
		assertEquals(5, maxX, 0.2);
		s.changeColorOption(1);
		s.visibleVetoes.add(1);
		s.setNumberOfColors(3);
		assertEquals(3, s.colorList.size());
		// With 3 colours, value 3 gets the same colour as value 0, since the assertion expects the
		// list to wrap (3 mod 3 = 0).
		assertEquals(s.getValueColor(0), s.getValueColor(3));
	}

}
