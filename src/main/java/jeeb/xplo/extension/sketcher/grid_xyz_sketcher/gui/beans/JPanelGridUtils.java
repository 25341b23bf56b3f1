package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.beans;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZSketcherPanelUtils;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Abscissa;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AbstractSteppedAxis;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Ordinate;

/**
 * Some useful methods to avoid duplicated code.
 * 
 */
public class JPanelGridUtils {

	/**
	 * Update the {@link JPanelGridAxis} with the given {@link Ordinate}.
	 * 
	 * @param ordinate	the ordinate providing the properties of the axis.
	 * @param p			the panel representing the pair of axis
	 * 
	 * @see JPanelGridAxis
	 */
	static void updateOrdinate(Ordinate ordinate, JPanelGridAxis p) {
		// Values are set first and the enabled state second, because setSelected on the check box
		// does not trigger its action listener.
		updateAxisValues(ordinate, p.getJCheckBoxOrdinateVisible(),
				p.getJComboBoxOrdinateAxisLocation(),
				p.getJComboBoxOrdinateAxisOrigin(),
				p.getJSpinnerOrdinateStep());
		updateOrdinateState(p);
	}

	/**
	 * Update the {@link JPanelGridAxis} with the given {@link Abscissa}.
	 * 
	 * @param abscissa	the abscissa providing the properties of the axis.
	 * @param p			the panel representing the pair of axis
	 * 
	 * @see JPanelGridAxis
	 */
	static void updateAbscissa(Abscissa abscissa, JPanelGridAxis p) {
		updateAxisValues(abscissa, p.getJCheckBoxAbscissaVisible(),
				p.getJComboBoxAbscissaAxisLocation(),
				p.getJComboBoxAbscissaAxisOrigin(),
				p.getJSpinnerAbscissaStep());
		updateAbscissaState(p);
	}

	/**
	 * Update the {@link JSpinner} to represent a range of values suited to the
	 * given max value (the minimum is 1 and the step size is 1).
	 * 
	 * @param spinner	the spinner to update
	 * @param maxValue	the maximum value of this spinner
	 */
	static void updateJSpinnerNumberModel(JSpinner spinner, int maxValue) {
		SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
		// The new bounds do not move the value already set by updateAxisValues. A step of 0 or
		// above maxValue stays until the user edits it.
		model.setMinimum(new Integer(1));
		model.setMaximum(new Integer(maxValue));
		model.setStepSize(new Integer(1));
		// The width is only adjusted when a formatted text field can be found in the spinner's
		// editor.
		JFormattedTextField jtf = GridXYZSketcherPanelUtils.getTextField(spinner);
		if (jtf != null) {
			// The column count is the number of digits minus one. For example, maxValue 999 has 3
			// digits and gives 2 columns; maxValue 10 gives 1.
			int length = new StringBuilder().append(maxValue).toString().length();
			jtf.setColumns(length - 1);
		}
	}

	/**
	 * Update an axis with the object given as parameter. The axis can be either an
	 * {@link Abscissa} or an {@link Ordinate}.
	 * 
	 * @param axis					the axis to represent
	 * @param jCheckBoxVisible		the visibility check box
	 * @param jComboBoxAxisLocation	the location of the axis
	 * @param jComboBoxAxisOrigin	the origin of the axis
	 * @param jSpinnerStep			the step of the axis
	 */
	static void updateAxisValues(AbstractSteppedAxis axis,
			JCheckBox jCheckBoxVisible,
			JComboBox jComboBoxAxisLocation,
			JComboBox jComboBoxAxisOrigin,
			JSpinner jSpinnerStep) {
		jCheckBoxVisible.setSelected(axis.isVisible());
		// The selection is made by name. A name that is not among the combo items leaves the
		// previous selection in place on a non-editable combo.
		jComboBoxAxisLocation.setSelectedItem(axis.getAxisLocation().getAxisLocationName());
		jComboBoxAxisOrigin.setSelectedItem(axis.getAxisOrigin().getAxisOriginName());
		// The value is set under the spinner's previous bounds; the bounds from the axis are
		// applied just after.
		jSpinnerStep.setValue(new Integer(axis.getAxisStep()));
		updateJSpinnerNumberModel(jSpinnerStep, axis.getMaximumStepValue());
	}

	/**
	 * Update the state of the abscissa elements of the {@link JPanelGridAxis}
	 * depending on the state of its visibility.
	 * 
	 * @param p		the panel to update
	 */
	static void updateAbscissaState(JPanelGridAxis p) {
		// Only location and step follow visibility; the origin combo stays enabled.
		updateAxisState(p.getJCheckBoxAbscissaVisible().isSelected(),
				p.getJComboBoxAbscissaAxisLocation(),
				p.getJSpinnerAbscissaStep());
	}

	/**
	 * Update the state of the ordinate elements of the {@link JPanelGridAxis}
	 * depending on the state of its visibility.
	 * 
	 * @param p		the panel to update
	 */
	static void updateOrdinateState(JPanelGridAxis p) {
		updateAxisState(p.getJCheckBoxOrdinateVisible().isSelected(),
				p.getJComboBoxOrdinateAxisLocation(),
				p.getJSpinnerOrdinateStep());
	}

	/**
	 * Update the state of a list of {@link Component} depending on the
	 * enabled parameter.
	 * 
	 * @param enabled		if true the components will be enabled, disabled otherwise
	 * @param components	the components to update
	 */
	static void updateAxisState(boolean enabled, Component... components) {
		// With no components given, nothing happens.
		for (Component comp : components) {
			comp.setEnabled(enabled);
		}
	}

}
