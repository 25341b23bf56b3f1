/*
 * Reads an OPF XML file into an ArchiTree with a SAX parser, through an inner handler that builds
 * the result as parse events arrive. The handler first fills id-keyed tables of meshes, materials
 * and shapes, where each shape copies a mesh and takes a material. It then walks the Plant
 * topology, moving a current-node cursor down on each topo_ start tag and back up on its end tag.
 * Text gathered between tags becomes geometry, a transform or a node attribute. MeshBDD and
 * MaterialBDD must come before the ShapeBDD that indexes them, and ShapeBDD before the plant's
 * ShapeIndex elements.
 */
package jeeb.lib.formats;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.Check;
import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * OPF Loader version 1.0
 *  
 */
public class OPFLoaderV1 implements ArchiTreeFileLoader {

	/**
	 * Path of the file that load parses, also shown in the start and end status messages.
	 */
	String gtdsFilename;
	
	/**
	 * Tree from the last successful load; stays null until one succeeds, and a failed load leaves
	 * it unchanged.
	 */
	ArchiTree tree;

	/**
	 * @uml.property  name="source"
	 */
	public String source;

	/**
	 * Handler d'evenements, appele par le SAX Parser
	 * 
	 *  
	 */
	private class ArchiTreeHandler extends DefaultHandler {
		private ArchiTree tree;

		/**
		 * Node that geometry and text elements apply to; it moves to each new topo node and back
		 * to the bearer or complex on the matching end tag.
		 */
		private ArchiNode currentNode;

		/**
		 * Reassigned to currentNode at the end of every start and end event, so a new topo node
		 * attaches to whatever node was current at the last event.
		 */
		private ArchiNode previousNode;

		private MeshGeometry geomAttribute;

		/**
		 * The in* flags route endElement to a section's handling; each is set by the section's
		 * start tag and cleared by its end tag.
		 */
		private boolean inPlant = false;

		private boolean inMeshBDD = false;

		private boolean inMaterialBDD = false;

		private boolean inShapeBDD = false;

		/**
		 * Current decomposition scale: a topo_ element without a scale attribute takes one more
		 * than the enclosing one, and its end tag takes one off again.
		 */
		private int scale;

		/**
		 * Text of the current leaf element; a fresh buffer comes only from start tags that no
		 * other branch handles.
		 */
		private StringBuffer buffer;

		private HashMap<Integer, Mesh> meshBDD;

		private HashMap<Integer, MeshMaterial> materialBDD;

		private HashMap<Integer, Mesh> shapeBDD;

		/**
		 * Interns node types, so nodes whose ArchiType instances are equal share one instance;
		 * reset for each Plant.
		 */
		private HashMap<ArchiType, ArchiType> typeBDD;

		private Mesh currentMesh;

		private MeshMaterial currentMaterial;

		private Mesh currentShape;

		public ArchiTreeHandler() {
			super();
		}

