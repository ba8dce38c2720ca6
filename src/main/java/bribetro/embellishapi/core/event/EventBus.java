package bribetro.embellishapi.core.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands posted events to the listeners subscribed to their class, lowest priority number first
 * and, at equal priority, in the order they subscribed. Every listener sees the event, so one
 * that runs after a cancellation sees it cancelled.
 */
public final class EventBus {

    private record Listener(int priority, Consumer<Object> action) {}

    private final Map<Class<?>, List<Listener>> listeners = new HashMap<>();

    public <T> void subscribe(Class<T> type, int priority, Consumer<T> listener) {
        List<Listener> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        list.add(new Listener(priority, event -> listener.accept(type.cast(event))));
        // A stable sort keeps subscription order among equal priorities.
        list.sort(Comparator.comparingInt(Listener::priority));
    }

    /** Delivers {@code event} and returns it, so the poster can read what listeners changed. */
    public <T> T post(T event) {
        for (Listener listener : listeners.getOrDefault(event.getClass(), List.of())) {
            listener.action().accept(event);
        }
        return event;
    }
}
