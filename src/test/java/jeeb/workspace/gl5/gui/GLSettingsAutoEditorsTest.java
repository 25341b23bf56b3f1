package jeeb.workspace.gl5.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.autoui.AutoPanel;
import jeeb.lib.util.autoui.editors.ValueEditor;
import jeeb.workspace.gl5.kernel.GLPlantAgent;

import org.junit.jupiter.api.Test;

class GLSettingsAutoEditorsTest {

	/** An AutoPanel giving access to the editor of a field. */
	private static class Panel<T> extends AutoPanel<T> {
		Panel(T o) throws Exception {
			super(o);
		}

		ValueEditor<Object> editor(String field) {
			return fieldEditorMapping.get(field);
		}
	}

	/** Changing the number of physiological ages resizes every list of the settings, which stay usable. */
	@Test
	void phyAgeNumberResizesTheSettings() throws Exception {
		GLSettingsAuto gs = new GLSettingsAuto();
		Panel<GLSettingsAuto> panel = new Panel<GLSettingsAuto>(gs);
		panel.editor("maxPhyAge").setValue(3);
		panel.apply();
		assertEquals(3, gs.maxPhyAge);
		assertEquals(3, gs.automaton.ratioMacroState.size());
		assertEquals(3, gs.automaton.microStates.size());
		assertEquals(3, gs.leaf.bladeSinkFactorByPhyAge.size());
		new GLPlantAgent(gs).initialize(false);

		panel.editor("maxPhyAge").setValue(4);
		panel.apply();
		assertEquals(4, gs.automaton.microBranchNumber.size());
		assertEquals(4, gs.automaton.microBranchNumber.get(0).size());
		// The added row is as long as the others.
		assertEquals(4, gs.automaton.microBranchNumber.get(3).size());
		assertEquals(gs.automaton.microStates.get(0).size(), gs.automaton.microStates.get(3).size());
		assertEquals(gs.automaton.infloFlag.get(0).size(), gs.automaton.infloFlag.get(3).size());
	}

	/** The automaton editors give back the values they show, with their types. */
	@Test
	void automatonEditorsKeepTheirValues() throws Exception {
		GLSettingsAuto gs = new GLSettingsAuto();
		List<ArrayList<Integer>> microStates = new ArrayList<ArrayList<Integer>>(gs.automaton.microStates);
		List<Float> rhythm = new ArrayList<Float>(gs.automaton.ratioMacroState);
		Panel<GLSettingsAuto.AutomatonParameter> panel = new Panel<GLSettingsAuto.AutomatonParameter>(gs.automaton);
		assertEquals(microStates, panel.editor("microStates").getValue());
		assertEquals(rhythm, panel.editor("ratioMacroState").getValue());
		assertEquals(gs.automaton.infloFlag, panel.editor("infloFlag").getValue());
		panel.apply();
		assertEquals(microStates, gs.automaton.microStates);
	}
}
