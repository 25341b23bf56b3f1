/*
 * Groups Nodes under an integer id. The node list is created on the first addNode, and
 * string-keyed attributes follow the same scheme as in Node.
 */
package jeeb.workspace.archimede.archimed1tests.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeContainer
{
  private int id;

  private List<Node> nodes;

  private Map<String, Object> attributes;

  public NodeContainer(int id)
  {
    this.id = id;
  }

  public void addNode(Node n)
  {
    if(nodes == null)
    {
      nodes = new ArrayList<Node>();
    }
    // Duplicates are kept, and the node's own container field is left unchanged.
    nodes.add(n);
  }

  public int getId()
  {
    return id;
  }

  /**
   * Returns null until the first addNode. After that it returns the live internal list.
   */
  public List<Node> getNodes()
  {
    return nodes;
  }

  @SuppressWarnings("unchecked")
  public <T> T get(String key)
  {
    if(this.attributes == null) { return null; }
    Object value = attributes.get(key);
    if(value == null) { return null; }
    return (T) value;
  }

  public <T> void set(String key, T attribute)
  {
    if(this.attributes == null)
    {
      attributes = new HashMap<String, Object>();
    }
    attributes.put(key, attribute);
  }

  public <T> void remove(String key)
  {
    if(this.attributes == null) { return; }
    attributes.remove(key);
  }
}
