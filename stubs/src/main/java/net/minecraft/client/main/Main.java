// Stand-in start: does the game's and the Fabric loader's part of a client launch, and no more.
package net.minecraft.client.main;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
	/** {@code args[0]}: the game folder (default: the working directory). */
	public static void main(String[] args) throws Exception {
		Path gameDir = Path.of(args.length > 0 ? args[0] : "").toAbsolutePath();
		FabricLoader.getInstance().setGameDir(gameDir);

		// The mods are the jars in <game folder>/mods and whatever holds a fabric.mod.json on the class path.
		List<URL> jars = new ArrayList<>();
		Path modsDir = gameDir.resolve("mods");
		if (Files.isDirectory(modsDir)) {
			try (DirectoryStream<Path> mods = Files.newDirectoryStream(modsDir, "*.jar")) {
				for (Path jar : mods) jars.add(jar.toUri().toURL());
			}
		}
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), Main.class.getClassLoader());
		List<String> mains = new ArrayList<>();
		List<String> clients = new ArrayList<>();
		for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
				JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
				collect(entrypoints, "main", mains);
				collect(entrypoints, "client", clients);
			}
		}

		for (String name : mains) ((ModInitializer) create(loader, name)).onInitialize();
		for (String name : clients) ((ClientModInitializer) create(loader, name)).onInitializeClient();
		Minecraft client = new Minecraft();
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
		// The game's next save of its options writes what the client holds back to options.txt.
		client.options.save();
	}

	private static void collect(JsonObject entrypoints, String key, List<String> names) {
		if (entrypoints == null || !entrypoints.has(key)) return;
		for (JsonElement name : entrypoints.getAsJsonArray(key)) names.add(name.getAsString());
	}

	private static Object create(ClassLoader loader, String name) throws ReflectiveOperationException {
		return loader.loadClass(name).getDeclaredConstructor().newInstance();
	}
}
