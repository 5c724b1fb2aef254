// Stand-in for the Bukkit API, written for this project: only what the AutoShutdown editions call.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
