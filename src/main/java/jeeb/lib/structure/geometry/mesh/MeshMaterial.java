/*
 * Holds the lighting colours of a mesh as four-float RGBA arrays, along with a shininess and a
 * texture file name. The copy constructor and clone each give the copy its own colour arrays, so
 * editing one material's arrays leaves the other unchanged. The getters and setters pass the
 * caller's arrays through as they are.
 */
package jeeb.lib.structure.geometry.mesh;

import java.awt.Color;
import java.io.Serializable;

/**
 * The material of a mesh: ambient, diffuse, specular and emitted colours (r, g, b, a), a
 * shininess and an optional texture file.
 */
public class MeshMaterial implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * By default ambient is 0.2 and diffuse 0.8 on each colour channel, specular and emission are
	 * black, and every alpha is 1.
	 */
	private float[] ambiant = { 0.2f, 0.2f, 0.2f, 1f };
	private float[] diffuse = { 0.8f, 0.8f, 0.8f, 1f };
	private float[] specular = { 0f, 0f, 0f, 1f };
	private float[] emission = { 0f, 0f, 0f, 1f };
	/**
	 * Shininess starts at 0 and the texture name at null.
	 */
	private float shininess;
	private String textureFileName;

	public MeshMaterial() {
	}

	/** A copy of the material. */
	public MeshMaterial(MeshMaterial m) {
		// m must be non-null. Its arrays are cloned so that the two materials can change apart,
		// and the texture name string is shared.
		ambiant = m.ambiant.clone();
		diffuse = m.diffuse.clone();
		specular = m.specular.clone();
		emission = m.emission.clone();
		shininess = m.shininess;
		textureFileName = m.textureFileName;
	}

	public float[] getAmbiant() {
		return ambiant;
	}

	public void setAmbiant(float[] ambiant) {
		this.ambiant = ambiant;
	}

	public float[] getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(float[] diffuse) {
		this.diffuse = diffuse;
	}

	public float[] getSpecular() {
		return specular;
	}

	public void setSpecular(float[] specular) {
		this.specular = specular;
	}

	public float[] getEmission() {
		return emission;
	}

	public void setEmission(float[] emission) {
		this.emission = emission;
	}

	public float getShininess() {
		return shininess;
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}

	public String getTextureFileName() {
		return textureFileName;
	}

	public void setTextureFileName(String textureFileName) {
		this.textureFileName = textureFileName;
	}

	/** Sets the ambient and diffuse colours to the colour. */
	public void setColor(Color c) {
		// getRGBComponents(null) returns a new four-float array in the range 0 to 1, so opaque red
		// gives {1, 0, 0, 1]. Cloning it twice keeps ambient and diffuse from sharing one array.
		float[] f = c.getRGBComponents(null);
		ambiant = f.clone();
		diffuse = f.clone();
	}

	@Override
	public MeshMaterial clone() {
		try {
			// super.clone copies the fields shallowly, so the arrays are replaced below to avoid
			// sharing them with this material.
			MeshMaterial m = (MeshMaterial) super.clone();
			m.ambiant = ambiant.clone();
			m.diffuse = diffuse.clone();
			m.specular = specular.clone();
			m.emission = emission.clone();
			return m;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new RuntimeException(e);
		}
	}

}
