/*
 * Builds a Swing form for an edited object the way its parent panel does, but lets a selective
 * editor reject individual annotated fields. The constructor records the object and its class
 * information, stores the editor, and only then builds and lays out the UI elements. During the
 * build, each Editor-annotated field is passed to the editor's elementSelectionTest, which is
 * found and invoked by reflection. Each accepted field gets a value editor, a validator and a
 * sortable element. These elements are grouped by the annotation's group name, and each group is
 * sorted.
 */
package jeeb.xplo.gui.selectiveEditor;

import java.awt.GridBagConstraints;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import jeeb.lib.util.autoui.AutoPanel;
import jeeb.lib.util.autoui.SortableUIElement;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.ValueEditor;
import jeeb.lib.util.autoui.editors.ValueEditorsRegistry;
import jeeb.lib.util.autoui.validators.ValueValidator;

public class AutoPanelForEditorWithTestFunctions <DataType>  extends AutoPanel <DataType>{

	
	DynamEditorClassWithTestFunctions selectiveEditor;
	
	public AutoPanelForEditorWithTestFunctions(DataType editedObject, DynamEditorClassWithTestFunctions editor)
			throws Exception {
		super();
		this.editedObject = editedObject;
		extractClassInformation(editedObject);
		// This must come before buildUIElements, which calls methodExists and elementSelectionTest
		// on this editor for each annotated field.
		this.selectiveEditor=editor;
		uiElements = buildUIElements(editedObject);
		addUIElementsToPanel(uiElements, this);
		this.revalidate();
		
	}
	
	@SuppressWarnings("unchecked")
	protected HashMap<String, ArrayList<SortableUIElement>> buildUIElements(DataType editedObject)
	throws Exception {

		// This is reset on every build; it becomes true only if the group name of some accepted
		// field contains a dot.
		useTab = false;

		HashMap<String, ArrayList<SortableUIElement>> uiElements = new HashMap<String, ArrayList<SortableUIElement>>();

		// The maps are reused across rebuilds, so existing ones are cleared rather than replaced.
		// This leaves no stale entry for a field that the current selection rejects.
		if (fieldEditorMapping == null)
			fieldEditorMapping = new HashMap<String, ValueEditor<Object>>();
		else {
			fieldEditorMapping.clear();
		}
		if (initialValues == null) {
			initialValues = new HashMap<String, Object>();
		} else {
			initialValues.clear();
		}

		// find all annoted attributes
		Class<?> cls = editedObject.getClass();
		for (Field field : getClassFields(cls)) {
			Annotation annotation = field.getAnnotation(Editor.class);
			if (annotation != null) {

				Editor editorHints = (Editor) annotation;
				
				//test : le champ est-il l'objet d'un Ã©diteur dans le contexte choisi?
				System.out.println("testexistence fonction : "+selectiveEditor.methodExists(selectiveEditor.getClass(), "elementSelectionTest", new Class[]{Editor.class}));
				// methodExists looks only at methods declared directly on the editor's runtime
				// class. If elementSelectionTest is declared only by a superclass, it is not found
				// and the field is kept unfiltered.
				if (selectiveEditor.methodExists(selectiveEditor.getClass(), "elementSelectionTest", new Class[]{Editor.class})){
				Method m = selectiveEditor.getClass().getMethod("elementSelectionTest", Editor.class); // passage par introspection de la fonction methode.invoke(objet, arguments)
				// The boxed result is unboxed. False skips the field entirely, so it gets no
				// editor, no stored value and no UI element.
				boolean result = (boolean) m.invoke(selectiveEditor, editorHints);
				if (result == false) continue;
				}
				
				// create related field editor
				Class<?> declaringClass = field.getDeclaringClass();
				Annotation declaringClassAnnotation = declaringClass.getAnnotation(AutoUI.class);
				AutoUI editableClass = (AutoUI) declaringClassAnnotation;
				// The declaring class must carry AutoUI, or editableClass is null here. Fields
				// inherited from different classes therefore sort against different order bases.
				int orderBase = editableClass.orderBase();

				Class<?> editClass = editorHints.editorClass();
				ValueEditor<?> editor = (ValueEditor<?>) ValueEditorsRegistry.getInstance().getEditor(field.getType(),
						editClass, editorHints);

				// set the panel as the parent of the editor
				editor.setParent(this);

				JComponent comp = editor.getEditorComponent();

				// store the editor
				fieldEditorMapping.put(field.getName(), (ValueEditor<Object>) editor);

				// store user visible field value
				storeFieldValue(field, editedObject);

				// Tab related checks
				String group = editorHints.group();
				if (!useTab && group.contains(".")) {
					useTab = true;
				}
				
				// order
				// creating a GridBagConstraints structure with rendering
				// and filling hints
				int order = editorHints.order();
				GridBagConstraints compConstraint = getComponentConstraint(editorHints);

				// sortable inner UI element
				SortableUIElement sortable = new SortableUIElement(order, orderBase, comp, compConstraint);

				// create the label and adjust its position according to hints
				String label = editorHints.label();

				label = applyLabelHints(label, field, sortable, editor.isSingleLine());

				// separation hints
				applySeparationHints(field, sortable);

				// create field validator
				Class<?> validClass = editorHints.validatorClass();
				// The validator receives the label as adjusted by applyLabelHints, not the raw
				// annotation label.
				ValueValidator<?> validator = ValueEditorsRegistry.getInstance().getValidator(editor, validClass, label,
						editorHints);

				editor.setValidator((ValueValidator<Object>) validator);

				// add sortable to related list of elements
				if (!uiElements.containsKey(group)) {
					// Group lists are created lazily the first time a group name appears.
					uiElements.put(group, new ArrayList<SortableUIElement>());
				}
				ArrayList<SortableUIElement> elements = uiElements.get(group);
				elements.add(sortable);

			}
		}

		// sort each list
		for (List<SortableUIElement> l : uiElements.values()) {
			// Sorting happens only within each group; the groups themselves stay in HashMap order.
			Collections.sort(l);
		}

		return uiElements;
	}	


}
