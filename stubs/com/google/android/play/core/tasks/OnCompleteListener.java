// Stand-in for Play Core's com.google.android.play.core.tasks.OnCompleteListener (play-core 1.x).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
