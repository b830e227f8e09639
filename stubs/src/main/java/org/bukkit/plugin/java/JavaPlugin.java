// Stand-in for the Bukkit API, not the real one: only what BukkitEx calls (see README.md).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File configFile;
	private FileConfiguration config;

	/**
	 * Called by the stand-in server before onEnable.
	 */
	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			try {
				FileConfiguration defaults = new FileConfiguration(null);
				InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml");
				if (in != null) {
					defaults.load(in);
				}
				config = new FileConfiguration(defaults);
				if (configFile.exists()) {
					config.load(Files.newInputStream(configFile.toPath()));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			// A failed save is only printed to standard output, whereas Bukkit logs it through the
			// plug-in's logger.
			e.printStackTrace(System.out);
		}
	}

	public void saveDefaultConfig() {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			if (in != null && !configFile.exists()) {
				configFile.getParentFile().mkdirs();
				Files.copy(in, configFile.toPath());
			}
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
