// Stand-in for the game client: empty. No window, no rendering, no GL context; the game is not rebuilt.
package net.minecraft.client;

public class Minecraft {
}
