/*
 * Runs a Bukkit plugin that keeps a scheduled shutdown check in step with its config and handles
 * the AutoShutdown (alias ASd) command. reload is the central step: placeConfig writes any missing
 * defaults and saves, the previous CheckAndStop timer is cancelled, and a new one is built from
 * the config only when enabled is true. Commands that change settings save, reload the config from
 * disk, then call reload, so the new timer reads the new values.
 */
package nl.nordetix.autoshutdown;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoShutdown extends JavaPlugin {

	/**
	 * The one live timer, which schedules itself when constructed; null while the plugin is
	 * disabled in config.
	 */
	CheckAndStop checker;

	private void reload(boolean message) {
		placeConfig();
		getConfig();
		// Stop the previously scheduled check before replacing it
		if (checker != null) {
			checker.cancel();
		}
		// Cleared so that a disabled config leaves no reference, and the next reload has nothing
		// to cancel.
		checker = null;

		if (getConfig().getBoolean("enabled") == true) {
			checker = new CheckAndStop(getConfig().getInt("noPlayersHour"), getConfig().getInt("noPlayersMinute"), getConfig().getInt("absoluteHour"),
					getConfig().getInt("absoluteMinute"), this);
		}

		if (message == true) {
			getLogger().log(Level.INFO, "Reloaded");
		}
	}

	public void onEnable() {

		// saveDefaultConfig only writes the bundled file when none exists; reload then fills in
		// any keys still missing.
		this.saveDefaultConfig();
		reload(false);

	}

	/**
	 * Each key is set only when absent, so values a user already set survive; the defaults put the
	 * no-players time at 22:0 and the absolute time at 23:0.
	 */
	private void placeConfig() {

		if (!this.getConfig().contains("noPlayersHour")) {
			this.getConfig().set("noPlayersHour", 22);
		}

		if (!this.getConfig().contains("noPlayersMinute")) {
			this.getConfig().set("noPlayersMinute", 0);
		}

		if (!this.getConfig().contains("absoluteHour")) {
			this.getConfig().set("absoluteHour", 23);
		}

		if (!this.getConfig().contains("absoluteMinute")) {
			this.getConfig().set("absoluteMinute", 0);
		}

		if (!this.getConfig().contains("enabled")) {
			this.getConfig().set("enabled", true);
		}

		if (!this.getConfig().contains("broadcast.shutdownnoPlayers")) {
			this.getConfig().set("broadcast.shutdownnoPlayers", true);
		}

		if (!this.getConfig().contains("broadcast.shutdownabsolute")) {
			this.getConfig().set("broadcast.shutdownabsolute", true);
		}

		saveConfig();

	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if ((cmd.getName().equalsIgnoreCase("AutoShutdown"))|| (cmd.getName().equalsIgnoreCase("ASd"))) {
			// back records that some subcommand matched; if it stays false, "Unknown command" is
			// sent. For example, "/asd set foo 5" matches no key, yet still saves and reloads
			// before that message.
			boolean back = false;
			boolean permission = true;
			if (args.length != 0) {

				if (args[0].equalsIgnoreCase("set")) {

					if (sender.hasPermission("autoshutdown.edit")) {
						// With any other argument count, set does nothing and falls through to
						// "Unknown command"; a non-numeric number makes Integer.parseInt throw
						// before anything is saved.
						if (args.length == 3) {
							if (args[1].equalsIgnoreCase("noPlayersHour")) {
								this.getConfig().set("noPlayersHour",
										Integer.parseInt(args[2]));
								back = true;
							}
							if (args[1].equalsIgnoreCase("noPlayersMinute")) {
								this.getConfig().set("noPlayersMinute",
										Integer.parseInt(args[2]));
								back = true;
							}
							if (args[1].equalsIgnoreCase("absoluteHour")) {
								this.getConfig().set("absoluteHour",
										Integer.parseInt(args[2]));
								back = true;
							}
							if (args[1].equalsIgnoreCase("absoluteMinute")) {
								this.getConfig().set("absoluteMinute",
										Integer.parseInt(args[2]));
								back = true;
							}
							if (args[1].equalsIgnoreCase("enabled")) {
								this.getConfig().set("enabled",
										Boolean.parseBoolean(args[2]));
								back = true;
							}

							// Save must come before reloadConfig, or the reload would read back
							// the old file and drop the new value.
							this.saveConfig();
							this.reloadConfig();
							this.reload(false);

						}
					} else {
						permission = false;
						back = true;
					}
				}

				if (args[0].equalsIgnoreCase("stop")) {
					back = true;
					if (sender.hasPermission("autoshutdown.edit")) {
						back = true;
						if (args.length != 1) {
							// Joins the remaining words with a trailing space, so "/asd stop back
							// soon" kicks players with "back soon ".
							String temp = "";
							for (int i = 1; i < args.length; i++) {
								temp += args[i] + " ";
							}
							stop(temp);

						} else {
							stop("This server is done for today");
						}
					} else {
						permission = false;
					}
				}
				if (args[0].equalsIgnoreCase("reload")) {
					back = true;
					if (sender.hasPermission("autoshutdown.edit")) {
						this.reloadConfig();
						reload(true);
					} else {
						permission = false;
					}
				}
				// show checks no permission, and minutes print without padding, so 22:0 rather
				// than 22:00.
				if (args[0].equalsIgnoreCase("show")) {
					back = true;
					sender.sendMessage("[" + this.getName() + "]");
					sender.sendMessage("Time for no players online "
							+ this.getConfig().getInt("noPlayersHour") + ":"
							+ this.getConfig().getInt("noPlayersMinute"));
					sender.sendMessage("Time that the server will be off "
							+ this.getConfig().getInt("absoluteHour") + ":"
							+ this.getConfig().getInt("absoluteMinute"));
				}
				if (args[0].equalsIgnoreCase("help")) {
					back = true;
					help(sender);
				}
			}
			if (args.length == 0) {
				back = true;
				usage(sender, "AutoShutdown");
			}
			if (back == false) {
				sender.sendMessage("[" + this.getName() + "] Unknown command");
			}
			if (permission == false) {
				sender.sendMessage("[" + this.getName()
						+ "] You don't have permission to do that!");
			}
		}
		return true;
	}

	// ****************** Help *********************
	private void help(CommandSender sender) {
		sender.sendMessage("[" + this.getName() + "] help page");
		String message = "All commands need to start with /asd or /autoshutdown \n";
		message = message + "set <Time value> <number>, sets value for setting.\n";
		message = message + "set enabled <true / false>, sets value for enabled.\n";
		message += "show, shows the current shutdown times";
		sender.sendMessage(message);

	}


	// Stop server
	private void stop(String message) {
		// Every online player is kicked with the message before the shutdown is requested.
		for (Player speler : this.getServer().getOnlinePlayers()) {
			speler.kickPlayer(message);
		}
		this.getServer().shutdown();
	}

	private void usage(CommandSender sender, String commandName) {
		sender.sendMessage("[" + this.getName() + "]");
		// Reads the name and usage text from the AutoShutdown command entry registered for this
		// plugin.
		sender.sendMessage(this.getCommand(commandName).getName() + "   "
				+ this.getCommand(commandName).getUsage());
	}

}
