package com.zalnovel;

import com.sun.management.OperatingSystemMXBean;

import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

/**
 * ZalnoVel — Mod de cliente para Minecraft Fabric
 *
 * Detecta el hardware de la PC (CPU, RAM y GPU) y, por primera
 * y unica vez, ajusta las opciones de video segun el PC que corre el juego.
 * Un archivo bandera (zalnovel.properties) evita que se repita despues: asi la
 * persona puede cambiar cualquiera ajuste manualmente y el mod lo respeta.
 */
public class ZalnoVelClient implements ClientModInitializer {

    /** Nivel de rendimiento asignado a la maquina. */
    private enum Tier { MINIMO, BAJO, MEDIO, ALTO, ULTRA }

    /** Valores que se escribiran en options.txt para cada nivel. */
    private record Profile(int render, int sim, int particles, String clouds, String graphics) {}

    @Override
    public void onInitializeClient() {
        // Esperamos a que el cliente este completamente listo antes de tocar options.txt.
        ClientLifecycleEvents.CLIENT_STARTED.register(this::run);
    }

    /**
     * A failed backup throws before the flag is written, so tuning is retried on the next start. A
     * failed rewrite is only logged inside applyProfileToOptionsFile, so the flag is still
     * written.
     */
    private void run(Minecraft client) {
        try {
            Path config = FabricLoader.getInstance().getConfigDir().resolve("zalnovel.properties");

            // Ya optimizamos en el pasado -> no tocamos nada (asi el usuario manda).
            if (Files.exists(config)) return;

            int cores = Runtime.getRuntime().availableProcessors();
            // maxMemory is the JVM heap limit, not physical RAM. Its only role in the decision is
            // the BAJO cap in decideTier.
            long heapMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            long ramMb = getPhysicalRamMb();
            String gpu = getGpuName();

            Tier tier = decideTier(cores, heapMb, ramMb, gpu);
            Profile p = profileFor(tier);

            // The backup is taken before the rewrite so the copy holds the values the user had.
            backupOptions();
            applyProfileToOptionsFile(p);
            // The client read options.txt before it started: it reads it again, so the new values
            // apply now and its next save of the options keeps them.
            client.options.load();

            // Marcamos el mod como ya usado para que no vuelva a correr nunca mas.
            Properties props = new Properties();
            props.setProperty("tier", tier.name());
            props.setProperty("cores", String.valueOf(cores));
            props.setProperty("ram_mb", String.valueOf(ramMb));
            props.setProperty("minecraft_heap_mb", String.valueOf(heapMb));
            props.setProperty("gpu", gpu);
            // newOutputStream creates the file or truncates an existing one. From then on, its
            // presence alone stops every later run.
            try (OutputStream out = Files.newOutputStream(config)) {
                props.store(out, "Auto-Tuner: borra este archivo para volver a optimizar");
            }

            System.out.println("[ZalnoVel] CPU: " + cores + " nucleos | RAM: " + ramMb
                    + " MB | Heap de Minecraft: " + heapMb + " MB | GPU: " + gpu);
            System.out.println("[ZalnoVel] Perfil aplicado: " + tier);

        } catch (Throwable t) {
            System.err.println("[ZalnoVel] Error: " + t);
        }
    }

    // ---------------------------------------------------------------- decision

    private Tier decideTier(int cores, long heapMb, long ramMb, String gpu) {
        // The score runs from 0 to 9. Example: 6 cores (2) + 16384 MB RAM (2) + an RTX (3) = 7,
        // which gives ALTO. A heap under 2048 MB lowers that to BAJO. Unknown RAM (-1) counts as
        // 1.
        int score = 0;

        // CPU
        score += cores <= 2 ? 0 : cores <= 4 ? 1 : cores <= 8 ? 2 : 3;
        // RAM fisica
        score += ramMb < 0 ? 1 : ramMb <= 4096 ? 0 : ramMb <= 8192 ? 1 : ramMb <= 16384 ? 2 : 3;
        // Tarjeta grafica
        score += gpuScore(gpu);

        Tier tier;
        if (score <= 1) tier = Tier.MINIMO;
        else if (score <= 3) tier = Tier.BAJO;
        else if (score <= 5) tier = Tier.MEDIO;
        else if (score <= 7) tier = Tier.ALTO;
        else tier = Tier.ULTRA;

        // Tope de seguridad: si Minecraft solo tiene poca memoria (heap), bajamos el
        // perfil como maximo a BAJO.
        if (heapMb < 2048 && tier.ordinal() > Tier.BAJO.ordinal()) tier = Tier.BAJO;

        return tier;
    }

