package jeeb.lib.formats;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.util.Log;

/**
 * Writes a tree as a tab-separated MTG file that MTGLoader reads back. The symbol of a node is
 * the letters of its type name, and its index is its "Index" attribute when it has one. Every
 * node has its own line. A component or a successor is written in the column of its complex or
 * predecessor, starting with '^'; the ramifications of a node are written, just after it, one
 * column further right. The other attributes are the features.
 */
public class MTGWriter implements ArchiTreeFileWriter {

	private static final String INDEX = "Index";

	private String fileName;

	/** Symbol to scale, in the order met. */
	private Map<String, Integer> classes;
	/** Feature name to MTG type, in the order met. */
	private Map<String, String> features;
	/** One entry per line: column, cell text, node. */
	private List<Object[]> lines;
	private int columns;

	public MTGWriter(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean save(ArchiTree tree) {
		classes = new LinkedHashMap<String, Integer>();
		features = new LinkedHashMap<String, String>();
		lines = new ArrayList<Object[]>();
		columns = 1;

		ArchiNode root = tree.getRoot();
		if (root.getScale() == 0) {
			// a scene: its components are the plants
			Collection<ArchiNode> plants = root.getLinkedComponents();
			if (plants != null) {
				for (ArchiNode plant : plants) {
					writeNode(plant, "/", 0);
				}
			}
		} else {
			writeNode(root, "/", 0);
		}

		try {
			new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(fileName));
			try {
				out.println("CODE:\tFORM-A");
				out.println();
				out.println("CLASSES:");
				out.println("SYMBOL\tSCALE\tDECOMPOSITION\tINDEXATION\tDEFINITION");
				out.println("$\t0\tFREE\tFREE\tIMPLICIT");
				for (Map.Entry<String, Integer> e : classes.entrySet()) {
					out.println(e.getKey() + "\t" + e.getValue() + "\tFREE\tFREE\tIMPLICIT");
				}
				out.println();
				out.println("DESCRIPTION:");
				out.println("LEFT\tRIGHT\tRELTYPE\tMAX");
				out.println();
				out.println("FEATURES:");
				out.println("NAME\tTYPE");
				for (Map.Entry<String, String> e : features.entrySet()) {
					out.println(e.getKey() + "\t" + e.getValue());
				}
				out.println();
				out.println("MTG:");
				StringBuilder header = new StringBuilder("ENTITY-CODE");
				for (int c = 1; c < columns; c++) {
					header.append('\t');
				}
				for (String f : features.keySet()) {
					header.append('\t').append(f);
				}
				out.println(header);
				for (Object[] line : lines) {
					int column = (Integer) line[0];
					StringBuilder b = new StringBuilder();
					for (int c = 0; c < columns; c++) {
						if (c > 0) {
							b.append('\t');
						}
						if (c == column) {
							b.append(line[1]);
						}
					}
					ArchiNode node = (ArchiNode) line[2];
					for (String f : features.keySet()) {
						b.append('\t').append(format(node.get(f)));
					}
					out.println(b);
				}
				if (out.checkError()) {
					throw new IOException("Could not write " + fileName);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.println(Log.ERROR, "MTGWriter.save ()", "Could not write " + fileName, e);
			return false;
		}
	}

	/** Adds the line of the node, then the lines of its ramifications, components and successor. */
	private void writeNode(ArchiNode node, String link, int column) {
		String symbol = node.getType().getName().replaceAll("[^a-zA-Z]", "");
		classes.put(symbol, (int) node.getScale());
		String cell = link + symbol;
		Object index = node.get(INDEX);
		if (index instanceof Integer) {
			cell += index;
		}
		lines.add(new Object[] { column, cell, node });
		columns = Math.max(columns, column + 1);

		Collection<NodeAttribute> attributes = node.getAllAttributeValues();
		if (attributes != null) {
			for (NodeAttribute a : attributes) {
				if (!a.getKey().equals(INDEX) && a.getValue() != null) {
					String type = type(a.getValue());
					// a feature holding whole and decimal numbers is REAL
					if (!features.containsKey(a.getKey()) || type.equals("REAL") && features.get(a.getKey()).equals("INT")) {
						features.put(a.getKey(), type);
					}
				}
			}
		}

		Collection<ArchiNode> ramifications = node.getLinkedRamifications();
		if (ramifications != null) {
			for (ArchiNode r : ramifications) {
				writeNode(r, "+", column + 1);
			}
		}
		ArchiNode component = node.getFirstComponent();
		if (component != null) {
			writeNode(component, "^/", column);
		}
		ArchiNode successor = node.getLinkedSuccessor();
		if (successor != null) {
			writeNode(successor, "^<", column);
		}
	}

	private static String type(Object value) {
		if (value instanceof Integer) {
			return "INT";
		} else if (value instanceof Double || value instanceof Float) {
			return "REAL";
		} else if (value instanceof Boolean) {
			return "BOOLEAN";
		}
		return "ALPHA";
	}

	private static String format(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			return Double.isNaN(d) || Double.isInfinite(d) ? "" : BigDecimal.valueOf(d).toPlainString();
		}
		return String.valueOf(value).replaceAll("[\\s;]", " ");
	}

}
