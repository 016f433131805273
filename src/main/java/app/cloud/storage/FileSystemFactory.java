/*
 * Builds the FileSystem implementation rooted at the device's external storage directory, so every
 * request path is resolved beneath that absolute path.
 */
package app.cloud.storage;

import android.content.Context;
import android.os.Environment;

import com.motorola.clouddrive.server.filesystem.FileSystem;

/**
 * The factory to create a {@link FileSystem}.
 *
 */
public class FileSystemFactory {

    public static FileSystem createFileSystem(Context context) {

        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new NativeStorageFileSystem(context, rootPath);
    }
}
