/*
 * Changes root growth parameters for buds and roots below a depth threshold by listening to
 * parameter events raised by event sources. Each new instance registers with the global event
 * manager and subscribes to five DigRParam event types on every source already listed;
 * sourceHasRegistered does the same for sources that register later. eventProcess checks the event
 * class and reads the bud position. When z is at or below -15 (strictly below for growth speed),
 * it rewrites the event's value depending on the root's type.
 */
package jeeb.workspace.digr;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Vector4f;

import jeeb.lib.util.functionalEventSourceListener.FunctionalEvent;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventListener;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventManager;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventSource;

public class SoilDemo  implements FunctionalEventListener {

	
	{
	// The instance initializer runs for every new SoilDemo, so constructing one subscribes it to
	// all sources known at that moment.
	FunctionalEventManager.getFunctionalEventManager().register(this);
	Set<FunctionalEventSource> sourceList=FunctionalEventManager.getFunctionalEventManager().getSourceList();
	for (FunctionalEventSource s:sourceList)
		doSubscribingThings(s);
	}
	
	@Override
	public void eventProcess(FunctionalEventSource source, FunctionalEvent param) {
		// Events are matched by exact class, so subclasses of these event types fall through every
		// branch unchanged.
		if (param.getClass()==DigRParam.growthSpeedEvent.class){
			DigRParam.growthSpeedEvent e=(DigRParam.growthSpeedEvent)param;
			RootBud b=(RootBud)e.Object();
			Root r=b.Root();
			double speed=e.Val();
			Vector4f pos=b.Position();
			// Growth speed is quartered strictly below z = -15, e.g. speed 2 at z = -20 becomes
			// 0.5; at exactly -15 it is kept.
			if (pos.z<-15){
			e.setVal(speed/4);
			}
		} else if (param.getClass()==DigRParam.interRamifDistanceEvent.class){
			DigRParam.interRamifDistanceEvent e=(DigRParam.interRamifDistanceEvent)param;
			RootBud b=(RootBud)e.Object();
			Root r=b.Root();
			Vector4f pos=b.Position();
			// Deep type 0 roots get four times the inter-branch distance and types 1 and 2 a
			// hundredth of it; other types keep the value. The type attribute must be an Integer
			// or the cast fails.
			if (pos.z<=-15){
				if (((Integer)(r.get("type"))).intValue()==0)
					e.setVal(e.Val()*4);
				else if (((Integer)(r.get("type"))).intValue()==1)e.setVal(e.Val()/100);
				else if  (((Integer)(r.get("type"))).intValue()==2)e.setVal(e.Val()/100);

				
				}
		} else if (param.getClass()==DigRParam.pruningExceptionPercentEvent.class){
			DigRParam.pruningExceptionPercentEvent e=(DigRParam.pruningExceptionPercentEvent)param;
			RootBud b=(RootBud)e.Object();
			Root r=b.Root();
			Vector4f pos=b.Position();
			if (pos.z<=-15){
				// Only deep type 2 roots are changed, and the percent is replaced by 90 rather
				// than scaled.
				if (((Integer)(r.get("type"))).intValue()==2)
				e.setVal(90);
				}
		} else if (param.getClass()==DigRParam.diameterIncreaseRatioEvent.class){
			DigRParam.diameterIncreaseRatioEvent e=(DigRParam.diameterIncreaseRatioEvent)param;
			// Unlike the bud events above, this event carries the Root itself, and the bud is read
			// from it.
			Root r=(Root)e.Object();
			RootBud b=r.getBud();
			Vector4f pos=b.Position();
			if (pos.z<=-15){
				if (((Integer)(r.get("type"))).intValue()==1)
				e.setVal(e.Val()*1.5);
				}
		} else if (param.getClass()==DigRParam.deviationAngleEvent.class){
			DigRParam.deviationAngleEvent e=(DigRParam.deviationAngleEvent)param;
			Root r=(Root)e.Object();
			RootBud b=r.getBud();
			Vector4f pos=b.Position();
			if (pos.z<=-15){
				// Types 1 and below get 7 added to the deviation angle, e.g. 10 becomes 17.
				if (((Integer)(r.get("type"))).intValue()<=1)
				e.setVal(e.Val()+7);
				}
		}
	}

	/**
	 * Handles sources that register after this listener so they get the same subscriptions.
	 */
	public void sourceHasRegistered(FunctionalEventSource s){
		doSubscribingThings(s);
	}
	
	private void doSubscribingThings(FunctionalEventSource s){
		HashSet<Class<?>> eventList=s.getEventTypeList();
		
		Set list=FunctionalEventManager.getFunctionalEventManager().getSourceList();
		for (Object o:list){
			Object o1=o;
		}
		
		// Prints each event type the source offers but subscribes only to the five types that
		// eventProcess handles.
		for (Class<?> e:eventList)
			{
			System.out.println("\t"+e);
			if (e==DigRParam.growthSpeedEvent.class)
				FunctionalEventManager.getFunctionalEventManager().subscribe(this, s, (Class<FunctionalEvent>)e);
			else if (e==DigRParam.interRamifDistanceEvent.class)
				FunctionalEventManager.getFunctionalEventManager().subscribe(this, s, (Class<FunctionalEvent>)e);
			else if (e==DigRParam.diameterIncreaseRatioEvent.class)
				FunctionalEventManager.getFunctionalEventManager().subscribe(this, s, (Class<FunctionalEvent>)e);
			else if (e==DigRParam.pruningExceptionPercentEvent.class)
				FunctionalEventManager.getFunctionalEventManager().subscribe(this, s, (Class<FunctionalEvent>)e);
			else if (e==DigRParam.deviationAngleEvent.class)
				FunctionalEventManager.getFunctionalEventManager().subscribe(this, s, (Class<FunctionalEvent>)e);
		}
		
	}
}
