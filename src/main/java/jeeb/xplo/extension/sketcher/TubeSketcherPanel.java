/*
 * Reuses the NurbsSketcherPanel controls unchanged for a TubeSketcher; validation, event handling
 * and layout all go to the parent.
 */
package jeeb.xplo.extension.sketcher;

import java.awt.event.ActionEvent;

import jeeb.lib.sketch.kernel.SketchController;

public class TubeSketcherPanel extends NurbsSketcherPanel implements SketchController
{

	private TubeSketcher sketcher;

	public TubeSketcherPanel(final TubeSketcher sketcher)
	{
		super(sketcher);
	}

	public boolean isCorrect()
	{

		return super.isCorrect();
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);

	}

	protected void createUI()
	{
		super.createUI();
	}

}