		/*
		 * @see DefaultHandler#startElement(String, String, String, Attributes)
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// A class attribute, when present, replaces the element name as the type name.
			String classElem = attributes.getValue("class");

			if (classElem == null)
				classElem = qName;


			if (qName.equals("opf")) {
				tree = new ArchiTree();

				// An absent editable attribute makes the tree read-only.
				String editable = attributes.getValue("editable");
				if (editable != null)
					tree.setEditable(Boolean.parseBoolean(editable));
				else
					tree.setEditable(false);

				// get the source of the OPF file
				source = attributes.getValue("src");

				// check the OPF version
				String version = attributes.getValue("version");
				// A missing version is accepted; any value other than "1.0" stops the parse, and
				// load then returns null.
				if (version != null && !version.equals("1.0")) {
					throw new SAXException(
							"Incorrect OPF version : "
									+ version
									+ ". Actually running parser 1.0 ");
				}

			} else if (qName.equals("Plant")) {
				typeBDD = new HashMap<ArchiType, ArchiType>();
				// The plant's scale attribute, when present, overrides the plant scale (e.g. a scene of meshes).
				String scaleString = attributes.getValue("scale");
				scale = scaleString != null ? Check.intValue(scaleString) : ArchiType.PLANT.getScale();
				currentNode = new ArchiNode(new ArchiType(classElem,
						(short) scale));
				currentNode.setName("Plant");
				// The plant node is the tree's root and the first node the cursor points to.
				tree.setRoot(currentNode);

				inPlant = true;

			} else if (qName.equals("MeshBDD")) {
				meshBDD = new HashMap<Integer, Mesh>();
				inMeshBDD = true;

			} else if (qName.equals("Mesh")) {
				currentMesh = new Mesh();
				currentMesh.setDrawMode(Mesh.DrawMode.POLYGON);
				// The Id attribute must be an integer, or parseInt throws; a repeated Id replaces
				// the earlier table entry.
				int id = Integer.parseInt(attributes.getValue("Id"));
				attributes.getValue("name");
				attributes.getValue("shape");

				meshBDD.put(id, currentMesh);

			} else if (qName.equals("MaterialBDD")) {
				materialBDD = new HashMap<Integer, MeshMaterial>();
				inMaterialBDD = true;

			} else if (qName.equals("Material")) {
				currentMaterial = new MeshMaterial();
				int id = Integer.parseInt(attributes.getValue("Id"));
				materialBDD.put(id, currentMaterial);

			} else if (qName.equals("ShapeBDD")) {
				shapeBDD = new HashMap<Integer, Mesh>();
				inShapeBDD = true;

			} else if (qName.equals("Shape")) {
				currentShape = new Mesh();
				int id = Integer.parseInt(attributes.getValue("Id"));

				shapeBDD.put(id, currentShape);

			} else if (qName.equals("topo_axe")) {
				String scaleString = attributes.getValue("scale");
				if (scaleString != null)
					scale = Check.intValue(scaleString);

				else
					scale = ArchiType.AXIS.getScale();

				currentNode = new ArchiNode(new ArchiType(classElem,
						(short) scale));
				currentNode.setName("Axis");
				// With no previous node the axis goes in through addComponent with a null parent;
				// otherwise it branches off the previous node as a ramification.
				if ((previousNode == null)) {
					try {
						tree.addComponent(previousNode, currentNode);
						previousNode = currentNode;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					tree.addRamification(previousNode, currentNode);

			} else if (qName.startsWith("topo_")) {
				// The default scale is one finer than the enclosing element; an explicit scale
				// attribute below overrides it.
				scale++;

				String scaleString = attributes.getValue("scale");
				if (scaleString != null)
					scale = Check.intValue(scaleString);

				ArchiType currentType = new ArchiType(classElem, (short) scale);
				// Reuse the stored equal type so that all nodes of one class and scale share it.
				if (typeBDD.get(currentType) != null) {
					currentType = typeBDD.get(currentType);
				} else {
					typeBDD.put(currentType, currentType);
				}
				
				currentNode = new ArchiNode(currentType);
				currentNode.setName(qName.substring("topo_".length()));

				// XXX to see what happens ?
				try {
					// The node becomes a component only when it is finer than the previous node;
					// for example, a previous scale of 2 and a scale attribute of 2 give no link.
					// It still becomes current. Errors are printed and parsing goes on.
					if (previousNode.getScale() < currentNode.getScale())
						tree.addComponent(previousNode, currentNode);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (qName.equals("geom_elm")) {
				geomAttribute = new MeshGeometry();
				// The geometry is attached at once, so the dDwn, dUp, ShapeIndex and mat elements
				// that follow fill it in place.
				currentNode.setGeometry(geomAttribute);

			} else {
				// Every start tag not handled above starts collecting text anew.
				buffer = new StringBuffer();
			}

			// A node keeps the id it was written with.
			if (attributes.getValue("id") != null)
				currentNode.setId(Integer.parseInt(attributes.getValue("id")));

			// Makes the node current after this tag the attachment point for the next topo
			// element.
			previousNode = currentNode;

		}

		/*
		 * @see DefaultHandler#endElement(String, String, String)
		 */
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			// The section blocks below are tested one after another, not as alternatives.
			if (inMeshBDD) {
				if (qName.equals("Points")) {
					if (currentMesh != null) {
						// A space is put before the trimmed text, so split always yields an empty
						// first token. The loop therefore starts at 1 and the count drops it: "\n
						// 1 2 3 4 5 6" gives 7 tokens and (7-1)/3 = 2 points.
						String p[] = (" " + buffer.toString().trim()).split("\\s+");
						int nbPoint = (p.length - 1) / 3;
						Point3f[] points = new Point3f[nbPoint];
						int ptIndex = 0;
						for (int i = 1; i < p.length;) {
							String cp = p[i];
							if (!cp.isEmpty()) {
								float x = Float.parseFloat(cp);
								cp = p[i + 1];
								float y = Float.parseFloat(cp);
								cp = p[i + 2];
								float z = Float.parseFloat(cp);
								// Consecutive triples become points in order: "1 2 3 4 5 6" gives
								// (1,2,3) and (4,5,6).
								points[ptIndex] = new Point3f(x, y, z);

								ptIndex++;
								i = i + 3;
							}
						}
						currentMesh.setPoints(points);
					}

				} else if (qName.equals("Normals")) {
					if (currentMesh != null) {
						String p[] = (" " + buffer.toString().trim()).split("\\s+");
						int nbPoint = (p.length - 1) / 3;
						Vector3f[] normals = new Vector3f[nbPoint];
						int ptIndex = 0;
						for (int i = 1; i < p.length;) {
							String cp = p[i];
							if (!cp.isEmpty()) {
								float x = Float.parseFloat(cp);
								cp = p[i + 1];
								float y = Float.parseFloat(cp);
								cp = p[i + 2];
								float z = Float.parseFloat(cp);
								normals[ptIndex] = new Vector3f(x, y, z);

								ptIndex++;
								i = i + 3;
							}
						}
						// an empty element (a mesh written without normals) gives none
						if (nbPoint > 0)
							currentMesh.setNormals(normals);
					}

				} else if (qName.equals("TextureCoords")) {
					if (currentMesh != null) {
						String p[] = (" " + buffer.toString().trim()).split("\\s+");
						// Pairs instead of triples: "0 0 1 0 1 1" gives 7 tokens and (7-1)/2 = 3
						// UV points.
						int nbPoint = (p.length - 1) / 2;
						Point2f[] uv = new Point2f[nbPoint];
						int ptIndex = 0;
						for (int i = 1; i < p.length;) {
							String cp = p[i];
							if (!cp.isEmpty()) {
								float u = Float.parseFloat(cp);
								cp = p[i + 1];
								float v = Float.parseFloat(cp);
								uv[ptIndex] = new Point2f(u, v);

								ptIndex++;
								i = i + 2;
							}
						}
						if (nbPoint > 0)
							currentMesh.setUVTexture(uv);
					}

				} else if (qName.equals("Face")) {
					if (currentMesh != null) {
						String p[] = (" " + buffer.toString().trim()).split("\\s+");
						// The space put first gives exactly one empty token, left out of the size.
						int[] face = new int[p.length - 1];
						int i = 0;
						for (String f : p) {
							if (!f.isEmpty()) {
								face[i] = Integer.parseInt(f);
								i++;
							}
						}
						// Each Face element adds one polygon of indices, so "0 1 2 3" adds a
						// four-index face.
						currentMesh.addFace(face);
					}

				} else if (qName.equals("Mesh")) {
					// Triangulation runs once, on the Mesh end tag, after all of the mesh's faces
					// have been added.
					currentMesh.triangulate();

				} else if (qName.equals("MeshBDD")) {
					inMeshBDD = false;

				}
			}

