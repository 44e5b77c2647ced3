/*
 * Points an Intent at a file for another app: from Android 7.0 on it uses a content URI from this
 * FileProvider with a read grant and an optional write grant, and before that a plain file URI.
 */
package org.brisarex.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProvider8 extends FileProvider {

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match this provider's entry in the manifest, and getUriForFile
            // throws IllegalArgumentException for a file outside the provider's configured paths.
            intent.setDataAndType(getUriForFile(context, context.getPackageName() + ".android8.fileprovider", file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            // Before Android 7.0, file URIs can go to other apps; from 7.0 on, the platform
            // rejects them with FileUriExposedException.
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
