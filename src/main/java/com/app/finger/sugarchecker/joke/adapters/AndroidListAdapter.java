/*
 * Binds a list of Help entries to list_item rows for a ListView: each row shows the entry's title
 * and an icon that Volley fetches from the entry's image URL through AppController's shared
 * ImageLoader. The adapter keeps the caller's list itself rather than a copy, so changes to that
 * list appear once the view is redrawn.
 */
package com.app.finger.sugarchecker.joke.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.app.finger.sugarchecker.joke.R;
import com.app.finger.sugarchecker.joke.model.AppController;
import com.app.finger.sugarchecker.joke.model.Help;

import java.util.ArrayList;

/**
 * A row per Help: its icon, loaded from its URL through Volley, and its title.
 */
public class AndroidListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Help> items;

    public AndroidListAdapter(Context context, ArrayList<Help> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries are reordered;
        // OfferwallTest's item click passes an id equal to the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused; every field is set again below, so a reused row
        // never keeps the previous entry's title or icon URL.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        Help help = items.get(position);
        NetworkImageView icon = convertView.findViewById(R.id.app_icon);
        icon.setImageUrl(help.getApp_urlImg(), AppController.getInstance().getImageLoader());
        ((TextView) convertView.findViewById(R.id.app_title)).setText(help.getApp_title());
        return convertView;
    }
}