			if (inMaterialBDD) {
				if (qName.equals("EMISSION")) {
					if (currentMaterial != null) {
						// This text is not trimmed, so leading whitespace gives an empty first
						// token. The array is sized by all tokens, so "\n 255 128 0" gives [1.0,
						// 0.502, 0.0, 0.0], with a trailing zero slot. Channels are divided by
						// 255.
						String p[] = buffer.toString().split("\\s+");
						float[] color = new float[p.length];
						int i = 0;
						for (String c : p) {
							if (!c.isEmpty()) {
								color[i] = (float) (Float.parseFloat(c) / 255.0);
								i++;
							}
						}
						currentMaterial.setEmission(color);
					}

				} else if (qName.equals("AMBIENT")) {
					if (currentMaterial != null) {
						String p[] = buffer.toString().split("\\s+");
						float[] color = new float[p.length];
						int i = 0;
						for (String c : p) {
							if (!c.isEmpty()) {
								color[i] = (float) (Float.parseFloat(c) / 255.0);
								i++;
							}
						}
						currentMaterial.setAmbiant(color);
					}

				} else if (qName.equals("DIFFUSE")) {
					if (currentMaterial != null) {
						String p[] = buffer.toString().split("\\s+");
						float[] color = new float[p.length];
						int i = 0;
						for (String c : p) {
							if (!c.isEmpty()) {
								color[i] = (float) (Float.parseFloat(c) / 255.0);
								i++;
							}
						}
						currentMaterial.setDiffuse(color);
					}

				} else if (qName.equals("SPECULAR")) {
					if (currentMaterial != null) {
						String p[] = buffer.toString().split("\\s+");
						float[] color = new float[p.length];
						int i = 0;
						for (String c : p) {
							if (!c.isEmpty()) {
								color[i] = (float) (Float.parseFloat(c) / 255.0);
								i++;
							}
						}
						currentMaterial.setSpecular(color);
					}

				} else if (qName.equals("SHININESS")) {
					if (currentMaterial != null) {
						String p[] = buffer.toString().split("\\s+");
						float[] color = new float[p.length];
						int i 	= 0;
						for (String c : p) {
							if (!c.isEmpty()) {
								color[i] = Float.parseFloat(c);
								i++;
							}
						}
						// Shininess is not scaled, and only the first number is used.
						currentMaterial.setShininess(color[0]);
					}

				} else if (qName.equals("MaterialBDD")) {
					inMaterialBDD = false;

				}
			}

