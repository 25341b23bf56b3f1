/*
 * Builds the column functions that an exploration table evaluates on architecture nodes. Each
 * factory method returns a new Function whose getValue maps one ArchiNode to a Comparable,
 * together with a column class and a display name. Four grouping methods collect fresh instances
 * into lists for geometry, topology, navigation and statistical columns. Navigation functions
 * return ArchiNode values, so getCompositeNavigationFunction can feed one into another;
 * statistical functions instead gather one attribute over the nodes a TraversalFunction walk
 * reaches and reduce it to a single Double. Editable settings live in instance fields marked for
 * the automatic editor, and each clone method carries them over so a configured column can be
 * copied.
 */
package jeeb.lib.sketch.extraction.archicontext;

import groovy.lang.GroovyObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.Function;
import jeeb.lib.sketch.extraction.StatisticalFunctionValue;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.EqualTypeNameCondition;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.GroovyManager;
import jeeb.xplo.kernel.TraversalFunction;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.math.stat.StatUtils;

/**
 * @brief The Class FunctionFactory.
 */
public class FunctionFactory {

    /**
     * Base class of the statistical functions computed over traversed nodes.
     */
    static abstract class AbstractStatisticalFunctionValue<T extends Item> implements StatisticalFunctionValue<T> {

        /** The attribut selector for transveral. */
        protected String attributeName = null;

        /** The traversal selector. */
        protected TraversalFunction.EnumTraversalFunction tFunction = null;

        /** The archishape type selector. */
        protected ArchiType tType = null;

        /**
         * Instantiates a new abstract statistical function.
         */
        public AbstractStatisticalFunctionValue() {
            super();
        }

        /**
         * The three setters store the selectors that every subclass reads afresh on each getValue
         * call. Any of them can be changed between calls: attributeName chooses which node
         * attribute is read, the traversal constant chooses which nodes are visited, and a null
         * type selects the unfiltered traversal overload.
         */
        @Override
        public void setAttributeName(final String attributeName) {
            this.attributeName = attributeName;
        }

        @Override
        public void setTraversalFunction(final TraversalFunction.EnumTraversalFunction tFunction) {
            this.tFunction = tFunction;
        }

        @Override
        public void setType(final ArchiType tType) {
            this.tType = tType;
        }

        @Override
        public Class getColumnType() {
            // Every statistical subclass returns a primitive double that is boxed on return, so
            // the column is declared as Double for all of them, the count included.
            return Double.class;
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public Function clone() {
            AbstractStatisticalFunctionValue o = null;
            try {
                // If cloning is refused, the stack trace goes to standard error and this method
                // returns null, so callers receive no copy in that case.
                o = (AbstractStatisticalFunctionValue) super.clone();
            } catch (final CloneNotSupportedException cnse) {
                cnse.printStackTrace(System.err);
            }
            return o;
        }
    }

    /**
     * A Function that run a script written in Groovy.
     */
    public static class GroovyFunction implements Function<ArchiNode> {

        /** The script object */
        GroovyObject script;

        /**
         * Absolute path of the script file, read from the script's AbsolutePath property in the
         * constructor and the only state writeObject puts on the stream.
         */
        String filepath;

        /**
         * Default constructor.
         * @param script A Groovy object.
         * @param model The ArchiModel (not used).
         */
        public GroovyFunction (final ArchiModel model, final GroovyObject script) {
            this.script = script;
            // The path is kept in a field so that deserialization can reload the script from it,
            // because writeObject writes the path and nothing else.
            filepath = (String)script.getProperty("AbsolutePath");
        }

        @Override
        public Comparable getValue (final ArchiNode e) {
            // The node is handed to the script through its node property instead of as an
            // argument, which is why the run closure gets an empty argument array. Because the
            // property lives on the one script object, the closure sees whichever node was
            // assigned last.
            final Object[] args = new Object[0];
            this.script.setProperty("node", e);
            try {
                // The run property is fetched on every call rather than cached, so a script whose
                // closure is replaced is picked up on the next evaluation.
                final GroovyObject runClosure = (GroovyObject)this.script.getProperty("run");
                final Object out = runClosure.invokeMethod("run", args);
                if (out == null)
                    return null;
                // The result is converted through its text. A script returning the integer 3 gives
                // "3" and then 3.0; a returned Double passes through its own string form
                // unchanged.
                return new Double(out.toString());
            } catch (final Exception e2) {
                // Script failures are reported and yield null.
                e2.printStackTrace(System.err);
            }
            // Any exception ends here and yields null, including a missing run property or output
            // text that is not a number.
            return null;
        }

        @Override
        public Class getColumnType () {
            return Double.class;
        }

        @Override
        public String getName () {
            // The script name.
            return (String)this.script.getProperty("FileName");
        }

        public String getScriptPath () {
            return this.filepath;
        }

        /**
         * Sets the script.
         * @param script the new script
         */
        public void setScript (final GroovyObject script) {
            // Only the script reference changes here. filepath keeps the value set by the
            // constructor or by readObject, and that value is what serialization writes.
            this.script = script;
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public Function clone() {
            Object o = null;
            try {
                // The shallow copy shares the same GroovyObject, so the original and the copy both
                // set the node property on one script instance.
                o = super.clone();
            } catch (final CloneNotSupportedException cnse) {
                cnse.printStackTrace(System.err);
            }
            return (Function)o;
        }

        // Not serializable fields custom serialization.
        private void writeObject (final ObjectOutputStream s) throws IOException {
            // Write the script path only.
            s.writeUTF(filepath);
        }

        // Not serializable fields custom deserialization.
        private void readObject (final ObjectInputStream s) throws IOException {
            // Read the script path and reload the script from it.
            filepath = s.readUTF();
            // Rebuilding needs the application's main frame and its current ArchiModel, because
            // the script is reloaded through the GroovyManager instance for that model. The stream
            // carries the path alone.
            script = GroovyManager.getInstance(MainFrame.getInstance().getFrontEnd().getArchiModel()).loadScript2(filepath);
        }
    }

