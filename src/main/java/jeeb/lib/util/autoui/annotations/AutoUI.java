package jeeb.lib.util.autoui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose @Editor fields can be edited in an AutoPanel (see SimpleAutoDialog).
 * title: the dialog title (a label key); translation: the base name of the label bundle added to
 * the Translator; orderBase: added to the order of the class's fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoUI {

	String title() default "";

	String translation() default "";

	int orderBase() default 0;

}
