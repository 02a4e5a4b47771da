/*
 * Adapter for the live-wallpaper list. The constructor asks the package manager for every service
 * answering the wallpaper service action and passes that list to a LiveWallpaperLoader built with
 * this adapter, while the tile list starts empty. getView binds each tile into a wallpaper_item
 * row, showing the tile's icon as the thumbnail or, without one, the wallpaper's own icon over a
 * blank image, plus its label.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperListAdapter extends BaseAdapter implements ListAdapter {
    private final LayoutInflater inflater;
    private final PackageManager packageManager;

    /**
     * Raw list cast to LiveWallpaperTile on every read; getCount reports zero when it is null.
     */
    List tiles;

    public LiveWallpaperListAdapter(Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = ctx.getPackageManager();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);

        tiles = new ArrayList();

        LiveWallpaperLoader liveWallpaperLoader = new LiveWallpaperLoader(this, ctx);
        // The query runs on the calling thread; the services go to the loader as the single
        // element of its argument array.
        liveWallpaperLoader.execute(new List[]{services});
    }

    @Override
    public int getCount() {
        return tiles==null ? 0 : tiles.size();
    }

    @Override
    public LiveWallpaperListAdapter$LiveWallpaperTile getItem(int pos) {
        return (LiveWallpaperListAdapter$LiveWallpaperTile) tiles.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.wallpaper_item, parent, false);
        }
        // Runs for new and recycled rows alike.
        WallpaperPickerActivity.setupItemFrame((FrameLayout) view);
        LiveWallpaperListAdapter$LiveWallpaperTile wallpaperTile = (LiveWallpaperListAdapter$LiveWallpaperTile) tiles.get(pos);
        wallpaperTile.setView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.wallpaper_image);
        ImageView iconView = (ImageView) view.findViewById(R.id.wallpaper_live_icon);
        boolean hasThumbnail = wallpaperTile.icon != null;
        if (hasThumbnail) {
            imageView.setImageDrawable(wallpaperTile.icon);
            iconView.setVisibility(View.GONE);
        } else {
            // Clearing the image keeps a recycled row from still showing an earlier tile's
            // thumbnail.
            imageView.setImageDrawable(null);
            iconView.setImageDrawable(wallpaperTile.wallpaperInfo.loadIcon(packageManager));
            iconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.wallpaper_description);
        textView.setText(wallpaperTile.wallpaperInfo.loadLabel(packageManager));
        return view;
    }
}
