/*
 * Shows one media image as a card, with either a link button or the like control over it.
 * __updateTopicView reads the item's link prefix through splitProtocol, which resets the reused
 * link button and the like control's position and returns whether a link applies. Both overlays
 * then stay hidden until the image loads, and the Picasso callback shows either the link button or
 * the like control. The link button opens the stripped link through a chooser and reports an
 * event.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcher.search2.bean.FilmItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.ui.BackgroundImageView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.squareup.picasso.Callback;

public class TopicFilmView extends BaseCardView {
    BackgroundImageView mFilmImage;
    private TextView mLinkView;

    public TopicFilmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_film_view, this);
        mFilmImage = (BackgroundImageView) findViewById(R.id.search_film_img);
        mLinkView = (TextView) findViewById(R.id.search_film_link);
        setContentPadding(0, 0, 0, 0);
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        FilmItemBean film = (FilmItemBean) itemBeanWrapper;
        boolean showLink = false;
        // Any exception while parsing, e.g. a null link, leaves showLink false, so the like
        // control appears after the image loads.
        try {
            showLink = splitProtocol(film);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hidden here even if splitProtocol has just made them visible, so nothing is shown over
        // an image that has not loaded.
        mLinkView.setVisibility(INVISIBLE);
        mLikeView.setVisibility(INVISIBLE);

        final boolean showLinkFinal = showLink;
        PicassoUtil.gen(getContext()).load(film.url).fit().centerCrop().into(mFilmImage.getImage(), new Callback() {
            @Override
            public void onSuccess() {
                if (showLinkFinal) {
                    mLinkView.setVisibility(VISIBLE);
                } else {
                    mLikeView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onError() {
                // If the load fails, neither overlay appears.
                mLinkView.setVisibility(INVISIBLE);
                mLikeView.setVisibility(INVISIBLE);
            }
        });
    }

    private boolean splitProtocol(FilmItemBean bean) {

        boolean showLink = false;
        final String title = String.valueOf(bean.title);
        final String link = bean.link;
        mLinkView.setVisibility(INVISIBLE);
        mLinkView.setText(null);
        mLinkView.setOnClickListener(null);
        openLike();
        // Reused views keep the layout rules from the previous bind, so the like control is reset
        // to right-aligned (addRule with 0 clears the centring) before the prefix can change it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLikeView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLikeView.setLayoutParams(params);
        // Prefixes are matched as plain text, and the first six characters are dropped: the
        // five-letter word plus one separator, e.g. movie:abc opens abc.
        if (link.startsWith("movie")) {
            showLink = true;
            mLinkView.setBackgroundResource(R.drawable.search_btn_link_movie_background);
            mLinkView.setOnClickListener(new ActionListener(title+"_去看", link.substring(6)));
            mLinkView.setVisibility(VISIBLE);
            closeLike();
        } else if (link.startsWith("music")) {
            showLink = true;
            mLinkView.setBackgroundResource(R.drawable.search_btn_link_music_background);
            mLinkView.setOnClickListener(new ActionListener(title+"_去听", link.substring(6)));
            mLinkView.setVisibility(VISIBLE);
            closeLike();
        } else if (link.startsWith("center")) {
            showLink = false;
            mLinkView.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams new_params = (RelativeLayout.LayoutParams) mLikeView.getLayoutParams();
            new_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            new_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mLikeView.setLayoutParams(new_params);
            // 在showLink为false的时候，不需要再检查 openlike()
        }
        return showLink;
    }

    private static class ActionListener implements View.OnClickListener {
        String title;
        String url;

        public ActionListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // The link opens through a chooser with no title. NEW_TASK is set because the view's
            // context may not be an Activity. The event then records the title, e.g. title:Foo_去看.
            Intent targetIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(targetIntent);
            String state = String.format("title:%s", title);
            UmengHelper.onSwitchCommit(view.getContext(), "Find_Go_Watch_Film", state);
        }
    }
}
