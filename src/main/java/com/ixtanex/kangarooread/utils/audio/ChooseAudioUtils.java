/*
 * Lets a screen pick an audio file through the system chooser and then resolve the returned uri to
 * a readable path. openAudios starts the chooser, and the caller receives the uri in its own
 * result handling. getPath then tries, in order, a direct file path, the media store's data
 * column, and finally a copy into the cache folder choose_audio.
 */
package com.ixtanex.kangarooread.utils.audio;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system audio picker and turns a picked uri into a local file path.
 */
public class ChooseAudioUtils {

    public static final int REQUEST_CODE_AUDIO = 10002;

    private final Context context;

    public ChooseAudioUtils(Context context) {
        this.context = context;
    }

    /**
     * The result comes back to the activity's onActivityResult with REQUEST_CODE_AUDIO.
     */
    public void openAudios() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only an Activity can receive a result. From any other context the chooser opens in a new
        // task, and no result comes back to the caller.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_AUDIO);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A file uri gives its path; a content uri gives the media store path when it has one,
     * otherwise its content is copied into the app's cache. Null when nothing can be read.
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // Any failure while querying is ignored, and the code falls through to the copy below.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data != -1) {
                    String path = cursor.getString(data);
                    // The data path is used only if a file exists there; otherwise the display
                    // name is kept as the name of the copy.
                    if (path != null && new File(path).exists()) {
                        return path;
                    }
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display != -1) {
                    String displayName = cursor.getString(display);
                    // Only the last path element of the display name is kept: "a/b.mp3" becomes
                    // "b.mp3".
                    name = displayName != null ? new File(displayName).getName() : null;
                }
            }
        } catch (Exception ignored) {
        }
        if (name == null || name.isEmpty()) {
            // Falls back to the uri's last segment, or to "audio" when the uri has none.
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "audio";
        }
        File dir = new File(context.getCacheDir(), "choose_audio");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A file with the same name is overwritten, so two sources with one name keep only the
        // latest copy.
        File out = new File(dir, name);
        // Both streams are closed when the block ends, and any exception while opening, reading or
        // writing returns null.
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
