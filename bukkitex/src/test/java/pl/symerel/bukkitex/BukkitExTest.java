/*
 * Exercises the BukkitEx plug-in end to end. Each test feeds console and player lines to a
 * StandInServer that loads the plug-in from the test class path. It then checks everything printed
 * to System.out against messages built with Msg.get. Before each test, standard output is
 * redirected and the Vars.freezed and Vars.muted collections are cleared, so no state leaks
 * between tests. Each test gets a fresh temporary folder, so a second server over the same folder
 * sees only what the first saved to config.yml.
 */
package pl.symerel.bukkitex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.standin.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.symerel.bukkitex.api.BukkitExAPI;
import pl.symerel.bukkitex.imports.Msg;
import pl.symerel.bukkitex.imports.Vars;

/**
 * Drives the stand-in server with console lines, the plug-in loaded from the class path.
 */
public class BukkitExTest {

	/**
	 * Holds the BukkitEx data folder and its config.yml, so bans saved in one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Captured when the test object is built, before start replaces System.out, so restore can put
	 * the real output back.
	 */
	private final PrintStream console = System.out;
	/**
	 * run resets this buffer, but the enable message printed during start stays in it until the
	 * first run call.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	@Before
	public void start() throws Exception {
		// Redirected before the server is built because the constructor calls onEnable, whose
		// output startsRunsACommandAndStops checks.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// These collections outlive any one server, so without clearing them a player frozen or
		// muted in an earlier test would still be frozen or muted here.
		Vars.freezed.clear();
		Vars.muted.clear();
		server = new StandInServer(getClass().getClassLoader(), folder.getRoot());
	}

	@After
	public void restore() {
		System.setOut(console);
	}

	/**
	 * Returns only the output of the given lines, because the buffer is reset first; each println
	 * ends a message with a newline, which the assertions match.
	 */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void startsRunsACommandAndStops() throws Exception {
		assertTrue(out.toString("UTF-8").contains("[BukkitEx] " + Msg.get("successEnable")));
		assertTrue(new File(folder.getRoot(), "BukkitEx/config.yml").exists());
		assertTrue(run("join Bob", "freeze Bob").contains("[Bob] " + Msg.get("youFreezed", "CONSOLE")));
		// The server prints this plugin.yml usage line only when onCommand returns false.
		assertEquals("/freeze <gracz> [sekundy]", run("freeze").trim());
		assertTrue(run("stop").contains("[BukkitEx] " + Msg.get("successDisable")));
	}

	@Test
	public void offlineBansHoldAfterRestart() throws Exception {
		run("tempban Bob 5 min", "ban Ann", "stop");
		// A new server over the same folder keeps only what was written to config.yml, so both
		// bans must have been saved there.
		server = new StandInServer(getClass().getClassLoader(), folder.getRoot());
		String joins = run("join Bob", "join Ann");
		// Bob's kick message contains the expiry time, so only its prefix is checked.
		assertTrue(joins.contains("Bob may not log in: "));
		assertTrue(joins.contains("Ann may not log in: " + Msg.get("ban", "CONSOLE", "BAN")));
	}

	@Test
	public void banAfterUnbanBansAgain() throws Exception {
		assertTrue(run("ban Bob", "unban Bob", "ban Bob", "join Bob").contains("Bob may not log in: "));
	}

	@Test
	public void freezeStopsHorizontalMovesUntilUnfreeze() throws Exception {
		// Bob logs in again, as a new Player object, and stays frozen.
		String moves = run("join Bob", "freeze Bob", "join Bob", "move Bob 5 64 0", "move Bob 0 70 0");
		// The freeze handler answers the move to x 5 by teleporting Bob back to 0 64 0.
		assertTrue(moves.contains("[Bob] " + Msg.get("isFreezed") + "\nBob is at 0.0 64.0 0.0\n"));
		// A move that changes only y, from 64 to 70, goes through.
		assertTrue(moves.endsWith("0.0\nBob is at 0.0 70.0 0.0\n"));
		assertEquals("[Bob] " + Msg.get("youUnfreezed", "CONSOLE") + "\nBob is at 5.0 70.0 0.0\n", run("unfreeze Bob", "move Bob 5 70 0"));
	}

	@Test
	public void timedFreezeRunsOut() throws Exception {
		run("join Bob", "freeze Bob 1");
		Thread.sleep(10);
		assertEquals("[Bob] " + Msg.get("isTimeFreezed", "1") + "\nBob is at 0.0 64.0 0.0\n", run("move Bob 5 64 0"));
		// Once the one second has passed, the next move is let through and Bob is told noFreezed
		// instead of isTimeFreezed.
		Thread.sleep(1100);
		assertEquals("[Bob] " + Msg.get("noFreezed") + "\nBob is at 5.0 64.0 0.0\n", run("move Bob 5 64 0"));
	}

