/*
 * Builds client credentials of auth type 30013 by XDR-encoding an AuthLgtoCred into a byte buffer
 * and wrapping the bytes in an OpaqueAuth held in the inherited cred field. A credential built
 * from user, password and domain is kept as the full credential. When a verifier of subtype
 * ANN_SLOGIN arrives, validate swaps it in as a short credential. refresh switches back to the
 * full one, which Client.call relies on to retry a call rejected with status 7.
 */
package COM.ralvarex.rpc;

import COM.ralvarex.util.I18N;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * This class implements LGTO RPC client authentication credential handling.
 * The credential contains username, password, and domain name.
 * The password given by the user is carried in the cleartext.
 */
public class AuthLgto extends Auth
{
    /*
     * aux auth opcode for annotated credentials
     */
    public static final int
        ANN_FULLNAME     = 0,
        ANN_NICKNAME     = 1,
        ANN_PROBE        = 2,
        ANN_LOGIN        = 3,
        ANN_SLOGIN       = 4,
        ANN_LOGIN_NONCE  = 5;

    /**
     * True while cred is fullcred; refresh checks it so the same full credential is not offered
     * twice.
     */
    private boolean	usingFullcred;
    private OpaqueAuth	fullcred, shcred;

    public AuthLgto() {
	// Encoding goes through an in-memory stream so the byte length is known before the OpaqueAuth
	// body is sized.
	ByteArrayOutputStream bs = new ByteArrayOutputStream();
	XDRBufferedStream xdrs = new XDRBufferedStream(bs);
	AuthLgtoCred creds = new AuthLgtoCred(ANN_LOGIN_NONCE);

	try {
	    if (! creds.encode(xdrs))
		throw new IllegalArgumentException("AuthLgto: " +
						   I18N.JI18N("cannot encode credentials"));
	    // Flushed before bs.size() is taken; the length and the copy below depend on it.
	    xdrs.xdr_flush();
	} catch (IOException e) {
	    System.err.println("IOException: " + e.getMessage());
	    throw new IllegalArgumentException("AuthLgto: " + 
					       I18N.JI18N("cannot encode credentials"));
	}
	int len = bs.size();
	// The body is sized to the exact encoded length and filled from the buffer; type 30013 is the
	// value validate looks for.
	cred = new OpaqueAuth(30013, len);
	System.arraycopy(bs.toByteArray(), 0, cred.body, 0, len);
	usingFullcred = false;
    }

    /**
     * domain may be null, since AuthLgtoCred turns it into an empty string.
     */
    public AuthLgto(String user, String password, String domain) {
	ByteArrayOutputStream bs = new ByteArrayOutputStream();
	XDRBufferedStream xdrs = new XDRBufferedStream(bs);
	AuthLgtoCred authCreds = new AuthLgtoCred(user, password, domain);

	try {
	    if (! authCreds.encode(xdrs))
		throw new IllegalArgumentException("AuthLgto: " + 
						   I18N.JI18N("cannot encode credentials"));
	    xdrs.xdr_flush();
	} catch (IOException e) {
	    System.err.println("IOException: " + e.getMessage());
	    throw new IllegalArgumentException("AuthLgto: " + 
					       I18N.JI18N("cannot encode credentials"));
	}
	int len = bs.size();
	fullcred = new OpaqueAuth(30013, len);
        byte tempByte[] = bs.toByteArray();
        System.arraycopy(tempByte, 0, fullcred.body, 0, len);
	// Starts on the full credential, so refresh returns false until validate has switched to a
	// short one.
	cred = fullcred;
	usingFullcred = true;
    }

    public boolean validate(OpaqueAuth verf) {
	if (verf.authType != 30013) {
	    // verifiers of other types are accepted as they are
	    return true;
	}
	// The verifier body is read with the same AuthLgtoCred layout used to build credentials.
	ByteArrayInputStream bs = new ByteArrayInputStream(verf.body);
	XDRBufferedStream xdrs = new XDRBufferedStream(bs);
	AuthLgtoCred creds = new AuthLgtoCred();

	try {
	    if (! creds.decode(xdrs))
		return false;
	} catch (IOException e) {
	    System.err.println("IOException: " + e.getMessage());
	    return false;
	}
	switch ((int)creds.subtype) {
	case ANN_LOGIN:
	case ANN_LOGIN_NONCE:
	    // accepted, current credential is kept
	    break;
	// A short-login verifier becomes the credential sent on later calls. After the no-argument
	// constructor fullcred stays null, so refresh cannot switch back.
	case ANN_SLOGIN:
	    shcred = verf;
	    cred = shcred;
	    usingFullcred = false;
	    break;
	// Any other subtype, such as ANN_FULLNAME, ANN_NICKNAME or ANN_PROBE, fails; AcceptedReply
	// then reports status 7.
	default:
	    return false;
	}
	return true;
    }

    public boolean refresh() {
	// False when already on the full credential or when none exists; Client.call then returns
	// status 7 instead of sending again, which ends the retries.
	if (usingFullcred || fullcred == null)
	    return false;
	cred = fullcred;
	usingFullcred = true;
	return true;
    }
}
