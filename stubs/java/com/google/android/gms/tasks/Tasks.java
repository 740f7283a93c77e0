// Stand-in for Play services' Tasks helpers (com.google.android.gms:play-services-tasks).
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<T>() { };
        task.result = result;
        return task;
    }
}
