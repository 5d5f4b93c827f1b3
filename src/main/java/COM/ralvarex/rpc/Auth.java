package COM.ralvarex.rpc;

/*
 * Base RPC authentication: AUTH_NONE credential and verifier. Subclasses
 * (AuthLgto) set cred and override validate and refresh.
 */
public class Auth
{
    OpaqueAuth	cred = new OpaqueAuth(0);

    public OpaqueAuth getCred() {
	return cred;
    }

    public OpaqueAuth getVerf() {
	return new OpaqueAuth(0);
    }

    public boolean validate(OpaqueAuth verf) {
	return true;
    }

    public boolean refresh() {
	return false;
    }
}
