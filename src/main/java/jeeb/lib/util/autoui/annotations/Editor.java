package jeeb.lib.util.autoui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field edited in an AutoPanel.
 * <ul>
 * <li>label: the label key (default: the field name), group: the group of the field ("tab.section"
 * when it holds a dot), order: position in the group;</li>
 * <li>editorClass: a ValueEditor to use instead of the one chosen from the field type;
 * validatorClass: a ValueValidator to use instead of the default one;</li>
 * <li>min, max: bounds of a number; minListSize, maxListSize: bounds of the size of a list;
 * elementClass: the class of the elements of a list (their @Editor fields are edited);
 * ordered: the list is sorted when validated; adaptListContent: rows can be added and removed;</li>
 * <li>paramGroup, elemList, nonReducibleList, classe_element, indexName: hints read by the
 * selective editors.</li>
 * </ul>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Editor {

	String label() default "";

	String group() default "";

	int order() default 0;

	Class<?> editorClass() default Object.class;

	Class<?> validatorClass() default Object.class;

	double min() default Double.NEGATIVE_INFINITY;

	double max() default Double.POSITIVE_INFINITY;

	int minListSize() default 0;

	int maxListSize() default Integer.MAX_VALUE;

	Class<?> elementClass() default Object.class;

	boolean ordered() default false;

	boolean adaptListContent() default true;

	String paramGroup() default "";

	boolean elemList() default false;

	boolean nonReducibleList() default false;

	Class<?> classe_element() default Object.class;

	String indexName() default "";

}
