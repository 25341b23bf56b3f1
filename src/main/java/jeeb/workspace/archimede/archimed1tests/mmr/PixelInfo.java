/*
 * Pairs a node with a height in one pixel; the natural order puts greater heights first.
 */
package jeeb.workspace.archimede.archimed1tests.mmr;

import jeeb.workspace.archimede.archimed1tests.structure.Node;

import java.io.Serializable;

public class PixelInfo implements Comparable<PixelInfo>, Serializable {
	private static final long serialVersionUID = 1L;

	public float height;
	public Node node;

	public PixelInfo(float height, Node node) {
		this.height = height;
		this.node = node;
	}
	
	/**
	 * With this height 2 and pix height 5, the result is 1, so this sorts after pix.
	 */
	@Override
	public int compareTo(PixelInfo pix) throws ClassCastException {
		if (pix.height > height) {
			return 1;
		} else if (pix.height < height) {
			return -1;
		} else {
			return 0;
		}
	}
}
