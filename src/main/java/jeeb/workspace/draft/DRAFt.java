/*
 * Command-line driver for the plant model. run reads a parameter file, and init builds a root
 * collet with one trunk axis holding the seed sugar. runTo advances the default simulator to each
 * output age, then rebuilds geometry and meshes for the plant. The plant field is shared by all
 * methods; setPlant swaps it and has each bud re-register the events it recorded. OPF files are
 * written only when main gets three arguments.
 */
package jeeb.workspace.draft;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.InsertionAnglesOrderDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.Log;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;
import jeeb.lib.util.serial.Reader;
import jeeb.lib.util.serial.XStreamReader;

public class DRAFt extends Processor implements Serializable {

	private DRAFtPlant plant;
	private DRAFtPlant racines;
	private boolean opf = false;

	public DRAFt() {
		plant = new DRAFtPlant();
		racines = new DRAFtPlant();
		plant.setEditable(false);
		racines.setEditable(false);

	}

	public DRAFtPlant getplant(){
		return plant;

	}

	/**
	 * Applies the parameters to the first scale-2 node under the root only; DRAFtAxe.setParam then
	 * carries them down to the axes below it. An empty result changes nothing.
	 */
	public void setParam(DRAFtParam p) {
		Collection<ArchiNode> l;
		try {
			l = plant.getRoot().getDescendants(new EqualScaleCondition(2));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Iterator<ArchiNode> iter = l.iterator();
		if (iter.hasNext()) {
			DRAFtAxe r = (DRAFtAxe)iter.next();
			r.setParam(p);
		}
	}

	/**
	 * Re-initialises the default simulator, then has the first scale-2 axis and its descendants
	 * re-register the events their buds recorded as text.
	 */
	public void setPlant(DRAFtPlant plant) {
		this.plant = plant;

		Collection<ArchiNode> l;
		try {
			l = plant.getRoot().getDescendants(new EqualScaleCondition(2));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		Scheduler.getDefaultSimulator().init();

		Iterator<ArchiNode> iter = l.iterator();
		if (iter.hasNext()) {
			DRAFtAxe r = (DRAFtAxe)iter.next();
			r.registerBorneBudEvents();
		}

	}

	/**
	 * Any failure while loading meshes, building geometry or writing is logged and the method
	 * returns normally, so run goes on with the next step.
	 */
	public void  runTo(double age) {
		try {
			Scheduler.getDefaultSimulator().startTo(age);
			DefaultGeometryBuilder d = new DefaultGeometryBuilder();
			InsertionAnglesOrderDelegate od = new InsertionAnglesOrderDelegate();
			// Insertion angles by order: 60 degrees for orders 2 and 3, 30 for order 4. Phyllotaxy
			// is 137.5 degrees for orders 2 and 3 and 90 for order 4.
			HashMap<Integer, Float> odi = new HashMap<Integer, Float>();
			odi.put(2, 60.0f);
			odi.put(3, 60.0f);
			odi.put(4, 30.0f);

			HashMap<Integer, Float> odp = new HashMap<Integer, Float>();
			odp.put(2, 137.5f);
			odp.put(3, 137.5f);
			odp.put(4, 90.0f);
			od.defaultOrderInsertionAngle = odi;
			od.defaultOrderPhyllotaxyAngle = odp;
			d.setInsertionAnglesDelegate(od);

			AmapPatternsMeshLoader amb = new AmapPatternsMeshLoader("./data/smb/entn105.smb");
			Mesh m = amb.load();

			MeshMaterial mat = new MeshMaterial();

			float cf[] = new float[3];
			cf[0] = 0.2f;
			cf[1] = 0.1f;
			cf[2] = 0;
			mat.setAmbiant(cf);
			mat.setEmission(cf);
			mat.setDiffuse(cf);
			mat.setSpecular(cf);

			m.setMaterial(mat);

			MeshBuilder meshBuilder = new MeshBuilder();
			meshBuilder.setDefaultMesh(DRAFtType.SEGMENT, m);
			meshBuilder.setDefaultMesh(DRAFtType.SHOOT, m);

			AmapPatternsMeshLoader aml = new AmapPatternsMeshLoader("./data/smb/feui126.smb");
			Mesh l = aml.load();

			meshBuilder.setDefaultMesh(DRAFtType.LEAF, l);

			// Leaves are added only when the trunk bud's parameters have verbose set.
			if (((DRAFtAxe)plant.getTrunk()).getBud().getParam().verbose)
				plant.addLeaves();

			d.computeGeometry(plant);
			meshBuilder.computeMesh(plant);

			if (opf) {
				DRAFtAxe a = (DRAFtAxe) (plant.getTrunk());
				// The age is truncated to an integer, so plantName Default at age 4.5 gives
				// Default_4.opf in the home directory.
				System.out.println("output to "+System.getProperty("user.home")+"/"+a.getBud().getParam().plantName+"_"+(int)age+".opf");
				OPFWriterV2 f = new OPFWriterV2(System.getProperty("user.home")+"/"+a.getBud().getParam().plantName+"_"+(int)age+".opf");
				f.save(plant);

				System.out.println("end geometry at "+age);
			}


		} catch (Exception e) {
			Log.println(Log.ERROR, "DRAFt.runTo ()", "Could not build geometry or write output at age " + age, e);
		}
	}


	public void run(String sparam, double age) {
		this.run(sparam, age, age);
	}

	public void init(DRAFtParam param, double age, double step) {

		// This local shadows the plant field; the collet becomes the root of the field's plant.
		DRSFtCollet plant = new DRSFtCollet(ArchiType.PLANT);
		this.plant.setRoot(plant);
		// Set up before the trunk, whose bud registers its first event while it is being
		// constructed.
		Scheduler sched = new Scheduler();
		sched.setDefaultSimulator(sched);

		// The trunk is born at time 1.0, and its bud receives the seed sugar Q0.
		DRAFtAxe trunk = new DRAFtAxe(1.0, param);
		this.plant.addComponent(plant, trunk);
		trunk.getBud().setSugar(param.Q0);

		new DRAFtPhysio(this.plant, param);

	}

	public void init(String sparam, double age, double step) {
		DRAFtParam	param = new DRAFtParam();
		Reader r = new  XStreamReader(sparam);
		try {
			param = (DRAFtParam)r.readObject();
		} catch (Exception e) {
			Log.println(Log.ERROR, "DigR param file ", e.toString(), e);
			return;
		}

		init(param, age, step);
	}

	/**
	 * Outputs at step, 2*step and so on up to age, then once more at age if the last step fell
	 * short. For example, age 5 with step 2 runs at 2, 4 and 5, while the two-argument run passes
	 * age as step and runs once.
	 */
	public void run(String sparam, double age, double step) {
		this.init(sparam, age, step);
		// A failed parameter read leaves the root unset, which stops the run here.
		if (this.plant.getRoot() == null)
			return;

		double cur = step;
		for (; cur <= age; cur += step)
			runTo(cur);
		// last output step fell short of the final age
		if (cur - step < age)
			runTo(age);
	}

	// Called by the Scheduler.
	@Override
	public void process(ScheduledEvent o) {
	}

	public static void usage() {
		System.out.println("usage : DRAFt paramFile age step");
		System.out.println("        paranFile : name of parameter file to load");
		System.out.println("        age : simulation time");
		System.out.println("        step : output step");

	}

	/**	Command line start of the DRAFt model
	*/

	public static void main(String[] args) {
		DRAFt dr = new DRAFt();
		// Three arguments enable OPF output with the given step; two arguments run once at the
		// given age and write no file.
		if (args.length > 2) {
			dr.opf = true;
			dr.run(args[0], Double.parseDouble(args[1]), Double.parseDouble(args[2]));
		} else if (args.length > 1)
			dr.run(args[0], Double.parseDouble(args[1]));
		else
			usage();
	}

}
