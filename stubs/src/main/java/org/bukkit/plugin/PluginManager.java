/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored here, whereas Bukkit refuses listeners from a plugin that is
     * not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // Any one-parameter method qualifies here; Bukkit requires an Event subclass
            // parameter.
            if (info != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing((Handler h) -> h.info().priority()));
    }

    /** Calls the handlers that take this event, in priority order; returns the event. */
    public <T> T callEvent(T event) {
        for (Handler h : handlers) {
            boolean skip = h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled();
            if (!skip && h.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method().invoke(h.listener(), event);
                } catch (ReflectiveOperationException e) {
                    System.out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                }
            }
        }
        return event;
    }
}
