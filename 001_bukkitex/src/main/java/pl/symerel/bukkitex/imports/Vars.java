package pl.symerel.bukkitex.imports;

import java.util.concurrent.ConcurrentHashMap;

public class Vars {
	/**
	 * Keys are player names and values are expiry times in milliseconds, or -1 for no expiry;
	 * entries are removed only by the unfreeze and unmute commands or when they expire.
	 */
	public static ConcurrentHashMap <String, Long> freezed = new ConcurrentHashMap <String, Long>();
	public static ConcurrentHashMap <String, Long> muted = new ConcurrentHashMap <String, Long>();
	public static boolean chatEnabled = true;
}