    private int gpuScore(String gpu) {
        // Order matters. The recent-dedicated check runs first, so a name matching both lists
        // scores 3. Intel Arc is kept out of the integrated list and falls to 2, as does
        // "desconocida".
        String g = gpu.toLowerCase();
        // Tarjetas dedicadas recientes (Nvidia RTX, AMD RX 6xxx/7xxx/9xxx)
        if (g.contains("rtx") || g.contains("rx 6") || g.contains("rx 7") || g.contains("rx 9")) return 3;
        // Graficas integradas
        boolean integrada = (g.contains("intel") && !g.contains("arc"))
                || g.contains("uhd") || g.contains("hd graphics") || g.contains("iris")
                || g.contains("radeon graphics") || g.contains("vega");
        if (integrada) return 0;
        // Dedicada sin reconocer por nombre -> punteo medio
        return 2;
    }

    /**
     * Render and simulation distance rise with the tier while particles falls, with 2 used for the
     * lowest tier. clouds is written as a raw option string, graphics as the game's numeric id
     * (0 fast, 1 fancy).
     */
    private Profile profileFor(Tier tier) {
        return switch (tier) {
            case MINIMO -> new Profile(6, 5, 2, "false", "0");
            case BAJO   -> new Profile(8, 6, 1, "false", "0");
            case MEDIO  -> new Profile(12, 8, 1, "true", "1");
            case ALTO   -> new Profile(16, 10, 0, "true", "1");
            case ULTRA  -> new Profile(24, 12, 0, "true", "1");
        };
    }

    // ---------------------------------------------------------- options.txt

    /** Reescribe solo las lineas de rendimiento en options.txt; el resto intacto. */
    private void applyProfileToOptionsFile(Profile p) {
        try {
            Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
            // Without options.txt nothing is written here, yet run still stores the flag.
            if (!Files.exists(optionsPath)) return;

            List<String> lines = Files.readAllLines(optionsPath);
            List<String> updatedLines = new ArrayList<>();
            boolean hasRender = false, hasSim = false, hasParticles = false, hasClouds = false, hasGraphics = false;

            // Keys are matched by name plus colon. Every matching line is replaced, so duplicate
            // keys all get the new value. Other lines keep their order.
            for (String line : lines) {
                if (line.startsWith("renderDistance:")) {
                    updatedLines.add("renderDistance:" + p.render());
                    hasRender = true;
                } else if (line.startsWith("simulationDistance:")) {
                    updatedLines.add("simulationDistance:" + p.sim());
                    hasSim = true;
                } else if (line.startsWith("particles:")) {
                    updatedLines.add("particles:" + p.particles());
                    hasParticles = true;
                } else if (line.startsWith("clouds:")) {
                    updatedLines.add("clouds:" + p.clouds());
                    hasClouds = true;
                } else if (line.startsWith("graphicsMode:")) {
                    updatedLines.add("graphicsMode:" + p.graphics());
                    hasGraphics = true;
                } else {
                    updatedLines.add(line);
                }
            }

            // Keys absent from the file are appended at the end.
            if (!hasRender) updatedLines.add("renderDistance:" + p.render());
            if (!hasSim) updatedLines.add("simulationDistance:" + p.sim());
            if (!hasParticles) updatedLines.add("particles:" + p.particles());
            if (!hasClouds) updatedLines.add("clouds:" + p.clouds());
            if (!hasGraphics) updatedLines.add("graphicsMode:" + p.graphics());

            // Rewrites the whole file in UTF-8.
            Files.write(optionsPath, updatedLines);
        } catch (Exception e) {
            System.err.println("[ZalnoVel] No se pudo actualizar options.txt: " + e);
        }
    }

    /** Copia de seguridad de options.txt (reemplaza una copia anterior si existe). */
    private void backupOptions() throws Exception {
        Path options = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        if (Files.exists(options)) {
            // There is one backup slot. If the flag is deleted and tuning runs again, the earlier
            // copy is overwritten.
            Path backup = options.resolveSibling("options.txt.zalnovel-backup");
            Files.copy(options, backup, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // -------------------------------------------------------- info lectura RAM/GPU

    private long getPhysicalRamMb() {
        try {
            // El mxbean "com.sun" permite leer la RAM fisica total.
            var os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            // The value comes in bytes: 17179869184 / 1048576 = 16384 MB. If the bean is not the
            // com.sun type, the cast throws and the catch returns -1.
            return os.getTotalMemorySize() / (1024 * 1024);
        } catch (Throwable t) {
            return -1; // desconocida
        }
    }

    private String getGpuName() {
        try {
            // GL_RENDERER — nombre del chip de la tarjeta grafica
            String renderer = GL11.glGetString(GL11.GL_RENDERER);
            // glGetString needs a current GL context, which holds because run is hooked to
            // CLIENT_STARTED. Any failure yields "desconocida", which gpuScore rates 2.
            return renderer != null ? renderer : "desconocida";
        } catch (Throwable t) {
            return "desconocida";
        }
    }
}
