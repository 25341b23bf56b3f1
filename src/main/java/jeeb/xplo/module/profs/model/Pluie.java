/*
 * Rainfall level of one climate year, written by name into the simulator's parameter file.
 */
package jeeb.xplo.module.profs.model;

enum Pluie {
    PEU, MOYEN, BEAUCOUP
}
