/*
 * ArchiNode subclass adding a package-visible scc value that starts at zero.
 */
package jeeb.workspace.draft;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;

public class DRAFtNode extends ArchiNode implements Serializable {
	
	double scc=0;

	public DRAFtNode(DRAFtType shoot) {
		super(shoot);
	}

}
