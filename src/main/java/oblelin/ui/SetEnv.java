/*
 * Supplies facts about the running environment: a version string, the OS name read once when the
 * class loads, a hardware address of the machine, and a wrapper that marks text as HTML for Swing
 * dialogs.
 */
package oblelin.ui;

import java.net.NetworkInterface;
import java.util.Collections;

public class SetEnv {

	public static final String VERSION = "1.0";
	public static final String OSsys = System.getProperty("os.name");

	/**
	 * @return the hardware address of the first network interface that has one, "none" otherwise
	 */
	public static String getHardAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces that report no hardware address, often loopback and virtual ones, are
				// skipped.
				if (mac == null || mac.length == 0) continue;
				StringBuilder sb = new StringBuilder();
				// Each byte becomes two upper-case hex digits joined by "-". For example, bytes
				// 0x0A and 0xFF give "0A-FF".
				for (byte b : mac)
					sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
		}
		// Reached when no interface has an address, or when listing the interfaces throws.
		return "none";
	}

	/**
	 * @return the HTML text as a message for JOptionPane
	 */
	public static String getMessage(String txt) {
		return "<html>" + txt + "</html>";
	}
}
