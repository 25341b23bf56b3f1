/*
 * An empty class that declares no fields or methods.
 */
package jeeb.workspace.palms.elaeis;

public class ElaeisFunctions {

}
