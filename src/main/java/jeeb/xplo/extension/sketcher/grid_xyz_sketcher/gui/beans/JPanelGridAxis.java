package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans;

import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeeb.lib.dataseteditor.factories.gui.Borders;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZMessages;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZSketcherPanelDefaults;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.DuplicatedListenerException;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventSource;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisEventType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans.listeners.GridAxisListener;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZUtils;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Abscissa;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Ordinate;

/**
 * It enables to edit the characteristics of the abscissa and ordinate
 * axis.
 * 
 */
public class JPanelGridAxis extends JPanel {

	private static final long serialVersionUID = -225425662595649367L;

	/**
	 * The default height of the components of this JPanel. In pixels.
	 */
	private static final int preferredHeight = 20;

	/**
	 * The preferred size of the check box that will display information about the axis of this JPanel.
	 */
	private static final Dimension preferredLabelSize = new Dimension(80, preferredHeight);

	/**
	 * The preferred size of the JComboBox containing the orientation of the axis of this JPanel.
	 */
	private static final Dimension preferredOrientationSize = new Dimension(40, preferredHeight);

	/**
	 * The preferred size of the JComboBox containing the origin of the axis of this JPanel.
	 */
	private static final Dimension preferredOriginSize = new Dimension(80, preferredHeight);

	/**
	 * The preferred size of the JSpinner containing the value of the step on the axis of this JPanel.
	 */
	private static final Dimension preferredSpinnerSize = new Dimension(40, preferredHeight);

	/**
	 * Used to get localized messages.
	 */
	private static GridXYZMessages messages = GridXYZMessages.getInstance();

	/**
	 * The abscissa JPanel.
	 */
	private JPanel jPanelAbscissa = null;

	/**
	 * The ordinate JPanel.
	 */
	private JPanel jPanelOrdinate = null;

	/**
	 * The Location of the abscissa axis.
	 */
	private JComboBox jComboBoxAbscissaAxisLocation = null;

	/**
	 * The Location of the ordinate axis.
	 */
	private JComboBox jComboBoxOrdinateAxisLocation = null;

	/**
	 * The Origin of the abscissa axis.
	 */
	private JComboBox jComboBoxAbscissaAxisOrigin = null;

	/**
	 * The Origin of the ordinate axis.
	 */
	private JComboBox jComboBoxOrdinateAxisOrigin = null;

	/**
	 * The Step value of the abscissa axis.
	 */
	private JSpinner jSpinnerAbscissaStep = null;

	/**
	 * The Step value of the ordinate axis.
	 */
	private JSpinner jSpinnerOrdinateStep = null;

	/**
	 * The check box indicating whether the abscissa is to be displayed.
	 */
	private JCheckBox jCheckBoxAbscissaVisible = null;

	/**
	 * The check box indicating whether the ordinate is to be displayed.
	 */
	private JCheckBox jCheckBoxOrdinateVisible = null;

	/**
	 * The list of {@link GridAxisListener}s.
	 * 
	 * @see GridAxisListener
	 */
	private LinkedList<GridAxisListener> listeners = new LinkedList<GridAxisListener>();

	/**
	 * Default constructor. Only initializes the visual components. Both abscissa
	 * and ordinate must be set by explicitly
	 * invoking a method like {@link #initializeAxis(Abscissa, Ordinate)} in order
	 * to have a usable object.
	 * 
	 * @see #initialize()
	 */
	JPanelGridAxis() {
		// Builds the components only: both spinners keep their initial 0 to 999 range and no axis
		// values are loaded until initializeAxis is called.
		initialize();
	}

	/**
	 * Constructor of this JPanel.
	 * 
	 * @param abscissa	the abscissa to represent in the graphical objects
	 * @param ordinate	the ordinate to represent in the graphical objects
	 * 
	 * @throws NullPointerException if either abscissa or ordinate is null
	 * 
	 * @see #initialize()
	 * @see #initializeAxis(Abscissa, Ordinate)
	 */
	public JPanelGridAxis(Abscissa abscissa, Ordinate ordinate) throws NullPointerException {
		// initializeAxis runs while the listener list is still empty, so the events its updates
		// raise reach no listener here.
		initialize();
		initializeAxis(abscissa, ordinate);
	}

