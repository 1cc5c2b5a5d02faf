// Stand-in for Google Play services tasks (not served by the registries here): a task that is
// already complete and calls each listener at once.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
