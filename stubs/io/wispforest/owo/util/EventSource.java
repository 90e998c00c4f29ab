// Stand-in for owo-lib's EventSource: keeps the subscribers of one component event in order.
package io.wispforest.owo.util;

import java.util.ArrayList;
import java.util.List;

public final class EventSource<T> {
    private final List<T> subscribers = new ArrayList<>();

    public void subscribe(T subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * A copy, so subscribers may change the UI (and subscribe) while the event is delivered.
     */
    public List<T> subscribers() {
        return List.copyOf(subscribers);
    }
}
