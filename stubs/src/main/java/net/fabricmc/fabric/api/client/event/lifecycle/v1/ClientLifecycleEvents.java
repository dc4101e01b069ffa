// Stand-in for Fabric API's ClientLifecycleEvents: only CLIENT_STARTED, fired once the client is up.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
	public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(callbacks -> client -> {
		for (ClientStarted callback : callbacks) callback.onClientStarted(client);
	});

	public interface ClientStarted {
		void onClientStarted(Minecraft client);
	}
}
