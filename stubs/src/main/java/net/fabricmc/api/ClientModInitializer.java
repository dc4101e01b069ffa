// Stand-in for the Fabric loader's ClientModInitializer: the loader calls it for each "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
