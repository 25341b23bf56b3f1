/*
 * Round-trips a function's control points through one text field. setValue writes each point as "x
 * y" and joins the points with "; ", so points (0,1) and (2,3) show as "0.0 1.0; 2.0 3.0".
 * getValue splits on ';', parses each pair and builds a new function from the points in text
 * order. Any malformed pair makes getValue throw.
 */
package jeeb.lib.util.autoui.editors;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.util.Translator;

/**
 * Edits the control points of a PiecewiseFunction in a text field: "x y; x y; ...". The value read
 * is a new function holding the points in the order written.
 */
public class PiecewiseFunctionEditor extends ValueEditor<PiecewiseFunction> {

	protected JTextField field = new JTextField(20);

	@Override
	public JComponent getEditorComponent() {
		return field;
	}

	@Override
	public void setValue(PiecewiseFunction value) {
		StringBuilder b = new StringBuilder();
		if (value != null) {
			for (Point2D.Double p : value.getControlPoints()) {
				if (b.length() > 0) b.append("; ");
				b.append(p.x).append(' ').append(p.y);
			}
		}
		field.setText(b.toString());
		// Moves the caret to the start so the beginning of long text is visible.
		field.setCaretPosition(0);
	}

	@Override
	public PiecewiseFunction getValue() throws Exception {
		List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		for (String pair : field.getText().split(";")) {
			// Blank segments are skipped, so a trailing ';' is accepted and an empty field yields
			// no points.
			if (pair.trim().length() == 0) continue;
			String[] xy = pair.trim().split("\\s+");
			try {
				// A pair with other than two tokens, such as "1 2 3", is rejected like a bad
				// number.
				if (xy.length != 2) throw new NumberFormatException();
				points.add(new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
			} catch (NumberFormatException e) {
				throw new Exception("\"" + pair.trim() + "\": " + Translator.swap("PiecewiseFunctionEditor.expectedXY"));
			}
		}
		return new PiecewiseFunction(points.toArray(new Point2D.Double[points.size()]), false);
	}
}
