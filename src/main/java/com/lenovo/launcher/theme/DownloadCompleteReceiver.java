/*
 * Handles the download-finished broadcast. It reads the download id, asks the app's
 * DownloadManager for that download's file URI and, when a path is available, hands the path and
 * id to ThemeExtractor. The broadcast arrives at this receiver rather than at any Activity.
 */
package com.lenovo.launcher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.function.ThemeExtractor;

/**
 * 主要是处理下载完成后的消息，并不是由Activity接收
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the extra is absent, so the id >= 0 check below skips broadcasts
        // that carry no download id.
        long id = intent.getLongExtra(
                "extra_download_id", -1);
        if (id >= 0) {
            Uri uri = DownloadManager.getInstance(context).getUriForDownloadedFile(
                    id);
            // A null URI or path means there is nothing to extract, and the broadcast is dropped
            // without notice.
            if (uri != null) {
                String path = uri.getPath();
                if (path != null) {
                    ThemeExtractor.getInstance(context).extract(path, id);
                }
            }
        }
    }
}
