/*
 * Feeds an expandable list in which each group is a host name and each child is a discovered
 * server entry under that name. Group keys are kept in a list for order, and the entries are kept
 * in a map keyed by the same names. addEntry keeps the two in step, runs on the UI thread and
 * notifies the list after each real change. The view methods read items back through getChild and
 * animate each row in a direction chosen by comparing its position with the last one drawn.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SAExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Group order and the map keys below are filled together in addEntry, so each title has a
     * matching, non-empty item list.
     */
    private List<String> expandableListHostnameTitle;
    private HashMap<String, List<SAServerItem>> expandableListServeritemsDetail;
    /**
     * These hold the last drawn positions and are used to pick the slide direction. lastPosition
     * is shared by the children of all groups and compares only child positions.
     */
    private int lastPosition = -1;
    private int lastGroupPosition = -1;

    public SAExpandableListViewAdapter(Context context) {
        this.context = context;
        this.expandableListHostnameTitle = new ArrayList<>();
        this.expandableListServeritemsDetail = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        return this.expandableListHostnameTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the group's title in the map; getGroupView also relies on each list having at
        // least one item.
        return this.expandableListServeritemsDetail.get(this.expandableListHostnameTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.expandableListHostnameTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.expandableListServeritemsDetail.get(this.expandableListHostnameTitle.get(groupPosition)).get(childPosition);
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The heading text comes from the first item's host info, not from the group key.
        String hostName = (((SAServerItem) getChild(groupPosition, 0)).getHostInfo().getUiListViewHostName());
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            convertView = layoutInflater.inflate(R.layout.exlistview_hostname_header, parent, false);
        }

        TextView textViewList = (TextView) convertView.findViewById(R.id.listTitle);
        textViewList.setTypeface(null, Typeface.BOLD);
        textViewList.setText(hostName);

        /** Change Animation depending on their ParentID **/
        Animation animation = AnimationUtils.loadAnimation(this.context, (groupPosition > lastGroupPosition) ? R.anim.up_from_bottom : R.anim.bottom_from_top);
        // Direction example: after group 2 is drawn, drawing group 3 slides up from the bottom,
        // while drawing group 1 next uses the other animation.
        convertView.startAnimation(animation);
        lastGroupPosition = groupPosition;

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String ipWithTitleIncluded = (((SAServerItem) getChild(groupPosition, childPosition)).getIP());

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            convertView = layoutInflater.inflate(R.layout.exlistview_sitem_details, parent, false);
        }

        TextView expandedListTextView = (TextView) convertView.findViewById(R.id.expandedListItemText);
        String text = context.getString(R.string.discoveryConnectionText) + ipWithTitleIncluded;
        SpannableString contentIcon = new SpannableString(text);
        // Underlines the whole row text, from index 0 to its full length.
        contentIcon.setSpan(new UnderlineSpan(), 0, contentIcon.length(), 0);
        expandedListTextView.setText(contentIcon); // UI/ListView text

        /** Change Animation depending on their ID or their Position **/
        Animation animation = AnimationUtils.loadAnimation(this.context, (childPosition > lastPosition) ? R.anim.up_from_bottom : R.anim.bottom_from_top);
        // Child rows pick their animation the same way, e.g. position 4 drawn after position 2
        // slides up from the bottom.
        convertView.startAnimation(animation);
        lastPosition = childPosition;

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the adapter's live map and list rather than copies, so changes made through them
     * show only after notifyDataSetChanged.
     */
    public HashMap<String, List<SAServerItem>> getHashMap() {
        return this.expandableListServeritemsDetail;
    }

    public List<String> getKeyList() {
        return this.expandableListHostnameTitle;
    }

    /**
     * Adds a server item on the UI thread, grouped by its host name.
     * An item whose IP is already listed under that host name is ignored.
     */

    public void addEntry(final SAServerItem entry) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((Activity) SAExpandableListViewAdapter.this.context).findViewById(R.id.tvCDS).setVisibility(View.INVISIBLE);

                // tvCDS is hidden above on every call, even when the entry turns out to be a
                // duplicate.
                boolean doesHostNameExists = false;
                boolean doesHostIpExists = false;
                List<SAServerItem> newServerItems = new ArrayList<>();
                int i;


                // A linear search of the group titles by exact, case-sensitive name.
                for (i = 0; i < expandableListHostnameTitle.size(); i++) {
                    if (expandableListHostnameTitle.get(i).equals(entry.getName())) {
                        doesHostNameExists = true;
                        break;
                    }
                }

                if (doesHostNameExists) {
                    List<SAServerItem> serverItems = expandableListServeritemsDetail.get(entry.getName());
                    for (SAServerItem serverItem : serverItems) {
                        // IPs are compared with equals only within this host's list, so the same
                        // IP under another host name is still added to that host's group.
                        if (serverItem.getIP().equals(entry.getIP())) {
                            doesHostIpExists = true;
                            break;
                        }
                    }

                    if (!doesHostIpExists) {
                        serverItems.add(entry);
                        newServerItems = serverItems;
                        // serverItems is the list already stored in the map, so the remove and put
                        // store the same list again under the same key.
                        expandableListServeritemsDetail.remove(entry.getName());
                        expandableListServeritemsDetail.put(entry.getName(), newServerItems);
                        notifyDataSetChanged();
                    }

                } else {
                    // A new host adds its title and a one-item list together, which keeps
                    // getGroupView's read of the first item valid.
                    expandableListHostnameTitle.add(entry.getName());
                    newServerItems.add(entry);
                    expandableListServeritemsDetail.put(entry.getName(), newServerItems);
                    notifyDataSetChanged();
                }


            }
        });
    }
}
