/*
 * Scheduled process running two recurring prune events, each carrying its own organ type, age
 * threshold and period: leaves aged 30 or more and axes aged 60 or more are pruned every 10 time
 * units starting at time 10. Each firing prunes the matching organs and re-queues the same event
 * one period later, so the two cycles run independently.
 */
package jeeb.lib.growth.test;

import java.util.Collection;

import jeeb.lib.growth.GArchiNode;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.scheduler.Processable;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;

public class PruningProcess2 extends Processor implements Processable {

    static class PruneEvent extends ScheduledEvent {
        public double    organAge;
        public ArchiType organType;

        /**
         * One period after the event's current time, read before process moves the event.
         */
        public double getNextTime() {
            return time() + pruningTimePeriod;
        }

        public double pruningTimePeriod;
    }

    ArchiTree         plant;

    public PruningProcess2(ArchiTree plant) {
        init(Scheduler.getDefaultSimulator());
        this.plant = plant;
    }

    @Override
    public void process(ScheduledEvent ev) {
        // Other event kinds are ignored and not re-queued.
        if (ev instanceof PruneEvent) {
            PruneEvent pev = (PruneEvent) ev;
            prune(pev.organAge, pev.organType, ev.time());
            pev.setTime(pev.getNextTime());
            scheduler.add(pev);
        }
    }

    public void prune(double organAge, ArchiType type, double time) {
        Collection<ArchiNode> organs = plant.getNodes(type);
        System.out.println(">>>>>>>>>>>>PRUNE at " + time);
        if (organs != null) {
            for (ArchiNode node : organs) {
                // Every node of the requested type must be a GArchiNode, or the cast fails. At
                // time 40 a leaf started at 5 has age 35 and is pruned, while one started at 15
                // has age 25 and stays.
                double age = time - ((GArchiNode) node).getInitTime();

                if (age >= organAge) {
                    try {
                        node.selfPrune();
                        node = null;
                    } catch (ArchiNode.ScaleException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void init(Scheduler sched) {
        super.init(sched);

        PruneEvent ev = new PruneEvent();
        ev.setPriority(4D);
        ev.setArg("prune leaf");
        ev.setProcess(this);
        ev.organAge = 30;
        ev.organType = ArchiType.LEAF;
        ev.pruningTimePeriod = 10.;
        ev.setTime(ev.pruningTimePeriod);
        PruneEvent ev2 = new PruneEvent();
        ev2.setPriority(4D);
        ev2.setArg("prune axis");
        ev2.setProcess(this);
        ev2.organAge = 60;
        ev2.organType = ArchiType.AXIS;
        ev2.pruningTimePeriod = 10.;
        ev2.setTime(ev2.pruningTimePeriod);
        scheduler.add(ev);
        scheduler.add(ev2);

    }

}
