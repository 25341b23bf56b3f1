/*
 * Groups nodes under an id and carries the same lazily created string-keyed attribute map as Node.
 */
package jeeb.workspace.archimedes.mmr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeContainer {
	private int id;
	private List<Node> nodes;

	private Map<String, Object> attributes;
	
	public NodeContainer(int id) {
		this.id = id;
	}

	public void addNode(Node n) {
		if(nodes == null) {
			nodes = new ArrayList<Node>();
		}
		
		nodes.add(n);
	}
	
	public int getId() {
		return id;
	}
	
	public List<Node> getNodes() {
		// Gives null until the first addNode, not an empty list, and hands out the live list.
		return nodes;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		if (attributes == null) {
			return null;
		}

		Object value = attributes.get(key);

		if (value == null) {
			return null;
		}

		return (T) value;
	}

	public <T> void set(String key, T attribute) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}

		attributes.put(key, attribute);
	}
	
	public <T> void remove(String key) {
		if (attributes == null) {
			return;
		}
		
		attributes.remove(key);
	}
}
