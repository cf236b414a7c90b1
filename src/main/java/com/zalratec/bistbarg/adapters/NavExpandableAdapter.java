/*
 * Builds the drawer's two-level list: groups are read from groupTitles by position, and each
 * group's children are found by using its title as the key into childrenMap. groupIcons is indexed
 * by the same group position, so it needs at least as many entries as there are titles. A title
 * with no entry in the map gets no children. Ids are plain positions and hasStableIds returns
 * false, so ids follow positions rather than entries.
 */
package com.zalratec.bistbarg.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.bistbarg.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the navigation drawer list: each group is an icon and a title, and its children (the
 * subscribed categories) are kept by group title.
 */
public class NavExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> groupTitles;
    /**
     * Keyed by group title, so two groups with the same title would share one child list.
     */
    private final HashMap<String, List<String>> childrenMap;
    private final int[] groupIcons;
    private final Typeface farsiTypeFace;

    public NavExpandableAdapter(Context context, List<String> groupTitles,
                                HashMap<String, List<String>> childrenMap, int[] groupIcons) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childrenMap = childrenMap;
        this.groupIcons = groupIcons;
        this.farsiTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf");
    }

    public String getGroupTitle(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    public String getChildName(int groupPosition, int childPosition) {
        // There is no check for a missing map entry here, so the child position must be below
        // getChildrenCount, which is 0 for a title that has no entry.
        return childrenMap.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = childrenMap.get(groupTitles.get(groupPosition));
        // A title missing from the map counts as zero children. For example, a group whose title
        // has no list yields 0 here instead of throwing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildName(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_group, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.ivNavGroupIcon);
        TextView title = (TextView) convertView.findViewById(R.id.tvNavGroupTitle);
        // Icons line up with titles by index: group 2 shows groupIcons[2] next to
        // groupTitles.get(2).
        icon.setImageResource(groupIcons[groupPosition]);
        title.setTypeface(farsiTypeFace);
        title.setText(getGroupTitle(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_child, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tvNavChildName);
        name.setTypeface(farsiTypeFace);
        name.setText(getChildName(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is clickable, so a tap on any subscribed category reaches the list's
        // child click handling.
        return true;
    }
}
