package bribetro.embellishapi.core.event;

/** Something posted on the {@link EventBus}; any listener may cancel it. */
public abstract class Event {

    private boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
