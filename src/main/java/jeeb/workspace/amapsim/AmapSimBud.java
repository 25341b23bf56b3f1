/*
 * Acts as a scheduler processor for a bud. Each life-cycle step of a bud is its own ScheduledEvent
 * subclass, and process sends an incoming event to a handler chosen by the event's runtime type.
 * Events enter the scheduler through register, which sets the time, a priority and this processor
 * before adding the event. The registerX helpers give priority 1 to most kinds, 2 to
 * cycle-delayed, 3 to traumatic and 4 to delayed ramification.
 */
package jeeb.workspace.amapsim;

import java.io.Serializable;
import java.util.Random;

import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;

public class AmapSimBud extends Processor implements Serializable {

	
	
	/**
	 * The constructor seeds this with 0, so every instance produces the same sequence of draws on
	 * every run.
	 */
	private Random generator=new Random();

	public AmapSimBud() {
		generator.setSeed(0);
	}
	
	/**
	 * Base of all bud event kinds. Its toString prints the kind, time, seed and priority, and
	 * subclasses that don't override it, such as MutationBudEvent, print as "BudEvent".
	 */
	private static class BudEvent extends ScheduledEvent {
		@Override
		public String toString() {
			return new String("BudEvent "+time()+" "+seed()+" "+priority());
		}
	}
	private static class InitialBudEvent extends BudEvent {
		@Override
		public String toString() {
			return new String("InitialBudEvent "+time()+" "+seed()+" "+priority());
		}

	}

	private static class GrowthBudEvent extends BudEvent {
		@Override
		public String toString() {
			return new String("GrowthBudEvent "+time()+" "+seed()+" "+priority());
		}
		
		/**
		 * The time of 0 set here is later replaced, because register calls setTime again with its
		 * own argument.
		 */
		public GrowthBudEvent() {
			super();
			setTime(0);
		}
		public GrowthBudEvent(double t) {
			super();
			setTime(t);
		}
	}
	private static class RamificationBudEvent extends BudEvent {
		
		public RamificationBudEvent() {
			super();
		}
		public RamificationBudEvent(double t) {
			super();
			setTime(t);
		}
		
		@Override
		public String toString() {
			return new String("RamificationBudEvent "+time()+" "+seed()+" "+priority());
		}
	}
	/**
	 * The four ramification kinds inherit RamificationBudEvent's toString, so all of them print as
	 * "RamificationBudEvent"; only process tells them apart, by class.
	 */
	private static class ImmediateRamificationBudEvent extends RamificationBudEvent {
	}
	private static class DelayedRamificationBudEvent extends RamificationBudEvent {
	}
	private static class CycleDelayedRamificationBudEvent extends RamificationBudEvent {
	}
	private static class TraumaticRamificationBudEvent extends RamificationBudEvent {
	}
	private static class MutationBudEvent extends BudEvent {
	}
	private static class DeathBudEvent extends BudEvent {
		@Override
		public String toString() {
			return new String("DeathBudEvent "+time()+" "+seed()+" "+priority());
		}
	}
	@Override
	public void process(ScheduledEvent ev) {
		// No tested class here is a subclass of another tested class, so the order of the tests
		// doesn't change which handler runs. Any other event type, including a plain BudEvent or
		// RamificationBudEvent, falls through and nothing happens.
		if (ev instanceof InitialBudEvent)
			initBud((InitialBudEvent) ev);
		else if (ev instanceof DeathBudEvent)
			deathBud((DeathBudEvent) ev);
		else if (ev instanceof GrowthBudEvent)
			grow((GrowthBudEvent) ev);
		else if (ev instanceof ImmediateRamificationBudEvent)
			immediateRamification(((ImmediateRamificationBudEvent) ev));	
		else if (ev instanceof DelayedRamificationBudEvent)
			delayedRamification(((DelayedRamificationBudEvent) ev));	
		else if (ev instanceof CycleDelayedRamificationBudEvent)
			cycleDelayedRamification(((CycleDelayedRamificationBudEvent) ev));	
		else if (ev instanceof TraumaticRamificationBudEvent)
			traumaticRamification(((TraumaticRamificationBudEvent) ev));	
		else if (ev instanceof MutationBudEvent)
			mutate(((MutationBudEvent) ev));	
	}
	
	/**
	 * Sets every field on the event before it is queued, and binds the event to this processor
	 * through the inherited scheduler field.
	 */
	private void register(ScheduledEvent ev,double time,int priority) {
		ev.setTime(time);
		ev.setPriority(priority);
		ev.setProcess(this);
		scheduler.add(ev);
	}
	private void mutate(MutationBudEvent ev) {
		
	}
	private void registerMutate(double t) {
		register(new MutationBudEvent(), t, 1);
	}
	private void traumaticRamification(TraumaticRamificationBudEvent ev) {
		
	}
	private void registerTraumaticRamification(double t) {
		register(new TraumaticRamificationBudEvent(), t, 3);
	}
	private void cycleDelayedRamification(CycleDelayedRamificationBudEvent ev) {
		
	}
	private void registerCycleDelayedRamification(double t) {
		register(new CycleDelayedRamificationBudEvent(), t, 2);
	}
	private void delayedRamification(DelayedRamificationBudEvent ev) {
		
	}
	private void registerDelayedRamification(double t) {
		register(new DelayedRamificationBudEvent(), t, 4);
	}
	private void immediateRamification(ImmediateRamificationBudEvent ev) {
		
	}
	private void registerImmediateRamification(double t) {
		register(new ImmediateRamificationBudEvent(), t, 1);
	}
	private void grow(GrowthBudEvent ev) {
	}
	private void registerGrowth(double t) {
		register(new GrowthBudEvent(), t, 1);
	}
	private void deathBud(DeathBudEvent ev) {

	}
	private void registerDeathBud(double t) {
		register(new DeathBudEvent(), t, 1);
	}
	private void initBud(InitialBudEvent ev) {

	}
	private void registerInitBud(double t) {
		register(new InitialBudEvent(), t, 1);
	}
}
