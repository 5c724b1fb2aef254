// Stand-in for the Bukkit API, written for this project: only what the AutoShutdown editions call.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

	Server getServer();

	FileConfiguration getConfig();
}
