package pl.symerel.bukkitex.imports;

import java.util.HashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Vars {
	
	/**
	 * Both maps are static, shared across threads and keyed by Player object; entries are only
	 * removed when a muted player chats after expiry.
	 */
	public static HashMap<Player, Long> freezed = new HashMap<Player, Long>();
	public static HashMap<Player, Long> muted = new HashMap<Player, Long>();
	/**
	 * When false, players without bukkitex.chatcontrol cannot chat.
	 */
	public static boolean chatEnabled = true;
	public static FileConfiguration config;
	
}
