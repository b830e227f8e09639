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
}
