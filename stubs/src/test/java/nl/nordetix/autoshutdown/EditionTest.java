/*
 * Shared JUnit cases for every AutoShutdown edition. Each case boots a Server on a fresh temporary
 * folder with the edition's plugin from the test classpath, drives it through console lines and
 * ticks, and compares the captured console output and config.yml with what the case expects. One
 * buffer collects all output, and type and tick reset it, so each returns only what its own call
 * printed. Cases that depend on the wall clock run through atOneMinute, which sets hour and minute
 * first. Subclasses override show and unknown where an edition prints differently.
 */
package nl.nordetix.autoshutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs every edition has; each edition's AutoShutdownTest runs them on its own plugin. */
public abstract class EditionTest {

	/**
	 * Output expected from 20 ticks when the absolute time is two hours and the no-players time
	 * one hour past the case's clock, with the absolute line first.
	 */
	static final String COUNTDOWN = "Server shutdown in 2 hour and 0 minutes.\nNobody online? Shutdown in 1 hour and 0 minutes.\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by every server a case starts; anything printed during start, such as by load, is
	 * cleared by the next type or tick.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	/**
	 * Set by start, so write and config() can only be used after start.
	 */
	private File config;
	/** The clock when the case began. */
	protected int hour, minute;

	/** What "asd show" prints for the default times. */
	protected String show() {
		return "[AutoShutdown]\nTime for no players online 22:0\nTime that the server will be off 23:0\n";
	}

	/** What an unknown subcommand or a wrong argument count prints. */
	protected String unknown() {
		return "[AutoShutdown] Unknown command\n";
	}

	/** Loads the edition as the server's main does, after writing config.yml when given. */
	protected void start(String yaml) throws Exception {
		// Each call makes a new folder, so a second start in the same case begins without the
		// first one's config.yml.
		File root = folder.newFolder();
		// This matches the folder that JavaPlugin.init builds only when plugin.yml names the
		// plugin AutoShutdown.
		config = new File(root, "plugins/AutoShutdown/config.yml");
		// With null the folder stays empty and the plugin must create config.yml itself, which
		// startWritesConfigAndSchedulesNoCheckerWhenDisabled checks.
		if (yaml != null) {
			write(yaml);
		}
		server = new Server(root, new PrintStream(out, true));
		// The test class loader supplies plugin.yml and the main class of the edition under test,
		// in place of the jar that main loads.
		server.load(getClass().getClassLoader());
	}

	/**
	 * For example, yaml(22, 0, 23, 0, true) gives the five lines from noPlayersHour: 22 to
	 * enabled: true, with no broadcast section.
	 */
	protected String yaml(int noPlayersHour, int noPlayersMinute, int absoluteHour, int absoluteMinute, boolean enabled) {
		return "noPlayersHour: " + noPlayersHour + "\nnoPlayersMinute: " + noPlayersMinute + "\nabsoluteHour: " + absoluteHour
				+ "\nabsoluteMinute: " + absoluteMinute + "\nenabled: " + enabled + "\n";
	}

