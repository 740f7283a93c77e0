// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks): the result of an
// asynchronous call. The stand-in's calls finish before they return, so listeners run at once.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    TResult result;
    Exception exception;

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            // The real Task throws RuntimeExecutionException here.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
