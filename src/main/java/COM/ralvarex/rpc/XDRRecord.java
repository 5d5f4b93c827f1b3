package COM.ralvarex.rpc;

import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Format;
import COM.ralvarex.util.I18N;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * <code>XDRRecord</code> converts RPC data to/from XDR format.
 *
 **/
public class XDRRecord extends XDR 
{
	private static final int DBG = 10;

	// Maximum value of a fragment length
	private static final int MAX_FRAG = 0x7ffffffc;

	// Default fragment buffer sizes
	private static final int IN_BUFSIZE  = 4000;
	private static final int OUT_BUFSIZE = 4000;

	// Flag set when an unused 8-bit value is being ungot
	private static final char UNGET_SET = 0xff00;

	// Last Fragment flag has only High order bit set in its context
	private static final int LAST_FRAG = 0x80000000;

	/*
	 * Reserved bytes at the beginning of the output buffer
	 * for the count and EOR flag to be prepended during a flush
	 */
	private static final int RESERVED_BASE = 4;

	// Input info
	private InputStream in;
	private int in_bufsize;
	/**
	 * A high byte equal to UNGET_SET marks that the low byte holds a pushed-back wire byte; zero
	 * means nothing is pending.
	 */
	private char unget_char=0;
	private byte[] in_buf = null;
	private int in_count;
	private int in_finger;
	/**
	 * Wire bytes of the current fragment not yet read into in_buf. Zero means the next fill must
	 * read a fragment header.
	 */
	private int fbtbc=0;    // fragment bytes to be consumed

	// Output info
	private OutputStream out;
	private int out_bufsize;
	/**
	 * Set from the high bit of each fragment header read; only the decoding side reads it.
	 */
	private boolean last_frag;
	private byte[] out_buf = null;
	/**
	 * Next free index in out_buf. It never drops below RESERVED_BASE, because the first four bytes
	 * hold the fragment header.
	 */
	private int out_finger;

	
	/** Create a record-marking standard XDR stream object to decode RPC
	 * reply fragments from the input stream.
	 *
	 * @param	in	the input stream.
	 */
	public XDRRecord ( InputStream in )
	{
		// default buffer size
		init_in ( in, 0 );
	}
	
	// Overloaded Constructor
	public XDRRecord ( InputStream in, int bufsize )
	{
		// creator-specified buffer size
		init_in ( in, bufsize );
	}
	
	/**
	 * Zero selects the 4000-byte default. Any other size is capped at MAX_FRAG, the largest
	 * multiple of four that fits the 31-bit fragment length field.
	 */
	private void init_in ( InputStream in, int bufsize )
	{
		this.in = in;
		if ( in == null )
			throw new IllegalArgumentException(I18N.JI18N("null parameter"));
		
		// Decide on the input buffer size
		if ( bufsize == 0 )
			in_bufsize = IN_BUFSIZE; // default input buffer size
		else
			in_bufsize = Math.min ( xdrEvenUnit(bufsize), MAX_FRAG );
		
		op = 2; // decode
	}
	
	
	/** Create a record-marking standard XDR stream object to encode RPC
	 * call fragments to be written to the output stream.
	 *
	 * @param       out     the output stream.
	 */
	public XDRRecord ( OutputStream out )
	{
		init_out ( out, 0 );
	}

	// Overloaded Constructor
	public XDRRecord ( OutputStream out, int bufsize )
	{
		init_out ( out, bufsize );
	}
	
	/**
	 * Same sizing rule as init_in: zero gives the default, anything else is capped at MAX_FRAG.
	 */
	private void init_out ( OutputStream out, int bufsize )
	{
		this.out = out;
		if ( out == null )
			throw new IllegalArgumentException(I18N.JI18N("null parameter"));
		
		// Decide on the output buffer size
		if ( bufsize == 0 )
			out_bufsize = OUT_BUFSIZE; // default output buffer size
		else
			out_bufsize = Math.min ( xdrEvenUnit(bufsize), MAX_FRAG );
		
		op = 1; // encode
	}
	

	/**
	 * Internal Method: Converts a 4-byte sequence from wire, bits
	 * in big endian order, to the 32 bit value.
	 *
	 * @return an 32-bit value of incoming wire bits.
	 *
	 * @exception <code>IOException</code>
	 *		If some unrecoverable read error occurs.
	 */
	public int XDR_GETLONG()  throws IOException
	{
		// On a short record the error info is set and 0 returned. Since 0 is also a valid value,
		// callers must check the error info, not the result.
		byte[] buf = new byte[4];

		if ( XDR_GETBYTES (buf, buf.length) == false )
		{
			setErrorInfo ( false, 5 );
			return 0;
		}
	
		setErrorInfo( true, 0 );
		return copyBufToInt ( buf );
	}


