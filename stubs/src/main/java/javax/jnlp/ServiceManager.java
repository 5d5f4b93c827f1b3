// Stand-in for the JNLP API (javax.jnlp), which is not served: only the members this program calls.
package javax.jnlp;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Hands out the services of the launcher that started the program. Started from the command line,
 * no service is available and every lookup fails. A network launch is stood in for by the system
 * property jnlp.codebase (the URL the program would have been loaded from, e.g.
 * http://localhost/): with it set, "javax.jnlp.BasicService" is available and gives that codebase.
 */
public final class ServiceManager
{
    private ServiceManager()
    {
    }

    /**
     * Looks up a service by its interface name, e.g. "javax.jnlp.BasicService".
     *
     * @throws UnavailableServiceException when no launcher provides the service
     */
    public static Object lookup(String name) throws UnavailableServiceException
    {
        if (name == null)
            throw new UnavailableServiceException("no service name given");
        String codeBase = System.getProperty("jnlp.codebase");
        if (codeBase != null && name.equals("javax.jnlp.BasicService"))
        {
            try
            {
                return new LaunchBasicService(new URL(codeBase));
            }
            catch (MalformedURLException e)
            {
                throw new UnavailableServiceException("jnlp.codebase is not a URL: " + codeBase);
            }
        }
        throw new UnavailableServiceException("service " + name + " is not available: not started by a network launcher");
    }

    /** The basic service of a network launch: its codebase, and documents shown in the desktop browser
     * (public, since callers reach its methods by reflection). */
    public static final class LaunchBasicService implements BasicService
    {
        private final URL codeBase;

        LaunchBasicService(URL codeBase)
        {
            this.codeBase = codeBase;
        }

        public URL getCodeBase()
        {
            return codeBase;
        }

        public boolean showDocument(URL url)
        {
            try
            {
                if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                    return false;
                Desktop.getDesktop().browse(url.toURI());
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
    }
}
