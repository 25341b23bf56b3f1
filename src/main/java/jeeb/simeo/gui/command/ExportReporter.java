package jeeb.simeo.gui.command;

import jeeb.lib.util.TextReporter;

/**
 * Receives the text report of an export (e.g. the console of the ExportDialog).
 */
public interface ExportReporter extends TextReporter {
}
