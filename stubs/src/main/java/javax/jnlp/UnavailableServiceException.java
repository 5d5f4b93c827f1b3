// Stand-in for the JNLP API (javax.jnlp), which is not served: only the members this program calls.
package javax.jnlp;

/** Thrown by ServiceManager.lookup when the named service cannot be had. */
public class UnavailableServiceException extends Exception
{
    public UnavailableServiceException()
    {
        super();
    }

    public UnavailableServiceException(String message)
    {
        super(message);
    }
}
