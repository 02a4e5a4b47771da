package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The name field of a folder panel. Back while the keyboard is up ends the renaming, as Done
 * does.
 */
public class FolderEditText extends EditText {

    private BaseFolder mFolder;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolder(BaseFolder folder) {
        mFolder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back hides the keyboard before the activity sees it; the name is committed then.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFolder != null && mFolder.isEditingName()) {
            // Runs for every Back event, down and up alike. The event is still passed on
            // afterwards, so the keyboard closes as usual.
            mFolder.doneEditingFolderName(true);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
