package jeeb.lib.archimed1.mmr;

import java.awt.image.BufferedImage;

public  interface MirProgressInterface
{
	/** get index number */
	public int getIndex ();

	/** get image produced */
	public BufferedImage getImage (int colorOption);

	/**
	 * Releases the per-direction table. The launchers call this once each direction is done.
	 */
	public void clearTable ();
}
