// Stand-in for the Play services Task, which no registry serves: a task that is already
// complete.
package com.google.android.gms.tasks;

public class Task<T> {

    /** Adds a completion listener; the task is complete, so it runs at once. */
    public Task<T> a(OnCompleteListener<T> listener) {
        // Runs at once; the real Task posts the listener to the main thread.
        listener.onComplete(this);
        return this;
    }
}
