package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a card snapshot to the system share sheet.
 */
public class ShareUtil {

    /** Where the card snapshot is written before it is shared; overwritten by each share. */
    public static final String SNAPSHOT_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/find/share/snapshot.png";

    /**
     * The snapshot Uri must point to a PNG that the receiving app can read, since the intent
     * declares image/png.
     */
    public static void sharePageWithSystem(Context context, Uri snapshot) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, snapshot);
        // A null title leaves the chooser with its default title.
        Intent chooser = Intent.createChooser(send, null);
        // The context may be the application or a view's context, not always an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
