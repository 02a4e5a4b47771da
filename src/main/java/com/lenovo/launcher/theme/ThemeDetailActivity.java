package com.lenovo.launcher.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.launcher.theme.data.ContentLoadThemeNet;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Manager.ContentType;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcher.theme.data.Theme.ThemeState;
import com.lenovo.launcher.theme.data.ThemeApk;
import com.lenovo.launcher.theme.data.ThemeDefault;
import com.lenovo.launcher.theme.data.ThemeLocal;
import com.lenovo.launcher.theme.data.ThemeNet;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.downloads.Downloads;
import com.lenovo.launcher.theme.util.Escape;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * Detail screen for one theme: shows its previews and drives one button through download,
 * downloading and apply states.
 */
public class ThemeDetailActivity extends BaseActivity {
    public static final String TAG = "ThemeDetailActivity";
    private static final float DEFAULT_RATIO = 1.6f;
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.lelauncher/theme_download/";
    private static final String DOWNLOAD_SUFFIX = ".zip";

    private Theme mTheme;
    private MenuItem mUpdateItem;
    private AppliedReceiver mAppliedReceiver;
    private ProgressDialog mApplyDialog;
    private ContentType mContentType;

    enum Status {
        DOWNLOAD, DOWNLOADING, DOWNLOADED
    };

    private Button mApplyButton;

    private Status mStatus = Status.DOWNLOAD;

