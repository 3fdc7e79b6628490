// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): the outcome of an asynchronous call.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);

    public abstract boolean isSuccessful();

    public abstract Exception getException();
}
