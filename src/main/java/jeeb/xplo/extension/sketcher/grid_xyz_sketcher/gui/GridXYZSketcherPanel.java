package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeeb.lib.defaulttype.Item;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.GridXYZSketcher;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.GridXYZ_TAB;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.GridXYZ_TAB_UTILS;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventSource;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisListener;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridEventType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.Grid;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZ;

/**
 * The instant panel of the GridXYZSketcher: a global tab acting on the three grids, then one tab
 * for each grid, in the order of GridType. It edits the only GridXYZ item of the sketcher, and
 * each change tells the sketcher, which draws again.
 */
public class GridXYZSketcherPanel extends jeeb.lib.util.InstantPanel {

	private static final long serialVersionUID = 1L;

	private static GridXYZMessages messages = GridXYZMessages.getInstance();

	private GridXYZSketcher sketcher;

	/** The edited item. */
	GridXYZ gridXYZ;

	private JTabbedPane jTabbedPane;
	private GridXYZ_TAB tabGlobal;
	private GridXYZ_TAB tabXY;
	private GridXYZ_TAB tabXZ;
	private GridXYZ_TAB tabYZ;

	/**
	 * True while the panel sets its own components, whose events are then passed.
	 */
	private boolean updating;

	public GridXYZSketcherPanel(GridXYZSketcher sketcher) {
		super(sketcher);
		this.sketcher = sketcher;
		this.gridXYZ = GridXYZSketcherPanelUtils.checkItems(sketcher.<Item> getItems());
		createUI();
	}

