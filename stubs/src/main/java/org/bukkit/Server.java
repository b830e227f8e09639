// Stand-in for the Bukkit API, not the real one: only what BukkitEx calls (see README.md).
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	Player getPlayer(String name);

	PluginManager getPluginManager();

	int broadcastMessage(String message);
}
