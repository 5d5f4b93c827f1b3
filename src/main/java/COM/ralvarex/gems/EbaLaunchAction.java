package COM.ralvarex.gems;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Debug;

import java.awt.event.ActionEvent;

public
class EbaLaunchAction extends BasicAction
{
    public
    EbaLaunchAction(ServiceProvider provider)
    {
        super("EMC Backup Advisor", null,
              new NamedMenuLocation("Start", 10L, 10L),
              null, null, provider);

        // enable if EBA jnlp is available
        setEnabled(EBA.isAvailable());
    }

    public boolean hasEllipsis() { return true; }

    public
    void performAction(ActionEvent evt)
    {
        ServiceProvider sp = getServiceProvider();

        String username = getServiceProvider().getCurrentUser();

        // Generate new .jnlp each time, since it includes a user authentication
        // token that gets the current time as an element.
        String jnlp_filename = EBA.saveJnlp(username);

        // we got an error; return
        if (jnlp_filename == null)
            return;

        // launch: java -jnlp <file>
        //         (or just use javaws)
        //
        // XXX we probably need to handle whitespace in the program path
        //     name on windows..
        boolean is_windows = Util.isWindows();
        
        String dirsep = "/";
        String exe_extension = "";

        if (is_windows)
        {
          dirsep = "\\";
          exe_extension = ".exe";
        }

        // quote file names containing spaces
        if (jnlp_filename.indexOf(' ')>=0)
            jnlp_filename = ' '+"\""+jnlp_filename+"\"";

        String command = System.getProperty("jnlpx.home") +
            dirsep + "javaws" + exe_extension + " "
            + jnlp_filename;

        Debug.println(1,
                "EBA: about to run command '"+command+"'");
        
        sp.spawnNativeApplicationWindow(command);
        return;
    }
}
