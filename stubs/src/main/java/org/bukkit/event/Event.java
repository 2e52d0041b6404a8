// Stand-in for the Paper API: the base of events. Every stand-in event keeps its cancel flag here
// (in the real API only the Cancellable events have one).
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
