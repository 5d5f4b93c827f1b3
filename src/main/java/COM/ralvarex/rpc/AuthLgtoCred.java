/*
 * XDR layout of the LGTO credential: a subtype enum followed by subtype-specific fields. ANN_LOGIN
 * carries user, password and domain strings, ANN_SLOGIN one int, and ANN_LOGIN_NONCE nothing.
 * encode and decode both reject every other subtype, so what one writes the other can read.
 */
package COM.ralvarex.rpc;

class AuthLgtoCred implements XDRCodable{
    int		subtype;
    String	user;
    String	password;
    String	domain;
    int		nickname;

    /**
     * -1 marks a credential still to be filled by decode; it matches no subtype, so encode on it
     * returns false.
     */
    public AuthLgtoCred() {
	subtype = -1;
    }

    public AuthLgtoCred(int subtype) {
	this.subtype = subtype;
    }

    public AuthLgtoCred(String user, String password, String domain) {
	subtype = AuthLgto.ANN_LOGIN;
	this.user = user;
	this.password = password;
	// A null domain becomes empty so encode always has a string to write.
	this.domain = domain != null ? domain : "";
    }

    public boolean encode(XDR xdrs) throws java.io.IOException {
        boolean result = xdrs.xdr_enum(subtype);
        if (result) {
            switch ((int)subtype) {
            case AuthLgto.ANN_LOGIN:
                // The && chain stops at the first failed write, leaving the later strings
                // unwritten.
                result = xdrs.xdr_string(user) &&
                    xdrs.xdr_string(password) &&
                    xdrs.xdr_string(domain);
                break;
            case AuthLgto.ANN_SLOGIN:
                result = xdrs.xdr_int(nickname);
                break;
            case AuthLgto.ANN_LOGIN_NONCE:
                // do nothing, no data 
                break;
            default:
                result = false;
            }
        }
        return result;
    }

    public boolean decode(XDR xdrs) throws java.io.IOException {
        subtype = (int)xdrs.xdr_enum();
	boolean result = xdrs.getSuccess();
        if (result) {
            switch ((int)subtype) {
            case AuthLgto.ANN_LOGIN:
		// result starts false and becomes true only when all three strings read successfully; a
		// failed read leaves the later fields unread.
		result = false;
                user = xdrs.xdr_string();
                if (xdrs.getSuccess()) {
                    password = xdrs.xdr_string();
                    if (xdrs.getSuccess()) {
                        domain = xdrs.xdr_string();
                        result = xdrs.getSuccess();
                    }
                }
                break;
            case AuthLgto.ANN_SLOGIN:
                // nickname is the only field of a short-login credential.
                nickname = xdrs.xdr_int();
                result = xdrs.getSuccess();
                break;
            case AuthLgto.ANN_LOGIN_NONCE:
                // do nothing, no data
                break;
            default:
                result = false;
            }
        }
        return result;
    }
}
