package jeeb.scan.gui.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.vecmath.Point3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.util.Alert;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.DialogWithClose;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.ToggleToolBar;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Dot;
import jeeb.scan.app.Edge;
import jeeb.scan.app.ItemId;
import jeeb.scan.app.Line;
import jeeb.scan.app.Scan;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.FrontEnd;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;
import jeeb.scan.gui.ScanToolBar;
import jeeb.scan.gui.ScanToolBarCamera;
import jeeb.scan.gui.command.VertexEditorAction;
import jeeb.scan.gui.vertexadder.VertexAdder;

/**
 * Second front end shown in its own panel. It follows selection changes on the main ScanModel and
 * shows the selected vertex with the part of the full scan around it.
 */
public class Preview extends ColumnPanel implements SketchController, SketchListener, ActionListener {

	/** the frame */
	private MainFrame frame;

	/** the front end */
	private FrontEnd frontEnd;

	/** the preview ScanModel */
	private ScanModel previewScanModel;

	/** the main ScanModel */
	private ScanModel mainScanModel;

	/** shortcut for preference button */
	private JButton preferences;

	/** shortcut for parametersDialog */
	private AmapDialog preferenceDialog;

	/** panel that contains all the different parameters panels */
	private JTabbedPane preferencePanel;

	/** shortcut for current vertex */
	private Vertex currentVertex;

	public Preview(MainFrame frame) {
		super(Translator.swap("Preview.name"));
		this.frame = frame;

		// instantiate fontEnd, this gives us a sketchModel and a 3D viewer
		this.frontEnd = new FrontEnd(frame);

		// The preview front end owns its own ScanModel, flagged as previewed. The main model comes
		// from the frame's front end, so the two never share items.
		this.previewScanModel = this.frontEnd.getScanModel();
		this.previewScanModel.setPreviewed(true);
		this.mainScanModel = frame.getFrontEnd().getScanModel();
		// we will listen to the main topology changes
		this.mainScanModel.addSketchListener(this);

		createUI();
	}

	public FrontEnd getFrontEnd() {
		return this.frontEnd;
	}

	public void setScan(Scan scan) {
		this.frontEnd.setFullScan(scan);
	}

	public void updateTopologyInPanel3D() {
		try {
			// Returns without error when there is no topology or no vertices.
			if (this.previewScanModel.getTopology() == null)
				return;
			Collection<Item> allVertices = this.previewScanModel.getTopology().getVertexItems();
			if (allVertices == null || allVertices.isEmpty())
				return;
			this.previewScanModel.updateItems(this, allVertices);
		} catch (Exception e) {
			Alert.print(Translator.swap("Preview.couldNotUpdateThePanel3D"), e);
		}
	}

	public Dot addDot(double x, double y, double z, Color c) {
		Dot d = new Dot(ItemId.DISPENSER.getNext(), x, y, z, c);
		return addDot(d);
	}

	public Dot addDot(Dot d) {
		// A failure is only reported through Alert; the dot is returned either way, so the caller
		// cannot tell whether it reached the model.
		AddInfo addInfo = this.previewScanModel.getAddInfo(SketchTools.inSet(d));
		try {
			this.previewScanModel.addItems(this, addInfo);
		} catch (Exception e) {
			Alert.print(Translator.swap("Preview.couldNotAddADotInThePreview"), e);
		}
		return d;

	}

	/** creates a line and add it in. */
	public Line addLine(double x1, double y1, double z1, double x2, double y2, double z2, Color c) {
		// Lines built from coordinates get id -1; only dots take an id from ItemId.DISPENSER.
		Line l = new Line(-1, x1, y1, z1, x2, y2, z2, c);
		return addLine(l);
	}

	public Line addLine(Dot d1, Dot d2, Color color) {
		Line l = new Line(d1, d2, color);
		return addLine(l);
	}

	/** add the line in. */
	public Line addLine(Line l) {
		AddInfo addInfo = this.previewScanModel.getAddInfo(SketchTools.inSet(l));
		try {
			this.previewScanModel.addItems(this, addInfo);
		} catch (Exception e) {
			Alert.print(Translator.swap("Preview.couldNotAddALineInThePreview"), e);
		}
		return l;

	}

