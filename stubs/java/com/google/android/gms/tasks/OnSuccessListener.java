// Stand-in for Google Play services' task listener (the real one needs Play services on a device).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
