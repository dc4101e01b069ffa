/*
 * Starts Main in a child JVM with a chosen processor count and maximum heap, as a launcher would,
 * then checks options.txt, its backup, the flag file and the printed output. ZalnovelMod rewrites
 * its seven options on every start, while ZalnoVelClient tunes only while its flag is absent. The
 * backup holds ZalnovelMod's result, so ZalnovelMod has already rewritten the file when
 * ZalnoVelClient backs it up.
 */
package com.zalnovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two tuners through the stand-in start, in a child JVM as a launcher starts the game. */
class StartTest {
	@TempDir
	Path game;

	static String start(Path game, int cores, String heap) throws Exception {
		// The child reports cores as its processor count and heap as its maximum heap, the values
		// the tuners record; the test class path supplies the fabric.mod.json files Main reads.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-XX:ActiveProcessorCount=" + cores, "-Xmx" + heap, "-cp", System.getProperty("java.class.path"),
				"net.minecraft.client.main.Main", game.toString()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from stalling on a full pipe; stderr
		// is merged in.
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	Path options() {
		return game.resolve("options.txt");
	}

	@Test
	void zalnovelModRewritesItsSevenOptionsOnEveryStart() throws Exception {
		Files.write(options(), List.of("ao:2"));
		// This first start leaves a flag, so ZalnoVelClient stays out of the next start and only
		// ZalnovelMod's rewrite is checked.
		start(game, 2, "1g");
		// Every duplicate is replaced, other lines keep their order, absent keys are appended in the code's order.
		Files.write(options(), List.of("particles:0", "fov:0.5", "particles:3"));
		String out = start(game, 2, "1g");
		assertTrue(out.contains("Gama Modesta"), out);
		// Both particles lines become 2, fov keeps its place, and the six other keys are appended.
		assertEquals(List.of("particles:2", "fov:0.5", "particles:2", "renderDistance:8", "clouds:false", "graphicsMode:0",
				"ao:0", "entityDistanceScaling:0.5", "biomeBlendRadius:0"), Files.readAllLines(options()));
	}

	@Test
	void zalnoVelClientTunesOnlyOnce() throws Exception {
		Files.write(options(), List.of("renderDistance:12", "simulationDistance:12"));
		String out = start(game, 2, "1g");
		// Two cores and a 1 GB heap give BAJO.
		assertTrue(out.contains("[ZalnoVel] Perfil aplicado: BAJO"), out);
		Path backup = game.resolve("options.txt.zalnovel-backup");
		Path flag = game.resolve("config/zalnovel.properties");
		// The backup holds options.txt as ZalnovelMod left it, before ZalnoVelClient's own rewrite.
		assertEquals(List.of("renderDistance:8", "simulationDistance:12", "clouds:false", "particles:2",
				"graphicsMode:0", "ao:0", "entityDistanceScaling:0.5", "biomeBlendRadius:0"), Files.readAllLines(backup));
		// The client read the rewrite again, so the game's save at the end of the start keeps it.
		assertEquals(List.of("renderDistance:8", "simulationDistance:6", "clouds:false", "particles:1",
				"graphicsMode:0", "ao:0", "entityDistanceScaling:0.5", "biomeBlendRadius:0"), Files.readAllLines(options()));
		Properties props = new Properties();
		try (Reader reader = Files.newBufferedReader(flag)) {
			props.load(reader);
		}
		assertEquals("BAJO", props.getProperty("tier"));
		assertEquals("2", props.getProperty("cores"));
		assertEquals("1024", props.getProperty("minecraft_heap_mb"));
		// The GPU is recorded as desconocida in these starts, a name gpuScore rates 2.
		assertEquals("desconocida", props.getProperty("gpu"));
		// Checked only as positive, since it depends on the machine.
		assertTrue(Long.parseLong(props.getProperty("ram_mb")) > 0);

		String backupBefore = Files.readString(backup), flagBefore = Files.readString(flag);
		out = start(game, 2, "1g");
		// With the flag present the client prints nothing and leaves the backup and flag byte for
		// byte as they were.
		assertFalse(out.contains("[ZalnoVel]"), out);
		assertEquals(backupBefore, Files.readString(backup));
		assertEquals(flagBefore, Files.readString(flag));
	}

	@Test
	void withoutOptionsTxtOnlyTheFlagIsWritten() throws Exception {
		String out = start(game, 2, "1g");
		// Neither tuner creates options.txt, and Options.save writes nothing when no file was
		// read.
		assertTrue(out.contains("No se encontró el archivo options.txt"), out);
		assertTrue(Files.exists(game.resolve("config/zalnovel.properties")));
		assertFalse(Files.exists(options()));
		assertFalse(Files.exists(game.resolve("options.txt.zalnovel-backup")));
	}

	@Test
	void zalnovelModBandsFollowCoresAndHeap() throws Exception {
		assertTrue(start(game, 4, "8g").contains("Gama Modesta"));
		assertTrue(start(game, 12, "3g").contains("Gama Modesta"));
		assertTrue(start(game, 8, "8g").contains("Gama Media"));
		assertTrue(start(game, 12, "4g").contains("Gama Media"));
		// The flag from the first start keeps the client out, so this empty file shows only
		// ZalnovelMod's rewrite for 12 cores and 8 GB.
		Files.write(options(), List.of());
		assertTrue(start(game, 12, "8g").contains("Gama Alta"));
		// The keys are appended in a fixed order that puts graphicsMode fourth; Gama Alta sets it
		// to 1 where Gama Modesta sets 0.
		assertEquals("graphicsMode:1", Files.readAllLines(options()).get(3));
	}
}