			if (inShapeBDD) {
				if (qName.equals("MeshIndex")) {
					if (currentShape != null) {
						int meshIndex = Integer.parseInt(buffer.toString());
						// The shape copies the mesh stored under this id, so the MeshBDD must
						// already have been read.
						currentShape.copyFrom(meshBDD.get(meshIndex));
					}

				} else if (qName.equals("MaterialIndex")) {
					if (currentShape != null) {
						int matIndex = Integer.parseInt(buffer.toString());
						// An id that is not in the table yields a null material.
						currentShape.setMaterial(materialBDD.get(matIndex));
					}

				} else if (qName.equals("ShapeBDD")) {
					inShapeBDD = false;

				}
			}

			if (inPlant) {
				if (qName.equals("dDwn")) {
					if (geomAttribute == null) {
						throw new SAXException("<" + qName
								+ "> unwaited.");

					}
					// One diameter sets both bottom width and bottom height.
					float dDwn = Float.parseFloat(buffer.toString());
					geomAttribute.setBottomWidth(dDwn);
					geomAttribute.setBottomHeight(dDwn);
					// mainly for AmapSim compatibility
					if (source != null && source.equals("AmapSim")) {
						// Files whose source is AmapSim also get the diameter as the node's width
						// attribute.
						currentNode.set(ArchiNode.defaultWidthAttribute,
								(double) dDwn);
					}

				} else if (qName.equals("dUp")) {
					if (geomAttribute == null) {
						throw new SAXException("<" + qName
								+ "> unwaited.");

					}
					float dUp = Float.parseFloat(buffer.toString());
					geomAttribute.setTopWidth(dUp);
					geomAttribute.setTopHeight(dUp);

				} else if (qName.equals("ShapeIndex")) {
					if (geomAttribute == null) {
						throw new SAXException("<" + qName
								+ "> unwaited.");
					}
					int shapeIndex = Integer.parseInt(buffer.toString());
					// An unknown index, or no ShapeBDD, leaves the geometry without a mesh and
					// raises no error.
					if (shapeBDD != null && shapeBDD.get(shapeIndex) != null) {
						geomAttribute.setMesh(shapeBDD.get(shapeIndex));
					}

				} else if (qName.equals("mat")) {
					if (geomAttribute == null) {

						throw new SAXException("<" + qName
								+ "> unwaited.");
					}
					// Twelve numbers fill three rows of four, offset by one to skip the empty
					// first token, and the fourth row is fixed to 0 0 0 1.
					String matrice[] = (" " + buffer.toString().trim()).split("\\s+");
					float[] matrix = new float[16];
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 4; j++) {
							matrix[i * 4 + j] = Float
									.parseFloat(matrice[i * 4 + j + 1]);
						}
					}
					matrix[12] = 0f;
					matrix[13] = 0f;
					matrix[14] = 0f;
					matrix[15] = 1f;

					Matrix4f transform = new Matrix4f(matrix);
					Vector4f main = new Vector4f();
					transform.getColumn(0, main);
					// The length is the norm of column 0, taken before InlineMath.normalize runs:
					// a first column of (2,0,0) gives length 2. This local scale shadows the
					// handler's scale field.
					float scale = main.length();
					geomAttribute.setLength(scale);

					InlineMath.normalize(transform);
					geomAttribute.setTransformation(transform);

