// Stand-in for the Bukkit API, written for this project: only what the AutoShutdown editions call.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** A player on the stand-in server; it holds no permissions. */
public class Player implements CommandSender {

	private final String name;
	private final Server server;

	public Player(String name, Server server) {
		this.name = name;
		this.server = server;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print(name + ": " + message);
	}

	public boolean hasPermission(String permission) {
		return false;
	}

	public void kickPlayer(String message) {
		server.leave(this, "was kicked: " + message);
	}
}
