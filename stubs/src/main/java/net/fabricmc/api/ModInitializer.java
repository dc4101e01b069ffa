// Stand-in for the Fabric loader's ModInitializer: the loader calls it for each "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
