/*
 * Mirrors the Editor-annotated fields of a parent parameter object in this child object for
 * editing, then writes the edits back. init copies each annotated field from the parent field of
 * the same name, in three ways. Plain fields are copied directly. Non-reducible lists become child
 * objects, built one per parent element and initialised recursively. Reducible lists become the
 * single value stored under this object's index field. updateParentClass reverses each case.
 * parent must be set before either call.
 */
package jeeb.xplo.gui.selectiveEditor;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.ListElementComparable;

public abstract class SelectiveParamClass {
	
	protected ParamWithIndexedLists parent;
	
	@SuppressWarnings("unchecked")
	public void init() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InstantiationException{
		
		// seulement les champs annotes!!!
		
		Class<?> childClass = this.getClass();
		Class<?> parentClass = parent.getClass();
		for (Field childField : childClass.getDeclaredFields()){

			Editor editorAnnot = childField.getAnnotation(Editor.class);
			if (editorAnnot != null){
				if (!editorAnnot.elemList()){
					// getDeclaredField searches only the parent's own class, not its superclasses,
					// and throws NoSuchFieldException when the name is absent. setAccessible is
					// never called, so the field must be accessible from here.
					Field fieldparent = parentClass.getDeclaredField(childField.getName());
					Object parentAttribute = fieldparent.get(parent);
					childField.set(this, parentAttribute);
				}
				
				else{
					
					if (editorAnnot.nonReducibleList()){
						//dans une liste non réductible, les valeurs ne dépendent pas d'un param de la datastrucure générale
						System.out.println("champ fille "+childField.getName());
						ArrayList<SelectiveParamClass> childList = new ArrayList<SelectiveParamClass>();
						System.out.println("childList : "+childList);
						Field fieldparent = parentClass.getDeclaredField(childField.getName());
						ArrayList<ParamWithIndexedLists> parentList = (ArrayList<ParamWithIndexedLists>)fieldparent.get(parent);
						Class<?> classOfChildListElements = editorAnnot.classe_element();
						System.out.println(classOfChildListElements.getName());
						for (Object o : parentList){
							// Each element class needs a no-argument constructor for newInstance.
							// Child i takes parent element i as its parent, so the two lists stay
							// aligned.
							SelectiveParamClass childListElement = (SelectiveParamClass)classOfChildListElements.newInstance();
							childListElement.parent=(ParamWithIndexedLists) o;
							childListElement.init();
							System.out.println("childListElement : "+childListElement);
							childList.add(childListElement);
							System.out.println("childList : "+childList);
						}
						childField.set(this, childList);
						
					}
					else { // liste réductible! les valeurs dépendent d'un paramètres de la data structure!
					
					Field fieldparent = parentClass.getDeclaredField(childField.getName());
					System.out.println(fieldparent);
					Object parentList = (fieldparent.get(parent));
					Field indexField;
					// The index field is looked up in the enclosing class when this class is
					// nested, and in this class otherwise.
					if (childClass.getDeclaringClass()==null) indexField = childClass.getDeclaredField(editorAnnot.indexName());
					else indexField = childClass.getDeclaringClass().getDeclaredField(editorAnnot.indexName());
					
					
					Object indice = indexField.get(this);
					
					// An explicit list entry with this index takes precedence. Otherwise
					// parent.value supplies the value; for example, index 3 with entries only for
					// 1 and 5 falls back to parent.value(3, list).
					ListElementComparable attribute = AddAndExtractListElement.extraire(indice, (ArrayList<ListElementComparable>)parentList);
					if (attribute == null){attribute = parent.value(indice, (ArrayList<ListElementComparable>)parentList);}
					System.out.println("(attribute == null) : "+(attribute==null));
					System.out.println("field parent : "+fieldparent.getName());
					System.out.println("attribute.renvoyer_valeur() : "+(attribute.getValue()==null));
					childField.set(this, (attribute.getValue()));
					}
					
					}
				}
				
		}
		
		
	}
	
	
	@SuppressWarnings("unchecked")
	public void updateParentClass() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InstantiationException{
		
		// seulement les champs annotes!!!
		
		Class<?> childClass = this.getClass();
		Class<?> parentClass = parent.getClass();
		for (Field childField : childClass.getDeclaredFields()){
			


			Editor editorAnnot = childField.getAnnotation(Editor.class);
			if (editorAnnot != null){
				if (!editorAnnot.elemList()){
					Field fieldparent = parentClass.getDeclaredField(childField.getName());
					Object attribute = childField.get(this);
					// Assigns the edited child value straight onto the parent's field of the same
					// name.
					fieldparent.set(parent, attribute);
				}
				
				else{
					if (editorAnnot.nonReducibleList()){
						ArrayList<SelectiveParamClass> childList = (ArrayList<SelectiveParamClass>)childField.get(this);
						for (SelectiveParamClass elementOfTheChildList : childList){
							// Each child writes into its own parent element, the one assigned to
							// it in init.
							elementOfTheChildList.updateParentClass();
						}
					}
					
					else {
						
					Field fieldparent = parentClass.getDeclaredField(childField.getName());
					
					Object parentList = (fieldparent.get(parent));
					Object value = childField.get(this);
					
					
					
					Field indexField;
					if (childClass.getDeclaringClass()==null) indexField = childClass.getDeclaredField(editorAnnot.indexName());
					else indexField = childClass.getDeclaringClass().getDeclaredField(editorAnnot.indexName());
					
					
					Object index = indexField.get(this);
						
					
					
					// Writes back only when the edited value differs from what parent.value gives
					// for this index. The comparison calls equals on that value, so it must not be
					// null. When the values differ, a new element holding the index and value
					// replaces any entry with the same index, and the list is re-sorted.
					if (!(parent.value(index, (ArrayList<ListElementComparable>)parentList).getValue().equals(value))){
						Class<?> elementToAddClass = editorAnnot.classe_element();
						ListElementComparable elementToAdd = (ListElementComparable) elementToAddClass.newInstance();
						
						elementToAdd.setIndex(index);
						elementToAdd.setElement(value);
						AddAndExtractListElement.addToAnIndexedList (elementToAdd, (ArrayList<ListElementComparable>)parentList);
					}
						
					}
					
					
					}

				
			}	
			
		}
		
		
	}
	
	
}
