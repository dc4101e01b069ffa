package net.mcreator.zalnovel;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ZalnovelModClient implements ClientModInitializer {
	/**
	 * This registers nothing. The options.txt rewrite in this package happens in
	 * ZalnovelMod.onInitialize.
	 */
	@Override
	public void onInitializeClient() {
	}
}
