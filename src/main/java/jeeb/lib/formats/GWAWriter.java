/*
 * Builds an XML DOM with a "gwa" root at version 1.0 and adds one "node" element for each tree
 * node that has a 3D mesh. Each node element holds its non-null attributes, then the mesh points,
 * the normals if there are any, one "face" per path, and the material if there is one. The helper
 * child creates and appends each element. The helper toText turns colors and float arrays into
 * space-separated numbers. The document is written indented to the file given at construction, and
 * any exception is logged and makes save return false.
 */
package jeeb.lib.formats;

import java.awt.Color;
import java.io.File;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the nodes of a tree that hold a mesh as a .gwa file (geometry with attribute), an xml
 * file read by GWALoader:
 * 
 * <pre>
 * &lt;gwa version="1.0"&gt;
 *   &lt;node id="1" name="panel" scale="0"&gt;
 *     &lt;attribute key="Color" type="Color"&gt;255 0 0 255&lt;/attribute&gt;
 *     &lt;points&gt;x y z x y z ...&lt;/points&gt;
 *     &lt;normals&gt;x y z ...&lt;/normals&gt;
 *     &lt;face&gt;0 1 2&lt;/face&gt; ...
 *     &lt;material&gt;&lt;emission&gt;r g b a&lt;/emission&gt;&lt;ambient&gt;..&lt;/ambient&gt;&lt;diffuse&gt;..&lt;/diffuse&gt;
 *       &lt;specular&gt;..&lt;/specular&gt;&lt;shininess&gt;s&lt;/shininess&gt;&lt;/material&gt;
 *   &lt;/node&gt;
 * &lt;/gwa&gt;
 * </pre>
 * 
 * The mesh is written placed in the scene. The attribute type is Integer, Long, Float, Double,
 * Boolean, Color (red green blue alpha, 0 to 255) or String.
 */
public class GWAWriter implements ArchiTreeFileWriter {

	private String fileName;

	public GWAWriter(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean save(ArchiTree tree) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element gwa = doc.createElement("gwa");
			gwa.setAttribute("version", "1.0");
			doc.appendChild(gwa);

			for (ArchiNode node : tree.getNodes()) {
				if (!node.has3DMesh()) {
					continue;
				}
				Element e = doc.createElement("node");
				e.setAttribute("id", String.valueOf(node.getId()));
				e.setAttribute("name", node.getName());
				e.setAttribute("scale", String.valueOf(node.getScale()));
				gwa.appendChild(e);

				// Null values are skipped, so no empty attribute element appears. The type is the
				// simple class name for numbers, booleans and colors, such as "Integer" or
				// "Color". Any other value is written with String.valueOf and typed "String".
				for (NodeAttribute a : node.getAllAttributeValues()) {
					Object v = a.getValue();
					if (v == null) {
						continue;
					}
					Element attribute = child(doc, e, "attribute", toText(v));
					attribute.setAttribute("key", a.getKey());
					attribute.setAttribute("type", v instanceof Number || v instanceof Boolean
							|| v instanceof Color ? v.getClass().getSimpleName() : "String");
				}

				Mesh mesh = node.getMesh();
				StringBuilder b = new StringBuilder();
				// Points are flattened into x y z triples, and the trailing space is trimmed. For
				// example, points (0,0,0) and (1,2,3) give "0.0 0.0 0.0 1.0 2.0 3.0".
				for (Point3f p : mesh.getPoints()) {
					b.append(p.x).append(' ').append(p.y).append(' ').append(p.z).append(' ');
				}
				child(doc, e, "points", b.toString().trim());
				// When the mesh has no normals, the normals element is left out entirely.
				if (mesh.getNormals() != null) {
					b = new StringBuilder();
					for (Vector3f n : mesh.getNormals()) {
						b.append(n.x).append(' ').append(n.y).append(' ').append(n.z).append(' ');
					}
					child(doc, e, "normals", b.toString().trim());
				}
				// Each path gets its own face element of point indices, so a path {0, 1, 2} is
				// written as "0 1 2".
				for (int[] face : mesh.getPaths()) {
					b = new StringBuilder();
					for (int i : face) {
						b.append(i).append(' ');
					}
					child(doc, e, "face", b.toString().trim());
				}
				MeshMaterial m = mesh.getMaterial();
				if (m != null) {
					Element material = child(doc, e, "material", null);
					// Tags and colors are parallel arrays, and index i pairs each tag with its
					// getter. A null color is skipped, but shininess is written whenever a
					// material exists.
					String[] tags = { "emission", "ambient", "diffuse", "specular" };
					float[][] colors = { m.getEmission(), m.getAmbiant(), m.getDiffuse(), m.getSpecular() };
					for (int i = 0; i < tags.length; i++) {
						if (colors[i] != null) {
							child(doc, material, tags[i], toText(colors[i]));
						}
					}
					child(doc, material, "shininess", String.valueOf(m.getShininess()));
				}
			}

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Missing parent directories are created before the transform, so the output can go
			// into a directory that does not exist yet.
			new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
			t.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
			return true;
		} catch (Exception e) {
			Log.println(Log.ERROR, "GWAWriter.save ()", "Could not write " + fileName, e);
			return false;
		}
	}

	/**
	 * A null text leaves the element empty so that it can hold children, as the material element
	 * does.
	 */
	private static Element child(Document doc, Element parent, String tag, String text) {
		Element e = doc.createElement(tag);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	/**
	 * A Color becomes red green blue alpha, for example "255 0 0 255". A float array {0.5f, 1f}
	 * becomes "0.5 1.0". Anything else goes through String.valueOf.
	 */
	private static String toText(Object v) {
		if (v instanceof Color) {
			Color c = (Color) v;
			return c.getRed() + " " + c.getGreen() + " " + c.getBlue() + " " + c.getAlpha();
		} else if (v instanceof float[]) {
			StringBuilder b = new StringBuilder();
			for (float f : (float[]) v) {
				b.append(f).append(' ');
			}
			return b.toString().trim();
		}
		return String.valueOf(v);
	}

}
