/*
 * Decides on each login whether a player is banned, reading bans.<name> for temporary bans and
 * permbans.<name> for permanent ones from the shared plugin config, and refuses the login with a
 * message built from the stored admin and reason. A temporary ban past its stored time is marked
 * unban and the config saved, so later logins skip it.
 */
package pl.symerel.bukkitex.listeners;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

import pl.symerel.bukkitex.Main;
import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;

public class PlayerJoinListener implements Listener{
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onJoin(PlayerLoginEvent e) {
		FileConfiguration config = Vars.config;
		// An entry counts only when it has a reason and its unban flag is not true; a missing flag
		// reads as false.
		if (config.contains("bans." + e.getPlayer().getName() + ".reason") && !config.getBoolean("bans." + e.getPlayer().getName() + ".unban")) {
			Date banTime = new Date(config.getLong("bans." + e.getPlayer().getName() + ".time"));
			// An expired ban is flagged as unbanned and saved, and the login goes on to the
			// permanent ban check.
			if (banTime.getTime() <  new Date().getTime()) {
				config.set("bans." + e.getPlayer().getName() + ".unban", true);
				Main.plugin.saveConfig();
			}else {
				String unBanDate = DateFormatUtils.format(banTime, "yyyy-MM-dd HH:mm:ss");
				String admin = config.getString("bans." + e.getPlayer().getName() + ".admin");
				String reason = config.getString("bans." + e.getPlayer().getName() + ".reason");
				e.disallow(PlayerLoginEvent.Result.KICK_OTHER, Msg.get("tempban", admin, reason, unBanDate));	
				e.setKickMessage(Msg.get("tempban", admin, reason, unBanDate));
			}
			
		}
		// Checked only while the login is still allowed, so an active temporary ban keeps its kick
		// message.
		if (e.getResult() == PlayerLoginEvent.Result.ALLOWED && config.contains("permbans." + e.getPlayer().getName() + ".reason") && !config.getBoolean("permbans." + e.getPlayer().getName() + ".unban")) {
			String admin = config.getString("permbans." + e.getPlayer().getName() + ".admin");
			String reason = config.getString("permbans." + e.getPlayer().getName() + ".reason");
			e.disallow(PlayerLoginEvent.Result.KICK_OTHER, Msg.get("ban", admin, reason));
			e.setKickMessage(Msg.get("ban", admin, reason));
		}
	}
}
