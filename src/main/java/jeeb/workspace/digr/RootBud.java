/*
 * Grows one root axis as a scheduled process: the constructor registers an initial event at the
 * bud's birth time, and process dispatches each event the scheduler fires back. The initial event
 * starts one recurring ramification event for each ramification set of the root's type and, when
 * the type allows it, one recurring reiteration event. Each firing grows the axis up to its point,
 * may create lateral or reiterated Root objects, and reschedules itself after a newly drawn
 * distance. Growth runs in unit time steps through growTo and setSegment, which add or insert
 * ArchiNode segments, with death tests between steps that can schedule pruning. Pending events are
 * also kept as text in eventList, so registerEvents can rebuild them through createEvent.
 */
package jeeb.workspace.digr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventSource;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.workspace.digr.DigRParam.MyCoupleDoubleDouble;
import jeeb.workspace.digr.DigRParam.MyCoupleIntegerDouble;
import jeeb.workspace.digr.DigRParam.RamificationSet;
import jeeb.workspace.digr.DigRParam.RootType;

/**
 * A Processor whose scheduled events all come back to process; as a FunctionalEventSource it
 * publishes the event types listed by getEventTypeList.
 */
public class RootBud extends Processor implements Serializable, FunctionalEventSource {

    /**
     * Per-bud random source, seeded in the constructor and again in setSeed; all draws here,
     * including the ones passed to gaussianSimulation, come from it, so the order of the draws
     * fixes the outcome for a given seed.
     */
    private Random generator;
    private Root root;
    private DigRParam param;

    DigRParam.RamificationSet.RamificationDynamic dynamic;
    /**
     * Distance along the axis grown so far. setSegment advances it only when a segment reaches
     * past the current tip, and the root length is set from it.
     */
    double lastGrowthPosition = 0;
    /**
     * Absolute time up to which growth has been computed. It starts at the birth time, and growTo
     * steps forward from it.
     */
    double lastGrowthTime = 0;
    /**
     * Death-test progress: the position reached and the elapsed time checked, both advanced by
     * testDeath. Once dead is set, they mark where growth stops.
     */
    double lastDeathTestPosition = 0;
    double lastDeathTestTime = 0;
    double lengthInCurrentVoxel = 0;
    double timeInCurrentVoxel = 0;
    /**
     * Set only by testDeath. After that, growTo, nextRamification and nextReiteration make no new
     * segments and schedule no further growth events.
     */
    boolean dead = false;
    /**
     * Text form of every event this bud has registered and that has not fired yet, kept in step by
     * register and unregister.
     */
    private ArrayList<String> eventList;

    /**
     * Multiplier near 1 drawn in setSeed from the type's global percentage.
     */
    private double localGlobalPercentOnGrowthSpeed;
    private ArrayList<MyCoupleDoubleDouble> localTimeGrowthSpeed;
    private ArrayList<MyCoupleDoubleDouble> localGrowthSpeed;
    /**
     * Live vectors handed out by GrowthDirection and Position; a child bud copies them when it is
     * built.
     */
    Vector4f growthDirection;
    Vector4f geomPosition;
    /**
     * Distance along the axis where this bud starts; setOffset also moves the growth and
     * death-test positions there.
     */
    double offset = 0;

    //this geometric information is used during growth process to compute
    //geometric position
    
