/*
 * Enforces the chat switch and mutes on each chat message, reading the flag and the name-to-expiry
 * map in Vars that the commands write. A cancelled message is not delivered. The mute check still
 * runs after a chat-off cancel, so a muted player can get both notices.
 */
package pl.symerel.bukkitex.listeners;

import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;

public class AsyncPlayerChatListener implements Listener {
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		// Holders of bukkitex.chatcontrol can still talk while chat is off.
		if(!Vars.chatEnabled && !event.getPlayer().hasPermission("bukkitex.chatcontrol")) {
			event.getPlayer().sendMessage(Msg.get("chatIsOff"));
			event.setCancelled(true);
		}
		
		
		
		if(Vars.muted.containsKey(event.getPlayer().getName())) {
			
			if(Vars.muted.get(event.getPlayer().getName()) == -1) {
				event.getPlayer().sendMessage(Msg.get("hasMute"));
				event.setCancelled(true);
			} else if(Vars.muted.get(event.getPlayer().getName()) < new Date().getTime()) { //time is out
				// Expired mutes are cleared only here, on the player's next message, which is then
				// let through.
				Vars.muted.remove(event.getPlayer().getName());
			} else {
				//send info
				int czas = (int) Math.ceil((Vars.muted.get(event.getPlayer().getName()) - new Date().getTime())/1000) + 1;
				
				// The long division truncates before ceil, then 1 is added, so 2500 ms left gives
				// 2 + 1 = 3 seconds shown.
				event.getPlayer().sendMessage(Msg.get("hasTimeMute", String.valueOf(czas))); //wiadomość
				
				event.setCancelled(true);
			}
		}
	}
}
