/*
 * Binds LayoutItem entries to grid buttons, giving each inflated or recycled gridbutton view the
 * item's caption and a background chosen from the item's status, its key type and the design-mode
 * flag. getView reads the item at the given position from gridentries, the same list that getCount
 * and getItem read, so all three follow whichever list setLayoutItems last installed. Backgrounds
 * are rebuilt on every call from Gradients palettes as StateListDrawables. In view mode, deleted
 * and Unknown keys are made transparent and disabled so they leave a gap in the grid.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.seltedex.business.LayoutItem;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.LayoutItemStatus;

import java.util.ArrayList;

public class TouchGridAdapter extends ArrayAdapter<LayoutItem> {

  private Activity activity;
  private ArrayList<LayoutItem> gridentries;
  /**
   * Set once by the constructors. When true, deleted and Unknown keys are drawn with marked
   * captions and dashed outlines; when false they are hidden.
   */
  private boolean designMode;

  /**
   * Kept in each view's tag so a recycled view skips findViewById. btData holds the item most
   * recently bound to that view.
   */
  public static class GridViewHolder
  {
	  public LayoutItem btData;
	  public TextView btCaption;
  }

  /**
   * Leaves designMode false, so this adapter draws the grid in view mode.
   */
  public TouchGridAdapter(Activity activity, int textViewResourceId, ArrayList<LayoutItem> gridentries) {
    super(activity, textViewResourceId, gridentries);
    this.gridentries = gridentries;
    this.activity = activity;
    this.designMode = false;
  }
  public TouchGridAdapter(Activity activity, int textViewResourceId, ArrayList<LayoutItem> gridentries, boolean DesignMode) {
	    super(activity, textViewResourceId, gridentries);
	    this.gridentries = gridentries;
	    this.activity = activity;
	    this.designMode = DesignMode;
	  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    GridViewHolder gridholder = null;
    View grv = convertView;
    // A null convertView means the grid has no view to reuse, so one is inflated and its holder is
    // stored in the tag. Otherwise the holder from an earlier call is taken back from the tag.
    if (grv == null) {
      LayoutInflater gvi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      grv = gvi.inflate(R.layout.gridbutton, null);
      gridholder = new GridViewHolder();
      gridholder.btCaption = (TextView)grv.findViewById(R.id.gridbutton_caption);
      grv.setTag(gridholder);
    }
    else{
    	gridholder = (GridViewHolder)grv.getTag();
    }

    // The position indexes the current gridentries list, which setLayoutItems may have replaced
    // since construction.
    LayoutItem grcustom = gridentries.get(position);
    if(grcustom != null){

    	// A deleted item's caption gets a suffix in design mode and is blanked in view mode. For
    	// example, a caption "Soda" becomes "Soda Deleted" or an empty string.
    	if(grcustom.getStatus() == LayoutItemStatus.DeletedItem) {//Deleted
    		if(designMode){
        		gridholder.btCaption.setText(grcustom.getCaption() + " Deleted");  // Set text
    		}
    		else {
    			gridholder.btCaption.setText("");
    		}
    	}
    	else{
    		gridholder.btCaption.setText(grcustom.getCaption());
    	}
    	gridholder.btData = grcustom;
    	// A recycled view may come from a hidden key below, so a shown key is enabled again and
    	// leaves its clicks to the grid.
    	grv.setEnabled(true);
    	grv.setClickable(false);
    	//Set Background
    	if(grcustom.getStatus() != LayoutItemStatus.DeletedItem) {//Deleted
    		// The normal shape has colour B at both ends and D between them. The pressed shape has
    		// C at both ends and E between them.
    		if(grcustom.getKeyType() == KeyType.DiscountAmount || grcustom.getKeyType() == KeyType.DiscountPercent|| grcustom.getKeyType() == KeyType.DiscountItemPercent){
    			GradientColor gd_disc = (GradientColor) Gradients.AllGradients().get(GradientColors.Red);
    			GradientDrawable bkg_disc =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_disc.getColorC(), new int[]{gd_disc.getColorB(), gd_disc.getColorD(),gd_disc.getColorD(),  gd_disc.getColorD(), gd_disc.getColorD(), gd_disc.getColorB()});
    			GradientDrawable bkg_discPressed =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_disc.getColorC(), new int[]{gd_disc.getColorC(), gd_disc.getColorE(),gd_disc.getColorE(), gd_disc.getColorE(), gd_disc.getColorE(), gd_disc.getColorC()});
    			StateListDrawable grv_state = new StateListDrawable();
    			// The pressed state must be added before the empty state set. A StateListDrawable
    			// uses the first entry that matches, and an empty set matches every state.
    			grv_state.addState(new int[] {android.R.attr.state_pressed}, bkg_discPressed);
    			grv_state.addState(new int[]  {},bkg_disc);
    			// The pressed image fades out over the platform's medium animation time after
    			// release.
    			grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				// The inflated root itself is cast to TextView below, so the gridbutton layout's
				// root must be a TextView or the cast throws ClassCastException.
				grv.setBackgroundDrawable(grv_state);

    	 		((TextView) grv).setTextColor(gd_disc.getTextColor());
    	 		((TextView) grv).setShadowLayer(2, 2, 2, gd_disc.getColorE());
    		}

    		// Misc differs from the other key colours: its normal shape uses C rather than D
    		// between the B ends.
    		if(grcustom.getKeyType() == KeyType.Misc){
    			GradientColor gd_misc = (GradientColor) Gradients.AllGradients().get(GradientColors.Navy_Blue);
    			GradientDrawable bkg_misc =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_misc.getColorC(), new int[]{gd_misc.getColorB(), gd_misc.getColorC(),gd_misc.getColorC(),  gd_misc.getColorC(), gd_misc.getColorC(), gd_misc.getColorB()});
    			GradientDrawable bkg_miscPressed =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_misc.getColorC(), new int[]{gd_misc.getColorC(), gd_misc.getColorE(),gd_misc.getColorE(), gd_misc.getColorE(), gd_misc.getColorE(), gd_misc.getColorC()});
    			StateListDrawable grv_state = new StateListDrawable();
    			grv_state.addState(new int[] {android.R.attr.state_pressed}, bkg_miscPressed);
    			grv_state.addState(new int[]  {},bkg_misc);
    			grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				grv.setBackgroundDrawable(grv_state);

    	 		((TextView) grv).setTextColor(gd_misc.getTextColor());
    	 		((TextView) grv).setShadowLayer(2, 2, 2, gd_misc.getColorE());
    		}

    		if(grcustom.getKeyType() == KeyType.Sale){
    			GradientColor gd_sale = (GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green);
    			GradientDrawable bkg_sale =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_sale.getColorC(), new int[]{gd_sale.getColorB(), gd_sale.getColorD(),gd_sale.getColorD(),  gd_sale.getColorD(), gd_sale.getColorD(), gd_sale.getColorB()});
    			GradientDrawable bkg_salePressed =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_sale.getColorC(), new int[]{gd_sale.getColorC(), gd_sale.getColorE(),gd_sale.getColorE(), gd_sale.getColorE(), gd_sale.getColorE(), gd_sale.getColorC()});
    			StateListDrawable grv_state = new StateListDrawable();
    			grv_state.addState(new int[] {android.R.attr.state_pressed}, bkg_salePressed);
    			grv_state.addState(new int[]  {},bkg_sale);
    			grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				// As an ARGB colour, the shadow colour Integer.MIN_VALUE is 0x80000000, which is
				// black at about half opacity.
				grv.setBackgroundDrawable(grv_state);

    	 		((TextView) grv).setTextColor(gd_sale.getTextColor());
    	 		((TextView) grv).setShadowLayer(2, 2, 2, Integer.MIN_VALUE);
    		}

    		// SubLayout keys use the same arrangement of colours as Sale, but from the Violet
    		// palette.
    		if(grcustom.getKeyType() == KeyType.SubLayout){
    			GradientColor gd_sale = (GradientColor) Gradients.AllGradients().get(GradientColors.Violet);
    			GradientDrawable bkg_sale =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_sale.getColorC(), new int[]{gd_sale.getColorB(), gd_sale.getColorD(),gd_sale.getColorD(),  gd_sale.getColorD(), gd_sale.getColorD(), gd_sale.getColorB()});
    			GradientDrawable bkg_salePressed =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_sale.getColorC(), new int[]{gd_sale.getColorC(), gd_sale.getColorE(),gd_sale.getColorE(), gd_sale.getColorE(), gd_sale.getColorE(), gd_sale.getColorC()});
    			StateListDrawable grv_state = new StateListDrawable();
    			grv_state.addState(new int[] {android.R.attr.state_pressed}, bkg_salePressed);
    			grv_state.addState(new int[]  {},bkg_sale);
    			grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				grv.setBackgroundDrawable(grv_state);

    	 		((TextView) grv).setTextColor(gd_sale.getTextColor());
    	 		((TextView) grv).setShadowLayer(2, 2, 2, Integer.MIN_VALUE);
    		}
    	}

    	// In view mode, any deleted item or any item with KeyType.Unknown ends up here, overriding
    	// whatever the key-type branches above drew. It becomes transparent, unfocusable and
    	// disabled, with no click listener.
    	if((grcustom.getKeyType() == KeyType.Unknown && designMode == false) || (grcustom.getStatus() == LayoutItemStatus.DeletedItem && designMode == false)){ //View Mode, Hidden Button Blends with background
    		// This colour string has alpha zero, so the cell shows whatever lies behind it.
    		grv.setBackgroundColor(Color.parseColor("#00000000"));
    		grv.setFocusable(false);
    		grv.setEnabled(false);
	    	grv.setOnClickListener(null);
    	 }
    	else if(grcustom.getKeyType() == KeyType.Unknown && designMode == true && grcustom.getStatus() != LayoutItemStatus.DeletedItem){ //Design Mode New Hidden Button color == Smoke and outlines
    	 			GradientColor gd_blank = (GradientColor) Gradients.AllGradients().get(GradientColors.Smoke);
    	 			// Both gradient stops are colour A, so the fill is flat. The list holds a
    	 			// single state, so a pressed key looks the same as an unpressed one.
    	 			GradientDrawable bkg_sale =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_blank.getColorC(), new int[]{gd_blank.getColorA(), gd_blank.getColorA()});
    	 			// The arguments are a width of 1, then a dash of 5 and a gap of 5, which gives
    	 			// a dashed white outline.
    	 			bkg_sale.setStroke(1, Color.WHITE, 5, 5);//dashed border

    	 			StateListDrawable grv_state = new StateListDrawable();
   	 				grv_state.addState(new int[] {}, bkg_sale);//Only Level
   	 				grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    				grv.setBackgroundDrawable(grv_state);
    	 			((TextView) grv).setTextColor(gd_blank.getTextColor());
    	 			((TextView) grv).setShadowLayer(2, 2, 2, Integer.MIN_VALUE);
    	 }
    	 else if (grcustom.getStatus() == LayoutItemStatus.DeletedItem && designMode == true){//Design Mode Deleted Color == RED...
    	     GradientColor gd_deleted = (GradientColor) Gradients.AllGradients().get(GradientColors.Red);
 			 // Three stops, B at both ends with C in the middle, set deleted keys apart from the
 			 // key-type colours. The dashed stroke matches the Unknown placeholder.
 			 GradientDrawable bkg_sale =  Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 20, 20, 1, gd_deleted.getColorC(), new int[]{gd_deleted.getColorB(), gd_deleted.getColorC(), gd_deleted.getColorB()});
 			 bkg_sale.setStroke(1, Color.WHITE, 5, 5);//dashed border
 				StateListDrawable grv_state = new StateListDrawable();
	 			grv_state.addState(new int[] {}, bkg_sale);//Only Level
	 			grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				grv.setBackgroundDrawable(grv_state);
	 			((TextView) grv).setTextColor(gd_deleted.getTextColor());
	 			((TextView) grv).setShadowLayer(2, 2, 2, Integer.MIN_VALUE);
    	 	 }
    }

    return grv;
  }

  @Override
  public int getCount() {
    // This reads the current gridentries rather than the list handed to the superclass, so the
    // count follows setLayoutItems.
    return gridentries.size();
  }

  @Override
  public LayoutItem getItem(int position) {
    return gridentries.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are the positions themselves, so an item's id changes when items before it are inserted
    // or removed.
    return position;
  }
  /**
   * From now on getCount and getItem read anewItems; observers are notified. The list the adapter
   * was built with, the caller's own object, is left as it is.
   */
  public void setLayoutItems(ArrayList<LayoutItem> anewItems){
	  gridentries = anewItems;
	  notifyDataSetChanged();
  }
  /**
   * Returns the currently bound list object, not a copy. After setLayoutItems this is the new
   * list, not the one passed to the constructor.
   */
  public ArrayList<LayoutItem> getItems() {
	  return gridentries;
  }

}
