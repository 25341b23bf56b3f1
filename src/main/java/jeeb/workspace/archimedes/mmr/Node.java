/*
 * Holds one scene element: its mesh, interception model, owner id and own id, an optional
 * container link, a running total of intercepted light, and a string-keyed attribute map created
 * on the first set. The Light and Value pairs of methods both read and add to that same total.
 */
package jeeb.workspace.archimedes.mmr;

import java.util.HashMap;
import java.util.Map;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;

public class Node {
	private int ownerId;
	private int id;
	private SimpleMesh mesh;
	private InterceptionModel interceptionModel;
	private NodeContainer container;

	/**
	 * Starts at 0 and changes only through the two add methods; nothing shown resets it.
	 */
	private float interceptedLight;
	
	  private Map<String, Object> attributes;

	public Node(int ownerId, int id, SimpleMesh mesh,
			InterceptionModel interceptionModel) {
		this.ownerId = ownerId;
		this.id = id;
		this.mesh = mesh;
		this.interceptionModel = interceptionModel;
	}

	public Node(int ownerId, int id, SimpleMesh mesh) {
		this(ownerId, id, mesh, null);
	}

	public int getOwnerId() {
		return ownerId;
	}

	public int getId() {
		return id;
	}

	public SimpleMesh getMesh() {
		return mesh;
	}

	public InterceptionModel getInterceptionModel() {
		return interceptionModel;
	}
	
	public void setInterceptionModel(InterceptionModel interceptionModel) {
		this.interceptionModel = interceptionModel;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// A missing map and a missing key both give null. Because of the unchecked cast, a wrong T
		// fails with ClassCastException where the caller assigns the result.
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

		// A repeated key replaces its earlier value.
		attributes.put(key, attribute);
	}
	
	public <T> void remove(String key) {
		if (attributes == null) {
			return;
		}
		
		attributes.remove(key);
	}

	/**
	 * @return the container
	 */
	public NodeContainer getContainer() {
		return container;
	}

	/**
	 * @param container
	 *            the container to set
	 */
	public void setContainer(NodeContainer container) {
		// Only this side of the link is set; NodeContainer.addNode does not call this, so both
		// calls are needed for a two-way link.
		this.container = container;
	}

	/**
	 * @return the interceptedLight
	 */
	public float getInterceptedLight() {
		return interceptedLight;
	}

	/**
	 * @param v
	 *            the amount to add to interceptedLight
	 */
	public void addInterceptedLight(float v) {
		this.interceptedLight += v;
	}

	/**
	 * @return the interceptedLight
	 */
	public float getInterceptedValue() {
		return interceptedLight;
	}

	/**
	 * @param v
	 *            the amount to add to interceptedLight
	 */
	public void addInterceptedValue(float v) {
		this.interceptedLight += v;
	}

}
