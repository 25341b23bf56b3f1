package jeeb.scan.gui;

import jeeb.lib.sketch.kernel.SketchFacade;

/**
 * The facade of the sketch library for Scan: its model is a ScanModel.
 */
public class ScanFacade extends SketchFacade {

	public ScanFacade(MainFrame frame) throws Exception {
		super(frame);
		model = new ScanModel(this);
	}

	@Override
	public ScanModel getSketchModel() {
		return (ScanModel) model;
	}

}
