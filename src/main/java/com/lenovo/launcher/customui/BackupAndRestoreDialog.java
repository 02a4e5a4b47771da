/*
 * Builds the dialog used during backup and restore. It inflates one layout holding a message line,
 * a rectangle progress bar, and a circle spinner inside its own container, then hands that layout
 * to the LeDialog base as content. Callers switch each piece on or off with the boolean setters,
 * replace the message and button captions, and push percentages into the bar. The key listener
 * consumes HOME key events.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

public class BackupAndRestoreDialog extends LeDialog { 
    protected Context mContext = null;
    
    /**
     * Root of the inflated content; the view fields below are found inside it once in the
     * constructor.
     */
    private LinearLayout      layout = null;
    private TextView mMessage = null;
    private ProgressBar mProgressBarRectangle = null;
    private ProgressBar mProgressBarCircle = null;
    private LinearLayout mProgressCircleContainer = null;
    /**
     * Both buttons are registered with these empty captions and no listener at construction;
     * callers later supply the real text and listener.
     */
    private String mPositiveButtonMsg = "";
    private String mNegativeButtonMsg = "";

    public BackupAndRestoreDialog(Context context, int theme){
        super(context,theme);
        mContext = context;
        
        // Because the root is null, the XML root's own layout attributes are not applied here; the
        // view is attached only through setLeContentView below.
        layout = (LinearLayout)((LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.backup_restore_dialog, null, false);
        
        // These lookups run once and every setter reuses the fields, so each id must exist in
        // backup_restore_dialog or the matching setter throws NullPointerException.
        mMessage = (TextView)layout.findViewById(R.id.content_msg);
        mProgressBarRectangle = (ProgressBar)layout.findViewById(R.id.progress_bar_rectangle);
        mProgressCircleContainer = (LinearLayout)layout.findViewById(R.id.progressbar_circle_container);
        mProgressBarCircle = (ProgressBar)layout.findViewById(R.id.progress_bar_circle);
        
        setLeContentView(layout);

        setLePositiveButton(mPositiveButtonMsg, null);
        setLeNegativeButton(mNegativeButtonMsg, null);
        
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  {
                boolean ret = false;
                // Only KEYCODE_HOME returns true and counts as handled; every other key returns
                // false and keeps the default dialog behaviour.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                        Debug.R2.echo("BackupAndRestoreModalDialog---key home---");
                        ret = true;
                        break;
                    default:
                        break;
                }
                return ret;
            }
        });
        
    }
    
    /**
     * Null or empty text is ignored, so the previous message stays on screen.
     */
    public void setLeMessage(CharSequence msg) {
        if (msg != null && msg.length() > 0)
        mMessage.setText(msg);
    }
    
    /**
     * Resource id 0 counts as "no message" and leaves the text unchanged.
     */
    public void setLeMessage(int msgId) {
        if (msgId != 0) 
        mMessage.setText(msgId);
    }
    
    public TextView getMessageTextView() {
        return mMessage;
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden bar also gives up its space in the layout.
     */
    public void setProgressBarRectangle(boolean bShow) {
        if (bShow) {
            mProgressBarRectangle.setVisibility(View.VISIBLE);
        } else {
            mProgressBarRectangle.setVisibility(View.GONE);
        }
    }
    public void setProgressBarCircle(boolean bShow) {
        if (bShow) {
            mProgressBarCircle.setVisibility(View.VISIBLE);
        } else {
            mProgressBarCircle.setVisibility(View.GONE);
        }
    }
    /**
     * The spinner shows only when both this container and mProgressBarCircle inside it are
     * visible; hiding either one hides it.
     */
    public void setProgressCircleContainer(boolean bShow) {
        if (bShow) {
            mProgressCircleContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressCircleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only visibility; the caption and listener stay as last set through the two-argument
     * setLePositiveButton.
     */
    public void setLePositiveButton(boolean bShow) {
        if (bShow) {
            getLePositiveButton().setVisibility(View.VISIBLE);
        } else {
            getLePositiveButton().setVisibility(View.GONE);
        }
    }
    
    public void setLeNegativeButton(boolean bShow) {
        if (bShow) {
            getLeNegativeButton().setVisibility(View.VISIBLE);
        } else {
            getLeNegativeButton().setVisibility(View.GONE);
        }
    }
    
    /**
     * Uses -1 as the "keep caption" value, unlike setLeMessage(int), which uses 0.
     */
    public void setLePositiveButtonMessage(int id){
        if(id != -1)
        getLePositiveButton().setText(id);
    }

    public void setLePositiveButtonMessage(CharSequence msg){
        if(msg != null && msg.length() > 0)
        getLePositiveButton().setText(msg);
    }
    
    public void setLeNegativeButtonMessage(int id){
        if(id != -1)
        getLeNegativeButton().setText(id);
    }

    public void setLeNegativeButtonMessage(CharSequence msg){
        if(msg != null && msg.length() > 0)
        getLeNegativeButton().setText(msg);
    }
    
    /**
     * No range check here; ProgressBar.setProgress itself clamps the value to 0..max.
     */
    public void updateProgressBarRectangle(int percent) {
        mProgressBarRectangle.setProgress(percent);
    }
    
    public ProgressBar getProgressBarRectangle() {
        return mProgressBarRectangle;
    }
}
