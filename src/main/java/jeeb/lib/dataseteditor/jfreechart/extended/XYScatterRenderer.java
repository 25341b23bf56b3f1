package jeeb.lib.dataseteditor.jfreechart.extended;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Draws the points of the series as shapes, without lines.
 */
public class XYScatterRenderer extends XYLineAndShapeRenderer {

	private static final long serialVersionUID = 1L;

	public XYScatterRenderer() {
		super(false, true);
	}

}
