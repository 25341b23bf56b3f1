/*
 * An ArchiTree subtype with no members of its own, declared Serializable.
 */
package jeeb.workspace.digr;

import java.io.Serializable;

import jeeb.lib.structure.ArchiTree;

@SuppressWarnings("serial")
public class RootSystem extends ArchiTree implements Serializable {

}
