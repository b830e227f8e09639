package pl.symerel.bukkitex.imports;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;

public class Vars {
	
	/**
	 * Both maps are static, shared across threads and keyed by player name; entries are only
	 * removed when a muted player chats after expiry.
	 */
	public static ConcurrentHashMap<String, Long> freezed = new ConcurrentHashMap<String, Long>();
	public static ConcurrentHashMap<String, Long> muted = new ConcurrentHashMap<String, Long>();
	/**
	 * When false, players without bukkitex.chatcontrol cannot chat.
	 */
	public static boolean chatEnabled = true;
	public static FileConfiguration config;
	
}
