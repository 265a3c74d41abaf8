/*
 * Drives the inventory side of a layout editor: it pages inventory into a grid through a loader,
 * lets the user pick a grid button or an inventory tile to edit, and fills the edit form from the
 * application's shared edit state. The application object holds that state (the edited LayoutItem,
 * its source and the edit grid), and the form's visibility follows it in onActivityCreated,
 * displayView, setupLayoutItemUIState and clearLayoutEdit. Paging runs in three steps: initLoader
 * asks for the first page, onLoadFinished appends each page and moves the GUID cursor, and
 * onScroll restarts the loader when the grid nears its end, until an empty page stops it. Clicks,
 * touches and drags are not handled here; they are passed to the host activity through three
 * nested interfaces that onAttach checks.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.seltedex.adapter.InventoryGridAdapter;
import com.seltedex.adapter.TouchGridAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.GUID;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.Log;
import com.seltedex.business.TaxFlags;
import com.seltedex.business.WDecimal;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.Calendar;

/**
 * The fragment is its own loader callback and the listener for its buttons, grid touches and
 * scrolling, so onActivityCreated registers this one instance everywhere.
 */
public class LayoutConfigFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataClassInterface>,
																View.OnDragListener,
																View.OnTouchListener,
																View.OnClickListener, AbsListView.OnScrollListener
{
	public static final String TAG = "LayoutConfigFragment";
	
	/**
	 * Loader id shared by initLoader, restartLoader and the id check in onLoadFinished; changing
	 * it in only one place would make finished loads be ignored.
	 */
	private static final int INVENTORY_LOADER_ID = 1;
	/**
	 * The host activity seen through the nested interfaces; these three are set in onAttach and
	 * used by the forwarding callbacks, so they are null before attach.
	 */
	private OnDragListener mLayoutConfigDragListener;
	private OnTouchListener iTouchListener;
	private OnClickListener iClickListener;
	
	private WindwardApplication _app;
	private GridView _invGrid;
	
	/**
	 * Every inventory page loaded so far, in load order; the grid adapter and addAll both read it,
	 * and it is kept if already present when onActivityCreated runs again.
	 */
	private Inventory _allInventory;
	/**
	 * Paging cursor: the GUID of the last loaded inventory item, passed to each next query so it
	 * resumes after that item; it starts as a new GUID for the first page.
	 */
	private GUID _lastGUID;
	/**
	 * Set once an empty page comes back, after which onScroll requests nothing more.
	 */
	private boolean _stopLoading;
	/**
	 * True while a page request is in flight, so repeated onScroll calls during one fling issue
	 * only one restartLoader.
	 */
	private boolean _loadingInventory = false;
	private static final int INVENTORY_WARNING= 75; //max number of items to add w/o warning
	/**
	 * Grid adapter over _allInventory; onLoadFinished refreshes it after each page.
	 */
	private InventoryGridAdapter inventoryAdapter;
	public LayoutConfigFragment(){}
	
	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		// All three casts must succeed; a host missing any interface turns the ClassCastException
		// into an IllegalArgumentException at attach time rather than a failure on the first
		// event.
		try
		{
			mLayoutConfigDragListener = (OnDragListener) activity;
			iTouchListener = (OnTouchListener) activity;
			iClickListener = (OnClickListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException("Activity must implement OnDrag, OnClick and OnTouch Listeners");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no parent container the fragment has no UI, so it returns null and inflates
		// nothing.
		if (container == null)
		{
			return null;
		}
		else
		{
			// attachToRoot is false because the framework adds the returned view to the container
			// itself.
			View view = inflater.inflate(R.layout.layout_config_layoutitem, container, false);
			Log.d("LayoutConfig", "On CreateView: " + view);
			return view;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Shared edit state lives on the application object, and every other method here reads it
		// through _app.
		_app = (WindwardApplication)getActivity().getApplication();
		
		_lastGUID = new GUID();
		_stopLoading = false;
		
		// create the adapter backed by the inventory and set onto the grid
		if (_allInventory == null)
		{
			_allInventory = new Inventory();
		}
		// Grid and form views are looked up on the activity rather than on this fragment's view,
		// so they must exist in the activity's current layout.
		_invGrid = (GridView)getActivity().findViewById(R.id.inventoryGridView);
		inventoryAdapter = new InventoryGridAdapter(getActivity(), R.id.inventoryGridView, _allInventory); 
		_invGrid.setAdapter(inventoryAdapter);	
		
		// load the inventory items
		LoaderManager lm = getLoaderManager();
		lm.getLoader(INVENTORY_LOADER_ID);
		// initLoader reuses an existing loader with this id if there is one, otherwise it creates
		// one through onCreateLoader with the first query bundle; _loadingInventory is raised
		// right after so onScroll waits for that first page.
		lm.initLoader(INVENTORY_LOADER_ID, BundleHandler.queryInventoryLimit100(_lastGUID), this);
		_loadingInventory = true;

		// EDIT GRID controls and EDIT LayoutItem controls setup here
		// 
		
		Button bt_layoutitem_update = (Button)getActivity().findViewById(R.id.bt_layoutitem_update);
		Button bt_layoutitem_add = (Button)getActivity().findViewById(R.id.bt_layoutitem_add);
		Button bt_layoutitem_cancel = (Button)getActivity().findViewById(R.id.bt_layoutitem_cancel);
		Button bt_layoutitem_createSubLayout = (Button)getActivity().findViewById(R.id.bt_layoutitem_createsublayout);
		bt_layoutitem_createSubLayout.setOnClickListener(this);
		bt_layoutitem_update.setOnClickListener(this);
		bt_layoutitem_add.setOnClickListener(this);
		bt_layoutitem_cancel.setOnClickListener(this);
		TextView tv_type = (TextView)getActivity().findViewById(R.id.tv_layoutitem_type);
		TextView tv_taxes = (TextView)getActivity().findViewById(R.id.tv_layoutitem_taxes);
		tv_type.setOnClickListener(this);
		tv_taxes.setOnClickListener(this);
		
		EditText et_caption = (EditText)getActivity().findViewById(R.id.et_layoutitem_caption);
		EditText et_desc = (EditText)getActivity().findViewById(R.id.et_layoutitem_description);
		EditText et_price = (EditText)getActivity().findViewById(R.id.et_layoutitem_selling_price);
		// set the touch listener for the inventory grid
		_invGrid.setOnTouchListener(this);
		// With no item under edit the whole edit form is hidden; otherwise it is shown, and Update
		// appears only when the item came from an existing grid button, that is, when a source is
		// set.
		if (_app.getEditLayoutItem() == null)
		{
			bt_layoutitem_update.setVisibility(View.INVISIBLE);
			bt_layoutitem_add.setVisibility(View.INVISIBLE);
			bt_layoutitem_cancel.setVisibility(View.INVISIBLE);
			
			et_caption.setVisibility(View.INVISIBLE);
			et_desc.setVisibility(View.INVISIBLE);
			et_price.setVisibility(View.INVISIBLE);
			tv_type.setVisibility(View.INVISIBLE);
			tv_taxes.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (_app.getEditLayoutItemSource() != null)
			{
				bt_layoutitem_update.setVisibility(View.VISIBLE);
			}
			bt_layoutitem_add.setVisibility(View.VISIBLE);
			bt_layoutitem_cancel.setVisibility(View.VISIBLE);
			et_caption.setVisibility(View.VISIBLE);
			et_desc.setVisibility(View.VISIBLE);
			et_price.setVisibility(View.VISIBLE);
			tv_type.setVisibility(View.VISIBLE);
			tv_taxes.setVisibility(View.VISIBLE);
		}
		// The drop buttons follow a different condition: whether an edit grid exists.
		toggleDropButtons();
		// hide the flag checkboxes when not WFR
		CheckBox cb_infoReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_waiver);
		CheckBox cb_cmtReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_info);
		// Non-WFR setups use GONE so the checkboxes give up their space in the layout.
		if (_app.notWFR())
		{
			cb_infoReq.setVisibility(View.GONE);
			cb_cmtReq.setVisibility(View.GONE);
		}

		// load more inventory as the grid scrolls
		_invGrid.setOnScrollListener(this);
	}
	
	/**
	 * Shows the four drop targets and an instruction only when an edit grid exists; otherwise it
	 * hides them and prompts the user to load or create a layout.
	 */
	public void toggleDropButtons()
	{
		// setup the edit grid & its buttons
		
		Button bt_layoutitem_new_inv = (Button)getActivity().findViewById(R.id.bt_layoutitem_new_inv);
		Button bt_layoutitem_edit = (Button)getActivity().findViewById(R.id.bt_layoutitem_edit);
		Button bt_layoutitem_delete = (Button)getActivity().findViewById(R.id.bt_layoutitem_delete);
		TextView tv_layoutitem_manage_caption = (TextView)getActivity().findViewById(R.id.tv_layoutitem_manage_caption);
		Button bt_layoutitem_createSubLayout = (Button)getActivity().findViewById(R.id.bt_layoutitem_createsublayout);
		
		if (_app.getEditGrid() == null)
		{
			bt_layoutitem_new_inv.setVisibility(View.INVISIBLE);
			bt_layoutitem_edit.setVisibility(View.INVISIBLE);
			bt_layoutitem_delete.setVisibility(View.INVISIBLE);
			bt_layoutitem_createSubLayout.setVisibility(View.INVISIBLE);
			tv_layoutitem_manage_caption.setText("Load or create a new Layout to begin");
		}
		else
		{
			bt_layoutitem_new_inv.setVisibility(View.VISIBLE);
			bt_layoutitem_edit.setVisibility(View.VISIBLE);
			bt_layoutitem_delete.setVisibility(View.VISIBLE);
			bt_layoutitem_createSubLayout.setVisibility(View.VISIBLE);
			
			// Narrow sw360 screens get the shorter instruction text.
			if (WindwardApplication.getScreenSize() == ScreenFlag.sw360)
			{
				tv_layoutitem_manage_caption.setText("Drag and Drop Items on the buttons below");
			}
			else
			{
				tv_layoutitem_manage_caption.setText("Drag and Drop Layout Items on the buttons below to perform these functions");
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Entry point when a grid button or an inventory tile is selected. An item already under edit
	 * would be replaced, so the user first confirms Discard; Cancel has a null listener and only
	 * closes the dialog, leaving the current edit untouched.
	 */
	public void viewSelected(View selected)
	{
		// is there an active layout edit?
		if (_app.getEditLayoutItem() == null)
		{
			displayView(selected);
		}
		else
		{
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
			.setIcon(R.drawable.ic_launcher_windwarddemov3)
			.setTitle("Layout Item edit in progress!")
			.setMessage("Click Discard to clear the current layout item being edited or Cancel to keep it")
			.setNegativeButton("Cancel", null)
			.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					displayView(selected);
				}
			})
			.create().show();
		}

	}
	
	/**
	 * Makes the selected view's item the one under edit and fills the form from it. The view id
	 * tells which kind was picked: a layout grid button carries a GridViewHolder tag whose btData
	 * becomes the source and, through copyMe, the edited item, while an inventory tile carries a
	 * LayoutItem tag and gets no source, so Update stays hidden and only Add applies.
	 */
	private void displayView(View selected)
	{
		
		// Fallback background, left as an empty StateListDrawable if an inventory tile has no
		// caption TextView.
		StateListDrawable bkg = new StateListDrawable();
		
		if (selected.getId() == R.id.gridbutton_caption)
		{
			_app.setEditLayoutItemSource(((TouchGridAdapter.GridViewHolder)selected.getTag()).btData);
			_app.setEditLayoutItem(((TouchGridAdapter.GridViewHolder)selected.getTag()).btData.copyMe());
			// newDrawable gives a separate Drawable instance built from the same constant state; a
			// single Drawable object set on two views would be tied to whichever view set it last.
			bkg = ((StateListDrawable) selected.getBackground().getConstantState().newDrawable());
		}
		else
		{
			_app.setEditLayoutItemSource(null);
			_app.setEditLayoutItem(((LayoutItem)selected.getTag()).copyMe());	
			Button update_bt = (Button)getActivity().findViewById(R.id.bt_layoutitem_update);
			update_bt.setVisibility(View.INVISIBLE);
			TextView tv_inventory_LayoutItem = (TextView)selected.findViewById(R.id.inventory_layoutitem_caption);
			
			if (tv_inventory_LayoutItem != null)
			{
				bkg = (StateListDrawable) tv_inventory_LayoutItem.getBackground().getConstantState().newDrawable();
			}
		}
		
		// The caption preview mirrors the picked item's text and its background colors.
		TextView tv_selected = (TextView)getActivity().findViewById(R.id.tv_layoutitem_caption);
		tv_selected.setText(_app.getEditLayoutItem().getCaption());
		tv_selected.setBackgroundDrawable(bkg);
		
		// Sets type, taxes, the price caption and the checkbox state from the edited item; the
		// text fields below are filled after it.
		setupLayoutItemUIState();
		
		
		TextView tv_partNum = (TextView)getActivity().findViewById(R.id.tv_layoutitem_partnum);
		EditText et_caption = (EditText)getActivity().findViewById(R.id.et_layoutitem_caption);
		EditText et_desc = (EditText)getActivity().findViewById(R.id.et_layoutitem_description);
		EditText et_price = (EditText)getActivity().findViewById(R.id.et_layoutitem_selling_price);
		
		et_caption.setVisibility(View.VISIBLE);
		et_desc.setVisibility(View.VISIBLE);
		et_price.setVisibility(View.VISIBLE);
		
		// SubLayout items show a label here instead of a part number, because their part number
		// names the target layout, which setupLayoutItemUIState shows in the taxes slot.
		if (_app.getEditLayoutItem().getKeyType() == KeyType.SubLayout)
		{
			tv_partNum.setText("Sub Layout");
		}
		else
		{
			tv_partNum.setText(_app.getEditLayoutItem().getPartNumber());
		}
		et_caption.setText(_app.getEditLayoutItem().getCaption());
		et_desc.setText(_app.getEditLayoutItem().getDescription());
		et_price.setText(_app.getEditLayoutItem().getSellingPrice().toString());
		// Decimal number keypad for the price; IME_FLAG_NO_EXTRACT_UI keeps the keyboard from
		// replacing the form with a full-screen edit box in landscape.
		et_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et_caption.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_desc.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_price.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// set the flag checkboxes from the edited item
		CheckBox cb_infoReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_waiver);
		CheckBox cb_cmtReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_info);
			
		// Misc items always show both flags checked, whatever the item stores; info required is
		// stored as a Y/N string compared case-insensitively, while comment required is a boolean.
		cb_infoReq.setChecked((_app.getEditLayoutItem().getInfoRequired().equalsIgnoreCase("Y") || (_app.getEditLayoutItem().getKeyType() == KeyType.Misc)));
		cb_cmtReq.setChecked((_app.getEditLayoutItem().getCommentRequired() || (_app.getEditLayoutItem().getKeyType() == KeyType.Misc)));

		// For WFR the boxes are shown for every key type except SubLayout, whose visibility
		// setupLayoutItemUIState has already set to INVISIBLE.
		if (_app.notWFR())
		{
			cb_infoReq.setVisibility(View.GONE);
			cb_cmtReq.setVisibility(View.GONE);
		}
		else if (_app.getEditLayoutItem().getKeyType() != KeyType.SubLayout)
		{
			cb_infoReq.setVisibility(View.VISIBLE);
			cb_cmtReq.setVisibility(View.VISIBLE);
		}
		
		Button bt_layoutitem_update = (Button)getActivity().findViewById(R.id.bt_layoutitem_update);
		Button bt_layoutitem_add = (Button)getActivity().findViewById(R.id.bt_layoutitem_add);
		Button bt_layoutitem_cancel = (Button)getActivity().findViewById(R.id.bt_layoutitem_cancel);
		// Update appears only for an item with a source; in the inventory case it was hidden above
		// and stays hidden.
		if (_app.getEditLayoutItemSource() != null)
		{
			bt_layoutitem_update.setVisibility(View.VISIBLE);
		}
		bt_layoutitem_add.setVisibility(View.VISIBLE);
		bt_layoutitem_cancel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Checks the form fields, marks each failing one with setError and returns false if any check
	 * fails; both checks run, so every error shows at once. An empty price is first replaced with
	 * 0.00, so the percent check never parses an empty string. Example: a DiscountPercent item
	 * priced 120 fails, while 100 passes because only values greater than 100 are rejected; a
	 * 256-character description fails.
	 */
	public boolean validateLayoutItemInfo()
	{
		boolean validate = true;
		EditText et_desc = (EditText)getActivity().findViewById(R.id.et_layoutitem_description);
		EditText et_price = (EditText)getActivity().findViewById(R.id.et_layoutitem_selling_price);
		if (et_price.length() == 0)
		{
			et_price.setText("0.00");
		}
		
		if ((_app.getEditLayoutItem().getKeyType() == KeyType.DiscountPercent) && (new WDecimal(et_price.getText().toString()).isGreaterThan(100D)))
		{
			et_price.setError("Percentage value cannot exceed 100%!");
			validate = false;
		}
		if (et_desc.length() > 255)
		{
			et_desc.setError("Description cannot exceed 255 characters!  Current length: " + et_desc.length());
			validate = false;
		}
		return validate;
	}
	/**
	 * Styles are rebuilt on every resume, and type, taxes and flags are refreshed from the edited
	 * item if there is one, so they match the shared edit state each time the fragment comes back.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		setStyles();
		if (_app.getEditLayoutItem() != null)
		{
			setupLayoutItemUIState();
		}
	}
	
	/**
	 * Shows type and taxes for the edited item and adapts the price and flag controls to its key
	 * type; both callers make sure an edited item exists first, since every step reads it.
	 */
	protected void setupLayoutItemUIState()
	{
		
		TextView tv_type = (TextView)getActivity().findViewById(R.id.tv_layoutitem_type);
		TextView tv_taxes = (TextView)getActivity().findViewById(R.id.tv_layoutitem_taxes);
		TextView tv_taxes_cap = (TextView)getActivity().findViewById(R.id.tv_layoutitem_taxes_caption);
		
		CheckBox cb_infoReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_waiver);
		CheckBox cb_cmtReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_info);

		
		tv_type.setVisibility(View.VISIBLE);
		tv_taxes.setVisibility(View.VISIBLE);
		// setup these based on the active edit LayoutItem
		tv_type.setText(_app.getEditLayoutItem().getKeyTypeAsString());
		// Tax names come from the rates active at the current time combined with the item's tax
		// flags.
		tv_taxes.setText(TaxFlags.getApplicableTaxFlagNames(_app.getTaxes().getActiveTaxRates(Calendar.getInstance().getTimeInMillis()), _app.getEditLayoutItem().getTaxFlags()));


		// The price field and the taxes caption are reset first, because an earlier SubLayout item
		// disables the one and relabels the other.
		TextView tv_layoutitem_price_caption = (TextView) getActivity().findViewById(R.id.tv_layoutitem_price_caption);
		((EditText) getActivity().findViewById(R.id.et_layoutitem_selling_price)).setEnabled(true);
		tv_taxes_cap.setText("Taxes:");
		// DiscountPercent relabels the price as a percent, the value that validateLayoutItemInfo
		// limits to 100.
		if (_app.getEditLayoutItem().getKeyType() == KeyType.DiscountPercent)
		{
			tv_layoutitem_price_caption.setText("Percent:");
		} 
		else if (_app.getEditLayoutItem().getKeyType() == KeyType.SubLayout)
		{
			// A sub layout carries no price: the field is fixed at 0.00 and disabled, and the
			// taxes row is reused to show the target layout from the part number, or No Layout Set
			// when the part number is empty.
			EditText et_layoutitem_price = (EditText) getActivity().findViewById(R.id.et_layoutitem_selling_price);
			tv_layoutitem_price_caption.setText("Price");
			et_layoutitem_price.setText("0.00");
			et_layoutitem_price.setEnabled(false);
			
			tv_taxes_cap.setText("Layout:");
			
			Log.d("test", _app.getEditLayoutItem().getPartNumber());
			
			if (_app.getEditLayoutItem().getPartNumber().equalsIgnoreCase(""))
			{
				tv_taxes.setText("No Layout Set");
			}
			else
			{
				tv_taxes.setText(_app.getEditLayoutItem().getPartNumber());
			}
			cb_infoReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_waiver);
			cb_cmtReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_info);
			
			// For WFR, INVISIBLE rather than GONE keeps the row layout while the flags do not
			// apply.
			if (_app.notWFR())
			{
				cb_infoReq.setVisibility(View.GONE);
				cb_cmtReq.setVisibility(View.GONE);
			}
			else
			{
				cb_infoReq.setVisibility(View.INVISIBLE);
				cb_cmtReq.setVisibility(View.INVISIBLE);				
			}
			
			
		}
		else 
		{
			tv_layoutitem_price_caption.setText("Price:");
		}


		// Misc forces both boxes checked and makes them non-clickable, so the user cannot clear
		// those flags.
		cb_infoReq.setChecked((_app.getEditLayoutItem().getInfoRequired().equalsIgnoreCase("Y") || (_app.getEditLayoutItem().getKeyType() == KeyType.Misc)));
		cb_cmtReq.setChecked((_app.getEditLayoutItem().getCommentRequired() || (_app.getEditLayoutItem().getKeyType() == KeyType.Misc)));
		// Misc items keep their flags fixed
		cb_infoReq.setClickable(!(_app.getEditLayoutItem().getKeyType() == KeyType.Misc));
		cb_cmtReq.setClickable(!(_app.getEditLayoutItem().getKeyType() == KeyType.Misc));
		// The tags hold the key type and tax flags currently shown; clearLayoutEdit resets them to
		// null.
		tv_type.setTag(_app.getEditLayoutItem().getKeyType());
		tv_taxes.setTag(_app.getEditLayoutItem().getTaxFlags());
	}
	
	/**
	 * Gives the drop targets and form buttons gradient backgrounds from the shared gradient table:
	 * green for new, update and sub layout, orange for edit and add, red for delete and cancel.
	 */
	private void setStyles()
	{
		Button bt_layoutitem_new_inv = (Button)getActivity().findViewById(R.id.bt_layoutitem_new_inv);
		Button bt_layoutitem_edit = (Button)getActivity().findViewById(R.id.bt_layoutitem_edit);
		Button bt_layoutitem_delete = (Button)getActivity().findViewById(R.id.bt_layoutitem_delete);
		Button bt_layoutitem_createSubLayout = (Button)getActivity().findViewById(R.id.bt_layoutitem_createsublayout);
		
		// set the drop zones to match the grid colors
		bt_layoutitem_new_inv.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_layoutitem_new_inv.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
		bt_layoutitem_edit.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Orange)));
		bt_layoutitem_edit.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
		bt_layoutitem_delete.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Red)));
		bt_layoutitem_delete.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
		// Alpha 130 of 255 leaves the three drop targets about half transparent; the sub layout
		// button keeps full opacity.
		bt_layoutitem_new_inv.getBackground().setAlpha(130);
		bt_layoutitem_edit.getBackground().setAlpha(130);
		bt_layoutitem_delete.getBackground().setAlpha(130);
		bt_layoutitem_createSubLayout.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_layoutitem_createSubLayout.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
		
		Button bt_layoutitem_update = (Button)getActivity().findViewById(R.id.bt_layoutitem_update);
		Button bt_layoutitem_add = (Button)getActivity().findViewById(R.id.bt_layoutitem_add);
		Button bt_layoutitem_cancel = (Button)getActivity().findViewById(R.id.bt_layoutitem_cancel);
				
		// set the button style
		bt_layoutitem_update.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_layoutitem_update.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
		bt_layoutitem_add.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Orange)));
		bt_layoutitem_add.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
		bt_layoutitem_cancel.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Red)));
		bt_layoutitem_cancel.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);
	}
	
	/**
	 * Builds a two-state background from one GradientColor: the pressed shape runs C, B, B, B, B,
	 * C and the normal one runs B, D, D, D, D, B, both with color E and the same other arguments.
	 * The empty state set matches any state, and StateListDrawable uses the first match, so it
	 * must be added after the pressed state or the pressed look would never show. The exit fade
	 * uses the platform's medium animation time.
	 */
	private Drawable setButtonStyle(GradientColor btnColor)
	{
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor.getColorE(), 
				new int[] {btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), 
					btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()});
		
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor.getColorE(), 
				new int[] {btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), 
					btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()});
		
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] {android.R.attr.state_pressed}, bkg_Pressed);
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		
		return btn_state;
	}

	/**
	 * Builds a DataClassLoader from the URI and query type read back from the bundle; any failure
	 * is logged and null is returned.
	 */
	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle)
	{
		DataClassLoader loader = null;
		try
		{
			BundleHandler bh = new BundleHandler();
			bh.readBundle(bundle);

			loader = new DataClassLoader(getActivity(), bh.getUri(), bh.getQueryType());
		}
		catch(Exception e)
		{
			Log.e(TAG + ".", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		
		return loader;
	}

	/**
	 * Loads for other ids are ignored, and the result is cast to Inventory. An empty page marks
	 * the end: _stopLoading is set and the scroll listener removed, so no further requests go out.
	 * Otherwise the page is appended, the adapter refreshed, the cursor moved to the last GUID and
	 * both flags cleared, so the next scroll can ask for more.
	 */
	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass)
	{
		Log.d("LayoutConfigInventoryLoad", "load finished");
		if (loader.getId() == INVENTORY_LOADER_ID)
		{
			if (((Inventory)dataClass).size() == 0)
			{
				_stopLoading = true;
				_invGrid.setOnScrollListener(null);
			}
			else
			{
				_allInventory.addAll((Inventory)dataClass);
				inventoryAdapter.setInventoryItems(_allInventory);
				inventoryAdapter.notifyDataSetChanged();
				_lastGUID = _allInventory.getLastGUID();			
				_loadingInventory = false;
				_stopLoading = false;
			}
		}		
	}

	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {}

	/**
	 * Drag callback the host must implement; onDrag below passes every drag event to it.
	 */
	public interface OnDragListener
	{			
		boolean onDrag(View v, DragEvent event);
	}
	
	/**
	 * Returns false whatever the host answers; for a view receiving ACTION_DRAG_STARTED, false
	 * means it gets no further events for that drag.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event)
	{		
		mLayoutConfigDragListener.onDrag(v, event);
		return false;
	}

	public interface OnTouchListener
	{
		boolean onTouch(View v, MotionEvent event);
	}
	
	/**
	 * Returning false leaves the touch unconsumed, so the GridView's own scrolling and item
	 * handling still run after the host sees it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		iTouchListener.onTouch(v, event);
		return false;
	}
	
	/**
	 * Click callback on the host; onClick does not read its boolean result.
	 */
	public interface OnClickListener
	{
		boolean onLayoutConfigClick(View v);
	}
	
	@Override
	public void onClick(View v)
	{
		iClickListener.onLayoutConfigClick(v);
	}
	
	/**
	 * Returns the edit form to its empty state: texts and tags cleared, captions restored to Price
	 * and Taxes, fields and action buttons hidden. It changes only views; the application's edit
	 * item is not cleared here.
	 */
	public void clearLayoutEdit()
	{
		TextView tv_selected = (TextView)getActivity().findViewById(R.id.tv_layoutitem_caption);
		tv_selected.setText("");
		tv_selected.setBackgroundDrawable(null);
		
		
		TextView tv_partNum = (TextView)getActivity().findViewById(R.id.tv_layoutitem_partnum);
		EditText et_caption = (EditText)getActivity().findViewById(R.id.et_layoutitem_caption);
		EditText et_desc = (EditText)getActivity().findViewById(R.id.et_layoutitem_description);
		EditText et_price = (EditText)getActivity().findViewById(R.id.et_layoutitem_selling_price);
		TextView tv_type = (TextView)getActivity().findViewById(R.id.tv_layoutitem_type);
		TextView tv_taxes = (TextView)getActivity().findViewById(R.id.tv_layoutitem_taxes);
		TextView tv_taxes_cap = (TextView) getActivity().findViewById(R.id.tv_layoutitem_taxes_caption);
		TextView tv_price = (TextView) getActivity().findViewById(R.id.tv_layoutitem_price_caption);
		CheckBox cb_infoReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_waiver);
		CheckBox cb_cmtReq = (CheckBox)getActivity().findViewById(R.id.cb_layoutitem_info);
		
		tv_partNum.setText("(Select or create a new layout item)");
		et_caption.setText("");
		et_desc.setText("");
		et_price.setText("");
		tv_price.setText("Price:");
		tv_taxes_cap.setText("Taxes:");
		tv_type.setText("");
		tv_taxes.setText("");
		tv_type.setTag(null);
		tv_taxes.setTag(null);
		
		// For WFR the checkboxes stay visible but unchecked and not clickable until an item is
		// picked.
		if (_app.notWFR())
		{
			cb_infoReq.setVisibility(View.GONE);
			cb_cmtReq.setVisibility(View.GONE);
		}
		else
		{
			cb_infoReq.setChecked(false);
			cb_infoReq.setClickable(false);
			cb_cmtReq.setChecked(false);
			cb_cmtReq.setClickable(false);
			cb_infoReq.setVisibility(View.VISIBLE);
			cb_cmtReq.setVisibility(View.VISIBLE);
		}
		
		et_caption.setVisibility(View.INVISIBLE);
		et_desc.setVisibility(View.INVISIBLE);
		et_price.setVisibility(View.INVISIBLE);
		tv_type.setVisibility(View.INVISIBLE);
		tv_taxes.setVisibility(View.INVISIBLE);
		
		Button bt_layoutitem_update = (Button)getActivity().findViewById(R.id.bt_layoutitem_update);
		Button bt_layoutitem_add = (Button)getActivity().findViewById(R.id.bt_layoutitem_add);
		Button bt_layoutitem_cancel = (Button)getActivity().findViewById(R.id.bt_layoutitem_cancel);
		bt_layoutitem_update.setVisibility(View.INVISIBLE);
		
		bt_layoutitem_add.setVisibility(View.INVISIBLE);
		bt_layoutitem_cancel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Above INVENTORY_WARNING items the user must confirm first: with 80 loaded the dialog asks,
	 * while with exactly 75 addAll runs directly. The count covers only the pages loaded so far.
	 */
	public void addAllInventoryAsLayoutItems()
	{
		if (_allInventory.size() > INVENTORY_WARNING)
		{
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
			.setIcon(R.drawable.ic_launcher_windwarddemov3)
			.setTitle("WARNING")
			.setMessage("There are " + _allInventory.size() + " inventory items; press Yes to confirm you wish to add them all to the active layout")
			.setNegativeButton("No", null)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					addAll();
				}
			})
			.create().show();
		}
		else
		{
			addAll();
		}
	}
	
	/**
	 * Wraps each loaded InventoryItem in a new LayoutItem and adds it to the edit grid, then
	 * refreshes the layout grid's adapter so the new buttons appear; an edit grid must exist.
	 */
	protected void addAll()
	{
		for (InventoryItem item : _allInventory)
		{
			LayoutItem newLayoutItem = new LayoutItem(item);
			_app.getEditGrid().addLayoutItem(newLayoutItem);
		}
		
		GridView layoutGrid = (GridView)getActivity().findViewById(R.id.layoutConfigGridView);
		((TouchGridAdapter)layoutGrid.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Requests the next page when the last visible position reaches the end of the loaded list.
	 * Example: with 100 items, first visible 10 plus 12 visible gives 22, so nothing loads; first
	 * visible 90 plus 12 visible gives 102, which is at least 100, so one restartLoader runs with
	 * the current cursor. Nothing is requested while the first row is at the top (firstVisibleItem
	 * 0) or while nothing has loaded yet.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (!_stopLoading && !_loadingInventory)
		{
			if (firstVisibleItem > 0  && _allInventory.size() > 0)
			{
				if ((firstVisibleItem + visibleItemCount) >= _allInventory.size())
				{
					_loadingInventory = true;
					
					LoaderManager lm = getLoaderManager();
					// restartLoader drops the previous load and starts a new one with the bundle
					// for items after _lastGUID; forceLoad makes it start loading at once.
					Loader<DataClassInterface> zeLoader = lm.restartLoader(INVENTORY_LOADER_ID, BundleHandler.queryInventoryLimit100(_lastGUID), this);
					zeLoader.forceLoad();
				}
			}	
		}
	}

	/**
	 * Paging depends only on positions, so scroll state changes need no handling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	}		// ignored
}
