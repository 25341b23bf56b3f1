// Stand-in for the JDK class of that name that later Java versions no longer have: the docking
// library looks it up by name to mark its transparent overlays as see-through for the 3D views.
package com.sun.awt;

import java.awt.Component;
import java.awt.Shape;

public class AWTUtilities {

	public static void setComponentMixingCutoutShape(Component component, Shape shape) {
		component.setMixingCutoutShape(shape);
	}
}
