/*
 * Adds a per-field selection hook to the editor base. It also provides reflection helpers that
 * check whether a class declares a method with a given name and exact parameter types.
 */
package jeeb.xplo.gui.selectiveEditor;

import java.lang.reflect.Method;
import java.util.Arrays;

import jeeb.lib.util.autoui.annotations.Editor;

public abstract class DynamEditorClassWithTestFunctions extends DynamEditorClass {
	

	public abstract boolean elementSelectionTest(Editor hints);
	
	public static boolean equalsForMethods(Method method, String nom, Class<?>[]parameterstype){
		if (method.getName().equals(nom) && Arrays.equals(method.getParameterTypes(), parameterstype))
			return true;
		else return false;
	}
	
	public static boolean methodExists (Class<?> testedClass, String nom, Class<?>[]parameterstype){
		boolean exists = false;
		// getDeclaredMethods excludes inherited methods, so only the tested class itself is
		// searched.
		for (Method m : testedClass.getDeclaredMethods()){
			if (DynamEditorClassWithTestFunctions.equalsForMethods(m, nom, parameterstype)){
				exists=true;
				break;
			}
		}
		return exists;
	}
}
