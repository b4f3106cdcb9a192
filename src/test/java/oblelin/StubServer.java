/*
 * Test helper. It launches stubs/AppServer.java in a child JVM, reads the base URL the server
 * prints first, and publishes it as the system property sexam.server. A daemon thread then checks
 * every 100 ms for showing dialogs and fills or closes them on the event thread, so tests that
 * open modal dialogs do not hang. Tests set user and pass before a dialog appears and read dialogs
 * afterwards.
 */
package oblelin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the server stand-in of stubs/ for a test class, and answers the dialogs that the jobs show:
 * types user and pass into a login dialog, closes a message dialog with OK and notes its title and message.
 */
public class StubServer {

	/**
	 * Kept so a test can kill the server and check how the client behaves without it.
	 */
	public static Process server;
	/**
	 * The event thread writes this list while the test thread reads it, hence the copy-on-write
	 * list.
	 */
	public static final List<String> dialogs = new CopyOnWriteArrayList<String>();
	/**
	 * volatile because the test thread writes these and the event thread reads them.
	 */
	public static volatile String user = "", pass = "";

	public static void start() throws Exception {
		// Port argument 0 makes the server pick a free port, so parallel runs do not clash.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AppServer.java", "0").start();
		// Stops the child server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// readLine blocks until the server prints its URL, so the property is set before start
		// returns.
		System.setProperty("sexam.server", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		Thread answering = new Thread(() -> {
			while (true) {
				try {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							SwingUtilities.invokeAndWait(() -> answer((JDialog) w, ((JDialog) w).getContentPane()));
					Thread.sleep(100);
				} catch (Exception e) {
					// Any failure ends the answering thread, and later dialogs then stay open.
					throw new IllegalStateException(e);
				}
			}
		});
		answering.setDaemon(true);
		answering.start();
	}

	/**
	 * Walks the component tree depth first. JPasswordField is tested before JTextField because it
	 * is a subclass, and the password would otherwise receive the user name.
	 */
	private static void answer(JDialog d, Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) {
				// Recorded as "title: message", for example "Message: No network connection?".
				dialogs.add(d.getTitle() + ": " + ((JOptionPane) k).getMessage());
				((JOptionPane) k).setValue(JOptionPane.OK_OPTION);
				// Returns after pressing OK so the rest of this dialog's tree is not visited.
				return;
			} else if (k instanceof JPasswordField) {
				((JPasswordField) k).setText(pass);
			} else if (k instanceof JTextField) {
				((JTextField) k).setText(user);
			} else if (k instanceof JButton && "Login".equals(((JButton) k).getText())) {
				((JButton) k).doClick();
			} else if (k instanceof Container) {
				answer(d, (Container) k);
			}
		}
	}
}
