/*
 * Drives activation through the real menu while StubServer types the credentials. The licence
 * server always refuses, so a valid-looking login still ends as not activated.
 */
package oblelin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oblelin.StubServer;
import oblelin.sexam.Global;

class SecurityActiveTest {

	static mainGUI win;

	@BeforeAll
	static void startServer() throws Exception {
		StubServer.start();
		Global.init();
		// The window is never shown; doClick still fires the menu item's listener.
		win = new mainGUI();
	}

	@BeforeEach
	void clearDialogs() {
		// Cleared so each test sees only the dialogs it caused itself.
		StubServer.dialogs.clear();
	}

	@Test
	void activationFromTheMenuIsRefusedByTheLicenceServer() {
		StubServer.user = "alice";
		StubServer.pass = "secret1";
		// Menu 1 is Help and item 0 is Activate.
		win.getJMenuBar().getMenu(1).getItem(0).doClick();
		assertEquals(0, SecurityActive.getLicenseValid());
		assertEquals("alice", SecurityActive.getUsername());
		assertEquals("Not activated", Global.status.getText());
		assertEquals(1, StubServer.dialogs.size());
		// The refusal arrives as a single message dialog titled License Key Failure.
		assertTrue(StubServer.dialogs.get(0).startsWith("License Key Failure: "));
	}

	@Test
	void tooShortPasswordIsToldAndSendsNoRequest() {
		StubServer.user = "bob";
		StubServer.pass = "abc";
		// A three-letter password is rejected before any request, and the user name is not stored.
		SecurityActive.check(win);
		assertNotEquals("bob", SecurityActive.getUsername());
		assertTrue(StubServer.dialogs.get(0).endsWith("too short!"));
	}
}
