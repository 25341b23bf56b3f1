package jeeb.lib.util;

import java.awt.event.ActionListener;

/**
 * An object configured through an InstantPanel: each correct change in the panel is passed on
 * to it at once through actionPerformed.
 */
public interface InstantConfigurable extends ActionListener {

}
