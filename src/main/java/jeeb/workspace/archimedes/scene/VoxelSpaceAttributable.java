package jeeb.workspace.archimedes.scene;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.tests.MeshCutting;

/**
 * An axis-aligned grid over a bounding box, with splitting voxels per axis and named float
 * attributes per voxel.
 */
public class VoxelSpaceAttributable {

    private BoundingBox3f boundingBox;
    private Point3f boundingBoxSize;

    private Point3f voxelSize;

    private Point3i splitting;

    public ArrayList<Attribute> attributes = new ArrayList<Attribute>();

    private boolean toric = false;
    private boolean finite = false;

    /**
     * The array is sized from splitting when the attribute is created and never resized
     * afterwards. Values are stored as Float, and doubles passed in are narrowed to float.
     */
    public class Attribute {

        Object[][][] attribute;
        String name;

        public Attribute (String name, Point3i splitting) {

            this.name = name;

            // each attribut is a 3 dim object to describe the
            // attribute and the voxelspace is constructed from the BoundingBox

            attribute = new Float[splitting.x][splitting.y][splitting.z];
            // Every cell starts at 0, so getValue and addValue never unbox a null.
            for (int i = 0; i < splitting.x; i++) {
                for (int j = 0; j < splitting.y; j++) {
                    for (int k = 0; k < splitting.z; k++) {
                        attribute[i][j][k] = new Float (0);
                    }
                }
            }
        }

        public float getValue (int i, int j, int k) {
            return (Float) attribute[i][j][k];
        }

        public void setValue (double value, Point3i id) {
            attribute[id.x][id.y][id.z] = (float) value;
        }

