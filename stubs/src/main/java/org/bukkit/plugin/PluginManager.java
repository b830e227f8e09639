// Stand-in for the Bukkit API, not the real one: only what BukkitEx calls (see README.md).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);
}
