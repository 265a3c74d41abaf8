/*
 * Drives an inventory count grid in which each row shows an item's part number and description and
 * an editable count field. Text typed into that field is written back into the item's
 * InventoryCount. InventoryCountAdapterItem pairs an inventory item's display text with its count
 * entry and a previous count. InventoryCountAdapterItems is a list of these: it loads previous
 * counts from an InventoryCountHeader once, and countValidated later compares them with the
 * entered counts. countValidated sets each item's mismatch flag, and getView paints flagged rows
 * red and the rest royal blue, so mismatches appear once rows are bound again.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.business.InventoryCount;
import com.seltedex.business.InventoryCountHeader;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Log;
import com.seltedex.business.WDecimal;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class InventoryCountAdapter extends ArrayAdapter<InventoryCountAdapter.InventoryCountAdapterItem> {

    private Activity activity;

    /**
     * Backing list for getCount, getItem and getView; setInventoryCountItems replaces this
     * reference.
     */
    private ArrayList<InventoryCountAdapterItem> gridentries;

    /**
     * Caches a row's views together with the item it is bound to. The text watcher writes entered
     * counts into that item.
     */
    public static class InventoryCountGridViewHolder {
        public InventoryCountAdapterItem invCountinfo;
        public TextView invPartNum;
        public TextView invDesc;
        public EditText invCountEntry;
    }

    public InventoryCountAdapter(Activity activity, int textViewResourceId,
                                 ArrayList<InventoryCountAdapterItem> gridentries) {
        // textViewResourceId only reaches the superclass. getView always inflates
        // inventorycountgrid, which must contain inventory_count_partnum, inventory_count_desc and
        // inventory_count_qty.
        super(activity, textViewResourceId, gridentries);
        this.gridentries = gridentries;
        this.activity = activity;

    }

    @Override
    public View getView(int cl_position, View convertView, ViewGroup parent) {
        View grv = convertView;
        InventoryCountGridViewHolder gridholder;
        if (grv == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            grv = vi.inflate(R.layout.inventorycountgrid, null);
            gridholder = new InventoryCountGridViewHolder();
            gridholder.invPartNum = (TextView) grv.findViewById(R.id.inventory_count_partnum);
            gridholder.invDesc = (TextView) grv.findViewById(R.id.inventory_count_desc);
            gridholder.invCountEntry = (EditText) grv.findViewById(R.id.inventory_count_qty);

            // Final copy for the anonymous watcher. The watcher reads holder.invCountinfo on each
            // change, so it writes to whatever item the row is bound to at that moment, not the
            // one bound when the row was inflated.
            final InventoryCountGridViewHolder holder = gridholder;

            // store the entered amount on the bound count item whenever the text changes
            gridholder.invCountEntry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Non-empty text is turned into a WDecimal, so typing "12" stores new
                    // WDecimal("12"). Empty text stores new WDecimal().
                    if (holder.invCountEntry.length() > 0) {
                        holder.invCountinfo.getInvCountItem().setInventoryCountAmount(
                                new WDecimal(holder.invCountEntry.getText().toString()));
                    } else {
                        holder.invCountinfo.getInvCountItem().setInventoryCountAmount(new WDecimal());
                    }
                }
            });
            grv.setTag(gridholder);
        } else {

            gridholder = (InventoryCountGridViewHolder) grv.getTag();
        }

        // Each bind rewrites the text, the count field and the background, since a recycled row
        // may still show another item.
        final InventoryCountAdapterItem grcustom = gridentries.get(cl_position);
        if (grcustom != null) {
            // This must be assigned before the setText calls below. Those calls fire the watcher,
            // which writes the field text into invCountinfo, so assigning later would write this
            // row's text into the previously bound item.
            gridholder.invCountinfo = grcustom;
            Log.d("Adapter", "Position " + gridholder.invCountinfo.getInvItemPartNum() + " " +
                    cl_position + " " + gridholder.invCountinfo.toString());
            gridholder.invPartNum.setText(grcustom.getInvItemPartNum());
            gridholder.invDesc.setText(grcustom.getInvItemPartDesc());
            // An amount that does not equal 0.0 is shown through toStringTrimZeroes; otherwise the
            // field is cleared. Clearing also fires the watcher, which stores new WDecimal() for
            // this item.
            if (!gridholder.invCountinfo.getInvCountItem().getInventoryCountAmount().equals(0.0)) {
                gridholder.invCountEntry.setText(
                        gridholder.invCountinfo.getInvCountItem().getInventoryCountAmount()
                                .toStringTrimZeroes());
            } else {
                gridholder.invCountEntry.setText("");
            }

            // The background is rebuilt on every bind because the mismatch flag can change between
            // binds, for example after countValidated runs.
            if (grcustom.isPrevcountMismatch()) {
                GradientColor gd_sale = (GradientColor) Gradients.AllGradients().get(GradientColors.Red);
                GradientDrawable bkg_count = Gradients.newGradientShape(
                        GradientDrawable.Orientation.BL_TR,
                        5.0f, 5.0f, 1, gd_sale.getColorC(),
                        new int[]{gd_sale.getColorE(), gd_sale.getColorC(), gd_sale.getColorD(),
                                gd_sale.getColorD(), gd_sale.getColorC(), gd_sale.getColorE()});
                grv.setBackgroundDrawable(bkg_count);

            } else {
                GradientColor gd_sale = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                GradientDrawable bkg_count = Gradients.newGradientShape(
                        GradientDrawable.Orientation.BL_TR,
                        5.0f, 5.0f, 1, gd_sale.getColorC(),
                        new int[]{gd_sale.getColorE(), gd_sale.getColorC(), gd_sale.getColorD(),
                                gd_sale.getColorD(), gd_sale.getColorC(), gd_sale.getColorE()});
                grv.setBackgroundDrawable(bkg_count);

            }
        }

        return grv;

    }

    /**
     * Reads gridentries, so the count follows setInventoryCountItems.
     */
    @Override
    public int getCount() {
        return gridentries.size();
    }

    @Override
    public InventoryCountAdapterItem getItem(int position) {
        return gridentries.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the passed list itself rather than a copy, then notifies so the grid binds its rows
     * again.
     */
    public void setInventoryCountItems(ArrayList<InventoryCountAdapterItem> freshGridEntries) {
        this.gridentries = freshGridEntries;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; edits made through it show after the next
     * notifyDataSetChanged.
     */
    public ArrayList<InventoryCountAdapterItem> getItems() {
        return this.gridentries;
    }

    /**
     * List of grid items that can take previous counts from a header once and then validate
     * entered counts against them.
     */
    public static class InventoryCountAdapterItems extends ArrayList<InventoryCountAdapterItem> {
        private static final long serialVersionUID = 6593818212455179236L;

        /**
         * Set once setPreviousCounts has done a matching pass; while it is true, later calls to
         * setPreviousCounts do nothing.
         */
        private boolean _prevCountLoaded = false;

        public InventoryCountAdapterItems() {
        }

        /**
         * Sets the previous count
         */
        public void setPreviousCounts(InventoryCountHeader previousCount){

            //if we have something in our lists.. and we have a header with counted items.. we should match.
            if(this.size() > 0 && !this.isPreviousCountLoaded() &&
                    previousCount.getCountedItems().size() > 0){

                // Keys are inventory ids as strings. If the header counts the same id twice, the
                // later amount wins: entries (id 7, 5) then (id 7, 3) leave 7 mapped to 3.
                Map<String, WDecimal> matchItems = new TreeMap<String, WDecimal>();
                for(InventoryCount countedItems : previousCount.getCountedItems()){
                    matchItems.put(countedItems.getInventoryID().toString(),
                                new WDecimal(countedItems.getInventoryCountAmount()));
                }

                for(InventoryCountAdapterItem itemToCount : this){
                    //check if this count item's invID is in map, then set the previous count ours.
                    try{
                        // An item whose id has no entry keeps its earlier prevCount and
                        // prevCountSet. An exception while matching one item, such as from a null
                        // inventory id, skips that item and the loop goes on.
                        if( matchItems.get(itemToCount.getInvCountItem().getInventoryID().toString()) != null)
                        {
                            itemToCount.setPrevCount(matchItems.get(itemToCount.getInvCountItem().getInventoryID().toString()));
                            itemToCount.setPrevCountSet(true);
                            Log.d("InvCountAdapterPrevMatch", "match num / qty: " + itemToCount._invItemPartNum + " " + itemToCount.getPrevCount().toString());
                        }
                    } catch (Exception e) {

                    }
                }

                // Set only when the guard above passed, so a call made with an empty list or an
                // empty header can be repeated later.
                _prevCountLoaded = true;

            }
        }

        /**
         * Identifies whether previous count setup was done or not.
         *
         * @return whether or not the previous count values were loaded into the gridview.
         */
        public boolean isPreviousCountLoaded() {
            return _prevCountLoaded;
        }

        /**
         * This will validate the count and flag each mismatch and say whether all match or not.
         * @return boolean as to whether sheet can be submitted as valid.
         */
        public boolean countValidated() {
            //set an iterating boolean variable to pass.
            boolean result = true;

            //iterate over each inventory Count Item in our list.

            for (InventoryCountAdapterItem currCount : this) {

                //only items with a previous count are compared.

                if ( currCount.isPrevCountSet() ) {

                    // Compares with WDecimal.equals against the amount currently entered. A
                    // previous count of 5 with 3 entered sets the flag and makes the result false;
                    // 5 with 5 entered clears a flag left by an earlier run.
                    if ( !currCount.getPrevCount().equals(currCount.getInvCountItem().
                            getInventoryCountAmount()) ) {
                        //there was a mismatch... set flag, we failed to pass all counts.
                        result = false;
                        currCount.setPrevcountMismatch(true);
                    } else {
                        //this was matching... let's go ahead and reset the mismatch flag.
                        currCount.setPrevcountMismatch(false);
                    }

                }
            }

            // True when no item that has a previous count mismatches, which includes an empty list
            // and a list with no previous counts set.
            return result;


        }


    }


    /**
     * Row model for the grid: display text taken from an InventoryItem, the InventoryCount the row
     * edits, and the previous-count state used by InventoryCountAdapterItems.
     */
    public static class InventoryCountAdapterItem {

        /**
         * Construct new adapter item from an inventory item and its count entry.
         *
         * @param invItem      inventory item supplying part number and description.
         * @param invCountItem count entry for the item.
         */
        public InventoryCountAdapterItem(InventoryItem invItem, InventoryCount invCountItem) {
            // prevCount starts as new WDecimal() with prevCountSet false, so countValidated skips
            // this item until setPreviousCounts matches its id.
            setInvItemPartNum(invItem.getPartNumber());
            setInvItemPartDesc(invItem.getDescription());
            _invCountItem  = invCountItem;
            setPrevCount(new WDecimal());
            setPrevCountSet(false);
            setPrevcountMismatch(false);
        }

        /* From invcountitem */
        private InventoryCount _invCountItem;

        /**
         * Returns the same InventoryCount object given to the constructor or setter, so counts
         * entered in the grid reach the caller's object.
         */
        public InventoryCount getInvCountItem() {
            return _invCountItem;
        }

        public void setInvCountItem(InventoryCount _invCountItem) {
            this._invCountItem = _invCountItem;
        }

        /* Previous count set.. */

        private WDecimal _prevCount;
        /**
         * True only after setPreviousCounts found this item's id; countValidated compares only
         * items where it is set.
         */
        private boolean _prevCountSet;
        /**
         * Written by countValidated and read by getView to choose the red background.
         */
        private boolean _prevcountMismatch;


        /**
         * Returns a new WDecimal object built from the stored value on every call.
         */
        public WDecimal getPrevCount() {
            return new WDecimal(_prevCount);
        }

        /**
         * Stores a new WDecimal object built from the argument rather than the argument itself.
         */
        public void setPrevCount(WDecimal prevCount) {
            this._prevCount = new WDecimal(prevCount);
        }

        /* The scannable item */

        private String _invItemPartNum;
        private String _invItemPartDesc;

        public String getInvItemPartNum () {
            return _invItemPartNum;
        }

        public void setInvItemPartNum(String invItemPartNum) {
            this._invItemPartNum = invItemPartNum;
        }

        public String getInvItemPartDesc() {
            return _invItemPartDesc;
        }

        public void setInvItemPartDesc(String _invItemPartDesc) {
            this._invItemPartDesc = _invItemPartDesc;
        }

        public boolean isPrevCountSet() {
            return _prevCountSet;
        }

        public void setPrevCountSet(boolean _prevCountSet) {
            this._prevCountSet = _prevCountSet;
        }

        public boolean isPrevcountMismatch() {
            return _prevcountMismatch;
        }

        public void setPrevcountMismatch(boolean _prevcountMismatch) {
            this._prevcountMismatch = _prevcountMismatch;
        }


    }

}
