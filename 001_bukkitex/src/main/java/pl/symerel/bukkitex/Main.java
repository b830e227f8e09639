/*
 * Handles the plugin's commands and registers its two listeners. onEnable gives Msg the plugin
 * config before anything else, and every reply goes through Msg. The freeze, mute and chat
 * commands only write shared static state in Vars: maps from player name to expiry time, and the
 * chat flag. The listeners read that state on each move or chat event and enforce it. The boom
 * command acts on the target player directly.
 */
package pl.symerel.bukkitex;

import java.util.Date;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;
import pl.symerel.bukkitex.listeners.AsyncPlayerChatListener;
import pl.symerel.bukkitex.listeners.PlayerMoveListener;

public class Main extends JavaPlugin {
	
	/**
	 * Fech command
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		// Command names are matched ignoring case. A name not handled here falls through to the
		// final return true, so no usage text is shown for it.
		if(command.getName().equalsIgnoreCase("freeze")) {
			// The permission is checked before the argument count, so a sender without it gets
			// this message even with wrong arguments. Returning true suppresses the usage text.
			if(!sender.hasPermission("bukkitex.freeze"))  {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.freeze"));
				return true;
			}
			if(args.length == 1) {
				
				// getPlayer returns null when no online player matches. The entry is keyed by the
				// matched player's own name, which is what the move listener looks up, not by the
				// typed argument.
				Player freezed = this.getServer().getPlayer(args[0]);
				if(freezed != null) {
					freezed.sendMessage(Msg.get("you", "zamrozony", sender.getName()));
					// Putting again replaces any earlier timed freeze with an indefinite one.
					Vars.freezed.put(freezed.getName(), -1L); //-1 if isn't time
				} else {
					sender.sendMessage(Msg.get("playerNotOnline", args[0]));
				}
				
			} else if(args.length == 2) {
				Player freezed = this.getServer().getPlayer(args[0]);
				
				if(freezed != null) {

					// The expiry is wall-clock milliseconds, so "30" gives now + 30000 ms; a
					// non-numeric value shows the usage before the player is messaged.
					long time;
					try {
						time = new Date().getTime() + (Long.parseLong(args[1])*1000);
					} catch(NumberFormatException e) {
						return false; //help
					}
					freezed.sendMessage(Msg.get("youTime", "zamrozony", sender.getName(), args[1]));
					Vars.freezed.put(freezed.getName(), time);
				} else {
					sender.sendMessage(Msg.get("playerNotOnline", args[0]));
				}
				
			} else {
				return false; //help
			}
		} else if(command.getName().equalsIgnoreCase("unfreeze")) {
			if(!sender.hasPermission("bukkitex.freeze"))  {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.freeze"));
				return true;
			}
			if(args.length != 1) {
				return false; //help
			}
			
			Player unfreezed = this.getServer().getPlayer(args[0]);
			if(unfreezed != null) {
				unfreezed.sendMessage(Msg.get("you", "odmrozony", sender.getName()));
				// Removing a name that is not frozen does nothing, and the player is still told
				// they were unfrozen.
				Vars.freezed.remove(unfreezed.getName());
			} else {
				sender.sendMessage(Msg.get("playerNotOnline", args[0]));
			}
		} else if(command.getName().equalsIgnoreCase("mute")) {
			if(!sender.hasPermission("bukkitex.mute"))  {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.mute"));
				return true;
			}
			if(args.length == 1) {
				
				Player muted = this.getServer().getPlayer(args[0]);
				if(muted != null) {
					muted.sendMessage(Msg.get("mute", sender.getName()));
					Vars.muted.put(muted.getName(), -1L); //-1 if isn't time
				} else {
					sender.sendMessage(Msg.get("playerNotOnline", args[0]));
				}
				
			} else if(args.length == 2) {
				Player muted = this.getServer().getPlayer(args[0]);
				
				if(muted != null) {
					long time;
					try {
						// This uses the same arithmetic as the timed freeze: seconds times 1000
						// added to the current epoch milliseconds, so "60" expires one minute from
						// now. The chat listener compares against this value.
						time = new Date().getTime() + (Long.parseLong(args[1])*1000);
					} catch(NumberFormatException e) {
						return false; //help
					}
					muted.sendMessage(Msg.get("muteTime", sender.getName(), args[1]));
					Vars.muted.put(muted.getName(), time);
				} else {
					sender.sendMessage(Msg.get("playerNotOnline", args[0]));
				}
				
			} else {
				return false; //help
			}
		} else if(command.getName().equalsIgnoreCase("unmute")) {
			if(!sender.hasPermission("bukkitex.mute"))  {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.mute"));
				return true;
			}
			if(args.length != 1) {
				return false; //help
			}
			
			Player unmuted = this.getServer().getPlayer(args[0]);
			if(unmuted != null) {
				// This message is filled with the typed argument rather than the sender's name.
				unmuted.sendMessage(Msg.get("unMute", args[0]));
				Vars.muted.remove(unmuted.getName());
			} else {
				sender.sendMessage(Msg.get("playerNotOnline", args[0]));
			}
		} else if(command.getName().equalsIgnoreCase("boom")) {
			// Here the argument count is checked before the permission, so a wrong count returns
			// the usage even to a sender without bukkitex.boom.
			if(args.length != 1) {
				return false; //help
			}
			if(!sender.hasPermission("bukkitex.boom")) {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.boom"));
				return true;
			}
			
			Player targetPlayer = this.getServer().getPlayer(args[0]);
			if(targetPlayer != null) {
				// The blast point is one block below the player's feet, while the player is moved
				// two blocks up before the explosion. It uses power 10 with fire disabled.
				Location l = targetPlayer.getLocation();
				l.setY(l.getY() - 1);
				
				World world = l.getWorld();
				Location to = targetPlayer.getLocation();
				to.setY(to.getY() + 2);
				targetPlayer.teleport(to);
				
				world.createExplosion(l, 10, false);
			} else {
				sender.sendMessage(Msg.get("playerNotOnline", args[0]));
			}
		} else if(command.getName().equalsIgnoreCase("chatoff")) {
			if(!sender.hasPermission("bukkitex.chatcontrol"))  {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.chatcontrol"));
				return true;
			}
			
			this.getServer().broadcastMessage(Msg.get("chatOffMsg", sender.getName()));
			// The chat listener reads this flag on every message. It is not saved and starts as
			// true.
			Vars.chatEnabled = false;
		} else if(command.getName().equalsIgnoreCase("chaton")) {
			if(!sender.hasPermission("bukkitex.chatcontrol"))  {
				sender.sendMessage(Msg.get("notPermissions", "bukkitex.chatcontrol"));
				return true;
			}
			
			this.getServer().broadcastMessage(Msg.get("chatOnMsg", sender.getName()));
			Vars.chatEnabled = true;
		}
		
		
		return true;
	}
	
	public void onDisable() {
		this.clog("["+this.getName()+"] " + Msg.get("successDisable"));
	}
	
	public void onEnable() {
		// This must run before any Msg.get call, including the one below and the one in onDisable,
		// because Msg reads this static config.
		Msg.config = this.getConfig();
		
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(new PlayerMoveListener(), this);
		pm.registerEvents(new AsyncPlayerChatListener(), this);
		
		this.clog("["+this.getName()+"] " + Msg.get("successEnable"));
	}
	
	public void clog(String msg) {
		// Writes straight to standard output, not through the plugin logger.
		System.out.println(msg);
	}
}
