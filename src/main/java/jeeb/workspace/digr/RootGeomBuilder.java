/*
 * Builds the 3D geometry and meshes of a simulated root tree at one scheduled time and saves the
 * tree as an OPF file in the user's home directory. The constructor queues one event on the
 * inherited scheduler at time step. When that event fires, process sets up the geometry and mesh
 * builders from the root parameters and computes geometry for the whole tree. If soil is enabled,
 * it also moves each scale-2 root's bud to the tip of its last segment, and then writes the tree
 * out.
 */
package jeeb.workspace.digr;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Vector4f;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;

public class RootGeomBuilder extends Processor implements Serializable {

	/**
	 * Marker event subclass with no members of its own; the constructor schedules one instance of
	 * it.
	 */
	private static class RootGeomEvent extends ScheduledEvent {

	}
	
	private ArchiTree rootSystem;

	/**
	 * Simulation time at which the geometry event fires.
	 */
	private double step;

	public RootGeomBuilder(ArchiTree rootSystem, double step) {
		this.rootSystem = rootSystem;
		this.step = step;
		// This queued event is what calls process at time step.
		RootGeomEvent e = new RootGeomEvent();
		e.setTime(step);
		e.setPriority(99999);
		e.setProcess(this);
		scheduler.add(e);
	}
	
	public void process(ScheduledEvent e) {
			
		DefaultGeometryBuilder geometryBuilder=new DefaultGeometryBuilder();
		geometryBuilder.setResetPositionOrientation(false);
		geometryBuilder.getAllometryDelegate().defaultWidth=0.1f;
		geometryBuilder.getAllometryDelegate().defaultLength=0f;
		
		// The parameters come from the bud of the tree root's first component, which must be a
		// Root or the cast fails.
		Root r=(Root)rootSystem.getRoot().getFirstComponent();
		DigRParam p=r.getBud().getParam();

		MeshBuilder meshBuilder=new MeshBuilder();
		// Registers each root type's mesh as the default for its stype before computeMesh runs.
		for (DigRParam.RootType rt:p.rootTypes)
			meshBuilder.setDefaultMesh(rt.stype,rt.mesh);

		r.set("XEuler",0);
		r.set("YEuler",180);
		r.set("ZEuler",0);
		
		// The Euler attributes are set first so the 180-degree Y rotation is in place when r's
		// geometry is computed; tree-wide geometry and meshes follow, and the soil step below
		// reads that geometry.
		r.computeGeometry(null,geometryBuilder);
		
		geometryBuilder.computeGeometry(rootSystem);
		meshBuilder.computeMesh(rootSystem);
		
		
		if (p.withSoil){
			//push under the soil
				Collection<ArchiNode> descendants;
				try{
					// If listing the scale-2 descendants throws, the trace is printed and process
					// returns, so no file is written.
					descendants=rootSystem.getRoot().getDescendants(new EqualScaleCondition(2));
				}catch(Exception ex){ex.printStackTrace();return;}
				Iterator<ArchiNode> iter=descendants.iterator();
				while(iter.hasNext()){
					Root root=(Root)iter.next();
					// A root with no components falls back to its previous node.
					ArchiNode last=root.getLastComponent();
					if (last==null)
						last=root.getPrevious();
					// A root without a usable segment is skipped and keeps its position.
					if (last==null)continue;
					
					SimpleGeometry g=last.getGeometry();
					if (g==null) continue;
					// Segment tip is position plus direction scaled by length, e.g. position
					// (0,0,-5), direction (0,0,-1) and length 2 give (0,0,-7).
					Vector4f pos=new Vector4f(g.getDirection(false));
					pos.scale(g.getLength());
					pos.add(g.getPosition());
					
					root.getBud().Position(pos);
				}
			
		}
		

		System.out.println("output to "+System.getProperty("user.home")+"/"+
				r.getBud().getParam().plantName+"_"+((int)e.time())+"_"+
					r.getBud().getParam().seed +".opf");
		// Path is home/plantName_time_seed.opf with time truncated to an int, e.g. plant A, time
		// 30.7, seed 3 gives A_30_3.opf.
		OPFWriterV2 writer=new OPFWriterV2(
				System.getProperty("user.home")+"/"+
				r.getBud().getParam().plantName+"_"+((int)e.time())+"_"+
					r.getBud().getParam().seed +".opf");		
		writer.save(rootSystem);	

	System.out.println("end geometry at "+e.time());
	
	}

}
