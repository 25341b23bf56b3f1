/*
 * Compiles collections of Edge items into OpenGL display lists, drawn either as lines or as scaled
 * unit cylinders and colored by one of four modes: a fixed color, an axis-order gradient, color
 * passed down the topology, or a labellizer value. The constructor loads the persisted settings
 * through restore, and store writes the same keys back. createSceneDisplayList builds the main
 * list, names each edge with its item id, and creates the shared cylinder list on first use.
 * createSelectionDisplayList redraws selected edges over it, reusing that cylinder list, and
 * select3D maps picked names back to edges through the model.
 */
package jeeb.scan.sketcher;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.BBox3d;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Edge;
import jeeb.scan.app.Topology;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanConstants;
import jeeb.scan.gui.ScanModel;
import jeeb.scan.labellizer.EdgeLabellizer;

/**
 * Sketcher for edge collections; every drawing setting below is read only when a display list is
 * rebuilt.
 */
public class EdgeSketcher extends Sketcher {
    private static final Color magenta = new Color(204, 0, 255);
    private static final Color orange = new Color(255, 153, 0);
    /**
     * The two colors that getOtherColor alternates between in topology mode; colors[0] also marks
     * edges starting at the root.
     */
    private static final Color[] colors = { Color.MAGENTA, Color.ORANGE };
    /**
     * Base palette for the axis-order gradient; when the highest order exceeds its eight entries
     * it is stretched with createMultiGradient.
     */
    private static final Color[] GRADIENT_HOT = { Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.ORANGE,
            Color.RED, Color.PINK, Color.MAGENTA };

    /** Display list of the unit OpenGL cylinder (-1 until created). */
    private int cylinder = -1;
    /** Tool GUI attached to sketcher for live tuning of its parameters. */
    private InstantPanel instantPanel;

    /** Width of the drawn edge lines. */
    protected int lineWidth = 5;

    /**
     * Color-mode flags, tested in this order in createSceneDisplayList: default color, gradient,
     * topology, label. Only the first one that is true applies.
     */
    protected boolean showDefaultColor;
    protected SmartColor lineColor;
    protected boolean showTopology;
    protected boolean showGradient;
    protected boolean showLabel;
    /**
     * Its name selects which label is read from each edge; it is used only when labellizerGradient
     * is also set, otherwise edges are black.
     */
    protected EdgeLabellizer labellizer;
    protected ColorGradient labellizerGradient;
    /**
     * Switches drawing from lines to cylinders; it is not among the keys written by store or read
     * by restore.
     */
    protected boolean cylinderMode;

    /** The current version of this sketcher. */
    public static final String VERSION = "1.1";

    /**
     * Leaves every field at its default without reading the settings.
     */
    public EdgeSketcher() {
    }

    /**
     * Settings are restored before reset so that reset runs with the persisted values.
     */
    public EdgeSketcher(Object referent) throws Exception {
        super(referent);
        restore();
        reset();
    }

    /**
     * Determine if the current sketcher matches with the specified object.
     * 
     * @parameter referent the specified referent
     * @return a flag indicating if the sketcher is compatible with the specified object
     */
    @Override
    public boolean matchWith(Object referent) {
        try {
            // Non-collections and empty collections are rejected; otherwise every representative
            // returned by AmapTools must be an Edge. Any exception is logged and treated as no
            // match.
            if (!(referent instanceof Collection)) {
                return false;
            } else {
                Collection collection = (Collection) referent;
                if (collection.isEmpty()) {
                    return false;
                } else {

                    Collection reps = AmapTools.getRepresentatives(collection);
                    for (Object element : reps) {
                        if (!(element instanceof Edge)) {
                            return false;
                        }
                    }
                }

            }
            return true;
        } catch (Exception e) {
            Log.println(Log.ERROR, "EdgeSketcher.matchWith ()", "Error in matchWith () (returned false)", e);
            return false;
        }
    }

    /**
     * Restore the sketcher's properties.
     */
    @Override
    public void restore() {
        // The "pointColor" and "pointSize" keys hold the line color and width and must match the
        // keys used in store. On first use the defaults are EDGE_COLOR, the current width (5), and
        // the gradient mode on.
        lineColor = new SmartColor(Settings.getProperty("EdgeSketcher.pointColor", new SmartColor(ScanConstants.EDGE_COLOR)));
        lineWidth = Settings.getProperty("EdgeSketcher.pointSize", lineWidth);
        showDefaultColor = Settings.getProperty("EdgeSketcher.showDefaultColor", false);
        showTopology = Settings.getProperty("EdgeSketcher.showTopology", false);
        showGradient = Settings.getProperty("EdgeSketcher.showGradient", true);
        showLabel = Settings.getProperty("EdgeSketcher.showLabel", false);
    }

