package COM.ralvarex.retrospect;

import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/** Launches the remote desktop connection to the Retrospect Server, and makes sure the GUI is visible */
public class Launcher {

	/** ServiceProvider interface */
	private ServiceProvider m_service_provider;

	/** Name of the server we're supposed to connect to */
	private String m_server_name;

	/** Handle to the retrospect object */
	private Retrospect m_retro;

	/** Takes the server name out of an &-separated list of name=value pairs */ 
	public Launcher(ServiceProvider service_provider, String args) {
		m_service_provider = service_provider;
		// Each pair is split on '='; a later "server" pair overrides an earlier one, so the last
		// one wins.
		StringTokenizer st = new StringTokenizer(args,"&",false);
		while(st.hasMoreTokens()) {
			StringTokenizer srchtok = new StringTokenizer(st.nextToken(),"=",false);
			String name = srchtok.nextToken();
			String value = srchtok.hasMoreTokens() ? srchtok.nextToken() : "";
			if (name.equals("server")) {
				m_server_name = value;
			}
		}
		m_retro = new Retrospect(m_server_name);
	}

	/** Launch the remote desktop client */
	public void call() {
		// The GUI is forced on screen first; if that fails, the error is shown and no remote
		// desktop client is started.
		String errmsg = m_retro.forceGUIOnScreen();
		if (!errmsg.equals("")) {
			GwtDialog dialog = new GwtDialog(m_service_provider,I18N.JI18N("Error"),true,errmsg);
			dialog.show();
			return;
		}
		/** Only launch the remote desktop client if we're not running on the server we're connecting to */
		String canonical_server_name = null;
		try {
			InetAddress addr = InetAddress.getByName(m_server_name);
			canonical_server_name = addr.getCanonicalHostName();
		} catch(UnknownHostException e) {}
		// The remote desktop client starts only when the server resolves to a name other than this
		// machine's.
		if (canonical_server_name == null || !canonical_server_name.equals(Util.getLocalHostname())) {
			if (Util.isWindows()) {
				// The name is pasted into a command line, so it must pass isHostName before mstsc
				// is spawned.
				if (!isHostName(m_server_name)) {
					GwtDialog dialog = new GwtDialog(m_service_provider,I18N.JI18N("Error"),true,I18N.JI18N("Invalid Retrospect server name."));
					dialog.show();
					return;
				}
				m_service_provider.spawnNativeApplicationWindow("mstsc /v "+m_server_name);
			}
			else {
				GwtDialog.messageDialog(m_service_provider,I18N.JI18N("Cannot launch MS Remote Desktop on this platform.  Please use VNC or another telepresence tool to connect to the Retrospect server."));
			}
		}
	}

	/** True if the name consists only of host name or address characters and is a single command line argument */
	private static boolean isHostName(String name) {
		// A leading '-' could be taken as a command option rather than a host.
		if (name == null || name.length() == 0 || name.charAt(0) == '-') {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only letters, digits, '-', '.', '_' and ':' pass, so spaces and shell characters are
			// rejected and the name stays one argument.
			if (!(Character.isLetterOrDigit(c) || c == '-' || c == '.' || c == '_' || c == ':')) {
				return false;
			}
		}
		return true;
	}
}
