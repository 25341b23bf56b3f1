// A small replacement of the platform's Intervener interface, written for this project.
package capsis.kernel.extensiontype;

/**
 * The extension type of the tools that act on a scene (cuttings, plantings...).
 */
public interface Intervener {
}
