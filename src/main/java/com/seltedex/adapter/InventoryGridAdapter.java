/*
 * Binds a list of inventory items to grid cells, reusing inflated cells through a view holder kept
 * in each cell's tag. getView fills the text fields from the item, builds an "Item N of M"
 * counter, and wraps the item in a LayoutItem. That LayoutItem is stored as the caption view's
 * tag, and its key type picks a colored, press-sensitive caption background. getCount, getItem,
 * getItemId and getItems all read the adapter's own list field, which setInventoryItems replaces
 * without touching the list handed to the superclass. Tax flag names are worked out against the
 * tax rates that are active at the moment each cell is bound.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.WindwardApplication;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.TaxFlags;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.KeyType;

import java.util.ArrayList;
import java.util.Calendar;

public class InventoryGridAdapter extends ArrayAdapter<InventoryItem> {

    private Activity activity;
    /**
     * The list read by every position-based method here. It starts as the same list passed to
     * super, but setInventoryItems replaces only this field.
     */
    private ArrayList<InventoryItem> gridentries;

    public InventoryGridAdapter(Activity a, int textViewResourceId, ArrayList<InventoryItem> entries) {
        super(a, textViewResourceId, entries);
        this.gridentries = entries;
        this.activity = a;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled cell that already carries its holder, so inflation
        // and findViewById are skipped for it.
        View grv = convertView;
        InventoryGridViewHolder gridholder;

        if (grv == null) {
            LayoutInflater gvi = (LayoutInflater) activity.getSystemService(
                    android.content.Context.LAYOUT_INFLATER_SERVICE);
            grv = gvi.inflate(R.layout.inventorygrid, null);

            gridholder = new InventoryGridViewHolder();

            //CUSTOM ITEM VIEW HOLDERS------------------------------------
            gridholder.invPartNum = (TextView) grv.findViewById(R.id.inventory_partnum);
            gridholder.invDesc = (TextView) grv.findViewById(R.id.inventory_desc);
            gridholder.invPrice = (TextView) grv.findViewById(R.id.inventory_price);
            gridholder.invCategory = (TextView) grv.findViewById(R.id.inventory_category);
            gridholder.invMiscFlag = (TextView) grv.findViewById(R.id.inventory_miscflag);
            gridholder.invTaxFlag = (TextView) grv.findViewById(R.id.inventory_taxflags);
            gridholder.invLayoutItem = (TextView) grv.findViewById(R.id.inventory_layoutitem_caption);
            gridholder.invCount = (TextView) grv.findViewById(R.id.inventory_position);

            // Storing the holder in the tag is what lets the else branch recover all eight
            // TextViews with one getTag call.
            grv.setTag(gridholder);

        } else {
            gridholder = (InventoryGridViewHolder) grv.getTag();
        }

        // A null entry skips all binding, and the cell is returned as it was inflated or recycled.
        InventoryItem grcustom = gridentries.get(position);
        if (grcustom != null) {
            WindwardApplication _app = (WindwardApplication) activity.getApplication();

            //CUSTOM ITEM VIEW HOLDERS------------------------------------
            gridholder.invPartNum.setText(grcustom.getPartNumber());
            gridholder.invDesc.setText(grcustom.getDescription());
            gridholder.invPrice.setText(grcustom.getListPrice().toStringDollarSign());
            gridholder.invCategory.setText(Integer.toString(grcustom.getCategoryId()));
            gridholder.invMiscFlag.setText(grcustom.getMiscItemFlag());
            // Active rates are looked up with the current time in milliseconds, so the same item
            // can show different flag names if it is bound again after a rate starts or ends.
            gridholder.invTaxFlag.setText(TaxFlags.getApplicableTaxFlagNames(_app.getTaxes().getActiveTaxRates(Calendar.getInstance().getTimeInMillis()), grcustom.getTaxFlags()));
            StringBuilder invPosition = new StringBuilder();
            // position is zero-based, so the first of five entries reads "Item 1 of 5".
            invPosition.append("Item ").append(position + 1).append(" of ").append(gridentries.size());
            gridholder.invCount.setText(invPosition.toString());
            gridholder.invLayoutItem.setText(grcustom.getPartNumber());
            // The LayoutItem is rebuilt on every bind and hung on the caption view, so code
            // holding that view can recover it without knowing the position.
            LayoutItem invToLayoutItem = new LayoutItem(grcustom);
            gridholder.invLayoutItem.setTag(invToLayoutItem);

            // Style the layout item caption according to its key type
            if (invToLayoutItem.getKeyType() == KeyType.DiscountAmount
                    || invToLayoutItem.getKeyType() == KeyType.DiscountPercent
                    || invToLayoutItem.getKeyType() == KeyType.DiscountItemPercent) {
                // The three discount key types share one red style. The normal gradient runs B, D,
                // D, D, D, B and the pressed one runs C, E, E, E, E, C, so pressing shifts every
                // stop to another shade of the same color.
                GradientColor gd_disc = (GradientColor) Gradients.AllGradients().get(GradientColors.Red);
                GradientDrawable bkg_disc = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_disc.getColorC(),
                        new int[]{
                                gd_disc.getColorB(), gd_disc.getColorD(), gd_disc.getColorD(),
                                gd_disc.getColorD(), gd_disc.getColorD(), gd_disc.getColorB()});

                GradientDrawable bkg_discPressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_disc.getColorC(),
                        new int[]{
                                gd_disc.getColorC(), gd_disc.getColorE(), gd_disc.getColorE(),
                                gd_disc.getColorE(), gd_disc.getColorE(), gd_disc.getColorC()});

                // The pressed state must be added before the empty state set, because
                // StateListDrawable uses the first matching entry and an empty set matches every
                // state.
                StateListDrawable tv_state = new StateListDrawable();
                tv_state.addState(new int[]{android.R.attr.state_pressed}, bkg_discPressed);
                tv_state.addState(new int[]{}, bkg_disc);
                // The fade out of the pressed state takes the platform's medium animation time.
                tv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

                gridholder.invLayoutItem.setBackgroundDrawable(tv_state);
                gridholder.invLayoutItem.setTextColor(gd_disc.getTextColor());
                gridholder.invLayoutItem.setShadowLayer(2, 2, 2, gd_disc.getColorE());
            }

            // Misc keys use navy blue. Their normal gradient uses C in the middle stops where the
            // other styles use D.
            if (invToLayoutItem.getKeyType() == KeyType.Misc) {
                GradientColor gd_misc = (GradientColor) Gradients.AllGradients().get(GradientColors.Navy_Blue);
                GradientDrawable bkg_misc = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_misc.getColorC(),
                        new int[]{
                                gd_misc.getColorB(), gd_misc.getColorC(), gd_misc.getColorC(),
                                gd_misc.getColorC(), gd_misc.getColorC(), gd_misc.getColorB()});

                GradientDrawable bkg_miscPressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_misc.getColorC(),
                        new int[]{
                                gd_misc.getColorC(), gd_misc.getColorE(), gd_misc.getColorE(),
                                gd_misc.getColorE(), gd_misc.getColorE(), gd_misc.getColorC()});

                StateListDrawable tv_state = new StateListDrawable();
                tv_state.addState(new int[]{android.R.attr.state_pressed}, bkg_miscPressed);
                tv_state.addState(new int[]{}, bkg_misc);
                tv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

                gridholder.invLayoutItem.setBackgroundDrawable(tv_state);
                gridholder.invLayoutItem.setTextColor(gd_misc.getTextColor());
                gridholder.invLayoutItem.setShadowLayer(2, 2, 2, gd_misc.getColorE());
            }

            // Sale keys use kelly green, with the same stop pattern as the discount style.
            if (invToLayoutItem.getKeyType() == KeyType.Sale) {
                GradientColor gd_sale = (GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green);
                GradientDrawable bkg_sale = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_sale.getColorC(),
                        new int[]{
                                gd_sale.getColorB(), gd_sale.getColorD(), gd_sale.getColorD(),
                                gd_sale.getColorD(), gd_sale.getColorD(), gd_sale.getColorB()});

                GradientDrawable bkg_salePressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_sale.getColorC(),
                        new int[]{
                                gd_sale.getColorC(), gd_sale.getColorE(), gd_sale.getColorE(),
                                gd_sale.getColorE(), gd_sale.getColorE(), gd_sale.getColorC()});

                StateListDrawable tv_state = new StateListDrawable();
                tv_state.addState(new int[]{android.R.attr.state_pressed}, bkg_salePressed);
                tv_state.addState(new int[]{}, bkg_sale);
                tv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

                gridholder.invLayoutItem.setBackgroundDrawable(tv_state);
                gridholder.invLayoutItem.setTextColor(gd_sale.getTextColor());
                // Semi-transparent black shadow
                gridholder.invLayoutItem.setShadowLayer(2, 2, 2, Integer.MIN_VALUE);
            }

            // Unknown keys get a plain color background instead of a gradient.
            if (invToLayoutItem.getKeyType() == KeyType.Unknown) {
                gridholder.invLayoutItem.setBackgroundColor(Color.parseColor("#00000000"));
            }

            // Every bound cell's own root view gets this royal blue BL_TR gradient, whatever the
            // key type. A new drawable is built on each bind.
            GradientColor gd_sale = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
            GradientDrawable bkg_sale = Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, gd_sale.getColorC(),
                    new int[]{
                            gd_sale.getColorE(), gd_sale.getColorC(), gd_sale.getColorD(),
                            gd_sale.getColorD(), gd_sale.getColorC(), gd_sale.getColorE()});
            grv.setBackgroundDrawable(bkg_sale);
        }
        return grv;
    }

    @Override
    public int getCount() {
        // The count comes from the field, so after setInventoryItems the grid sizes itself from
        // the new list.
        return gridentries.size();
    }

    @Override
    public InventoryItem getItem(int index) {
        return gridentries.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries ahead of it are
        // added or removed.
        return position;
    }

    public void setInventoryItems(ArrayList<InventoryItem> newItems) {
        // Only the adapter's field is replaced. The superclass keeps the list given at
        // construction.
        this.gridentries = newItems;
    }

    public ArrayList<InventoryItem> getItems(){
        // The field itself is returned, so changes the caller makes to it show up in getCount and
        // getItem.
        return this.gridentries;
    }

    /**
     * Each field maps to one view id in the inventorygrid layout and is filled once per inflation
     * in getView.
     */
    public static class InventoryGridViewHolder {
        //CUSTOM ITEM VIEW HOLDERS------------------------------------
        public TextView invPartNum;
        public TextView invDesc;
        public TextView invPrice;
        public TextView invCategory;
        public TextView invMiscFlag;
        public TextView invTaxFlag;
        public TextView invLayoutItem;
        public TextView invCount;
    }
}
