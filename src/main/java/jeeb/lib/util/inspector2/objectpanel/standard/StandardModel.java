/*
 * Table model that lists an object's fields and its zero-argument get, is, toString and hashCode
 * methods, found by reflection, with one row per name. There are three columns: the name, a focus
 * button when the value can be inspected further, and a summary of the value. Names are gathered
 * once in the constructor into a map and a sorted list. Values are re-read by reflection on every
 * getValueAt call, so getters run each time a cell is drawn. The model is read-only, and its
 * listener methods do nothing.
 */
package jeeb.lib.util.inspector2.objectpanel.standard;

import java.awt.Component;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.TableModelListener;

import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.util.FocusButton;
import jeeb.lib.util.inspector2.util.InspectorTableModel;
import jeeb.lib.util.inspector2.util.Tools;

public class StandardModel extends InspectorTableModel {
	
	private AmapInspectorPanel inspectorPanel;
	private Object subject;
	/**
	 * Keys are field names, or names derived from methods. Fields are inserted first and a method
	 * is added only when its key is absent, so a field "age" hides getAge.
	 */
	private Map<String, AccessibleObject> fieldsAndMethods;
	private List<String> names;

	/**
	 * Creates a new <code>StandardModel</code> object.
	 */
	public StandardModel(AmapInspectorPanel inspectorPanel, Object subject) {
		this.inspectorPanel = inspectorPanel;
		this.subject = subject;
		fieldsAndMethods = getFieldsAndMethods(subject);
		
		// The TreeSet sorts the names in natural String order, which fixes the row order. rowIndex
		// indexes into this list.
		Set set = new TreeSet();
		set.addAll(fieldsAndMethods.keySet());
		names = new ArrayList(set);
	}
	
	@Override
	/** 
	 * Returns true if the subject is an array.
	 */
	public boolean isArray() {
		return false;
	}

	@Override
	/**
	 * Returns the column that contains the "zoom" button.
	 * @return the column that contains the "zoom" button
	 */
	public int getFocusButtonColumn() {
		// Column 1 holds the FocusButton.
		return 1;
	}

	@Override
	public int getRowCount() {
		return names.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if(columnIndex == 0) return Translator.swap("StandardModel.property");
		else if(columnIndex == 1) return "";
		else return Translator.swap("StandardModel.value");
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if(columnIndex == 0) return String.class;
		else if(columnIndex == 1) return FocusButton.class;
		else return Object.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String name = names.get(rowIndex);
		AccessibleObject ao = fieldsAndMethods.get(name);
		
		if(columnIndex == 0) {
			return name;
		} else if(columnIndex == 1) {
			// "zoom" column
			try {
				// The value is read twice, once for the test and once for the button, so a getter
				// runs twice per cell. On any exception the cell is empty.
				if(Tools.canBeClicked(getValue(ao))) {
					Object newSubject = getValue(ao);
					return new FocusButton(inspectorPanel, newSubject);
				}
				return null;
			} catch(Exception e) {
				return null;
			}
		} else {
			// value column
			try {
				Object value = getValue(ao);
				value = Tools.getSummaryLine(value);
				return value;
			} catch(Exception e) {
				// On failure the cell shows the exception message, which may be null.
				return e.getMessage();
			}
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
	}
	
	private Object getValue(AccessibleObject ao) throws Exception {
		if(ao instanceof Field) {
			Field f = (Field)ao;
			// setAccessible lets private fields be read. Any exception here is caught in
			// getValueAt.
			f.setAccessible(true);
			return f.get(subject);
		} else if(ao instanceof Method) {
			Method m = (Method)ao;
			m.setAccessible(true);
			// hexadecimal in hashcode
			if(m.getName().equals("hashCode")) {
				// The hash code is shown in hexadecimal, e.g. 255 becomes "ff". The cast works
				// because invoke boxes the int result.
				return Integer.toHexString((Integer)m.invoke(subject));
			} else {
				return m.invoke(subject);
			}
		} else {
			// The map holds only Field and Method values, so getValueAt never reaches this branch.
			return null;
		}
	}
	
	
	/** 
	 * Returns list of all fields and methods (getX, isX, toString or hashCode).
	 */
	private Map<String, AccessibleObject> getFieldsAndMethods(Object subject) {
		Map<String, AccessibleObject> map = new HashMap();
		
		// subject must be non-null, or getClass throws.
		Class klass = subject.getClass();

		List<java.lang.reflect.Field> fields = Tools.getAllFields(klass);
		for(java.lang.reflect.Field f : fields) {
			map.put(f.getName(), f);
		}
		
		List<java.lang.reflect.Method> methods = Tools.getAllMethods(klass);
		for(java.lang.reflect.Method m : methods) {
			// The skips below keep only zero-argument methods that return a value, are not UI
			// components, and whose names contain none of the listed substrings.
			if(m.getParameterTypes().length != 0) continue;				// methods with parameters
			if(m.getReturnType() == void.class || m.getReturnType() == Void.class) continue;	// methods doing nothing
			if(Component.class.isAssignableFrom(m.getReturnType())) continue;	// UI methods
			if(m.getName().indexOf("Clone") != -1) continue;
			if(m.getName().indexOf("EvolutionBase") != -1) continue;
			if(m.getName().indexOf("FiltrationBase") != -1) continue;
			if(m.getName().indexOf("InterventionBase") != -1) continue;

			// methods with name outside get, is, toString or hashCode aren't selected
			
			if(m.getName().startsWith("get") || 
					m.getName().equals("hashCode") ||
					m.getName().startsWith("toString") ||
					(m.getName().startsWith("is") && m.getReturnType() == boolean.class)) {

				// For example, getAge gives "age" and isAlive gives "alive", while toString and
				// hashCode keep their names. Subclass methods come before superclass ones, so an
				// override is kept and the inherited version skipped.
				String variableName = Tools.getVariableName(m);
				if( ! map.containsKey(variableName)) {
					map.put(variableName, m);
				}
			}
		}
				
		return map;
	}
}
