// Stand-in for the game client: only its options. No window, no rendering, no GL context; the game is not rebuilt.
package net.minecraft.client;

import net.fabricmc.loader.api.FabricLoader;

public class Minecraft {
	/** Read from {@code <game dir>/options.txt} when the client is made, before it starts. */
	public final Options options = new Options(FabricLoader.getInstance().getGameDir().resolve("options.txt"));
}
