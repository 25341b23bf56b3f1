/*
 * Builds fresh combo boxes for the axes panel, a new instance per call, filled with enum names
 * that the panel can map back through the matching lookup methods.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui;

import javax.swing.JComboBox;

import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisLocation;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisOrigin;

/**
 * Makes the combo boxes of the axes panel, holding the names of the choices.
 */
public class GridXYZSketcherPanelDefaults {

	public static JComboBox getNewGridAxisOrigin() {
		// Lists every AxisOrigin name in declaration order, so Minimum is the first item and the
		// one shown selected.
		return new JComboBox(AxisOrigin.getNames());
	}

	public static JComboBox getNewGridAbscissaLocation() {
		// Offers only the two sides an abscissa can take, with BOTTOM first so the box opens on
		// the abscissa's default location.
		return new JComboBox(new String[] { AxisLocation.BOTTOM.getAxisLocationName(),
				AxisLocation.TOP.getAxisLocationName() });
	}

	public static JComboBox getNewGridOrdinateLocation() {
		// Offers only the two sides an ordinate can take, with LEFT first so the box opens on the
		// ordinate's default location.
		return new JComboBox(new String[] { AxisLocation.LEFT.getAxisLocationName(),
				AxisLocation.RIGHT.getAxisLocationName() });
	}

}
