package COM.ralvarex.networker.config;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Collection of all the actions for the Launch task.
 */
public class ConfigNWLaunchActions {

    /**
     * Action to launch nwwiz.
     */
    public static class ConfigNWLaunchNWWiz extends BasicAction {
        /**
         * Default constructor.
         */
        public ConfigNWLaunchNWWiz() {
            // The "Task" menu location also takes two numbers, passed here as 2L and 0L.
            super(
                I18N.JI18N("Launch Client Wizard"),
                null,
                new NamedMenuLocation("Task", 2L, 0L),
                null, null
            );
        }

        /**
         * Report that this action prompts for user interaction,
         * so the menu label is shown with "...".
         *
         * @return <B>true</B> always
         */
        public boolean hasEllipsis() {
            return true;
        }

        /**
         * Call service provider to perform the work.
         * 
         * @param event <B>ActionEvent</B> obtained from <B>ItemSelectable</B>
         */
        public void performAction(ActionEvent event) {
            // Starts nwwiz against the server currently chosen in the provider. For a server
            // "srv1" the command is "nwwiz -s srv1".
            getServiceProvider().
                spawnNativeApplicationWindow(
                    "nwwiz -s " +
                    getServiceProvider().getCurrentServer());
        }
    }
}
