// Stands in for the host: canonical events fired on a path to whoever listens there.
package org.fenlario.core.cloudbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventFacade {
    private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    public void on(String path, Consumer<Object> listener) {
        listeners.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void fire(String path, Object data) {
        listeners.getOrDefault(path, List.of()).forEach(l -> l.accept(data));
    }
}
