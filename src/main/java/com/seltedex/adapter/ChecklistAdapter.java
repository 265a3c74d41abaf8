/*
 * Binds a list of ChecklistItem entries to list rows, each showing the item's text and an icon for
 * whether it is completed. getView inflates a row only when no recycled view is passed in. It
 * caches the row's child views in a ChecklistViewHolder stored as the view's tag, and gives each
 * new row a background that changes when pressed. setItems swaps the backing list and notifies
 * observers, and getCount, getItem and getView all read that same list.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.business.ChecklistItem;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

public class ChecklistAdapter extends ArrayAdapter<ChecklistItem> {

    /**
     * Supplies the layout inflater service and resources used while building rows.
     */
    private Activity activity;

    /**
     * Backing list for getCount, getItem and getView. setItems replaces this reference, while the
     * ArrayAdapter superclass keeps the list given to the constructor.
     */
    private ArrayList<ChecklistItem> entries;

    /**
     * Layout inflated for each new row; it must contain views with ids checklist_item and
     * checklist_state.
     */
    private int viewResourceId;

    /**
     * Caches a row's child views and the item last bound to it, so recycled rows skip the
     * findViewById lookups.
     */
    public static class ChecklistViewHolder {
        public ChecklistItem checklistItem;
        public TextView itemInfo;
        public ImageView completedIndicator;
    }

    public ChecklistAdapter(Activity activity, int viewResourceId,
                      ArrayList<ChecklistItem> entries) {
        super(activity, viewResourceId, entries);
        this.entries = entries;
        this.activity = activity;
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int cl_position, View convertView, ViewGroup parent) {
        View cl_view = convertView;
        ChecklistViewHolder cl_holder;
        if (cl_view == null) {
            LayoutInflater cl_vi = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            cl_view = cl_vi.inflate(viewResourceId, null);
            cl_holder = new ChecklistViewHolder();
            cl_holder.itemInfo = (TextView) cl_view.findViewById(R.id.checklist_item);
            cl_holder.completedIndicator = (ImageView) cl_view.findViewById(R.id.checklist_state);

            // The background is built only here, for newly inflated rows, so a recycled row keeps
            // the one it already has. Royal_Blue is the resting gradient and Azure the pressed
            // one.
            GradientColor gd_invH = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
            GradientDrawable bkg_invH = Gradients.newGradientShape(
                    GradientDrawable.Orientation.TR_BL,
                    5.0f, 5.0f, 1, gd_invH.getColorC(),
                    new int[]{gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE(),
                            gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE()});
            GradientColor gd_invHActivated = (GradientColor) Gradients.AllGradients().get(GradientColors.Azure);
            GradientDrawable bkg_invHActivated = Gradients.newGradientShape(
                    GradientDrawable.Orientation.TR_BL,
                    5.0f, 5.0f, 1, gd_invHActivated.getColorC(),
                    new int[]{gd_invHActivated.getColorD(), gd_invHActivated.getColorC(),
                            gd_invHActivated.getColorE(), gd_invHActivated.getColorD(),
                            gd_invHActivated.getColorC(), gd_invHActivated.getColorE()});

            // pressed rows get the highlighted gradient, all others the default one
            StateListDrawable grv_state = new StateListDrawable();
            grv_state.addState(new int[]{android.R.attr.state_pressed}, bkg_invHActivated);
            // An empty state set matches every state, and StateListDrawable uses the first
            // matching entry, so this default must be added after the pressed entry or it would
            // hide it.
            grv_state.addState(new int[]{}, bkg_invH);
            // When the pressed state ends, the highlight fades out over the platform's medium
            // animation time.
            grv_state.setExitFadeDuration(
                    activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            cl_view.setBackgroundDrawable(grv_state);

            // The holder is stored as the tag so the recycled-view branch can fetch it instead of
            // searching the view again.
            cl_view.setTag(cl_holder);
        } else {

            cl_holder = (ChecklistViewHolder) cl_view.getTag();
        }

        // Text and icon are set on every bind because a recycled row may still show another item.
        // A null entry skips this step.
        final ChecklistItem custom = entries.get(cl_position);
        if (custom != null) {
            cl_holder.checklistItem = custom;
            cl_holder.itemInfo.setText(custom.getItem());
            // A completed item gets the completed drawable, and any other item gets x_red.
            if (cl_holder.checklistItem.isCompleted()) {
                cl_holder.completedIndicator.setImageDrawable(
                        cl_view.getResources().getDrawable(R.drawable.completed));
            } else {
                cl_holder.completedIndicator.setImageDrawable(
                        cl_view.getResources().getDrawable(R.drawable.x_red));
            }
        }

        return cl_view;
    }

    /**
     * Keeps the passed list itself rather than a copy, then notifies so the attached list view
     * asks for rows again.
     */
    public void setItems(ArrayList<ChecklistItem> newItems) {
        this.entries = newItems;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes a caller makes show up here after the next
     * notifyDataSetChanged.
     */
    public ArrayList<ChecklistItem> getItems() {
        return this.entries;
    }

    /**
     * Overridden to read entries, so the count follows whatever list setItems installed.
     */
    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ChecklistItem getItem(int position) {
        return entries.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when items move or are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
