package COM.ralvarex.rpc;

/**
 * Base of the XDR codable wrappers; hands out the shared void codable.
 **/
public abstract class XDRWrapper implements XDRCodable
{
    private static final XDRCodable xdrVoid = new XDRVoid();

    public static XDRCodable getXDRVoidInstance()
    {
	return xdrVoid;
    }
}