    /**
     * Store the sketcher's properties.
     */
    @Override
    public void store() {
        System.out.println("EdgeSketcher.store ()...");

        // Writes the same keys that restore reads; a failure to save the file is only logged.
        Settings.setProperty("EdgeSketcher.pointSize", lineWidth);
        Settings.setProperty("EdgeSketcher.pointColor", lineColor);
        Settings.setProperty("EdgeSketcher.showDefaultColor", showDefaultColor);
        Settings.setProperty("EdgeSketcher.showTopology", showTopology);
        Settings.setProperty("EdgeSketcher.showGradient", showGradient);
        Settings.setProperty("EdgeSketcher.showLabel", showLabel);

        try {
            Settings.savePropertyFile();
        } catch (Exception e) {
            Log.println(Log.ERROR, "EdgeSketcher.store ()", "Could not save the property file", e);
        }
    }

    /**
     * Unique name that identifies this sketcher.
     * 
     * @return unique name that identifies this sketcher
     */
    @Override
    public String getName() {
        return Translator.swap("EdgeSketcher");
    }

    /**
     * Sketcher version.
     * 
     * @return the current sketcher version
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * Author of this sketcher.
     * 
     * @return The name of the author of this sketcher
     */
    @Override
    public String getAuthor() {
        return "P. Martin";
    }

    /**
     * Short description of this <code>Sketcher</code> usage.
     * 
     * @return the description line for this <code>Tool</code>
     */
    @Override
    public String getDescription() {
        return Translator.swap("EdgeSketcher.description");
    }

    /**
     * Black is compared by reference and returned unchanged. Null gives colors[0], each of the two
     * alternating colors gives the other, and any other color gives gray. Example: a magenta
     * parent gives an orange ramification.
     */
    private Color getOtherColor(Color original) {
        if (original == Color.BLACK)
            return Color.BLACK;
        if (original == null) {
            return colors[0];
        } else if (original.equals(colors[0])) {
            return colors[1];
        } else if (original.equals(colors[1])) {
            return colors[0];
        } else {
            return Color.GRAY;
        }
    }