	/**
	 * <code>XDR_GETBYTES()</code> refills the input buffer by reading
	 * fragment by fragment; reads EOR mark, end of record, and
	 * refill of a fragment from input stream. And returns to the caller for
	 * decoding using the buffer size equal to the caller requested size,
	 * <code>count</code>.
	 *	
	 * @param	buf	byte[] for reading
	 * @param	count requested number of bytes.
	 * @return true for success otherwise false.
	 *
	 * @exception <code>IOException</code>
	 *	If some unrecoverable read error occurs.
	 */
        public boolean XDR_GETBYTES(byte[] buf, int count) throws IOException
	{
		int buf_finger = 0;
		int num;

		// Only a decoding stream can read; this path returns false without setting error info.
		if ( op != 2 )
			return false;

		// The buffer is allocated on the first read, not in the constructor.
		if ( in_buf == null )
		{
			// Allocate input stream buffer
			in_buf = new byte[in_bufsize];
			in_finger = 0;
			in_count = 0;
		}

		// Copies may span several fragments, and a count of zero or less returns true at once. On
		// false, buf may already hold part of the requested bytes.
		while ( count > 0 )
		{
			Debug.println(DBG, "XDRRecord.XDR_GETBYTES(): processing "
                                              +count+" bytes");
			if ( in_finger < in_count )
			{
				/*
				 * There is data in the input buffer -
				 * to be read into the user's buffer
				 */
				num = Math.min(count, in_count-in_finger);
				System.arraycopy( in_buf, in_finger, buf, buf_finger, num);

				buf_finger += num;
				in_finger  += num;

				count -= num;
				continue;
			}

			// Refill only once the buffer is drained, so no buffered byte is skipped.
			if ( !fill_input_buffer() )
				return false;
		}
		// Success only when all requested count of bytes received
		return true;
	}


        /**
         * Internal Method used by: XDR_GETBYTES
         * 
         * Reads a fragment from the input stream and keeps track of how many bytes to read
         * in the fragment.
         *
	 * @return	true for success otherwise false.
	 * @exception <code>IOException</code>
         *	If some unrecoverable read error occurs.
         */
	private boolean fill_input_buffer() throws IOException
	{
		int filled = 0;
		int num=0;

		// A header read adds no data (num stays 0), so the loop repeats until payload arrives.
		// Zero-length fragments that are not last are passed over this way.
		while ( filled == 0 )
		{
			if ( fbtbc > 0 )
			{
				// Never read past the current fragment, so the next header is not taken as data.
				num = Math.min(fbtbc, in_buf.length);
				Debug.println(DBG, "XDRRecord.fill_input_buffer(): "
				                 +"filling with "+num+" bytes from "
				                 +"fragment");
				if ( read ( in, in_buf, num ) < 0 )
					return false;
			}
			else
			{
				num = 0;
				Debug.println(DBG, "XDRRecord.fill_input_buffer(): "
						+"exhausted current fragment");
				// The current fragment is used up and was the last, so the record has no more
				// bytes and the next header stays unread.
				if ( last_frag )
				{
					Debug.println(DBG, "XDRRecord.fill_input_buffer(): "
						+"end of record during fill");
					return false;
				}

				if ( !read_fragment_header() )
					return false;
			}
			filled += num;
			fbtbc -= num;
		}

		/*
		 * Filled at least one byte -- initialize  for decoding
		 */
		in_count = filled;
		in_finger = 0;
		return true;
	}


	/**
	 * Helper function used by: fill_input_buffer
	 * 
	 * Get and parse a fragment from the input stream.
	 *
	 * @return  true for success otherwise false.
	 * @exception <code>IOException</code>
	 *  If some unrecoverable read error occurs.
	 */
	private boolean read_fragment_header() throws IOException
	{
		byte[] header_bytes = new byte[4];
		/*
		 * Includes Fragment Header 4-bytes
		 */
		Debug.println(DBG, "XDRRecord.read_fragment_header(): reading header...");
		/*
		 * Read 4 bytes (1 integer) header from the input fragment
		 * and convert it to a number
		 */
		
		// Pick the ungot char for 1st wire byte
		if ( (int) (unget_char & UNGET_SET) == UNGET_SET )
		{
			Debug.println(DBG, "XDRRecord.read_fragment_header(): "
					+"header = unget_char + remaining wire bits");
			// The pushed-back byte becomes the first header byte, so only three bytes are read
			// from the stream.
			if ( read ( in, header_bytes, header_bytes.length - 1 ) < 0 )
				return false;

			// Note: byte[] numbering starts from 0
			header_bytes[3] = header_bytes[2];
			header_bytes[2] = header_bytes[1];
			header_bytes[1] = header_bytes[0];
			header_bytes[0] = (byte) unget_char;

			unget_char = 0x0;
		}
		else
		{
			Debug.println(DBG,"XDRRecord.read_fragment_header(): "
					+"header = wire bits");
			if ( read ( in, header_bytes, header_bytes.length  ) < 0 )
				return false;
		}
		
		Debug.println(DBG, "XDRRecord.read_fragment_header(): "
				+"fragment bytes: "+Format.toHexString(header_bytes));

		int header = copyBufToInt ( header_bytes );
		// The high bit marks the last fragment and the low 31 bits give its length, so 0x80000010
		// is a final fragment of 16 bytes.
		last_frag = (header & LAST_FRAG) != 0;
		fbtbc = header & 0x7fffffff;

		return true;
	}


