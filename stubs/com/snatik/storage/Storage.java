// Stand-in for com.snatik.storage.Storage (not served): file checks and deletion on a path.
package com.snatik.storage;

import android.content.Context;

import java.io.File;

public class Storage {
    public Storage(Context context) {
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
