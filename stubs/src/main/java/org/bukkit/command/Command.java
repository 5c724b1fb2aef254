// Stand-in for the Bukkit API, written for this project: only what the AutoShutdown editions call.
package org.bukkit.command;

import java.util.List;

/** A command that plugin.yml declares. */
public class Command {

	private final String name;
	private final String usage;
	private final List<String> aliases;

	public Command(String name, String usage, List<String> aliases) {
		this.name = name;
		this.usage = usage;
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	/** True when the label is the name or an alias, ignoring case. */
	public boolean answers(String label) {
		return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
	}
}