	@Test
	public void muteCancelsChatUntilUnmuteOrTimeOut() throws Exception {
		run("join Bob", "mute Bob", "join Bob");
		// The chat event is cancelled, so nothing is broadcast and the only output is the notice
		// to Bob.
		assertEquals("[Bob] " + Msg.get("hasMute") + "\n", run("Bob: hi"));
		// A broadcast reaches every online player and then the console, so the console's copy
		// comes last.
		assertTrue(run("unmute Bob", "Bob: hi").endsWith("\n<Bob> hi\n"));
		run("mute Bob 1");
		Thread.sleep(10);
		assertEquals("[Bob] " + Msg.get("hasTimeMute", "1") + "\n", run("Bob: hi"));
		Thread.sleep(1100);
		assertTrue(run("Bob: hi").endsWith("\n<Bob> hi\n"));
	}

	@Test
	public void chatOffSilencesPlayersWithoutChatControl() throws Exception {
		// Being an operator gives Ann every permission on this server, so she keeps chat while it
		// is off.
		assertTrue(run("join Bob", "join Ann", "op Ann", "chatoff").endsWith("\n" + Msg.get("chatOffMsg", "CONSOLE") + "\n"));
		assertEquals("[Bob] " + Msg.get("chatIsOff") + "\n", run("Bob: hi"));
		assertTrue(run("Ann: hi").endsWith("\n<Ann> hi\n"));
		// The console's copy of the notice is followed directly by Bob's copy of his chat line,
		// because he joined first.
		assertTrue(run("Ann: /chaton", "Bob: hi").contains(Msg.get("chatOnMsg", "Ann") + "\n[Bob] <Bob> hi\n"));
	}

	@Test
	public void chatClearSendsBlankLinesAndNoticeToEveryone() throws Exception {
		String notice = ChatColor.GREEN + "CONSOLE" + ChatColor.RED + " wyczyscil chat\n";
		String cleared = run("join Bob", "chatclear");
		assertEquals(500, StringUtils.countMatches(cleared, "[Bob]  \n\n"));
		assertEquals(500, StringUtils.countMatches(cleared, "[Bob] " + notice));
		// The 1000 notices are 500 copies to Bob and 500 to the console; each blank entry is a
		// single space that println closes with a newline.
		assertEquals(1000, StringUtils.countMatches(cleared, notice));
	}

	@Test
	public void boomLiftsThePlayerAndExplodesUnderHim() throws Exception {
		// Bob is lifted two blocks, from 64 to 66, and the explosion is one block below where he
		// stood, at 63, with power 10 and no fire.
		assertTrue(run("join Bob", "move Bob 3 64 4", "boom Bob")
				.endsWith("Bob is at 3.0 66.0 4.0\nExplosion at 3.0 63.0 4.0, power 10.0, fire false\n"));
	}

	@Test
	public void tempbanKicksAndRefusesUntilItRunsOut() throws Exception {
		String banned = run("join Bob", "tempban Bob 1 sec spam", "join Bob");
		FileConfiguration config = Main.plugin.getConfig();
		// The expiry is read back from the config, so the expected messages use the same time the
		// plug-in stored; the reason words each end with a space, hence "spam ".
		String until = DateFormatUtils.format(config.getLong("bans.Bob.time"), "yyyy-MM-dd HH:mm:ss");
		String kick = Msg.get("tempban", "CONSOLE", "spam ", until);
		assertTrue(banned.contains(Msg.get("tempbanB", "CONSOLE", "spam ", until, "Bob")));
		assertTrue(banned.endsWith("Bob was kicked: " + kick + "\nBob may not log in: " + kick + "\n"));
		// Ann is banned for one second and then permanently, so she must still be refused after
		// the short ban has run out.
		run("tempban Ann 1 sec", "ban Ann");
		Thread.sleep(1100);
		assertEquals("Bob joined the game\n", run("join Bob"));
		assertTrue(run("join Ann").startsWith("Ann may not log in: " + Msg.get("ban", "CONSOLE", "BAN")));
		// At least one saved ban entry has its unban key set to true.
		assertTrue(Files.readAllLines(new File(folder.getRoot(), "BukkitEx/config.yml").toPath()).contains("    unban: true"));
	}

