// Stand-in for Google Play services tasks (not served by the registries here): a task that is
// already complete and calls each listener at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult m_result;
    private final boolean m_successful;

    public Task(TResult result, boolean successful) {
        m_result = result;
        m_successful = successful;
    }

    public boolean isSuccessful() {
        return m_successful;
    }

    public TResult getResult() {
        return m_result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
