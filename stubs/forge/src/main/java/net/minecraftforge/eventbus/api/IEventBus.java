/* Stand-in for Forge's eventbus IEventBus, not the real interface: only the members CONTROL Keybind and the game call. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * Registers the @SubscribeEvent methods of the target: a Class registers its static methods, any other object its
     * instance methods. Each takes one parameter, the event type it listens to.
     */
    void register(Object target);

    /** Adds a listener for the event type of the consumer's parameter (resolved from its generic type). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                       Consumer<T> consumer);

    /** Gives the event to every listener of its type or a supertype; true when a cancelable event was cancelled. */
    boolean post(Event event);
}
