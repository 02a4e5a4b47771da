/*
 * Wraps the Umeng social SDK's like feature, keyed by a topic string. Each call fetches the
 * service for that topic and reads or changes the like state of its entity. Asynchronous calls
 * report through OnLikeChangeListener by way of SocializeListener, which holds the caller's
 * listener weakly. SocializeListener turns the network status into either a like-state callback or
 * a failure. initLike is the only path that marks results as coming from server initialization.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.WeakReference;

public final class LikeUtil {

	private LikeUtil() {

	}

	/**
	 * Reads the like status the topic's entity already holds; no listener is involved.
	 */
	public static boolean getIsLikeState(String likeTopic) {
		UMSocialService umSocialService = UMServiceFactory
				.getUMSocialService(likeTopic);
		return LIKESTATUS.LIKE == umSocialService.getEntity()
				.getLikeStatus();
	}

	public static int getLikeCount(String likeTopic) {
		UMSocialService umSocialService = UMServiceFactory
				.getUMSocialService(likeTopic);
		return umSocialService.getEntity().getLikeCount();
	}

	public static void likeChanged(Context context, String likeTopic,
			OnLikeChangeListener listener) {
		UMSocialService umSocialService = UMServiceFactory
				.getUMSocialService(likeTopic);
		umSocialService.likeChange(context, new SocializeListener(listener,
				false));
	}

	public static void postLike(Context context, String likeTopic,
			OnLikeChangeListener listener) {
		UMSocialService umSocialService = UMServiceFactory
				.getUMSocialService(likeTopic);
		umSocialService.postLike(context, new SocializeListener(listener, false));
	}

	public static void postUnlikeChanged(Context context, String likeTopic,
			OnLikeChangeListener listener) {
		UMSocialService umSocialService = UMServiceFactory
				.getUMSocialService(likeTopic);
		umSocialService
				.postUnLike(context, new SocializeListener(listener, false));
	}

	public static void initLike(Context context, String likeTopic,
			OnLikeChangeListener listener) {
		UMSocialService umSocialService = UMServiceFactory
				.getUMSocialService(likeTopic);
		// Skips the request when the entity is already initialized, and the listener then receives
		// no callback at all.
		if (!umSocialService.getEntity().mInitialized) {
			umSocialService.initEntity(context, new SocializeListener(listener,
					true));
		}
	}

	public static interface OnLikeChangeListener {
		public void onStart();

		public void onLikeChanged(boolean fromServerInit, boolean isLiked,
				int likeCounts);

		public void onFailure();
	}

	static {
		// Runs once when the class loads and turns on the SDK's debug mode and logging for the
		// whole process.
		SocializeConstants.DEBUG_MODE = true;
		com.umeng.socialize.utils.Log.LOG = true;
	}

	private static class SocializeListener implements SocializeListeners.SocializeClientListener {

		/**
		 * Weak reference: if nothing else holds the caller's listener, it can be collected, and
		 * later callbacks are then dropped without notice.
		 */
		private WeakReference<OnLikeChangeListener> listener;
		private boolean mFromServerInit;

		public SocializeListener(OnLikeChangeListener listener,
				boolean fromServerInit) {
			this.listener = new WeakReference<OnLikeChangeListener>(listener);
			this.mFromServerInit = fromServerInit;
		}

		@Override
		public void onStart() {
			if (listener != null && listener.get() != null) {
				listener.get().onStart();
			}
		}

		@Override
		public void onComplete(int netStatus, SocializeEntity socializeEntity) {
			if (listener != null && listener.get() != null) {
				// Only status 200 counts as success; any other status calls onFailure without
				// reading the entity.
				if (netStatus == 200) {
					boolean isLiked = LIKESTATUS.LIKE == socializeEntity.getLikeStatus();
					int likeCount = socializeEntity.getLikeCount();

					listener.get().onLikeChanged(mFromServerInit, isLiked,
							likeCount);
				} else {
					listener.get().onFailure();
				}

			}
		}

	}
}