	@Test
	public void tempbanReadsCountUnitAndReason() throws Exception {
		String usage = "/tempban <gracz> <ile> <sec|min|hour> [powod...]\n";
		assertEquals(usage, run("tempban Ann 5 days"));
		// Both an unknown unit and a count that is not a number give the usage line.
		assertEquals(usage, run("tempban Ann five min"));
		run("tempban Ann 2 hour");
		FileConfiguration config = Main.plugin.getConfig();
		assertEquals("Tempban", config.getString("bans.Ann.reason"));
		// Two hours is 7200 s; adding 999 before dividing rounds the remaining milliseconds up, so
		// a delay of up to 999 ms between the ban and this line still gives 7200.
		assertEquals(2 * 3600, (config.getLong("bans.Ann.time") - System.currentTimeMillis() + 999) / 1000);
	}

	@Test
	public void banKicksAndRefusesLogin() throws Exception {
		String kick = Msg.get("ban", "CONSOLE", "griefing spawn ");
		String banned = run("join Bob", "ban Bob griefing spawn", "join Bob");
		// banB takes the player first, then the reason, then the sender, unlike ban.
		assertTrue(banned.contains(Msg.get("banB", "Bob", "griefing spawn ", "CONSOLE")));
		assertTrue(banned.endsWith("Bob was kicked: " + kick + "\nBob may not log in: " + kick + "\n"));
	}

	@Test
	public void unbanLetsTempbannedAndBannedPlayersIn() throws Exception {
		String unbanned = run("tempban Bob 1 hour", "ban Ann", "unban Bob", "unban Ann", "join Bob", "join Ann");
		assertTrue(unbanned.contains(Msg.get("unban", "Bob") + "\n" + Msg.get("unbanB", "CONSOLE", "Bob")));
		assertTrue(unbanned.endsWith("Bob joined the game\nAnn joined the game\n"));
	}

	@Test
	public void tpGoesToThePlayerAndSBringsHim() throws Exception {
		run("join Bob", "join Ann", "op Ann", "move Bob 5 64 5");
		assertEquals("Ann is at 5.0 64.0 5.0\n", run("Ann: /tp Bob"));
		run("move Ann 7 64 5");
		// tp moves Ann to Bob at 5 64 5, and s brings Bob to Ann at 7 64 5.
		assertEquals("Bob is at 7.0 64.0 5.0\n", run("Ann: /s Bob"));
		assertEquals(Msg.get("notPlayer") + "\n", run("tp Bob"));
		assertEquals(Msg.get("notPlayer") + "\n", run("s Bob"));
	}

	@Test
	public void commandsCheckPermissionPlayerAndArguments() throws Exception {
		run("join Bob", "join Ann", "op Ann");
		// Each pair is a command line and the permission suffix it must check; unfreeze shares the
		// freeze node and s shares tp.
		String[][] nodes = { { "freeze Ann", "freeze" }, { "unfreeze Ann", "freeze" }, { "mute Ann", "mute" },
				{ "unmute Ann", "mute" }, { "boom Ann", "boom" }, { "chatoff", "chatcontrol" }, { "chaton", "chatcontrol" },
				{ "chatclear", "chatclear" }, { "tempban Ann 1 min", "tempban" }, { "ban Ann", "ban" }, { "unban Ann", "unban" },
				{ "tp Ann", "tp" }, { "s Ann", "tp" } };
		for (String[] node : nodes) {
			// Bob is not an operator, so every permission is refused to him and each command names
			// the node it checks.
			assertEquals("[Bob] " + Msg.get("notPermissions", "bukkitex." + node[1]) + "\n", run("Bob: /" + node[0]));
		}
		for (String command : new String[] { "freeze", "unfreeze", "mute", "unmute", "boom", "tp", "s" }) {
			// Eve never joined, so every command that takes a player reports her as offline.
			assertEquals("[Ann] " + Msg.get("playerNotOnline", "Eve") + "\n", run("Ann: /" + command + " Eve"));
		}
		for (String command : new String[] { "freeze", "unfreeze", "mute", "unmute", "boom", "tempban", "ban", "unban", "tp", "s" }) {
			// With no arguments, each command answers with a usage line that starts with its name
			// and <gracz>.
			assertTrue(run("Ann: /" + command).startsWith("[Ann] /" + command + " <gracz>"));
		}
	}

	@Test
	public void apiMutesAPlayerAsMuteDoes() throws Exception {
		run("join Bob");
		// The API mute has the same effect as the mute command, and its timed form reports the 60
		// seconds it was given.
		assertTrue(BukkitExAPI.mutePlayer(server.getPlayer("Bob")));
		assertEquals("[Bob] " + Msg.get("hasMute") + "\n", run("Bob: hi"));
		assertTrue(BukkitExAPI.mutePlayer(server.getPlayer("Bob"), 60));
		Thread.sleep(10);
		assertEquals("[Bob] " + Msg.get("hasTimeMute", "60") + "\n", run("Bob: hi"));
		assertFalse(BukkitExAPI.mutePlayer(null));
		assertFalse(BukkitExAPI.mutePlayer(null, 60));
	}
}
