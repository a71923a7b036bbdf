// Stand-in for the Play services Task, which no registry serves: a task that is already
// complete, with the outcome it was made with.
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /** Adds a completion listener; the task is complete, so it runs at once. */
    public Task<T> a(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean e() {
        return successful;
    }
}