    private void downloadTheme() {
        // The button is switched to DOWNLOADING before the network check; with no connection it
        // is back to DOWNLOAD after the toast, so the download can be tried again.
        changeStatus(Status.DOWNLOADING);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ContentLoadThemeNet cln = (ContentLoadThemeNet) Manager.getInstance(
                            ThemeDetailActivity.this).getContentLoad(ContentType.ThemeNet);
                    String url = cln.getDownloadUrl(mTheme);
                    File destination = new File(DOWNLOAD_DIR + mTheme.getName() + DOWNLOAD_SUFFIX);
                    // The canonical-path check keeps a theme name containing ".." or separators
                    // from writing outside DOWNLOAD_DIR; a null URL or such a name enqueues
                    // nothing, and the button is back to DOWNLOAD after the toast.
                    if (url != null && isInDownloadDir(destination)) {
                        url = Escape.escapeSpace(url);
                        Log.d(TAG, "Escape Url: " + url);
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(url));
                        request.setTitle(mTheme.getName());
                        request.setDescription(mTheme.getName());
                        request.setDestinationUri(Uri.fromFile(destination));
                        DownloadManager.getInstance(ThemeDetailActivity.this).enqueue(request);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ThemeDetailActivity.this,
                                        R.string.dialog_download_error_titles, Toast.LENGTH_SHORT).show();
                                changeStatus(Status.DOWNLOAD);
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.dialog_download_error_titles, Toast.LENGTH_SHORT).show();
            changeStatus(Status.DOWNLOAD);
        }
    }

    private static boolean isInDownloadDir(File file) {
        try {
            // A separator is appended so a sibling such as "theme_download2" does not pass the
            // prefix test.
            String base = new File(DOWNLOAD_DIR).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.w(TAG, "Cannot resolve download path", e);
            return false;
        }
    }

    private void applyTheme() {
        String content = getString(R.string.theme_appling_progress);
        mApplyDialog = ProgressDialog.show(this, null, content, true, false);

        // Any earlier timeout is cleared first so only one 60-second timer is ever pending; if no
        // applied broadcast arrives in 60 000 ms the dialog closes with a failure toast.
        mHandler.removeMessages(MSG_APPLY_THEME_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_APPLY_THEME_TIMEOUT, 60 * 1000);
        mTheme.apply(this);
    }

    /**
     * Either registered action ends the screen, whether or not applyTheme started a dialog here.
     */
    private class AppliedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mApplyDialog != null) {
                mApplyDialog
                .setMessage(getResources().getString(R.string.theme_applying_success));
            }
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppliedReceiver = new AppliedReceiver();
        IntentFilter appliedFilter = new IntentFilter();
        appliedFilter.addAction("action_themecenter_themechange_lelauncher_done");
        appliedFilter.addAction("action.letheme.appling");
        // Registered before the early finish paths below, so onDestroy can always unregister it.
        registerReceiver(mAppliedReceiver, appliedFilter);

        setContentView(R.layout.activity_theme_detail);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            String indentity = intent.getStringExtra("EXTRA_INDENTITY");
            if (indentity != null) {
                ContentType contentType = (ContentType) intent.getSerializableExtra(
                        "EXTRA_CONTENT_TYPE");
                mContentType = contentType;
                Manager manager = Manager.getInstance(this);
                mTheme = (Theme) manager.getContent(contentType, indentity);

                // mTheme is only set when the identity extra is present; without it, the code from
                // here on dereferences a null mTheme.
                mActionBar.setTitle(mTheme.getName());
                setTitle(mTheme.getName());
            }
            // For a landscape or undefined orientation, the screen requests portrait and returns
            // early; initDimens is skipped, so it first runs from onConfigurationChanged after the
            // rotation.
            if (mTheme instanceof ThemeApk) {
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                    case Configuration.ORIENTATION_UNDEFINED:
                        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                        // initDimens has not run yet; the button is looked up here for its status.
                        mApplyButton = (Button) findViewById(R.id.apply_button);
                        changeStatus(Status.DOWNLOADED);
                        return;
                    default:
                        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
            }
            initDimens();

            // Default themes have no download record, so no loader fragment is added and the
            // button goes straight to apply.
            if (mTheme instanceof ThemeDefault) {
                changeStatus(Status.DOWNLOADED);
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
                // A fragment restored after recreation is reused, so the loader is not started
                // twice.
                if (fragment == null) {
                    fragment = new ThemeDetailFragment();
                    Bundle data = new Bundle();
                    data.putString("indentity", indentity);
                    fragment.setArguments(data);
                    fragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment).commit();
                }
            }
        }
    }

    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private LinearLayout mContainer = null;

    /**
     * Builds one preview per image with a spacer after each, then removes the last spacer.
     * ThemeDetailScrollView relies on previews sitting at even child indexes.
     */
    private void initDimens() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        if (mDisplayWidth > mDisplayHeight) {
            // Preview width is 3/5 of the screen and the side padding is 1/5 each, so one preview
            // fills the visible middle. Example: 800 wide gives 480, then 300 in landscape
            // (480/1.6) or 768 in portrait (480*1.6).
            mPreviewWidth = mDisplayWidth * 3 / 5;
            mPreviewHeight = Math.round(mPreviewWidth / DEFAULT_RATIO);
        } else {
            mPreviewWidth = mDisplayWidth * 3 / 5;
            mPreviewHeight = Math.round(mPreviewWidth * DEFAULT_RATIO);
        }

        mContainer = (LinearLayout) findViewById(R.id.container);
        int padding = getResources().getDimensionPixelOffset(
                R.dimen.wallpaperperview_LinearLayout_wallpreviewbg_top);
        mContainer.setPadding(mDisplayWidth / 5, 0, mDisplayWidth / 5, padding);
        mApplyButton = (Button) findViewById(R.id.apply_button);
        mApplyButton.setOnClickListener(mOnClickListener);

        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(mPreviewWidth,
                mPreviewHeight);
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(80, 80);

        final int orientation = getRequestedOrientation();
        int count = mTheme.getPreviewSize(orientation);
        mContainer.removeAllViews();
        for (int i = 0; i < count; ++i) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(ivLp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(R.drawable.theme_default_background);
            mContainer.addView(iv);

            mTheme.bindImageToView(orientation, i, iv, mPreviewWidth, mPreviewHeight);
            // spacer between previews
            ImageView image = new ImageView(this);
            image.setLayoutParams(imageLp);
            mContainer.addView(image);
        }
        // drop the trailing spacer
        if (mContainer.getChildCount() > 0) {
            mContainer.removeViewAt(mContainer.getChildCount() - 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initDimens();
    }

    @Override
    protected void onDestroy() {
        if (mApplyDialog != null)
            mApplyDialog.dismiss();

        mHandler.removeMessages(MSG_APPLY_THEME_TIMEOUT);
        unregisterReceiver(mAppliedReceiver);
        super.onDestroy();
    }

    /**
     * The handler may fire after a config change; it assumes mApplyDialog was set by applyTheme.
     */
    private final int MSG_APPLY_THEME_TIMEOUT = 0;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_APPLY_THEME_TIMEOUT:
                    mApplyDialog.dismiss();
                    Toast.makeText(ThemeDetailActivity.this, R.string.theme_appling_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (mStatus) {
                case DOWNLOAD:
                    downloadTheme();
                    break;
                case DOWNLOADING:
                    break;
                case DOWNLOADED:
                    applyTheme();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Watches the download table for rows whose description equals the theme name, as set in
     * downloadTheme, and maps the newest row to a button state.
     */
    public static class ThemeDetailFragment extends Fragment implements
            LoaderManager.LoaderCallbacks<Cursor> {

        private String mIndentity = "";
        private ThemeDetailActivity mActivity = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();

            if (bundle != null) {
                mIndentity = bundle.getString("indentity", mIndentity);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            mActivity = (ThemeDetailActivity) activity;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String selection = "description == ?";
            return new CursorLoader(getActivity(), Downloads.Impl.CONTENT_URI, null,
                    selection, new String[] { String.valueOf(mActivity.mTheme.getName()) }, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int cursorCount = cursor.getCount();
            if (cursorCount == 0) {
                // With no download record, only a non-local theme in NORMAL state needs
                // downloading; any other theme is logged as a completed download so later queries
                // find it.
                if (!(mActivity.mTheme instanceof ThemeLocal)
                        && mActivity.mTheme.getThemeState() == ThemeState.NORMAL) {
                    mActivity.changeStatus(Status.DOWNLOAD);
                } else {
                    mActivity.changeStatus(Status.DOWNLOADED);
                    long id = DownloadManager.getInstance(mActivity).addCompletedDownload(
                            mActivity.mTheme.getName(), mActivity.mTheme.getName(), false,
                            "application/zip", mActivity.mTheme.getIdentity(), 1000, false);
                    DownloadManager.getInstance(mActivity).unzipDone(id);
                }
            } else {
                // Several rows can share a name; the last one decides the state.
                cursor.moveToLast();
                int statusColumn = cursor
                        .getColumnIndexOrThrow("status");
                final int status = cursor.getInt(statusColumn);
                switch (status) {
                    case 190:
                    case 192:
                    case 197:
                        mActivity.changeStatus(Status.DOWNLOADING);
                        break;
                    case 301:
                        mActivity.changeStatus(Status.DOWNLOADED);
                        if (mActivity.mTheme instanceof ThemeNet
                                && mActivity.mTheme.getThemeState() == ThemeState.NORMAL) {
                            DownloadManager.getInstance(mActivity).remove(
                                    cursor.getLong(cursor.getColumnIndex("_id")));
                        }
                        break;
                    // For status 200, a completion broadcast is sent with the row id, and the
                    // button stays in DOWNLOADING until a later status change.
                    case 200: {
                        Intent intent = new Intent("launcher.intent.action.DOWNLOAD_COMPLETE");
                        intent.putExtra("extra_download_id", cursor.getLong(cursor
                                .getColumnIndex("_id")));
                        mActivity.sendBroadcast(intent);
                        mActivity.changeStatus(Status.DOWNLOADING);
                        break;
                    }
                    default:
                        mActivity.changeStatus(Status.DOWNLOADING);
                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        // The update action is hidden during a download because selecting it starts a new one.
        if (mTheme.getThemeState() == Theme.ThemeState.UPDATE && mStatus != Status.DOWNLOADING) {
            mUpdateItem = menu.add(Menu.NONE, 3, 0, "");
            mUpdateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mUpdateItem.setIcon(R.drawable.theme_update);
        }
        if (mTheme.canDelete()) {
            MenuItem item = menu.add(Menu.NONE, 2, 0, R.string.wallpaper_delete);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(R.drawable.download_btn_del_selector);
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // While downloading, the update and delete items are routed to the default handling.
        if (mStatus == Status.DOWNLOADING) {
            result = super.onOptionsItemSelected(item);
        } else if (item.getItemId() == 3) {
            mUpdateItem.setVisible(false);
            downloadTheme();
        } else if (item.getItemId() == 2) {
            if (mTheme instanceof ThemeApk) {
                mTheme.delete(ThemeDetailActivity.this);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ThemeDetailActivity.this);
                builder.setMessage(getString(R.string.theme_delete))
                        .setNegativeButton(getString(R.string.result_cancel), null)
                        .setPositiveButton(getString(R.string.result_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Manager manager = Manager.getInstance(ThemeDetailActivity.this);
                                manager.getContentLoad(mContentType).deleteContent(mTheme);
                                finish();
                            }
                        });
                builder.show();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * This is the only place the button's text and enabled state follow mStatus. mApplyButton must
     * already be set by initDimens.
     */
    public void changeStatus(Status status) {
        mStatus = status;
        switch (mStatus) {
            case DOWNLOAD:
                mApplyButton.setText(R.string.status_download);
                mApplyButton.setEnabled(true);
                break;
            case DOWNLOADING:
                mApplyButton.setText(R.string.status_downloading);
                mApplyButton.setEnabled(false);
                break;
            case DOWNLOADED:
                mApplyButton.setText(R.string.apply);
                mApplyButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
