/*
 * A Bukkit plugin that carries out moderation commands: freezing and muting players, blowing a
 * player up, switching and clearing chat, temporary and permanent bans, unbans, and two-way
 * teleports. Freezes and mutes go into the static Vars.freezed and Vars.muted maps, keyed by the
 * player's own name, with either an epoch-millisecond expiry or -1. The chat switch flips the
 * static Vars.chatEnabled flag. Bans are written to the plugin config under "bans." and
 * "permbans.", and the config is saved after each handled command. onEnable gives the config to
 * Msg and Vars and registers three event listeners.
 */
package pl.symerel.bukkitex;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;
import pl.symerel.bukkitex.listeners.AsyncPlayerChatListener;
import pl.symerel.bukkitex.listeners.PlayerJoinListener;
import pl.symerel.bukkitex.listeners.PlayerMoveListener;

public class Main extends JavaPlugin {
	
	/**
	 * Static handle to the running plugin, assigned near the end of onEnable, so it is null before
	 * that point.
	 */
	public static Main plugin;

	/**
	 * Returning false makes Bukkit show the command's usage text, and true means the command was
	 * handled. Any branch that does not return early reaches saveConfig at the bottom, including
	 * commands that write nothing to the config and command names that match no branch.
	 */
	@Override
	    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	        if (command.getName().equalsIgnoreCase("freeze")) {
	            // Here the permission is checked before the argument count. Boom, tempban, ban,
	            // tp, s and unban check the arguments first, so for those commands a caller
	            // without permission who types the wrong number of arguments sees the usage
	            // instead.
	            if (!sender.hasPermission("bukkitex.freeze")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.freeze"));
	                return true;
	            }
	            if (args.length == 1) {
	                // getPlayer returns null when no online player matches. The map key comes from
	                // toFreeze.getName(), not from the text typed, so the entry always uses the
	                // matched player's real name.
	                Player toFreeze = getServer().getPlayer(args[0]);
	                if (toFreeze != null) {
	                    toFreeze.sendMessage(Msg.get("youFreezed", sender.getName()));
	                    // -1 means no time limit
	                    Vars.freezed.put(toFreeze.getName(), -1L);
	                } else {
	                    sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                }
	            } else if (args.length == 2) {
	                Player toFreeze = getServer().getPlayer(args[0]);
	                if (toFreeze != null) {
	                    // The expiry is an absolute epoch time in milliseconds, not a duration:
	                    // "/freeze Bob 30" at now = 1,000,000 ms stores 1,030,000. A non-numeric
	                    // second argument shows the usage before the player is messaged.
	                    long time;
	                    try {
	                        time = new Date().getTime() + Long.parseLong(args[1]) * 1000L;
	                    } catch (NumberFormatException e) {
	                        return false;
	                    }
	                    toFreeze.sendMessage(Msg.get("youTimeFreezed", sender.getName(), args[1]));
	                    Vars.freezed.put(toFreeze.getName(), time);
	                } else {
	                    sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                }
	            } else {
	                return false;
	            }
	        } else if (command.getName().equalsIgnoreCase("unfreeze")) {
	            if (!sender.hasPermission("bukkitex.freeze")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.freeze"));
	                return true;
	            }
	            if (args.length == 1) {
	                Player toUnFreeze = getServer().getPlayer(args[0]);
	                if (toUnFreeze != null) {
	                    toUnFreeze.sendMessage(Msg.get("youUnfreezed", sender.getName()));
	                    Vars.freezed.remove(toUnFreeze.getName());
	                } else {
	                    sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                }
	            } else {
	                return false;
	            }
	        } else if (command.getName().equalsIgnoreCase("mute")) {
	            if (!sender.hasPermission("bukkitex.mute")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.mute"));
	                return true;
	            }
	            if (args.length == 1) {
	                Player toMute = getServer().getPlayer(args[0]);
	                if (toMute != null) {
	                    toMute.sendMessage(Msg.get("mute", sender.getName()));
	                    // -1 means no time limit
	                    Vars.muted.put(toMute.getName(), -1L);
	                } else {
	                    sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                }
	            } else if (args.length == 2) {
	                Player toMute = getServer().getPlayer(args[0]);
	                if (toMute != null) {
	                    long time;
	                    try {
	                        // The expiry is built the same way as for freeze: "/mute Bob 60" at
	                        // now = 5,000 ms stores 65,000. A negative number gives an expiry that
	                        // has already passed.
	                        time = new Date().getTime() + Long.parseLong(args[1]) * 1000L;
	                    } catch (NumberFormatException e) {
	                        return false;
	                    }
	                    toMute.sendMessage(Msg.get("muteTime", sender.getName(), args[1]));
	                    Vars.muted.put(toMute.getName(), time);
	                } else {
	                    sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                }
	            } else {
	                return false;
	            }
	        } else if (command.getName().equalsIgnoreCase("unmute")) {
	            if (!sender.hasPermission("bukkitex.mute")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.mute"));
	                return true;
	            }
	            if (args.length == 1) {
	                Player toUnmute = getServer().getPlayer(args[0]);
	                if (toUnmute != null) {
	                    // Unlike the other notices, this message gets the typed name rather than
	                    // the sender's name.
	                    toUnmute.sendMessage(Msg.get("unMute", args[0]));
	                    Vars.muted.remove(toUnmute.getName());
	                } else {
	                    sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                }
	            } else {
	                return false;
	            }
	        } else if (command.getName().equalsIgnoreCase("boom")) {
	            if (args.length != 1) {
	                return false;
	            }
	            if (!sender.hasPermission("bukkitex.boom")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.boom"));
	                return true;
	            }
	            Player toBoom = getServer().getPlayer(args[0]);
	            if (toBoom != null) {
	                Location boomLocation = toBoom.getLocation();
	                // The explosion is centred one block below the player's feet. The teleport
	                // happens first, so the player is three blocks above the blast when it goes
	                // off. The third argument of createExplosion turns fire off, and 10f is the
	                // blast power.
	                boomLocation.setY(boomLocation.getY() - 1);
	                World world = boomLocation.getWorld();
	                Location jump = toBoom.getLocation();
	                jump.setY(jump.getY() + 2);
	                toBoom.teleport(jump);
	                world.createExplosion(boomLocation, 10f, false);
	            } else {
	                sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	            }
	        } else if (command.getName().equalsIgnoreCase("chatoff")) {
	            if (!sender.hasPermission("bukkitex.chatcontrol")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.chatcontrol"));
	                return true;
	            }
	            getServer().broadcastMessage(Msg.get("chatOffMsg", sender.getName()));
	            // The broadcast goes out before the shared flag changes, so the notice is sent
	            // while chat is still on.
	            Vars.chatEnabled = false;
	        } else if (command.getName().equalsIgnoreCase("chaton")) {
	            if (!sender.hasPermission("bukkitex.chatcontrol")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.chatcontrol"));
	                return true;
	            }
	            getServer().broadcastMessage(Msg.get("chatOnMsg", sender.getName()));
	            Vars.chatEnabled = true;
	        } else if (command.getName().equalsIgnoreCase("chatclear")) {
	            if (!sender.hasPermission("bukkitex.chatclear")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.chatclear"));
	                return true;
	            }
	            // Each of the 500 rounds sends a blank line and then the notice, which makes 1,000
	            // broadcasts in all.
	            for (int i = 0; i < 500; i++) {
	                getServer()
	                        .broadcastMessage(
	                                " \n");
	                getServer()
	                        .broadcastMessage(
	                                ChatColor.GREEN + sender.getName() + ChatColor.RED + " wyczyscil chat");
	            }
	        } else if (command.getName().equalsIgnoreCase("tempban")) {
	            // Taken before any check so it serves as the base time for the expiry below.
	            Date data = new Date();
	            if (args.length < 3) {
	                return false;
	            }
	            if (!sender.hasPermission("bukkitex.tempban")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.tempban"));
	                return true;
	            }
	            Player player = getServer().getPlayer(args[0]);
	            FileConfiguration config = getConfig();
	            long time;
	            try {
	                // The number is in the unit given by args[2]. "/tempban Bob 2 min" at now =
	                // 1,000,000 ms stores 1,000,000 + 2 × 60,000 = 1,120,000. Config keys use
	                // args[0] exactly as typed, not the online player's name.
	                time = Long.parseLong(args[1]);
	            } catch (NumberFormatException e) {
	                return false;
	            }

	            // The unit is matched without regard to case. An unknown unit returns usage before
	            // any config key is written, and saveConfig is skipped.
	            if (args[2].equalsIgnoreCase("sec")) {
	                config.set("bans." + args[0] + ".time", data.getTime() + time
	                        * 1000L);
	            } else if (args[2].equalsIgnoreCase("min")) {
	                config.set("bans." + args[0] + ".time", data.getTime() + time
	                        * 1000L * 60);
	            } else if (args[2].equalsIgnoreCase("hour")) {
	                config.set("bans." + args[0] + ".time", data.getTime() + time
	                        * 1000L * 60 * 60);
	            } else {
	                return false;
	            }

	            // Each reason word is followed by a space, so "grief spam" becomes "grief spam "
	            // with a trailing space.
	            String reason = "";
	            for (int i = 3; i < args.length; i++) {
	                reason += args[i] + " ";
	            }
	            // With no reason words the loop adds nothing, and this default replaces the empty
	            // string.
	            if (args.length == 3) {
	                reason = "Tempban";
	            }
	            config.set("bans." + args[0] + ".reason", reason);
	            config.set("bans." + args[0] + ".admin", sender.getName());
	            // Reads back the expiry just stored so it can be shown as a local date-time in the
	            // broadcast and the kick message.
	            Date banTime = new Date(config.getLong("bans." + args[0]
	                    + ".time"));

	            String unBanDate = DateFormatUtils.format(banTime,
	                    "yyyy-MM-dd HH:mm:ss");
	            // Resets the flag so that an earlier unban of the same name does not cancel this
	            // new ban.
	            config.set("bans." + args[0] + ".unban", false);
	            getServer().broadcastMessage(
	                    Msg.get("tempbanB", sender.getName(), reason, unBanDate, args[0]));
	            // The ban is recorded and broadcast even when the player is offline. A kick
	            // happens only when the player is online.
	            if (player != null) {
	                player.kickPlayer(Msg.get("tempban",
	                        sender.getName(), reason, unBanDate));
	            }
	        } else if (command.getName().equalsIgnoreCase("ban")) {
	            if (args.length < 1) {
	                return false;
	            }
	            if (!sender.hasPermission("bukkitex.ban")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.ban"));
	                return true;
	            }
	            FileConfiguration config = getConfig();
	            Player player = getServer().getPlayer(args[0]);
	            String reason = "";
	            for (int i = 1; i < args.length; i++) {
	                reason += args[i] + " ";
	            }
	            if (args.length == 1) {
	                reason = "BAN";
	            }
	            // Permanent bans store no time key. This is how they differ from the "bans."
	            // entries in config.
	            config.set("permbans." + args[0] + ".reason", reason);
	            config.set("permbans." + args[0] + ".admin", sender.getName());
	            config.set("permbans." + args[0] + ".unban", false);

	            getServer().broadcastMessage(Msg.get("banB", args[0], reason, sender.getName()));
	            if (player != null) {
	                player.kickPlayer(Msg.get("ban", sender.getName(), reason));
	            }
	        } else if (command.getName().equalsIgnoreCase("tp")) {
	            // A console or command block sender cannot be moved, so a player sender is
	            // required before anything else is checked.
	            if (!(sender instanceof Player)) {
	                sender.sendMessage(Msg.get("notPlayer"));
	                return true;
	            }
	            if (args.length != 1) {
	                return false;
	            }
	            if (!sender.hasPermission("bukkitex.tp")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.tp"));
	                return true;
	            }
	            Player to = getServer().getPlayer(args[0]);
	            if (to == null) {
	                sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                return true;
	            }
	            // /tp moves the sender to the named player. The /s branch below does the reverse
	            // and pulls the named player to the sender.
	            Player from = (Player) sender;
	            from.teleport(to);
	        } else if (command.getName().equalsIgnoreCase("s")) {
	            if (!(sender instanceof Player)) {
	                sender.sendMessage(Msg.get("notPlayer"));
	                return true;
	            }
	            if (args.length != 1) {
	                return false;
	            }
	            if (!sender.hasPermission("bukkitex.tp")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.tp"));
	                return true;
	            }
	            Player from = getServer().getPlayer(args[0]);
	            if (from == null) {
	                sender.sendMessage(Msg.get("playerNotOnline", args[0]));
	                return true;
	            }
	            Player to = (Player) sender;
	            // Here the named player is the one moved, so /s needs the same permission as /tp.
	            from.teleport(to);
	        } else if (command.getName().equalsIgnoreCase("unban")) {
	            if (args.length != 1) {
	                return false;
	            }
	            if (!sender.hasPermission("bukkitex.unban")) {
	                sender.sendMessage(Msg.get("notPermissions",
	                        "bukkitex.unban"));
	                return true;
	            }
	            // Temporary bans are checked first. If a name has both kinds of entry, only the
	            // temporary one is flagged. If it has neither, nothing changes, but both the
	            // confirmation and the broadcast are still sent.
	            if (getConfig().contains("bans." + args[0] + ".reason")) {
	                getConfig().set("bans." + args[0] + ".unban", true);
	            } else if (getConfig().contains(
	                    "permbans." + args[0] + ".reason")) {
	                getConfig().set("permbans." + args[0] + ".unban", true);
	            }
	            sender.sendMessage(Msg.get("unban", args[0]));
	            getServer().broadcastMessage(
	                    Msg.get("unbanB", sender.getName(), args[0]));
	        }
	        // Writes every config change made by the branch above to disk. Commands that only
	        // change the static maps or flags lose that state when the server restarts.
	        saveConfig();
	        return true;
	    }

    @Override
    public void onDisable() {
        // Msg still holds the config set in onEnable, so the message lookup works at shutdown.
        clog("[" + this.getName() + "] " + Msg.get("successDisable"));
    }

    @Override
    public void onEnable() {
    	// Msg.config must be set before the first Msg.get call, which comes a few lines below in
    	// the enable log.
    	Msg.config = this.getConfig();
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerMoveListener(), this);
        pm.registerEvents(new AsyncPlayerChatListener(), this);
        pm.registerEvents(new PlayerJoinListener(), this);
        // Shares the same FileConfiguration object that onCommand writes to, so changes made there
        // are visible through Vars.config.
        Vars.config = this.getConfig();
        clog("[" + this.getName() + "] " + Msg.get("successEnable"));

        plugin = this;
        // saveDefaultConfig writes the bundled config.yml to the data folder only when no file
        // exists there.
        this.saveDefaultConfig();

    }

    /**
     * Prints to standard output with the caller's own "[name]" prefix instead of going through the
     * plugin logger.
     */
    public void clog(String msg) {
        System.out.println(msg);
    }
}
