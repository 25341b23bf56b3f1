/*
 * Holds a list of Nodes and their bounding box, which is built once from every point of every
 * node's mesh when the Scene is created. getArea returns the box's xy footprint, which MeshVolume
 * uses to size its pixels. setPlotXYSizes can overwrite the xy limits afterwards.
 */
package jeeb.workspace.archimede.archimed1tests.structure;

import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimede.archimed1tests.util.BoundingBox;

public class Scene
{
  private List<Node> nodes;
  private BoundingBox boundingBox;

  public Scene(List<Node> nodes)
  {
    this.nodes = nodes;
    // The box is computed only here, so later changes to the node list or meshes are not
    // reflected.
    updateBoundingBox();
  }

  private void updateBoundingBox()
  {
    boundingBox = new BoundingBox();
    for(Node n : nodes)
    {
      SimpleMesh m = n.getMesh();
      Point3f[] points = m.getPoints();
      for(int i=0; i<points.length; i++)
      {
    	boundingBox.update(points[i]);
      }
    }
  }
  
  /**
   * xMin supplies both the minimum x and y, and xMax both maximums. The z limits are left as they
   * were.
   */
  public void setPlotXYSizes(Point2f xMin, Point2f xMax) {
	boundingBox.getMin().x = xMin.x;
	boundingBox.getMin().y = xMin.y;
	boundingBox.getMax().x = xMax.x;
	boundingBox.getMax().y = xMax.y;
}
  
  public float getArea() {
	// A box from (0,0) to (10,9) gives an area of 10 * 9 = 90.
	return (boundingBox.getMax().x-boundingBox.getMin().x) * (boundingBox.getMax().y-boundingBox.getMin().y);
  }
  
  public List<Node> getNodes()
  {
    return nodes;
  }

  /**
   * @return the boundingBox
   */
  public BoundingBox getBoundingBox()
  {
    return this.boundingBox;
  }

}
