/*
 * Scheduled process that, each time its prune event fires, removes every leaf of the plant, then
 * re-queues the same event at the next time in a fixed table. The constructor registers with the
 * default simulator, which queues the first event at the scheduler's current time, then resets the
 * shared table index.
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

public class PruningProcess extends Processor implements Processable {

    static class PruneEvent extends ScheduledEvent {
    }

    /**
     * Static, so every instance shares one index into times, and each new instance resets it to 0.
     */
    private static int t = 0;
    private double[]   times = new double[] { 10., 20., 60., 99999. };

    public double      nextTime;
    ArchiTree          plant;

    public PruningProcess(ArchiTree plant) {
        init(Scheduler.getDefaultSimulator());
        this.plant = plant;

        t = 0;
        nextTime = times[t];
    }

    @Override
    public void process(ScheduledEvent ev) {
        // Advancing before rescheduling makes the firing times the start time, then 10, 20, 60 and
        // 99999.
        t++;
        prune(ev.time());
        ev.setTime(times[t]);
        scheduler.add(ev);
        nextTime = times[t];
    }

    public double getNextTime() {
        return nextTime;
    }

    public void prune(double time) {
        Collection<ArchiNode> leaves = plant.getNodes(ArchiType.LEAF);
        System.out.println(">>>>>>>>>>>>PRUNE at " + time);
        if (leaves != null) {
            for (Item item : leaves) {
                // Age is only printed; leaves are pruned whatever their age.
                double age = time - ((PlantComponent) item).getInitTime();
                ArchiNode node = (ArchiNode) item;
                System.out.println(age);
                try {
                    node.selfPrune();
                    node = null;
                } catch (ArchiNode.ScaleException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void init(Scheduler sched) {
        super.init(sched);
        PruneEvent ev = new PruneEvent();
        ev.setPriority(4D);
        ev.setArg("prune");
        ev.setProcess(this);
        ev.setTime(scheduler.time());
        scheduler.add(ev);

    }

}
