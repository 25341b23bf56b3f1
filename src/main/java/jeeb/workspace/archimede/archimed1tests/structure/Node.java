/*
 * Represents one element of a scene. It holds an owner id, an id, a SimpleMesh and an optional
 * InterceptionModel. It also keeps a string-keyed attribute map created on the first set, a link
 * to a NodeContainer, and a running total of intercepted light. Scene reads each node's mesh to
 * build its bounding box, and MeshVolume creates a node carrying a TurbidMedium.
 */
package jeeb.workspace.archimede.archimed1tests.structure;

import java.util.HashMap;
import java.util.Map;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimede.archimed1tests.mmr.MuscNode;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;

public class Node
{
  private int ownerId;

  private int id;

  private SimpleMesh mesh;

  private InterceptionModel interceptionModel;

  private Map<String, Object> attributes;

  private NodeContainer container;

  private float interceptedLight;

/**
 * Each node gets its own MuscNode when it is constructed.
 */
public MuscNode musc = new MuscNode();
  public Node(int ownerId, int id, SimpleMesh mesh, InterceptionModel interceptionModel)
  {
    this.ownerId = ownerId;
    this.id = id;
    this.mesh = mesh;
    this.interceptionModel = interceptionModel;
  }

  /**
   * The interception model stays null until setInterceptionModel is called.
   */
  public Node(int ownerId, int id, SimpleMesh mesh)
  {
    this(ownerId, id, mesh, null);
  }

  public int getOwnerId()
  {
    return ownerId;
  }

  public int getId()
  {
    return id;
  }

  public SimpleMesh getMesh()
  {
    return mesh;
  }

  /**
   * @return the interceptionModel
   */
  public InterceptionModel getInterceptionModel()
  {
    return interceptionModel;
  }

  /**
   * @param interceptionModel the interceptionModel to set
   */
  public void setInterceptionModel(InterceptionModel interceptionModel)
  {
    this.interceptionModel = interceptionModel;
  }

  /**
   * Returns null both when no attribute was ever set and when the key is missing. The cast is
   * unchecked, so a wrong T fails only where the caller uses the result.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String key)
  {
    if(this.attributes == null) { return null; }
    Object value = attributes.get(key);
    if(value == null) { return null; }
    return (T) value;
  }

  /**
   * The map is created on the first call. A stored null value later reads back the same as a
   * missing key.
   */
  public <T> void set(String key, T attribute)
  {
    if(this.attributes == null)
    {
      attributes = new HashMap<String, Object>();
    }
    attributes.put(key, attribute);
  }

  /**
   * Does nothing if no attribute was ever set.
   */
  public <T> void remove(String key)
  {
    if(this.attributes == null) { return; }
    attributes.remove(key);
  }

  /**
   * @return the container
   */
  public NodeContainer getContainer()
  {
    return container;
  }

  /**
   * @param container the container to set
   */
  public void setContainer(NodeContainer container)
  {
    this.container = container;
  }

  /**
   * @return the interceptedLight
   */
  public float getInterceptedLight()
  {
    return interceptedLight;
  }

  /**
   * @param light the interceptedLight to set
   */
  public void setInterceptedLight(float light)
  {
    this.interceptedLight = light;
  }

  /**
   * The total starts at 0 and grows with each call until setInterceptedLight replaces it.
   */
  public void addInterceptedLight(float v)
  {
    this.interceptedLight += v;
  }

}
