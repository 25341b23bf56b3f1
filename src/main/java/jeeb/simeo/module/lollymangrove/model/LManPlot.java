package jeeb.simeo.module.lollymangrove.model;

import capsis.kernel.Plot;

/**
 * The plot of a lollymangrove scene.
 */
public class LManPlot extends Plot {
}
