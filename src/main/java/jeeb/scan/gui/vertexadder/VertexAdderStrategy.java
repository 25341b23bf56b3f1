/*
 * Contract for vertex-building strategies: a name used as the list and Settings key, a
 * configuration panel, and getVertex, which builds a vertex from three points.
 */
package jeeb.scan.gui.vertexadder;

import java.awt.event.ActionEvent;

import javax.vecmath.Point3d;

import jeeb.lib.util.InstantConfigurable;
import jeeb.lib.util.InstantPanel;
import jeeb.scan.app.Scan;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.preview.Preview;

public interface VertexAdderStrategy extends InstantConfigurable {

	public String getName();
	
	public InstantPanel getInstantPanel();
	
	public void actionPerformed(ActionEvent e);
	
	/**
	 * editedVertex is null when adding a vertex and is the selected vertex when an edit is rerun.
	 */
	public Vertex getVertex(VertexAdder vertexAdder, Scan parent, Point3d pointA, Point3d pointB, Point3d pointC, Vertex referenceVertex, Preview preview, Vertex editedVertex);
	
}