    /**
     * A Function containing an HashMap used to store precomputed values.
     */
    public static class HashMapFunction implements Function<ArchiNode> {

        /**
         * Precomputed values keyed by item id. The map given to the constructor is stored as is
         * and not copied, so later changes to that map show up in this column.
         */
        HashMap<Integer, Comparable> data;

        String name;

        /**
         * Constructor.
         * @param data the precomputed values, keyed by item id
         * @param name the function name
         */
        public HashMapFunction (final HashMap<Integer, Comparable> data, final String name) {
            this.data = data;
            this.name = name;
        }

        @Override
        public Comparable<?> getValue (final ArchiNode node) {
            // The lookup uses the node's item id, so a node with no entry in the map gives null.
            // The column is typed Object because the stored values may be of any Comparable class.
            return data.get(node.getItemId());
        }

        @Override
        public Class getColumnType () {
            return Object.class;
        }

        @Override
        public String getName () {
            return name;
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public Function clone() {
            Object o = null;
            try {
                // The shallow clone keeps the same name and the same map reference as the
                // original.
                o = super.clone();
            } catch (final CloneNotSupportedException cnse) {
                cnse.printStackTrace(System.err);
            }
            return (Function)o;
        }
    }

    /**
     * Return all geometric functions.
     * @return An Function array of geometric functions.
     */
    public static ArrayList<Function> getGeometryFunctions () {
        // Each call builds nine new instances in column order: three positions, three maxima,
        // area, volume and polygon count.
        final ArrayList<Function> functions = new ArrayList<Function>();
        functions.add(getX());
        functions.add(getY());
        functions.add(getZ());
        functions.add(getMaxX());
        functions.add(getMaxY());
        functions.add(getMaxZ());
        functions.add(getArea());
        functions.add(getVolume());
        functions.add(getPolygonNumber());
        return functions;
    }

    /**
     * Return all topology functions.
     * @return An Function array of topology functions.
     */
    public static ArrayList<Function> getTopologyFunctions () {
        // Ten new instances per call. Since nothing is shared between calls, editing a settings
        // field on one returned function leaves the functions in other lists unchanged.
        final ArrayList<Function> functions = new ArrayList<Function>();
        functions.add(getTypeFunction());
        functions.add(getIdFunction());
        functions.add(getScaleFunction());
        functions.add(getRamificationOrderFunction());
        functions.add(getPositionInComplexFunction());
        functions.add(getPositionInAxisFunction());
        functions.add(getPositionOnBearerFunction());
        functions.add(getComponentsNumberFunction());
        functions.add(getRamificationsNumberFunction());
        functions.add(getDescendantsNumberFunction());
        return functions;
    }

    /**
     * Return all navigation functions.
     * @return An Function array of navigation functions.
     */
    public static ArrayList<Function> getNavigationFunctions () {
        // Seven new instances, all declaring ArchiNode.class as their column type. Any of them can
        // therefore be the first argument of getCompositeNavigationFunction.
        final ArrayList<Function> functions = new ArrayList<Function>();

        functions.add(getRootFunction());
        functions.add(getSuccessorFunction());
        functions.add(getPredecessorFunction());
        functions.add(getBearerFunction());
        functions.add(getRamificationFunction());
        functions.add(getComplexFunction());
        functions.add(getComponentFunction());

        return functions;
    }

    /**
     * Return all statistical functions.
     * @return  An Function array of attribute functions.
     */
    public static ArrayList<Function> getStatisticalFunctions () {
        // Six new instances that are not configured yet: attributeName and the traversal are null
        // and the type is unset until the AbstractStatisticalFunctionValue setters are called.
        final ArrayList<Function> functions = new ArrayList<Function>();

        functions.add(getSumAttributeFunction());
        functions.add(getMeanAttributeFunction());
        functions.add(getStdevAttributeFunction());
        functions.add(getMaxAttributeFunction());
        functions.add(getMinAttributeFunction());
        functions.add(getCountAttributeFunction());

        return functions;
    }

    public static Function getGroovyFunction (final GroovyObject script, final ArchiModel model) {
        // The arguments are passed to the constructor in the opposite order, model first and
        // script second.
        return new GroovyFunction(model, script);
    }

    public static Function getCountAttributeFunction () {

        // Counts the traversed nodes on which the configured attribute holds a non-null value.
        class CountAttributeFunction extends AbstractStatisticalFunctionValue<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode n) {
                final Collection<ArchiNode> traversalNodes;
                // With a type set, the three-argument overload restricts the traversal to that
                // ArchiType; otherwise every node the traversal reaches is a candidate. The same
                // branch opens every statistical subclass in this file.
                if (tType == null)
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction);
                else
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction, tType);

