package nl.nordetix.autoshutdown;

import java.util.Calendar;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CheckAndStop extends BukkitRunnable {

	Plugin plugin;

	int noPlayersHour;
	int noPlayersMinute;
	int absoluteHour;
	int absoluteMinute;
	// The minutes left at the previous check, 0 before the first.
	int lastNormal;

	public CheckAndStop(int noPlayersHour, int noPlayersMinute,
			int absoluteHour, int absoluteMinute, Plugin plugin) {

		this.noPlayersHour = noPlayersHour;
		this.noPlayersMinute = noPlayersMinute;
		this.absoluteHour = absoluteHour;
		this.absoluteMinute = absoluteMinute;

		this.plugin = plugin;

		// The first check runs after 20 ticks, then every 1200 ticks, which is one minute at 20
		// ticks per second. This way each clock minute is checked about once.
		this.runTaskTimer(plugin, 20, 1200);

	}

	public void run() {

		Calendar now = Calendar.getInstance();

		// This is the configured time, with the current seconds kept: today, or tomorrow once
		// today's has passed.
		Calendar d1 = Calendar.getInstance();
		d1.set(Calendar.HOUR_OF_DAY, absoluteHour);
		d1.set(Calendar.MINUTE, absoluteMinute);
		if (d1.before(now)) {
			d1.add(Calendar.DATE, 1);
		}

		Calendar d2 = Calendar.getInstance();
		d2.set(Calendar.HOUR_OF_DAY, noPlayersHour);
		d2.set(Calendar.MINUTE, noPlayersMinute);

		long diffabsolute = d1.getTime().getTime() - now.getTime().getTime();
		// For example, 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes.
		long diffHoursabsolute = diffabsolute / (60 * 60 * 1000);
		long diffMinutesabsolute = diffabsolute / (60 * 1000) - 60
				* diffHoursabsolute;

		long diffno = d2.getTime().getTime() - now.getTime().getTime();
		long diffHoursno = diffno / (60 * 60 * 1000);
		long diffMinutesno = diffno / (60 * 1000) - 60 * diffHoursno;

		boolean uurabsolute = (now.get(Calendar.HOUR_OF_DAY) == absoluteHour);
		boolean minuutabsolute = (now.get(Calendar.MINUTE) == absoluteMinute);

		// This is the length of the empty-server window in minutes. For example, 22:00 to 23:00
		// gives 60.
		int absoluteNoPlayers = (((absoluteHour - noPlayersHour) * 60)
				+ absoluteMinute - noPlayersMinute);

		// These are the minutes left until the forced shutdown. Once that time has passed the
		// value is negative, so it stays below the window length.
		int absoluteNormal = (((absoluteHour - now.get(Calendar.HOUR_OF_DAY)) * 60)
				+ absoluteMinute - now.get(Calendar.MINUTE));

		boolean noPlayerNormal = (absoluteNormal < absoluteNoPlayers)
				&& plugin.getServer().getOnlinePlayers().length == 0;

		// There is no return here, so the broadcasts below can still run in this same pass.
		// A lagging timer can skip that minute, so the check after it shuts down too.
		if ((uurabsolute && minuutabsolute) || (lastNormal > 0 && absoluteNormal <= 0)) {
			plugin.getServer().shutdown();
		}
		lastNormal = absoluteNormal;

		// This fires each hour when the minute equals absoluteMinute, not only in the final hour.
		if (minuutabsolute) {
			if (plugin.getConfig().getBoolean("broadcast.shutdownabsolute")) {
				plugin.getServer().broadcastMessage(
						"Server shutdown in " + diffHoursabsolute + " hour and "
								+ diffMinutesabsolute + " minutes.");
			}
			if (plugin.getConfig().getBoolean("broadcast.shutdownnoPlayers")) {
				if (!noPlayerNormal) {
					plugin.getServer().broadcastMessage(
							"Nobody online? Shutdown in " + diffHoursno
									+ " hour and " + diffMinutesno + " minutes.");
				}
			}
		}

		if (noPlayerNormal) {

			for (Player speler : plugin.getServer().getOnlinePlayers()) {
				speler.kickPlayer("This server is done for today");
			}
			plugin.getServer().shutdown();
			return;
		}

	}
}