    /**
     * Create the display list for current <code>Item</code> set.
     * 
     * @parameter drawable the current OpenGL context
     * @return the OpenGL reference to the display list
     */
    @Override
    public int createSceneDisplayList(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();

        // The unit cylinder is compiled once with 8 slices and reused by later rebuilds and by the
        // selection list. The quadric can be deleted right away because the list holds the
        // compiled geometry.
        if (cylinderMode && cylinder < 0) {
            GLUgl2 glu = new GLUgl2();
            // Instantiate a utility object for creating advanced GLU quadrics.
            GLUquadric quadric = glu.gluNewQuadric();
            cylinder = createCylinderDisplayList(gl, glu, 8, quadric);
            glu.gluDeleteQuadric(quadric);
        }

        // The attribute and matrix pushes are undone before glEndList, so disabling lighting and
        // setting the line width inside the list do not leak into later drawing.
        int scene = gl.glGenLists(1);
        gl.glNewList(scene, GL2.GL_COMPILE);

        gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
        gl.glPushMatrix();
        // Disable lighting for the edges.
        gl.glDisable(GL2.GL_LIGHTING);

        // Collection to be really sketched.
        Collection subjects = null;
        Topology topo = ((ScanModel) model).getTopology();
        // Edges from the root come first and the remaining items are appended after them. When
        // that list runs outward from the root, a parent's color is already in colorMap when its
        // children look it up.
        if (showTopology) {
            List edgesFromRoot = topo.getEdgesFromRoot();
            Collection edges = new ArrayList(getItems());
            edges.removeAll(edgesFromRoot);
            subjects = edgesFromRoot;
            subjects.addAll(edges);
        } else {
            subjects = new ArrayList(getItems());
        }

        ScanModel scanModel = (ScanModel) model;
        BBox3d bbox = null;
        // While the front end is focused, an edge with either end outside the focus box is
        // skipped, unless the model is in preview.
        if (MainFrame.getInstance().getFrontEnd().isFocused())
            bbox = MainFrame.getInstance().getFrontEnd().getFocusBBox();

        ColorGradient colorGradient = null;
        HashMap<Edge, Integer> axisOrder = null;
        // axisOrder maps each edge reached from the root to its axis order, and the gradient spans
        // 1 to the highest order. Example: a highest order of 3 maps the eight GRADIENT_HOT colors
        // over 1..3. Any exception leaves colorGradient null, so every edge then stays black.
        if (showGradient) {
            try {
                axisOrder = new HashMap<>();
                Vertex root = topo.getRoot();
                topo.computeAxisMap(root, null, axisOrder);
                int maxOrder = 0;
                for (Integer order : axisOrder.values()) {
                    maxOrder = Math.max(maxOrder, order);
                }
                colorGradient = new ColorGradient(1.0f, maxOrder);
                Color[] gradientColor = GRADIENT_HOT;
                if (maxOrder > GRADIENT_HOT.length) {
                    gradientColor = ColorGradient.createMultiGradient(GRADIENT_HOT, maxOrder);
                }
                colorGradient.setGradientColor(gradientColor);
            } catch (Exception ex) {
                // fail to compute the gradient
            }
        }

        HashMap<Edge, Color> colorMap = new HashMap<>();
        for (Object subject : subjects) {
            Edge edge = (Edge) subject;
            // Black is the fallback for every branch that finds no color.
            Color edgeColor = Color.BLACK;
            if (!scanModel.isPreviewed() && bbox != null && (!bbox.contains(edge.getBegin().getX(),
                    edge.getBegin().getY(), edge.getBegin().getZ())
                    || !bbox.contains(edge.getEnd().getX(), edge.getEnd().getY(),
                            edge.getEnd().getZ())))
                continue;
            // Each edge is identified by its unique id.
            gl.glLoadName(edge.getItemId());

            if (showDefaultColor) {
                edgeColor = lineColor;
            } else if (showGradient) {
                edge.getParents();
                if (colorGradient != null && axisOrder != null && axisOrder.get(edge) != null) {
                    edgeColor = colorGradient.getColor(axisOrder.get(edge).intValue());
                }
            } else if (showTopology) {
                // An edge with no parent gets colors[0] if it begins at the root, and black
                // otherwise. An edge with one parent keeps the parent's color, or switches to the
                // other color at a ramification; a parent not yet colored counts as colors[0]. An
                // edge with several parents is black. Example: root edge magenta, then its
                // ramification orange, then that edge's ramification magenta.
                List<Edge> parents = edge.getParents();
                if (parents.isEmpty()) {
                    if (topo.getRoot() != null && edge.getBegin().equals(topo.getRoot())) {
                        edgeColor = getOtherColor(null);
                    } else
                        edgeColor = Color.BLACK;
                } else if (parents.size() == 1) {
                    Edge parent = parents.get(0);
                    Color parentColor = colorMap.get(parent);
                    if (parentColor == null) {
                        parentColor = colors[0];
                    }

                    if (!edge.isRamification()) {
                        edgeColor = parentColor;
                    } else {
                        edgeColor = getOtherColor(parentColor);
                    }

                } else {
                    edgeColor = Color.BLACK;
                }
                // Recorded so that children of this edge can inherit or alternate its color.
                colorMap.put(edge, edgeColor);
                // Point at 80% of the edge to show its direction.
                if (!cylinderMode) {
                    Point3d begin = new Point3d(edge.getBegin().getX(), edge.getBegin().getY(), edge.getBegin().getZ());
                    Point3d end = new Point3d(edge.getEnd().getX(), edge.getEnd().getY(), edge.getEnd().getZ());
                    Vector3d vector = new Vector3d();
                    vector.sub(end, begin);
                    double vLength = vector.length();
                    vector.normalize();
                    double scaleFactor = 0.8;
                    vector.scale(vLength * scaleFactor);
                    float[] cols = new float[3];
                    edgeColor.getColorComponents(cols);
                    gl.glColor3d(cols[0], cols[1], cols[2]);
                    gl.glBegin(GL2.GL_POINTS);
                    gl.glVertex3d(edge.getBegin().getX() + vector.x, edge.getBegin().getY() + vector.y, edge.getBegin().getZ()
                            + vector.z);
                    gl.glEnd();
                }
            } else if (showLabel) {
                // The edge's label under the labellizer's name is mapped through
                // labellizerGradient; a missing label is drawn black.
                if (labellizer != null && labellizerGradient != null) {
                    Float edgeLabel = edge.getLabel(labellizer.getName());
                    if (edgeLabel == null) {
                        edgeColor = Color.BLACK;
                    } else {
                        edgeColor = labellizerGradient.getColor(edgeLabel);
                    }
                } else {
                    edgeColor = Color.BLACK;
                }
            }

            // The chosen color's RGB components are set once per edge and apply to the line or
            // cylinder below.
            float[] cols = new float[3];
            edgeColor.getColorComponents(cols);
            gl.glColor3d(cols[0], cols[1], cols[2]);

            // The unit cylinder lies along +z from 0 to 1. It is moved to the begin point, rotated
            // by acos(z·d) around z×d so that +z points along the edge, and scaled to the edge
            // radius across and the edge length along. Example: an edge along +x gives axis
            // (0,1,0) and a 90° rotation.
            if (cylinderMode) {

                // Compute the vector between the edge ends.
                float vx = (float) (edge.getEnd().getX() - edge.getBegin().getX());
                float vy = (float) (edge.getEnd().getY() - edge.getBegin().getY());
                float vz = (float) (edge.getEnd().getZ() - edge.getBegin().getZ());
                Vector3f direction = new Vector3f(vx, vy, vz);
                float length = direction.length();

                gl.glPushMatrix();

                // Rotate the OpenGL cylinder with a vector cross product.
                direction.normalize();
                Vector3f up = new Vector3f(0, 0, 1);
                Vector3f axis = new Vector3f();
                axis.cross(up, direction);
                float omega = (float) Math.toDegrees(Math.acos(up.dot(direction)));
                gl.glTranslatef((float) edge.getBegin().getX(), (float) edge.getBegin().getY(), (float) edge.getBegin().getZ());
                gl.glRotatef(omega, axis.x, axis.y, axis.z);
                gl.glScalef((float) edge.getCylinderRadius(), (float) edge.getCylinderRadius(), length);
                gl.glCallList(cylinder);
                gl.glPopMatrix();

            } else {
                // The point size is twice the line width, so the direction markers stand out from
                // the line.
                gl.glLineWidth(lineWidth);
                gl.glPointSize(lineWidth * 2);
                gl.glBegin(GL2.GL_LINES);
                gl.glVertex3d(edge.getBegin().getX(), edge.getBegin().getY(), edge.getBegin().getZ());
                gl.glVertex3d(edge.getEnd().getX(), edge.getEnd().getY(), edge.getEnd().getZ());
                gl.glEnd();
            }
        }

        // Matches the pushes made right after glNewList.
        gl.glPopMatrix();
        gl.glPopAttrib();

        gl.glEndList();

        return scene;
    }

