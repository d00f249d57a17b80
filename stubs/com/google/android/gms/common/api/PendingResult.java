// Stand-in for Play services PendingResult/OptionalPendingResult: always done, calls back at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public boolean isCanceled() {
        return false;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
