package net.dravodex.prayermate.add;

/**
 * Wraps a value posted through LiveData so that it is acted on only once. LiveData hands its
 * latest value to every new observer, for example after the screen is recreated; observers check
 * getHasBeenHandled and take the value with getContentIfNotHandled.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public boolean getHasBeenHandled() {
        return hasBeenHandled;
    }

    /**
     * Returns the content the first time, and null on every later call.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
