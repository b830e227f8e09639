/*
 * Cancels chat while global chat is off for players without bukkitex.chatcontrol, and while
 * Vars.muted holds the sender, showing a permanent or remaining-time mute message; an expired mute
 * is dropped on the player's next message.
 */
package pl.symerel.bukkitex.listeners;

import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;

public class AsyncPlayerChatListener implements Listener{

	@EventHandler(priority = EventPriority.HIGH)
	@SuppressWarnings({ "boxing", "null" })
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		if (!Vars.chatEnabled && !e.getPlayer().hasPermission("bukkitex.chatcontrol")) {
			e.getPlayer().sendMessage(Msg.get("chatIsOff"));
			e.setCancelled(true);
		}
		if (Vars.muted.containsKey(e.getPlayer().getName())) {
			if (Vars.muted.get(e.getPlayer().getName()) == -1) {
				e.getPlayer().sendMessage(Msg.get("hasMute"));
				e.setCancelled(true);
			} else if (Vars.muted.get(e.getPlayer().getName()) < new Date().getTime()) {
				Vars.muted.remove(e.getPlayer().getName());
			} else {
				// Integer division truncates before ceil, and the +1 rounds up: 2500 ms left gives
				// 2 + 1 = 3 seconds.
				int czas = (int) Math.ceil((Vars.muted.get(e.getPlayer().getName()) - new Date().getTime()) / 1000L) + 1;
				e.getPlayer().sendMessage(Msg.get("hasTimeMute", String.valueOf(czas)));
				e.setCancelled(true);
			}
		}
	}





}
