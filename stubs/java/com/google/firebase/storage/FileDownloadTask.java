// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written for this project;
// not the library's code.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
