// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written for this project;
// not the library's code.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
