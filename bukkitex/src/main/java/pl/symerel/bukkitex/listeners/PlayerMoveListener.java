/*
 * Keeps frozen players in place by teleporting them back to the event's from location whenever
 * they move horizontally. It reads the name-to-expiry map in Vars that the freeze commands fill.
 * Timed freezes are checked against the clock on each such move and dropped once past.
 */
package pl.symerel.bukkitex.listeners;

import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;

public class PlayerMoveListener implements Listener {
		
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		
		// Only X and Z are compared, so a frozen player can still turn, jump or fall.
		if(event.getFrom().getX() == event.getTo().getX() && event.getFrom().getZ() == event.getTo().getZ()) { //rotation or vertical movement only
			return;
		}
		
		if(Vars.freezed.containsKey(event.getPlayer().getName())) {
			
			if(Vars.freezed.get(event.getPlayer().getName()) == -1) {
				event.getPlayer().sendMessage(Msg.get("isFreezed")); //Freezed
				// Teleporting back to the from location undoes the step instead of cancelling the
				// event.
				event.getPlayer().teleport(event.getFrom());
			} else if(Vars.freezed.get(event.getPlayer().getName()) < new Date().getTime()) { //time is out
				// The move that finds the freeze expired is allowed after the entry is removed.
				Vars.freezed.remove(event.getPlayer().getName());
				event.getPlayer().sendMessage(Msg.get("noFreezed")); //not freezed
			} else {
				//send info
				int czas = (int) Math.ceil((Vars.freezed.get(event.getPlayer().getName()) - new Date().getTime())/1000) + 1;
				
				// 4000 ms left gives 4 + 1 = 5 seconds shown, because the division truncates
				// before ceil. The message is sent on every blocked move.
				event.getPlayer().sendMessage(Msg.get("isTimeFreezed", String.valueOf(czas))); //wiadomość
				
				event.getPlayer().teleport(event.getFrom());
			}
		}
	}
}