					// mainly for AmapSim compatibility
					if (source != null && source.equals("AmapSim")) {
						currentNode.set(ArchiNode.defaultXXAttribute,
								geomAttribute.getPosition().x);
						currentNode.set(ArchiNode.defaultYYAttribute,
								geomAttribute.getPosition().y);
						currentNode.set(ArchiNode.defaultZZAttribute,
								geomAttribute.getPosition().z);
						currentNode.set(ArchiNode.defaultLengthAttribute, scale);
						
						// Angles come from the direction returned by getDirection(false). For z =
						// 0.5, elevation is 30 and is stored as -30. For (-0.8, 0.6, 0), asin(0.6)
						// gives 36.87, and the negative x turns it into 143.13.
						double elevation = Math.toDegrees(Math.asin(geomAttribute.getDirection(false).z));
						
						double azimuth = Math.toDegrees(Math.asin(geomAttribute.getDirection(false).y));
						if (geomAttribute.getDirection(false).x <0 ) {
							azimuth = 180 - azimuth;
						}
						
						currentNode.set("Elevation", -elevation);
						currentNode.set("Azimuth", azimuth);
					}

				} else if (qName.equals("topo_axe")) {
					try {
						// Ending an axis returns the cursor to its bearer and resynchronises scale
						// with that node.
						currentNode = currentNode.getBearer();
						scale = currentNode.getScale();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (qName.startsWith("topo_")) {
					try {
						currentNode = currentNode.getComplex();
						// This undoes the increment made by the matching start tag.
						scale--;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (qName.equals("Plant")) {
					inPlant = false;

				} else if (qName.equals("geom_elm")) {
					// Clearing it makes any later dDwn, dUp, ShapeIndex or mat outside a geom_elm
					// raise the "unwaited" exception.
					geomAttribute = null;

				} else if (currentNode != null && buffer.length() != 0) {
					// other text are attributes
					currentNode.set(qName, NodeAttribute.valueFromString(buffer
							.toString()));
				}

			}

			// Keeps previousNode in step with the cursor after the cursor moves up.
			previousNode = currentNode;

		}

		/**
		 * Saves the text value in the local StringBuffer.
		 * 
		 * @param ch
		 *            Tableau de caracteres
		 * @param start
		 *            Indice de debut
		 * @param length
		 *            Longueur à traiter
		 * @throws SAXException
		 *             Erreur de parsing
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The parser may split one text into several calls, so the pieces are appended. Text
			// that arrives before the first buffer exists is dropped.
			String lecture = new String(ch, start, length);

			if (buffer != null) {
				buffer.append(lecture);
			}
		}

		public void startDocument() throws SAXException {
			StatusDispatcher.print("Loading " + gtdsFilename + "...");
		}

		/*
		 * @see ContentHandler#endDocument()
		 */
		public void endDocument() throws SAXException {
			StatusDispatcher.print("Loading " + gtdsFilename + " done");
		}

		/**
		 * Null until an opf element has been seen.
		 */
		public ArchiTree getArchiTree() {
			return tree;
		}
	}

	/**
	 * Only stores the path; the file is not read until load is called.
	 */
	public OPFLoaderV1(String opfFileName) {
		gtdsFilename = opfFileName;
	}
	
	@Override
	public ArchiTree load() {
		// On a caught configuration, parse or I/O error, load logs the error and returns null, and
		// the field tree keeps its earlier value.
		try {
			// creation d'une fabrique de parseurs SAX
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// no external entities or DTDs are resolved
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// creation d'un parseur SAX
			SAXParser parseur = fabrique.newSAXParser();

			// lecture d'un fichier XML avec un parseur SAX
			File file = new File(gtdsFilename);
			ArchiTreeHandler handler = new ArchiTreeHandler();
			// Parsing runs the handler's callbacks synchronously, so the tree is complete when
			// parse returns.
			parseur.parse(file, handler);

			// The result is the tree built by the handler, kept for getArchiTree.
			tree = handler.getArchiTree();
			return tree;

		} catch (ParserConfigurationException pce) {
			// erreur de configuration du parseur
			Log.println("Erreur de configuration du parseur");
			Log.println("Lors de l'appel a newSAXParser()");

		} catch (SAXException se) {
			// erreur de parsing
			Log.println("Erreur de parsing");
			Log.println("Lors de l'appel a parse()");
			// The SAX message, such as the version mismatch text, also goes to standard output.
			System.out.println(se.getMessage());

		} catch (IOException ioe) {
			// erreur d'entree/sortie
			Log.println("Erreur d'entree/sortie");
			Log.println("Lors de l'appel a parse()");

		}

		return null;
	}

	@Override
	public HashMap<Integer, Integer> getNbNodesByScale() {
		// No per-scale counts are kept, so callers get null.
		return null;
	}

	@Override
	public ArchiTree getArchiTree() {
		return this.tree;
	}

	/**
	 * Loads two sample files in turn; the second loader replaces the first.
	 */
	public static void main(String[] args) {
		OPFLoaderV1 loader = new OPFLoaderV1(
				"./data/opf/mod_Fagerlind_7.opf");
		ArchiTree tree = loader.load();

		 loader = new OPFLoaderV1("./data/opf/test_write.opf");
		 tree = loader.load();
	}


}
