package jeeb.lib.util.autoui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.EnablerGroupEditor;
import jeeb.lib.util.autoui.editors.ValueEditor;
import jeeb.lib.util.autoui.editors.ValueEditorsRegistry;
import jeeb.lib.util.autoui.validators.ValueValidator;

/**
 * A panel editing the @Editor fields of an object (its class carries @AutoUI). One editor per
 * field, chosen by the ValueEditorsRegistry, in sections named by the groups; a group "tab.section"
 * puts the section in a tab. The object is changed only by apply (), after check () found no
 * error.
 */
public class AutoPanel<T> extends JPanel {

	protected T editedObject;
	protected String title;
	protected boolean useTab;
	protected HashMap<String, ArrayList<SortableUIElement>> uiElements;
	protected HashMap<String, ValueEditor<Object>> fieldEditorMapping;
	protected HashMap<String, Object> initialValues;
	protected HashMap<String, Field> fieldMapping = new LinkedHashMap<String, Field>();

	public AutoPanel() {
		super(new BorderLayout());
	}

	public AutoPanel(T editedObject) throws Exception {
		this();
		this.editedObject = editedObject;
		extractClassInformation(editedObject);
		uiElements = buildUIElements(editedObject);
		addUIElementsToPanel(uiElements, this);
	}

	/** Reads the title and adds the label bundle of the @AutoUI of the object's class. */
	protected void extractClassInformation(T editedObject) {
		AutoUI a = findAutoUI(editedObject.getClass());
		title = (a == null || a.title().length() == 0) ? editedObject.getClass().getSimpleName() : a.title();
		if (a != null && a.translation().length() > 0) Translator.addBundle(a.translation());
	}

	@SuppressWarnings("unchecked")
	protected HashMap<String, ArrayList<SortableUIElement>> buildUIElements(T editedObject) throws Exception {
		useTab = false;
		HashMap<String, ArrayList<SortableUIElement>> uiElements = new HashMap<String, ArrayList<SortableUIElement>>();
		if (fieldEditorMapping == null) fieldEditorMapping = new HashMap<String, ValueEditor<Object>>();
		else fieldEditorMapping.clear();
		if (initialValues == null) initialValues = new HashMap<String, Object>();
		else initialValues.clear();

		for (Field field : getClassFields(editedObject.getClass())) {
			Annotation annotation = field.getAnnotation(Editor.class);
			if (annotation == null) continue;
			Editor editorHints = (Editor) annotation;

			AutoUI editableClass = findAutoUI(field.getDeclaringClass());
			int orderBase = editableClass == null ? 0 : editableClass.orderBase();
			if (editableClass != null && editableClass.translation().length() > 0)
				Translator.addBundle(editableClass.translation());

			ValueEditor<?> editor = ValueEditorsRegistry.getInstance().getEditor(field.getType(),
					editorHints.editorClass(), editorHints);
			editor.setParent(this);
			JComponent comp = editor.getEditorComponent();
			fieldEditorMapping.put(field.getName(), (ValueEditor<Object>) editor);
			storeFieldValue(field, editedObject);

			String group = editorHints.group();
			if (!useTab && group.contains(".")) useTab = true;

			SortableUIElement sortable = new SortableUIElement(editorHints.order(), orderBase, comp,
					getComponentConstraint(editorHints));
			String label = applyLabelHints(editorHints.label(), field, sortable, editor.isSingleLine());
			applySeparationHints(field, sortable);

			editor.setValidator((ValueValidator<Object>) ValueEditorsRegistry.getInstance().getValidator(editor,
					editorHints.validatorClass(), label, editorHints));

			if (!uiElements.containsKey(group)) uiElements.put(group, new ArrayList<SortableUIElement>());
			uiElements.get(group).add(sortable);
		}
		for (List<SortableUIElement> l : uiElements.values()) {
			Collections.sort(l);
		}
		return uiElements;
	}

	/**
	 * Lays the groups out in the panel, in the order of their names: sections in a column, or in
	 * tabs when a group name holds a dot ("tab.section").
	 */
	protected void addUIElementsToPanel(HashMap<String, ArrayList<SortableUIElement>> uiElements, JPanel panel) {
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		Map<String, JPanel> columns = new LinkedHashMap<String, JPanel>();
		JTabbedPane tabs = useTab ? new JTabbedPane() : null;
		for (Map.Entry<String, ArrayList<SortableUIElement>> e : new TreeMap<String, ArrayList<SortableUIElement>>(
				uiElements).entrySet()) {
			String group = e.getKey();
			String tab = "";
			String section = group;
			if (useTab) {
				int dot = group.indexOf('.');
				tab = dot < 0 ? group : group.substring(0, dot);
				section = dot < 0 ? "" : group.substring(dot + 1);
			}
			JPanel column = columns.get(tab);
			if (column == null) {
				column = new JPanel();
				column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
				columns.put(tab, column);
				JPanel north = new JPanel(new BorderLayout());
				north.add(column, BorderLayout.NORTH);
				if (useTab) tabs.addTab(Translator.swap(tab), north);
				else panel.add(north, BorderLayout.CENTER);
			}
			column.add(createSection(section, e.getValue()));
		}
		if (useTab) panel.add(tabs, BorderLayout.CENTER);
		for (ValueEditor<?> editor : fieldEditorMapping.values()) {
			if (editor instanceof EnablerGroupEditor) ((EnablerGroupEditor) editor).applyToGroup();
		}
	}

