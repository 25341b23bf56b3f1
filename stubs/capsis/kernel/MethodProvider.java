// A small replacement of the platform's MethodProvider interface, written for this project.
package capsis.kernel;

/**
 * The methods a model offers to compute values on its scenes.
 */
public interface MethodProvider {
}
