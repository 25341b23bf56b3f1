/*
 * Temperature level of one climate year, written by name into the parameter file.
 */
package jeeb.xplo.module.profs.model;

enum Temperature { 
	BASSE, MOYENNE, BONNE
}
