/*
 * Draws wireframe cones in OpenGL for the Root items selected in a sketch view, as a plug-in
 * sketcher. matchWith accepts only non-empty collections whose representatives are all Roots. The
 * constructor restores the cone color from settings, and store writes it back.
 * createSelectionDisplayList compiles one display list that, for each selected Root with a first
 * component and a VA attribute, draws the line loops of the cylinder mesh held in that component's
 * elliptic-cone constraint. The scene list is empty; adding a single terrain item centers the view
 * on the largest grid and activates the sketcher. Helpers also draw a pyramid from a geometry's
 * transformation and a 3D arc as a line strip.
 */
package jeeb.workspace.digr.extension.sketcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.item.Grid;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.scene.kernel.DigitalTerrainModel;
import jeeb.lib.sketch.scene.kernel.SceneCenterManager;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.builder.EllipticConeCylinderConstraint;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.workspace.digr.Root;

public class ConeSketcher extends Sketcher {


    public final static String VERSION = "1.1";

    /**
     * Line color of the cones; restore replaces it with the saved setting, and this value is the
     * fallback when none is saved.
     */
    protected SmartColor coneColor = new SmartColor(204,204,255);
     protected SmartColor blank = new SmartColor(255,255,255);

    /**
     * Created on first request by getInstantPanel and reused afterwards.
     */
    private InstantPanel instantPanel;
     
    

    static {
		// Registers the translation bundle when the class loads, so getName and getDescription can
		// look up their labels.
		Translator.addBundle("jeeb.workspace.digr.extension.sketcher.ConeSketcher");
	}
    
    public ConeSketcher() {
 
    }

    public ConeSketcher(Object referent) throws Exception {
        super(referent);
        // Loads the saved color before reset runs.
        restore();
        reset();
    }
 
