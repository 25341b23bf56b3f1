/*
 * A scene of ArchiTree plants for the editor that always reports itself editable. An optional
 * calendar date, when set, replaces the integer date in the caption.
 */
package jeeb.workspace.sunrapp.module.sunreditor.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.sunrapp.kernel.SunRAppScene;

public class SunRScene extends SunRAppScene<ArchiTree> {

	private Date calendarDate;
	private TicketDispenser ids;

	private List<ArchiTree> tree;

	public SunRScene() {
	}

	/**
	 * Plants are added one by one through addPlant, in list order.
	 */
	public SunRScene(List<ArchiTree> plant) {
		for (ArchiTree plantTree : plant) {
			addPlant(plantTree);

		}

	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree node) {
		// Each plant is its own ArchiTree, so the given node is returned as it is.
		return node;

	}

	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * Always starts with '+', since isEditable returns true, then '*' for an intervention result,
	 * then the date. With no calendar date, no intervention and date 3, it gives "+3".
	 */
	@Override
	public String getCaption() {
		StringBuffer buffer = new StringBuffer();
		if (isEditable()) {
			buffer.append('+');
		}
		if (isInterventionResult()) {
			buffer.append('*');
		}

		String caption = buffer.toString();
		if (this.calendarDate != null) {
			// Medium-length date style in the default locale.
			DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

			caption += dateFormatter.format(calendarDate);
		} else {
			caption += getDate();
		}

		return caption;
	}

	public void setCalendarDate(Date date) {
		this.calendarDate = date;
	}

}
