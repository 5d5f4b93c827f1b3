package COM.ralvarex.rpc;

import java.io.IOException;

/**
 * 
 * <code>XDRVoid</code> handles empty argument or return value--blob
 *
 **/
class XDRVoid extends XDRWrapper 
{
	/* Encodes RPC call or return values to the XDR stream
	 *
	 */
	public boolean encode(XDR xdrs) throws IOException 
	{
		// Do nothing
		return true;
	}

	/*
	 * Decodes RPC call or return values from the XDR stream 
	 */
	public boolean decode(XDR xdrs) throws IOException
	{
		// Do nothing
		return true;
	}
}
