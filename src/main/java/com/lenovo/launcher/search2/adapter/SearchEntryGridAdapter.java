/*
 * Binds a list of AppBean objects to ResultAppView cells in a grid or list. updateData swaps the
 * backing list, and updateSpecialPkg pushes a download progress value straight into the visible
 * cells without rebinding them. Cells that are off screen pick up the current progress through
 * ResultAppView.updateApp when they are bound again.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.AppBean;
import com.lenovo.launcher.search2.keyword.ResultAppView;

import java.util.List;

public class SearchEntryGridAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Public and read directly by getCount, getItem and updateData, so any code that replaces it
     * changes what the adapter shows.
     */
    public List list;
    
    public SearchEntryGridAdapter(Context context,List list){
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.list=list;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this layout must be a ResultAppView, because the next line casts to that
            // type.
            convertView = inflater.inflate(R.layout.result_app_item, null);
        }
        ((ResultAppView) convertView).updateApp((AppBean) getItem(position));
        return convertView;
    }
    
    /**
     * A null list is ignored and the old data stays. This method does not call
     * notifyDataSetChanged, so callers must do that to redraw.
     */
    public void updateData(List list) {
        if (null != list) {
            this.list = list;
        }
    }
    
    /**
     * Only the rows currently on screen are touched. For example, with first 5 and last 8,
     * children 0 to 3 are checked, and each cell updates only if it is bound to pkg.
     */
    public void updateSpecialPkg(AdapterView adapterView,String pkg, int progress) {
        int first = adapterView.getFirstVisiblePosition();
        int last = adapterView.getLastVisiblePosition();
        for (int i = first; i <= last; i ++) {
            // child indices are relative to the first visible position
            View view = adapterView.getChildAt(i - first);
            // Children that are not ResultAppView, such as headers, are skipped.
            if (view instanceof ResultAppView) {
                ((ResultAppView) view).updateSpecialPkg(pkg, progress);
            }
        }
    }
}