    /**
     * Create the GL cylinder to simulate thick edge.
     * 
     * @param gl
     *            the current OpenGL context
     * @param glu
     *            GL utils
     * @param subdivisions
     *            the number of slices around the cylinder
     * @param quadric
     *            GLU quadric object
     * @return a new display list
     */
    private int createCylinderDisplayList(GL2 gl, GLUgl2 glu, int subdivisions, GLUquadric quadric) {
        // Builds a cylinder of radius 1 and height 1 along z, with the bottom disk facing inward
        // and the top disk at z = 1. The glTranslatef is compiled into the list and stays in
        // effect after glCallList, which is why callers wrap each call in glPushMatrix and
        // glPopMatrix.
        int cylinder = gl.glGenLists(1);
        gl.glNewList(cylinder, GL2.GL_COMPILE);
        glu.gluQuadricOrientation(quadric, GLU.GLU_OUTSIDE);
        glu.gluCylinder(quadric, 1., 1., 1., subdivisions, 1);
        glu.gluQuadricOrientation(quadric, GLU.GLU_INSIDE);
        // Bottom
        glu.gluDisk(quadric, 0, 1., subdivisions, 1);
        gl.glTranslatef(0, 0, 1.0f);
        glu.gluQuadricOrientation(quadric, GLU.GLU_OUTSIDE);
        // Top
        glu.gluDisk(quadric, 0, 1., subdivisions, 1);
        gl.glEndList();

        return cylinder;
    }

