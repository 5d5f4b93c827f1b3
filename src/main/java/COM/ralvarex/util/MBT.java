package COM.ralvarex.util;

/**
 * This class implements following MBT/Multi Byte Transformation Format:
 *
 * Character Code              Hex Multi-Byte Character Encoding (MBT)
 * --------------              ---------------------------------------
 * 0x00-0x7F                   No change
 *
 * 0x80-0x9F                   0xEF 0xA2 0x80-9F
 *
 * 0xA0-0xBF                   0xEF 0xA2 0xA0-BF
 *
 * 0xC0-0xFF                   0xEF 0xA3 0x80-BF
 * 
 */

public class MBT
{
    public static final String STRING_ENCODING = "UTF8";

    // ASCII or MBCS?
    public static boolean containsMBT(byte[] b)
    {
	for(int i=0; i<b.length; i++)
	{
	    char ch = (char) (b[i] & 0xff);
	    // The first 0xEF followed by 0xA2 or 0xA3 decides the result: true only if the third byte
	    // lies in 0x80-0xBF.
	    if(ch!=0xef || i+2>=b.length)
		continue;
	    ch = (char) (b[++i] & 0xff);
	    char c = (char) (b[++i] & 0xff);
	    if(ch==0xa2 ||
	       ch==0xa3)
	    {
		// strings with characters 0x80-0xbf
		// should be ascii only!
		if(c>=0x80&&c<=0xbf)
		    return true;
		else
		    return false;
	    }
	}
	return false;
    }
    
    // Decode to MBT
    public static String mbtstombs(byte[] buf) 
    {
	int         i=0;
	int         index=0;
	String      s=new String();
	String      encodename = System.getProperty("file.encoding");
	boolean     b=false;
	char        ch1, ch2; 
	byte []     bytebuf=new byte[buf.length];

	try
	{
	    // Input ends at the first zero byte, as in a C string.
	    while ( i<buf.length && buf[i]!=0)
	    {
		ch1 = (char) (buf[i] & 0xff);
		boolean handleUTF8 = true;
		if(ch1==0xef)
		{
		    if((i+2)<buf.length)
		    {
			char ch = (char) (buf[i+1] & 0xff);
			if (ch==0xa2 ||
			    ch==0xa3)
			{
			    ch2 = (char) (buf[i+2] & 0xff);
			    // strings with characters 0x80-0xbf
			    // should be UTF8 only!
			    if(ch2>=0x80&&ch2<=0xbf)
			    {
				handleUTF8 = false;
				if(b==false)
				{
				    // Switching from plain to MBT bytes flushes the plain run as UTF-8. MBT runs
				    // are decoded with the platform file.encoding.
				    s+=new String(bytebuf, 0, index, STRING_ENCODING); 
				    b=true;
				    index =0;
				}

				// 0xA3 marks the 0xC0-0xFF range: 0x85 | 0x40 gives back 0xC5.
				if(ch==0xa3)
				    bytebuf[index]=(byte) (ch2 | 0x40);
				else
				    bytebuf[index]=(byte) ch2;
				index++;i+=3;
			    }
			}
		    }
		}
		if(handleUTF8)
		{
		    if( b == true)
		    {
			s+=new String(bytebuf, 0, index, encodename); 
			b=false;
			index =0;
		    }
		    bytebuf[index] = buf[i];
		    i++;
		    index++;
		}
	    }
	    if( b == false)
	    {
		s+=new String(bytebuf, 0, index, STRING_ENCODING); 
		b=true;
	    }
	    else
	    {
		s+=new String(bytebuf, 0, index, encodename); 
	    }
	}
	catch(Exception e) 
	{
	    Debug.println(1,"XDR.MBT: exception: "+e.getMessage());
	    // On any error, the text built so far is kept and ??? is appended.
	    s+="???";
	}
	return s;
    }


    // Encode to MBT
    public static String mbstombts(String ss) 
    {
	String      s=new String();
	String      encode=System.getProperty("file.encoding");
	int         i=0, index=0;
	char        ch1;
	byte        buf[], bufend[];

	try
	{
        	// Bytes come from the platform file.encoding, the counterpart of the decoding in
        	// mbtstombs.
        	buf=ss.getBytes(encode);
		// room for the expanded bytes plus the trailing zero byte
		bufend=new byte[buf.length*3+1];

        	for(i=0;i<buf.length;i++)
		{
			if(buf[i]==0) /* embedded zero not allowed */
				break;

			ch1 = (char)(buf[i] & 0xff);

			if(ch1<=0x7f)
			{
				bufend[index++]=(byte)ch1;
			}
			else if(ch1<=0xbf)
			{
				bufend[index]=(byte)0xef;
				bufend[index+1]=(byte)0xa2;
				bufend[index+2]=(byte)ch1;
				index+=3;
			}
			else
			{
				bufend[index]=(byte)0xef;
				bufend[index+1]=(byte)0xa3;
				// Example: 0xC5 becomes EF A3 85, with its low six bits kept in the third byte.
				bufend[index+2]=(byte)(ch1 & 0x3f | 0x80);
				index+=3;
        		}
		}
		bufend[index]=0; // add a zero byte and convert
		// The length is index, so the trailing zero byte is not part of the string.
		s+=new String(bufend, 0, index,STRING_ENCODING); 
	}
	catch(Exception e) 
	{
	    Debug.println(1,"XDR.MBT encodeing: exception: "+e.getMessage());
	    s+="???";
	}

	return s;
    }
}
