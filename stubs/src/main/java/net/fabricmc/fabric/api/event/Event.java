// Stand-in for Fabric API's Event: callbacks registered in order, and an invoker that runs them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
	private final List<T> callbacks = new ArrayList<>();
	private final T invoker;

	/** {@code invokerFactory} turns the live list of callbacks into one callback that runs each of them. */
	public Event(Function<List<T>, T> invokerFactory) {
		invoker = invokerFactory.apply(callbacks);
	}

	public void register(T callback) {
		callbacks.add(callback);
	}

	public T invoker() {
		return invoker;
	}
}
