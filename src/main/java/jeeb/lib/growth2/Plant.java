/*
 * Plant holding an architecture tree with a plant root, plus geometry and mesh builders set up
 * with a tube shape for axes and a leaf mesh loaded from a symbol file. The seed bud's axis
 * becomes the root's first component. computeTo updates every plant component, then builds
 * geometry and mesh for the whole tree.
 */
package jeeb.lib.growth2;

import java.io.File;
import java.util.Collection;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.AssignableClassCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;

public class Plant {

	private ArchiTree topology;
	private DefaultGeometryBuilder geometryBuilder;
	private MeshBuilder meshBuilder;
	private double age = 0;
	
	@SuppressWarnings("deprecation")
	public Plant() {
		topology = new ArchiTree();
		topology.setRoot(new ArchiNode(ArchiType.PLANT));
		geometryBuilder = new DefaultGeometryBuilder();
		meshBuilder = new MeshBuilder();
		MeshBuilder.ExtrudeData extrudeTube = new MeshBuilder.ExtrudeData();
		extrudeTube.splineDegree = 0;
		extrudeTube.torsion = false;
		extrudeTube.shape = Mesh.makeCircle(8, 0.5);
		extrudeTube.closed = true;
		meshBuilder.setDefaultTube(Axis.AXIS_TYPE, extrudeTube);
		// The leaf mesh is read from a fixed local file each time a plant is built.
		File file = new File("D:/Mes Donnees/Simuls/Symboles/feucafe.smb");
		AmapPatternsMeshLoader loader = new AmapPatternsMeshLoader(file);
		meshBuilder.setDefaultMesh(Leaf.LEAF_TYPE, loader.load());
	}
	
	public DefaultGeometryBuilder getGeometry() {
		return geometryBuilder;
	}
	
	public MeshBuilder getMeshBuilder() {
		return meshBuilder;
	}
	
	public double getAge() {
		return age;
	}
	
	public void setGeometryBuilder(DefaultGeometryBuilder geometryBuilder) {
		this.geometryBuilder = geometryBuilder;
	}
	
	public void setSeedBud(Bud bud) {
		try {
			topology.getRoot().addComponent(bud.getAxis());
		} catch (ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
	}
	
	public void computeTo(double date) {
		age = date;
		// Assumes setSeedBud has already been called, because the root's first component is cast
		// to Axis; the root's Age is that axis's age, not the date.
		topology.getRoot().set("Age",((Axis)topology.getRoot().getFirstComponent()).getAge());
		update();
		// Geometry and mesh come after the update, so they reflect the attributes just set and the
		// pruning just done.
		geometryBuilder.computeGeometry(topology);
		meshBuilder.computeMesh(topology);
	}
	
	protected void update() {
		try {
			Collection<ArchiNode> pComponents = topology.getRoot().getDescendants(new AssignableClassCondition(PlantComponent.class));
			for(ArchiNode n : pComponents) {
				((PlantComponent)n).update();
			}
		} catch (ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
	}
	
	public ArchiTree getTopology() {
		return topology;
	}

}
