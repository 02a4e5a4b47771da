package com.lenovo.launcher.search2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lenovo.launcher.search2.adapter.TopicAdapter;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.senior.utilities.Blur;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

/**
 * Shows topic items in a grid and snapshots a blurred copy of itself when an item is opened.
 */
public class SearchFindMoreFragment extends SearchBaseFragment {
    private ImageView blurView = null;
    private TopicAdapter mTopicAdapter;
    private final TopicTool.OnTopicDataLoadListener mTopicDataLoadListener = new TopicTool.OnTopicDataLoadListener() {

        @Override
        public void onSuccess(List<TopicBean> topics) {

            // App-type topics are removed in place through the iterator, because removing from the
            // list inside a for-each would throw.
            if (topics != null && !topics.isEmpty()) {
                Iterator<TopicBean> it = topics.iterator();
                while (it.hasNext()) {
                    if (TopicUtil.isAppItemType(it.next().type_ext)) {
                        it.remove();
                    }
                }
            }

            // A null or empty list still goes to the adapter, so the grid is cleared rather than
            // left stale.
            if (mTopicAdapter != null) {
                mTopicAdapter.swapData(topics);
            }
        }

        @Override
        public boolean needFilterInstalledItem() {
            return true;
        }

        @Override
        public int getLoadDataType() {
            return 2;
        }
    };
    /**
     * Static and soft-referenced so the next screen can read the blur while the system may still
     * reclaim the bitmap under memory pressure.
     */
    private static SoftReference<Bitmap> sBlurSnapshoot = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpListViewAndHeader(view);
    }

    public void setUpListViewAndHeader(View view) {
        blurView = (ImageView) view.findViewById(R.id.search_base_blur_view);
        GridView listView = (GridView) view.findViewById(R.id.search_base_list_view);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.search_scrollview);
        final View sourceView = view;

        // The adapter exists before the topics are asked for, so topics delivered at once are
        // shown too.
        mTopicAdapter = new TopicAdapter(getActivity(), null);
        TopicTool.checkServerTopicVersion(getActivity(), mTopicDataLoadListener);
        blurView.setVisibility(View.GONE);
        listView.setAdapter(mTopicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The snapshot must be taken before starting the next activity so it is ready when
                // that screen reads it.
                newSnapshoot(sourceView, blurView);
                startActivity(FindListActivity.createFindListIntent(getActivity(), (TopicBean) mTopicAdapter.getItem(position)));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    // Draws a scaled-down copy of the view and keeps a blurred version of it for the next screen
    public void newSnapshoot(View sourceView, ImageView targetView) {
        long starTime = System.currentTimeMillis();
        float SNAPSHOOT_SCALE = 0.1f;
        // At 0.1 scale a 1080x1920 view gives a 108x192 bitmap; a view narrower than 10 pixels
        // would give a width of 0, which createBitmap rejects.
        Bitmap snapshoot = Bitmap.createBitmap((int) (sourceView.getWidth() * SNAPSHOOT_SCALE), (int) (sourceView.getHeight() * SNAPSHOOT_SCALE),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(snapshoot);
        // Scaling the canvas makes the full-size view draw into the small bitmap.
        c.scale(SNAPSHOOT_SCALE, SNAPSHOOT_SCALE);
        sourceView.draw(c);
        sourceView.setDrawingCacheEnabled(false);
        Bitmap temp = Blur.fastblur(getActivity(), snapshoot, 15);
        sBlurSnapshoot = new SoftReference<Bitmap>(temp);
        Log.d("", "Kira - Blur time is " + (System.currentTimeMillis() - starTime));
    }

    public static Bitmap getSnapshoot() {
        // Returns null both when no snapshot was taken and when the soft reference has been
        // cleared.
        return sBlurSnapshoot == null ? null : sBlurSnapshoot.get();
    }

    public static void clearSnapshoot() {
        sBlurSnapshoot = null;
    }

    @Override
    public void onResume() {
        // Coming back to this screen drops the old blur, so every item click takes a fresh one.
        clearSnapshoot();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSnapshoot();
    }

}
