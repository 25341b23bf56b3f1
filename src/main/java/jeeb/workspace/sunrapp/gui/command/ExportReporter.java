package jeeb.workspace.sunrapp.gui.command;

/**
 * What an export reports its progress to (ArchimedSunRExport.exportReporter).
 */
public interface ExportReporter {

}
