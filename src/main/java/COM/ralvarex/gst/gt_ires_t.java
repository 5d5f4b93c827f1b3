/*
 * Encodes a discriminated union for an initial-data response: the status is written as an enum,
 * followed by the arm chosen by that status.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;

import java.io.IOException;

/**
 * Represents an initial data request response.
 */
public class gt_ires_t
implements XDRCodable
//----------------------------------------
{
    public static final int ISTAT_CALLED =   0;
    public static final int ISTAT_RETURNED = 1;
    public static final int ISTAT_NOCALL =   2;

    public int status;
  
    // union values
    public String pushed;
    public GtObject userdata; 

    public gt_ires_t()
    {
    }

    public boolean encode(XDR xdrs) throws IOException
    //----------------------------------------
    {
	//--------------------------------------------------
	// Encode discriminant
	//--------------------------------------------------
	if (xdrs.xdr_enum(status) == false)
	    return false;

	// The called and no-call arms write only a true boolean; returned writes the pushed string
	// then userdata as an optional pointer; an unknown status writes false and returns whether
	// that write worked.
	switch(status) {
	case ISTAT_CALLED:
	    return xdrs.xdr_bool(true);
	case ISTAT_RETURNED:
	    if (xdrs.xdr_string(pushed) == false)
		return false;
	    else
		return xdrs.xdr_pointer(userdata);
	case ISTAT_NOCALL:
	    return xdrs.xdr_bool(true);
	default:
	    return xdrs.xdr_bool(false);
	}
    }

    public boolean decode(XDR xdrs) throws IOException
    //----------------------------------------
    {
	return false;
    }
}
