/*
 * Checks ZalnoVelClient's rules by calling its private methods through reflection: the tier chosen
 * from cores, heap, RAM and GPU name, the score a GPU name gets, and the run that rewrites
 * options.txt, backs it up and writes a flag. Before each test the shared FabricLoader is pointed
 * at a fresh temporary folder, so each Minecraft reads options.txt from there and the flag lands
 * in its config folder.
 */
package com.zalnovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/** ZalnoVelClient's rules, through its private methods; surefire pins this JVM to 2 cores and a 1 GB heap (BAJO). */
class RulesTest {
	final ZalnoVelClient client = new ZalnoVelClient();

	@TempDir
	Path game;

	Path options, backup, flag;

	@BeforeEach
	void game() {
		// FabricLoader is one static instance, so without this reset a test would see the previous
		// test's folder.
		FabricLoader.getInstance().setGameDir(game);
		options = game.resolve("options.txt");
		backup = game.resolve("options.txt.zalnovel-backup");
		flag = game.resolve("config/zalnovel.properties");
	}

	/**
	 * Matches on the name alone and invokes the first declared method found; an exception from
	 * that method arrives wrapped in an InvocationTargetException.
	 */
	Object call(String name, Object... args) throws Exception {
		for (Method method : ZalnoVelClient.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(client, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	String tier(int cores, int heapMb, int ramMb, String gpu) throws Exception {
		return call("decideTier", cores, heapMb, ramMb, gpu).toString();
	}

	@Test
	void decideTierBandsAndHeapCap() throws Exception {
		// The trailing sums are the core, RAM and GPU scores; totals of 1, 3, 5, 7 and 8 give
		// MINIMO, BAJO, MEDIO, ALTO and ULTRA.
		assertEquals("MINIMO", tier(4, 2048, 4096, "Intel UHD Graphics"));   // 1 + 0 + 0
		assertEquals("BAJO", tier(4, 2048, -1, "Intel UHD Graphics"));       // unknown RAM counts 1
		assertEquals("BAJO", tier(2, 2048, 8192, "desconocida"));            // 0 + 1 + 2
		assertEquals("MEDIO", tier(8, 2048, 8192, "desconocida"));           // 2 + 1 + 2
		assertEquals("ALTO", tier(8, 2048, 16384, "RTX 3060"));              // 2 + 2 + 3
		assertEquals("ULTRA", tier(9, 2048, 16384, "RTX 3060"));             // 3 + 2 + 3
		// One MB under 2048 of heap holds a total of 8 down to BAJO, while a total of 1 stays
		// MINIMO.
		assertEquals("BAJO", tier(9, 2047, 16384, "RTX 3060"));
		assertEquals("MINIMO", tier(4, 2047, 4096, "Intel UHD Graphics"));
	}

	@Test
	void gpuScoreByName() throws Exception {
		// The RX 9070 name scores 3 though it contains "Radeon Graphics", which alone scores 0.
		Map<String, Integer> scores = Map.ofEntries(Map.entry("NVIDIA GeForce RTX 4070", 3),
				Map.entry("AMD Radeon RX 6600", 3), Map.entry("AMD Radeon RX 7900 XT", 3),
				Map.entry("AMD Radeon RX 9070 (Radeon Graphics)", 3), Map.entry("Mesa Intel(R) Xe", 0),
				Map.entry("UHD 620", 0), Map.entry("HD Graphics 4000", 0), Map.entry("Iris Pro", 0),
				Map.entry("AMD Radeon Graphics", 0), Map.entry("Radeon Vega 8", 0), Map.entry("Intel Arc A770", 2),
				Map.entry("desconocida", 2));
		for (Map.Entry<String, Integer> gpu : scores.entrySet()) {
			assertEquals(gpu.getValue(), call("gpuScore", gpu.getKey()), gpu.getKey());
		}
	}

	@Test
	void optionsRewriteReplacesDuplicatesAndAppendsAbsentKeys() throws Exception {
		Files.write(options, List.of("simulationDistance:20", "fov:1", "simulationDistance:30"));
		// Minecraft reads options.txt when it is built, so the file must be written first.
		call("run", new Minecraft());
		// Both simulationDistance lines become 6 in place, fov is kept, and the four keys absent
		// from the file are appended.
		assertEquals(List.of("simulationDistance:6", "fov:1", "simulationDistance:6", "renderDistance:8", "particles:1",
				"clouds:false", "graphicsMode:0"), Files.readAllLines(options));
	}

	@Test
	void deletingTheFlagTunesAgainAndOverwritesTheBackup() throws Exception {
		Files.write(options, List.of("fov:1"));
		call("run", new Minecraft());
		Files.write(options, List.of("fov:2"));
		// Files.delete throws when the file is absent, so this also proves the first run wrote the
		// flag.
		Files.delete(flag);
		call("run", new Minecraft());
		assertTrue(Files.exists(flag));
		assertEquals(List.of("fov:2"), Files.readAllLines(backup));
	}

	@Test
	void failedBackupWritesNoFlagAndLeavesOptions() throws Exception {
		Files.write(options, List.of("fov:1"));
		// A non-empty directory at the backup path makes writing the backup fail.
		Files.createDirectories(backup.resolve("taken"));
		call("run", new Minecraft());
		assertFalse(Files.exists(flag));
		assertEquals(List.of("fov:1"), Files.readAllLines(options));
	}
}