	protected void write(String yaml) throws Exception {
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), yaml.getBytes());
	}

	protected String config() throws Exception {
		return new String(Files.readAllBytes(config.toPath()));
	}

	/** Types the lines and returns what they printed. */
	protected String type(String... lines) {
		out.reset();
		for (String line : lines) {
			server.type(line);
		}
		return out.toString();
	}

	protected String tick(int count) {
		out.reset();
		server.tick(count);
		return out.toString();
	}

	protected interface Case {
		void run() throws Exception;
	}

	/** Runs a case that reads the clock, again when the minute turned while it ran. */
	protected void atOneMinute(Case test) throws Exception {
		// Retries only on an AssertionError, and only when the minute read afterwards differs from
		// the stored one; a case that started at 10:59 and failed at 11:00 reruns with hour 11 and
		// minute 0, while any other exception propagates at once.
		while (true) {
			Calendar now = Calendar.getInstance();
			// Read in the default time zone, the same one that the lag case shifts.
			hour = now.get(Calendar.HOUR_OF_DAY);
			minute = now.get(Calendar.MINUTE);
			try {
				test.run();
				return;
			} catch (AssertionError e) {
				if (Calendar.getInstance().get(Calendar.MINUTE) == minute) {
					throw e;
				}
			}
		}
	}

	@Test
	public void startWritesConfigAndSchedulesNoCheckerWhenDisabled() throws Exception {
		start(null);
		assertTrue(config().contains("noPlayersHour: 22\nnoPlayersMinute: 0\nabsoluteHour: 23\nabsoluteMinute: 0\nenabled: true\n"));
		atOneMinute(() -> {
			// Both times are now but enabled is false, so 1220 ticks (a minute plus 20 ticks) must
			// print nothing at all.
			start(yaml(hour, minute, hour, minute, false));
			assertEquals("", tick(1220));
		});
	}

	@Test
	public void noArgumentsPrintsUsage() throws Exception {
		start(null);
		// Both the short label and the full name must reach the plugin, through getCommand's
		// name-or-alias match.
		for (String label : new String[] { "asd", "AutoShutdown" }) {
			assertTrue(type(label).startsWith("[AutoShutdown]\nAutoShutdown   /asd ["));
		}
	}

	@Test
	public void setSavesAndRebuildsTheChecker() throws Exception {
		start(null);
		for (String key : new String[] { "noPlayersHour", "noPlayersMinute", "absoluteHour", "absoluteMinute" }) {
			type("asd set " + key + " 7");
			assertTrue(config().contains(key + ": 7\n"));
		}
		type("asd set enabled false");
		assertTrue(config().contains("enabled: false\n"));
		atOneMinute(() -> {
			// The absolute time starts at now and is then set two hours ahead, so the countdown
			// shows that the rebuilt checker uses the new value; disabling afterwards must silence
			// a whole minute of ticks.
			start(yaml(hour + 1, minute, hour, minute, true));
			type("asd set absoluteHour " + (hour + 2));
			assertEquals(COUNTDOWN, tick(20));
			type("asd set enabled false");
			assertEquals("", tick(1200));
		});
	}

	@Test
	public void badInputChangesNothing() throws Exception {
		start(null);
		String saved = config();
		// An unknown subcommand and a set without a value both print unknown(), a non-numeric
		// value surfaces through the server's Internal error message, and none of the three may
		// change the file.
		assertEquals(unknown(), type("asd bogus"));
		assertEquals(unknown(), type("asd set absoluteHour"));
		assertTrue(type("asd set absoluteHour ten").startsWith("Internal error: java.lang.NumberFormatException"));
		assertEquals(saved, config());
	}

	@Test
	public void stopKicksEveryoneAndShutsDown() throws Exception {
		start(null);
		// With no words after stop, each player is kicked with the default message in join order,
		// and then the server stops.
		type("join anna", "join bob");
		assertEquals("anna was kicked: This server is done for today\nbob was kicked: This server is done for today\n"
				+ "Stopping the server\n", type("asd stop"));
		start(null);
		type("join anna");
		// The words after stop form the kick message, and the expected text keeps a space after
		// each word, including the last.
		assertEquals("anna was kicked: see you soon \nStopping the server\n", type("asd stop see you soon"));
	}

	@Test
	public void playerWithoutPermissionChangesNothing() throws Exception {
		// Players hold no permissions, so each guarded subcommand must send the refusal to anna
		// alone and leave config.yml untouched.
		start(null);
		String saved = config();
		type("join anna");
		for (String command : new String[] { "set absoluteHour 5", "stop", "reload" }) {
			assertEquals("anna: [AutoShutdown] You don't have permission to do that!\n", type("as anna asd " + command));
		}
		assertEquals(saved, config());
	}

	@Test
	public void reloadPicksUpAHandEdit() throws Exception {
		atOneMinute(() -> {
			// The file is rewritten behind the loaded config, moving the absolute time from now to
			// two hours ahead; only a real reload yields the countdown.
			start(yaml(hour + 1, minute, hour, minute, true));
			write(yaml(hour + 1, minute, hour + 2, minute, true));
			assertEquals("[AutoShutdown] Reloaded\n", type("asd reload"));
			assertEquals(COUNTDOWN, tick(20));
		});
	}

	@Test
	public void showPrintsTheTimes() throws Exception {
		start(null);
		assertEquals(show(), type("asd show"));
	}

	@Test
	public void forcedTimeShutsDownWithPlayersOnline() throws Exception {
		atOneMinute(() -> {
			// Both times are now and a player is online, so the first 19 ticks print nothing and
			// the 20th must stop the server.
			start(yaml(hour, minute, hour, minute, true));
			type("join anna");
			assertEquals("", tick(19));
			assertTrue(tick(1).contains("Stopping the server\n"));
		});
	}

	@Test
	public void forcedTimeShutsDownWhenALaggingCheckSkipsItsMinute() throws Exception {
		atOneMinute(() -> {
			// The absolute time is one minute ahead; the check at tick 20 must not stop the server
			// yet.
			start(yaml(hour, minute, hour, minute + 1, true));
			type("join anna");
			assertEquals("", tick(20));
			// The clock moves on two minutes by the next check, as on a lagging server.
			TimeZone zone = TimeZone.getDefault();
			// The offset in force at this instant plus 120000 ms, so every later Calendar read
			// reports two minutes on, past the absolute minute.
			TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 2 * 60 * 1000, "lag"));
			try {
				assertTrue(tick(1200).contains("Stopping the server\n"));
			} finally {
				TimeZone.setDefault(zone);
			}
		});
	}

	@Test
	public void emptyServerShutsDownFromAMinuteIntoTheWindow() throws Exception {
		atOneMinute(() -> {
			// With nobody online and the no-players time equal to now, one second of ticks must
			// not stop the server.
			start(yaml(hour, minute, hour + 1, minute, true));
			assertFalse(tick(20).contains("Stopping"));
			// The no-players time is an hour back: anna blocks the stop, and after she quits a
			// minute of ticks must end in a stop with no "Nobody online?" countdown.
			start(yaml(hour - 1, minute, hour + 1, minute, true));
			type("join anna");
			assertFalse(tick(20).contains("Stopping"));
			type("quit anna");
			String shown = tick(1200);
			assertTrue(shown.endsWith("Stopping the server\n"));
			assertFalse(shown.contains("Nobody online?"));
		});
	}

	@Test
	public void countdownTellsPlayersAndConsoleTheTimeLeft() throws Exception {
		atOneMinute(() -> {
			// The no-players time is 1:30 ahead and the absolute time 2:00 ahead; each line
			// reaches the console first and then anna, in broadcastMessage's order.
			start(yaml(hour + 1, minute + 30, hour + 2, minute, true));
			type("join anna");
			assertEquals("Server shutdown in 2 hour and 0 minutes.\nanna: Server shutdown in 2 hour and 0 minutes.\n"
					+ "Nobody online? Shutdown in 1 hour and 30 minutes.\nanna: Nobody online? Shutdown in 1 hour and 30 minutes.\n", tick(20));
		});
	}
}
