package jeeb.scan.gui;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.undo.UndoableCommand;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.scan.app.Edge;
import jeeb.scan.app.EdgeAddInfo;
import jeeb.scan.app.Vertex;

/**
 * Connects an edge between two vertices and adds it to the ScanModel, undoably. Registers in the
 * undo manager when its first execute adds the edge: a refused edge leaves nothing to undo.
 */
public class UndoableAddEdge implements UndoableCommand {

	private int id;
	private SketchController controller;
	private ScanModel model;
	private Edge edge;
	private Vertex begin;
	private Vertex end;
	private boolean added;

	public UndoableAddEdge(SketchController controller, ScanModel model, Edge edge, Vertex begin, Vertex end)
			throws Exception {
		this.controller = controller;
		this.model = model;
		this.edge = edge;
		this.begin = begin;
		this.end = end;
	}

	/**
	 * Returns 0 if the edge was added, 1 if it could not be connected (it would close a cycle).
	 */
	@Override
	public int execute() throws Exception {
		if (!edge.connect(begin, end, true, true)) return 1;
		EdgeAddInfo info = new EdgeAddInfo();
		info.add(edge, begin, end);
		model.addItems(controller, info);
		if (id == 0) model.getUndoManager().add(this); // not yet registered (ids start at 1)
		added = true;
		return 0;
	}

	@Override
	public char undo() throws Exception {
		if (!added) return 'n';
		model.changeSelection(controller, null, SketchTools.inSet(edge));
		model.removeItems(controller, SketchTools.inSet(edge));
		added = false;
		return 'n';
	}

	@Override
	public char redo() throws Exception {
		execute();
		return 'n';
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "UndoableAddEdge#" + id + " " + edge;
	}

}
