// Stand-in for a Bukkit server, not the real one: loads one plug-in and takes console lines (see README.md).
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, World {
	private final Map<String, Player> online = new LinkedHashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final Map<String, Map<String, Object>> commands = new HashMap<String, Map<String, Object>>();
	private final JavaPlugin plugin;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	/**
	 * Loads the plug-in that the loader's plugin.yml names, with its data folder under pluginsFolder,
	 * and enables it.
	 */
	@SuppressWarnings("unchecked")
	public StandInServer(ClassLoader loader, File pluginsFolder) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		commands.putAll((Map<String, Map<String, Object>>) description.get("commands"));
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]).getAbsoluteFile();
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader());
		StandInServer server = new StandInServer(loader, jar.getParentFile());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				if (!server.line(line)) {
					return;
				}
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
		server.line("stop");
	}

	/**
	 * Takes one console line; false once the server has stopped.
	 */
	public boolean line(String line) {
		String[] words = line.trim().split("\\s+");
		int colon = line.indexOf(": ");
		if (line.trim().isEmpty()) {
			return true;
		} else if (words[0].equals("stop")) {
			plugin.onDisable();
			return false;
		} else if (words[0].endsWith(":") && colon > 0) {
			Player player = getPlayer(line.substring(0, colon));
			String text = line.substring(colon + 2);
			if (player == null) {
				System.out.println(line.substring(0, colon) + " is not online");
			} else if (text.startsWith("/")) {
				command(player, text.substring(1));
			} else {
				// The chat event is fired on the calling thread, whereas Bukkit fires player chat
				// asynchronously.
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
				fire(event);
				if (!event.isCancelled()) {
					broadcastMessage("<" + player.getName() + "> " + text);
				}
			}
		} else if (words[0].equals("join") && words.length == 2) {
			StandInPlayer player = new StandInPlayer(words[1]);
			PlayerLoginEvent event = new PlayerLoginEvent(player);
			fire(event);
			if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
				online.put(words[1].toLowerCase(), player);
				System.out.println(words[1] + " joined the game");
			} else {
				System.out.println(words[1] + " may not log in: " + event.getKickMessage());
			}
		} else if (words[0].equals("op") && words.length == 2) {
			ops.add(words[1].toLowerCase());
			System.out.println(words[1] + " is now an operator");
		} else if (words[0].equals("move") && words.length == 5) {
			StandInPlayer player = (StandInPlayer) getPlayer(words[1]);
			if (player == null) {
				System.out.println(words[1] + " is not online");
				return true;
			}
			Location to = new Location(this, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
			player.teleported = false;
			fire(new PlayerMoveEvent(player, player.getLocation(), to));
			if (!player.teleported) {
				player.teleport(to);
			}
		} else {
			command(console, line.trim());
		}
		return true;
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.split("\\s+");
		final String name = words[0].toLowerCase();
		Map<String, Object> options = commands.get(name);
		if (options == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		Command command = new Command(name) {
		};
		try {
			if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(options.get("usage").toString().replace("<command>", words[0]));
			}
		} catch (Throwable e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Handlers run in registration order whatever their EventPriority, unlike Bukkit, which orders
	 * them by priority; an exception in one is printed and the rest still run.
	 */
	private void fire(Object event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.add(new Object[] { listener, method });
			}
		}
	}

	/**
	 * Only a full name matches here, ignoring case; Bukkit also matches a player by the start of
	 * the name.
	 */
	public Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public int broadcastMessage(String message) {
		for (Player player : online.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
		return online.size();
	}

	/**
	 * Only prints the explosion and affects no blocks or entities, unlike Bukkit.
	 */
	public boolean createExplosion(Location loc, float power, boolean setFire) {
		System.out.println("Explosion at " + loc.getX() + " " + loc.getY() + " " + loc.getZ() + ", power " + power + ", fire " + setFire);
		return true;
	}

	private class StandInPlayer implements Player {
		private final String name;
		private Location location = new Location(StandInServer.this, 0, 64, 0);
		private boolean teleported;

		StandInPlayer(String name) {
			this.name = name;
		}

		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}

		public String getName() {
			return name;
		}

		/**
		 * The node asked for is ignored: operators hold every permission and others hold none,
		 * whereas Bukkit checks each node and its defaults.
		 */
		public boolean hasPermission(String permission) {
			return ops.contains(name.toLowerCase());
		}

		public Location getLocation() {
			return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
		}

		public boolean teleport(Location to) {
			location = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ());
			teleported = true;
			System.out.println(name + " is at " + to.getX() + " " + to.getY() + " " + to.getZ());
			return true;
		}

		public boolean teleport(Entity destination) {
			return teleport(destination.getLocation());
		}

		public void kickPlayer(String message) {
			online.remove(name.toLowerCase());
			System.out.println(name + " was kicked: " + message);
		}
	}
}
