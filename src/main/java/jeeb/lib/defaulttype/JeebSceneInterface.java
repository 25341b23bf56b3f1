package jeeb.lib.defaulttype;

/**
 * A scene that tells whether its structure may be edited (pruned, removed...).
 */
public interface JeebSceneInterface {

	public boolean isEditable();

}
