package pl.symerel.bukkitex.imports;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class Msg {
	public static FileConfiguration config;
	
	/**
	 * @param msg key under "lang." in the config
	 * @return String the message with '&' colour codes translated
	 */
	public static String get(String msg) {
		return ChatColor.translateAlternateColorCodes('&', config.getString("lang."+msg));
	}
	
	/**
	 * Each %n is replaced through replaceAll, so arguments holding '$' or '\' are read as regex
	 * replacement syntax; with ten or more arguments, "%1" also matches the start of "%10".
	 */
	public static String get(String msg, String... args) {
		String message = config.getString("lang."+msg);
		
		//%1, %2, ... are replaced by the arguments in order
		for(int i=0; i<args.length; i++) {
			message = message.replaceAll("%"+(i+1), args[i]);
		}
		
		return ChatColor.translateAlternateColorCodes('&', message);
	}
}
