/*
 * A mutable event that carries a name, a payload object and a number. Each setter replaces one
 * field, and the capitalised getters Object, Val and Name read them back.
 */
package jeeb.workspace.digr;

import jeeb.lib.util.functionalEventSourceListener.FunctionalEvent;

public class DigRFunctionalEvent implements FunctionalEvent {

	private Object o ;
	private double v ;
	private String name ;
	public DigRFunctionalEvent( String n ){
		this.name = n ;
	}
	public void setObject(Object o) {
		this.o = o ;
	}

	public void setVal(double v) {
		this.v = v ;
	}
	public void setName( String n ){
		this.name = n ;
	}
	public Object Object() {
		return this.o ;
	}

	public double Val() {
		return this.v ;
	}

	public String Name() {
		return this.name ;
	}

}
