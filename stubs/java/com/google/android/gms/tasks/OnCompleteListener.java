// Stand-in for the Play services Tasks listener, which no registry serves.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
