// Stand-in for the JNLP API (javax.jnlp), which is not served: only the members this program calls.
package javax.jnlp;

/**
 * Hands out the services of the launcher that started the program. This program is never started
 * by such a launcher, so no service is available and every lookup fails, as it would for any
 * program started from the command line.
 */
public final class ServiceManager
{
    private ServiceManager()
    {
    }

    /**
     * Looks up a service by its interface name, e.g. "javax.jnlp.BasicService".
     *
     * @throws UnavailableServiceException always, since no launcher provides services here
     */
    public static Object lookup(String name) throws UnavailableServiceException
    {
        if (name == null)
            throw new UnavailableServiceException("no service name given");
        throw new UnavailableServiceException("service " + name + " is not available: not started by a network launcher");
    }
}
