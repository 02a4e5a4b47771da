/*
 * Holds network loading behind a mobile-data prompt. chooseView(0) reads a stored flag: "ok" loads
 * through the parent, and anything else shows an uncancellable dialog. Agreeing stores "ok" and
 * calls chooseView(0) again, which now loads. Declining leaves the flag as it is and moves the
 * pager to page 0. setUserVisibleHint shows or dismisses a pending dialog as the page becomes
 * visible or hidden.
 */
package com.lenovo.launcher.theme;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lenovo.launcher.theme.data.DataSaver;
import com.lenovo.launcher.theme.ui.TableViewPager;
import com.lenovo.launcherhdmarket.R;

public class FragmentWallpaperNetProject extends FragmentWallpaperNet {
	private final String TAG = "FragmentWallpaperNetProject";

	private AlertDialog mAlerDialog;
	private DataSaver mDataSaver;

	private final String NETWORK_TRAFFIC = "network_traffic";
	private final String NETWORK_TRAFFIC_CANCEL = "cancel";
	private final String NETWORK_TRAFFIC_OK = "ok";

	public FragmentWallpaperNetProject() {
	}

	@Override
	public void setUserVisibleHint(boolean is) {
		super.setUserVisibleHint(is);
		if (mAlerDialog != null) {
			if (getUserVisibleHint()) {
				// A missing key defaults to "cancel", so the prompt keeps appearing until the user
				// agrees.
				String status = mDataSaver.get(NETWORK_TRAFFIC, NETWORK_TRAFFIC_CANCEL);
				if (NETWORK_TRAFFIC_CANCEL.equals(status)) {
					mAlerDialog.show();
				} else {
					// The flag became "ok" after the dialog was built, so the dialog is dropped
					// and loading starts directly.
					mAlerDialog = null;
					super.chooseView(0);
				}
			} else {
				// Dismissed rather than cleared, so it shows again when the page becomes visible.
				mAlerDialog.dismiss();
			}
		}
	}

	@Override
	protected void chooseView(int status) {
		switch (status) {
		case 0:
			// mDataSaver is created here before any dialog exists, so setUserVisibleHint, which
			// needs a non-null mAlerDialog, always finds it set.
			if (mDataSaver == null) {
				mDataSaver = new DataSaver(getActivity());
			}

			String s = mDataSaver.get(NETWORK_TRAFFIC, NETWORK_TRAFFIC_CANCEL);
			if (NETWORK_TRAFFIC_OK.equals(s)) {
				super.chooseView(0);
			} else {
				mAlerDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.mobile_data_remind_title)
						.setMessage(R.string.mobile_data_remind_message)
						.setPositiveButton(R.string.mobile_data_remind_quite, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
                                // The stored flag is left unchanged, so the prompt comes back the
                                // next time chooseView(0) runs on this page.
                                mLoaded = false;
                                TableViewPager mTableViewPager = (TableViewPager) getActivity().findViewById(R.id.theme_table_view_pager);
                                mTableViewPager.setPageIndex(0);
							}
						}).setNegativeButton(R.string.mobile_data_remind_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								mDataSaver.put(NETWORK_TRAFFIC, NETWORK_TRAFFIC_OK);
								mAlerDialog = null;
								// mAlerDialog is cleared first so setUserVisibleHint stops showing
								// it again; this call then takes the "ok" branch.
								chooseView(0);
							}
						}).create();

				mAlerDialog.setCancelable(false);
				mAlerDialog.show();
			}
			break;
		default:
			super.chooseView(status);
		}
	}

}
