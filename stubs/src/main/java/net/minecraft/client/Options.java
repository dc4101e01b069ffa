// Stand-in for the game's options: options.txt's lines as the client holds them, not parsed.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class Options {
	private final Path file;
	private List<String> lines;

	Options(Path file) {
		this.file = file;
		load();
	}

	/** Reads options.txt again; without the file, nothing is held. */
	public void load() {
		try {
			lines = Files.exists(file) ? Files.readAllLines(file) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes what the client holds back to options.txt; when nothing was read, nothing is written. */
	public void save() throws IOException {
		if (lines != null) Files.write(file, lines);
	}
}