    @Override
    public boolean matchWith(Object referent) {
        try {
            if (!(referent instanceof Collection)) {
                return false;
            }
            Collection c = (Collection) referent;
            if (c.isEmpty()) {
                return false;
            }
            // One representative that is not a Root rejects the whole collection; any exception is
            // logged and also counts as no match.
            Collection reps = AmapTools.getRepresentatives(c);
            Iterator i = reps.iterator();
            while (i.hasNext()) {
                if (!(i.next() instanceof Root)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.println(Log.ERROR, "ConeSketcher.matchWith ()", "Error in matchWith () (returned false)", e);
            return false;
        }
    }

    public void restore() {
        // The cone color is kept under the ConeSketcher.gridColor key, and the current color is
        // the default when the key is absent.
        coneColor = new SmartColor(Settings.getProperty("ConeSketcher.gridColor", coneColor));
    }

    public void store() {
        // Writes under the same key restore reads, then saves the file; a save failure is only
        // logged.
        Settings.setProperty("ConeSketcher.gridColor", coneColor);
        try {
            Settings.savePropertyFile();
        } catch (Exception e) {
            Log.println(Log.ERROR, "ConeSketcher.store ()", "Could not save the property file", e);
        }
    }

    @Override
    public String getName() {
        return Translator.swap("ConeSketcher");
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getAuthor() {
        return "XYZ";
    }

    @Override
    public String getDescription() {
        return Translator.swap("ConeSketcher.description");
    }

    @Override
    public int createSelectionDisplayList(GLAutoDrawable drawable) {

            // Returns -1 instead of a list id when nothing is selected.
            if (model.getSelection().isEmpty()) {
				return -1;
			}
            GL2 gl = drawable.getGL().getGL2();
            int scene = gl.glGenLists(1);
            gl.glNewList(scene, GL2.GL_COMPILE);
            // Pushing all attributes makes the lighting, front-face and normalize changes below
            // revert when the list finishes.
            gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
            {

                gl.glDisable(GL2.GL_LIGHTING);

                gl.glFrontFace(GL2.GL_CW);
                gl.glEnable(GL2.GL_NORMALIZE);

                // Iterates a copy of the selection; items that are not Roots are skipped.
                Collection<Item> selectionCollection = new ArrayList<Item>(model.getSelection());
                // SmartColor components run 0 to 255 and glColor3f takes 0 to 1, e.g. 204 gives
                // 0.8.
                gl.glColor3f(coneColor.getRed() / 255f, coneColor.getGreen() / 255f, coneColor.getBlue() / 255f);
                 for (Item item : selectionCollection) {
                    if (!(item instanceof Root)) {
                        continue;
                    }
                    Root r = (Root) item;
                    gl.glPushMatrix();
                    MeshGeometry currentSimpleGeometry = (MeshGeometry) r.getGeometry();
                   
                    // A Root with no first component or no VA attribute draws nothing; the matrix
                    // is popped before skipping so pushes and pops stay paired.
                    if ((r.getFirstComponent() == null) || (r.getAttribute("VA") == null)) {
                        gl.glPopMatrix();
                        continue;
                    }
                    

                    drawCone(gl, r);
                    gl.glPopMatrix();
                }
            }

            gl.glPopAttrib();
            gl.glEndList();

            return scene;
    }

    private void drawCone(GL2 gl, Root r){
    	ArchiNode n=r.getFirstComponent();
    	// The first component's default geometrical-constraint attribute must hold an
    	// EllipticConeCylinderConstraint or the cast fails; what is drawn is its cylinder's mesh.
    	EllipticConeCylinderConstraint cone=(EllipticConeCylinderConstraint)n.get(ArchiNode.defaultGeometricalConstraintAttribute);
    	drawCone(gl,cone.getCylinder().getMesh());
    }
    
	private void drawCone(GL2 gl,Mesh mesh){
		// Each path lists indices into points and is drawn as a closed loop, e.g. path {0,1,2}
		// draws the triangle through points 0, 1 and 2.
		int[][] path=mesh.getPaths();
		Point3f[] points=mesh.getPoints();
		for (int i=0;i<path.length;++i) {
			gl.glBegin(GL2.GL_LINE_LOOP);
			for (int j = 0; j < path[i].length; ++j){
				gl.glVertex3f(points[path[i][j]].x, points[path[i][j]].y, points[path[i][j]].z);	
			}
			gl.glEnd();	
		}
	}
	/**
	 * Builds a four-sided pyramid in local coordinates with its apex at the origin and its base at
	 * x = cl, then maps it with the geometry's transformation. va and ha are given in degrees and
	 * converted to radians. The base half-widths are cl*tan(va) along y and cl*tan(ha) along z,
	 * e.g. cl 2 and va 45 give y = ±2.
	 */
	private void drawCone(GL2 gl,SimpleGeometry g,float va,float ha,float cl,float lng){
		Vector4f summit = new Vector4f();
		Vector4f b1=new Vector4f();
		Vector4f b2=new Vector4f();
		Vector4f b3=new Vector4f();
		Vector4f b4=new Vector4f();
		
		ha=(float)(ha*(Math.PI/180));
		va=(float)(va*(Math.PI/180));
		
		summit.z=0;
		summit.y=0;
		summit.x=0;
		summit.w = 1.0f;
		
		// cl is clamped to lng; if lng is larger, a box extends the base out to x = lng.
		if(lng<cl){
			cl=lng;
		}
		
		b1.x=cl;
		b1.y=(float)(cl*Math.tan(va));
		b1.z=(float)(cl*Math.tan(ha));
		b1.w=1.0f;

		b2.x=cl;
		b2.y=(float)(-cl*Math.tan(va));
		b2.z=(float)(cl*Math.tan(ha));
		b2.w=1.0f;
		
		b3.x=cl;
		b3.y=(float)(-cl*Math.tan(va));
		b3.z=(float)(-cl*Math.tan(ha));
		b3.w=1.0f;
		
		b4.x=cl;
		b4.y=(float)(cl*Math.tan(va));
		b4.z=(float)(-cl*Math.tan(ha));
		b4.w=1.0f;
		
		// Copies of the base corners moved to x = lng, forming the far face of the box.
		Vector4f b21=new Vector4f(b1);
		b21.x=lng;
		Vector4f b22=new Vector4f(b2);
		b22.x=lng;
		Vector4f b23=new Vector4f(b3);
		b23.x=lng;
		Vector4f b24=new Vector4f(b4);
		b24.x=lng;
		
		Matrix4f tr=new Matrix4f(g.getTransformation());
		Vector4f v=new Vector4f();
        //compute the intermediate repere
        tr.getColumn(0,v);
		if (Math.abs(v.z)<0.99){
                        v.z=v.x;
                        v.x=v.y;
                        v.y=-v.z;
                }else{
                        v.x=1;v.y=0;
                }
                v.z=0;v.normalize();
                tr.setColumn(2,v);

                v.set(
                        (tr.m10*tr.m22-tr.m12*tr.m20),
                        (-tr.m00*tr.m22+tr.m02*tr.m20),
                        (tr.m00*tr.m12-tr.m02*tr.m10),
                        0);
                tr.setColumn(1,v);
                //end computing
		
		tr.transform(summit);
		// The four lines from the apex and the four base edges are always drawn.
		tr.transform(b1);
		tr.transform(b2);
		tr.transform(b3);
		tr.transform(b4);
		
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(summit.x,summit.y,summit.z);
		gl.glVertex3d(b1.x,b1.y,b1.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(summit.x,summit.y,summit.z);
		gl.glVertex3d(b2.x,b2.y,b2.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(summit.x,summit.y,summit.z);
		gl.glVertex3d(b3.x,b3.y,b3.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(summit.x,summit.y,summit.z);
		gl.glVertex3d(b4.x,b4.y,b4.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(b1.x,b1.y,b1.z);
		gl.glVertex3d(b2.x,b2.y,b2.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(b2.x,b2.y,b2.z);
		gl.glVertex3d(b3.x,b3.y,b3.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(b3.x,b3.y,b3.z);
		gl.glVertex3d(b4.x,b4.y,b4.z);
		gl.glEnd();
		
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(b4.x,b4.y,b4.z);
		gl.glVertex3d(b1.x,b1.y,b1.z);
		gl.glEnd();
		
		// After clamping, lng is either equal to cl or larger, and the box is drawn only in the
		// larger case.
		if(lng>cl){
			tr.transform(b21);
			tr.transform(b22);
			tr.transform(b23);
			tr.transform(b24);
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b21.x,b21.y,b21.z);
			gl.glVertex3d(b22.x,b22.y,b22.z);
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b22.x,b22.y,b22.z);
			gl.glVertex3d(b23.x,b23.y,b23.z);				
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b23.x,b23.y,b23.z);
			gl.glVertex3d(b24.x,b24.y,b24.z);				
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b24.x,b24.y,b24.z);
			gl.glVertex3d(b21.x,b21.y,b21.z);				
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b1.x,b1.y,b1.z);
			gl.glVertex3d(b21.x,b21.y,b21.z);
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b2.x,b2.y,b2.z);
			gl.glVertex3d(b22.x,b22.y,b22.z);				
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b3.x,b3.y,b3.z);
			gl.glVertex3d(b23.x,b23.y,b23.z);				
			gl.glEnd();
			
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(b4.x,b4.y,b4.z);
			gl.glVertex3d(b24.x,b24.y,b24.z);				
			gl.glEnd();
		}
		
	}
	
private void drawBendedCone(GL2 gl,SimpleGeometry g,float va,float ha,float cl,float lng){
	
}
	
    @Override
    public int createSceneDisplayList(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        // Compiles an empty list; all drawing here comes from the selection list.
        int scene = gl.glGenLists(1);
        gl.glNewList(scene, GL2.GL_COMPILE);
        gl.glEndList();

        return scene;
    }

    /**
     * reacts to a global sketch event
     *
     * @param e
     */
    @Override
    public void sketchHappening(SketchEvent e) {
        super.sketchHappening(e);
        // Reacts only when exactly one item is added and it is a DigitalTerrainModel; anything
        // else gets only the superclass handling.
        if (e.getType().equals("items.added")) {
            Collection<Item> items = (Collection) e.getParameter();
            if (items != null && items.size() == 1) {
                Item i = items.iterator().next();

                Grid biggestGrid = null;
                if (i instanceof DigitalTerrainModel) {
                    Collection<Grid> subjects = new ArrayList<Grid>(getItems());
                    for (Grid grid : subjects) {
                        // Keeps the grid with the largest size, with ties keeping the first; with
                        // no items biggestGrid stays null and is still passed to centerOnTerrain.
                        if( ( biggestGrid == null ) || ( grid.getGridSize() > biggestGrid.getGridSize() ) )
                            biggestGrid = grid;
                    }

                    // reaction 1 : centering the scene around the grid
                    SceneCenterManager scm = (SceneCenterManager) model.getCenterManager();
                    scm.centerOnTerrain(biggestGrid);
                    // reaction 2 : activating the Sketcher
                    activate();
                    reset();
                }
            }
        }
    }

    @Override
    public InstantPanel getInstantPanel() {
        if (instantPanel == null) {
            instantPanel = new ConeSketcherPanel(this);
        }
        return instantPanel;
    }

	/**
	 * Draws an arc of angle radians as a line strip from startPoint, turning the direction about
	 * axis, and returns the segment count. When the count rounds to 0, it draws a straight line of
	 * the given length instead and returns 0.
	 */
	public int drawArc3d(GL2 gl, Vector3d center, double radius, Vector3d startPoint, Vector3d initialDirection, Vector3d axis, double angle, double length) {
		// one segment per ten degrees of arc
		int nbDeviations = (int) Math.abs(5.729577951308232 * angle);
		
		if( nbDeviations == 0 ) {
			gl.glBegin(GL2.GL_LINE_STRIP);
			gl.glVertex3d(startPoint.x, startPoint.y, startPoint.z);
			gl.glVertex3d(startPoint.x + length*initialDirection.x, startPoint.y + length*initialDirection.y, startPoint.z + length*initialDirection.z);
			gl.glEnd();
			return 0;
		}
		// At least six segments are used, e.g. angle 1 gives (int)5.73 = 5, which is raised to 6.
		if( nbDeviations < 6) nbDeviations = 6;
		Vector3d[] vertices = new Vector3d[(1 + nbDeviations)];
			Vector3d direction = new Vector3d(initialDirection);
			// Each segment is a chord of length 2*radius*sin(step/2), where step is angle divided
			// by the segment count; a negative radius gives the same length.
			double l = Math.abs(2 * radius * Math.sin((angle / nbDeviations) / 2.0));	
		// The first chord is turned half a step from the start direction, which is a chord's
		// direction on a circular arc; each later chord turns a full step more.
		AxisAngle4d rotation = new AxisAngle4d(axis, (angle / nbDeviations) / 2.0);
		Matrix4d matrix = new Matrix4d();
		matrix.setIdentity();
		matrix.setRotation(rotation);
		matrix.transform(direction);
		
		vertices[0] = new Vector3d(startPoint);
		vertices[1] = new Vector3d(vertices[0].x + (direction.x * l), vertices[0].y + (direction.y * l), vertices[0].z + (direction.z * l));

		rotation = new AxisAngle4d(axis, (angle / nbDeviations));
		matrix.setIdentity();
		matrix.setRotation(rotation);
		for( int i=2; i < (nbDeviations + 1); i++) {
			matrix.transform(direction);
			vertices[i] = new Vector3d(vertices[(i - 1)].x + (direction.x * l), vertices[(i - 1)].y + (direction.y * l), vertices[(i - 1)].z + (direction.z * l));
		}
		
		gl.glBegin(GL2.GL_LINE_STRIP);
		for( int i=0; i < (nbDeviations + 1); i++) {
			gl.glVertex3d(vertices[i].x, vertices[i].y, vertices[i].z);
		}
		gl.glEnd();
		
		return nbDeviations;
	}
}
