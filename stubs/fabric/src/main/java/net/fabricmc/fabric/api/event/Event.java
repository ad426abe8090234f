/* Stand-in for Fabric API's Event, not the real class: only what CONTROL Keybind calls. */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners of one kind; the invoker calls each of them in the order registered. */
public final class Event<T> {
    private final Function<List<T>, T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    /** {@code invokerFactory} makes, from the listeners, one listener that calls them all (EventFactory's job). */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(List.of());
    }

    public void register(T listener) {
        listeners.add(listener);
        invoker = invokerFactory.apply(List.copyOf(listeners));
    }

    public T invoker() {
        return invoker;
    }
}
