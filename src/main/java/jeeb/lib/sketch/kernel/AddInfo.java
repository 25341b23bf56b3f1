package jeeb.lib.sketch.kernel;

import java.util.Collection;

import jeeb.lib.defaulttype.Item;

/**
 * Describes items to be added into a SketchModel and how they are to be added. A SketchModel
 * gives one for items it holds (getAddInfo ()), so that removed items can be added again.
 */
public interface AddInfo {

	public Collection<Item> getItems();

	public boolean isEmpty();

}
