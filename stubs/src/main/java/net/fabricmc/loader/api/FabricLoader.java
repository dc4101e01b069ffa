// Stand-in for the Fabric loader's FabricLoader: the game and config folders.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Path gameDir = Path.of("").toAbsolutePath();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** The folder the game runs in: the working directory unless the start sets another. */
	public Path getGameDir() {
		return gameDir;
	}

	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir;
	}

	/** {@code <game dir>/config}, created when absent. */
	public Path getConfigDir() {
		try {
			return Files.createDirectories(gameDir.resolve("config"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
