package jeeb.lib.util.serial;

import java.awt.geom.Point2D;
import java.io.File;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads an object from an XML file written by XStream (e.g. a model's parameter file).
 */
public class XStreamReader implements Reader {

	private String fileName;

	public XStreamReader(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public Object readObject() throws Exception {
		return createXStream().fromXML(new File(fileName));
	}

	/**
	 * An XStream that reads the project's own classes, the vecmath points of their meshes,
	 * Point2D.Double and the types XStream allows by default (primitives, strings, collections...),
	 * and no other class. The control points of the functions (Point2D.Double, whose fields the
	 * java.desktop module keeps closed) are written as x and y elements.
	 */
	public static XStream createXStream() {
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] { "jeeb.**", "javax.vecmath.*" });
		xstream.allowTypes(new Class[] { Point2D.Double.class });
		xstream.registerConverter(new Converter() {
			public boolean canConvert(Class type) {
				return type == Point2D.Double.class;
			}

			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				Point2D.Double p = (Point2D.Double) source;
				writer.startNode("x");
				writer.setValue(Double.toString(p.x));
				writer.endNode();
				writer.startNode("y");
				writer.setValue(Double.toString(p.y));
				writer.endNode();
			}

			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				Point2D.Double p = new Point2D.Double();
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					if ("x".equals(reader.getNodeName())) p.x = Double.parseDouble(reader.getValue());
					else if ("y".equals(reader.getNodeName())) p.y = Double.parseDouble(reader.getValue());
					reader.moveUp();
				}
				return p;
			}
		});
		return xstream;
	}
}
