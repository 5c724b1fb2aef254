/*
 * Edition 001 adds three cases to the shared EditionTest jobs: the help page, that start keeps a
 * key already in config.yml and adds the missing ones with the broadcast section last, and that
 * each countdown line prints only while its broadcast flag is true.
 */
package nl.nordetix.autoshutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoShutdownTest extends EditionTest {

	@Test
	public void helpPrintsThePage() throws Exception {
		start(null);
		assertTrue(type("asd help").startsWith("[AutoShutdown] help page\nAll commands need to start with /asd"));
	}

	@Test
	public void startAddsMissingKeysAndKeepsTheRest() throws Exception {
		start("noPlayersHour: 5\n");
		assertTrue(config().startsWith("noPlayersHour: 5\nnoPlayersMinute: 0\nabsoluteHour: 23\n"));
		assertTrue(config().endsWith("broadcast:\n  shutdownnoPlayers: true\n  shutdownabsolute: true\n"));
	}

	@Test
	public void countdownLinesFollowTheBroadcastSettings() throws Exception {
		atOneMinute(() -> {
			// The absolute time is two hours ahead and the no-players time one hour ahead, so
			// turning off one flag must drop exactly that flag's line.
			start(yaml(hour + 1, minute, hour + 2, minute, true) + "broadcast:\n  shutdownnoPlayers: false\n  shutdownabsolute: true\n");
			assertEquals("Server shutdown in 2 hour and 0 minutes.\n", tick(20));
			start(yaml(hour + 1, minute, hour + 2, minute, true) + "broadcast:\n  shutdownnoPlayers: true\n  shutdownabsolute: false\n");
			assertEquals("Nobody online? Shutdown in 1 hour and 0 minutes.\n", tick(20));
		});
	}
}