	/** set up the UI */
	private void createUI() {

		// get 3D panel and its mouse listeners
		JPanel view3D = this.frontEnd.getPanel3D().getPanel3DWithToolBar("East", false, false, false, false, false);

		// Both casts require the preview Panel3D to use a ScanToolBar handler and a ToggleToolBar;
		// anything else throws ClassCastException.
		ScanToolBar handler = (ScanToolBar) this.frontEnd.getPanel3D().getHandler();
		ToggleToolBar toolbar = this.frontEnd.getPanel3D().getToolBar();

		// disable all mnemonic shortcuts.
		for (Action a : handler.getActions()) {
			if (a != null) {
				// A mnemonic key of 0 removes the keyboard mnemonic from each action.
				a.putValue(Action.MNEMONIC_KEY, 0);
			}
		}
		// Removes whatever sits at index 4, so this depends on the toolbar's build order and
		// throws if it has fewer than five components.
		toolbar.remove(4);

		VertexEditorAction vertexEditorAction = new VertexEditorAction(this.frame, this.frontEnd);
		vertexEditorAction.putValue(Action.MNEMONIC_KEY, 0);
		JToggleButton tb = new JToggleButton(vertexEditorAction);
		toolbar.add(MainFrame.formatButton(tb));

		// prepare preference button -> will call dialog
		ImageIcon icon = IconLoader.getIcon("option_24.png");
		this.preferences = new JButton(icon);
		this.preferences.setToolTipText(Translator.swap("Shared.preferences"));
		this.preferences.addActionListener(this);
		toolbar.add(MainFrame.formatButton(this.preferences));

		// prepare preference tabbed pane
		JTabbedPane tabs = new JTabbedPane();

		// add tabs
		SketcherManager sm = this.frontEnd.getPanel3D().getSketcherManager();
		tabs.add(sm.getName(), sm);

		// update events on toolbox
		for (Component c : toolbar.getComponents()) {
			// Every toggle button, including the vertex editor button added above, reports to
			// actionPerformed, which reacts only to the preferences button.
			if (c instanceof JToggleButton) {
				JToggleButton tb1 = (JToggleButton) c;
				tb1.addActionListener(this);
			}
		}

		// The tabs are only shown once the preferences button builds the dialog.
		this.preferencePanel = tabs;

		add(view3D);

		addStrut0();
	}

	/** sets a new camera to the center manually */
	public void setCamera(Vertex v) {
		// get 3D panel and its mouse listeners
		Panel3D panel3D = this.frontEnd.getPanel3D();
		ScanToolBarCamera camera = new ScanToolBarCamera((ScanToolBar) panel3D.getHandler());

		camera.zoomFactor = 1.0f;
		camera.povCenter.x = v.x;
		camera.povCenter.y = v.y;
		camera.povCenter.z = v.z;

		// Eye distance equals the vertex radius, so a radius of 2.5 puts the eye 2.5 from the
		// center.
		camera.eyeDistance = (float) v.radius;

		// Normalizes the vertex's own normal in place.
		v.normal.normalize();

		panel3D.getHandler().setCamera(camera);
		panel3D.updateNow();
	}

	public void actionPerformed(ActionEvent e) {
		// if the user 'clicks' on the preference button, shows a dialog with
		// the pieces of parameters.
		if (e.getSource().equals(this.preferences)) {
			// The first click builds the dialog. Later clicks only toggle its visibility.
			if (this.preferenceDialog == null) {
				boolean modal = false, withControlPanel = false;
				this.preferenceDialog = new DialogWithClose(this, this.preferencePanel, Translator.swap("Shared.preferences"), modal, withControlPanel, true, true);
			} else {
				this.preferenceDialog.setVisible(!this.preferenceDialog.isVisible());
			}
		}
	}

