/*
 * Deletes each given path on a background thread and reports on the main thread whether every
 * deletion succeeded.
 */
package com.ixlerel.dev14581.app648897;

import android.os.AsyncTask;
import java.io.File;

/** Deletes files off the main thread and reports on it whether all were deleted. */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    interface FileDeleteCallback {
        void onResult(boolean deleted);
    }

    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // The loop goes on after a failure, so every remaining path is still tried. A null
            // path counts as a failure, and an empty list reports true.
            deleted &= path != null && new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // With a null callback, the files are still deleted and only the report is skipped.
        if (callback != null) {
            callback.onResult(deleted);
        }
    }
}
