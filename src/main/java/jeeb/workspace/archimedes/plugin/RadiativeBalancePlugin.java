/*
 * Declares an empty public class with no fields or methods of its own.
 */
package jeeb.workspace.archimedes.plugin;

public class RadiativeBalancePlugin {
}
