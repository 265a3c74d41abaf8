/*
 * Shows invoice lines in a list, with each row holding part number, description, quantity, price
 * and extended total. Taps on the row's views pass that row's InvoiceItem to caller-supplied
 * callbacks for delete, quantity up and down, quantity change and comment. A long press, installed
 * only when the commission preference is on and a salesperson listener was given, passes the item
 * to the salesperson callback. The listeners are attached once, when a row is inflated, and read
 * the item from the holder at click time. Because getView rewrites holder.invItem on every bind, a
 * recycled row's buttons act on the line it currently shows. Text colors mark lines with comments
 * and negative quantities, and the background marks lines with an assigned sales clerk.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltedex.AppPreferences;
import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.MainActivity;
import com.seltedex.R;
import com.seltedex.WindwardApplication;
import com.seltedex.business.InvoiceItem;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.ScreenFlag;

import java.util.ArrayList;

public class InvoiceAdapter extends ArrayAdapter<InvoiceItem> {

    private Activity activity;
    private ArrayList<InvoiceItem> entries;
    /**
     * The layout inflated for each new row. It is the same id handed to the superclass.
     */
    private int viewResourceId;
    private InvoiceAdapter.DelClickListener delListener;
    private InvoiceAdapter.IncQtyClickListener incQtyListener;
    private InvoiceAdapter.DecQtyClickListener decQtyListener;
    private InvoiceAdapter.ChgQtyClickListener chgQtyListener;
    private InvoiceAdapter.AddCmntClickListener addCmntListener;
    private InvoiceAdapter.AddSalesPersonClickListener addSalesPersonListener;
    /**
     * Recreated, with defaults applied, every time a new row is inflated.
     */
    private AppPreferences _appPrefs;

    public InvoiceAdapter(Activity a, int textViewResourceId, ArrayList<InvoiceItem> entries,
                          InvoiceAdapter.DelClickListener delListener,
                          InvoiceAdapter.IncQtyClickListener incQtyListener,
                          InvoiceAdapter.DecQtyClickListener decQtyListener,
                          InvoiceAdapter.ChgQtyClickListener chgQtyListener,
                          InvoiceAdapter.AddCmntClickListener addCmntListener,
                          InvoiceAdapter.AddSalesPersonClickListener addSalesPersonListener) {
        super(a, textViewResourceId, entries);
        this.entries = entries;
        this.activity = a;
        this.viewResourceId = textViewResourceId;
        this.delListener = delListener;
        this.incQtyListener = incQtyListener;
        this.decQtyListener = decQtyListener;
        this.chgQtyListener = chgQtyListener;
        this.addCmntListener = addCmntListener;
        this.addSalesPersonListener = addSalesPersonListener;
    }

    /**
     * invItem is the only mutable link between a row and its line. All click listeners read it
     * when they fire.
     */
    public static class InvoiceViewHolder {
        public TextView partNum;
        public TextView desc;
        public TextView qty;
        public ImageView incQty;
        public ImageView decQty;
        public TextView price;
        public TextView total;
        public ImageView delete;
        public InvoiceItem invItem;
        public LinearLayout llayout;
        public RelativeLayout rlayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        InvoiceViewHolder holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);

            holder = new InvoiceViewHolder();

            holder.partNum = (TextView) v.findViewById(R.id.inv_part);

            // Listeners capture this final reference rather than an item. This is how a later
            // rebind at invItem redirects every button of the row.
            final InvoiceViewHolder capturedHolder = holder;
            holder.partNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvoiceItem line = capturedHolder.invItem;
                    addCmntListener.onAddCmntClick(line);
                }
            });

            // On sw360 screens the row root is a RelativeLayout, otherwise a LinearLayout under
            // the same id. Only the matching field is assigned, and the long-click branch below
            // repeats the same test so it uses that one.
            if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
                holder.rlayout = (RelativeLayout) v.findViewById(R.id.invoicelinelayout);
            } else {
                holder.llayout = (LinearLayout) v.findViewById(R.id.invoicelinelayout);
            }

            holder.desc = (TextView) v.findViewById(R.id.inv_desc);
            holder.decQty = (ImageView) v.findViewById(R.id.inv_decQty);
            holder.qty = (TextView) v.findViewById(R.id.inv_qty);

            holder.qty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvoiceItem line = capturedHolder.invItem;
                    chgQtyListener.onChgQtyClick(line);
                }
            });

            holder.incQty = (ImageView) v.findViewById(R.id.inv_incQty);
            holder.price = (TextView) v.findViewById(R.id.inv_price);
            holder.total = (TextView) v.findViewById(R.id.inv_total);
            holder.delete = (ImageView) v.findViewById(R.id.inv_delete);
            // This first assignment is overwritten at bind time below whenever the entry is not
            // null.
            holder.invItem = entries.get(position);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvoiceItem line = capturedHolder.invItem;
                    delListener.onDeleteClick(line);
                }
            });

            holder.incQty.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InvoiceItem line = capturedHolder.invItem;
                    incQtyListener.onIncQtyClick(line);
                }
            });

            holder.decQty.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InvoiceItem line = capturedHolder.invItem;
                    decQtyListener.onDecQtyClick(line);
                }
            });

            _appPrefs = new AppPreferences(activity);
            // Defaults are applied before the commission preference is read, so that read has a
            // value on first run.
            _appPrefs.SetPrefDefaults(activity);
            // Only the salesperson listener is null-checked. The other listeners are called
            // directly on click, so each must be non-null for its button to work.
            if (_appPrefs.getCommissionEnabledPref() && addSalesPersonListener != null) {
                if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
                    holder.rlayout.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            InvoiceItem line = capturedHolder.invItem;
                            addSalesPersonListener.onAddSalesPersonClick(line, v);
                            // Returning false leaves the long press unconsumed, so the view's
                            // default long-click handling can still run.
                            return false;
                        }
                    });
                } else {
                    holder.llayout.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            InvoiceItem line = capturedHolder.invItem;
                            addSalesPersonListener.onAddSalesPersonClick(line, v);
                            return false;
                        }
                    });
                }
            }

            // This is an exact class match, so an activity subclassing MainActivity does not get
            // this background.
            if (activity.getClass().equals((MainActivity.class))) {
                GradientColor gd_invLine = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                v.setBackgroundDrawable(
                        Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR,
                                5, 5, 1, gd_invLine.getColorC(),
                                new int[]{gd_invLine.getColorD(), gd_invLine.getColorC(), gd_invLine.getColorE(),
                                        gd_invLine.getColorD(), gd_invLine.getColorC(), gd_invLine.getColorE()}));
            }

            v.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) v.getTag();
        }

        InvoiceItem custom = entries.get(position);
        if (custom != null) {
            // Rebinding the item here is what keeps recycled rows' listeners pointed at the
            // displayed line.
            holder.invItem = custom;
            holder.partNum.setText(custom.getPartNumber());
            holder.desc.setText(custom.getDescription());
            holder.qty.setText(custom.getQuantity().toString());
            holder.price.setText(custom.getSellingPrice().toStringDollarSign());
            holder.total.setText(custom.getExtendedTotal().toStringDollarSign());

            // A line carrying a comment gets its part number in a highlight color. Both branches
            // set a color, so a recycled row never keeps the previous line's color.
            if (!custom.getComment().equals("")) {
                holder.partNum.setTextColor(Color.parseColor("#78d427"));
            } else {
                holder.partNum.setTextColor(Color.WHITE);
            }

            // A negative quantity, for example -1 on a return, turns quantity, description, price
            // and total the same warning color at once.
            if (custom.getQuantity().isLessThan(0.0)) {
                holder.qty.setTextColor(Color.parseColor("#f37676"));
                holder.desc.setTextColor(Color.parseColor("#f37676"));
                holder.price.setTextColor(Color.parseColor("#f37676"));
                holder.total.setTextColor(Color.parseColor("#f37676"));
            } else {
                holder.qty.setTextColor(Color.WHITE);
                holder.desc.setTextColor(Color.WHITE);
                holder.price.setTextColor(Color.WHITE);
                holder.total.setTextColor(Color.WHITE);
            }

            // A line with a sales clerk id gets the gold style, and all others get royal blue.
            // Either way, a fresh state drawable is built on every bind.
            if (!custom.getSalesClerkId().isEmpty()) {
                GradientColor gd_sales = (GradientColor) Gradients.AllGradients().get(GradientColors.Gold);
                v.setBackgroundDrawable(setButtonStyle(gd_sales));
            } else {
                GradientColor gd_def = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                v.setBackgroundDrawable(setButtonStyle(gd_def));
            }
        }

        return v;
    }

    /**
     * Builds a two-state background from one palette. The activated variant uses B and C stops,
     * and the normal one cycles D, C, E twice.
     */
    private Drawable setButtonStyle(GradientColor btnColor) {
        GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorB(),
                new int[]{
                        btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorC(),
                        btnColor.getColorB(), btnColor.getColorC(), btnColor.getColorC()});

        GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorC(),
                new int[]{
                        btnColor.getColorD(), btnColor.getColorC(), btnColor.getColorE(),
                        btnColor.getColorD(), btnColor.getColorC(), btnColor.getColorE()});

        StateListDrawable btn_state = new StateListDrawable();
        // The state is keyed on state_activated, not pressed, so the alternate look shows while
        // the row is activated. The activated state must come before the catch-all empty set, or
        // it would never be chosen.
        btn_state.addState(new int[]{android.R.attr.state_activated}, bkg_Pressed);
        btn_state.addState(new int[]{}, bkg_Normal);
        btn_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

        return btn_state;
    }

    //Callbacks for actions on an invoice line
    public interface DelClickListener {
        void onDeleteClick(InvoiceItem item);
    }

    public interface IncQtyClickListener {
        void onIncQtyClick(InvoiceItem item);
    }

    public interface DecQtyClickListener {
        void onDecQtyClick(InvoiceItem item);
    }

    public interface ChgQtyClickListener {
        void onChgQtyClick(InvoiceItem item);
    }

    public interface AddCmntClickListener {
        void onAddCmntClick(InvoiceItem item);
    }

    public interface AddSalesPersonClickListener {
        /**
         * The anchor is the row layout that received the long press.
         */
        void onAddSalesPersonClick(InvoiceItem item, View anchor);
    }
}
