/* Stand-in for Forge's eventbus EventBus, not the real class: listeners by event type and priority, as the real bus calls them. */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private final Class<?> markerType;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** A bus taking every event, or (with a marker type, as the mod buses) only events of that type. */
    public EventBus(Class<?> markerType) {
        this.markerType = markerType;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but takes "
                            + parameters.length + " arguments; event handler methods require a single Event argument");
                }
                SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
                add(subscription.priority(), subscription.receiveCanceled(), parameters[0].asSubclass(Event.class),
                        event -> invoke(method, isClass ? null : target, event));
            }
        }
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException exception) {
            throw exception.getCause() instanceof RuntimeException cause ? cause : new RuntimeException(exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (eventType == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
        }
        addListener(EventPriority.NORMAL, false, (Class<T>) eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                              Consumer<T> consumer) {
        add(priority, receiveCancelled, eventType, event -> consumer.accept(eventType.cast(event)));
    }

    private void add(EventPriority priority, boolean receiveCanceled, Class<? extends Event> eventType,
                     Consumer<Event> call) {
        if (markerType != null && !markerType.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("This bus only accepts subclasses of " + markerType + ", which "
                    + eventType + " is not.");
        }
        listeners.add(new Listener(priority, receiveCanceled, eventType, call));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in priority order here, but no event phase is set, unlike the real bus,
        // which sets each event's phase to the priority being dispatched.
        List<Listener> ordered = listeners.stream().sorted(Comparator.comparing(Listener::priority)).toList();
        for (Listener listener : ordered) {
            if (listener.eventType().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled())) {
                listener.call().accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<? extends Event> eventType,
                            Consumer<Event> call) {
    }
}
