/*
 * Contract shared by the shape models: trim by height, rescale into a box, then build a Mesh and
 * report its bounding box.
 */
package jeeb.workspace.archimede.archimed1tests.canopy.treeshapes;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public abstract class ShapeModel {

    public abstract Mesh getMesh();

    public abstract BoundingBox3f getBoundingBox();

    public abstract void cutAbove(float z);

    public abstract void cutBelow(float z);

    public abstract void fitInBoundingBox(BoundingBox3f bb);

}
