/*
 * Species choice; the model picks the simulator's input file by it.
 */
package jeeb.xplo.module.profs.model;

enum Species{
	pin_d_alep, merisier
};
