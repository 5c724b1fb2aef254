/*
 * Checks once a minute whether to stop the server: at the fixed absolute time, or earlier, from
 * the no-players time onward, if nobody is online. The constructor schedules the task itself, so
 * creating an instance starts the checks and cancel stops them. Each run also broadcasts the time
 * left when the current minute matches absoluteMinute.
 */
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

  public CheckAndStop(int noPlayersHour, int noPlayersMinute, int absoluteHour, int absoluteMinute, Plugin plugin) {
    this.noPlayersHour = noPlayersHour;
    this.noPlayersMinute = noPlayersMinute;
    this.absoluteHour = absoluteHour;
    this.absoluteMinute = absoluteMinute;
    this.plugin = plugin;
    // Starts after 20 ticks and repeats every 1200; at 20 ticks per second, that is one second,
    // then once a minute.
    this.runTaskTimer(plugin, 20, 1200);
  }

  @Override
  public void run() {
    Calendar now = Calendar.getInstance();

    // Only hour and minute are set, so this is today's date with the current seconds kept,
    // moved to tomorrow once today's time has passed.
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
    long diffHoursabsolute = diffabsolute / (60 * 60 * 1000);
    long diffMinutesabsolute = diffabsolute / (60 * 1000) - (diffHoursabsolute * 60);

    long diffno = d2.getTime().getTime() - now.getTime().getTime();
    long diffHoursno = diffno / (60 * 60 * 1000);
    long diffMinutesno = diffno / (60 * 1000) - (diffHoursno * 60);

    boolean uurabsolute = (now.get(Calendar.HOUR_OF_DAY) == absoluteHour);
    boolean minuutabsolute = (now.get(Calendar.MINUTE) == absoluteMinute);

    // Minutes in the no-players window, e.g. 22:00 to 23:00 gives 60. absoluteNormal counts
    // minutes from now to the absolute time on the same day, e.g. 22:30 gives 30, so 30 < 60 with
    // nobody online sets noPlayerNormal.
    int absoluteNoPlayers = ((absoluteHour - noPlayersHour) * 60) + absoluteMinute - noPlayersMinute;
    int absoluteNormal = ((absoluteHour - now.get(Calendar.HOUR_OF_DAY)) * 60) + absoluteMinute - now.get(Calendar.MINUTE);

    boolean noPlayerNormal = (absoluteNormal < absoluteNoPlayers) && (plugin.getServer().getOnlinePlayers().length == 0);

    // A lagging timer can skip that minute, so the check after it shuts down too.
    if ((uurabsolute && minuutabsolute) || (lastNormal > 0 && absoluteNormal <= 0)) { //Shutdown server
      plugin.getServer().shutdown();
    }
    lastNormal = absoluteNormal;

    // True once an hour, so with an absolute time of 23:00 the 20:00 check announces 3 hour and 0
    // minutes.
    if (minuutabsolute) {
      plugin.getServer().broadcastMessage("Server shutdown in " + diffHoursabsolute + " hour and " + diffMinutesabsolute + " minutes.");
      if (!noPlayerNormal) {
        plugin.getServer().broadcastMessage("Nobody online? Shutdown in " + diffHoursno + " hour and " + diffMinutesno + " minutes.");
      }
    }

    if (noPlayerNormal) {
      for (Player speler : plugin.getServer().getOnlinePlayers()) {
        speler.kickPlayer("This server is done for today");
      }
      plugin.getServer().shutdown();
    }
  }
}
