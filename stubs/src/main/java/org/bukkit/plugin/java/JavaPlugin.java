// Stand-in for the Bukkit API, written for this project: only what the AutoShutdown editions call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin's main class; the server sets it up from plugin.yml before onEnable(). */
public abstract class JavaPlugin implements Plugin {

	private Server server;
	private String name;
	private File configFile;
	private FileConfiguration config;
	private final List<Command> commands = new ArrayList<>();
	private final Logger logger = Logger.getAnonymousLogger();

	@SuppressWarnings("unchecked")
	public void init(Server server, File dataFolder, Map<String, Object> description) {
		this.server = server;
		name = (String) description.get("name");
		configFile = new File(dataFolder, "config.yml");
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			commands.add(new Command(command.getKey(), (String) command.getValue().get("usage"),
					(List<String>) command.getValue().get("aliases")));
		}
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				server.print("[" + name + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The command whose name or alias is the label, or null when plugin.yml declares none. */
	public Command getCommand(String label) {
		for (Command command : commands) {
			if (command.answers(label)) {
				return command;
			}
		}
		return null;
	}

	/** config.yml of the data folder, read on the first call and kept. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = FileConfiguration.load(configFile);
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	/** Copies the jar's config.yml to the data folder when no config.yml is there yet. */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try {
				Files.copy(getClass().getClassLoader().getResourceAsStream("config.yml"), configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
