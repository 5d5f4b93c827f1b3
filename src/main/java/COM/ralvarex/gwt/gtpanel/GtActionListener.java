package COM.ralvarex.gwt.gtpanel;

import java.util.EventListener;

/** The listener interface for GT action events. */
public interface GtActionListener extends EventListener {

	/** Method which receives GtActionEvent objects. */
	public void gtActionPerformed(GtActionEvent ae);
}
