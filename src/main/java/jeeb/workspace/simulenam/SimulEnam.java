/*
 * Keeps one Email object, made non-editable at construction, and forwards parameters to it through
 * setParam and computation through run; run(p, withgeometry) sets the parameters before computing.
 */
package jeeb.workspace.simulenam;

import java.io.Serializable;

public class SimulEnam implements Serializable {

	private Email email=new Email();

	public SimulEnam() {
		email.setEditable(false);
	}
	
	public void setParam(SimulEnamParam p) {
		email.setParam(p);
	}
	public void run(boolean withgeometry) {
			email.compute(withgeometry);
	}
	
	public void run(SimulEnamParam p, boolean withgeometry) {
		setParam(p);
		run(withgeometry);
	}

	
	public void setemail(Email e) {
		email=e;
	}
	
	public Email getemail() {
		return email;
	}
	
}
