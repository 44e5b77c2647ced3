/*
 * Wraps the system DownloadManager to track one download per instance. `downloadAPK` enqueues a
 * request, keeping the manager and the returned id. A completion broadcast then calls
 * `checkDownloadStatus`, which reads progress and status for that id and forwards them to
 * `DeviceInfo.downloadCallback` on the UI thread. On success it also passes the file's local URI.
 * `downloadManager` is only assigned in `downloadAPK`, so queries depend on a download having been
 * enqueued. A new download replaces `downloadId`, and from then on only the newest one is tracked.
 */
package org.brisarex.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LDPProtect;
import org.brisarex.deviceinfo.DeviceInfo;

@LDPProtect
public class DownloadUtils {
    final static String TAG = "DownloadUtils";
    private AppActivity mContext;
    private DownloadManager downloadManager;
    /**
     * This is the id of the most recently enqueued download, and every query filters by it.
     */
    private long downloadId;
    /**
     * Ensures the completion receiver is registered at most once per instance.
     */
    private boolean receiverRegistered = false;

    public DownloadUtils(AppActivity inContext) {
        mContext = inContext;
    }

    private void downloadCallback(final int nStatus, final int nIndex, final int nTotal, final String filePath) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                DeviceInfo.downloadCallback(nStatus, nIndex, nTotal, filePath);
            }
        });
    }

    /**
     * `nInfo` holds bytes so far, total bytes and status, with defaults -1, -1, 0. The callback is
     * sent only if a row exists. For example, a running download at 512 of 2048 bytes reports
     * (STATUS_RUNNING, 512, 2048, "").
     */
    public void checkDownloadStatus()
    {
        int []nInfo = new int[3];
        nInfo[0] = -1;
        nInfo[1] = -1;
        nInfo[2] = 0;

        Cursor downloadCursor = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        try {
            downloadCursor = downloadManager.query(query);
            if ((downloadCursor != null) && downloadCursor.moveToFirst()) {
                nInfo[0] = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                nInfo[1] = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                nInfo[2] = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // Any status other than success, such as pending, running, paused or failed, is
                // reported with an empty path.
                if (nInfo[2] != DownloadManager.STATUS_SUCCESSFUL) {
                    downloadCallback(nInfo[2], nInfo[0], nInfo[1], "");
                } else {
                    Log.i(TAG, "STATUS_SUCCESSFUL");
                    // The path comes from the local URI column and is null if the row cannot be
                    // read.
                    String uriString = getDownloadPath(downloadId);
                    Log.i(TAG, "filePath:" + uriString);
                    downloadCallback(nInfo[2], nInfo[0], nInfo[1], uriString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (downloadCursor != null)
            {
                downloadCursor.close();
            }
        }
    }

    public void downloadAPK(String url, String fileSaveName, String title, String msg, boolean showInDownloads)
    {
        Log.i(TAG, "downloadAPK: apkurl: " + url  + " apkname: " + fileSaveName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setDescription(msg);
        request.setVisibleInDownloadsUi(true);
        // On API 28 and below, the file goes to the public Downloads directory. Newer versions
        // save it in the app's own external Downloads directory.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileSaveName);
        }
        else {
            request.setDestinationUri(Uri.fromFile(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileSaveName)));
        }

        downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);

        // Without `showInDownloads`, no receiver is registered, so completion never triggers
        // `checkDownloadStatus`.
        if(showInDownloads && !receiverRegistered) {
            // 下载完毕监听
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            mContext.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Returns the local URI string. It returns null if the cursor is null, has no row, or the read
     * throws.
     */
    public String getDownloadPath(long downloadId) {
        String path = null;

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor downloadCursor = downloadManager.query(query);
        if (downloadCursor != null) {
            try {
                if (downloadCursor.moveToFirst()) {
                    path = downloadCursor.getString(downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                downloadCursor.close();
            }
        }
        return path;
    }

    /**
     * Reacts to every download-complete broadcast without checking which download finished, but
     * `checkDownloadStatus` reads only `downloadId`.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            checkDownloadStatus();
        }
    };
}
