package jeeb.simeo.module.edito.model;

import java.io.Serializable;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Notifiable;

/**
 * To encapsulate the action of accessing an internal mockup at two different
 * scales.
 * 
 */
public abstract class EditoCache implements Serializable {

	/**
	 * Returns a cache of the same kind bound to the given scene.
	 */
	public abstract EditoCache getCopy(EditoScene scene);

	/**
	 * The caller and callerRequest are passed along so the caller can be notified once the mockup
	 * is added.
	 */
	public abstract void addMockup(EditoMockup mockup, Notifiable caller,
			Object callerRequest) throws Exception;

	public abstract void removeMockup(EditoMockup mockup);

	public abstract boolean containsMockup(EditoMockup mockup);

	public abstract void reloadMockup(EditoMockup mockup);

	public abstract boolean isLoaded(EditoMockup mockup);

	/**
	 * Returns the absolute path of the backup of a mockup.
	 */
	public abstract String getBackupAbsPath(EditoMockup mockup);

	/**
	 * Returns the full resolution archiTree of a mockup.
	 */
	public abstract ArchiTree getArchiTree(EditoMockup mockup);

	/**
	 * Returns the outline of a mockup.
	 */
	public abstract EditoMockupOutline getOutline(EditoMockup mockup);

	/**
	 * A mockup set apart is tracked separately from the shared backup, as reported by isApart and
	 * isSharingBackup.
	 */
	public abstract void setApart(EditoMockup mockup);

	public abstract boolean isApart(EditoMockup mockup);

	public abstract boolean isSharingBackup(EditoMockup mockup);

}
