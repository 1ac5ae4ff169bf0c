/*
 * Supplies the rows of a navigation drawer list, each showing a DrawerItem's icon and name. The
 * item at selectItem, fixed when the adapter is built, has both its icon and its text tinted with
 * the accent colour. The context must be an Activity, because getView casts it to get the
 * inflater.
 */
package com.norsatix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.DrawerItem;

import java.util.ArrayList;

public class DrawerItemCustomAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<DrawerItem> data = null;
    int selectItem;


    public DrawerItemCustomAdapter(Context mContext, ArrayList<DrawerItem> data,int selectItem) {
        this.mContext = mContext;
        this.data = data;
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A fresh row is inflated on every call and convertView is ignored. No accent tint from an
        // earlier selected row can carry over, so non-selected rows need no reset.
        View listItem = inflater.inflate(R.layout.listview_item_row, parent, false);

        ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = listItem.findViewById(R.id.textViewName);

        DrawerItem folder = data.get(position);
        imageViewIcon.setImageResource(folder.icon);
        textViewName.setText(folder.name);

        if(selectItem == position)
        {
            imageViewIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent));
            textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

        return listItem;
    }


}
