package jeeb.simeo.module.edito.model;

/**
 * The cache of the Edito scenes in overwrite mode: the mockups work directly on their source
 * files, which are rewritten when changed.
 */
public class EditoOverwriteCache extends EditoCopyCache {

	@Override
	public String getBackupAbsPath(EditoMockup mockup) {
		return mockup.getSourcePath();
	}

	@Override
	public void setApart(EditoMockup mockup) {
		apart.add(mockup);
	}

}
