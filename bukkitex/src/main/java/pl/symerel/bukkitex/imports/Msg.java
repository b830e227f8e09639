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
		String  msg2 = config.getString("lang."+msg);
		String lang = ChatColor.translateAlternateColorCodes('&', msg2);
		
		return lang;
		
	}
	
	/**
	 * Each %n is replaced through replaceAll, so arguments holding '$' or '\' are read as regex
	 * replacement syntax; with ten or more arguments, "%1" also matches the start of "%10".
	 */
	public static String get(String msg, String... args) {
		String  msg2 = config.getString("lang."+msg);
		String lang = msg2;
		
		//%1, %2, ... are replaced by the arguments in order
		for(int i=0; i<args.length; i++) {
			String s = args[i];
			
			lang = lang.replaceAll("%"+(i+1), s);
		}
		
		lang = ChatColor.translateAlternateColorCodes('&', lang);
		return lang;
	}
}
