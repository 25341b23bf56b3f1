/*
 * Runs a plant growth simulation and turns its result into 3D geometry. init builds a plant root
 * carrying one aerial axis and one root axis, attaches the aerial, root and exchange physiology
 * objects, and installs a fresh Scheduler as the default simulator. run then calls runTo once per
 * output step. Each runTo advances that shared simulator to the given age, computes insertion and
 * phyllotaxy angles and meshes for the whole plant, and can write an OPF file. setParam and
 * setPlant act only on the first scale-2 descendant of the root.
 */
package jeeb.workspace.doubleDraft;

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
import jeeb.lib.util.scheduler.Scheduler;
import jeeb.lib.util.serial.Reader;
import jeeb.lib.util.serial.XStreamReader;

public class DoubleDraft implements Serializable {

    private DoubleDraftPlant plant;
    private boolean opf = false;

    public static void usage() {
        System.out.println("usage : DRAFt paramFile age step");
        System.out
                .println("        paranFile : name of parameter file to load");
        System.out.println("        age : simulation time");
        System.out.println("        step : output step");
    }

    public DoubleDraft() {
        plant = new DoubleDraftPlant();
        plant.setEditable(false);
    }

    public DoubleDraftPlant getplant() {
        return plant;
    }

    /**
     * Only the first node found at scale 2 receives the parameters, and it must be a
     * DoubleDrafttAxe or the cast fails. If the lookup throws, the error is printed and nothing
     * changes.
     */
    public void setParam(DoubleDraftParam param) {
        Collection<ArchiNode> l;
        try {
            l = plant.getRoot().getDescendants(new EqualScaleCondition(2));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Iterator<ArchiNode> iter = l.iterator();
        if (iter.hasNext()) {
            DoubleDrafttAxe r = (DoubleDrafttAxe) iter.next();
            r.setParam(param);
        }
    }

    /**
     * The new plant is stored before the lookup, so if the lookup throws, the plant has already
     * been replaced but the simulator has not been reset. On success, the default simulator is
     * re-initialised before the bud events of the first scale-2 axis are registered.
     */
    public void setPlant(DoubleDraftPlant plant) {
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
            DoubleDrafttAxe r = (DoubleDrafttAxe) iter.next();
            r.registerBorneBudEvents();
        }
    }

    /**
     * Any exception in this method is logged and swallowed, so one failed step does not stop the
     * loop in run.
     */
    public void runTo(double age) {
        try {
            Scheduler.getDefaultSimulator().startTo(age);

            // compute geometry
            DefaultGeometryBuilder d = new DefaultGeometryBuilder();
            InsertionAnglesOrderDelegate od = new InsertionAnglesOrderDelegate();
            // Both angle maps are keyed by branching order: orders 2 and 3 get insertion 60 and
            // phyllotaxy 137.5, while order 4 gets insertion 30 and phyllotaxy 90.
            HashMap<Integer, Float> odi = new HashMap<Integer, Float>();
            odi.put(2, 60.f);
            odi.put(3, 60.f);
            odi.put(4, 30.f);
            HashMap<Integer, Float> odp = new HashMap<Integer, Float>();
            odp.put(2, 137.5f);
            odp.put(3, 137.5f);
            odp.put(4, 90.f);
            od.defaultOrderInsertionAngle = odi;
            od.defaultOrderPhyllotaxyAngle = odp;
            d.setInsertionAnglesDelegate(od);

            // Mesh paths are relative, so they resolve against the process working directory.
            AmapPatternsMeshLoader amb = new AmapPatternsMeshLoader(
                    "./data/smb/entn105.smb");
            Mesh m = amb.load();
            MeshMaterial mat = new MeshMaterial();
            // The same colour array is used for all four material components, and the resulting
            // mesh is shared by both SEGMENT and SHOOT.
            float[] cf = new float[3];
            cf[0] = .1f;
            cf[1] = .1f;
            cf[2] = .0f;
            mat.setAmbiant(cf);
            mat.setEmission(cf);
            mat.setDiffuse(cf);
            mat.setSpecular(cf);
            m.setMaterial(mat);

            MeshBuilder meshBuilder = new MeshBuilder();
            meshBuilder.setDefaultMesh(DoubleDraftType.SEGMENT, m);
            meshBuilder.setDefaultMesh(DoubleDraftType.SHOOT, m);
            AmapPatternsMeshLoader aml = new AmapPatternsMeshLoader(
                    "./data/smb/feui126.smb");
            Mesh l = aml.load();
            meshBuilder.setDefaultMesh(DoubleDraftType.LEAF, l);
            // Leaves are added only when both the leaf flag and the verbose flag are set on the
            // trunk bud's parameters.
            if (((DoubleDrafttAxe) plant.getTrunk()).getBud().getParam().leaf
                    && ((DoubleDrafttAxe) plant.getTrunk()).getBud().getParam().verbose)
                plant.addLeaves();
            // Geometry must be computed before meshes are built from it.
            d.computeGeometry(plant);
            meshBuilder.computeMesh(plant);

            if (opf) {
                DoubleDrafttAxe a = (DoubleDrafttAxe) plant.getTrunk();
                // The age is truncated in the file name, so age 12.7 is written to
                // plantName_12.opf in the user's home directory.
                System.out.println("output to "
                        + System.getProperty("user.home") + "/"
                        + a.getBud().getParam().plantName + "_"
                        + (int) age + ".opf");
                OPFWriterV2 f = new OPFWriterV2(
                        System.getProperty("user.home") + "/"
                                + a.getBud().getParam().plantName + "_"
                                + (int) age + ".opf");
                f.save(plant);
                System.out.println("end geometry at " + age);
            }
        } catch (Exception e) {
            Log.println(Log.ERROR, "DoubleDraft.runTo ()", e.toString(), e);
        }

    }

