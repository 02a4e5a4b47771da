/*
 * Packs one button action of a topic row with everything it needs, so it can be built now and run
 * later. run first logs the runnable, then switches on the op code; the argument's type is checked
 * before any cast. Starting the activity and showing the toast both go through the given context,
 * and the item supplies only its title.
 */
package com.lenovo.launcher.search2.topics;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.launcher.DummyForSearchHelper;
import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.TopicItemBean;
import com.lenovo.launcher.search2.util.LogUtil;

/**
 * The action of a topic row's button: download the item's app (op 1, arg the package), open it
 * (op 2, arg its ComponentName) or, while it downloads, nothing but a log line (op 5). Op -1 and
 * an argument of the wrong type do nothing.
 */
class ActionRunnable implements Runnable {
    static final int OP_UN_KNOW = -1;
    static final int OP_DOWNLOAD = 1;
    static final int OP_OPEN = 2;
    static final int OP_UPDATING = 5;

    private final Context mContext;
    private final int mOp;
    private final Object mArg;
    private final TopicItemBean mItem;

    ActionRunnable(Context context, int op, Object arg, TopicItemBean item) {
        mContext = context;
        mOp = op;
        mArg = arg;
        mItem = item;
    }

    @Override
    public void run() {
        // The log line carries the op and the argument through toString.
        LogUtil.log("Action Run >>" + this);
        switch (mOp) {
            case OP_DOWNLOAD:
                if (mArg instanceof String) {
                    // The package name goes to the shortcut helper together with the item's title
                    // as text.
                    DummyForSearchHelper.getInstance().addshortcut((String) mArg, String.valueOf(mItem.title));
                }
                break;
            case OP_OPEN:
                if (mArg instanceof ComponentName) {
                    try {
                        Intent intent = Intent.makeMainActivity((ComponentName) mArg);
                        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case OP_UPDATING:
                LogUtil.log("downloading___" + mArg);
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "ActionRunnable{op=" + mOp + ", arg=" + mArg + '}';
    }
}
