package jeeb.lib.sketch.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An event sent by a SketchModel to its SketchListeners. Its type must be one of validTypes, where
 * models may add their own. The parameter depends on the type: a Collection of items for
 * items.added, items.removed and items.updated, a Set[2] {selected, deselected} for
 * selection.changed, a String for service.message.
 */
public class SketchEvent {

	/** The event types a SketchEvent may have. */
	public static Set<String> validTypes = new HashSet<String>();
	static {
		validTypes.add("model.initialized");
		validTypes.add("model.cleared");
		validTypes.add("items.added");
		validTypes.add("items.removed");
		validTypes.add("items.updated");
		validTypes.add("selection.changed");
		validTypes.add("service.message");
	}

	private SketchController controller;
	private SketchModel model;
	private String type;
	private Object parameter;

	/** True if the listeners should refresh at once (e.g. the 3D view). */
	private boolean updateNow = true;

	/** True while a change is going on (e.g. an item being dragged). */
	private boolean adjusting = false;

	/** The listeners the event went through, in order. */
	private List<Object> trace;

	public SketchEvent(SketchController controller, SketchModel model, String type, Object parameter)
			throws Exception {
		if (!validTypes.contains(type)) {
			throw new Exception("SketchEvent: unknown type: " + type);
		}
		this.controller = controller;
		this.model = model;
		this.type = type;
		this.parameter = parameter;
	}

	public SketchController getController() {
		return controller;
	}

	public SketchModel getModel() {
		return model;
	}

	public String getType() {
		return type;
	}

	public Object getParameter() {
		return parameter;
	}

	public boolean isUpdateNow() {
		return updateNow;
	}

	public void setUpdateNow(boolean updateNow) {
		this.updateNow = updateNow;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
	}

	/** A listener tells it starts handling the event. */
	public void beginTrace(Object listener) {
		if (trace == null) {
			trace = new ArrayList<Object>();
		}
		trace.add(listener);
	}

	/** A listener tells it is done with the event. */
	public void endTrace(Object listener) {
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer("SketchEvent type=" + type + " controller=" + controller);
		if (parameter instanceof Collection) {
			b.append(" #items=" + ((Collection) parameter).size());
		} else {
			b.append(" parameter=" + parameter);
		}
		if (trace != null) {
			b.append(" trace=" + trace);
		}
		return b.toString();
	}
}