	/**
	 * adds the vertex to the preview, makes it the current vertex and adds the sub scan around it.
	 */
	public Vertex setVertex(Vertex v) {
		try {
			AddInfo addInfo = this.previewScanModel.getAddInfo(SketchTools.inSet(v));
			this.previewScanModel.addItems(this, addInfo);
			// Set only after addItems succeeds; if it throws, the previous current vertex and sub
			// scan stay.
			this.currentVertex = v;
			// the distance between a and b gives the extent of the sub scan
			float distanceAB = (float) this.currentVertex.a.distance(this.currentVertex.b);
			addSubScanAroundVertex(this.currentVertex, distanceAB);

		} catch (Exception e) {
			Alert.print(Translator.swap("Preview.couldNotAddAVertexInThePreview"), e);
		}
		return v;
	}

	/** clear method */
	public void clear() {
		// currentVertex is reset last, so selecting the same vertex again reloads the preview.
		clearTopology();
		clearDrawing();
		clearScan();
		this.previewScanModel.clearModel(this);
		this.currentVertex = null;
	}

	public void clearTopology() {
		this.previewScanModel.clearTopology();
	}

	public void clearDrawing() {
		this.previewScanModel.clearDrawing();
	}

	public void clearScan() {
		this.previewScanModel.clearScan();
	}

	/**
	 * when the user changes selection on the main screen, we will show the closest points around that point.
	 */
	public void sketchHappening(SketchEvent e) {
		e.beginTrace(this);
		// we listen to selection events
		if (e.getType().equals("selection.changed")) {
			// The parameter holds {selected, deselected}; either set may be null.
			Set[] t = (Set[]) e.getParameter();
			Set selectedItems = t[0];
			Set deselectedItems = t[1];

			// the event was generated by the vertex adder
			boolean eventComingFromVertexAdder =
					e.getController() instanceof VertexAdder;

			// a vertex was deselected
			boolean singleVertexDeselection = deselectedItems != null
					&& !deselectedItems.isEmpty()
					&& deselectedItems.iterator().next() instanceof Vertex
					&& (selectedItems == null || selectedItems.isEmpty());

			// an edge was deselected
			boolean singleEdgeDeselection = deselectedItems != null
					&& !deselectedItems.isEmpty()
					&& deselectedItems.iterator().next() instanceof Edge
					&& (selectedItems == null || selectedItems.isEmpty());

			// an edge was selected
			boolean singleEdgeSelection = selectedItems != null
					&& !selectedItems.isEmpty()
					&& selectedItems.iterator().next() instanceof Edge
					&& (deselectedItems == null || deselectedItems.isEmpty());

			// Only the first element's type is checked. Pure vertex deselections and pure edge
			// selections or deselections made by the VertexAdder keep the preview as it is.
			if (eventComingFromVertexAdder && (singleVertexDeselection || singleEdgeDeselection || singleEdgeSelection)) {
				return;
			}

			// A null selection clears the preview and the tool panel. An empty selection goes on
			// and is decided by getSelectedVertex.
			if (selectedItems == null) {
				clear();
				frame.setToolPanel(null);
				return;
			}

			Vertex selectedVertex = this.mainScanModel.getSelectedVertex();
			if (selectedVertex == null) {
				clear();
				frame.setToolPanel(null);
				return;
			}

			JPanel vertexAdderPanel = VertexAdder.getInstance(frame).getConfigurationPanel();
			frame.setToolPanel(vertexAdderPanel);

			// the vertex has not changed.
			if (selectedVertex.equals(this.currentVertex)) {
				return;
			}

			// Cleared first so the old vertex and sub scan don't stay beside the new ones.
			clear();
			// setVertex adds the sub scan around the vertex to the preview
			setVertex(selectedVertex);
			setCamera(selectedVertex);
		}
		e.endTrace(this);
	}

	/** adds a sub scan around that vertex */
	public void addSubScanAroundVertex(Vertex v, float distance) {
		// Cut from the main front end's full scan, centered on point c with the given extent, and
		// it replaces the preview's scan.
		Scan subScan = frame.getFrontEnd().getFullScan().getSubScan(new Point3f((float) v.c.x, (float) v.c.y, (float) v.c.z), distance);
		setScan(subScan);
	}

}
