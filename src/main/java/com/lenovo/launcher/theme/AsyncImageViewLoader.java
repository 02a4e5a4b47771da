/*
 * Loads images into ImageViews on background tasks, sharing bitmaps through LazyCache.cache()
 * under a caller-chosen key. Subclasses supply the actual decode in the abstract loadDrawable,
 * which runs off the main thread. The public loadDrawable either shows a cached bitmap at once, or
 * shows the error resource as a placeholder, tags the view with a container pointing to a new
 * task, and starts that task. A finished task draws only if the view's tag still leads back to it,
 * so a view reused for another key does not receive a stale image.
 */
package com.lenovo.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class AsyncImageViewLoader<E> {
    private static final String TAG = "AsyncImageViewLoader";

    protected abstract Drawable loadDrawable(E data, int width, int height);

    public void loadDrawable(String key, E data, ImageView image,
            int errorResID, int width, int height) {
        // On a hit, any task still pending for this view is cancelled and its tag cleared, so its
        // later result cannot overwrite the cached bitmap.
        Bitmap bitmap = (Bitmap) LazyCache.cache().get(key);
        if (bitmap != null) {
            log("Hit cached : " + key + " bitmap :" + bitmap);
            removePotentialWork(key, image);
            image.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(key, image)) {
            AsyncDrawableTask task = new AsyncDrawableTask(image, data,
                    errorResID, width, height, errorResID);
            AsyncDrawableTaskContainer asyncAsyncDrawableTaskContainer = new AsyncDrawableTaskContainer(
                    task);
            image.setImageResource(errorResID);
            image.setTag(asyncAsyncDrawableTaskContainer);
            task.execute(key);
        } else {
            log("!cancelPotentialWork");
        }
    }

    private boolean cancelPotentialWork(String key, ImageView imageView) {
        boolean cancelTask = true;
        AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
        if (asyncDrawableTask != null) {
            log("Potential key: " + asyncDrawableTask.mKey + " current key: "
                    + key);
            // mKey is filled in only when doInBackground starts, so a task still waiting to run
            // has a null key and is replaced even if it was queued for the same key.
            if (asyncDrawableTask.mKey == null
                    || !asyncDrawableTask.mKey.equals(key)) {
                asyncDrawableTask.cancel(true);
            } else {
                cancelTask = false;
            }
        }
        return cancelTask;
    }

    private AsyncDrawableTask getAsyncDrawableTask(ImageView imageView) {
        if (imageView != null) {
            Object obj = imageView.getTag();
            // A tag of any other type, or a container whose task has been garbage collected,
            // counts as no pending work.
            if (obj != null && obj instanceof AsyncImageViewLoader.AsyncDrawableTaskContainer) {
                AsyncDrawableTaskContainer asyncAsyncDrawableTaskContainer = (AsyncDrawableTaskContainer) obj;
                return asyncAsyncDrawableTaskContainer.getAsyncDrawableTask();
            }
        }
        return null;
    }

    private void removePotentialWork(String key, ImageView imageView) {
        AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
        if (asyncDrawableTask != null) {
            asyncDrawableTask.cancel(true);
            imageView.setTag(null);
        }
    }

    public void clear() {
        LazyCache.cache().evictAll();
    }

    private void log(String outString) {
    }

    class AsyncDrawableTaskContainer {
        private final WeakReference<AsyncDrawableTask> asyncAsyncDrawableTaskReference;

        public AsyncDrawableTaskContainer(
                AsyncDrawableTask asyncDrawableTask) {
            // The view keeps only a weak link to its task, so the tag alone does not hold the task
            // alive.
            asyncAsyncDrawableTaskReference = new WeakReference<AsyncDrawableTask>(
                    asyncDrawableTask);
        }

        public AsyncDrawableTask getAsyncDrawableTask() {
            return asyncAsyncDrawableTaskReference.get();
        }
    }

    class AsyncDrawableTask extends AsyncTask<String, Integer, Drawable> {
        protected String mKey = null;
        protected E mData;
        private final WeakReference<ImageView> mImageViewReference;
        protected int mWidth;
        protected int mHeight;
        protected int mErrorResID;

        public AsyncDrawableTask(ImageView imageView, E data, int errorResID,
                int width, int height, int errorRes) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mWidth = width;
            mHeight = height;
            mErrorResID = errorRes;
        }

        @Override
        protected Drawable doInBackground(String... args) {
            mKey = args[0];
            Drawable drawable = loadDrawable(mData, mWidth, mHeight);
            // Only bitmap-backed drawables are cached, and an existing entry for the key is never
            // replaced; other drawable types are shown but loaded again on the next request.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && LazyCache.cache().get(mKey) == null) {
                    LazyCache.cache().put(mKey, bitmap);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (isCancelled()) {
                log("Cancelled");
            } else {
            	log("mImageViewReference " + mImageViewReference);
              if (mImageViewReference != null) {
                 ImageView imageView = mImageViewReference.get();
                 if (drawable != null) {
                   AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
                   // Comparing against the view's current task skips the result when the view was
                   // handed to another load in the meantime, or when the view has been collected.
                   if (imageView != null && this == asyncDrawableTask) {
                      imageView.setImageDrawable(drawable);
                   }
                 } else {
                   log("Error happen, need to set error drawable.");
                   // A null result puts the error resource back on any view that is still live;
                   // the view's tag is not compared on this path.
                   if (imageView != null) {
                       log("set ErrorResID");

                      imageView.setImageResource(mErrorResID);
                   }
                 }
               }
            }
        }

    }
}