	private JPanel createSection(String name, List<SortableUIElement> elements) {
		JPanel p = new JPanel(new GridBagLayout());
		if (name.length() > 0) p.setBorder(BorderFactory.createTitledBorder(Translator.swap(name)));
		int y = 0;
		for (SortableUIElement s : elements) {
			GridBagConstraints c = (GridBagConstraints) s.constraint.clone();
			if (s.label != null) {
				GridBagConstraints lc = new GridBagConstraints();
				lc.gridx = 0;
				lc.gridy = y;
				lc.anchor = GridBagConstraints.WEST;
				lc.insets = c.insets;
				if (s.labelOnTop) {
					lc.gridwidth = 2;
					p.add(s.label, lc);
					y++;
				} else {
					p.add(s.label, lc);
				}
			}
			c.gridy = y;
			if (s.label == null || s.labelOnTop) {
				c.gridx = 0;
				c.gridwidth = 2;
			} else {
				c.gridx = 1;
			}
			p.add(s.component, c);
			y++;
		}
		return p;
	}

	/** All the fields of the class and of its superclasses, superclass fields first. */
	public static List<Field> getClassFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		if (cls == null || cls == Object.class) return fields;
		fields.addAll(getClassFields(cls.getSuperclass()));
		for (Field f : cls.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	/** True if the class (or a superclass) has @Editor fields. */
	public static boolean hasEditorFields(Class<?> cls) {
		for (Field f : getClassFields(cls)) {
			if (f.getAnnotation(Editor.class) != null) return true;
		}
		return false;
	}

	/** The translated @AutoUI title of the object's class, else the object's text. */
	public static String getTitle(Object o) {
		AutoUI a = findAutoUI(o.getClass());
		if (a != null && a.title().length() > 0) return Translator.swap(a.title());
		return String.valueOf(o);
	}

	private static AutoUI findAutoUI(Class<?> cls) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			AutoUI a = c.getAnnotation(AutoUI.class);
			if (a != null) return a;
		}
		return null;
	}

	/** Keeps the field and its value, and shows the value in the field's editor. */
	protected void storeFieldValue(Field field, T editedObject) throws Exception {
		field.setAccessible(true);
		Object value = field.get(editedObject);
		fieldMapping.put(field.getName(), field);
		initialValues.put(field.getName(), value);
		ValueEditor<Object> editor = fieldEditorMapping.get(field.getName());
		if (editor != null) editor.setValue(value);
	}

	protected GridBagConstraints getComponentConstraint(Editor hints) {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 4);
		return c;
	}

	/**
	 * Makes the label of the field (its name when the hints give none), beside a single line editor
	 * or above another one. Returns the translated label.
	 */
	protected String applyLabelHints(String label, Field field, SortableUIElement sortable, boolean singleLine) {
		if (label == null || label.length() == 0) label = field.getName();
		String text = Translator.swap(label);
		sortable.setLabel(new JLabel(text), !singleLine);
		return text;
	}

	/** The @Editor hints hold no separation hint: the element keeps its place in its group. */
	protected void applySeparationHints(Field field, SortableUIElement sortable) {
	}

	/** Shows again the values of the edited object in the editors. */
	public void reset() throws Exception {
		for (Field f : fieldMapping.values()) {
			storeFieldValue(f, editedObject);
		}
	}

	public String getTitle() {
		return Translator.swap(title);
	}

	/** The messages of the values that can not be read or are not valid (empty if all are fine). */
	public List<String> check() {
		List<String> errors = new ArrayList<String>();
		for (Map.Entry<String, ValueEditor<Object>> e : fieldEditorMapping.entrySet()) {
			ValueEditor<Object> editor = e.getValue();
			try {
				Object value = editor.getValue();
				String message = editor.getValidator() == null ? null : editor.getValidator().validate(value);
				if (message != null) errors.add(message);
			} catch (Exception ex) {
				errors.add(e.getKey() + ": " + ex.getMessage());
			}
		}
		Collections.sort(errors);
		return errors;
	}

	/** Writes the edited values into the object's fields (call check () first). */
	public void apply() throws Exception {
		for (Map.Entry<String, ValueEditor<Object>> e : fieldEditorMapping.entrySet()) {
			Field f = fieldMapping.get(e.getKey());
			if (f == null || Modifier.isFinal(f.getModifiers())) continue;
			Object value = e.getValue().getValue();
			if (value == null && f.getType().isPrimitive()) continue;
			f.set(editedObject, value);
		}
	}

	/** Enables or disables the editors of a group, except the one holding the given component. */
	public void setGroupEnabled(String group, boolean enabled, JComponent except) {
		List<SortableUIElement> elements = uiElements == null ? null : uiElements.get(group);
		if (elements == null) return;
		for (SortableUIElement s : elements) {
			if (s.component == except || isAncestor(s.component, except)) continue;
			setEnabled(s.component, enabled);
			if (s.label != null) s.label.setEnabled(enabled);
		}
	}

	private static boolean isAncestor(Component c, Component child) {
		return c instanceof Container && child != null && ((Container) c).isAncestorOf(child);
	}

	private static void setEnabled(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents())
				setEnabled(child, enabled);
		}
	}

	/** The object edited by this panel. */
	public T getEditedObject() {
		return editedObject;
	}
}
