// Stand-in for the JNLP API (javax.jnlp), which is not served: only the members this program calls.
package javax.jnlp;

import java.net.URL;

/** Basic launcher service: where the program came from, and showing a document in a browser. */
public interface BasicService
{
    /** The base URL the program was loaded from. */
    URL getCodeBase();

    /** Shows the document at url in the browser; false if that could not be done. */
    boolean showDocument(URL url);
}