    /**
     * @param parent is only needed for base root, to generate initial position
     */
    public RootBud(Root r, double d, DigRParam p, double growthDelay, Root parent) {
        root = r;
        param = p;
        RootType t = null;
        // A child starts from a copy of the parent bud's current position and direction. A base
        // root starts at the origin, pointing down the negative z axis.
        if (parent != null) {
            geomPosition = new Vector4f(parent.getBud().Position());
            growthDirection = new Vector4f(parent.getBud().GrowthDirection());
        } else {
            geomPosition = new Vector4f(0, 0, 0, 0);
            growthDirection = new Vector4f(0, 0, -1, 1);
        }
        
        try {
            t = param.rootTypes.get((Integer) root.get("type"));
        } catch (Exception e) {
            System.out.println("Invalid root type " + (Integer) root.get("type"));
        }
        // An unknown type is only reported. With t null the constructor returns before it creates
        // the generator, the event list or the initial event, so this bud never fires.
        if (t == null) {
            return;
        }
        lastGrowthTime = 0;
        generator = new Random();
        // Mixing in the item id gives roots that share a seed different random sequences.
        generator.setSeed(r.getSeed() + root.getItemId() + 1);
        try {
            eventList = new ArrayList<String>();
            InitialBudEvent ev = new InitialBudEvent();
            // The birth time is the creation time plus the growth delay. It is stored on the root,
            // used as the start of growth, and is when the initial event fires.
            ev.setTime(d + growthDelay);
            root.set("birthTime", d + growthDelay);
            lastGrowthTime = d + growthDelay;
            // Every growth event of this bud gets the root order as its priority; the
            // DeathBudEvent built in testDeath gets no priority.
            ev.setPriority(root.getOrder());
            ev.setProcess(this);
            register(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector4f GrowthDirection(){
        return growthDirection;
    }
    
    /**
     * Returns the live vector, so a caller that changes it moves this bud.
     */
    public Vector4f Position(){
        return geomPosition;
    }
    
    public void Position(Vector4f p){
        // Copies into the existing vector instead of replacing the reference, so holders of the
        // old reference see the new position.
        this.geomPosition.set(p);
    }
    
    public double offset() {
        return offset;
    }

    public void setOffset(double o) {
        // Growth and death testing both restart from o, so a bud placed part-way along an axis
        // grows on from that distance.
        offset = o;
        lastGrowthPosition = o;
        lastDeathTestPosition = o;
    }

    /**
     * @param param the param to set
     */
    public void setParam(DigRParam param) {
        this.param = param;
    }

    /**
     * @return the param
     */
    public DigRParam getParam() {
        return param;
    }

    public void setSeed(long seed) {
        // Reseeding here replaces the constructor's sequence, and the first draw is thrown away
        // before the growth-speed factor is drawn.
        generator.setSeed(seed);
        generator.nextDouble();
        RootType t = param.rootTypes.get((Integer) root.get("type"));
        // The factor is uniform in [1 - p/100, 1 + p/100). For example, p = 10 and a draw of 0.75
        // give 1 + 10 * 0.5 / 100 = 1.05.
        setLocalGlobalPercentOnGrowthSpeed(1 + param.value(t.globalPercentOnGrowthSpeed, this) * (generator.nextDouble() - 0.5) * 2 / 100);
        // With soil enabled, param.updateParam is run for this bud from position 0 at
        // lastGrowthTime.
        if (param.WithSoil()) {
            adjustLocalGrowthSpeed();
        }
    }

    private void adjustLocalGrowthSpeed() {
        param.updateParam(this, 0, lastGrowthTime);
    }

    public void LocalGrowthSpeed(ArrayList<MyCoupleDoubleDouble> l) {
        localGrowthSpeed = l;
    }

    public void LocalTimeGrowthSpeed(ArrayList<MyCoupleDoubleDouble> l) {
        localTimeGrowthSpeed = l;
    }

    /**
     * Base scheduled event. Its toString is the text that is stored in eventList and parsed back
     * by createEvent, so the order of fields in each toString must match the indices read there.
     */
    private static class BudEvent extends ScheduledEvent {

        private BudEvent() {
        }

        @Override
        public String toString() {
            return new String("BudEvent " + time() + " " + seed() + " " + priority());
        }
    }

    private static class InitialBudEvent extends BudEvent {

        private InitialBudEvent() {
            super();
        }

        @Override
        public String toString() {
            return new String("InitialBudEvent " + time() + " " + seed() + " " + priority());
        }
    }

    /**
     * Covers the stretch of axis from position to position + length; the event time is when that
     * end is reached.
     */
    private static class SimpleGrowthBudEvent extends BudEvent {

        private double position;
        private double length;

        @Override
        public String toString() {
            return new String("SimpleGrowthBudEvent " + time() + " " + seed() + " " + priority() + " " + getPosition() + " " + getLength());
        }

        public double getPosition() {
            return position;
        }

        public void setPosition(double position) {
            this.position = position;
        }

        public double getLength() {
            return length;
        }

        public void setLength(double length) {
            this.length = length;
        }

        public SimpleGrowthBudEvent() {
            super();
            // Defaults are used only by createEvent, which overwrites every field from the parsed
            // text.
            setPosition(0);
            setTime(0);
            setLength(1);
        }

        public SimpleGrowthBudEvent(double p, double t, double l) {
            super();
            setPosition(p);
            setTime(t);
            setLength(l);
        }
    }

    /**
     * The index selects the entry in the root type's ramificationSets that drives this recurring
     * event.
     */
    private static class RamificationGrowthBudEvent extends SimpleGrowthBudEvent {

        private int ramificationSetIndex = 0;

        public RamificationGrowthBudEvent() {
        }

        public RamificationGrowthBudEvent(int ri, double p, double t, double l) {
            super(p, t, l);
            setRamificationSetIndex(ri);
        }

        public void setRamificationSetIndex(int ramificationSetIndex) {
            this.ramificationSetIndex = ramificationSetIndex;
        }

        public int getRamificationSetIndex() {
            return ramificationSetIndex;
        }

        @Override
        public String toString() {
            return new String("RamificationGrowthBudEvent " + time() + " " + seed() + " " + priority() + " " + getPosition() + " " + getLength() + " " + getRamificationSetIndex());
        }
    }

    private static class ReiterationGrowthBudEvent extends SimpleGrowthBudEvent {

        public ReiterationGrowthBudEvent() {
        }

        public ReiterationGrowthBudEvent(double p, double t, double l) {
            super(p, t, l);
        }

        @Override
        public String toString() {
            return new String("ReiterationGrowthBudEvent " + time() + " " + seed() + " " + priority() + " " + getPosition() + " " + getLength());
        }
    }

    private static class DeathBudEvent extends BudEvent {

        private DeathBudEvent() {
            super();
        }

        @Override
        public String toString() {
            return new String("DeathBudEvent " + time() + " " + seed() + " " + priority());
        }
    }

    /**
     * The scheduler entry and the text record are added together. unregister removes the text when
     * the event fires, so eventList holds only pending events.
     */
    private void register(BudEvent e) {
        scheduler.add(e);
        eventList.add(e.toString());
    }

    private void unregister(BudEvent e) {
        // Only the first matching string is removed, so two identical pending events are removed
        // one per firing. The loop breaks right after the removal, so the iterator is never used
        // on the changed list.
        Iterator<String> it = eventList.iterator();
        String s = e.toString();
        int i = 0;
        while (it.hasNext()) {
            String se = it.next();
            if (s.equals(se)) {
                eventList.remove(i);
                break;
            }
            i++;
        }
    }

    public BudEvent createEvent(String s) {
        // Fields are split on single spaces: name, time, seed and priority, then position and
        // length for growth events, then the set index for ramification events.
        String[] sp = s.split(new String(" "));

        if (sp[0].contentEquals("BudEvent")) {
            BudEvent e = new BudEvent();
            e.setTime(Double.parseDouble(sp[1]));
            // The seed field is parsed as an int, so a seed outside the int range in the text
            // makes parseInt throw.
            e.setSeed(Integer.parseInt(sp[2]));
            e.setPriority(Double.parseDouble(sp[3]));
            e.setProcess(this);
            return e;
        } else
        if (sp[0].contentEquals("InitialBudEvent")) {
            InitialBudEvent e = new InitialBudEvent();
            e.setTime(Double.parseDouble(sp[1]));
            e.setSeed(Integer.parseInt(sp[2]));
            e.setPriority(Double.parseDouble(sp[3]));
            e.setProcess(this);
            return e;
        } else
        if (sp[0].contentEquals("DeathBudEvent")) {
            DeathBudEvent e = new DeathBudEvent();
            e.setTime(Double.parseDouble(sp[1]));
            e.setSeed(Integer.parseInt(sp[2]));
            e.setPriority(Double.parseDouble(sp[3]));
            e.setProcess(this);
            return e;
        } else
        if (sp[0].contentEquals("SimpleGrowthBudEvent")) {
            SimpleGrowthBudEvent e = new SimpleGrowthBudEvent();
            e.setTime(Double.parseDouble(sp[1]));
            e.setSeed(Integer.parseInt(sp[2]));
            e.setPriority(Double.parseDouble(sp[3]));
            e.setPosition(Double.parseDouble(sp[4]));
            e.setLength(Double.parseDouble(sp[5]));
            e.setProcess(this);
            return e;
        } else
        if (sp[0].contentEquals("RamificationGrowthBudEvent")) {
            RamificationGrowthBudEvent e = new RamificationGrowthBudEvent();
            e.setTime(Double.parseDouble(sp[1]));
            e.setSeed(Integer.parseInt(sp[2]));
            e.setPriority(Double.parseDouble(sp[3]));
            e.setPosition(Double.parseDouble(sp[4]));
            e.setLength(Double.parseDouble(sp[5]));
            e.setRamificationSetIndex(Integer.parseInt(sp[6]));
            e.setProcess(this);
            return e;
        } else
        if (sp[0].contentEquals("ReiterationGrowthBudEvent")) {
            ReiterationGrowthBudEvent e = new ReiterationGrowthBudEvent();
            e.setTime(Double.parseDouble(sp[1]));
            e.setSeed(Integer.parseInt(sp[2]));
            e.setPriority(Double.parseDouble(sp[3]));
            e.setPosition(Double.parseDouble(sp[4]));
            e.setLength(Double.parseDouble(sp[5]));
            e.setProcess(this);
            return e;
        } else {
            // Unknown names yield null, and registerEvents skips them.
            System.out.println("Unknown Event description : " + s);
            return null;
        }
    }

    /**
     * Rebuilds each recorded event from its text and schedules it with its stored seed. eventList
     * itself is not cleared, so it keeps mirroring the events that are pending.
     */
    public void registerEvents() {
        Iterator<String> it = eventList.iterator();
        while (it.hasNext()) {
            BudEvent e = createEvent(it.next());
            if (e != null) {
                scheduler.add(e, e.seed());
            }
        }
    }

    @Override
    public void process(ScheduledEvent ev) {
        // The text record is dropped first; reschedulers such as setNextRamificationEvent then
        // register the reused event object again under its new text.
        unregister((BudEvent) ev);

        // Ramification and reiteration events are also SimpleGrowthBudEvents, so they must be
        // tested before the final branch, which treats anything else as a simple growth event.
        if (ev instanceof DeathBudEvent) {
            pruning((DeathBudEvent) ev);
        } else if (ev instanceof InitialBudEvent) {
            Integer type = (Integer) (root.get("type"));
            RootType t = param.rootTypes.get(type);
            // One ramification event per ramification set, numbered in list order, each starting
            // at the bud's offset at the time of the initial event.
            Iterator<RamificationSet> iter = t.ramificationSets.iterator();
            int index = 0;
            while (iter.hasNext()) {
                RamificationGrowthBudEvent e = new RamificationGrowthBudEvent();

                e.setProcess(this);
                e.setRamificationSetIndex(index);
                index++;

                e.setPriority(root.getOrder());
                e.setTime(ev.time());
                e.setPosition(0);

                e.setPosition(offset);
                // This adds the first inter-ramification interval to the start time and registers
                // the event, so the first ramification point lies one drawn distance past the
                // offset.
                setNextRamificationEvent(e);

                iter.next();
            }

            //ReiterationEvent
            if (t.MaxReit > 0) {
                ReiterationGrowthBudEvent e = new ReiterationGrowthBudEvent();
                e.setProcess(this);
                e.setPriority(root.getOrder());
                e.setTime(ev.time());
                e.setPosition(0);

                e.setPosition(offset);
                setNextReiterationEvent(e);
            }

        } else if (ev instanceof RamificationGrowthBudEvent) {
            nextRamification((RamificationGrowthBudEvent) ev);
        } else if (ev instanceof ReiterationGrowthBudEvent) {
            nextReiteration((ReiterationGrowthBudEvent) ev);
        } else {
            // A plain growth event only lays down the segment it describes.
            setSegment(ev.time(), ((SimpleGrowthBudEvent) ev).getPosition(), ((SimpleGrowthBudEvent) ev).getLength());
        }

    }

    /**
     * Builds a segment node for [position, position + length] and returns it, or null when length
     * is 0. A stretch that ends inside the grown part is inserted; otherwise only the part past
     * the tip is added.
     */
    private ArchiNode setSegment(double time, double position, double length) {
        if (length == 0) {
            return null;
        }
        ArchiNode n = new ArchiNode(param.rootTypes.get(((Integer) (root.get("type"))).intValue()).stype);
        n.set("birthTime", time);
        n.setLength(length);
        // The segment ends before the current tip, so it is spliced into the existing chain, and
        // lastGrowthPosition and lastGrowthTime are left as they are.
        if (lastGrowthPosition > position + length) {
            ArchiNode predecessor = root.getFirstComponent();
            //@TODO: can predecessor be already in growing ramification?
            if (predecessor != null) {
                double curLength = predecessor.getLength();
                // Walks the components, adding up their lengths, until the running total reaches
                // the end of the new segment.
                while (predecessor != null && curLength < position + length) {
                    try {
                        predecessor = predecessor.getSuccessorInAxis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (predecessor != null) {
                        curLength += predecessor.getLength();
                    }
                }
                try {
                    if (predecessor != null) {
                        predecessor.insertPredecessor(n);
                        // Example: components of length 2 and 3, position 1 and length 2 (end 3).
                        // The walk stops at the second component with a total of 5; the node is
                        // inserted before it, and that component is set to 5 - 3 = 2.
                        predecessor.setLength(curLength - position - length);
                    }
                } catch (Exception e) {
                }
            } else {
                // With no components yet, the root type is set and the node becomes the first
                // component.
                root.setType(param.rootTypes.get((Integer) (root.get("type"))).type);
                try {
                    root.addComponent(n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //lastGrowthPosition à remplacer par position+length
            length = position + length - lastGrowthPosition;
            // Only the part past the tip is kept. For example, a tip at 4 with position 3 and
            // length 2 adds a node of length 1. A remainder of 1e-10 or less is treated as
            // nothing.
            if (length > 0.0000000001) {
                n.setLength(length);
                root.setType(param.rootTypes.get((Integer) (root.get("type"))).type);
                try {
                    root.addComponent(n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Nothing new is grown, so the last component stands in as the node, and the zero
                // length leaves the tip where it was.
                n = null;
                try {
                    n = root.getLastComponent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                length = 0;
            }
            // The growth time moves even when no length is added, so later integrations start from
            // this time.
            lastGrowthTime = time;
            lastGrowthPosition += length;

            root.setLength(lastGrowthPosition);
        }

        return n;
    }

    /**
     * With a chance set by the type's reitFrequency at position, starts a new axis of the same
     * type on bearer that carries on growth from this bud's current state.
     */
    private void setReiteration(ArchiNode bearer, double position, double time) {
        RootType rootType;
        try {
            rootType = param.rootTypes.get((Integer) root.get("type"));
        } catch (Exception e) {
            System.out.println("Invalid root type " + (Integer) root.get("type"));
            return;
        }

        double threshold = generator.nextDouble();
        double proba = param.value(position, rootType.reitFrequency, true, this);
        // proba is compared on a 0 to 100 scale. For example, proba 30 and a draw of 0.4 give 30 <
        // 40, so no reiteration happens.
        if (proba < threshold * 100) {
            return;
        }

        // Zero growth delay and this root as parent: the new bud copies this bud's position and
        // direction, and its initial event fires at time.
        Root root = new Root((Integer) (this.root.get("type")), time, param, 0, this.root);
        root.getBud().setOffset(position);
        // Copying the growth and death-test state makes the new axis continue from this bud's tip
        // and clock instead of from its offset.
        root.getBud().lastGrowthPosition = lastGrowthPosition;
        root.getBud().lastDeathTestPosition = lastDeathTestPosition;
        root.getBud().lastGrowthTime = lastGrowthTime;
        root.getBud().lastDeathTestTime = lastDeathTestTime;

        // The birth time is taken from the first component of the bearer's complex, overriding the
        // one the constructor set.
        root.set("birthTime", (Double) bearer.getComplex().getFirstComponent().get("birthTime"));
        bearer.addRamification(root);
        try {
            Root b = (Root) bearer.getComplex();
            // The seed is the bearer's seed plus its ramification count, counted after this
            // addition, so each sibling gets a distinct seed.
            root.setSeed(b.getSeed() + b.getRamifications().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks at most one child type from ramification set id by a weighted draw, checks how many
     * same-type ancestors the bearer has, then tries verticilleNumber independent placements of
     * that type on bearer.
     */
    private void setRamification(int id, ArchiNode bearer, double position, double time) {
        RootType rootType;
        RamificationSet r = null;
        try {
            rootType = param.rootTypes.get((Integer) root.get("type"));
        } catch (Exception e) {
            System.out.println("Invalid root type " + (Integer) root.get("type"));
            return;
        }
        try {
            r = rootType.ramificationSets.get(id);
        } catch (Exception e) {
            System.out.println("Invalid ramification set " + id + " in root type " + (Integer) root.get("type"));
            return;
        }

        Iterator<MyCoupleIntegerDouble> iter = r.typeFrequency.iterator();
        ArrayList<MyCoupleIntegerDouble> l = new ArrayList<MyCoupleIntegerDouble>();
        while (iter.hasNext()) {
            MyCoupleIntegerDouble i = iter.next();
            double val = i.val;
            // Each type frequency is perturbed by Gaussian noise whose standard deviation is
            // typeFrequencyStdDev percent of that frequency.
            val = param.gaussianSimulation(val, param.value(r.typeFrequencyStdDev, this) * i.val / 100, generator);
            l.add(new MyCoupleIntegerDouble(i.index, val));
        }
        int type = -1;
        // Roulette draw over the noisy percentages. For example, with 30 and 50 and a draw of 0.6,
        // the running sum goes 0.3 then 0.8, so the second type is chosen.
        double threshold = generator.nextDouble();
        double cur = 0;
        iter = l.iterator();
        while (iter.hasNext()) {
            MyCoupleIntegerDouble i = iter.next();
            cur += i.val / 100;
            if (threshold <= cur) {
                type = i.index;
                break;
            }
        }

        // When the percentages sum below the draw, no type is chosen and nothing is created.
        if (type < 0) {
            return;
        }

        RootType t = null;
        RootType rt = null;
        try {
            t = param.rootTypes.get(type);
        } catch (Exception e) {
            rt = param.rootTypes.get((Integer) root.get("type"));
            System.out.println("Invalid root type " + type + " for ramification process " + r.name + " in type " + rt.name);
        }
        if (t != null) {
            //maximum reit
            int reit = 0;
            ArchiNode rb = bearer.getComplex();
            try {
                // reit counts how many consecutive complexes, starting from the bearer's, already
                // have the chosen type, climbing through each Root's bearer.
                while (rb != null
                        && ((Integer) rb.get("type")).intValue() == type) {
                    reit++;
                    if (rb instanceof Root) {
                        rb = (Root) rb.getBearer().getComplex();
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A chain longer than the chosen type's maxReit value gets no further branch of that
            // type.
            if (reit > param.value(t.maxReit, this)) {
                return;
            }

            double proba = param.value(position, t.verticilleProba, true, this);
            // Each placement is an independent draw against proba, which is compared on a 0 to 1
            // scale here, unlike reitFrequency; several or none may succeed.
            for (int i = 0; i < param.value(t.verticilleNumber, this); i++) {
                threshold = generator.nextDouble();

                if (threshold <= proba) {
                    double growthDelay = param.value(position, t.growthDelay, true, this);

                    // Each child gets its own growth delay from position and is passed the
                    // placement index i.
                    Root root = new Root(type, time, param, growthDelay, i, (Root) bearer.getComplex());
                    bearer.addRamification(root);

                    try {
                        Root b = (Root) bearer.getComplex();
                        root.setSeed(b.getSeed() + b.getRamifications().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Draws the distance to the next ramification point, turns it into a time step, and registers
     * ev again with the new time and length. The position is advanced by the caller before this
     * runs.
     */
    private void setNextRamificationEvent(RamificationGrowthBudEvent ev) {
        RootType rootType;
        RamificationSet r = null;
        try {
            rootType = param.rootTypes.get((Integer) root.get("type"));
        } catch (Exception e) {
            System.out.println("Invalid root type " + (Integer) root.get("type"));
            return;
        }
        try {
            r = rootType.ramificationSets.get(ev.getRamificationSetIndex());
        } catch (Exception e) {
            System.out.println("Invalid ramification set " + ev.getRamificationSetIndex() + " in root type " + (Integer) root.get("type"));
            return;
        }

        double length;
        length = param.value(ev.getPosition(), r.interRamifDistance, true, this);
        length = param.gaussianSimulation(length, param.value(r.interRamifDistanceStdDev, this), generator);
        // The floor of 0.001 keeps every step moving forward along the axis even when the noisy
        // distance comes out zero or negative.
        if (length <= 0.001) {
            length = 0.001;
        }
        // The published event is one static object shared by all buds, so each call overwrites the
        // root and value the last listener saw.
        rootInterRamifDistanceEvent.setObject(root);
        rootInterRamifDistanceEvent.setVal(length);

        // param.logIntegrate over the stretch gives the time step that is added to the event's
        // current time.
        double time = param.logIntegrate(this, ev.getPosition(), ev.getPosition() + length);

        if (time <= 0) {
            System.out.println("temps 0");
        }
        ev.setTime(ev.time() + time);

        ev.setLength(length);

        register(ev);
    }

    private void setNextReiterationEvent(ReiterationGrowthBudEvent ev) {
        RootType rootType;
        try {
            rootType = param.rootTypes.get((Integer) root.get("type"));
        } catch (Exception e) {
            System.out.println("Invalid root type " + (Integer) root.get("type"));
            return;
        }
        double length;
        length = param.value(ev.getPosition(), rootType.reitDistance, true, this);
        // Unlike ramification, the reiteration distance gets no Gaussian noise, but it has the
        // same lower bound.
        if (length <= 0.001) {
            length = 0.001;
        }
        double time = param.logIntegrate(this, ev.getPosition(), ev.getPosition() + length);

        if (time <= 0) {
            System.out.println("temps 0");
        }

        ev.setTime(ev.time() + time);
        ev.setLength(length);
        register(ev);
    }

    /**
     * Handles a ramification point: catches growth up in whole time steps, adds the segment up to
     * the point, may create laterals there, then reschedules the same event one drawn distance
     * further on.
     */
    private ArchiNode nextRamification(RamificationGrowthBudEvent ev) {
        double length = ev.getLength();
        double time = ev.time();

        Integer type = (Integer) root.get("type");

        // For a dead bud the stretch is shortened to the death-test position, so a zero result
        // ends the chain here.
        if (dead && lastGrowthPosition + length < lastDeathTestPosition) {
            length = lastDeathTestPosition - lastGrowthPosition;
            time = lastDeathTestTime;
        }

        if (length == 0) {
            return null;
        }

        ArchiNode n = null;

        // growTo only covers whole time units; the fraction up to the event time is covered by the
        // segment below.
        if (Math.floor(lastGrowthTime) < Math.floor(time)) {
            n = growTo(Math.floor(time));
        }

        // Death found during the catch-up ends this chain: no lateral and no further event.
        if (dead) {
            return null;
        }

        // The remaining stretch runs from the current tip to the event's end point; it is zero or
        // negative if catch-up growth has already passed the point.
        length = (ev.getPosition() + ev.getLength()) - lastGrowthPosition;

        if (length > 0) {
            n = setSegment(time, lastGrowthPosition, length);
        }

        // If no segment was added, laterals go on the last component.
        if (n == null) {
            n = root.getLastComponent();
        }
        //set root ramification here
        if (!dead && n != null) {
            // Laterals are created only below the global maximum ramification order.
            if (root.getOrder() < param.maxRamif) {
                setRamification(ev.getRamificationSetIndex(), n, lastGrowthPosition, ev.time());
            } else if (root.getOrder() == 1) {
                System.out.println("ramfication order overlapped");
            }
        }
        // The event object is reused: it moves to its end point, and setNextRamificationEvent
        // gives it a new time and length.
        ev.setPosition(ev.getPosition() + ev.getLength());

        //register next ramification event
        setNextRamificationEvent(ev);

        return n;
    }

    /**
     * Same sequence as nextRamification, but the branch created at each point is a reiteration of
     * this root's own type.
     */
    private ArchiNode nextReiteration(ReiterationGrowthBudEvent ev) {
        double length = ev.getLength();
        double time = ev.time();

        if (dead && lastGrowthPosition + length < lastDeathTestPosition) {
            length = lastDeathTestPosition - lastGrowthPosition;
            time = lastDeathTestTime;
        }

        if (length == 0) {
            return null;
        }

        ArchiNode n = null;

        if (Math.floor(lastGrowthTime) < Math.floor(time)) {
            n = growTo(Math.floor(time));
        }

        if (dead) {
            return null;
        }

        length = (ev.getPosition() + ev.getLength()) - lastGrowthPosition;

        if (length > 0.0) {
            n = setSegment(time, lastGrowthPosition, length);
        }

        if (n == null) {
            n = root.getLastComponent();
        }

        if (!dead && n != null) {
            //set reiteration for n
            RootType rootType;
            try {
                rootType = param.rootTypes.get((Integer) root.get("type"));
            } catch (Exception e) {
                System.out.println("Invalid root type " + (Integer) root.get("type"));
                return null;
            }

            // order counts how many bearers up the chain have the same type as this root.
            int order = 0;
            Root bearer = root;
            while (bearer.getBearer() != null && bearer.getBearer().getComplex().get("type") == root.get("type")) {
                order++;
                bearer = (Root) bearer.getBearer().getComplex();
            }

            // Below the type's maxReit limit, setReiteration may create the new axis at the
            // current tip and event time.
            if (order < param.value(rootType.maxReit, this)) {
                setReiteration(n, lastGrowthPosition, ev.time());
            }
        }

        ev.setPosition(ev.getPosition() + ev.getLength());

        //register next reiteration event
        setNextReiterationEvent(ev);

        return n;
    }

    /**
     * Runs unit-step death tests from lastDeathTestTime until the birth-relative clock reaches
     * time or the bud dies, and returns whether it is dead.
     */
    private boolean testDeath(double time) {
        RootType r = param.rootTypes.get((Integer) root.get("type"));
        while (lastDeathTestTime + (Double) root.get("birthTime") < time && !dead) {
            double deathProba = param.value(lastDeathTestPosition, r.deathProba, true, this);
            // Each step's death probability is read at the current death-test position and
            // compared with a uniform draw, so it acts as a 0 to 1 probability per step.
            if (deathProba > generator.nextDouble()) {
                dead = true;
                root.set("DeathTime", lastDeathTestTime + (Double) root.get("birthTime"));
                root.set("DeathPosition", lastDeathTestPosition);
                // Pruning is skipped with a chance of pruningExceptionPercent out of 100;
                // otherwise it is planned after a noisy lag.
                double d = generator.nextDouble() * 100;
                if (d >= param.value(r.pruningExceptionPercent, this)) {
                    ArchiNode n = root.getFirstComponent();
                    if (n != null) {
                        double pruningLag = param.value(r.pruningLag, this);
                        pruningLag = param.gaussianSimulation(pruningLag, param.value(r.pruningLagStdDev, this), generator);
                        double pruningTime = lastDeathTestTime + (Double) n.get("birthTime") + pruningLag;
                        // A pruning time already passed on the scheduler clock is done at once; a
                        // later one is scheduled as a DeathBudEvent.
                        if (pruningTime < scheduler.time()) {
                            pruning();
                        } else {
                            DeathBudEvent e = new DeathBudEvent();
                            e.setProcess(this);
                            e.setTime(pruningTime);
                            register(e);
                        }
                    }
                }
                break;
            } else {
                // An exact match with time means this range is fully tested, so the loop stops.
                if (lastDeathTestTime + ((Double) root.get("birthTime")).doubleValue() == time) {
                    break;
                }
                double nextTime = lastDeathTestTime + 1;
                if (nextTime > time) {
                    nextTime = time;
                }
                // Each pass advances lastDeathTestTime by one unit, but not past time, and moves
                // the death-test position by the growth integrated over that interval.
                lastDeathTestPosition += param.expIntegrate(this, lastDeathTestTime, nextTime);
                lastDeathTestTime = nextTime;
            }
        }
        return dead;
    }

    private void pruning(DeathBudEvent ev) {
        pruning();
    }

    /**
     * Unlinks the root's components and prunes the root itself; any failure is only printed.
     */
    private void pruning() {
        try {
            root.unlinkComponents();
            root.selfPrune();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the axis from lastGrowthTime up to age in unit steps plus a final fractional one, and
     * returns the last segment node made, or null when already dead or age is not after birth.
     */
    public ArchiNode growTo(double age) {
        if (dead) {
            return null;
        }

        RootType rootType = param.rootTypes.get((Integer) root.get("type"));

        double birthTime = (Double) root.get("birthTime");

        if (age <= birthTime) {
            return null;
        }

        ArchiNode n = null;

        // Example: lastGrowthTime 3 and age 5.5 give steps ending at 4, 5 and 5.5. The step after
        // 5 gives 6, which is pulled back to 5.5, and then 6.5 ends the loop.
        double t = lastGrowthTime + 1;
        if (t > age) {
            t = age;
        }
        while (t <= age) {
            // Length grown over the step, from param.expIntegrate over birth-relative times. A
            // step with zero length leaves lastGrowthTime unchanged, so the next step integrates
            // from the same start.
            double length = param.expIntegrate(this, lastGrowthTime - birthTime, t - birthTime);
            rootSegmentLengthEvent.setObject(root);
            rootSegmentLengthEvent.setVal(length);

            if (length > 0) {
                try {
                    // Death is tested only when getDescendants returns a non-null value, and any
                    // exception from it is ignored.
                    if (root.getDescendants() != null) {
                        testDeath(t);
                    }
                } catch (Exception e) {
                }

                // On death, growth stops at the death-test position: only the stretch up to it is
                // added, and the method returns.
                if (dead) {
                    if (lastDeathTestPosition - lastGrowthPosition > 0) {
                        n = setSegment(t, lastGrowthPosition, lastDeathTestPosition - lastGrowthPosition);
                    }
                    return n;
                }

                n = setSegment(t, lastGrowthPosition, length);
            }

            t++;

            // Pulls a step that overshoots age by less than one unit back to age, so the last
            // fractional interval is grown exactly once.
            if (t > age && t < age + 1) {
                t = age;
            }
        }

        return n;
    }

    public Root Root() {
        return root;
    }

    /**
     * Marker event types published through the static instances below; listeners tell them apart
     * by class.
     */
    public static class rootSegmentLengthEvent extends DigRFunctionalEvent implements Serializable {

        public rootSegmentLengthEvent(String n) {
            super(n);
        }
    }


    public static class rootGrowthSpeedEvent extends DigRFunctionalEvent implements Serializable {

        public rootGrowthSpeedEvent(String n) {
            super(n);
        }
    };

    public static class rootInterRamifDistanceEvent extends DigRFunctionalEvent implements Serializable {

        public rootInterRamifDistanceEvent(String n) {
            super(n);
        }
    }

    /**
     * Single shared instances: every bud overwrites the same object before publishing, so a value
     * is meaningful only when read at once.
     */
    private static rootSegmentLengthEvent rootSegmentLengthEvent = new rootSegmentLengthEvent("rootSegmentLengthEvent");
    private static rootGrowthSpeedEvent rootGrowthSpeedEvent = new rootGrowthSpeedEvent("rootGrowthSpeedEvent");
    private static rootInterRamifDistanceEvent rootInterRamifDistanceEvent = new rootInterRamifDistanceEvent("rootInterRamifDistanceEvent");


    /**
     * Reports the segment-length and inter-ramification-distance event classes as the ones this
     * source publishes.
     */
    @Override
    public HashSet<Class<?>> getEventTypeList() {
        HashSet<Class<?>> l = new HashSet<Class<?>>();
        l.add(rootSegmentLengthEvent.class);
        l.add(rootInterRamifDistanceEvent.class);
        return l;
    }

    /**
     * @return the localGlobalPercentOnGrowthSpeed
     */
    public double getLocalGlobalPercentOnGrowthSpeed() {
        return localGlobalPercentOnGrowthSpeed;
    }

    /**
     * @param localGlobalPercentOnGrowthSpeed the localGlobalPercentOnGrowthSpeed to set
     */
    public void setLocalGlobalPercentOnGrowthSpeed(double localGlobalPercentOnGrowthSpeed) {
        // setSeed writes this value; it is stored as given, with no range check.
        this.localGlobalPercentOnGrowthSpeed = localGlobalPercentOnGrowthSpeed;
    }

    /**
     * @return the localGrowthSpeed
     */
    public ArrayList<MyCoupleDoubleDouble> getLocalGrowthSpeed() {
        return localGrowthSpeed;
    }

    /**
     * @param localGrowthSpeed the localGrowthSpeed to set
     */
    public void setLocalGrowthSpeed(ArrayList<MyCoupleDoubleDouble> localGrowthSpeed) {
        this.localGrowthSpeed = localGrowthSpeed;
    }

    /**
     * @return the localTimeGrowthSpeed
     */
    public ArrayList<MyCoupleDoubleDouble> getLocalTimeGrowthSpeed() {
        return localTimeGrowthSpeed;
    }

    /**
     * @param localTimeGrowthSpeed the localTimeGrowthSpeed to set
     */
    public void setLocalTimeGrowthSpeed(ArrayList<MyCoupleDoubleDouble> localTimeGrowthSpeed) {
        this.localTimeGrowthSpeed = localTimeGrowthSpeed;
    }
}
