/*
 * Picks one of three video-option profiles from the logical core count and the JVM maximum heap,
 * then rewrites the matching keys in options.txt in the game directory. Seven keys are set: render
 * distance, clouds, particles, graphics mode, ambient occlusion, entity distance scaling and biome
 * blend radius. Existing lines for those keys are replaced in place, and any key not found is
 * appended, so every other line keeps its text and order. The work runs on each onInitialize call,
 * and an exception is logged rather than rethrown.
 */
package net.mcreator.zalnovel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZalnovelMod implements ModInitializer {

	public static final Logger LOGGER = LogManager.getLogger(ZalnovelMod.class);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing ZalnovelMod - Analizando hardware del PC...");

		try {
			// 1. Obtener hardware logico
			int cores = Runtime.getRuntime().availableProcessors();
			// This is the heap limit of the running JVM, not physical memory, and integer division
			// truncates it to whole MB, so a 4 GiB heap gives 4096.
			long maxMemoryMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);
			LOGGER.info("ZalnoVel Hardware Detectado -> Núcleos: " + cores + " | RAM: " + maxMemoryMB + " MB");

			int targetRenderDistance;
			String targetClouds;
			String targetParticles;
			String targetGraphics;
			String targetAo;
			String targetEntityScaling;
			String targetBiomeBlend;

			// 2. Decisión de Perfiles Inteligentes
			if (cores <= 4 || maxMemoryMB < 3500) {
				// Gama Modesta: Prioridad máxima al rendimiento (FPS duros y estables)
				targetRenderDistance = 8;
				// This is chosen when either test fails: 6 cores with a 3000 MB heap lands here
				// even though the core count alone would not.
				targetClouds = "false";
				targetParticles = "2";
				targetGraphics = "0";
				targetAo = "0";
				targetEntityScaling = "0.5";
				targetBiomeBlend = "0";
				LOGGER.info("ZalnoVel: Perfil aplicado -> Gama Modesta (Optimización profunda de FPS)");
			} else if (cores <= 8 || maxMemoryMB < 6000) {
				// Gama Media: Equilibrio ideal calidad-rendimiento
				targetRenderDistance = 12;
				// This is reached only with more than 4 cores and at least 3500 MB, for example 12
				// cores with a 5000 MB heap.
				targetClouds = "false";
				targetParticles = "1";
				targetGraphics = "1";
				targetAo = "1";
				targetEntityScaling = "0.75";
				targetBiomeBlend = "2";
				LOGGER.info("ZalnoVel: Perfil aplicado -> Gama Media (Balance ideal)");
			} else {
				// Gama Alta: Calidad visual máxima
				targetRenderDistance = 16;
				// This needs more than 8 cores and at least 6000 MB of heap.
				targetClouds = "true";
				targetParticles = "0";
				targetGraphics = "1";
				targetAo = "2";
				targetEntityScaling = "1.0";
				targetBiomeBlend = "4";
				LOGGER.info("ZalnoVel: Perfil aplicado -> Gama Alta (Calidad visual máxima)");
			}

			// 3. Modificar el options.txt de Minecraft
			Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
			// If there is no options.txt, nothing is created and only a warning is logged.
			if (Files.exists(optionsPath)) {
				List<String> lines = Files.readAllLines(optionsPath);
				List<String> newLines = new ArrayList<>();

				boolean renderFound = false;
				boolean cloudsFound = false;
				boolean particlesFound = false;
				boolean graphicsFound = false;
				boolean aoFound = false;
				boolean entityScalingFound = false;
				boolean biomeBlendFound = false;

				// Keys are matched by prefix including the colon. Every matching line is replaced,
				// so duplicate entries all receive the same value.
				for (String line : lines) {
					if (line.startsWith("renderDistance:")) {
						newLines.add("renderDistance:" + targetRenderDistance);
						renderFound = true;
					} else if (line.startsWith("clouds:")) {
						newLines.add("clouds:" + targetClouds);
						cloudsFound = true;
					} else if (line.startsWith("particles:")) {
						newLines.add("particles:" + targetParticles);
						particlesFound = true;
					} else if (line.startsWith("graphicsMode:")) {
						newLines.add("graphicsMode:" + targetGraphics);
						graphicsFound = true;
					} else if (line.startsWith("ao:")) {
						newLines.add("ao:" + targetAo);
						aoFound = true;
					} else if (line.startsWith("entityDistanceScaling:")) {
						newLines.add("entityDistanceScaling:" + targetEntityScaling);
						entityScalingFound = true;
					} else if (line.startsWith("biomeBlendRadius:")) {
						newLines.add("biomeBlendRadius:" + targetBiomeBlend);
						biomeBlendFound = true;
					} else {
						newLines.add(line);
					}
				}

				// Añadir en caso de que la entrada no existiera previamente
				if (!renderFound) newLines.add("renderDistance:" + targetRenderDistance);
				// Appended keys go at the end of the file in this fixed order.
				if (!cloudsFound) newLines.add("clouds:" + targetClouds);
				if (!particlesFound) newLines.add("particles:" + targetParticles);
				if (!graphicsFound) newLines.add("graphicsMode:" + targetGraphics);
				if (!aoFound) newLines.add("ao:" + targetAo);
				if (!entityScalingFound) newLines.add("entityDistanceScaling:" + targetEntityScaling);
				if (!biomeBlendFound) newLines.add("biomeBlendRadius:" + targetBiomeBlend);

				Files.write(optionsPath, newLines);
				LOGGER.info("ZalnoVel: ¡options.txt optimizado con configuraciones avanzadas!");
			} else {
				LOGGER.warn("ZalnoVel: No se encontró el archivo options.txt.");
			}
		} catch (Exception e) {
			// A failed read or write leaves initialization running. If the read fails, the file is
			// left unchanged.
			LOGGER.error("ZalnoVel: Error al aplicar el auto-ajuste inteligente", e);
		}
	}
}