    /**
     * Using the age as the step gives exactly one runTo(age). The loop runs once at cur = age, and
     * the final check fails because cur - step equals age.
     */
    public void run(String sparam, double age) {
        run(sparam, age, age);
    }

    public void init(DoubleDraftParam param, double age, double step) {
        // This local variable holds the root collet and shadows the field, so this.plant is the
        // DoubleDraftPlant that receives the root and both axes.
        DoubleDraftCollet plant = new DoubleDraftCollet(ArchiType.PLANT);
        this.plant.setRoot(plant);
        Scheduler sched = new Scheduler();
        // The new scheduler becomes the default simulator that runTo and setPlant reach through
        // Scheduler.getDefaultSimulator.
        sched.setDefaultSimulator(sched);
        DoubleDrafttAxe aerial = new DoubleDrafttAxe(1., param,
                DoubleDraftType.AERIALAXE);
        DoubleDrafttAxe racinaire = new DoubleDrafttAxe(1., param,
                DoubleDraftType.ROOTAXE);
        aerial.set("YEuler", 300);
        racinaire.set("YEuler", 120);
        this.plant.addRamification(plant, aerial);
        this.plant.addRamification(plant, racinaire);
        // The three physiology objects are not stored here, so whatever effect they have comes
        // from their constructors.
        new DoubleDraftAerialPhysio(this.plant, param);
        new DoubleDraftRootPhysio(this.plant, param);
        new DoubleDraftExchangePhysio(this.plant, param, 1);

    }

    public void init(String sparam, double age, double step) {

        DoubleDraftParam param = new DoubleDraftParam();

        Reader r = new XStreamReader(sparam);
        try {
            // If reading fails, the error is logged and no plant is built. run relies on the root
            // still being unset to detect this and stop.
            param = (DoubleDraftParam) r.readObject();
        } catch (Exception e) {
            Log.println(Log.ERROR, "DigR param file ", e.toString(), e);
            return;
        }
        this.init(param, age, step);
    }

    public void run(String sparam, double age, double step) {
        this.init(sparam, age, step);
        if (this.plant.getRoot() == null)
            return;
        double cur;
        // For age 10 and step 3, this calls runTo at 3, 6 and 9, leaving cur at 12. Since 9 < 10,
        // a final runTo(10) follows; for age 9 the check 9 < 9 fails and no extra run is made.
        for (cur = step; cur <= age; cur += step) {
            runTo(cur);
        }
        // final run when age is not a multiple of step
        if (cur - step < age)
            runTo(age);

    }

}