	/**
	 * Initialize this {@link JPanel}.
	 * 
	 * Only the abscissa and ordinate {@link JPanel}s are added to this
	 * {@link JPanel}, one above the other.
	 * 
	 */
	private void initialize() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(getJPanelAbscissa(),null);
		this.add(getJPanelOrdinate(),null);
	}

	/**
	 * Initialize the visual elements of this {@link JPanel} with the given
	 * axis.
	 * 
	 * @param abscissa	the abscissa to represent in the graphical objects
	 * @param ordinate	the ordinate to represent in the graphical objects
	 * 
	 * @throws NullPointerException if either abscissa or ordinate is null
	 */
	public void initializeAxis(Abscissa abscissa, Ordinate ordinate) {
		// Both arguments are checked before either axis is applied, so a null ordinate leaves the
		// abscissa widgets unchanged.
		if (abscissa == null) {
			throw new NullPointerException("Null abscissa.");
		}
		if (ordinate == null) {
			throw new NullPointerException("Null ordinate.");
		}
		// Selecting combo items and setting spinner values fires the action and change listeners
		// below, so listeners registered by then get LOCATION, ORIGIN and STEP events.
		// JCheckBox.setSelected fires no ActionEvent, so the enabled state is refreshed inside
		// these utility calls instead.
		JPanelGridUtils.updateAbscissa(abscissa, this);
		JPanelGridUtils.updateOrdinate(ordinate, this);
	}

	/**
	 * Shall be invoked when the type of the associated grid
	 * changes.
	 * 
	 * @param type	the type of the grid
	 * 
	 * @throws NullPointerException if type is null
	 */
	public void setGridType(GridType type) {
		if (type == null) {
			throw new NullPointerException("Null grid type");
		}
		String abs = null;
		String ord = null;
		// A grid type not listed here leaves abs and ord null, and both check box labels are then
		// set to null text.
		switch (type) {
		case XY:
			abs = "X";
			ord = "Y";
			break;
		case XZ:
			abs = "X";
			ord = "Z";
			break;
		case YZ:
			abs = "Y";
			ord = "Z";
			break;
		default:
			break;
		}
		getJCheckBoxAbscissaVisible().setText(abs);
		getJCheckBoxOrdinateVisible().setText(ord);
	}

	/**
	 * The JPanel containing all the graphical elements of the ordinate.
	 * 
	 * @return the ordinate JPanel
	 */
	private JPanel getJPanelOrdinate() {
		if (jPanelOrdinate == null) {
			jPanelOrdinate = new JPanel();
			// The recursive getter call is safe because the field is assigned above, so it returns
			// the same panel instead of recursing again.
			jPanelOrdinate.setLayout(new BoxLayout(getJPanelOrdinate(), BoxLayout.X_AXIS));
			jPanelOrdinate.setBorder(Borders.createBasicTitleBorder(""));
			// Adding order is the left-to-right order on screen: visibility box, location, origin,
			// then step.
			jPanelOrdinate.add(getJCheckBoxOrdinateVisible(),null);
			jPanelOrdinate.add(getJComboBoxOrdinateAxisLocation(),null);
			jPanelOrdinate.add(getJComboBoxOrdinateAxisOrigin(),null);
			jPanelOrdinate.add(getJSpinnerOrdinateStep(),null);
		}
		return jPanelOrdinate;
	}

	/**
	 * The JPanel containing all the graphical elements of the abscissa.
	 * 
	 * @return the abscissa JPanel
	 */
	private JPanel getJPanelAbscissa() {
		if (jPanelAbscissa == null) {
			jPanelAbscissa = new JPanel();
			// The recursive getter call is safe because the field is assigned above, so it returns
			// the same panel instead of recursing again.
			jPanelAbscissa.setLayout(new BoxLayout(getJPanelAbscissa(), BoxLayout.X_AXIS));
			jPanelAbscissa.setBorder(Borders.createBasicTitleBorder(""));
			// Adding order is the left-to-right order on screen: visibility box, location, origin,
			// then step.
			jPanelAbscissa.add(getJCheckBoxAbscissaVisible(),null);
			jPanelAbscissa.add(getJComboBoxAbscissaAxisLocation(),null);
			jPanelAbscissa.add(getJComboBoxAbscissaAxisOrigin(),null);
			jPanelAbscissa.add(getJSpinnerAbscissaStep(),null);
		}
		return jPanelAbscissa;
	}

	/**
	 * The graphical component representing the abscissa axis Location.
	 * 
	 * @return the graphical component representing the abscissa axis Location
	 */
	JComboBox getJComboBoxAbscissaAxisLocation() {
		if (jComboBoxAbscissaAxisLocation == null) {
			jComboBoxAbscissaAxisLocation = GridXYZSketcherPanelDefaults.getNewGridAbscissaLocation();
			jComboBoxAbscissaAxisLocation.setPreferredSize(preferredOrientationSize);
			jComboBoxAbscissaAxisLocation.setName("jComboBoxAbscissaAxisLocation");
			// Fires on programmatic setSelectedItem calls as well as user picks, including those
			// from JPanelGridUtils.updateAxisValues.
			jComboBoxAbscissaAxisLocation.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Items are expected to be Strings because axis location names are selected
					// into this combo. The value is null when nothing is selected.
					String s = (String)jComboBoxAbscissaAxisLocation.getSelectedItem();
					triggerGridAxisListener(GridAxisEventSource.ABSCISSA, GridAxisEventType.LOCATION, s);
				}
			});
		}
		return jComboBoxAbscissaAxisLocation;
	}

	/**
	 * The graphical component representing the ordinate axis Location.
	 * 
	 * @return the graphical component representing the ordinate axis Location
	 */
	JComboBox getJComboBoxOrdinateAxisLocation() {
		if (jComboBoxOrdinateAxisLocation == null) {
			jComboBoxOrdinateAxisLocation = GridXYZSketcherPanelDefaults.getNewGridOrdinateLocation();
			jComboBoxOrdinateAxisLocation.setPreferredSize(preferredOrientationSize);
			jComboBoxOrdinateAxisLocation.setName("jComboBoxOrdinateAxisLocation");
			jComboBoxOrdinateAxisLocation.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Items are expected to be Strings. The value is null when nothing is
					// selected.
					String s = (String)jComboBoxOrdinateAxisLocation.getSelectedItem();
					triggerGridAxisListener(GridAxisEventSource.ORDINATE, GridAxisEventType.LOCATION, s);
				}
			});
		}
		return jComboBoxOrdinateAxisLocation;
	}

	/**
	 * The graphical component representing the abscissa axis origin.
	 * 
	 * @return the graphical component representing the abscissa axis origin
	 */
	JComboBox getJComboBoxAbscissaAxisOrigin() {
		if (jComboBoxAbscissaAxisOrigin == null) {
			jComboBoxAbscissaAxisOrigin = GridXYZSketcherPanelDefaults.getNewGridAxisOrigin();
			jComboBoxAbscissaAxisOrigin.setPreferredSize(preferredOriginSize);
			jComboBoxAbscissaAxisOrigin.setName("jComboBoxAbscissaAxisOrigin");
			jComboBoxAbscissaAxisOrigin.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Items are expected to be Strings because axis origin names are selected into
					// this combo. The value is null when nothing is selected.
					String s = (String)jComboBoxAbscissaAxisOrigin.getSelectedItem();
					triggerGridAxisListener(GridAxisEventSource.ABSCISSA, GridAxisEventType.ORIGIN, s);
				}
			});
		}
		return jComboBoxAbscissaAxisOrigin;
	}

	/**
	 * The graphical component representing the ordinate axis origin.
	 * 
	 * @return the graphical component representing the ordinate axis origin
	 */
	JComboBox getJComboBoxOrdinateAxisOrigin() {
		if (jComboBoxOrdinateAxisOrigin == null) {
			jComboBoxOrdinateAxisOrigin = GridXYZSketcherPanelDefaults.getNewGridAxisOrigin();
			jComboBoxOrdinateAxisOrigin.setPreferredSize(preferredOriginSize);
			jComboBoxOrdinateAxisOrigin.setName("jComboBoxOrdinateAxisOrigin");
			jComboBoxOrdinateAxisOrigin.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String s = (String)jComboBoxOrdinateAxisOrigin.getSelectedItem();
					triggerGridAxisListener(GridAxisEventSource.ORDINATE, GridAxisEventType.ORIGIN, s);
				}
			});
		}
		return jComboBoxOrdinateAxisOrigin;
	}

	/**
	 * The graphical component representing the abscissa axis step.
	 * 
	 * @return the abscissa axis step.
	 */
	JSpinner getJSpinnerAbscissaStep() {
		if (jSpinnerAbscissaStep == null) {
			// The initial range is 0 to 999. JPanelGridUtils.updateJSpinnerNumberModel later
			// narrows it to 1 up to the axis maximum.
			jSpinnerAbscissaStep = new JSpinner(new SpinnerNumberModel(GridXYZUtils.DEFAULT_CELL_COUNT.intValue(), 0, 999, 1));
			jSpinnerAbscissaStep.setPreferredSize(preferredSpinnerSize);
			jSpinnerAbscissaStep.setName("jSpinnerAbscissaStep");
			jSpinnerAbscissaStep.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The cast holds because the SpinnerNumberModel is built from int values.
					Integer n = (Integer)jSpinnerAbscissaStep.getValue();
					triggerGridAxisListener(GridAxisEventSource.ABSCISSA, GridAxisEventType.STEP, n);
				}	
			});
		}
		return jSpinnerAbscissaStep;
	}

	/**
	 * The graphical component representing the ordinate axis step.
	 * 
	 * @return the ordinate axis step.
	 */
	JSpinner getJSpinnerOrdinateStep() {
		if (jSpinnerOrdinateStep == null) {
			// The same initial 0 to 999 range as the abscissa spinner, narrowed later by
			// updateJSpinnerNumberModel.
			jSpinnerOrdinateStep = new JSpinner(new SpinnerNumberModel(GridXYZUtils.DEFAULT_CELL_COUNT.intValue(), 0, 999, 1));
			jSpinnerOrdinateStep.setPreferredSize(preferredSpinnerSize);
			jSpinnerOrdinateStep.setName("jSpinnerOrdinateStep");
			jSpinnerOrdinateStep.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Integer n = (Integer)jSpinnerOrdinateStep.getValue();
					triggerGridAxisListener(GridAxisEventSource.ORDINATE, GridAxisEventType.STEP, n);
				}	
			});
		}
		return jSpinnerOrdinateStep;
	}

	/**
	 * The graphical component indicating whether the abscissa is to be displayed.
	 * 
	 * @return	the abscissa visibility graphical component
	 */
	JCheckBox getJCheckBoxAbscissaVisible() {
		if (jCheckBoxAbscissaVisible == null) {
			jCheckBoxAbscissaVisible = new JCheckBox();
			jCheckBoxAbscissaVisible.setPreferredSize(preferredLabelSize);
			jCheckBoxAbscissaVisible.setName("jCheckBoxAbscissaVisible");
			// The label is drawn to the left of the box.
			jCheckBoxAbscissaVisible.setHorizontalTextPosition(SwingConstants.LEFT);
			jCheckBoxAbscissaVisible.setText(messages.getAbscissa());
			jCheckBoxAbscissaVisible.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Components are enabled or disabled before listeners are told, so listeners
					// see the new state already applied.
					JPanelGridUtils.updateAbscissaState(JPanelGridAxis.this);
					Boolean b = new Boolean(jCheckBoxAbscissaVisible.isSelected());
					triggerGridAxisListener(GridAxisEventSource.ABSCISSA, GridAxisEventType.VISIBLE, b);
				}
			});
		}
		return jCheckBoxAbscissaVisible;
	}

	/**
	 * The graphical component indicating whether the ordinate is to be displayed.
	 * 
	 * @return	the ordinate visibility graphical component
	 */
	JCheckBox getJCheckBoxOrdinateVisible() {
		if (jCheckBoxOrdinateVisible == null) {
			jCheckBoxOrdinateVisible = new JCheckBox();
			jCheckBoxOrdinateVisible.setPreferredSize(preferredLabelSize);
			jCheckBoxOrdinateVisible.setName("jCheckBoxOrdinateVisible");
			jCheckBoxOrdinateVisible.setText(messages.getOrdinate());
			jCheckBoxOrdinateVisible.setHorizontalTextPosition(SwingConstants.LEFT);
			jCheckBoxOrdinateVisible.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Components are enabled or disabled before listeners are told, so listeners
					// see the new state already applied.
					JPanelGridUtils.updateOrdinateState(JPanelGridAxis.this);
					Boolean b = new Boolean(getJCheckBoxOrdinateVisible().isSelected());
					triggerGridAxisListener(GridAxisEventSource.ORDINATE, GridAxisEventType.VISIBLE, b);
				}
			});
		}
		return jCheckBoxOrdinateVisible;
	}

	/**
	 * Adds a new {@link GridAxisListener} to the list of listeners to be triggered on
	 * modification of one of both axis.
	 * 
	 * @param listener	the listener to add to the list
	 * 
	 * @throws NullPointerException		if listener is null
	 * @throws DuplicatedListenerException	if listener is already in the list (based on equals() result)
	 */
	public void addGridAxisListener(GridAxisListener listener) throws NullPointerException {
		if (listener == null) {
			throw new NullPointerException("Null listener");
		}
		// Duplicates are detected with equals(), not by identity.
		if (listeners.contains(listener)) {
			throw new DuplicatedListenerException();
		}
		listeners.add(listener);
	}

	/**
	 * Removes a {@link GridAxisListener} from the list of listeners to be triggered on
	 * modification of one of both axis.
	 * 
	 * @param listener	the listener to remove from the list
	 * 
	 * @throws NullPointerException		if listener is null
	 */
	public boolean removeGridAxisListener(GridAxisListener listener) throws NullPointerException {
		if (listener == null) {
			throw new NullPointerException("Null listener");
		}
		// Returns false when the listener was not registered.
		return listeners.remove(listener);
	}

	/**
	 * Triggers all the axis listeners in case of change in either axis.
	 * 
	 * @param source	the source of the listener, indicates whether it comes
	 * 					from changes in the abscissa or the ordinate.
	 * @param type		the type of information that changed, it is to be used
	 * 					in conjunction with value which is an {@link Object}
	 * @param value		the value of the information, must be cast depending on
	 * 					the type
	 * 
	 * @see #initialize()
	 * @see #initializeAxis(Abscissa, Ordinate)
	 */
	void triggerGridAxisListener(GridAxisEventSource source, GridAxisEventType type, Object value) {
		// Listeners are called in registration order. LinkedList iterators are fail-fast, so a
		// listener must not add or remove listeners from inside gridAxisChanged.
		for (GridAxisListener listener : listeners) {
			listener.gridAxisChanged(source, type, value);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		while (!listeners.isEmpty()) {
			listeners.removeLast();
		}
	}

	/**
	 * Is invoked when the value of the check boxes representing the visibility
	 * of the axis is changing.
	 */
	void fireCheckBoxVisibleChanged() {
		// Reads the field directly, which relies on initialize having already created the abscissa
		// check box.
		JPanelGridUtils.updateAbscissaState(JPanelGridAxis.this);
		// Both axes are always refreshed and reported, abscissa first, whichever box actually
		// changed.
		Boolean b = new Boolean(jCheckBoxAbscissaVisible.isSelected());
		triggerGridAxisListener(GridAxisEventSource.ABSCISSA, GridAxisEventType.VISIBLE, b);
		JPanelGridUtils.updateOrdinateState(JPanelGridAxis.this);
		b = new Boolean(getJCheckBoxOrdinateVisible().isSelected());
		triggerGridAxisListener(GridAxisEventSource.ORDINATE, GridAxisEventType.VISIBLE, b);
	}

	/**
	 * Is invoked when the value of the spinners representing the step of the axis
	 * is changing.
	 */
	void fireSpinnerStepValueUpdated() {
		// Both steps are always reported, abscissa first, even if only one spinner changed.
		Integer n = (Integer)getJSpinnerAbscissaStep().getValue();
		triggerGridAxisListener(GridAxisEventSource.ABSCISSA, GridAxisEventType.STEP, n);
		n = (Integer)getJSpinnerOrdinateStep().getValue();
		triggerGridAxisListener(GridAxisEventSource.ORDINATE, GridAxisEventType.STEP, n);
	}

}
