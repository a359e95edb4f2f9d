/*
 * Tests upload from the editor and the user-level list against the level server in
 * stubs/LevelServer.java, run as a separate Java process on a free port. The failing case runs
 * with nothing listening. The panel finds the server through a system property, and the static
 * user-level array is replaced as levels load, so both are put back after each test.
 */
package graph.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.level.BabyLevel;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Upload from the editor and the user levels, against the level server stand-in in stubs/ started
 * on a free port of this machine.
 */
class UserLevelsTest {

	/**
	 * The bundled user levels, kept to restore the static array and to compare against.
	 */
	private final String[] bundled = BabyLevel.LEVELS_EDITOR;
	private Process server;

	@AfterEach
	void restore() {
		BabyLevel.LEVELS_EDITOR = bundled;
		System.clearProperty(BabyGraphPanel.SERVER_PROPERTY);
		if (server != null) {
			server.destroy();
		}
	}

	private void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Port 0 lets the server pick a free port; its first output line names it, and stripping
		// the non-digits leaves the port number.
		server = new ProcessBuilder(java, "stubs/LevelServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty(BabyGraphPanel.SERVER_PROPERTY, "http://localhost:" + line.replaceAll("\\D", ""));
	}

	/** Wins the editor's level (the first easy one) in a test play and presses upload. */
	private String winInTheEditorAndUpload(Driver d) {
		// Editor (4), test play (41), the win, back to the editor (56), then upload (53), which
		// hides itself once pressed.
		d.button(4);
		d.button(41);
		String level = d.panel.level.getLevelString();
		d.enterFunction("-x/5");
		d.run();
		d.button(56);
		d.button(53);
		assertFalse(d.visible(53));
		return level;
	}

	@Test
	void uploadedLevelIsPlayedFromTheUserLevels() throws Exception {
		startServer();
		Driver d = new Driver();
		String level = winInTheEditorAndUpload(d);
		// The record appears in the background, so it is polled for up to 5 s; the uploaded level
		// is appended after the bundled ones.
		for (int i = 0; i < 100 && !d.panel.isSolved(level); i++) {
			Thread.sleep(50);
		}
		assertTrue(d.panel.isSolved(level), "the solution is recorded");
		assertEquals(level, BabyLevel.LEVELS_EDITOR[bundled.length]);

		// With the array reset, the uploaded level can only come back to the fresh player's user
		// levels (3) from the server.
		BabyLevel.LEVELS_EDITOR = bundled;
		Driver player = new Driver();
		player.button(3);
		player.panel.think(10);
		assertEquals(bundled[0], player.panel.level.getLevelString());
		player.button(54);
		assertEquals(level, player.panel.level.getLevelString(), "left wraps to the last user level");
		player.button(55);
		assertEquals(bundled[0], player.panel.level.getLevelString());
		player.key(KeyEvent.VK_ESCAPE, (char) 27);
		assertTrue(player.visible(3), "Escape leads to the menu");
	}

	@Test
	void uploadFailsWhileTheServerIsAway() throws Exception {
		// The socket takes a free port and closes it again, so nothing listens there and the
		// connection fails.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(BabyGraphPanel.SERVER_PROPERTY, "http://localhost:" + free.getLocalPort());
		}
		Driver d = new Driver();
		String level = winInTheEditorAndUpload(d);
		// After 500 ms for the background upload to fail, neither the record nor the user-level
		// list has changed.
		Thread.sleep(500);
		assertFalse(d.panel.checkAndAddSolutionUserlevel(new BabyGraphSolutions(level, "-x/5", 1000)));
		d.panel.loadUserlevels();
		assertArrayEquals(bundled, BabyLevel.LEVELS_EDITOR);
		assertFalse(d.panel.isSolved(level));
	}
}
