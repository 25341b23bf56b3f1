package jeeb.xplo.module.digr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.autoui.AutoPanel;
import jeeb.workspace.digr.DigRParam;
import jeeb.workspace.digr.DigRParam.MyCoupleDoubleDouble;
import jeeb.workspace.digr.DigRParam.RootType;
import jeeb.xplo.gui.selectiveEditor.DigRDynamEditorWithParametersClasses;
import jeeb.xplo.gui.selectiveEditor.DynamEditorClass;
import jeeb.xplo.gui.selectiveEditor.SelectiveEditorsRegistry;
import jeeb.xplo.module.digr.gui.RootTypeParam;
import jeeb.xplo.module.digr.model.DRInitialParameters;

import org.junit.jupiter.api.Test;

/** Builds the editor panel: runs under xvfb-run. */
class RootTypeParamTest {

	/** The selective editor reads a root type's values at a position and stores the changed ones there. */
	@Test
	void editsTheValuesAtAPosition() throws Exception {
		DigRParam param = new DigRParam();
		ArchiNode root = new ArchiNode(new ArchiType("Root", 1));
		root.set("Name", "First Type");
		ArchiNode segment = new ArchiNode(new ArchiType("Segment", 2));
		root.addComponent(segment);
		segment.set("Length", 4.0);

		DynamEditorClass editor = SelectiveEditorsRegistry.getInstance().getEditor(segment, new DRInitialParameters(param));
		assertTrue(editor instanceof DigRDynamEditorWithParametersClasses);
		RootType type = ((DigRDynamEditorWithParametersClasses) editor).extractRootType("First Type");
		type.growthSpeed.add(new MyCoupleDoubleDouble(10, 3));

		RootTypeParam values = new RootTypeParam(type, 4.0);
		assertEquals(1.8, values.growthSpeed, 1e-9);
		assertEquals(1, values.ramificationSets.size());
		assertEquals(1.0, values.ramificationSets.get(0).interRamifDistance, 1e-9);
		new AutoPanel<RootTypeParam>(values);

		values.growthSpeed = 5;
		values.ramificationSets.get(0).interRamifDistance = 2;
		values.updateParentClass();

		assertEquals(3, type.growthSpeed.size());
		assertEquals(4.0, type.growthSpeed.get(1).position, 1e-9);
		assertEquals(5.0, type.growthSpeed.get(1).val, 1e-9);
		assertEquals(2, type.ramificationSets.get(0).interRamifDistance.size());
		// the values left as they were add no point
		assertEquals(1, type.deathProba.size());
		assertEquals(1, type.diameterIncreaseRatio.size());
	}
}
