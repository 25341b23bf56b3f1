package jeeb.lib.util.inspector2.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeeb.lib.util.inspector2.objectpanel.array.ArrayTools;

public class Tools {
	
	/**
	 * Boxed primitive values are shown inline and get no zoom button.
	 */
	private static Set<Class> primitiveWrapperClasses = new HashSet();
	static {
		primitiveWrapperClasses.add(Boolean.class);
		primitiveWrapperClasses.add(Byte.class);
		primitiveWrapperClasses.add(Character.class);
		primitiveWrapperClasses.add(Short.class);
		primitiveWrapperClasses.add(Integer.class);
		primitiveWrapperClasses.add(Long.class);
		primitiveWrapperClasses.add(Double.class);
		primitiveWrapperClasses.add(Float.class);
	}
	
    /** 
     * Constructor of a new <code>Tools</code> object.
     */
    public Tools() {
    }
    
    /**
     * Returns the classic variable name associated with the method.
     * Example of output : name, age, filteredGenes, type.
     */
    public static String getVariableName(Method m) {
		// getXxx methods
		if(m.getName().startsWith("get") && m.getName().length() > 3) {
			// e.g. getFilteredGenes gives "filteredGenes".
			String name = m.getName();
			name = name.substring(3);
			String letter1 = name.substring(0, 1);
			name = letter1.toLowerCase() + name.substring(1);
			return name;
			// isXxx methods
		} else if(m.getName().startsWith("is") && m.getReturnType() == boolean.class) {
			String name = m.getName();
			name = name.substring(2);
			String letter1 = name.substring(0, 1);
			name = letter1.toLowerCase() + name.substring(1);
			return name;
		} else {
			return m.getName();
		}
	}
    
    /**
	 * 
     * A JButton is added to the column "zoom" in properties and arrays table.
     * @return if the object in the cell can be clicked <=> if it has something to be inspected
     */
    public static boolean canBeClicked(Object o) {
    	try {
			if(o == null) return false;
			if(o instanceof String) return false;
			if(o instanceof Class) return false;
			if(o.getClass().isPrimitive()) return false;
			// Boxed primitives, Strings and Classes have nothing worth drilling into. Any other
			// non-null object gets a zoom button.
			if(primitiveWrapperClasses.contains(o.getClass())) return false;
			return true;
    	} catch(Exception e) {
    		return false;
    	}
    }
    
	/**
     * Traverses the object graph to locate all fields declared by the class or any of its
     * superclasses.  List includes all fields of all types (static, transient, etc.),
     * access levels (public, private, etc.), and synthetic and final variables.
     *
     * @param type the class from which fields will be extracted.
     * @return a collection of all fields from the object graph beginning at the passed node.
     */
	public static List<Field> getAllFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// Walks from the class up to Object, subclass first. A field hidden by a subclass
		// therefore appears once for each declaring class.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}
	
	public static List<Method> getAllMethods(Class<?> type) {
		List<Method> methods = new ArrayList<Method>();
		// Same order as getAllFields: an overridden method appears once per declaring class, the
		// subclass version first.
		for(Class<?> c = type; c != null; c = c.getSuperclass()) {
			methods.addAll(Arrays.asList(c.getDeclaredMethods()));
		}
		return methods;
	}
    
    /**
     * Returns the id of one object. Used in arrays or collections.
     * Throws an exception if the id isn't found (no "id" field, no "getId" method).
     */
    public static int getId(Object o) throws Exception {
    	Class klass = o.getClass();
    	// look for "id" field
		List<java.lang.reflect.Field> fields = getAllFields(klass);
		// The first field named "id" in any letter case wins, searched subclass first. Only when
		// there is none is a "getId" method tried, also case-insensitively. Number values are
		// truncated by intValue, e.g. 3.7 becomes 3.
		for(java.lang.reflect.Field f : fields) {
			// Made accessible after the name test, so private id fields can be read.
			if(f.getName().toLowerCase().equals("id")) {
				f.setAccessible(true);
	        	Object v = f.get(o);
	        	if(v instanceof Number) {
	        		return ((Number)v).intValue();
	        	} else {
					return (Integer)v;
	        	}
			}
		}
		// look for "getId" methods
		List<java.lang.reflect.Method> methods = getAllMethods(klass);
		for(java.lang.reflect.Method m : methods) {
			if(m.getName().toLowerCase().equals("getid") && m.getParameterTypes().length == 0) {
				m.setAccessible(true);
	        	Object v = m.invoke(o);
	        	if(v instanceof Number) {
	        		return ((Number)v).intValue();
	        	} else {
					return (Integer)v;
	        	}
			}
		}
		// "id" field and "getId" method are absent: throw exception
		throw new Exception("id not found");
    }
    
	/**
	 * If the parameter hasn't item(s), return some information about his class.
	 * If the class isn't a Collection, a Map or an array, return the parameter as is.
	 */
    public static Object getSummaryLine(Object o) {
		// null is returned as red HTML, which Swing labels render as coloured text.
		if(o == null) {
			return "<html><font color=\"red\">null</font></html>";
		} else if(o instanceof Collection) {
			return getSummaryLine((Collection)o);
		} else if(o instanceof Map) {
			return getSummaryLine((Map)o);
		} else if(o.getClass().isArray()) {
			return getArraySummaryLine(o);
		} else {
			return o;
		}
	}
	
	/**
	 * Format is the simple class name, the number of dimensions, then the sizes, e.g. "int[][],
	 * dim 2, size 3x5". The second size is the longest row. More than two dimensions append
	 * "x...".
	 */
	public static String getArraySummaryLine(Object array) {
		String line = "";
		// array class
		line += array.getClass().getSimpleName();
		// number of dimensions
		int dim = ArrayTools.numberOfDimensions(array);
		line += ", dim " + dim;
		// size
		line += ", size ";
		if(dim >= 1) {
			Object[] oneDim = ArrayTools.getArray1Dim(array);
			int n1 = oneDim.length;
			line += n1;
		}
		if(dim >= 2) {
			Object[][] twoDim = ArrayTools.getArray2Dim(array);
			int max = 0;
			for(int i = 0 ; i < twoDim.length ; i++) {
				max = Math.max(max, twoDim[i].length);
			}
			line += "x" + max;
		}
		if(dim >= 3) {
			line += "x...";
		}
		return line;
	}

	/**
	 * Returns some information about the Collection class.
	 */
	public static String getSummaryLine(Collection c) {
		if(c == null) {
			return "<html><font color=\"red\">null</font></html>";
		}
		// List
		if(c instanceof List) {
			// An empty List or Set is reported as "empty". A Collection that is neither a List nor
			// a Set falls back to its toString.
			int n = c.size();
			if(n == 0) return "List - empty";
			else if(n == 1) return "List - " + n + " item";
			else return "List - " + n + " items";
		// Set
		} else if(c instanceof Set) {
			int n = c.size();
			if(n == 0) return "Set - empty";
			else if(n == 1) return "Set - " + n + " item";
			else return "Set - " + n + " items";
		} else {
			return c + "";
		}
	}
	
	/**
	 * Returns some information about the Map class.
	 */
	public static String getSummaryLine(Map m) {
		if(m == null) {
			return "<html><font color=\"red\">null</font></html>";
		}
		// Singular and plural differ: 1 gives "Map - 1 entry", 4 gives "Map - 4 entries".
		int n = m.size();
		if(n == 0) return "Map - empty";
		else if(n == 1) return "Map - " + n + " entry";
		else return "Map - " + n + " entries";
	}
}
