/*
 * Credential or verifier sent as an auth type enum and a length-prefixed opaque body. Only types 0
 * and 30013 can be constructed, while decode takes any type from the wire and reads the body at
 * the length given there.
 */
package COM.ralvarex.rpc;

import COM.ralvarex.util.I18N;

public class OpaqueAuth implements XDRCodable
{
    int authType = 0;
    byte[] body;

    public OpaqueAuth() {
    }

    /**
     * Both types get an empty body here; AuthLgto uses the two-argument form to size the body.
     */
    public OpaqueAuth(int authType)
    {
	int len;

	switch (authType) {
	case 0:
	    len = 0;
	    break;
	case 30013:
	    len = 0;
	    break;
	default:
	    throw new IllegalArgumentException("OpaqueAuth: " +
		I18N.JI18N("unsupported auth type"));
	}
	this.authType = authType;
	body = new byte[len];
    }

    public OpaqueAuth(int authType, int len)
    {
	switch (authType) {
	case 0:
	case 30013:
	    this.authType = authType;
	    body = new byte[len];
	    break;
	default:
	    throw new IllegalArgumentException("OpaqueAuth: " +
		I18N.JI18N("unsupported auth type"));
	}
    }

    public boolean encode(XDR xdrs)
		     throws java.io.IOException
    {
	if (xdrs.xdr_enum(authType) == false)
	    return false;
	// A null body is written as length zero, the same as an empty body.
	if (body != null) {
	    if (xdrs.XDR_PUTLONG(body.length) == false)
		return false;
	    if (body.length > 0 && xdrs.xdr_opaque(body) == false)
		return false;
	} else {
	    if (xdrs.XDR_PUTLONG(0) == false)
		return false;
	}
	return true;
    }

    public boolean decode(XDR xdrs)
	     throws java.io.IOException
    {
	authType = xdrs.xdr_enum();
	if (xdrs.getSuccess() == false)
	    return false;
	// The length read here sets how many opaque bytes decode reads into body.
	int len = xdrs.XDR_GETLONG();
	if (xdrs.getSuccess() == false)
	    return false;
	body = xdrs.xdr_opaque(len);
	if (xdrs.getSuccess() == false)
	    return false;

	return true;
    }
}
