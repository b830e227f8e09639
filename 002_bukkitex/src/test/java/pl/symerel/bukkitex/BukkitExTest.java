package pl.symerel.bukkitex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.standin.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.symerel.bukkitex.imports.Msg;

/**
 * Drives the stand-in server with console lines, the plug-in loaded from the class path.
 */
public class BukkitExTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new StandInServer(getClass().getClassLoader(), folder.getRoot());
	}

	@After
	public void restore() {
		System.setOut(console);
	}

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
		assertEquals("/freeze <gracz> [sekundy]", run("freeze").trim());
		assertTrue(run("stop").contains("[BukkitEx] " + Msg.get("successDisable")));
	}

	@Test
	public void offlineBansHoldAfterRestart() throws Exception {
		run("tempban Bob 5 min", "ban Ann", "stop");
		server = new StandInServer(getClass().getClassLoader(), folder.getRoot());
		String joins = run("join Bob", "join Ann");
		assertTrue(joins.contains("Bob may not log in: "));
		assertTrue(joins.contains("Ann may not log in: " + Msg.get("ban", "CONSOLE", "BAN")));
	}

	@Test
	public void banAfterUnbanBansAgain() throws Exception {
		assertTrue(run("ban Bob", "unban Bob", "ban Bob", "join Bob").contains("Bob may not log in: "));
	}
}
