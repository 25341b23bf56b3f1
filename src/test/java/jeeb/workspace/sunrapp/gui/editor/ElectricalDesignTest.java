package jeeb.workspace.sunrapp.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jeeb.workspace.sunrapp.gui.viewer.ElectricalPropertiesViewer;
import jeeb.workspace.sunrapp.gui.viewer.GlassPropertiesViewer;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;

/** The panel model and the glass of the electrical design, as the simulation command takes them. */
class ElectricalDesignTest {

	ElectricityProduction production = new ElectricityProduction();
	GlassProperties glass = new GlassProperties(0, 0, 0f, 0f, 0f);

	ElectricalDesign design() throws Exception {
		ElectricalDesign[] d = new ElectricalDesign[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new ElectricalDesign(null, production, new ElectricalPropertiesViewer(),
				new GlassPropertiesViewer(), glass));
		return d[0];
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The chosen module fills the production object shared with the simulation, and the glass its data. */
	@Test
	void automaticSetFillsTheSharedModelAndGlass() throws Exception {
		ElectricalDesign d = design();
		// the Sandia angle modifier
		((JComboBox<?>) field(d.pvModelChoice, "iamSelection")).setSelectedIndex(2);
		SwingUtilities.invokeAndWait(() -> d.pvModelChoice.automaticSet());

		assertEquals(72, production.cellsNbr);
		assertEquals(36.61f, production.vMPP, 1e-4);
		assertEquals(8.7783f, production.iL, 1e-4);
		assertTrue(glass.isEdit());
		assertEquals(1.47f, glass.refractiveIndex, 1e-6);
		// at 75 degrees of incidence the Sandia polynomial, which takes degrees, is well below 1
		assertEquals(GlassProperties.sandiaModel(75, glass.pvType), glass.getTransmittanceFromData((float) Math.toRadians(75)), 1e-5);
		assertTrue(glass.getTransmittanceFromData((float) Math.toRadians(75)) < 0.9);
		// a module rated 300 W gives power under 800 W/m2 on its 1.98 m2
		float p = production.computeProductivity(800, 1000, 1.983f * 1.001f, 1, 20, 1, 5);
		assertTrue(p > 100 && p < 300, "power " + p);
		// and none in the dark
		assertEquals(0, production.computeProductivity(0, 1000, 1.983f * 1.001f, 1, 20, 1, 5), 1e-6);
	}

	/** The automatic fit solves the one-diode model of the module's data sheet. */
	@Test
	void automaticFitSolvesTheOneDiodeModel() throws Exception {
		ElectricalDesign d = design();
		Object choice = d.pvModelChoice;
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JRadioButton) field(choice, "fittingModel")).doClick();
				((JButton) field(choice, "loBranoAlgorithm")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		float iL = Float.parseFloat(((JTextField) field(choice, "iL")).getText());
		float rS = Float.parseFloat(((JTextField) field(choice, "rS")).getText());
		float iSC = Float.parseFloat(((JTextField) field(choice, "iSC")).getText());
		assertEquals(iSC, iL, 0.05 * iSC);
		assertTrue(rS > 0 && rS < 2, "rS " + rS);
	}
}
