// Stand-in for the Bukkit API, written for this project: only what the AutoShutdown editions call.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** A task that the server's scheduler runs on its main thread. */
public abstract class BukkitRunnable implements Runnable {

	private Server server;

	/** Runs the task after delay ticks, then every period ticks, until it is cancelled. */
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		server = plugin.getServer();
		server.schedule(this, delay, period);
	}

	public void cancel() {
		server.cancel(this);
	}
}
