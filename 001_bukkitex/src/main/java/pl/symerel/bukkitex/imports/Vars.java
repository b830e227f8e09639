package pl.symerel.bukkitex.imports;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class Vars {
	/**
	 * Keys are Player objects and values are expiry times in milliseconds, or -1 for no expiry;
	 * entries are removed only by the unfreeze and unmute commands or when they expire.
	 */
	public static HashMap <Player, Long> freezed = new HashMap <Player, Long>();
	public static HashMap <Player, Long> muted = new HashMap <Player, Long>();
	public static boolean chatEnabled = true;
}
