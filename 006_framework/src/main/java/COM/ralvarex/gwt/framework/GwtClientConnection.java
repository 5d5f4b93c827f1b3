/*
 * Keeps one session to a server: it logs in with a password or a single-sign-on code, asks the
 * user whether to trust a changed server certificate, and collects a new password when the server
 * demands one. Messages go out three ways. A blocking send with a modal progress dialog installs
 * an InteractiveCallbackProxy in messageProxy. A blocking send without UI uses a
 * BasicCallbackProxy. An asynchronous send hands a CallbackProxy to the session and replays its
 * responses on the Swing event thread. The two blocking paths share the connection object as their
 * monitor: a sender waits until messageProxy is null, installs its proxy, sends, then waits while
 * the session thread's status, response, interaction, finished and error callbacks set flags and
 * call notifyAll. The progress dialog is an undecorated window with a gradient panel, a spinning
 * dot icon and, where per-pixel translucency is available, a blurred drop shadow.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtMessageHandler;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtMessageStatus;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtSessionHandler;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class GwtClientConnection implements GtSessionHandler
{
	/**
	 * Set to null when a connect attempt fails or on disconnect, so connected() then reports
	 * false; the getters below dereference it and so need a live session.
	 */
	private GtSession session;
	/**
	 * The one blocking proxy in flight, or null when idle. Blocking senders loop until it is null
	 * before installing their own. getFinalResponses, finalState and the finally block of
	 * sendMessage clear it.
	 */
	private BasicCallbackProxy messageProxy;
	/**
	 * Work queued by invokeFromWithinCallback. It runs on the event thread one item at a time, and
	 * only while messageProxy is null.
	 */
	private ArrayList<Runnable> callbackRequests = new ArrayList<Runnable>();
	/**
	 * When true, the certificate-change question is asked on the console instead of in a dialog.
	 */
	private boolean noUI = false;

	/**
	 * Waits on the monitor are bounded to this many seconds on the paths that poll, so
	 * messageProxy or the session state is rechecked even if no notify arrives.
	 */
	private static final int WAIT_SECONDS = 1;
	/**
	 * Number of spaces the progress label starts with, so pack() gives the dialog a fixed width
	 * before the real message replaces them.
	 */
	private static final int MESSAGE_LENGTH = 150;
	private static final String GTA_PROGRESS = "Progress";
	private static String buttons[];
	private static GtObject dialogMeta;
	/**
	 * Advanced only while the debug level is 3 or more; dumpMemory acts on every third value.
	 */
	private static long messageCount = 0;
	/**
	 * Pixels of shadow drawn along the bottom and right edges when the window can be translucent;
	 * the content insets reserve the same space.
	 */
	private static final int SHADOW_WIDTH = 6;
	/**
	 * Geometry of the busy icon: MAX_POSITION dots on a SIZE×SIZE square, each SM_SIZE (10.0)
	 * across. DIST (about 4.39 for SIZE 40) puts the diagonal dots' centres at 9.39+ along each
	 * axis, which is 15 px from the icon centre at (20,20), the same radius as the top dot centred
	 * at (20,5).
	 */
	private static int MAX_POSITION = 8;
	private static double SIZE = 40.0;
	private static double SM_SIZE = SIZE / 4.0;
	private static double DIST = (3.0 * Math.sqrt(2.0) * SIZE - 3.0 * SIZE)
			/ (8.0 * Math.sqrt(2.0));
	private static Color DIALOG_BORDER_COLOR = new Color(5, 60, 135);
	private static Color PROGRESS_BACKROUND_COLOR = new Color(242, 248, 254);
	private static Color PROGRESS_TEXT_COLOR = new Color(5, 60, 135);
	/**
	 * Black at alpha 120 of 255, filled under the blurred shadow.
	 */
	private static Color SHADOW_COLOR = new Color(0, 0, 0, 120);
	private static Color GRADIENT_START_COLOR = new Color(199, 221, 241);
	/**
	 * The gradient end colour is partly transparent and ALPHA_WHITE_COLOR is fully transparent, so
	 * the icon background and the far end of the panel let the window show through.
	 */
	private static Color GRADIENT_END_COLOR = new Color(255, 255, 255, 170);
	private static Color ALPHA_WHITE_COLOR = new Color(255, 255, 255, 0);

	// Layout description for a progress dialog: product image, message and progress bar
	static
	{
		// The shared button set holds only the cancel button.
		buttons = new String[1];
		buttons[0] = GwtDialog.CANCEL_BUTTON;
		// The description nests display_desc → attribute_display → components → named entries.
		// Each entry is an attribute list of grid column (xPos), row (yPos), ornament kind and a
		// four-value insets list.
		dialogMeta = new GtObject();
		GtAttrList display = new GtAttrList();
		GtAttrList components = new GtAttrList();
		GtAttrList clist = new GtAttrList();

		GtAttrList image = new GtAttrList();
		// Image in column 0, row 0, spanning two rows (height 2), beside the message and the
		// progress entries stacked in column 1.
		image.addAttr(new GtAttr("xPos", new GtValue(0)));
		image.addAttr(new GtAttr("yPos", new GtValue(0)));
		image.addAttr(new GtAttr("ornament", new GtValue("Image")));
		image.addAttr(new GtAttr("icon_name", new GtValue("i_logo_console")));
		image.addAttr(new GtAttr("label_type", new GtValue(
				"label_skip_extend")));
		image.addAttr(new GtAttr("height", new GtValue(2)));
		GtAttr insets = new GtAttr("insets");
		GtValueList vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(15));
		vlInsets.addValue(new GtValue(15));
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(5));
		insets.addValueList(vlInsets);
		image.addAttr(insets);
		clist.addAttr(new GtAttr("Product Image", new GtValue(image)));

		GtAttrList message = new GtAttrList();
		// Message in column 1, row 0, with a single blank character as its initial text and one
		// row.
		message.addAttr(new GtAttr("xPos", new GtValue(1)));
		message.addAttr(new GtAttr("yPos", new GtValue(0)));
		message.addAttr(new GtAttr("label_type", new GtValue(
				"label_skip_extend")));
		message.addAttr(new GtAttr("ornament", new GtValue("Comment")));
		message.addAttr(new GtAttr("text", new GtValue(" ")));
		message.addAttr(new GtAttr("rows", new GtValue(1)));
		insets = new GtAttr("insets");
		vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(15));
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(5));
		insets.addValueList(vlInsets);
		image.addAttr(insets);
		clist.addAttr(new GtAttr("msg", new GtValue(message)));

		GtAttrList progress = new GtAttrList();
		// Progress entry in column 1, row 1, under the message, starting at 0 complete.
		progress.addAttr(new GtAttr("xPos", new GtValue(1)));
		progress.addAttr(new GtAttr("yPos", new GtValue(1)));
		progress.addAttr(new GtAttr("label_type", new GtValue(
				"label_skip_extend")));
		progress.addAttr(new GtAttr("ornament", new GtValue("Progress")));
		progress.addAttr(new GtAttr("complete", new GtValue(0)));
		insets = new GtAttr("insets");
		vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(5));
		insets.addValueList(vlInsets);
		image.addAttr(insets);
		clist.addAttr(new GtAttr("Progress", new GtValue(progress)));

		components.addAttr(new GtAttr("components", new GtValue(clist)));
		display.addAttr(new GtAttr("attribute_display",
				new GtValue(components)));
		dialogMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
	}

	/**
	 * Passes itself to the session as handler, so lost-connection and service-display events from
	 * the session arrive at lostConnection and serviceDisplay.
	 */
	GwtClientConnection(String gstserver, int portnum)
	{
		session = new GtSession(gstserver, portnum, this);
	}

	GwtClientConnection(String gstserver, int portnum, boolean noUIFlag)
	{
		session = new GtSession(gstserver, portnum, this);
		noUI = noUIFlag;
	}

	/**
	 * Returns true only when session.ssoConnect returns 0. A certificate mismatch prompts once; if
	 * the user accepts, the loop retries with resetCert true. A GtException clears resetCert,
	 * which ends the loop and returns false. Every other failure nulls the session and throws.
	 */
	boolean ssoConnect(String issuer, String authCode, String nwHost,
			int nwServerPortNum) throws IOException, Exception
	{
		boolean status = false;
		int rCode = 0;
		boolean resetCert = false;
		do
		{
			try
			{
				rCode = session.ssoConnect(authCode, issuer, nwHost,
						nwServerPortNum, resetCert);
				status =  rCode == 0;
				break;
			} catch (SSLHandshakeException e)
			{
				String msg;
				// The mismatch text is looked for in the cause's message when there is a cause,
				// otherwise in the handshake exception's own message.
				if (e.getCause() != null)
				{
					msg = e.getCause().getMessage();
				} else
				{
					msg = e.getMessage();
				}

				// Prompts only on the first mismatch: once resetCert is true, a second mismatch
				// skips the prompt and is reported as an error below.
				if (!resetCert
						&& msg.contains("The server certificate does not match the cached certificate"))
				{
					Object[] arguments =
					{ session.getServerName() };
					String promptMsg = "The certificate presented by the NMC server on host {0} has changed since the last time"
							+ "\nthis user interface was run. This could happen if the NMC server on this host was re-installed or if the"
							+ "\nNMC server certificate was updated for some reason.";
					if (noUI)
					{
						// Reads one line of standard input as UTF-8. Only "y" in either case
						// counts as yes; end of input gives null and therefore no.
						InputStreamReader isr = new InputStreamReader(System.in, "UTF-8");
						BufferedReader br = new BufferedReader(isr);
						System.out
								.println(GstMessageFormat
										.format(promptMsg
												+ " Enter 'y' if you trust this server, any other key to exit.",
												arguments));

						String resp = br.readLine();
						resetCert = ((resp != null)
								&& (resp.equalsIgnoreCase("y")));
					} else
					{
						// Trust is granted only when the dialog returns the Yes button.
						resetCert = (GwtDialog.questionDialog(
								null,
								GstMessageFormat
										.format(I18N.JI18N(136381,
												"The certificate presented by the NMC server on host {0} has changed since the last time"
														+ "\nthis user interface was run. This could happen if the NMC server on this host was re-installed or if the"
														+ "\nNMC server certificate was updated for some reason. Click 'Yes' if you trust this server or 'No' to exit."),
												arguments)))
								.equals(GwtDialog.YES_BUTTON);
					}
					if (resetCert)
					{
						// Inside a do-while, continue jumps to the loop test, which is now true,
						// so the connect is retried with resetCert set.
						continue;
					}
					// Declined: the raw handshake text is replaced by a localized one and the
					// generic connection error below is thrown.
					msg = I18N.JI18N(88009,
							"The certificate presented by the server does not match the cached certificate");
				}
				Object[] arguments =
				{ session.getServerName(), msg };
				IOException ne = new IOException(
						GstMessageFormat
								.format(I18N.JI18N(88010,
										"Problem connecting to server {0}: {1}"),
										arguments));
				// Nulling the session before throwing makes connected() report false for this
				// object.
				session = null;
				throw ne;
			} catch (IOException e)
			{
				System.out.println("Got exception: " + e.getMessage());
				Object[] arguments =
				{ session.getServerName() };
				IOException ne = new IOException(
						GstMessageFormat
								.format(I18N.JI18N(127877, "There is a problem contacting the server, {0}. Please verify that the server is running."),
										arguments));
				session = null;
				throw ne;
			} catch (GtException e)
			{
				Debug.println(e);
				resetCert = false;
			}

			catch (Exception e)
			{
				session = null;
				Debug.println(e);
				throw (e);
			}
		} while (resetCert);

		return status;
	}

	/**
	 * Same certificate handling as ssoConnect, plus a forced password change. When the server
	 * returns a change-password reason, the user is asked for a new password and the connect is
	 * retried with "old\nnew" as the password. This repeats until a connect returns or something
	 * throws. The method returns true only if the final rCode is 0.
	 */
	public boolean connect(String username, String password, String domain)
			throws IOException, Exception
	{
		boolean status = false;
		int rCode = 0;
		boolean resetCert = false;
		boolean changePswd = false;
		String oldPassword = null;
		long startTime = 0;
		if (password != null)
		{
			// The original password is kept apart because password is overwritten with the
			// combined form. Each retry then joins the original with the newest entry, not with an
			// earlier combined string.
			oldPassword = new String(password);
		}
		do
		{
			try
			{
				rCode = session.connect(username, password, domain,
						resetCert);
				status =  rCode == 0;
				break;
			} catch (SSLHandshakeException e)
			{
				String msg;
				if (e.getCause() != null)
				{
					msg = e.getCause().getMessage();
				} else
				{
					msg = e.getMessage();
				}

				if (!resetCert
						&& msg.contains("The server certificate does not match the cached certificate"))
				{
					Object[] arguments =
					{ session.getServerName() };
					String promptMsg = "The certificate presented by the NMC server on host {0} has changed since the last time"
							+ "\nthis user interface was run. This could happen if the NMC server on this host was re-installed or if the"
							+ "\nNMC server certificate was updated for some reason.";
					if (noUI)
					{
						// Unlike the SSO path, this reader uses the platform's default charset.
						InputStreamReader isr = new InputStreamReader(
								System.in);
						BufferedReader br = new BufferedReader(isr);
						System.out
								.println(GstMessageFormat
										.format(promptMsg
												+ " Enter 'y' if you trust this server, any other key to exit.",
												arguments));

						String resp = br.readLine();
						resetCert = ((resp != null)
								&& (resp.equalsIgnoreCase("y")));
					} else
					{
						resetCert = (GwtDialog.questionDialog(
								null,
								GstMessageFormat
										.format(I18N.JI18N(136381,
												"The certificate presented by the NMC server on host {0} has changed since the last time"
														+ "\nthis user interface was run. This could happen if the NMC server on this host was re-installed or if the"
														+ "\nNMC server certificate was updated for some reason. Click 'Yes' if you trust this server or 'No' to exit."),
												arguments)))
								.equals(GwtDialog.YES_BUTTON);
					}
					if (resetCert)
					{
						continue;
					}
					msg = I18N.JI18N(88009,
							"The certificate presented by the server does not match the cached certificate");
				}
				Object[] arguments =
				{ session.getServerName(), msg };
				IOException ne = new IOException(
						GstMessageFormat
								.format(I18N.JI18N(88010,
										"Problem connecting to server {0}: {1}"),
										arguments));
				session = null;
				throw ne;
			} catch (IOException e)
			{
				System.out.println("Got exception: " + e.getMessage());
				Object[] arguments =
				{ session.getServerName() };
				IOException ne = new IOException(
						GstMessageFormat
								.format(I18N.JI18N(127877, "There is a problem contacting the server, {0}. Please verify that the server is running."),
										arguments));
				session = null;
				throw ne;
			} catch (GtException e)
			{
				// Only the two change-password reasons are retried. Every other GtException nulls
				// the session and is rethrown.
				Debug.println(e); // do appropriate action and repeat request;
				if (e.getReason() == GtException.ACM_RC_CHANGE_PSWD
						|| e.getReason() == GtException.ACM_RC_CHANGE_PSWD_ERROR)
				{
					changePswd = true;

					if (e.getReason() == GtException.ACM_RC_CHANGE_PSWD_ERROR)
					{
						// For the error variant, the server's message (for example a policy
						// rejection) is shown before asking again.
						GwtDialog.messageDialog(null, e.getMessage());
					}
					String newPswd = null;
					do
					{
						// startTime is set on the first prompt only, so the limit covers every
						// prompt in this call.
						if (startTime == 0)
							startTime = System.currentTimeMillis() / 1000;
						newPswd = getNewPassword();
						long curTime = System.currentTimeMillis() / 1000;
						// 28800 seconds is 8 hours. The check runs after each dialog closes, so a
						// prompt left open past the limit ends the login once it is dismissed.
						if (curTime - startTime > 28800)
						{
							oldPassword = null;
							// An exception thrown inside a catch block is not caught by the
							// sibling catches of the same try, so this leaves connect directly.
							throw new GtException(
									I18N.JI18N(141998,
											"Session timed out. Please login again."));
						}
					} while (newPswd == null);

					// For example, original "abc" and new entry "xyz" give "abc\nxyz" for the next
					// session.connect.
					password = (oldPassword + "\n" + newPswd);
				} else
				{
					session = null;
					throw (e);
				}
			} catch (Exception e)
			{
				session = null;
				Debug.println(e);
				throw (e);
			}
		} while (resetCert || changePswd);

		return status;
	}

	/**
	 * Needs a live session; afterwards connected() is false and the getters below can no longer be
	 * used.
	 */
	void disconnect()
	{
		session.disconnect();
		session = null;
	}

	boolean connected()
	{
		return session != null;
	}

	String getServerName()
	{
		return session.getServerName();
	}

	String getPassword()
	{
		return session.getPassword();
	}

	String getUserName()
	{
		return session.getUserName();
	}

	boolean isAppAdmin()
	{
		return session.isAdmin();
	}

	boolean isSecAdmin()
	{
		return session.isSecAdmin();
	}

	public boolean externalAuthentication()
	{
		return session.externalAuthentication();
	}

	/**
	 * Does nothing below debug level 3. At level 3 or higher, calls 1 and 2 return and call 3
	 * dumps, then 6, 9, and so on.
	 */
	public static void dumpMemory()
	{
		if (Debug.level < 3)
		{
			return;
		}
		if (++(messageCount) % 3 != 0)
		{
			return;
		}
		LServiceProvider.dumpMemory();
	}

	/**
	 * Only the call that makes the queue length 1 posts a wrapper; later calls ride on that
	 * wrapper. Each run executes at most one queued item, and only when no blocking proxy is
	 * active, then reposts itself while items remain. For example, A is queued during a blocking
	 * send: the wrapper keeps reposting until messageProxy clears, runs A, finds the queue empty
	 * and stops. The next call then starts a new wrapper.
	 */
	void invokeFromWithinCallback(final Runnable r)
	{
		callbackRequests.add(r);
		if (callbackRequests.size() == 1)
		{
			Runnable wrapper = new Runnable()
			{
				public void run()
				{
					if ((messageProxy == null)
							&& (callbackRequests.size() > 0))
					{
						Runnable next = callbackRequests.remove(0);
						next.run();
					}
					if (callbackRequests.size() > 0)
					{
						SwingUtilities.invokeLater(this);
					}
				}
			};
			SwingUtilities.invokeLater(wrapper);
		}
	}

	/**
	 * The dialog is modal, so show() blocks until the timer disposes it after duration seconds;
	 * the timer fires on the event thread, which the modal dialog keeps pumping. The provider must
	 * be an LServiceProvider.
	 */
	public static void showProgressDialog(ServiceProvider provider,
			String message, int duration)
	{
		GtMessageStatus status = new GtMessageStatus();
		status.text = message;
		status.complete = 50;
		final InteractiveCallbackProxy.ProgressDialog dialog = new InteractiveCallbackProxy.ProgressDialog(
				status, (LServiceProvider) provider);
		Timer timer = new Timer(duration * 1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		timer.start();
		dialog.show();
		timer.stop();
	}

	/**
	 * Returns the dialog without showing it; the caller shows and disposes it. The bar starts at
	 * 50 unless it is indeterminate.
	 */
	public static GwtDialog createProgressDialog(ServiceProvider provider,
			String message, boolean isIndeterminate)
	{
		GtMessageStatus status = new GtMessageStatus();
		status.text = message;
		status.complete = 50;
		InteractiveCallbackProxy.ProgressDialog dialog = new InteractiveCallbackProxy.ProgressDialog(
				status, (LServiceProvider) provider, isIndeterminate);
		return dialog;
	}

	/**
	 * Lets a caller block on an asynchronous send while the event thread keeps running.
	 * waitForCompletion enters a secondary event loop; response() collects data into the caller's
	 * list, and the loop is exited at the second data response or at finished(). If more data is
	 * still expected, a progress dialog stays up until finished() disposes it.
	 */
	public static class SynchronusAsyncCallback implements ServiceProvider.GtMessageCallback
	{
		GtObjectList res = new GtObjectList();
		GtObject errorObject = null;
		ServiceProvider provider;
		GwtDialog progress = null;
		boolean completed = false;
		Object secondaryLoop = null;
		int responses = 0;
		String message;

		public SynchronusAsyncCallback(GtObjectList res,
				ServiceProvider provider, String message)
		{
			// Replaces the field's initial list, so responses accumulate in the caller's list.
			this.res = res;
			this.provider = provider;
			this.message = message;
		}

		public void response(GtMessageResponse response)
		{
			// A result code other than 1 that carries an error object is recorded rather than
			// added, as in getAllResponses.
			if (response.resultCode != 1
					&& response.errorObject != null)
			{
				this.errorObject = response.errorObject;
			} else
			{
				if (response.responseData != null)
				{
					res.addAll(response.responseData);
					// The first data response does not end the wait; the second does, and the rest
					// of the data arrives while the progress dialog shows.
					if (++responses > 1)
					{
						closeLoop();
					}
				}
			}
		}

		/**
		 * completed makes this idempotent, so the loop exit and the dialog disposal happen once.
		 */
		public void finished()
		{
			if (completed)
			{
				return;
			}
			completed = true;
			closeLoop();

			if (progress != null)
			{
				progress.dispose();
			}
		}

		/**
		 * Calls exit on the java.awt.SecondaryLoop through provider.reflectionInvokeMethod, then
		 * clears the reference so a later call does nothing.
		 */
		public void closeLoop()
		{
			if (secondaryLoop != null)
			{
				provider.reflectionInvokeMethod(secondaryLoop,
						"java.awt.SecondaryLoop", null, null, "exit", null,
						null);
				secondaryLoop = null;
			}
		}

		/**
		 * Windows are locked and the cursor busy only while the secondary loop runs. enter returns
		 * once closeLoop calls exit, and events keep being dispatched meanwhile. Both java.awt
		 * calls go through provider.reflectionInvokeMethod.
		 */
		public void waitForCompletion() throws Exception
		{
			EventQueue edt = Toolkit.getDefaultToolkit().getSystemEventQueue();

			((LServiceProvider) provider).lockAllWindows(true);
			((LServiceProvider) provider).setBusyCursor(true);

			secondaryLoop = provider.reflectionInvokeMethod(edt,
					"java.awt.EventQueue",
					null, null, "createSecondaryLoop", null, null);
			provider.reflectionInvokeMethod(secondaryLoop,
					"java.awt.SecondaryLoop",
					null, null, "enter", null, null);

			((LServiceProvider) provider).lockAllWindows(false);
			((LServiceProvider) provider).setBusyCursor(false);

			// More data is still expected, so the modal progress dialog holds the caller here
			// until finished() disposes it.
			if (responses > 1 && !completed)
			{
				progress = GwtClientConnection.createProgressDialog(provider,
						message, false);
				progress.show()
				;
			}
			// Any recorded error goes to Util.errorObjectToException only after windows are
			// unlocked and any progress dialog has closed.
			if (errorObject != null)
			{
				Util.errorObjectToException(errorObject);
			}
		}
	}

	/**
	 * Waits for the proxy slot, installs an InteractiveCallbackProxy, locks all windows, shows a
	 * busy cursor and has Util consume input while the send blocks. ACM_RC_NOEXIST shows a system
	 * error and ends the process with status 1.
	 */
	GtObjectList sendMessage(String messageType, GtObject object,
			String objectType, List objectTypes,
			ServiceProvider.GtMessageCallback callback, ServiceProvider provider)
			throws Exception
	{
		GtObjectList retval = null;
		initInteractiveProxy(objectType, objectTypes, callback, provider);
		// Kept so the finally block clears messageProxy only if it still holds this proxy. By then
		// getFinalResponses may have cleared it and another sender may have installed its own.
		BasicCallbackProxy proxy = messageProxy;
		((LServiceProvider) provider).lockAllWindows(true);
		((LServiceProvider) provider).setBusyCursor(true);
		Util.setConsumeEvents(true);
		try
		{
			retval = messageProxy.initiateSendMsg(messageType, object);
		} catch (GtException e)
		{
			if (e.getReason() == GtException.ACM_RC_NOEXIST)
			{
				GwtDialog.systemErrorDialog(provider, e);
				System.exit(1);
			} else throw e;
		}
		finally
		{
			Util.setConsumeEvents(false);
			((LServiceProvider) provider).lockAllWindows(false);
			((LServiceProvider) provider).setBusyCursor(false);
			// Same monitor as initInteractiveProxy and sendMessageDirect, so the comparison and
			// the clear cannot interleave with another sender installing a proxy.
			synchronized (this)
			{
				if (messageProxy == proxy)
				{
					messageProxy = null;
				}
			}
		}
		Debug.println(3, "GwtClientConnection.sendMessage [COMPLETED]");
		dumpMemory();
		return retval;
	}

	/**
	 * Does not use messageProxy, so it can run alongside a blocking send. Returns at once with the
	 * message id, and the CallbackProxy later replays the responses on the event thread. It passes
	 * 1 as the third sendmsg argument where the blocking paths pass 0.
	 */
	int sendMessageAsync(String messageType, GtObject object,
			String objectType, List objectTypes,
			ServiceProvider.GtMessageCallback callback, ServiceProvider provider)
			throws Exception
	{
		CallbackProxy proxy = new CallbackProxy(this, objectType, objectTypes,
				callback, provider);
		Debug.println(3, "GwtClientConnection.sendMessageAsync: "
				+ messageType + " args = " + object);
		int msgID = session.sendmsg(messageType, object,
				1, proxy);
		Debug.println(3, "GwtClientConnection.sendMessageAsync Message "
				+ msgID + " [COMPLETED]");
		return msgID;
	}

	/**
	 * Blocking send without window locking or a progress dialog. It waits for the proxy slot under
	 * the monitor and installs a BasicCallbackProxy; getFinalResponses clears the slot when the
	 * answer is gathered.
	 */
	GtObjectList sendMessageDirect(String messageType,
			GtObject object, String objectType, List objectTypes,
			ServiceProvider.GtMessageCallback callback, ServiceProvider provider)
			throws Exception
	{
		GtObjectList retval = null;

		synchronized (this)
		{
			while (messageProxy != null)
			{
				try
				{
					// Timed wait with interrupts swallowed: the loop rechecks messageProxy at
					// least once a second whether or not a notify arrives.
					this.wait(WAIT_SECONDS * 1000);
				} catch (InterruptedException e)
				{
				}
			}
			messageProxy = new BasicCallbackProxy(this, objectType, objectTypes,
					callback, provider);
		}
		retval = messageProxy.initiateSendMsg(messageType, object);

		dumpMemory();
		return retval;
	}

	/**
	 * Synchronized on this, the same object the proxies lock as connection, so the wait releases
	 * the monitor that finishing proxies need.
	 */
	synchronized void initInteractiveProxy(String objectType, List objectTypes,
			ServiceProvider.GtMessageCallback callback, ServiceProvider provider)
	{
		while (messageProxy != null)
		{
			try
			{
				this.wait(WAIT_SECONDS * 1000);
			} catch (InterruptedException e)
			{
			}
		}
		messageProxy = new InteractiveCallbackProxy(this, objectType, objectTypes,
				callback, provider);
	}

	/**
	 * The modal message dialog blocks this call. Dismissing it exits at once; otherwise the
	 * 10-second timer exits the process, both with status 1.
	 */
	public void lostConnection()
	{
		Debug.println(3, "GwtClientConnection.lostConnection");
		ActionListener exitPerformer = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				System.exit(1);
			}
		};
		Timer timer = new Timer(10000, exitPerformer);
		timer.setInitialDelay(10000);
		timer.start();
		GwtDialog.messageDialog(null, I18N.JI18N(79962,
				"Lost connection to server, closing in 10 seconds"));
		System.exit(1);
	}

	/**
	 * Only logs; the priority and message are not used.
	 */
	public void serviceDisplay(int priority, String message)
	{
		Debug.println(3, "GwtClientConnection.serviceDisplay");
	}

	/**
	 * Blocking proxy with UI. The sending thread in initiateSendMsg alternates between waiting on
	 * the connection monitor and showing a modal progress dialog. The session thread's callbacks
	 * set connectionLost, createInteractionDlg or lastResponse and wake it, either with notifyAll
	 * or by disposing the dialog.
	 */
	static class InteractiveCallbackProxy extends BasicCallbackProxy
	{
		boolean createInteractionDlg = false;
		GwtDialog interactionDialog;
		GtMessageStatus lastStatus;
		UpdateDialog dialogUpdate;
		/**
		 * A rap_user_action_disabled value equal to "False" in any case suppresses the progress
		 * dialog; a missing value shows it.
		 */
		final String RAP_FALSE = "False";
		/**
		 * Returned to the session from status(); when set, finalState skips gathering responses.
		 */
		boolean cancled;
		boolean connectionLost;
		ProgressDialog dialog;
		/**
		 * Copied by interaction() on the session thread for interactionState, which runs on the
		 * sending thread.
		 */
		GtObject _meta;
		GtObject _params;
		GtObject _initial;

		InteractiveCallbackProxy(GwtClientConnection connection,
				String objectType, List objectTypes, ServiceProvider.GtMessageCallback clientCallback,
				ServiceProvider provider)
		{
			super(connection, objectType, objectTypes, clientCallback, provider);
		}

		/**
		 * Sends once, while currentMsgID is still -1, then loops. Each pass waits, then handles a
		 * lost connection (exit), an interaction request (dialog, then loop) or the last response
		 * (return). Otherwise it shows a progress dialog and rechecks the same states after the
		 * dialog closes. A dialog that closes with none of these states is an error. With the
		 * dialog suppressed, the loop simply waits again.
		 */
		GtObjectList initiateSendMsg(String messageType, GtObject object) throws Exception
		{
			GtAttrList attrList = object.getAttrList();
			String userAction = null;
			if (attrList != null)
			{
				GtValue userActionVal = attrList.getSingleValueForAttr("rap_user_action_disabled");
				if (userActionVal != null)
				{
					userAction = userActionVal.getStringValue();
				}
			}

			while (true)
			{
				synchronized (connection)
				{
					if (currentMsgID < 0)
					{
						currentMsgID = connection.session.sendmsg(messageType, object, 0, this);
						Debug.println(3,
								"GwtClientConnection.initiateSendMsg: " + messageType + " for " + currentMsgID + " at time: "
										+ System.currentTimeMillis() + " ms"
										+ " args = " + object);
					}
					// Returns after one wakeup, or after a second on the event thread, not
					// necessarily after a state change; the checks below decide what happened.
					waitState();
					if (connectionLost)
					{
						shutdown();
						break;
					}

					if (createInteractionDlg)
					{
						interactionState();
						continue;
					}
					if (lastResponse)
					{
						return finalState();
					}

					if (!RAP_FALSE.equalsIgnoreCase(userAction))
					{
						// The dialog is created while the monitor is held, so a status() call that
						// runs next sees it and pushes updates. dialogUpdate already exists only
						// if an earlier status arrived while a dialog was up, and running it
						// applies the latest status at once.
						GtMessageStatus status = lastStatus;
						dialog = new ProgressDialog(lastStatus, (LServiceProvider) provider);
						if (dialogUpdate != null)
						{
							dialogUpdate.run();
						}
					}
				}

				// show() is modal and runs outside the monitor. Holding it here would block
				// finished(), interaction() and error(), and closeDialog, which disposes this
				// dialog, could then never run.
				if (!RAP_FALSE.equalsIgnoreCase(userAction))
				{
					dialog.show();
				}

				synchronized (connection)
				{
					dialog = null;
					if (connectionLost)
					{
						shutdown();
						break;
					}
					if (createInteractionDlg)
					{
						interactionState();
						continue;
					}
					if (lastResponse)
					{
						return finalState();
					}

					// The progress dialog should close only through closeDialog after one of the
					// states above is set.
					if (!RAP_FALSE.equalsIgnoreCase(userAction))
					{
						throw new Exception(I18N.JI18N(17196,
								"Illegal State: Status dialog closed in wrong state"));
					}
				}
			}
			return null; // control not reached
		}

		/**
		 * The caller must hold the connection monitor. On the event thread the wait is capped at
		 * WAIT_SECONDS; elsewhere it lasts until a notify. An interrupt just restarts the wait.
		 */
		private void waitState()
		{
			while (true)
			{
				Debug.println(3, "GwtClientConnection"
						+ ".waitState: Waiting for message " + currentMsgID);
				try
				{
					if (SwingUtilities.isEventDispatchThread())
					{
						connection.wait(WAIT_SECONDS * 1000);
					} else
					{
						connection.wait();
					}
					break;
				} catch (InterruptedException e)
				{
				}
			}
		}

		/**
		 * Builds a modal dialog from the server's request. Title, message and default button come
		 * from single values. Missing "buttons" or "destroyers" lists fall back to the OK/Cancel
		 * set, and a missing "disabled" list leaves no buttons disabled. The layout comes from
		 * _meta with initial values from _initial. After show() returns, the loop hands the closed
		 * dialog to interaction() on the session thread.
		 */
		private void interactionState()
		{
			Debug.println(3, "GwtClientConnection"
					+ ".interactionState: Showing interactive dialog "
					+ currentMsgID);
			String title = null;
			String message = null;
			String buttons[] = null;
			String modified[] = null;
			String closed[] = null;
			String defaultButton = null;
			GtValue val = null;
			GtValueList vals = null;
			val = _params.getAttrList().getSingleValueForAttr("title");
			if (val != null)
			{
				title = val.getStringValue();
			}
			val = _params.getAttrList().getSingleValueForAttr("message");
			if (val != null)
			{
				message = val.getStringValue();
			}
			vals = _params.getAttrList().getValueListForAttr("buttons");
			if (vals == null)
			{
				buttons = GwtDialog.okcanButtons;
			} else
			{
				buttons = new String[vals.size()];
				for (int i = 0; i < vals.size(); i++)
				{
					buttons[i] = vals.valueAt(i).getStringValue();
				}
			}
			vals = _params.getAttrList().getValueListForAttr("disabled");
			if (vals != null)
			{
				modified = new String[vals.size()];
				for (int i = 0; i < vals.size(); i++)
				{
					modified[i] = vals.valueAt(i).getStringValue();
				}
			}
			vals = _params.getAttrList().getValueListForAttr("destroyers");
			if (vals == null)
			{
				closed = GwtDialog.okcanButtons;
			} else
			{
				closed = new String[vals.size()];
				for (int i = 0; i < vals.size(); i++)
				{
					closed[i] = vals.valueAt(i).getStringValue();
				}
			}
			val = _params.getAttrList().getSingleValueForAttr("default");
			if (val != null)
			{
				defaultButton = val.getStringValue();
			}
			interactionDialog = new GwtDialog((LServiceProvider) this.provider,
					title, true, message, buttons, closed, modified,
					defaultButton, null, _meta, _initial);
			interactionDialog.setSystemDialog();
			interactionDialog.show();
			// Handshake: notifyAll wakes interaction(), which reads the dialog's result, nulls
			// interactionDialog and notifies back. The loop repeats if another wakeup arrives
			// before that.
			while (true)
			{
				if (interactionDialog == null)
					break;
				this.connection.notifyAll();
				Debug.println(3, "GwtClientConnection"
						+ ".interactionState: Notifying interaction "
						+ currentMsgID);
				try
				{
					connection.wait();
				} catch (InterruptedException e)
				{
				}
			}
		}

		/**
		 * A cancelled message clears the proxy slot and returns null; otherwise getFinalResponses
		 * gathers the responses and clears the slot.
		 */
		private GtObjectList finalState() throws Exception
		{
			Debug.println(3,
					"GwtClientConnection.finalState: Completing processing for "
							+ currentMsgID);
			GtObjectList finalResponses= null;
			if (cancled)
			{
				connection.messageProxy = null;
			} else
			{
				finalResponses = getFinalResponses();
			}
			Debug.println(7,
					"GwtClientConnection.finalState: " + currentMsgID
							+ " at time: " + System.currentTimeMillis() + " ms"
							+ " responses = " + finalResponses);
			return finalResponses;
		}

		/**
		 * Runs on the session thread. closeDialog either wakes the waiting sender or disposes its
		 * progress dialog so show() returns, and the sender then sees lastResponse.
		 */
		public void finished()
		{
			synchronized (connection)
			{
				Debug.println(3,
						"GwtClientConnection.finished: Setting last response");
				lastResponse = true;
				closeDialog();
			}
		}

		/**
		 * Always records the status, so a dialog created later starts from it. The update is
		 * pushed only while a dialog exists, using invokeAndWait so the bar shows this status
		 * before the session continues; failures of that update are ignored.
		 */
		public boolean status(GtMessageStatus status)
		{
			Debug.println(3,
					"GwtClientConnection.status: " + status.complete + " for "
							+ status.messageID);
			synchronized (connection)
			{
				lastStatus = status;
				if (dialog == null)
				{
					return cancled;
				}
				try
				{
					if (dialogUpdate == null)
					{
						dialogUpdate = new UpdateDialog();
					}
					SwingUtilities.invokeAndWait(dialogUpdate);
				} catch (Exception e)
				{
				}
			}
			return cancled;
		}

		/**
		 * Runs on the session thread. It closes any progress dialog to wake the sender, raises
		 * createInteractionDlg and waits while the sender shows the dialog. The button pressed and
		 * the entered object are returned through pushed[0] and userdata[0], so both arrays need
		 * at least one slot.
		 */
		public void interaction(GtObject meta, GtObject params,
				GtObject initial, String pushed[], GtObject userdata[])
		{
			_meta = meta;
			_params = params;
			_initial = initial;
			synchronized (connection)
			{
				closeDialog();
				createInteractionDlg = true;
				Debug.println(3, "GwtClientConnection"
						+ ".interaction: Waiting for end of interaction dialog"
						+ currentMsgID);
				try
				{
					connection.wait();
				} catch (InterruptedException e)
				{
				}
				Debug.println(3, "GwtClientConnection"
						+ ".interaction: Notifying EDS " + currentMsgID);
				pushed[0] = interactionDialog.getResult();
				userdata[0] = interactionDialog.getObject(null);
				interactionDialog = null;
				createInteractionDlg = false;
				// Releases interactionState's loop, which now sees interactionDialog null and
				// returns.
				connection.notifyAll();
				Debug.println(3, "GwtClientConnection"
						+ ".interaction: Interaction Complete!!!!"
						+ currentMsgID);
			}
		}

		/**
		 * Marks the connection lost and wakes the sender, which calls shutdown and ends the
		 * process.
		 */
		public void error(int code)
		{
			super.error(code);
			synchronized (connection)
			{
				Debug.println(3,
						"GwtClientConnection.error: Closing Connection");
				connectionLost = true;
				closeDialog();
			}
		}

		/**
		 * The error dialog blocks until dismissed, then the process exits with status 1.
		 */
		private void shutdown()
		{
			GwtDialog.systemErrorDialog((LServiceProvider) provider,
					new Exception(I18N.JI18N(136384,
							"Lost Connection to NMC Server, closing client."))
			);
			System.exit(1);
		}

		/**
		 * The caller must hold the connection monitor, since notifyAll needs it. Without a dialog,
		 * the sender is waiting on the monitor and is notified. With one, the sender may not yet
		 * be inside show(), so this polls every 100 ms until the dialog is visible. It then
		 * disposes it on the event thread, which makes show() return. Exceptions from the wait or
		 * disposal are dropped.
		 */
		public void closeDialog()
		{
			final Runnable disposeDialog = new Runnable()
			{
				public void run()
				{
					Debug.println(3, "GwtClientConnection"
							+ ".closeDialog: Closing Dialog for "
							+ currentMsgID);
					dialog.dispose();
				}
			};
			if (dialog == null)
			{
				Debug.println(3, "GwtClientConnection"
						+ ".finished: Notify client for "
						+ currentMsgID);
				connection.notifyAll();
			} else
			{
				try
				{
					Debug.println(3, "GwtClientConnection"
							+ ".finished: Dispose of dialog for "
							+ currentMsgID);
					// wait until the dialog is showing before disposing it
					while (!dialog.isVisible())
					{
						Thread.currentThread().sleep(100);
					}
					SwingUtilities.invokeAndWait(disposeDialog);
				} catch (Exception e1)
				{
				}
			}
		}

		/**
		 * Reads dialog and lastStatus when it runs, not when it is posted, so the newest status is
		 * the one shown.
		 */
		class UpdateDialog implements Runnable
		{
			public void run()
			{
				ProgressDialog dialog = InteractiveCallbackProxy.this.dialog;
				GtMessageStatus st = InteractiveCallbackProxy.this.lastStatus;
				dialog.update(st.complete, st.text);
			}
		}

		/**
		 * Modal, undecorated progress window: a bordered gradient panel holds a bold message
		 * label, a 0–100 bar and an animated busy icon, all inside a ShadowPanel. If translucent
		 * windows are supported, the window is made non-opaque and a blurred shadow shows on the
		 * right and bottom.
		 */
		private static class ProgressDialog extends GwtDialog
		{
			JLabel label;
			BusyIcon busyIcon;
			MyProgressBar progressBar;
			GradientPanel mainPane;
			ShadowPanel contentPane;
			Point currentClick;
			boolean supportsTransparentWindow = true;

			public ProgressDialog(GtMessageStatus status,
					ServiceProvider provider)
			{
				this(status, provider, false);
			}

			public ProgressDialog(GtMessageStatus status,
					ServiceProvider provider, boolean isIndeterminate)
			{
				// The superclass builds its own window; the constructor later replaces the
				// inherited dialog field with a MyDialog that holds this content.
				super(provider, "", /* title */
						true, /* modal */
						null/* message */);
				setSystemDialog();
				// The window's close control does nothing, so the dialog ends only through
				// dispose().
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

				// Reads the graphics configuration of the window that the superclass left in
				// dialog; any failure there makes the check return false.
				supportsTransparentWindow = checkTransparancySupport();

				mainPane = new GradientPanel();

				mainPane.setDoubleBuffered(false);
				mainPane.setOpaque(false);

				mainPane
						.setBorder(BorderFactory
								.createLineBorder(DIALOG_BORDER_COLOR));
				GridBagLayout gridbag = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				mainPane.setLayout(gridbag);

				// Without a status, the bar starts at 5 with a generic starting message.
				int value = 5;
				String msg = I18N.JI18N(17198,
						"Starting operation...");
				if (status != null)
				{
					value = status.complete;
					msg = status.text;
				}

				StringBuilder buf = new StringBuilder(MESSAGE_LENGTH);
				for (int i = 0; i < MESSAGE_LENGTH; i++)
				{
					buf.append(' ');
				}
				// The label opens as 150 spaces so pack() below sizes the window for that width;
				// the real text is set only after packing and centring.
				label = new JLabel(buf.toString());
				label.setOpaque(true);
				Font font = label.getFont().deriveFont(Font.BOLD);
				label.setFont(font);
				label.setForeground(DIALOG_BORDER_COLOR);

				c.insets = new Insets(10, 10, 10, 10);
				c.gridx = 1;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.weightx = 1;
				gridbag.setConstraints(label, c);
				mainPane.add(label);

				progressBar = new MyProgressBar();
				progressBar.setValue(value);
				progressBar.setFont(font);

				// An indeterminate bar animates without a percentage string.
				if (isIndeterminate)
				{
					progressBar.setIndeterminate(true);
					progressBar.setStringPainted(false);
				}

				c.gridy = 1;
				c.insets = new Insets(0, 10, 10, 10);
				c.fill = GridBagConstraints.HORIZONTAL;
				gridbag.setConstraints(progressBar, c);
				mainPane.add(progressBar);

				JLabel icon = new JLabel();
				busyIcon = new BusyIcon(icon);
				icon.setIcon(busyIcon);

				c.gridx = 0;
				c.gridy = 0;
				c.gridheight = 2;
				c.weightx = 0;
				c.weighty = 0;
				c.insets = new Insets(10, 10, 10, 0);
				c.fill = GridBagConstraints.NONE;
				gridbag.setConstraints(icon, c);
				mainPane.add(icon);

				contentPane = new ShadowPanel();
				gridbag = new GridBagLayout();
				c = new GridBagConstraints();
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1;
				c.weighty = 1;

				// Bottom and right insets of SHADOW_WIDTH leave room outside mainPane where
				// ShadowPanel paints the shadow strips.
				if (supportsTransparentWindow)
				{
					c.insets = new Insets(0, 0, SHADOW_WIDTH, SHADOW_WIDTH);
				} else
				{
					c.insets = new Insets(0, 0, 0, 0);
				}

				contentPane.setLayout(gridbag);
				gridbag.setConstraints(mainPane, c);
				contentPane.add(mainPane);

				// The provider must implement ModalDialogHack. With no parent window,
				// JOptionPane's shared frame becomes the owner.
				Window parentWindow = (((ModalDialogHack) provider)
						.getParentWindow());
				if (parentWindow == null)
				{
					parentWindow = JOptionPane.getFrameForComponent(null);
				}

				dialog = null;
				// Any parent that is not a Frame is cast to Dialog, so the owner must be one of
				// the two.
				if (parentWindow instanceof Frame)
				{
					dialog = new MyDialog((Frame) parentWindow);
				} else
				{
					dialog = new MyDialog((Dialog) parentWindow);
				}
				dialog.add(contentPane, BorderLayout.CENTER);
				dialog.pack();
				centerDialog(parentWindow, true);
				label.setText(msg);
			}

			/**
			 * Stops the icon's timer first; otherwise it keeps repainting after the window is
			 * gone.
			 */
			public void dispose()
			{
				busyIcon.stop();
				super.dispose();
			}

			/**
			 * Checks that the current graphics environment supports translucency
			 */
			private boolean checkTransparancySupport()
			{
				try
				{
					@SuppressWarnings("unchecked")
					Class awtUtil = Class.forName("com.sun.awt.AWTUtilities");
					@SuppressWarnings("unchecked")
					Class translucent = Class
							.forName("com.sun.awt.AWTUtilities$Translucency");
					Object perPixel = translucent.getField(
							"PERPIXEL_TRANSLUCENT").get(null);
					Method supported = awtUtil.getMethod(
							"isTranslucencySupported",
							new Class[]
							{perPixel.getClass()});
					Boolean flag = (Boolean) supported.invoke(null,
							new Object[]
							{perPixel});
					if (!flag)
					{
						return false;
					}

					GraphicsConfiguration gc = dialog
							.getGraphicsConfiguration();

					Method capable = awtUtil.getMethod(
							"isTranslucencyCapable",
							new Class[]
							{GraphicsConfiguration.class});
					flag = (Boolean) capable.invoke(null, new Object[]
					{gc});

					if (flag)
						return true;
					else
						return false;
				} catch (Exception exc)
				{
					return false;
				}
			}

			/**
			 * Called on the event thread through UpdateDialog; complete is a percentage on the
			 * bar's 0–100 range.
			 */
			void update(int complete, String message)
			{
				progressBar.setValue(complete);
				label.setText(message);
			}

			private class MyProgressBar extends JProgressBar
			{
				public MyProgressBar()
				{
					super(0, 100);
					setStringPainted(true);
				}

				/**
				 * Overriding updateUI keeps the custom UI when the look and feel is reapplied,
				 * including the call made while the bar is constructed.
				 */
				public void updateUI()
				{
					setUI(new MyProgressBarUI());
				}

				private class MyProgressBarUI extends BasicProgressBarUI
				{
					private MyProgressBarUI()
					{
						// BasicProgressBarUI has no setBackground, so this call goes to the
						// enclosing MyProgressBar.
						setBackground(PROGRESS_BACKROUND_COLOR);
					}

					/**
					 * The text uses the same colour over the filled and unfilled parts of the bar.
					 */
					protected Color getSelectionForeground()
					{
						return PROGRESS_TEXT_COLOR;
					}

					protected Color getSelectionBackground()
					{
						return PROGRESS_TEXT_COLOR;
					}
				}
			}

			/**
			 * Non-opaque container that paints the drop shadow behind mainPane. The shadow strips
			 * are built on the first paint from mainPane's size at that moment and reused
			 * afterwards.
			 */
			private class ShadowPanel extends JPanel
			{
				BufferedImage bottom = null;
				BufferedImage right = null;

				private ShadowPanel()
				{
					setDoubleBuffered(false);
					setOpaque(false);
				}

				@Override
				protected void paintComponent(Graphics g)
				{
					if (!supportsTransparentWindow)
					{
						super.paintComponent(g);
						return;
					}

					Graphics2D g2d = (Graphics2D) g;

					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
							RenderingHints.VALUE_RENDER_QUALITY);
					g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
							RenderingHints.VALUE_COLOR_RENDER_QUALITY);

					// For a 300×80 mainPane: a 312×92 canvas gets the shadow rectangle at (6,6). A
					// 3×3 kernel of 0.1 (weights sum to 0.9) blurs it into a second canvas, drawn
					// at (-3,-3). The bottom strip is rows 80–85, 312 wide; the right strip is
					// columns 300–305, 80 tall.
					if (bottom == null)
					{
						BufferedImage originalShadow = g2d
								.getDeviceConfiguration()
								.createCompatibleImage(
										mainPane.getWidth() + 2 * SHADOW_WIDTH,
										mainPane.getHeight() + 2
												* SHADOW_WIDTH,
										BufferedImage.TRANSLUCENT);

						Graphics2D gOriginal = originalShadow
								.createGraphics();
						gOriginal.setRenderingHint(
								RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
						gOriginal.setRenderingHint(
								RenderingHints.KEY_RENDERING,
								RenderingHints.VALUE_RENDER_QUALITY);
						gOriginal.setRenderingHint(
								RenderingHints.KEY_COLOR_RENDERING,
								RenderingHints.VALUE_COLOR_RENDER_QUALITY);

						gOriginal.setColor(SHADOW_COLOR);
						gOriginal.fillRect(SHADOW_WIDTH, SHADOW_WIDTH,
								mainPane.getWidth(), mainPane.getHeight());

						BufferedImage bluredImage = g2d
								.getDeviceConfiguration()
								.createCompatibleImage(
										mainPane.getWidth() + 2 * SHADOW_WIDTH,
										mainPane.getHeight() + 2
												* SHADOW_WIDTH,
										BufferedImage.TRANSLUCENT);
						Graphics2D gBlur = bluredImage
								.createGraphics();
						gBlur.setRenderingHint(
								RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
						gBlur.setRenderingHint(
								RenderingHints.KEY_RENDERING,
								RenderingHints.VALUE_RENDER_QUALITY);
						gBlur.setRenderingHint(
								RenderingHints.KEY_COLOR_RENDERING,
								RenderingHints.VALUE_COLOR_RENDER_QUALITY);

						int kw = 3; // Kernel width
						int kh = 3; // Kernel height
						float blurFactor = 0.1f;

						float[] kernelData = new float[kw * kh];
						for (int i = 0; i != kernelData.length; ++i)
						{
							kernelData[i] = blurFactor;
						}

						ConvolveOp bufferedImageOp = new ConvolveOp(
								new Kernel(kw, kh, kernelData));

						gBlur.drawImage(originalShadow, bufferedImageOp, -3,
								-3);

						bottom = getSubImage(gBlur, bluredImage, 0,
								bluredImage.getHeight()
										- (2 * SHADOW_WIDTH),
								bluredImage.getWidth(), SHADOW_WIDTH);
						right = getSubImage(gBlur, bluredImage, bluredImage
								.getWidth()
								- (2 * SHADOW_WIDTH), 0, SHADOW_WIDTH,
								bluredImage.getHeight() - (2 * SHADOW_WIDTH));
					}

					// Strips go at the panel's bottom and right edges, inside the insets reserved
					// by the constructor.
					g2d.drawImage(bottom, null, 0, getHeight()
							- SHADOW_WIDTH);
					g2d.drawImage(right, null,
							getWidth() - SHADOW_WIDTH, 0);
				}

				/**
				 * Copies the w×h region at (x,y) of img into a new translucent image; g2d only
				 * supplies the device configuration.
				 */
				private BufferedImage getSubImage(Graphics2D g2d,
						BufferedImage img, int x, int y, int w, int h)
				{
					BufferedImage ret = g2d.getDeviceConfiguration()
							.createCompatibleImage(w, h,
									BufferedImage.TRANSLUCENT);

					Graphics2D g2 = ret.createGraphics();
					g2.drawImage(img, 0, 0, w, h, x, y, x + w, y + h, null);
					g2.dispose();

					return ret;
				}
			}

			/**
			 * Cyclic gradient from the start colour at (0,0) to the end colour at (width,
			 * height+300). The end point lies 300 px below the panel, so the visible area only
			 * goes part of the way toward the translucent end colour.
			 */
			private class GradientPanel extends JPanel
			{
				protected void paintComponent(Graphics g)
				{
					Paint p = new GradientPaint(0, 0, GRADIENT_START_COLOR,
							getWidth(), getHeight() + 300,
							GRADIENT_END_COLOR, true);

					Graphics2D g2d = (Graphics2D) g;
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
							RenderingHints.VALUE_RENDER_QUALITY);
					g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
							RenderingHints.VALUE_COLOR_RENDER_QUALITY);

					g2d.setPaint(p);
					g2d.fillRect(0, 0, getWidth(), getHeight());
				}
			}

			/**
			 * Eight dots in a ring. A 105 ms timer advances position modulo MAX_POSITION and
			 * repaints the owner label, so one full turn takes 8×105 = 840 ms.
			 */
			private class BusyIcon implements Icon
			{
				JLabel owner;
				int position = 0;
				Timer timer;

				private BusyIcon(JLabel owner)
				{
					this.owner = owner;

					timer = new Timer(105, new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (++position == MAX_POSITION)
							{
								position = 0;
							}
							BusyIcon.this.owner.repaint();
						}
					});

					timer.start();
				}

				private void stop()
				{
					timer.stop();
				}

				public int getIconWidth()
				{
					return (int) SIZE;
				}

				public int getIconHeight()
				{
					return (int) SIZE;
				}

				public void paintIcon(Component c, Graphics g, int x, int y)
				{
					Graphics2D g2d = (Graphics2D) g;

					// make background transparent
					g2d.setColor(ALPHA_WHITE_COLOR);
					g2d.fillRect(0, 0, (int) SIZE, (int) SIZE);

					// Dots are drawn clockwise from the top: index 0 top, 2 right, 4 bottom, 6
					// left, with the odd indices on the diagonals.
					g2d.setColor(getColor(0));
					g2d.fill(new Ellipse2D.Double(3 * SIZE / 8, 0, SM_SIZE,
							SM_SIZE));

					g2d.setColor(getColor(1));
					g2d.fill(new Ellipse2D.Double(SIZE - DIST - SM_SIZE,
							DIST, SM_SIZE, SM_SIZE));

					g2d.setColor(getColor(2));
					g2d.fill(new Ellipse2D.Double(6 * SIZE / 8, 3 * SIZE / 8,
							SM_SIZE, SM_SIZE));

					g2d.setColor(getColor(3));
					g2d.fill(new Ellipse2D.Double(SIZE - DIST - SM_SIZE,
							SIZE - DIST - SM_SIZE, SM_SIZE, SM_SIZE));

					g2d.setColor(getColor(4));
					g2d.fill(new Ellipse2D.Double(3 * SIZE / 8, 6 * SIZE / 8,
							SM_SIZE, SM_SIZE));

					g2d.setColor(getColor(5));
					g2d.fill(new Ellipse2D.Double(DIST, SIZE - DIST
							- SM_SIZE, SM_SIZE, SM_SIZE));

					g2d.setColor(getColor(6));
					g2d.fill(new Ellipse2D.Double(0, 3 * SIZE / 8, SM_SIZE,
							SM_SIZE));

					g2d.setColor(getColor(7));
					g2d.fill(new Ellipse2D.Double(DIST, DIST, SM_SIZE,
							SM_SIZE));
				}

				private Color cursorColors[] = null;

				/**
				 * Builds MAX_POSITION colours once, sharing hue and saturation, with brightness
				 * i/7 from 0 to 1. A dot's colour is (position − index) modulo MAX_POSITION. At
				 * position 2, index 2 gets brightness 0, index 1 gets 1/7 and index 3 wraps to 7,
				 * the brightest.
				 */
				Color getColor(int index)
				{
					if (cursorColors == null)
					{
						cursorColors = new Color[MAX_POSITION];
						for (int i = 0; i < MAX_POSITION; i++)
						{
							float proportion = ((float) i)
									/ ((float) (MAX_POSITION - 1));
							cursorColors[i] = Color.getHSBColor((float) 0.58039216, // hue
									(float) 0.25490198, // saturation
									proportion); // brightness
						}
					}
					int dist = position - index;
					if (dist < 0)
					{
						dist = MAX_POSITION + dist;
					}
					return cursorColors[dist];
				}
			}

			/**
			 * Undecorated modal window for the progress dialog. It installs GwtDialog's glass pane
			 * and a GLayeredPane over the existing content pane and, when translucency is
			 * supported, turns the window non-opaque by reflection. Failures of the reflective
			 * call are ignored.
			 */
			private class MyDialog extends TheDialog
			{
				@SuppressWarnings("deprecation")
				private MyDialog(Frame owner)
				{
					super(owner, "", true);
					init();
				}

				@SuppressWarnings("deprecation")
				private MyDialog(Dialog owner)
				{
					super(owner, "", true);
					init();
				}

				public void init()
				{
					glasspane = new GwtDialog.GlassPane(this);
					this.getRootPane().setGlassPane(glasspane);

					Container cp = getContentPane();
					cp.setLayout(new BorderLayout());
					this.setLayeredPane(new GLayeredPane());
					this.setContentPane(cp);

					setUndecorated(true);
					setDefaultLookAndFeelDecorated(false);

					if (!supportsTransparentWindow)
						return;

					try
					{
						// Sized before the opacity change; the later pack() in ProgressDialog sets
						// the real size.
						setSize(200, 50);

						Class awtUtil = Class
								.forName("com.sun.awt.AWTUtilities");
						Method setOpaque = awtUtil.getMethod("setWindowOpaque",
								new Class[]
								{Window.class, boolean.class});
						setOpaque.invoke(null, new Object[]
						{this, Boolean.FALSE});
					} catch (Exception exc)
					{
					}
				}

				/**
				 * Makes the undecorated window draggable. A press stores the pointer in screen
				 * coordinates, each drag moves the window by the pointer's delta, and a release
				 * clears the anchor. For example, pressing at (100,100) and dragging to (130,90)
				 * moves it 30 right and 10 up. A move that would take the left edge to -5 is held
				 * at 0; the right and bottom edges are held within the maximum window bounds.
				 */
				private void implementDialogMouseBehaviors(MouseEvent e)
				{
					Point p = SwingUtilities.convertPoint(
							(Component) e.getSource(), e.getX(), e.getY(),
							contentPane);

					if (e.getID() == MouseEvent.MOUSE_DRAGGED
							&& currentClick != null)
					{
						GraphicsEnvironment env = GraphicsEnvironment
								.getLocalGraphicsEnvironment();
						Rectangle screen = env.getMaximumWindowBounds();

						SwingUtilities.convertPointToScreen(p, contentPane);
						int deltaX = p.x - currentClick.x;
						int deltaY = p.y - currentClick.y;
						Point loc = getLocation();
						currentClick = p;
						loc.x += deltaX;
						loc.y += deltaY;
						if (loc.x < 0)
						{
							loc.x = 0;
						} else if (loc.x + getWidth() > screen.getWidth())
						{
							loc.x = (int) screen.getWidth() - getWidth();
						}
						if (loc.y < 0)
						{
							loc.y = 0;
						} else if (loc.y + getHeight() > screen.getHeight())
						{
							loc.y = (int) screen.getHeight() - getHeight();
						}
						setLocation(loc);
						e.consume();
					} else if (e.getID() == MouseEvent.MOUSE_PRESSED)
					{
						currentClick = p;
						SwingUtilities.convertPointToScreen(currentClick,
								contentPane);
					}
					if (e.getID() == MouseEvent.MOUSE_RELEASED)
					{
						currentClick = null;
					}
				}

				/**
				 * Every mouse event passing through this context goes to the drag handler first
				 * and is then forwarded. The other methods delegate unchanged to the window's
				 * standard input context.
				 */
				MyInputContext inputContext = new MyInputContext();

				public InputContext getInputContext()
				{
					return inputContext;
				}

				private class MyInputContext extends InputContext
				{
					public void dispatchEvent(AWTEvent event)
					{
						if (event instanceof MouseEvent)
						{
							implementDialogMouseBehaviors((MouseEvent) event);
						}
						MyDialog.super.getInputContext().dispatchEvent(event);
					}

					public void dispose()
					{
						MyDialog.super.getInputContext().dispose();
					}

					public void endComposition()
					{
						MyDialog.super.getInputContext().endComposition();
					}

					public Object getInputMethodControlObject()
					{
						return MyDialog.super.getInputContext()
								.getInputMethodControlObject();
					}

					public Locale getLocale()
					{
						return MyDialog.super.getInputContext().getLocale();
					}

					public boolean isCompositionEnabled()
					{
						return MyDialog.super.getInputContext().isCompositionEnabled();
					}

					public void reconvert()
					{
						MyDialog.super.getInputContext().reconvert();
					}

					public void removeNotify(Component client)
					{
						MyDialog.super.getInputContext().removeNotify(client);
					}

					public boolean selectInputMethod(Locale locale)
					{
						return MyDialog.super.getInputContext().selectInputMethod(locale);
					}

					public void setCharacterSubsets(Character.Subset[] subsets)
					{
						MyDialog.super.getInputContext().setCharacterSubsets(subsets);
					}

					public void setCompositionEnabled(boolean enable)
					{
						MyDialog.super.getInputContext().setCompositionEnabled(enable);
					}
				}
			}
		}
	}

	/**
	 * Blocking proxy without UI: it sends, waits on the connection once, and after finished()
	 * notifies gathers what arrived. With a client callback, responses are queued and replayed on
	 * the event thread instead of being returned.
	 */
	static class BasicCallbackProxy extends CallbackProxy
	{
		/**
		 * -1 means not yet sent; InteractiveCallbackProxy sends only while the id is negative.
		 */
		int currentMsgID = -1;

		BasicCallbackProxy(GwtClientConnection connection, String objectType,
				List objectTypes, ServiceProvider.GtMessageCallback clientCallback,
				ServiceProvider provider)
		{
			super(connection, objectType, objectTypes, clientCallback, provider);
		}

		GtObjectList initiateSendMsg(String messageType, GtObject object) throws Exception
		{
			GtObjectList finalResponses = null;
			synchronized (connection)
			{
				currentMsgID = connection.session.sendmsg(messageType, object,
						0, this);
				Debug.println(3,
						"GwtClientConnection.initiateSendMsg: " + messageType
								+ " for " + currentMsgID + " at time: "
								+ System.currentTimeMillis() + " ms"
								+ " args = " + object);
				try
				{
					// A single wait; finished() sets lastResponse and notifies. The responses are
					// then gathered while the monitor is still held, so response(), which takes
					// the same monitor, cannot add to them meanwhile.
					connection.wait();
				} catch (InterruptedException e)
				{
					/* ignored */}
				finalResponses = getFinalResponses();
			}
			Debug.println(7,
					"GwtClientConnection.initiateSendMsg: " + currentMsgID
							+ " at time: " + System.currentTimeMillis() + " ms"
							+ " responses = " + finalResponses);
			return finalResponses;
		}

		public void finished()
		{
			synchronized (connection)
			{
				Debug.println(3,
						"GwtClientConnection.finished: Setting last response");
				lastResponse = true;
				connection.notifyAll();
			}
		}

		/**
		 * Walks the queued responses in arrival order. Each non-success response goes to
		 * Util.errorObjectToException before filtering. The filtered objects of the rest are
		 * appended to a new list, and the queue itself is left as it is.
		 */
		GtObjectList getAllResponses() throws Exception
		{
			GtObjectList retval = new GtObjectList();
			synchronized (responses)
			{
				for (int i = 0; i < responses.size(); i++)
				{
					GtMessageResponse resp = (GtMessageResponse) responses
							.get(i);
					if (resp.resultCode != 1)
					{
						Util.errorObjectToException(resp.errorObject);
					}
					this.processMessageResponse(resp);
					if ((resp.responseData != null)
							&& (resp.responseData.size() > 0))
					{
						for (int j = 0; j < resp.responseData.size(); j++)
						{
							GtObject obj = resp.responseData.objectAt(j);
							retval.addObject(obj);
						}
					}
				}
			}
			return retval;
		}

		/**
		 * messageProxy is cleared in the finally block, even when an error response throws, so the
		 * next sender waiting in initInteractiveProxy is released. When a client callback is set,
		 * the responses go to it on the event thread, so the method posts run(), which passes
		 * finished() on after them, and returns null.
		 */
		GtObjectList getFinalResponses() throws Exception
		{
			GtObjectList fullResponse = null;

			try
			{
				if (clientCallback == null)
				{
					fullResponse = getAllResponses();
				} else
				{
					SwingUtilities.invokeLater(this);
				}
			} finally
			{
				connection.messageProxy = null;
			}
			return fullResponse;
		}

		/**
		 * Responses whose id is not the current message are logged and dropped. With a client
		 * callback, the parent queues the response and posts run(); otherwise it is only queued
		 * for getAllResponses.
		 */
		public void response(GtMessageResponse response)
		{
			Debug.println(3, "GwtClientConnection"
					+ ".response id=" + response.messageID + " result= "
					+ response.resultCode);
			synchronized (connection)
			{
				if (response.messageID != currentMsgID)
				{
					Debug.println(0,
							"GWT PANIC: spurios response for message "
									+ response.messageID);
					return;
				}
				if (clientCallback != null)
				{
					super.response(response);
				} else
				{
					addResponse(response);
				}
			}
		}
	}

	/**
	 * Session handler used directly for asynchronous sends and as the base of the blocking
	 * proxies. Each response is queued and run() is posted to the event thread. run() drains the
	 * queue through the type filter into the client callback, then passes finished() on once.
	 */
	static class CallbackProxy implements Runnable, GtMessageHandler
	{
		protected GwtClientConnection connection;
		protected ServiceProvider.GtMessageCallback clientCallback;
		protected boolean lastResponse;
		protected ServiceProvider provider;
		protected String objectType;
		protected List objectTypes;
		protected List<GtMessageResponse> responses;

		CallbackProxy(GwtClientConnection connection, String objectType,
				List objectTypes, ServiceProvider.GtMessageCallback clientCallback,
				ServiceProvider provider)
		{
			this.connection = connection;
			this.objectType = objectType;
			this.objectTypes = objectTypes;
			this.clientCallback = clientCallback;
			this.provider = provider;
			responses = new ArrayList<GtMessageResponse>();
		}

		/**
		 * Every status update is answered with false.
		 */
		public boolean status(GtMessageStatus status)
		{
			return false;
		}

		public void response(GtMessageResponse response)
		{
			addResponse(response);
			SwingUtilities.invokeLater(this);
		}

		public void finished()
		{
			lastResponse = true;
			Debug.println(3,
					"GwtClientConnection.AsyncCallback finished called");
			SwingUtilities.invokeLater(this);
		}

		/**
		 * Interaction requests are ignored; pushed and userdata are left unchanged.
		 */
		public void interaction(GtObject meta, GtObject params,
				GtObject initial, String pushed[], GtObject userdata[])
		{}

		public void error(int code)
		{
			Debug.println(0,
					"!!!!Recieved client communication error = " + code);
		}

		/**
		 * Several posted runs are harmless: each drains whatever is queued, and one that finds
		 * nothing only checks lastResponse. A RuntimeException or Error from the client callback
		 * goes to a system error dialog when the provider is an LServiceProvider, and the loop
		 * moves on to the next response.
		 */
		public void run()
		{
			GtMessageResponse current;
			while ((current = this.getResponse()) != null)
			{
				try
				{
					this.processMessageResponse(current);
					if (Debug.level >= 3)
					{
						Debug.println(3,
								"GwtClientConnection.AsyncCallback.response id= "
										+ current.messageID + " result= "
										+ current.resultCode + " data= "
										+ current.responseData);
					}
					clientCallback.response(current);
				} catch (RuntimeException rte)
				{
					if (provider instanceof LServiceProvider)
					{
						GwtDialog.systemErrorDialog((LServiceProvider) provider,
								rte);
					}
				} catch (Error err)
				{
					if (provider instanceof LServiceProvider)
					{
						GwtDialog.systemErrorDialog(
								(LServiceProvider) provider, err);
					}
				}
			}
			// Resetting lastResponse makes later posted runs skip finished(), so the client
			// callback gets it once.
			if (lastResponse)
			{
				clientCallback.finished();
				lastResponse = false;
			}
		}

		/**
		 * Locked on the list because the session thread adds responses while the event thread
		 * removes them; removal from index 0 keeps FIFO order.
		 */
		void addResponse(GtMessageResponse response)
		{
			synchronized (responses)
			{
				responses.add(response);
			}
		}

		GtMessageResponse getResponse()
		{
			GtMessageResponse retval = null;
			synchronized (responses)
			{
				if (responses.size() > 0)
				{
					retval = responses.remove(0);
				}
			}
			return retval;
		}

		/**
		 * Filters resp.responseData in place. It drops objects with no attribute list or no
		 * object_type, and any whose type differs from objectType or is absent from objectTypes,
		 * each test applying only when set. With objectType null and objectTypes [A, B], objects
		 * typed A, C and one untyped leave only the A object.
		 */
		void processMessageResponse(GtMessageResponse resp)
		{
			if (resp.responseData == null)
			{
				return;
			}

			Iterator iterator = resp.responseData.iterator();
			while (iterator.hasNext())
			{
				GtObject obj;
				obj = (GtObject) iterator.next();

				GtAttrList al = obj.getAttrList();
				if (al == null)
				{
					iterator.remove();
					continue;
				}

				GtValue val = al.getSingleValueForAttr("object_type");
				if ((val != null)
						&& ((objectType == null) || objectType.equals(val.getStringValue()))
						&& ((objectTypes == null) || objectTypes.contains(val.getStringValue()))
				)
				{
					continue;
				}

				iterator.remove();
			}
		}
	}

	// Shows a dialog asking for a new password; returns null when the entries do not match
	private String getNewPassword()
	{
		// The layout is built in the same nested form as dialogMeta: the rules text in row 0 and
		// two password fields in rows 1 and 2, all in column 1.
		GtObject meta = new GtObject();
		GtAttrList display = new GtAttrList();
		GtAttrList components = new GtAttrList();
		GtAttrList clist = new GtAttrList();

		String pswdRulesDN = I18N
				.JI18N(141999,
						"The password has either expired or an administrator has set the Password Change Required attribute for the"
								+ " user account.\nSpecify a new password that meets the password policy defined for the NetWorker Authentication Service.");
		String passwordDN = I18N.JI18N(16506, "Password");
		String confirmPswdDN = I18N.JI18N(16512, "Confirm Password");
		String pswd = null;

		GtValueList vlInsets;
		GtAttrList pswdRules = new GtAttrList();
		pswdRules.addAttr(new GtAttr("xPos", new GtValue(1)));
		pswdRules.addAttr(new GtAttr("yPos", new GtValue(0)));
		pswdRules.addAttr(new GtAttr("ornament", new GtValue("Comment")));
		pswdRules.addAttr(new GtAttr("label_type", new GtValue(
				"label_skip_extend")));
		pswdRules.addAttr(new GtAttr("text", new GtValue(pswdRulesDN)));
		GtAttr pswdRulesInsets = new GtAttr("insets");
		vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(0));
		vlInsets.addValue(new GtValue(10));
		pswdRulesInsets.addValueList(vlInsets);
		pswdRules.addAttr(pswdRulesInsets);

		// The rules comment is keyed by its own localized text; the password fields are keyed by
		// their labels, which are the names used below to read the entered values.
		clist.addAttr(new GtAttr(pswdRulesDN, new GtValue(pswdRules)));

		GtAttrList passwd = new GtAttrList();

		passwd.addAttr(new GtAttr("xPos", new GtValue(1)));
		passwd.addAttr(new GtAttr("yPos", new GtValue(1)));
		passwd.addAttr(new GtAttr("control", new GtValue("PasswordText")));

		GtAttr passwdInsets = new GtAttr("insets");
		vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(12));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(10));
		passwdInsets.addValueList(vlInsets);
		passwd.addAttr(passwdInsets);

		clist.addAttr(new GtAttr(passwordDN, new GtValue(passwd)));

		GtAttrList confirmPswd = new GtAttrList();

		confirmPswd.addAttr(new GtAttr("xPos", new GtValue(1)));
		confirmPswd.addAttr(new GtAttr("yPos", new GtValue(2)));
		confirmPswd.addAttr(new GtAttr("control", new GtValue("PasswordText")));

		GtAttr confirmPswdInsets = new GtAttr("insets");
		vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(0));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(0));
		vlInsets.addValue(new GtValue(10));
		confirmPswdInsets.addValueList(vlInsets);
		confirmPswd.addAttr(confirmPswdInsets);

		clist.addAttr(new GtAttr(confirmPswdDN, new GtValue(confirmPswd)));

		components.addAttr(new GtAttr("components", new GtValue(clist)));
		display.addAttr(new GtAttr("attribute_display",
				new GtValue(components)));
		meta.addAttr(new GtAttr("display_desc", new GtValue(display)));

		GwtDialog dialog = new GwtDialog(
				null,
				Rebrand.convert(I18N.JI18N(91115,
						"NetWorker Management Console Change Password")), null,
				true,
				null,
				GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null,
				GwtDialog.OK_BUTTON, null,
				meta,
				null,
				null,
				null,
				true,
				false,
				null,
				null
				);
		dialog.keepFront(true);
		dialog.show();

		// Cancel ends the whole process with status 0, so connect never sees a cancelled change.
		if (dialog.getResult().equals(GwtDialog.CANCEL_BUTTON))
		{
			System.exit(0);
		} else
		{
			GtObject result = dialog.getObject(null);
			// A missing result object yields null with no message; connect's loop then shows the
			// dialog again.
			if (result != null && result.getAttrList() != null)
			{
				GtValue pswdVal = result.getAttrList().findSingleValueForAttr(
						passwordDN);
				GtValue cPswdVal = result.getAttrList()
						.findSingleValueForAttr(confirmPswdDN);
				// Both fields must be present and equal. Otherwise a message is shown and null is
				// returned, so connect prompts again.
				if (pswdVal != null
						&& cPswdVal != null
						&& pswdVal.getStringValue().equals(
								cPswdVal.getStringValue()))
				{
					pswd = new String(pswdVal.getStringValue());
				} else
				{
					GwtDialog.messageDialog(null,
							I18N.JI18N(129345,
									"Password and Confirm password must match and cannot be empty."));
				}
			}
		}
		return pswd;
	}
}
