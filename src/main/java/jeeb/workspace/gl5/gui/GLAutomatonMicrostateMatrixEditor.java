package jeeb.workspace.gl5.gui;

/**
 * Edits the micro states of the automaton: for each physiological age of an axis, the number
 * of metamers without bud (first column) and bearing a bud of each physiological age.
 */
public class GLAutomatonMicrostateMatrixEditor extends GLAutomatonMatrixEditor {

	@Override
	protected String getColumnName(int column) {
		return column == 0 ? "-" : "PA " + column;
	}
}