    /**
     * Create the display list for selected <code>Item</code> set.<br>
     * 
     * @parameter drawable the current OpenGL context
     * @return the OpenGL reference to the display list
     */
    @Override
    protected int createSelectionDisplayList(GLAutoDrawable drawable) {
        // By default, no highlighted point.
        if (model.getSelection().isEmpty())
            return -1;

        // The selection is intersected with this sketcher's items; if nothing is left, -1 is
        // returned and no list is built.
        Set<Item> selectionCollection = (Set<Item>) model.getSelection();
        selectionCollection.retainAll(this.getItems());

        if (selectionCollection.isEmpty())
            return -1;

        Collection<Edge> selectedEdges = (Collection) selectionCollection;

        GL2 gl = drawable.getGL().getGL2();

        int selection = gl.glGenLists(1);
        gl.glNewList(selection, GL2.GL_COMPILE);

        gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

        gl.glPushMatrix();

        // Disable lighting for the edges.
        gl.glDisable(GL2.GL_LIGHTING);
        // Every selected edge is drawn in SELECTION_COLOR under the single name 0, as lines four
        // times wider than in the scene. In cylinder mode the radius is 5% larger instead, so the
        // highlight encloses the scene cylinder. Cylinder mode uses the list built by
        // createSceneDisplayList, so the scene list must be created first.
        gl.glLineWidth(lineWidth * 4);
        gl.glLoadName(0);

        gl.glColor3d(ScanConstants.SELECTION_COLOR.getRed() / 255.0, ScanConstants.SELECTION_COLOR.getGreen() / 255.0,
                ScanConstants.SELECTION_COLOR.getBlue() / 255.0);
        for (Edge edge : selectedEdges) {
            if (cylinderMode) {
                // Compute the vector between the edge ends.
                float vx = (float) (edge.getEnd().getX() - edge.getBegin().getX());
                float vy = (float) (edge.getEnd().getY() - edge.getBegin().getY());
                float vz = (float) (edge.getEnd().getZ() - edge.getBegin().getZ());
                Vector3f direction = new Vector3f(vx, vy, vz);
                float length = direction.length();

                gl.glPushMatrix();

                // Rotate the OpenGL cylinder with a vector cross product.
                direction.normalize();
                Vector3f up = new Vector3f(0, 0, 1);
                Vector3f axis = new Vector3f();
                axis.cross(up, direction);
                float omega = (float) Math.toDegrees(Math.acos(up.dot(direction)));

                gl.glTranslatef((float) edge.getBegin().getX(), (float) edge.getBegin().getY(), (float) edge.getBegin().getZ());
                gl.glRotatef(omega, axis.x, axis.y, axis.z);
                gl.glScalef((float) edge.getCylinderRadius() * 1.05f, (float) edge.getCylinderRadius() * 1.05f, length);

                gl.glCallList(cylinder);
                gl.glPopMatrix();
            } else {
                gl.glBegin(GL2.GL_LINES);
                gl.glVertex3d(edge.getBegin().getX(), edge.getBegin().getY(), edge.getBegin().getZ());
                gl.glVertex3d(edge.getEnd().getX(), edge.getEnd().getY(), edge.getEnd().getZ());
                gl.glEnd();
            }
        }

        gl.glPopMatrix();
        gl.glPopAttrib();

        gl.glEndList();

        return selection;
    }

    /**
     * Delegates the action to the parent sketcher.
     * 
     * @parameter evt the specified event that triggers this action
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Adds no behavior beyond the superclass.
        super.actionPerformed(evt);
    }

    /**
     * GUI palette that is linked to the <code>Sketcher</code>.
     * 
     * @return the instant panel
     */

    @Override
    public InstantPanel getInstantPanel() {
        // The panel is created on first request and the same instance is returned afterwards.
        if (instantPanel == null)
            instantPanel = new EdgeSketcherPanel(this);
        return instantPanel;
    }

    @Override
    public Collection select3D(Collection uniqueIds) {
        // If no click has been made in the viewport.
        Collection result = new ArrayList();
        // A null id collection means no click and gives an empty result.
        if (uniqueIds == null)
            return result;

        // Each picked id must be an Integer, as loaded by glLoadName. Ids that resolve to no item
        // or to a non-Edge are ignored, so the result holds only edges, in pick order.
        ScanModel model = (ScanModel) getModel();

        // Process each clicked points.
        for (Iterator iterator = uniqueIds.iterator(); iterator.hasNext();) {
            // Get OpenGL name to identify selected segment edge.
            int uniqueId = ((Integer) iterator.next()).intValue();

            // Identify the selected edge with index stored by named entry.
            Item item = model.getItem(uniqueId);
            if (item != null && item instanceof Edge) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Compare this sketcher with another object.
     * 
     * @param o
     *            the specified object
     * @return always 1
     */
    @Override
    public int compareTo(Object o) {
        // Returns 1 for any argument, including this sketcher itself.
        return 1;
    }

    /**
     * Takes effect at the next scene rebuild, and only in label mode together with a labellizer.
     */
    public void setLabellizerGradient(ColorGradient colorGradient) {
        this.labellizerGradient = colorGradient;

    }

    /**
     * Its name is the key for reading labels from edges at the next scene rebuild.
     */
    public void setLabellizer(EdgeLabellizer labellizer) {
        this.labellizer = labellizer;

    }

}