        /**
	 * <code>XDR_PUTLONG()</code> Writes integer to the
	 * buffer to the stream in XDR's network (big-endian) order.
	 *
	 * @param value Number to be converted from host format to big-endian format
	 * @return true for success otherwise false.
	 * @exception <code>IOException</code>
	 * 	If some unrecoverable write error occurs.
	 */
	public boolean XDR_PUTLONG(int value)  throws IOException
	{
		byte[] buf = new byte[4];

		copyIntToBuf ( value, buf );

		return XDR_PUTBYTES (buf, buf.length);
	}


        /**
	 * <code>XDR_PUTBYTES()</code> The stream buffer is allo-
         * cated for the first call and size is defaulted or set by the user.
         * Writes the byte array of length <code>len</code> to the buffer the
         * stream to be in the XDR network (big-endian) order.
	 * 
	 * @param buf byte[] to write
	 * @param len number of bytes to write
	 * @return true for success otherwise false.
	 * @exception <code>IOException</code>
	 * 	If some unrecoverable write error occurs.
	 */
        public boolean XDR_PUTBYTES (byte[] buf, int len )  throws IOException
	{
		int buf_finger = 0;
		if ( op != 1 )
			return setErrorInfo ( false, 9 );

		if ( len < 0 )
		{
			return setErrorInfo ( false, 1 );
		}

		// Four extra bytes let a full fragment carry out_bufsize payload bytes with its header in
		// front, so one write sends both.
		if ( out_buf == null )
		{
			// Allocate the buffer
			out_buf = new byte[out_bufsize + RESERVED_BASE];
			out_finger = RESERVED_BASE; // leave space for the size
		}

		int c;

		while ( len > 0 )
		{
			/*
			 * Transfer info between the caller buffer
			 * and output buffer
			 */
			Debug.println(DBG,"XDRRecord.XDR_PUTBYTES: "
					+"processed "+len+" bytes");

			// Flush only when the buffer is full and more data waits. The final bytes stay
			// buffered so endofrecord can mark them with the last-fragment bit.
			if ( out_finger == out_buf.length )
			{
				// No room left, flush out the buffer
				flush_out( false );
			}
			c = Math.min ( out_buf.length - out_finger, len );
			System.arraycopy ( buf, buf_finger, out_buf, out_finger, c );
			buf_finger += c;
			out_finger += c;
			len -= c;
		}
		return true;
	}


	/**
	 * Flushes the output stream buffer after fragment
	 * header word has been created. 
	 *
	 * @param eor
	 * @throws <code>IOException</code>
	 */
	private void flush_out ( boolean eor )  throws IOException
	{
		int eormask = (eor)? LAST_FRAG : 0;
		// The fragment length excludes the header. Example: 100 payload bytes with eor give header
		// 0x80000064, and 104 bytes are written.
		int header = out_finger - RESERVED_BASE;

		Debug.println(DBG,"XDRRecord.flush_out: flushing " + header + " bytes");

		header |= eormask;

		//Get the fragment header encoded back in the stream
		copyIntToBuf ( header, out_buf );

		out.write ( out_buf, 0, out_finger );
		out_finger = RESERVED_BASE;
	}


	/** xdr_flush():
	 * Flush the buffered output to the output stream.
	 */
	public void xdr_flush ()  throws IOException
	{
		// Sends a non-final fragment; on a decoding stream this does nothing.
		if ( op == 1 )
			flush_out (false);
	}


	/** endofrecord():
	 * Set EOR bit and flush the output
	 */
	public boolean endofrecord()  throws IOException
	{
		if ( op != 1 )
			return setErrorInfo ( false, 9 );

        	// With nothing buffered, this still sends a zero-length fragment carrying the
        	// last-fragment bit, which closes the record.
        	flush_out (true);
        	return true;
	}
	
	/** skiprecord():
	 * Skip bytes until end of record mark in the input stream.
	 */
	public boolean skiprecord() throws IOException
	{
		// Nothing has been read yet, so there is no partial record to skip.
		if ( in_buf == null )
			return true;

		for(;;)
		{
			// Keep reading until the current fragment is used up and was the last one; each fill
			// discards the previously buffered bytes.
			if ( fbtbc > 0 || !last_frag )
				Debug.println(DBG,"XDRRecord.skiprecord: "
				+"skipping " + fbtbc +" bytes"
				+" leftover in fragment");
			else
			{
				// Drop buffered bytes and clear last_frag so the next read starts with a fresh
				// fragment header.
				in_finger = 0;
				in_count = 0;
				last_frag = false;
				return true;
			}
			if ( !fill_input_buffer() )
				return false;
		}
        }
	
	void ungetc ( char c )
	{
		// Only one byte can be pending; a second call replaces the first.
		unget_char = (char) (UNGET_SET | c);
	}
}
