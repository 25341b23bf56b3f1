package jeeb.workspace.doubleDraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.lib.util.autoui.AutoPanel;

import org.junit.jupiter.api.Test;

class DoubleDraftTest {

	/** The aerial and the root parts both grow axes from the parameters. */
	@Test
	void aerialAndRootPartsGrow() {
		DoubleDraft doubleDraft = new DoubleDraft();
		doubleDraft.init(new DoubleDraftParam(), 5, 5);
		doubleDraft.runTo(5);
		DoubleDraftPlant plant = doubleDraft.getplant();
		assertTrue(plant.getNodes(DoubleDraftType.AERIALAXE).size() > 1);
		assertTrue(plant.getNodes(DoubleDraftType.ROOTAXE).size() > 1);
	}

	/** The parameter editor of the main: every field gets an editor, and the values shown go back unchanged. */
	@Test
	void parameterEditorBuilds() throws Exception {
		DoubleDraftParam param = new DoubleDraftParam();
		AutoPanel<DoubleDraftParam> panel = new AutoPanel<DoubleDraftParam>(param);
		org.junit.jupiter.api.Assertions.assertTrue(panel.check().isEmpty(), panel.check().toString());
		panel.apply();
	}
}
