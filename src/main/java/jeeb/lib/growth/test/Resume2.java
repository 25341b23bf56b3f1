/*
 * Scheduled process that, every step time units, resizes each plant node that is a PlantComponent
 * from its computeLength and computeDiameter, printing the event queue and each organ. It keeps
 * one event, queued first at the default simulator's time plus step and re-queued on each firing
 * with no end.
 */
package jeeb.lib.growth.test;

import java.util.Collection;

import jeeb.lib.growth.PlantComponent;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.scheduler.Processable;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;

public class Resume2 extends Processor implements Processable {

    static class ResEvent extends ScheduledEvent {
    }

    /**
     * Read at each rescheduling, so changing it affects the next interval onward.
     */
    public double step = 5.D;

    ArchiTree     plant;

    public Resume2(ArchiTree plant) {
        init(Scheduler.getDefaultSimulator());
        this.plant = plant;
    }

    @Override
    public void process(ScheduledEvent event) {
        System.out.println(event.arg() + "\t" + event.time());
        for (ScheduledEvent ev : scheduler.getEventList()) {
            System.out.println("\t" + ev.arg() + "\t" + ev.time());
        }
        updateOrganExpansion(event.time());
        event.setTime(getNextTime());
        scheduler.add(event);
    }

    public double getNextTime() {
        // Uses the default simulator's clock, not the event's time or the scheduler given to init;
        // from time 0 this gives 5, then 10, 15 and so on when that clock matches each firing.
        return Scheduler.getDefaultSimulator().time() + step;
    }

    private void updateOrganExpansion(double time) {
        Collection<ArchiNode> structures = plant.getNodes();
        if (structures != null) {
            for (ArchiNode node : structures) {
                // Nodes that are not PlantComponents are skipped rather than cast.
                if (node instanceof PlantComponent) {
                    double age = time - ((PlantComponent) node).getInitTime();
                    node.setLength(((PlantComponent) node).computeLength());
                    node.setWidth(((PlantComponent) node).computeDiameter());
                    System.out.println("organ(" + node.getOrder() + ") age= "
                            + age + " length= " + node.getLength());
                }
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
        ev.setTime(getNextTime());
        scheduler.add(ev);

    }

}
