// A small replacement of the platform's EvolutionParameters interface, written for this project.
package capsis.kernel;

/**
 * The parameters of an evolution of a project from one of its steps (e.g. a number of steps).
 */
public interface EvolutionParameters {
}
