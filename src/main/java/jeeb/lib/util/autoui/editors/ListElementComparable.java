package jeeb.lib.util.autoui.editors;

/**
 * An element of an indexed list (a couple index, value). Elements are ordered by their index, so an
 * ordered list is sorted by index. The index must be Comparable.
 */
public abstract class ListElementComparable implements Comparable<ListElementComparable> {

	public abstract Object getIndex();

	public abstract Object getValue();

	public abstract void setIndex(Object index);

	public abstract void setElement(Object value);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compareTo(ListElementComparable o) {
		return ((Comparable) getIndex()).compareTo(o.getIndex());
	}
}
