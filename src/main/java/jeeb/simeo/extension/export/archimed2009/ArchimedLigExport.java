/*
 * Empty placeholder class in this export package, with no members.
 */
package jeeb.simeo.extension.export.archimed2009;

public class ArchimedLigExport {
  
}