                double sum = 0;
                if (traversalNodes != null) {
                    // Non-null values are counted without parsing, so non-numeric values count
                    // too. The result is the count as a Double when the traversal exists, and the
                    // Double 0.0 below when it is null.
                    int cpt = 0;
                    // Example: three traversed nodes holding 4, null and "abc" give 2.0, because
                    // only the null is left out.
                    for (final ArchiNode node : traversalNodes) {
                        final Object o = node.get(attributeName);
                        if (o != null)
                            cpt++;
                    }
                    return (double) cpt;
                }
                return sum;
            }

            @Override
            public String getName () {
                // The name joins the translated label, the attribute, the type name and the
                // traversal constant with underscores, so counts configured differently get
                // distinct column names. Before any configuration only the label remains. The
                // other statistical subclasses build their names the same way.
                if (tType != null)
                    return Translator.swap("FunctionFactory.Count") + "_" + attributeName + "_" + tType.getName() + "_" + tFunction;
                if (attributeName != null)
                    return Translator.swap("FunctionFactory.Count") + "_" + attributeName + "_" + tFunction;
                return Translator.swap("FunctionFactory.Count");

            }

            @Override
            public String toString() {
                return getName();
            }

        }
        return new CountAttributeFunction();
    }

    /**
     * @brief Gets the x component position.
     * @return the position along x axis as a Float.
     */
    public static Function getX () {
        // Reads one component of the geometry's position. A node with no geometry yields null.
        class XFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                if (geom != null)
                    return geom.getPosition().x;
                return null;
            }

            @Override
            public Class getColumnType () {
                // Declared Float for the table column of position values.
                return Float.class;
            }

            @Override
            public String getName () {
                return "X";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new XFunction();
    }

    /**
     * @brief Gets the y component position.
     * @return the position along y axis as a Float.
     */
    public static Function getY () {
        class YFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // The same null rule as for X applies, so a node without geometry yields null
                // rather than a coordinate.
                if (geom != null)
                    return geom.getPosition().y;
                return null;
            }

            @Override
            public Class getColumnType () {
                return Float.class;
            }

            @Override
            public String getName () {
                return "Y";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new YFunction();
    }

    /**
     * @brief Gets the z component position.
     * @return the position along z axis as a Float.
     */
    public static Function getZ () {
        class ZFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // The same null rule as for X and Y applies here.
                if (geom != null)
                    return geom.getPosition().z;
                return null;
            }

            @Override
            public Class getColumnType () {
                return Float.class;
            }

            @Override
            public String getName () {
                return "Z";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }

        }
        return new ZFunction();
    }

    /**
     * @brief Gets the max z.
     * @return the MaxZ of the given element's mesh, as a Double.
     */
    public static Function getMaxZ () {
        @AutoUI (title = "MaxZ")
        class MaxZFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // Only mesh geometry qualifies. The value then comes from the node's own getMax
                // rather than from the geometry object, and nodes with any other geometry kind, or
                // none, give null.
                if (geom != null && geom instanceof MeshGeometry)
                    return e.getMax().z;
                return null;
            }

            @Override
            public Class getColumnType () {
                return Double.class;
            }

            @Override
            public String getName () {
                return "MaxZ";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new MaxZFunction();
    }

    /**
     * @brief Gets the max y.
     * @return the MaxY of the given element's mesh, as a Double.
     */
    public static Function getMaxY () {
        @AutoUI (title = "MaxY")
        class MaxYFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // Same mesh-only condition as MaxZ, taking the y component of the node's maximum.
                if (geom != null && geom instanceof MeshGeometry)
                    return e.getMax().y;
                return null;
            }

            @Override
            public Class getColumnType () {
                return Double.class;
            }

            @Override
            public String getName () {
                return "MaxY";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new MaxYFunction();
    }

    /**
     * @brief Gets the max x.
     * @return the MaxX of the given element's mesh, as a Double.
     */
    public static Function getMaxX () {
        @AutoUI (title = "MaxX")
        class MaxXFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // Same mesh-only condition as MaxZ, taking the x component of the node's maximum.
                if (geom != null && geom instanceof MeshGeometry)
                    return e.getMax().x;
                return null;
            }

            @Override
            public Class getColumnType () {
                return Double.class;
            }

            @Override
            public String getName () {
                return "MaxX";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new MaxXFunction();
    }

    /**
     * @brief Gets the volume.
     * @return the volume of the given element's mesh, as a Float.
     */
    public static Function getVolume () {
        class VolumeFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // Requires mesh geometry that actually holds a mesh. The volume is measured on
                // getTransformedMesh rather than on the raw mesh.
                if (geom != null && geom instanceof MeshGeometry && ((MeshGeometry)geom).getMesh() != null)
                    return ((MeshGeometry)geom).getTransformedMesh().getVolume();
                return null;
            }

            @Override
            public Class getColumnType () {
                // Declared Float for the table column of volume values.
                return Float.class;
            }

            @Override
            public String getName () {
                return "Xplo_Volume";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new VolumeFunction();
    }

    /**
     * @brief Gets the area.
     * @return the area of the given element's mesh, as a Float.
     */
    public static Function getArea () {
        class AreaFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                // Same three-part condition as the volume function, with the area also taken from
                // getTransformedMesh.
                if (geom != null && geom instanceof MeshGeometry && ((MeshGeometry)geom).getMesh() != null)
                    return ((MeshGeometry)geom).getTransformedMesh().getArea();
                return null;
            }

            @Override
            public Class getColumnType () {
                return Float.class;
            }

            @Override
            public String getName () {
                return "Xplo_Area";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new AreaFunction();
    }

    /**
     * @brief Gets the polygon number.
     * @return the polygon number of the given element's mesh, as a Float.
     */
    public static Function getPolygonNumber () {
        class PolygonNumberFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                final SimpleGeometry geom = e.getGeometry();
                if (geom != null && geom instanceof MeshGeometry && ((MeshGeometry)geom).getMesh() != null)
                    return (float)((MeshGeometry)geom).getMesh().getPaths().length;
                return null;
            }

            @Override
            public Class getColumnType () {
                return Float.class;
            }

            @Override
            public String getName () {
                return "Polygon Number";
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new PolygonNumberFunction();
    }

    /**
     * Gets the minimum attribute function.
     * @return the minimum of an attribute over the traversed nodes
     */
    public static Function getMinAttributeFunction () {

        // Minimum of the attribute over the traversed nodes that carry it.
        class MinAttributeFunction extends AbstractStatisticalFunctionValue<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode n) {
                final Collection<ArchiNode> traversalNodes;
                if (tType == null)
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction);
                else
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction, tType);

                double sum = 0;
                if (traversalNodes != null) {
                    // The array is sized for every traversed node, but nodes whose attribute is
                    // null are skipped. Only the first i slots are therefore filled, and only they
                    // are passed to StatUtils.
                    final double[] values = new double[traversalNodes.size()];
                    int i = 0;
                    for (final ArchiNode node : traversalNodes) {
                        final Object o = node.get(attributeName);
                        if (o != null) {
                            values[i] = NumberUtils.toDouble(o.toString());
                            i++;
                        }
                    }
                    // Example: "2", null and "5" fill {2, 5, 0} with i = 2, giving a minimum of
                    // 2.0, because the length argument keeps the unused trailing zero out. With i
                    // = 0 StatUtils returns NaN, whereas a null traversal keeps the initial 0.0.
                    sum = StatUtils.min(values, 0, i);
                }
                return sum;
            }

            @Override
            public String getName () {
                if (tType != null)
                    return Translator.swap("FunctionFactory.Min") + "_" + attributeName + "_" + tType.getName() + "_" + tFunction;
                if (attributeName != null)
                    return Translator.swap("FunctionFactory.Min") + "_" + attributeName + "_" + tFunction;
                return Translator.swap("FunctionFactory.Min");

            }

            @Override
            public String toString() {
                return getName();
            }
        }

        return new MinAttributeFunction();
    }

    /**
     * Gets the maximum attribute function.
     * @return the maximum of an attribute over the traversed nodes
     */
    public static Function getMaxAttributeFunction () {

        // Maximum of the attribute over the traversed nodes that carry it, gathered the same way
        // as the minimum.
        class MaxAttributeFunction extends AbstractStatisticalFunctionValue<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode n) {
                final Collection<ArchiNode> traversalNodes;
                if (tType == null)
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction);
                else
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction, tType);

                double sum = 0;
                if (traversalNodes != null) {
                    final double[] values = new double[traversalNodes.size()];
                    int i = 0;
                    for (final ArchiNode node : traversalNodes) {
                        final Object o = node.get(attributeName);
                        if (o != null) {
                            values[i] = NumberUtils.toDouble(o.toString());
                            i++;
                        }
                    }
                    // Example: "-3", "-1" and a null give {-3, -1, 0} with i = 2, so the result is
                    // -1.0; the leftover zero slot would otherwise have been the maximum.
                    sum = StatUtils.max(values, 0, i);
                }
                return sum;
            }

            @Override
            public String getName () {
                if (tType != null)
                    return Translator.swap("FunctionFactory.Max") + "_" + attributeName + "_" + tType.getName() + "_" + tFunction;
                if (attributeName != null)
                    return Translator.swap("FunctionFactory.Max") + "_" + attributeName + "_" + tFunction;
                return Translator.swap("FunctionFactory.Max");

            }

            @Override
            public String toString() {
                return getName();
            }
        }
        return new MaxAttributeFunction();
    }

    /**
     * Gets the standard deviation attribute function.
     * @return the standard deviation of an attribute over the traversed nodes
     */
    public static Function getStdevAttributeFunction () {
        // Standard deviation of the attribute over the traversed nodes that carry it.
        class StdevAttributeFunction extends AbstractStatisticalFunctionValue<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode n) {
                final Collection<ArchiNode> traversalNodes;
                if (tType == null)
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction);
                else
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction, tType);

                double sum = 0;
                if (traversalNodes != null) {
                    final double[] values = new double[traversalNodes.size()];
                    int i = 0;
                    for (final ArchiNode node : traversalNodes) {
                        final Object o = node.get(attributeName);
                        if (o != null) {
                            values[i] = NumberUtils.toDouble(o.toString());
                            i++;
                        }
                    }
                    // StatUtils.variance gives the bias-corrected sample variance, dividing by n -
                    // 1. Example: 2 and 4 have mean 3, squared deviations 1 + 1 = 2, variance 2
                    // and a result of about 1.414. A single value gives 0.0, and no values give
                    // NaN.
                    sum = Math.sqrt(StatUtils.variance(values, 0, i));
                }
                return sum;
            }

            @Override
            public String getName () {
                if (tType != null)
                    return Translator.swap("FunctionFactory.Stdev") + "_" + attributeName + "_" + tType.getName() + "_" + tFunction;
                if (attributeName != null)
                    return Translator.swap("FunctionFactory.Stdev") + "_" + attributeName + "_" + tFunction;
                return Translator.swap("FunctionFactory.Stdev");

            }

            @Override
            public String toString() {
                return getName();
            }
        }

        return new StdevAttributeFunction();
    }

    /**
     * Gets the sum attribute function.
     * @return the sum of an attribute over the traversed nodes
     */
    public static Function getSumAttributeFunction () {

        // Sum of the attribute over the traversed nodes that carry it.
        class SumAttributeFunction extends AbstractStatisticalFunctionValue<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode n) {
                final Collection<ArchiNode> traversalNodes;
                if (tType == null)
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction);
                else
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction, tType);

                double sum = 0;
                if (traversalNodes != null) {
                    // No array is needed here because each non-null value is added as soon as it
                    // is parsed. Example: "1.5", "2" and "x" sum to 3.5. An empty traversal, or
                    // one where every value is null, gives 0.0, the same as a null traversal.
                    for (final ArchiNode node : traversalNodes) {
                        final Object o = node.get(attributeName);
                        if (o != null)
                            sum += NumberUtils.toDouble(o.toString());
                    }
                }
                return sum;
            }

            @Override
            public String getName () {
                if (tType != null)
                    return Translator.swap("FunctionFactory.Sum") + "_" + attributeName + "_" + tType.getName() + "_" + tFunction;
                if (attributeName != null)
                    return Translator.swap("FunctionFactory.Sum") + "_" + attributeName + "_" + tFunction;
                return Translator.swap("FunctionFactory.Sum");

            }

            @Override
            public String toString() {
                return getName();
            }

        }
        return new SumAttributeFunction();
    }

    /**
     * Gets the mean attribute function.
     * @return the mean of an attribute over the traversed nodes
     */
    public static Function getMeanAttributeFunction () {
        // Arithmetic mean of the attribute over the traversed nodes that carry it.
        class MeanAttributeFunction extends AbstractStatisticalFunctionValue<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode n) {
                final Collection<ArchiNode> traversalNodes;
                if (tType == null)
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction);
                else
                    traversalNodes = TraversalFunction.getTraversalNodes(n, tFunction, tType);

                double sum = 0;
                if (traversalNodes != null) {
                    final double[] values = new double[traversalNodes.size()];
                    int i = 0;
                    for (final ArchiNode node : traversalNodes) {
                        final Object o = node.get(attributeName);
                        if (o != null) {
                            values[i] = NumberUtils.toDouble(o.toString());
                            i++;
                        }
                    }
                    // The mean is taken over the i collected values only. "2", null and "4" give
                    // 3.0, not the 2.0 that dividing by all three nodes would give. With no values
                    // StatUtils returns NaN.
                    sum = StatUtils.mean(values, 0, i);
                }
                return sum;
            }

            @Override
            public String getName () {
                if (tType != null)
                    return Translator.swap("FunctionFactory.Mean") + "_" + attributeName + "_" + tType.getName() + "_" + tFunction;
                if (attributeName != null)
                    return Translator.swap("FunctionFactory.Mean") + "_" + attributeName + "_" + tFunction;
                return Translator.swap("FunctionFactory.Mean");

            }

            @Override
            public String toString() {
                return getName();
            }
        }
        return new MeanAttributeFunction();
    }

    /**
     * Returns a function giving the value of the named attribute of a node.
     */
    public static Function getAttributeFunction (final String attributeName, final Class attributeClass) {

        // The parameters are copied into fields so that a shallow clone carries the same attribute
        // and column class.
        class AttributeFunction implements Function<ArchiNode> {

            String attributeName;

            Class attributeClass;

            public AttributeFunction (final String attributeName, final Class attributeClass) {
                this.attributeName = attributeName;
                this.attributeClass = attributeClass;
            }

            @Override
            public Comparable getValue (final ArchiNode e) {
                // The raw attribute value is cast to Comparable, so a stored value of any other
                // type raises ClassCastException at this line.
                return (Comparable)e.get(attributeName);
            }

            @Override
            public Class getColumnType () {
                // The column class is whatever the caller supplied; it is not derived from the
                // stored values.
                return attributeClass;
            }

            @Override
            public String getName () {
                // The attribute name also serves as the column name.
                return this.attributeName;
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }

        return new AttributeFunction(attributeName, attributeClass);
    }

    /**
     * Returns a function from f1 and f2. This function allows to compose two
     * functions like root(parent) or root(bearer) It works like: f = f1 . f2
     * i.e. f(e) = f2(f1(e)). Throws Exception if f1 does not return an
     * ArchiNode.
     */
    public static Function getCompositeNavigationFunction (final Function f1, final Function f2) throws Exception {

        // The check runs once, on f1's declared column class, before the composite is built.
        // Navigation functions from this factory declare ArchiNode.class and pass, while X, for
        // example, declares Float and is rejected with an exception.
        if (!ArchiNode.class.isAssignableFrom(f1.getColumnType()))
            throw new Exception("f1 must return an ArchiNode");

        class CompositeFunction implements Function<ArchiNode> {

            Function f1;

            Function f2;

            public CompositeFunction (final Function f1, final Function f2) {
                this.f1 = f1;
                this.f2 = f2;
            }

            @Override
            public Comparable getValue (final ArchiNode n) {
                // Example with f1 = Bearer and f2 = Root: the bearer of n is found first and its
                // root is returned. A node without a bearer makes f1 return null, so f2 is never
                // called.
                final Object currentNode = f1.getValue(n);
                if (currentNode != null) {
                    // The cast relies on the column type check made at construction.
                    return f2.getValue((ArchiNode)currentNode);
                }
                return null;
            }

            @Override
            public Class getColumnType () {
                // The composite reports f2's column class because the final value comes from f2.
                return f2.getColumnType();
            }

            @Override
            public String getName () {
                // The name joins both step names, f1 first, with a spaced underscore between them.
                return f1.getName() + " _ " + f2.getName(); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The copy reuses the same f1 and f2 instances instead of cloning them, so editing
                // a step's settings changes the output of both composites.
                return new CompositeFunction(f1, f2);
            }
        }

        return new CompositeFunction(f1, f2);
    }

    /**
     * @brief Gets the type name.
     * @return the translated type name of the given element
     */
    public static Function getTypeFunction () {
        class TypeFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                // The value is the type's translated name rather than its internal name.
                return e.getType().getTranslatedName();
            }

            @Override
            public Class getColumnType () {
                return String.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.TypeName"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new TypeFunction();
    }

    /**
     * @brief Gets the id number.
     * @return the id of the given element
     */
    public static Function getIdFunction () {
        class IdFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                // The item id is the same key that HashMapFunction uses to look up precomputed
                // values.
                return e.getItemId();
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.Id"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new IdFunction();
    }

    /**
     * Gets the root.
     * @return the root
     */
    public static Function getRootFunction () {
        @AutoUI (title = "Root function")
        class RootFunction implements Function<ArchiNode> {

            /** The scale. */
            @Editor (label = "Scale level")
            private int scale = 1;

            public RootFunction () {
            }

            @Override
            public Comparable getValue (final ArchiNode e) {
                // The scale field defaults to 1, and the root is looked up at whatever scale is
                // configured.
                return e.getRoot(scale);
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                // The default scale keeps the plain label; any other scale is appended, so scale 2
                // gives the label followed by _Scale2.
                if (scale == 1)
                    return Translator.swap("FunctionFactory.Root"); //$NON-NLS-1$
                return Translator.swap("FunctionFactory.Root") + "_Scale" + scale; //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The copy is built with the constructor and its scale copied explicitly, rather
                // than through Object.clone.
                final RootFunction clone = new RootFunction();
                clone.scale = scale;
                return clone;

            }
        }
        return new RootFunction();
    }

    /**
     * Gets the successor.
     * @return the successor
     */
    public static Function getSuccessorFunction () {
        @AutoUI (title = "Successor function")
        class SuccessorFunction implements Function<ArchiNode> {
            // The distance counts steps along the axis and defaults to 1. getName does not include
            // it, so successor columns with different distances carry the same label.
            @Editor (label = "Distance")
            int distance = 1;

            @Override
            public Comparable getValue (final ArchiNode e) {
                return e.getSuccessorInAxis(distance);
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.Successor"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // Only the distance is copied, since it is the single setting of this function.
                final SuccessorFunction clone = new SuccessorFunction();
                clone.distance = distance;
                return clone;

            }
        }
        return new SuccessorFunction();
    }

    /**
     * Gets the predecessor.
     * @return the predecessor
     */
    public static Function getPredecessorFunction () {
        @AutoUI (title = "Predecessor function")
        class PredecessorFunction implements Function<ArchiNode> {
            // The distance defaults to 1 and, as with the successor, it does not appear in the
            // name.
            @Editor (label = "Distance")
            int distance = 1;

            @Override
            public Comparable getValue (final ArchiNode e) {
                return e.getPredecessorInAxis(distance);
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.Predecessor"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The copy carries the configured distance.
                final PredecessorFunction clone = new PredecessorFunction();
                clone.distance = distance;
                return clone;

            }
        }
        return new PredecessorFunction();
    }

    /**
     * @brief Gets a bearer item
     * @return The bearer, may be null.
     */
    public static Function getBearerFunction () {
        @AutoUI (title = "Bearer function")
        class BearerFunction implements Function<ArchiNode> {
            @Editor (label = "Use order")
            boolean useOrder = false;

            @Editor (label = "Order")
            int order = 1;

            @Override
            public Comparable getValue (final ArchiNode e) {
                // With useOrder set, the bearer at the chosen order is returned; otherwise the
                // direct bearer is. Either result is passed through unchanged.
                if (useOrder)
                    return e.getBearerAtOrder(order);
                return e.getBearer();
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                if (!useOrder)
                    return Translator.swap("FunctionFactory.Bearer"); //$NON-NLS-1$
                // Example: useOrder with order 2 gives the label followed by _Order2. Without
                // useOrder the order value does not appear in the name.
                return Translator.swap("FunctionFactory.Bearer") + "_Order" + order; //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // Both settings are copied so the copy picks the same bearer.
                final BearerFunction clone = new BearerFunction();
                clone.useOrder = useOrder;
                clone.order = order;
                return clone;

            }
        }
        return new BearerFunction();
    }

    /**
     * @brief Gets the complex of the given Item.
     * @return the complex
     */
    public static Function getComplexFunction () {
        @AutoUI (title = "Complex function")
        class ComplexFunction implements Function<ArchiNode> {
            /** Should we use the scale? **/
            @Editor (label = "Use scale")
            boolean useScale = false;

            @Editor (label = "Scale")
            int scale = 1;

            @Override
            public Comparable getValue (final ArchiNode e) {
                // Same switch as the bearer function: useScale chooses the scale-specific
                // overload, otherwise the default complex is returned.
                if (useScale) return e.getComplex(scale);
                return e.getComplex();
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                if (!useScale) return Translator.swap("FunctionFactory.Complex"); //$NON-NLS-1$
                // The scale is appended only when useScale is set, for example _Scale3 for scale
                // 3.
                return Translator.swap("FunctionFactory.Complex") + "_Scale" + scale; //$NON-NLS-1$ 
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // Both settings are copied so the copy returns the same complex.
                final ComplexFunction clone = new ComplexFunction();
                clone.useScale = useScale;
                clone.scale = scale;
                return clone;
            }
        }
        return new ComplexFunction();
    }

    /**
     * Gets the component function.
     * @return the component function
     */
    public static Function getComponentFunction () {
        @AutoUI (title = "Component function")
        class ComponentFunction implements Function<ArchiNode> {
            /** The position of the component selected */
            @Editor (label = "Position")
            private int index;

            public ComponentFunction () {
                // The index starts at 0, which getName treats as the default and leaves out of the
                // name.
                index = 0;
            }

            @Override
            public Comparable getValue (final ArchiNode e) {
                try {
                    // If the lookup throws, the stack trace is printed and null is returned.
                    return e.getLinkedComponent(this.index);
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                if (index == 0)
                    return Translator.swap("FunctionFactory.Component"); //$NON-NLS-1$
                // Any non-zero index is appended after an underscore, so index 2 gives the label
                // followed by _2.
                return Translator.swap("FunctionFactory.Component") + "_" + index; //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The copy carries the configured index.
                final ComponentFunction clone = new ComponentFunction();
                clone.index = index;
                return clone;
            }
        }
        return new ComponentFunction();
    }

    /**
     * @brief Gets the ramification function.
     * @return A function giving the ramification at the selected index of the given item
     */
    public static Function getRamificationFunction () {
        @AutoUI (title = "Ramification function")
        class RamificationFunction implements Function<ArchiNode> {
            @Editor (label = "Index")
            private int index = 0;

            public RamificationFunction () {
            }

            // Sets the index from code as well as through the editor field.
            public void setIndex (final int index) {
                this.index = index;
            }

            @Override
            public Comparable getValue (final ArchiNode e) {
                final ArrayList<ArchiNode> ramifications = e.getRamifications();
                // The index is checked against the list size: with three ramifications, index 2
                // returns the last one and index 3 returns null instead of throwing.
                if (ramifications.size() > index)
                    return ramifications.get(index);
                return null;
            }

            @Override
            public Class getColumnType () {
                return ArchiNode.class;
            }

            @Override
            public String getName () {
                if (index == 0)
                    return Translator.swap("FunctionFactory.Ramification"); //$NON-NLS-1$
                // The naming rule is the same as for ComponentFunction: index 0 gives the plain
                // label, and any other index is appended.
                return Translator.swap("FunctionFactory.Ramification") + "_" + index; //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                final RamificationFunction clone = new RamificationFunction();
                clone.index = index;
                return clone;
            }
        }
        return new RamificationFunction();
    }

    /**
     * @brief Gets the ramification order.
     * @return the ramification order of the given element
     */
    public static Function getRamificationOrderFunction () {
        class RamificationOrderFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                // The node's ramification order is returned as an Integer.
                return e.getOrder();
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.RamificationOrder"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new RamificationOrderFunction();
    }

    /**
     * @brief Gets the holding position number.
     * @return the holding position number of the given element
     */
    public static Function getPositionInComplexFunction () {
        class PositionInComplexFunction implements Function<ArchiNode> {

            @Override
            public Comparable getValue (final ArchiNode e) {
                // One is added to the node's position, so a node reporting 0 is shown as position
                // 1.
                return e.getPositionInComplex() + 1;
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.PositionInComplex"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new PositionInComplexFunction();
    }

    /**
     * @brief Gets the position of the item in its axis
     * @return A function that will return the position
     */
    public static Function getPositionInAxisFunction () {
        @AutoUI (title = "Position in Axis")
        class PositionInAxisFunction implements Function<ArchiNode> {
            @Editor (label = "From top")
            boolean fromTop = false;

            @Override
            public Comparable getValue (final ArchiNode e) {
                // With fromTop false the no-argument form is called; with fromTop true false is
                // passed to the one-argument form. Both results are shifted by one like the other
                // position columns.
                if (!fromTop)
                    return e.getPositionInAxis() + 1;
                return e.getPositionInAxis(false) + 1;
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.PositionInAxis"); //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // Object.clone copies the boolean fromTop along with the rest of the instance.
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new PositionInAxisFunction();
    }

    /**
     * @brief Gets the number of the item on a Bearer's axis
     * @return The position on the bearer axis
     */
    public static Function getPositionOnBearerFunction () {
        @AutoUI (title = "Position on Bearer Axis")
        class PositionOnBearerFunction implements Function<ArchiNode> {
            @Editor (label = "Use order")
            boolean useOrder = false;

            @Editor (label = "Order")
            int order = 1;

            @Override
            public Comparable getValue (final ArchiNode e) {
                // Without useOrder, the order just below the node's own is used, so a node of
                // order 3 asks for its position on the bearer axis at order 2. In both branches
                // the result is shifted by one.
                if (useOrder)
                    return e.getPositionOnBearerAxis(order) + 1;
                return e.getPositionOnBearerAxis(e.getOrder() - 1) + 1;
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                if (!useOrder)
                    return Translator.swap("FunctionFactory.PositionOnBearerAxis"); //$NON-NLS-1$
                // The order is appended only when useOrder is set, for example _Order1 for the
                // default order.
                return Translator.swap("FunctionFactory.PositionOnBearerAxis") + "_Order" + order; //$NON-NLS-1$ //$NON-NLS-2$
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    // The shallow copy keeps useOrder and order as they were configured.
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new PositionOnBearerFunction();
    }

    /**
     * Gets the linked Components number function.
     * @return the linked Components number function
     */
    public static Function getComponentsNumberFunction () {
        @AutoUI
        class ComponentsNumberFunction implements Function<ArchiNode> {
            /**
             * The type of components to filter with. An empty String for no
             * filter.
             */
            @Editor (label = "Type Name")
            String typeName = "";

            @Override
            public Comparable getValue (final ArchiNode e) {
                // An empty type name means no filter, and the linked component count is returned
                // directly. A type name instead counts all components matching
                // EqualTypeNameCondition. Only this filtered lookup is guarded: any exception
                // there makes the count 0.
                if (typeName.isEmpty()) return e.getLinkedComponentsNumber();
                try {
                    return e.getAllComponents(new EqualTypeNameCondition(typeName)).size();
                } catch (final Exception e1) {
                    return 0;
                }
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                if (typeName.isEmpty()) return Translator.swap("FunctionFactory.ComponentsNumber"); //$NON-NLS-1$
                // A type filter is appended after an underscore, so each filtered column has its
                // own name.
                return Translator.swap("FunctionFactory.ComponentsNumber") + "_" + typeName; //$NON-NLS-1$ 
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The copy carries the type filter, so it counts the same components.
                final ComponentsNumberFunction clone = new ComponentsNumberFunction();
                clone.typeName = typeName;
                return clone;
            }
        }
        return new ComponentsNumberFunction();
    }

    /**
     * @brief Gets the scale.
     * @return The scale.
     */
    public static Function getScaleFunction () {
        @AutoUI
        class ScaleFunction implements Function<ArchiNode> {
            @Override
            public Comparable getValue (final ArchiNode e) {
                // The node's scale is returned as an Integer.
                return e.getScale();
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                return Translator.swap("FunctionFactory.Scale");
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                Object o = null;
                try {
                    o = super.clone();
                } catch (final CloneNotSupportedException cnse) {
                    cnse.printStackTrace(System.err);
                }
                return (Function)o;
            }
        }
        return new ScaleFunction();
    }

    /**
     * Gets the descendants number function.
     * @return the descendants number function
     */
    public static Function getDescendantsNumberFunction () {
        @AutoUI
        class DescendantsNumberFunction implements Function<ArchiNode> {
            /**
             * the type of descendants to filter with. An empty String for no
             * filter.
             */
            @Editor (label = "Type Name")
            String typeName = "";

            @Override
            public Comparable getValue (final ArchiNode e) {
                try {
                    // Both the unfiltered and the filtered lookups sit inside the try block, so a
                    // failure in either one reports 0 descendants.
                    if (typeName.isEmpty()) return e.getDescendants().size();
                    return e.getDescendants(new EqualTypeNameCondition(typeName)).size();
                } catch (final Exception e1) {
                    return 0;
                }
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                if (typeName.isEmpty()) return Translator.swap("FunctionFactory.DescendantsNumber"); //$NON-NLS-1$
                return Translator.swap("FunctionFactory.DescendantsNumber") + "_" + typeName; //$NON-NLS-1$ 
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The type filter is copied into the new instance.
                final DescendantsNumberFunction clone = new DescendantsNumberFunction();
                clone.typeName = typeName;
                return clone;
            }
        }
        return new DescendantsNumberFunction();
    }

    /**
     * Gets the ramifications number function.
     * @return the ramifications number function
     */
    public static Function getRamificationsNumberFunction () {
        @AutoUI
        class RamificationsNumberFunction implements Function<ArchiNode> {
            /**
             * The type of ramification to filter with. An empty String for no
             * filter.
             */
            @Editor (label = "Type Name")
            String typeName = "";

            @Override
            public Comparable getValue (final ArchiNode e) {
                // Only the filtered lookup is guarded here; the unfiltered ramification count is
                // returned directly, outside the try block.
                if (typeName.isEmpty()) return e.getRamificationsNumber();
                try {
                    return e.getRamifications(new EqualTypeNameCondition(typeName)).size();
                } catch (final Exception e1) {
                    return 0;
                }
            }

            @Override
            public Class getColumnType () {
                return Integer.class;
            }

            @Override
            public String getName () {
                if (typeName.isEmpty()) return Translator.swap("FunctionFactory.RamificationsNumber"); //$NON-NLS-1$
                // A type filter is appended after an underscore, as in the other counting
                // functions.
                return Translator.swap("FunctionFactory.RamificationsNumber") + "_" + typeName; //$NON-NLS-1$ 
            }

            @Override
            public String toString() {
                return getName();
            }

            @Override
            public Function clone() {
                // The copy carries the type filter, so it counts the same ramifications.
                final RamificationsNumberFunction clone = new RamificationsNumberFunction();
                clone.typeName = typeName;
                return clone;
            }
        }
        return new RamificationsNumberFunction();
    }

}
