/*
 * Shows the NurbsSketcherPanel controls for a RevolutionSketcher; each method hands straight to
 * the parent, which applies the changes and updates the model.
 */
package jeeb.xplo.extension.sketcher;

import java.awt.event.ActionEvent;

import jeeb.lib.sketch.kernel.SketchController;

public class RevolutionSketcherPanel extends NurbsSketcherPanel implements SketchController
{

	private RevolutionSketcher sketcher;

	public RevolutionSketcherPanel(final RevolutionSketcher sketcher)
	{
		super(sketcher);
		this.sketcher = sketcher;
		createUI();
	}

	public boolean isCorrect()
	{

		super.isCorrect();
		return true;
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
