package pl.symerel.bukkitex.api;

import java.util.Date;

import org.bukkit.entity.Player;

import pl.symerel.bukkitex.imports.Vars;

/**
 * Mutes are stored in Vars.muted keyed by player name; -1 means permanent, any other value is an expiry
 * time in epoch milliseconds.
 */
public class BukkitExAPI {

	/*
	 * @returns Returns the true if all was successful
	 */
	@SuppressWarnings("boxing")
	public static boolean mutePlayer(Player p) {
		if (p != null) {
			Vars.muted.put(p.getName(), -1L);
		} else {
			return false;
		}
		return true;
	}

	/*
	 * @returns Returns the true if all was successful
	 */
	@SuppressWarnings("boxing")
	public static boolean mutePlayer(Player p, long time) {
		if (p != null) {
			// Converts a duration in seconds to an absolute expiry, e.g. 60 seconds from now adds
			// 60000 ms to the current time.
			time = new Date().getTime() + (time * 1000);
			Vars.muted.put(p.getName(), time);
		} else {
			return false;
		}
		return true;
	}

}