	private void createUI() {
		updating = true;
		try {
			jTabbedPane = new JTabbedPane();
			tabGlobal = new GridXYZ_TAB();
			jTabbedPane.addTab(messages.getGlobal(), tabGlobal);
			tabXY = new GridXYZ_TAB();
			tabXZ = new GridXYZ_TAB();
			tabYZ = new GridXYZ_TAB();
			for (GridType t : GridType.values()) {
				GridXYZ_TAB tab = GridXYZSketcherPanelUtils.getGridXYZ_TAB(t, this);
				Grid grid = GridXYZSketcherPanelUtils.getGrid(t, gridXYZ);
				jTabbedPane.addTab(t.name(), tab);
				GridXYZSketcherPanelUtils.updateTabIcon(grid, jTabbedPane, t);
				GridXYZ_TAB_UTILS.updateGridXYZ_TAB(grid, tab, t, new GridTabAxisListener(t));
				GridXYZ_TAB_UTILS.setComboBoxOriginVisible(tab, false);
				addGridListeners(tab, t);
			}
			GridXYZ_TAB_UTILS.updateFieldsValues(gridXYZ.getXY(), tabGlobal);
			GridXYZ_TAB_UTILS.selectComboBoxOrigin(tabGlobal, gridXYZ.getCentringMODE());
			GridXYZ_TAB_UTILS.addGridAxisListener(tabGlobal, new GridTabAxisListener(null));
			addGridListeners(tabGlobal, null);
			GridXYZSketcherPanelUtils.updateGlobalPanel(this);
		} finally {
			updating = false;
		}
		setLayout(new BorderLayout());
		add(jTabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Listens to the grid components of a tab; a null type is the global tab.
	 */
	private void addGridListeners(final GridXYZ_TAB tab, final GridType type) {
		tab.getJCheckBoxSelect().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gridChanged(type, GridEventType.VISIBLE, tab.getJCheckBoxSelect().isSelected());
			}
		});
		tab.getJButtonColor().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(GridXYZSketcherPanel.this,
						messages.getColor(), tab.getJButtonColor().getBackground());
				if (c != null)
					gridChanged(type, GridEventType.COLOR, c);
			}
		});
		tab.getJComboBoxCoordinates().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				originChanged((String) tab.getJComboBoxCoordinates().getSelectedItem());
			}
		});
		tab.getJComboBoxShiftMode().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gridChanged(type, GridEventType.SHIFT_MODE,
						tab.getJComboBoxShiftMode().getSelectedItem());
			}
		});
		tab.getJSpinnerCellCount().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gridChanged(type, GridEventType.CELL_COUNT, tab.getJSpinnerCellCount().getValue());
			}
		});
		tab.getJSpinnerCellSize().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gridChanged(type, GridEventType.CELL_SIZE, tab.getJSpinnerCellSize().getValue());
			}
		});
		tab.getJCheckBoxScalingVisible().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gridChanged(type, GridEventType.ALL_AXIS_VISIBLE, tab.isScalingVisible());
			}
		});
		tab.getJSpinnerScalingStep().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gridChanged(type, GridEventType.ALL_STEPS_CHANGED, tab.getScalingStepValue());
			}
		});
	}

	/**
	 * A change of one grid, or of the three when type is null.
	 */
	private void gridChanged(GridType type, GridEventType evt, Object value) {
		if (updating)
			return;
		updating = true;
		try {
			for (GridType t : GridType.values()) {
				if (type != null && t != type)
					continue;
				GridXYZ_TAB tab = GridXYZSketcherPanelUtils.getGridXYZ_TAB(t, this);
				if (type == null && evt == GridEventType.ALL_AXIS_VISIBLE)
					GridXYZ_TAB_UTILS.updateCheckBoxScallingVisible(tab, (Boolean) value);
				if (type == null && evt == GridEventType.ALL_STEPS_CHANGED)
					tab.getJSpinnerScalingStep().setValue(value);
				GridXYZSketcherPanelUtils.manageGridChanged(this, t, evt, value, false);
				// The scaling acts on the two axes of the grid.
				for (GridAxisEventSource src : GridAxisEventSource.values()) {
					if (evt == GridEventType.ALL_AXIS_VISIBLE) {
						GridXYZ_TAB_UTILS.selectCheckBoxVisibleAll(tab, src, (Boolean) value);
						GridXYZSketcherPanelUtils.manageGridAxisChanged(t, src,
								GridAxisEventType.VISIBLE, value, this, false);
					} else if (evt == GridEventType.ALL_STEPS_CHANGED) {
						GridXYZSketcherPanelUtils.manageGridAxisChanged(t, src,
								GridAxisEventType.STEP, value, this, false);
					}
				}
			}
			reloadTabs();
		} finally {
			updating = false;
		}
		actionPerformed(null);
	}

	/**
	 * The centering mode is the same for the three grids: it is set on the item, which is then
	 * centred on the origin or on the selection.
	 */
	private void originChanged(String name) {
		if (updating)
			return;
		updating = true;
		try {
			gridXYZ.setCentringMode(CENTERING_MODE.getCentringMODE(name));
			GridXYZSketcherPanelUtils.updateOrigin(name, gridXYZ, sketcher);
			reloadTabs();
		} finally {
			updating = false;
		}
		actionPerformed(null);
	}

	/**
	 * Tells the changes of the axes of one grid tab, or of the global tab when type is null.
	 */
	private class GridTabAxisListener implements GridAxisListener {

		private GridType type;

		private GridTabAxisListener(GridType type) {
			this.type = type;
		}

		public void gridAxisChanged(GridAxisEventSource source, GridAxisEventType evt,
				Object value) {
			if (updating)
				return;
			updating = true;
			try {
				for (GridType t : GridType.values()) {
					if (type == null || t == type)
						GridXYZSketcherPanelUtils.manageGridAxisChanged(t, source, evt, value,
								GridXYZSketcherPanel.this, false);
				}
				reloadTabs();
			} finally {
				updating = false;
			}
			actionPerformed(null);
		}
	}

	/**
	 * Sets the components of the grid tabs from the grids, and those of the global tab where the
	 * three grids agree.
	 */
	private void reloadTabs() {
		for (GridType t : GridType.values()) {
			Grid grid = GridXYZSketcherPanelUtils.getGrid(t, gridXYZ);
			GridXYZ_TAB_UTILS.updateFieldsValues(grid, GridXYZSketcherPanelUtils.getGridXYZ_TAB(t,
					this));
			GridXYZSketcherPanelUtils.updateTabIcon(grid, jTabbedPane, t);
		}
		GridXYZ_TAB_UTILS.selectComboBoxOrigin(tabGlobal, gridXYZ.getCentringMODE());
		GridXYZSketcherPanelUtils.updateGlobalPanel(this);
		GridXYZSketcherPanelUtils.updateComboBoxShiftMode(this);
	}

	/**
	 * Sets the components from the item, e.g. after it was centred on the selection.
	 */
	public void reload() {
		updating = true;
		try {
			reloadTabs();
		} finally {
			updating = false;
		}
	}

	public boolean isCorrect() {
		return true;
	}

	public GridXYZ getGridXYZ() {
		return gridXYZ;
	}

	public JTabbedPane getJTabbedPane() {
		return jTabbedPane;
	}

	public GridXYZ_TAB getGridXYZ_TAB_Global() {
		return tabGlobal;
	}

	public GridXYZ_TAB getGridXYZ_TAB_XY() {
		return tabXY;
	}

	public GridXYZ_TAB getGridXYZ_TAB_XZ() {
		return tabXZ;
	}

	public GridXYZ_TAB getGridXYZ_TAB_YZ() {
		return tabYZ;
	}

}
