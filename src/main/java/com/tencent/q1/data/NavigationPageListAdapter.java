/*
 * Fills an expandable navigation list from the bundled raw XML resource, where each column element
 * is a group and the item elements under it are its entries. The constructor parses the document
 * once and keeps the list of columns. Every later call finds a column by its index in that list
 * and queries its items again. Each entry shows its name attribute, plus an icon found by treating
 * its icon attribute as a drawable resource name.
 */
package com.tencent.q1.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.q1.R;
import com.tencent.q1.SkinActivity;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationPageListAdapter extends BaseExpandableListAdapter {

    /**
     * Column elements in document order. getElementsByTagName searches all descendants of the
     * root, not only its direct children.
     */
    private NodeList nodelist;

    Activity activity;

    /**
     * The activity must be a SkinActivity, since getChildView casts it to read the skin name.
     */
    public NavigationPageListAdapter(Activity activity) {
        this.activity = activity;
        try {
            InputStream in = activity.getResources().openRawResource(R.raw.navigation);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dom = factory.newDocumentBuilder();
            Document d = dom.parse(in);
            Element root = d.getDocumentElement();
            // If opening or parsing the resource throws, the exception is swallowed and nodelist
            // keeps its previous value.
            nodelist = root.getElementsByTagName("column");
        } catch (Exception e) {
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Items are all item descendants of the column, found afresh on each call, so a child
        // position indexes that result.
        NodeList list = ((Element)nodelist.item(groupPosition)).getElementsByTagName("item");
        return list.item(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View childItem = null;
        if (convertView != null) {
            childItem = convertView;
        } else {
            childItem = activity.getLayoutInflater().inflate(
                    R.layout.browser_list_item_navigation, null);
        }

        TextView tv = (TextView) childItem.findViewById(R.id.name);

        NodeList list = ((Element) nodelist.item(groupPosition)).getElementsByTagName("item");
        Node node = list.item(childPosition);
        // Each item must have a name attribute. getNamedItem returns null for a missing one, and
        // the getNodeValue call on it throws.
        tv.setText(node.getAttributes().getNamedItem("name").getNodeValue());
        
        ImageView icon = (ImageView) childItem.findViewById(R.id.icon);
        String currentSkin=((SkinActivity)activity).getSkinName();
        // On the skin named here, icons are drawn at alpha 127.
        if("qq.skin.night".equals(currentSkin)){
        	icon.setAlpha(127);
        }
        String src = node.getAttributes().getNamedItem("icon").getNodeValue();

        // The icon attribute is a drawable name looked up in this package's resources at run time.
        // For example, an attribute value of home resolves to R.drawable.home when such a drawable
        // exists.
        int rid = activity.getResources().getIdentifier(src, "drawable", activity.getPackageName());
        icon.setImageResource(rid);
        return childItem;
    }

    public int getChildrenCount(int groupPosition) {
        // Counts every item element nested anywhere under the column, which matches the list
        // getChild and getChildView index into.
        return ((Element)nodelist.item(groupPosition)).getElementsByTagName("item").getLength();
    }

    public Object getGroup(int groupPosition) {
        return nodelist.item(groupPosition);
    }

    public int getGroupCount() {
        return nodelist.getLength();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View group = null;
        if (convertView == null) {
            group = activity.getLayoutInflater().inflate(R.layout.browser_contact_group_item, null);
        } else
            group = convertView;


        TextView tv = (TextView)group.findViewById(R.id.name);
        Node node = nodelist.item(groupPosition);
        // Each column must have a name attribute, which becomes the group header text.
        String value = node.getAttributes().getNamedItem("name").getNodeValue();
        tv.setText(value);

        ImageView indicator = (ImageView)group.findViewById(R.id.browser_indicator);
        View groupItem = group.findViewById(R.id.group_item);

        // Expanded groups use a -4 top margin and the browser expander background. Collapsed
        // groups use -1 and the folder background. Both are set each time so recycled views do not
        // keep stale styling.
        if (isExpanded) {// The drawable for group will be not the same when
                         // expanded or not.
            tv.setTextColor(activity.getResources().getColor(R.color.expander_group_expand));
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tv.getLayoutParams();
            param.topMargin = -4;
            tv.setLayoutParams(param);
            groupItem.setBackgroundResource(R.drawable.group_expander_browser);
            indicator.setImageResource(R.drawable.browser_spread);
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            param2.topMargin = -4;
            indicator.setLayoutParams(param2);
        } else {
            tv.setTextColor(activity.getResources().getColor(R.color.expander_group_folder));
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tv.getLayoutParams();
            param.topMargin = -1;
            tv.setLayoutParams(param);
            groupItem.setBackgroundResource(R.drawable.group_folder);
            indicator.setImageResource(R.drawable.browser_fold);
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            param2.topMargin = -1;
            indicator.setLayoutParams(param2);
        }

        // The last group always takes the expander background and -4 margins. Its indicator image
        // still shows the expanded or folded state.
        if (groupPosition == getGroupCount() - 1) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tv.getLayoutParams();
            param.topMargin = -4;
            tv.setLayoutParams(param);
            groupItem.setBackgroundResource(R.drawable.group_expander_browser);
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            param2.topMargin = -4;
            indicator.setLayoutParams(param2);
        }

        return group;
    }

    /**
     * Ids are plain positions, and getGroupId and getChildId both return their index argument.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
