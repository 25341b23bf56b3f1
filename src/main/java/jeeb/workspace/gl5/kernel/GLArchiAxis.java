package jeeb.workspace.gl5.kernel;

/**
 * An axis of a GL tree: a node of type Axis with a physical age and a chronological age, as
 * GLMetNode is a metamer. Its components are its metamers, and a mutation continues it as its
 * successor.
 */
public class GLArchiAxis extends GLArchiNode {

	public GLArchiAxis(int phyAge, int age) {
		super(phyAge, age);
		this.setType(GLType.Axis);
	}
}