        public void addValue (double val, Point3i id) {
            float sum = (Float) attribute[id.x][id.y][id.z];
            sum = (float) (sum + val);
            attribute[id.x][id.y][id.z] = sum;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * Constructor
     * 
     * @param bb
     *        BoundingBox of the scene
     * @param splitting
     *        Number of voxel we want for each direction (x, y and z)
     */
    public VoxelSpaceAttributable (BoundingBox3f bb, Point3i splitting)
    {
        this.boundingBox = bb;
        this.boundingBoxSize = new Point3f (bb.max);
        boundingBoxSize.sub (bb.min);

        this.splitting = splitting;

        // Each voxel is the box size divided by the count per axis. For example, a 10 x 4 x 2 box
        // with splitting (5,2,1) gives 2 x 2 x 2 voxels.
        voxelSize = new Point3f (boundingBoxSize.x / splitting.x, boundingBoxSize.y / splitting.y, boundingBoxSize.z / splitting.z);
    }

    /**
     * Constructor
     * 
     * @param bb
     *        BoundingBox of the scene
     * @param numberOfVoxels
     *        Number of voxel we want (the best will be done to fit with the
     *        bounding box while being as cubical as possible)
     */
    public VoxelSpaceAttributable (BoundingBox3f bb, int numberOfVoxels)
    {
        this.boundingBox = bb;
        this.boundingBoxSize = new Point3f (bb.max);
        boundingBoxSize.sub (bb.min);

        setDefaultSpliting (numberOfVoxels);

        voxelSize = new Point3f (boundingBoxSize.x / splitting.x, boundingBoxSize.y / splitting.y, boundingBoxSize.z / splitting.z);
    }

    /**
     * Calculate the most appropriate splitting numbers depending on the size of
     * the bounding box in order to get an approximate number of voxels while
     * being congruent with the given bounding box.
     * 
     * @param numberOfVoxels
     *        approximate number of voxels
     */
    public void setDefaultSpliting(int numberOfVoxels)
    {
        // Splits the box into cubes of roughly volume/N each. For example, 10 x 4 x 2 = 80 with N
        // = 10 gives edge 2 and splitting (5,2,1). An axis thinner than half an edge still gets 1.
        // Calling this after construction leaves voxelSize and existing attributes on the old
        // splitting.
        double volumeVoxel = (boundingBoxSize.x * boundingBoxSize.y * boundingBoxSize.z) / numberOfVoxels;

        double edge = Math.cbrt(volumeVoxel);

        int nVx = Math.max (1, (int) (boundingBoxSize.x / edge + 0.5));
        int nVy = Math.max (1, (int) (boundingBoxSize.y / edge + 0.5));
        int nVz = Math.max (1, (int) (boundingBoxSize.z / edge + 0.5));

        this.splitting = new Point3i (nVx, nVy, nVz);
    }

    /**
     * Gives the x and y index of the box-sized tile holding the point, with z always 0. The floor
     * makes points below min negative: x = 25 with min 0 and size 10 gives 2, and x = -1 gives -1.
     */
    public Point3i getSceneIndices (Point3f point) {

        Point3f pt = new Point3f (point);
        pt.sub (boundingBox.getMin());

        double x = (pt.x / boundingBoxSize.x);
        double y = (pt.y / boundingBoxSize.y);

        return new Point3i ((int) Math.floor (x), (int) Math.floor (y), 0);
    }

    /**
     * Get the indice of the voxel in which lies the given point.
     * 
     * @param point
     *        the point we want its voxel
     * @return indice of the voxel in which lies the given point
     */
    public Point3i getVoxelIndices (Point3f point) {

        Point3f pt = new Point3f (point);
        pt.sub (boundingBox.getMin());

        // The floor rounds down. A point below min therefore gets a negative index, and a point
        // on the max face belongs to the last voxel.
        int x = Math.min ((int) Math.floor (pt.x / voxelSize.x), splitting.x - 1);
        int y = Math.min ((int) Math.floor (pt.y / voxelSize.y), splitting.y - 1);
        int z = Math.min ((int) Math.floor (pt.z / voxelSize.z), splitting.z - 1);


        if (x < 0 || y < 0 || z < 0) return null;
        if (pt.x > boundingBoxSize.x || pt.y > boundingBoxSize.y || pt.z > boundingBoxSize.z) return null;

        return new Point3i (x, y, z);
    }

    /**
     * Get the indice of the voxel in which lies the given point.
     * 
     * @param point
     *        the point we want its voxel
     * 
     * @param recover
     *        make the point catchable by putting it inside if needed
     * 
     * @return indice of the voxel in which lies the given point
     */
    public Point3i getVoxelIndices (Point3f point, boolean recover)
    {

        if (recover)
            return getVoxelIndices (recoverPoint(point));

        return getVoxelIndices(point);
    }

    /**
     * Put the point inside the boundingBox if needed.
     * 
     * @param point
     *        the point we want to be into the boundingBox
     * @return point inside the boundingBox
     */
    private Point3f recoverPoint(Point3f point)
    {

        // Moves x and y outside the box, or on its min face, to the middle of the edge voxel; z is
        // left as it is. getVoxelIndices can therefore still return null for z.
        Point3f recovered = new Point3f (point);
        recovered.sub (boundingBox.getMin());

        if (recovered.x <= 0)
            recovered.setX (voxelSize.x / 2.f);
        else if (recovered.x >= boundingBoxSize.x)
            recovered.setX (boundingBoxSize.x - (voxelSize.x / 2.f));

        if (recovered.y <= 0)
            recovered.setY (voxelSize.y / 2.f);
        else if (recovered.y >= boundingBoxSize.y)
            recovered.setY (boundingBoxSize.y - (voxelSize.y / 2.f));

        recovered.add (boundingBox.getMin());

        return recovered;
    }

    /**
     * Get the indices of the voxels intersected by the bounding box
     * 
     * @param bbox
     *        the bounding box we want to know its intersection with the voxels
     * @return array of indices ow the voxels intersected by the bounding box in
     *         parameter
     */
    public Point3i[] getVoxelIndices (BoundingBox3f bbox)
    {
        ArrayList<Point3i> indexList = new ArrayList<Point3i>();

        // Either result is null when that corner's z lies outside the grid, so bbox z must lie
        // within the grid.
        Point3i min = getVoxelIndices (recoverPoint(bbox.getMin()));
        Point3i max = getVoxelIndices (recoverPoint(bbox.getMax()));

        // Bounds are inclusive, so every voxel touched by bbox is listed.
        for (int X = min.x; X <= max.x; X++) {
            for (int Y = min.y; Y <= max.y; Y++) {
                for (int Z = min.z; Z <= max.z; Z++) {
                    indexList.add (new Point3i (X, Y, Z));
                }
            }
        }
        return indexList.toArray (new Point3i[indexList.size()]);
    }

    /**
     * Get the position of the bottom corner (smallest x, y and z) of a voxel
     * from his indices.
     * 
     * @param voxel
     *        indices of the voxel we want its position
     * @return corner of the given voxel with the smallest x, y and z
     */
    public Point3f getVoxelInfCorner (Point3i voxel)
    {
        Point3f corner = new Point3f(voxel.x * voxelSize.x, voxel.y * voxelSize.y, voxel.z * voxelSize.z);
        corner.add (boundingBox.getMin());

        return corner;
    }

    /**
     * Get the position of the top corner (greatest x, y and z) of a voxel from
     * his indices.
     * 
     * @param voxel
     *        indices of the voxel we want its position
     * @return corner of the given voxel with the greatest x, y and z
     */
    public Point3f getVoxelSupCorner (Point3i voxel)
    {
        Point3f corner = new Point3f((voxel.x + 1) * voxelSize.x, (voxel.y + 1) * voxelSize.y, (voxel.z + 1) * voxelSize.z);
        corner.add (boundingBox.getMin());

        return corner;
    }

    /**
     * Get a point inside the BoundingBox corresponding to the point given for a
     * toric voxelSpace.
     * 
     * @param point
     *        the point we want the equivalent inside the BoundingBox
     * @return a point inside the BoundingBox the equivalent of the given point
     */
    public Point3f getRelativePoint (Point3f point)
    {
        // Wraps x and y into the box, and z is kept. Java's % keeps the sign, hence the
        // correction: -2.5 % 10 gives -2.5, which becomes 7.5. Fractions are kept, so
        // 12.7 becomes 2.7.
        Point3f relativePoint = new Point3f (point);
        relativePoint.sub (boundingBox.getMin());
        relativePoint.x = relativePoint.x % boundingBoxSize.x;
        if (relativePoint.x < 0) relativePoint.x = relativePoint.x + boundingBoxSize.x;

        relativePoint.y = relativePoint.y % boundingBoxSize.y;
        if (relativePoint.y < 0) relativePoint.y = relativePoint.y + boundingBoxSize.y;
        relativePoint.add (boundingBox.getMin());

        return relativePoint;
    }

    public BoundingBox3f getBoundingBox()
    {
        return boundingBox;
    }

    public Point3i getSplitting()
    {
        return splitting;
    }

    public boolean isToric()
    {
        return toric;
    }

    public boolean isFinite()
    {
        return finite;
    }

    public Point3f getBoundingBoxSize()
    {
        return boundingBoxSize;
    }

    public Point3f getVoxelSize()
    {
        return voxelSize;
    }

    /**
     * Adds a new attribute with a name. It will create a voxel float attribute
     * with values initialized to 0
     * 
     * @param attributeName
     *        name of the new attribute
     * @return the newly created Attribute
     */
    private Attribute createAttribute (String attributeName)
    {
        Attribute att = new Attribute (attributeName, splitting);
        attributes.add (att);

        return att;
    }

    /**
     * Returns the area of a facet of a polygon mesh.
     * 
     * @param mesh
     *        the mesh
     * @param facet
     *        index of the facet in the paths
     * @return the area of the path
     */
    public static float getFacetArea (SimpleMesh mesh, int facet)
    {
        // Fans triangles from vertex 0 and sums half the cross-product lengths. This matches the
        // polygon area for convex planar facets; for example, a unit square gives 0.5 + 0.5 = 1.
        // Paths with fewer than 3 indices give 0.
        int[] path = mesh.getPaths()[facet];
        Point3f[] points = mesh.getPoints();

        float area = 0.f;

        if (path.length > 2) {
            Vector3f vec1 = new Vector3f (points[path[1]]);
            vec1.sub (points[path[0]]);
            for (int p = 2; p < path.length; p++) {
                Vector3f vec2 = new Vector3f (points[path[p]]);
                vec2.sub (points[path[0]]);

                Vector3f vec3 = new Vector3f();
                vec3.cross (vec1, vec2);
                area += (vec3.length() / 2.f);
                vec1 = vec2;
            }
        }
        return area;
    }

    /**
     * Cuts in x, then y, then z, each cut feeding the next. Any exception returns null, so callers
     * must check the result.
     */
    public SimpleMesh precutMesh (SimpleMesh sMesh) {

        Mesh mesh = new Mesh (sMesh);

        try {

            for (int i = 0; i < splitting.x; i++) {
                float x = boundingBox.getMin().x + i * voxelSize.x;
                mesh = MeshCutting.cutAtX (mesh, x);
            }

            for (int j = 0; j < splitting.y; j++) {
                float y = boundingBox.getMin().y + j * voxelSize.y;
                mesh = MeshCutting.cutAtY (mesh, y);
            }

            for (int k = 0; k < splitting.z; k++) {
                float z = boundingBox.getMin().z + k * voxelSize.z;
                mesh = MeshCutting.cutAtZ (mesh, z);
            }
        } catch (Exception e) {
            return null;
        }


        return new SimpleMesh (mesh);
    }

    /**
     * Simple tests of the methods
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        OPFLoader loaderOpf = new OPFLoader ("./data/opf/mod_Rauh_14.opf");

        ArchiTree tree = null;

        try {
            tree = loaderOpf.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BoundingBox3f bb = new BoundingBox3f (tree.getBBox());
        System.out.println ("bb min:\t" + bb.getMin());
        System.out.println ("bb max:\t" + bb.getMax());

        int numberOfVoxels = 5000;

        VoxelSpaceAttributable vs = new VoxelSpaceAttributable (bb, numberOfVoxels);

        Point3i maxIndices = vs.getSplitting();

        System.out.println (maxIndices);
        System.out.println (vs.getBoundingBoxSize());
        System.out.println (vs.getVoxelSize());

        Attribute area = vs.createAttribute ("Area");

        Collection<ArchiNode> nodes = tree.getNodes();

        for (ArchiNode nd : nodes) {

            SimpleMesh mesh = null;

            SimpleGeometry sg = nd.getGeometry();
            if (sg != null && nd.getMesh() != null) {
                mesh = sg.getTransformedMesh();

                mesh = vs.precutMesh (mesh);
                if (mesh != null) {

                    int[][] paths = mesh.getPaths();
                    Point3f[] pts = mesh.getPoints();

                    System.out.println (nd.getType());
                    for (int f = 0; f < paths.length; f++) {

                        // The vertex average, e.g. (0,0,0), (2,0,0), (0,2,0) gives (2/3, 2/3, 0).
                        // The whole facet area goes to the voxel holding it.
                        Point3f barycentre = new Point3f (pts[paths[f][0]]);

                        for (int p = 1; p < paths[f].length; p++) {

                            barycentre.add (pts[paths[f][p]]);
                        }
                        barycentre.scale (1.f / paths[f].length);

                        // Null outside the grid, so such facets add nothing.
                        Point3i ijk = vs.getVoxelIndices (barycentre);

                        float facetArea = getFacetArea (mesh, f);

                        if (ijk != null) {

                            area.addValue (facetArea, ijk);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < vs.splitting.x; i++)
            for (int j = 0; j < vs.splitting.y; j++)
                for (int k = 0; k < vs.splitting.z; k++)
                    System.out.println (i + "\t" + j + "\t" + k + "\t" + area.getValue (i, j, k));

    }

}
