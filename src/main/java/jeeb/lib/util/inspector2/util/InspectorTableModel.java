package jeeb.lib.util.inspector2.util;

import javax.swing.table.TableModel;

/**
 * The table models of the inspector. One column holds FocusButtons, which make the inspector
 * focus on the value of their row.
 */
public abstract class InspectorTableModel implements TableModel {

	/** True if the subject is an array. */
	public abstract boolean isArray();

	/** The column holding the FocusButtons. */
	public abstract int getFocusButtonColumn();

}
