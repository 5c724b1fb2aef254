// Stand-in for a Minecraft server, written for this project: it loads one plugin jar, runs its
// scheduled tasks 20 ticks a second and takes console lines. No worlds, events or permission files.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final List<Player> players = new ArrayList<>();
	/** Each task with the tick it runs next and its period. */
	private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
	private JavaPlugin plugin;
	private long ticks;
	private boolean running = true;

	/** The console holds every permission. */
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** A server whose plugins keep their data under folder/plugins/ and that prints to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	/** Usage: java -jar stubs.jar PLUGIN.jar, then type console lines. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		ConcurrentLinkedQueue<String> typed = new ConcurrentLinkedQueue<>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null;) {
					typed.add(line);
				}
			} catch (IOException e) {
				server.print("Console closed: " + e);
			}
		});
		reader.setDaemon(true);
		reader.start();
		while (server.running) {
			for (String line; server.running && (line = typed.poll()) != null;) {
				server.type(line);
			}
			server.tick(1);
			Thread.sleep(50);
		}
	}

	/** Reads plugin.yml through the loader, creates its main class and enables it. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")), description);
		plugin.onEnable();
	}

	/** One console line: join NAME, quit NAME, as NAME LABEL ARGS..., or LABEL ARGS... */
	public void type(String line) {
		String[] words = line.trim().split(" +");
		CommandSender sender = console;
		try {
			if (words[0].equals("join")) {
				players.add(new Player(words[1], this));
				print(words[1] + " joined the game");
				return;
			}
			if (words[0].equals("quit")) {
				leave(player(words[1]), "left the game");
				return;
			}
			if (words[0].equals("as")) {
				sender = player(words[1]);
				words = Arrays.copyOfRange(words, 2, words.length);
			}
			Command command = plugin.getCommand(words[0]);
			if (command == null) {
				sender.sendMessage("Unknown command");
			} else {
				plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		} catch (RuntimeException e) {
			sender.sendMessage("Internal error: " + e);
		}
	}

	private Player player(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException(name + " is not online");
	}

	/** Runs count ticks: each runs the tasks that are due. */
	public void tick(int count) {
		for (int i = 0; i < count && running; i++) {
			ticks++;
			for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
				long[] time = task.getValue();
				if (tasks.containsKey(task.getKey()) && time[0] <= ticks) {
					time[0] += time[1];
					task.getKey().run();
				}
			}
		}
	}

	public void schedule(BukkitRunnable task, long delay, long period) {
		tasks.put(task, new long[] { ticks + delay, period });
	}

	public void cancel(BukkitRunnable task) {
		tasks.remove(task);
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	public void leave(Player player, String how) {
		players.remove(player);
		print(player.getName() + " " + how);
	}

	/** Tells the console and every player online. */
	public void broadcastMessage(String message) {
		console.sendMessage(message);
		for (Player player : getOnlinePlayers()) {
			player.sendMessage(message);
		}
	}

	/** Cancels every task and ends the main loop. */
	public void shutdown() {
		tasks.clear();
		running = false;
		print("Stopping the server");
	}

	public void print(String line) {
		out.println(line);
	}
}
