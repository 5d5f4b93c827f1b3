package COM.ralvarex.retrospect;

import COM.ralvarex.util.I18N;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
  Connect to the Retrospect launcher on some machine and force the GUI on the screen
  by sending it a handshake followed by the launch command.
  */
public class Retrospect {

	private String m_hostname;

	/** Targets the launcher on the given host and port */
	public Retrospect(String hostname,int port) {
		m_hostname = hostname;
		m_port = port;
	}

	/** Targets the launcher on the given host at the standard port */
	public Retrospect(String hostname) {
		// The port keeps its field initializer, STANDARD_PORT (3000).
		m_hostname = hostname;
	}

	/** Asks the launcher to bring up the Retrospect GUI; returns an empty string on success, otherwise an error message */
	public String forceGUIOnScreen() {

		// *
		// * Sockets
		// *

		/** length of handshake message */
		int kHandshakeSize = 64;

		/** magic signature for EMC sockets */
		int kSigEMC = 0x456D6344;

		/** magic protocol signature for EMC sockets */
		int kSigProtocolNMC = 0x4E4D4321;

		/** Version of EMC networking that this code supports, first */
		int kVersFirst = 0x00010000;

		/** Version of EMC networking that this code supports, current */
		int kVersCurr = 0x00010000;

		/** Size of the launch request message */
		int kReqRespSize = 8;

		// *
		// * Retrospect Launcher Messages
		// *

		/** Client connecting to Retro Launcher */
		int kRetroCommConnect = 1;

		/** Retro Handshake ACKed by launcher */
		int kRetroCommAccepted = 101;

		/** Launch retrospect command */
		int kRetroCommLaunchRetro = 205;

		OutputStream outStream;
		InputStream inStream;
		Socket connection;
		byte outBuf [];

		/** Open connection socket */
		try {
			connection = new Socket(m_hostname,m_port);
		} catch(IOException e) {
			return new String(I18N.JI18N("Could not open connection to retrospect server on machine"));
		}

		try {
			outStream = connection.getOutputStream();
			inStream = connection.getInputStream();
			// New arrays are zero-filled, so handshake bytes 20 to 63 go out as zeros.
			outBuf = new byte[1024];
			byte inBuf [] = new byte[1024];

			int action;

			/** Handshaking */
			writeInt32(outBuf,0,kSigEMC);
			writeInt32(outBuf,4,kSigProtocolNMC);
			writeInt32(outBuf,8,kVersFirst);
			writeInt32(outBuf,12,kVersCurr);
			writeInt32(outBuf,16,kRetroCommConnect);

			outStream.write(outBuf,0,kHandshakeSize);
			new DataInputStream(inStream).readFully(inBuf,0,kHandshakeSize);

			// The reply carries its command at the same offset 16; anything but kRetroCommAccepted
			// is a failed handshake.
			action = readInt32(inBuf,16);
			if(action != kRetroCommAccepted) {
				closeQuietly(connection);
				return new String(I18N.JI18N("Failed handshake with retrospect server on machine"));
			}

		} catch(IOException e) {
			closeQuietly(connection);
			return new String(I18N.JI18N("Could not do handshake to retrospect server on machine"));
		}

		/** Launch Retrospect */
		try {
			// The launch request reuses outBuf, and only its first 8 bytes are sent: the command,
			// then a zero word.
			writeInt32(outBuf,0,kRetroCommLaunchRetro);
			writeInt32(outBuf,4,0);
			outStream.write(outBuf,0,kReqRespSize);
			// The request is flushed before the socket is closed.
			outStream.flush();
			connection.close();
		} catch(IOException e) {
			closeQuietly(connection);
			return new String(I18N.JI18N("Could not launch retrospect server on machine"));
		}

		// An empty string means success, and Launcher checks for exactly that.
		return new String();
	}

	/** Close the socket, ignoring any error */
	private void closeQuietly(Socket s) {
		try {
			s.close();
		} catch(IOException e) {
		}
	}

	/** Stick an integer into a byte array */
	private void writeInt32(byte [] buf,int off,int val) {
		// Big-endian, so 205 becomes bytes 00 00 00 CD.
		buf[off + 0] = (byte)(val >> 24);
		buf[off + 1] = (byte)(val >> 16);
		buf[off + 2] = (byte)(val >> 8);
		buf[off + 3] = (byte)(val);
	}

	/** Read an integer out of a byte array */
	private int readInt32(byte [] buf,int off) {
		// The 0xff mask stops sign extension; byte 0xCD would otherwise become 0xFFFFFFCD.
		return ((buf[off + 0] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
	}

	// * Standard port used by retrospect clients to connect to the start up process.
	public static int STANDARD_PORT = 3000;

	// * Port on which the launcher is listening for connections
	private int m_port = STANDARD_PORT;

}
