/*
 * Scheduled process that recomputes the length and width of every internode and leaf of the plant
 * from their own computeLength and computeDiameter, printing the event queue and each organ as it
 * goes. Its one event is re-queued at the next entry of a fixed time table until the table runs
 * out, after which the updates stop.
 */
package jeeb.lib.growth.test;

import java.util.Collection;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.growth.PlantComponent;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.scheduler.Processable;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;

public class Resume extends Processor implements Processable {

    static class ResEvent extends ScheduledEvent {
    }

    /**
     * Static, so all instances share the table index; the constructor resets it after init has
     * already queued the first event.
     */
    private static int t = 0;
    private double[]   times = new double[] {
            10., 20., 30., 40., 50., 60., 70., 80., 90., 100., 110., 120. };

    public double      nextTime;
    ArchiTree          plant;

    public Resume(ArchiTree plant) {
        // init runs before nextTime is assigned, so the first event is queued at nextTime's
        // default of 0.
        init(Scheduler.getDefaultSimulator());
        this.plant = plant;

        t = 0;
        nextTime = times[t];
    }

    @Override
    public void process(ScheduledEvent event) {
        System.out.println(event.arg() + "\t" + event.time());
        for (ScheduledEvent ev : scheduler.getEventList()) {
            System.out.println("\t" + ev.arg() + "\t" + ev.time());
        }
        // Advancing first means the update after one at time 0 comes at times[1], which is 20,
        // then 30 up to 120, the last one.
        t++;
        updateOrganExpansion(event.time());
        // Once t reaches 12, the table length, the event is dropped and nextTime keeps its last
        // value, 120.
        if (t < times.length) {
            event.setTime(times[t]);
            scheduler.add(event);
            nextTime = times[t];
        }
    }

    public double getNextTime() {
        return nextTime;
    }

    private void updateOrganExpansion(double time) {
        Collection<ArchiNode> structures = plant.getNodes(ArchiType.INTERNODE);
        if (structures != null) {
            for (Item item : structures) {
                // This age is only printed; each organ's own computeLength sets the size, and
                // every internode and leaf returned must be a PlantComponent for these casts.
                double age = time - ((PlantComponent) item).getInitTime();
                ArchiNode node = (ArchiNode) item;
                node.setLength(((PlantComponent) item).computeLength());
                node.setWidth(((PlantComponent) item).computeDiameter());
                System.out.println("inode(" + node.getOrder() + ") age= " + age
                        + " length= " + node.getLength());
            }
        }
        Collection<ArchiNode> leaves = plant.getNodes(ArchiType.LEAF);
        if (leaves != null) {
            for (Item item : leaves) {
                double age = time - ((PlantComponent) item).getInitTime();
                ArchiNode node = (ArchiNode) item;
                node.setLength(((PlantComponent) item).computeLength());
                node.setWidth(((PlantComponent) item).computeDiameter());
                System.out.println("leaf(" + node.getOrder() + ") age= " + age
                        + " length= " + node.getLength());
            }
        }
    }

    @Override
    public void init(Scheduler sched) {
        super.init(sched);

        ResEvent ev = new ResEvent();
        ev.setPriority(5D);
        ev.setArg("resume");
        ev.setProcess(this);
        ev.setTime(nextTime);
        scheduler.add(ev);

    }

}
