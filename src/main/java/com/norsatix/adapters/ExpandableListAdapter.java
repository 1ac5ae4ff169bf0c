/*
 * Backs an expandable list whose groups are main categories and whose children are strings. Every
 * child lookup goes from header position to category name to the child list held in
 * _listDataChild. Each header's name must therefore have an entry in the map, or getChild and
 * getChildrenCount throw a NullPointerException. Group rows show the name in bold. When the
 * category has an image path, Picasso loads that image after '~' in the path is replaced with a
 * fixed server base address.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.MainCategoryData;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    // child data in format of header title, child title
    public HashMap<String, List<String>> _listDataChild;

    /**
     * Sets the group order. Its names are the keys into _listDataChild, so two categories with the
     * same name share one child list.
     */
    private List<MainCategoryData> _listDataHeader; // header titles

    public ExpandableListAdapter(Context context, List<MainCategoryData> listDataHeader,
                                 HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getCategoryname())
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within one group only. Because hasStableIds returns false, the list
        // does not rely on them across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);
        // Inflates a row only when no recycled view is offered. The text is set every time, so a
        // reused view shows the right child.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getCategoryname())
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition).getCategoryname();
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = _listDataHeader.get(position).getCategoryname();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.img_item);
        // Bold and the title are applied on every call, so reused header views are fully reset.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        // A null or empty path clears the image, so a recycled header view does not show the
        // previous category's picture.
        if (_listDataHeader.get(position).getImgPathCategory() != null &&
                !_listDataHeader.get(position).getImgPathCategory().equals("")) {
            // The '~' prefix of a stored path is turned into the server base, which makes a full
            // image address. White shows while the image loads and when loading fails.
            Picasso.with(_context)
                    .load(_listDataHeader.get(position).getImgPathCategory().
                            replace("~", "http://203.0.113.10:744/aPP/"))
                    .placeholder(R.color.white)   // optional
                    .error(R.color.white)      // optional
                    .into(imgView);
        } else {
            Picasso.with(_context).cancelRequest(imgView);
            imgView.setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False means the list cannot match rows to the same data across changes by id.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
