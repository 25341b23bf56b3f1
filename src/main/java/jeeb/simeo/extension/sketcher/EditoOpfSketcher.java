package jeeb.simeo.extension.sketcher;

import jeeb.lib.util.InstantPanel;

/**
 * Draws the Edito mockups of .opf files (see EditoSketcher).
 */
public class EditoOpfSketcher extends EditoSketcher {

	public EditoOpfSketcher() {
		super();
	}

	public EditoOpfSketcher(Object referent) {
		super(referent);
	}

	@Override
	protected InstantPanel createPanel() {
		return new EditoOpfSketcherPanel(this);
	}

}
