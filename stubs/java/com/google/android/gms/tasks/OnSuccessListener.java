// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), written for this project;
// not the library's code.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
