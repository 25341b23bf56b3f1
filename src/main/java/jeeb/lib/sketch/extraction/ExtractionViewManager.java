package jeeb.lib.sketch.extraction;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;

/**
 * The extraction view of an ArchiModel: a table of its nodes with function columns and a Groovy
 * filter.
 */
public class ExtractionViewManager extends JPanel {

	private TableExtractionView tableView;

	public ExtractionViewManager(ArchiModel model) {
		super(new BorderLayout());
		tableView = new TableExtractionView(model);
		add(tableView, BorderLayout.CENTER);
	}

	public TableExtractionView getTableView() {
		return tableView;
	}
}
