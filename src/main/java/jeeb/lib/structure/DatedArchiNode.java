package jeeb.lib.structure;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node that exists from a date on and whose attributes take values at dates.
 */
public class DatedArchiNode extends ArchiNode {

	private static final long serialVersionUID = 1L;

	private Date date;
	/** For each key, its values by date. */
	private Map<String, TreeMap<Date, Object>> datedValues = new TreeMap<String, TreeMap<Date, Object>>();

	public DatedArchiNode(Date date, ArchiType type) {
		super(type);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	/** Sets the value of the attribute from the date on; the node's current value is the latest. */
	public void set(Date d, String key, Object value) {
		TreeMap<Date, Object> m = datedValues.get(key);
		if (m == null) {
			m = new TreeMap<Date, Object>();
			datedValues.put(key, m);
		}
		m.put(d, value);
		set(key, m.lastEntry().getValue());
	}

	/** The value the attribute has at the date (the last one set at or before it), null if none. */
	public Object get(Date d, String key) {
		TreeMap<Date, Object> m = datedValues.get(key);
		if (m == null) {
			return null;
		}
		Map.Entry<Date, Object> e = m.floorEntry(d);
		return e == null ? null : e.getValue();
	}

	/** A node alone, as it is at the date: its attributes set at that date or before. */
	ArchiNode getNodeForDate(Date d) {
		ArchiNode n = new ArchiNode(getId(), getType());
		n.setItemId(getItemId());
		n.setName(getName());
		n.setGeometry(getGeometry());
		for (NodeAttribute a : getAllAttributeValues()) {
			if (!datedValues.containsKey(a.getKey())) {
				n.set(a.getKey(), a.getValue());
			}
		}
		for (String key : datedValues.keySet()) {
			Object v = get(d, key);
			if (v != null) {
				n.set(key, v);
			}
		}
		return n;
	}

}
