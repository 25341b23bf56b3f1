package jeeb.lib.util.autoui;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An editor component of an AutoPanel with its label and layout constraint. Elements are sorted
 * by orderBase + order; equal ones keep their order.
 */
public class SortableUIElement implements Comparable<SortableUIElement> {

	protected int order;
	protected int orderBase;
	protected JComponent component;
	protected GridBagConstraints constraint;
	protected JLabel label;
	protected boolean labelOnTop;

	public SortableUIElement(int order, int orderBase, JComponent component, GridBagConstraints constraint) {
		this.order = order;
		this.orderBase = orderBase;
		this.component = component;
		this.constraint = constraint;
	}

	/** The label, beside the component or above it. */
	public void setLabel(JLabel label, boolean onTop) {
		this.label = label;
		this.labelOnTop = onTop;
	}

	@Override
	public int compareTo(SortableUIElement o) {
		return Integer.compare(orderBase + order, o.orderBase + o.order);
	}
}
