package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.TouchGridAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.GUID;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.Layouts;
import com.seltedex.business.Log;
import com.seltedex.business.TaxFlags;
import com.seltedex.business.WDecimal;
import com.seltedex.business.WMoney;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.enums.SearchType;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;

/**
 * Screen for creating, editing, saving and deleting layouts. The layout being edited is a copy
 * held by _app as the edit grid, and the original it came from is held as the edit grid source, so
 * nothing reaches the stored layout until saveLayout copies the edits back. The fragments on this
 * screen report their clicks, touches and drags back here through the listener interfaces.
 */
public class LayoutConfigActivity extends Activity implements LayoutConfigGridFragment.OnTouchListener,
		LayoutConfigFragment.OnTouchListener, LayoutConfigOptionsFragment.OnClickListener,
		LayoutConfigManageFragment.OnClickListener, LoaderManager.LoaderCallbacks<DataClassInterface>,
		View.OnDragListener, LayoutConfigFragment.OnDragListener, LayoutConfigFragment.OnClickListener,
		TaxFlags.TaxFlagDialog.TaxFlagChangeListener {
	public static final String TAG = "LayoutConfigActivity";
	private WindwardApplication _app;

	// A list of all the layouts available
	private static Layouts _AllLayouts;
	/**
	 * The same ID is used by initLoader and restartLoader, so a restart replaces the previous
	 * layouts query instead of adding a second one.
	 */
	private static final int LAYOUT_LOADER_ID = 0x01;
	private Layout _currentLoadedLayout;
	/**
	 * True from the initLoader call in onCreate until onLoadFinished. While it is true, onResume
	 * does not restart the loader, so the first resume after creation does not query the layouts
	 * twice.
	 */
	private boolean _loadingLayouts = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_app = (WindwardApplication) getApplication();
		if (_app.isTrainingMode()) {
			setTitle(getTitle() + " (Training mode)");
		}
		// Starts as an empty list so getAllLayouts is never null before the first load finishes.
		// onLoadFinished replaces it.
		_AllLayouts = new Layouts();

		getLoaderManager().getLoader(LAYOUT_LOADER_ID);
		// initLoader reuses an existing loader with this ID, such as one kept across a
		// configuration change, and otherwise creates one through onCreateLoader.
		getLoaderManager().initLoader(LAYOUT_LOADER_ID, BundleHandler.queryAllLayouts(), this);
		_loadingLayouts = true;

		setContentView(R.layout.activity_layoutconfig);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		//If the gridOptions and grid fragments aren't loaded then load gridOptions fragment
		LayoutConfigGridFragment layoutConfigGridFrag = (LayoutConfigGridFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigGridFragment");
		LayoutConfigOptionsFragment layoutConfigGridOptionsFrag = (LayoutConfigOptionsFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigOptionsFragment");
		// The options fragment is added only when no layout is being edited and neither top
		// fragment already exists. After recreation during an edit, the retained grid fragment
		// stays in that slot instead.
		if (layoutConfigGridFrag == null && layoutConfigGridOptionsFrag == null && _app.getEditGrid() == null) {
			loadGridOptionsFragment();
		}

		// If the config fragment isn't loaded then load it
		LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager().findFragmentByTag(
				"LayoutConfigFragment");
		if (layoutConfigFrag == null) {
			LayoutConfigFragment newConfigFrag = new LayoutConfigFragment();
			// Retained fragments survive configuration changes, so the lookups by tag above find
			// them again after a rotation.
			newConfigFrag.setRetainInstance(true);
			FragmentTransaction ftLayoutConfigFrag = getFragmentManager().beginTransaction();
			ftLayoutConfigFrag.add(R.id.fc_lc_config, newConfigFrag, "LayoutConfigFragment");
			ftLayoutConfigFrag.commit();
		}
	}

	private void loadGridOptionsFragment() {

		LayoutConfigOptionsFragment layoutConfigGridOptionsFrag = (LayoutConfigOptionsFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigOptionsFragment");
		if (layoutConfigGridOptionsFrag == null) {
			LayoutConfigOptionsFragment newGridOptionsFrag = new LayoutConfigOptionsFragment();
			newGridOptionsFrag.setRetainInstance(true);
			FragmentTransaction ftLayoutConfigGridOptionsFrag = getFragmentManager().beginTransaction();
			ftLayoutConfigGridOptionsFrag.add(R.id.fc_ConfigGridViewTop, newGridOptionsFrag,
					"LayoutConfigOptionsFragment");
			ftLayoutConfigGridOptionsFrag.commit();
		}
	}

	/**
	 * Load the grid manage fragment
	 */
	private void loadGridManageFragment() {

		LayoutConfigManageFragment layoutConfigManageFrag = (LayoutConfigManageFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigManageFragment");
		if (layoutConfigManageFrag == null) {
			LayoutConfigManageFragment newManageFrag = new LayoutConfigManageFragment();
			newManageFrag.setRetainInstance(true);
			FragmentTransaction ftLayoutConfigManageFrag = getFragmentManager().beginTransaction();
			ftLayoutConfigManageFrag.add(R.id.fc_ConfigGridViewBottom, newManageFrag, "LayoutConfigManageFragment");
			ftLayoutConfigManageFrag.commit();
		}
	}

	/**
	 * Swap LayoutConfigOptionsFragment for the LayoutConfigGridFragment
	 */
	private void loadLayoutGridFragment() {

		FragmentManager fragMan = getFragmentManager();

		LayoutConfigOptionsFragment layoutConfigGridOptionsFrag = (LayoutConfigOptionsFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigOptionsFragment");
		LayoutConfigGridFragment layoutConfigGridFrag = (LayoutConfigGridFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigGridFragment");

		FragmentTransaction ftFrag = fragMan.beginTransaction();
		if (layoutConfigGridFrag == null) {
			layoutConfigGridFrag = new LayoutConfigGridFragment();
			layoutConfigGridFrag.setRetainInstance(true);
		}
		if (layoutConfigGridOptionsFrag != null) {

			// The options fragment is removed and the grid fragment added to the same container in
			// one transaction, so the top slot is never empty and never doubled.
			ftFrag.remove(layoutConfigGridOptionsFrag);

			ftFrag.add(R.id.fc_ConfigGridViewTop, layoutConfigGridFrag, "LayoutConfigGridFragment");

			ftFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			ftFrag.commit();
			// commit only schedules the transaction. Running it now lets loadGridLayout, called
			// right after this in onLayoutManageClick, find the grid fragment by tag; otherwise
			// that lookup returns null and the grid is not filled.
			fragMan.executePendingTransactions();

		}

		// Runs even when the grid fragment already existed, because loadGridManageFragment does
		// nothing if the manage fragment is present.
		loadGridManageFragment();
	}

	/**
	 * Load a grid layout
	 * 
	 * @param selected
	 */
	private void loadGridLayout(Layout selected) {
		LayoutConfigGridFragment layoutConfigGridFrag = (LayoutConfigGridFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigGridFragment");
		if (layoutConfigGridFrag != null) {
			layoutConfigGridFrag.loadGrid(selected);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_layoutconfig, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown.
			if (_app.getEditGrid() != null) {
				confirmExitViaUp();
			}
			else {
				finish();
			}
			return true;
		case R.id.menu_add_all_items:
			addAllInventoryAsLayoutItems();
			return true;

		case R.id.menu_search_inventory:
			if (_app.getEditGrid() != null) {
				Intent launchInventorySearch = new Intent(this, SearchActivity.class);
				launchInventorySearch.putExtra(SearchType.SEARCHKEY, SearchType.toString(SearchType.searchInventory));
				startActivity(launchInventorySearch);
			}
			else {
				Toast.makeText(this, "No Layout loaded", Toast.LENGTH_LONG).show();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Appends one new LayoutItem per inventory item to the end of the edit grid, then redraws the
	 * grid. An edit grid must be loaded; an empty inventory only triggers the redraw.
	 */
	protected void addAll(Inventory inventory) {
		for (InventoryItem item : inventory) {
			LayoutItem newLayoutItem = new LayoutItem(item);
			_app.getEditGrid().addLayoutItem(newLayoutItem);
		}
		// Refresh the grid view
		GridView layoutGrid = (GridView) findViewById(R.id.layoutConfigGridView);
		TouchGridAdapter adapter = (TouchGridAdapter) layoutGrid.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Add all the inventory items as layout items on the current active layout
	 */
	private void addAllInventoryAsLayoutItems() {
		// The confirmation is shown only while a layout is loaded. The adding itself is left to
		// the config fragment.
		if (_app.getEditGrid() != null) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Confirm operation")
					.setMessage("Press Proceed to add a new Layout Item for each Inventory item to the active Layout being edited.  These new items will be added at the end of any existing items in the Layout.")
					.setNegativeButton("Cancel", null).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The config fragment
							LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager()
									.findFragmentByTag("LayoutConfigFragment");
							if (layoutConfigFrag != null) {
								// Tell user
								Toast.makeText(getApplicationContext(), "Adding all items", Toast.LENGTH_SHORT).show();
								layoutConfigFrag.addAllInventoryAsLayoutItems();
							}
						}
					}).create().show();
		}
		else {
			Toast.makeText(this, "No Layout loaded to add items to", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (_app.getEditGrid() != null) {
			confirmExitViaBack();
		}
		else {
			//Pass along to system to handle it
			super.onBackPressed();
		}
	}

	/**
	 * Discarding clears the edit copy, its source and any item edit before finishing, so no
	 * half-edited layout stays in _app after this screen closes.
	 */
	private void confirmExitViaUp() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Edit in progress!")
				.setMessage("Click Discard to discard changes or Cancel to stay and save the changes")
				.setNegativeButton("Cancel", null).setPositiveButton("Discard", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						_app.setEditGrid(null);
						_app.setEditGridSource(null);
						//This will clear any edits to layout items.
						resetLayoutItemEdit();
						finish();
					}

				}).create().show();

	}

	/**
	 * Same discard steps as the Up path, except that the back press is then passed on.
	 * LayoutConfigActivity.super is needed because plain super here would refer to the anonymous
	 * listener.
	 */
	private void confirmExitViaBack() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Edit in progress!")
				.setMessage("Click Discard to discard changes or Cancel to stay and save the changes")
				.setNegativeButton("Cancel", null).setPositiveButton("Discard", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						_app.setEditGrid(null);
						_app.setEditGridSource(null);
						//This will clear any edits to layout items.
						resetLayoutItemEdit();
						//Pass along to system to handle it
						LayoutConfigActivity.super.onBackPressed();
					}

				}).create().show();

	}

	/**
	 * Make screen look fabulous with custom styles
	 */
	private void setStyles() {

		ActionBar aBar = getActionBar();
		// The action bar colors come from the application setting. The stop array repeats colors
		// C, E, D, C, E to make five bands.
		GradientColor gd_aBar = (GradientColor) Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
		aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
				Color.TRANSPARENT, gd_aBar.getColorC(), new int[] { gd_aBar.getColorC(), gd_aBar.getColorE(),
						gd_aBar.getColorD(), gd_aBar.getColorC(), gd_aBar.getColorE(), }));
		invalidateOptionsMenu();

		// Set color gradient for whole background
		LinearLayout cfgBackground = (LinearLayout) findViewById(R.id.ll_layoutconfig);
		GradientColor gd_fcconfig = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
		cfgBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 0, 0,
				Color.TRANSPARENT, gd_fcconfig.getColorC(), new int[] { gd_fcconfig.getColorD(),
						gd_fcconfig.getColorC(), gd_fcconfig.getColorD(), }));

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, after setContentView in onCreate, so the views found by ID in
		// setStyles already exist.
		setStyles();
		// We may have returned from search for add item to layout
		if (!_app.getSearchInventoryCollection().isEmpty()) {
			// Want to use the lVAdapter to add the items as this gives the little animation
			if (_app.getSearchInventoryCollection().size() == 1) {

				// A throwaway view is built only because viewItem and viewSelected take a View
				// whose tag holds the LayoutItem.
				View inventoryView = new View(this);
				inventoryView.setTag(new LayoutItem(_app.getSearchInventoryCollection().get(0)));
				// From the search if we find 1 item then we want to edit it to add it to the layout
				viewItem(inventoryView);
			}
			else {
				// Clearing the collection after use keeps the same results from being added again
				// on the next resume.
				addAll(_app.getSearchInventoryCollection());
			}

			// Clear the collection now that it has all been processed.
			_app.clearSearchInventoryCollection();
		}
		//See if we are reloading the layouts, if not then it must be a call back from SearchACtivity
		if (!_loadingLayouts) {
			// Reloads the layout list each time the screen comes back, for example from
			// SearchActivity, so getAllLayouts reflects any saved changes.
			getLoaderManager().restartLoader(LAYOUT_LOADER_ID, BundleHandler.queryAllLayouts(), this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// If touch detected start the drag
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.layoutConfigGridView:
				// Edit layout code
				GridView parent = (GridView) v;
				int x = (int) event.getX();
				int y = (int) event.getY();

				// pointToPosition returns the adapter position under the touch, or -1 when the
				// touch is between or past the items.
				int position = parent.pointToPosition(x, y);

				if (position > -1) {

					// Set the onDrag event so we can track what element we are over
					// and what thew user has assigned to it
					int count = parent.getChildCount();
					for (int i = 0; i < count; i++) {
						View curr = parent.getChildAt(i);
						// Every visible child gets this listener so it receives the drag events
						// for the drop target. ACTION_DRAG_ENDED removes the listener again, which
						// is why it is reattached on each touch.
						curr.setOnDragListener(this);
					}
					// Get the relative or visible position as we could have
					// scrolled on the gridview
					int relativePosition = position - parent.getFirstVisiblePosition();
					//This is the view they are dragging from
					View target = parent.getChildAt(relativePosition);
					//So drag only the caption TextView
					TextView targetLayoutItem = (TextView) target.findViewById(R.id.gridbutton_caption);
					// The clip text is empty. The dragged caption view itself is passed as local
					// state and read back in ACTION_DROP through getLocalState.
					ClipData data = ClipData.newPlainText("DragData", "");

					//Start the dragging
					targetLayoutItem.startDrag(data, new View.DragShadowBuilder(targetLayoutItem), targetLayoutItem, 0);

					//Set the delete icon up
					View bt_layoutitem_delete = findViewById(R.id.bt_layoutitem_delete);
					bt_layoutitem_delete.setOnDragListener(this);
					// The delete and edit targets are shown fully opaque while a drag runs. At
					// drag end they go back to alpha 130.
					bt_layoutitem_delete.getBackground().setAlpha(255);

					//Set the edit icon up
					View bt_layoutitem_edit = findViewById(R.id.bt_layoutitem_edit);
					bt_layoutitem_edit.setOnDragListener(this);
					bt_layoutitem_edit.getBackground().setAlpha(255);
				}

				break;
			case R.id.inventoryGridView:
				//Edit inventory item to layout code
				GridView inv_parent = (GridView) v;

				int gridLeft = inv_parent.getLeft();

				int inv_x = (int) event.getX();
				int inv_y = (int) event.getY();

				//Create a "drag zone" based on pixels and screen density of the device
				int dragzone = (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
				if (inv_x < dragzone) {

					int inv_position = inv_parent.pointToPosition(inv_x, inv_y);

					if (inv_position > -1) {
						// Set the onDrag event so we can track what element we are over
						// and what the user has attached to the edit layout item view
						int count = inv_parent.getChildCount();
						for (int i = 0; i < count; i++) {
							View curr = inv_parent.getChildAt(i);
							curr.setOnDragListener(this);
						}
						// Get the relative or visible position as we could have
						// scrolled on the gridview
						int relativePosition = inv_position - inv_parent.getFirstVisiblePosition();
						//This is the view they are dragging from
						View target = inv_parent.getChildAt(relativePosition);
						//So drag only the caption TextView
						TextView targetLayoutItem = (TextView) target.findViewById(R.id.inventory_layoutitem_caption);
						ClipData data = ClipData.newPlainText("DragData", "");
						targetLayoutItem.startDrag(data, new View.DragShadowBuilder(targetLayoutItem),
								targetLayoutItem, 0);

						//Set the add icon up
						View bt_layoutitem_new = findViewById(R.id.bt_layoutitem_new_inv);
						bt_layoutitem_new.setOnDragListener(this);
						bt_layoutitem_new.getBackground().setAlpha(255);
					}

				}
			default:
				break;
			}
		}
		// Always returns false so the touch is not consumed and the grid still handles it.
		return false;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Returning true for ACTION_DRAG_STARTED keeps this view receiving the rest of the drag's
		// events. Unknown actions return false.
		boolean result = true;

		final int action = event.getAction();
		switch (action) {
		case DragEvent.ACTION_DRAG_STARTED:
			switch (v.getId()) {
			case R.id.bt_layoutitem_new_inv:
			case R.id.bt_layoutitem_edit:
			case R.id.bt_layoutitem_delete:
				//Emulate "enabled" styling for text and icon
				((Button)v).setTextColor(Color.parseColor("#78ff00"));
				((Button)v).setShadowLayer(1, 2, 1, Color.BLACK);
				break;
			}
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			switch (v.getId()) {
			case R.id.gridbutton_caption:
				//Dim it visually to indicate the dragged item is over it
				StateListDrawable bkgold = (StateListDrawable) v.getBackground();
				TextView captionold = ((TouchGridAdapter.GridViewHolder) v.getTag()).btCaption;
				captionold.setTextColor(Color.parseColor("#78d427"));
				// 130 out of 255 dims the cell to about half opacity while the dragged item is
				// over it. ACTION_DRAG_EXITED restores 255.
				bkgold.setAlpha(130);
				v.setBackgroundDrawable(bkgold);
				break;
			case R.id.bt_layoutitem_new_inv:
			case R.id.bt_layoutitem_edit:
			case R.id.bt_layoutitem_delete:
				//Set pressed styling as they are dragging something over this
				v.setPressed(true);
				break;
			}
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			switch (v.getId()) {
			case R.id.gridbutton_caption:
				//Put the background back
				//Get background from the click listener
				StateListDrawable bkg = (StateListDrawable) v.getBackground();
				//get the label field from the holder
				TextView caption = ((TouchGridAdapter.GridViewHolder) v.getTag()).btCaption;
				// always keep the text color white but set the background back to 100% opaque with black border
				caption.setTextColor(Color.parseColor("#FFFFFF"));
				bkg.setAlpha(255);
				v.setBackgroundDrawable(bkg);
				break;
			case R.id.bt_layoutitem_new_inv:
			case R.id.bt_layoutitem_edit:
			case R.id.bt_layoutitem_delete:
				v.setPressed(false);
				break;
			}
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			// For some reason when not "Enabling" something resets states to default
			// Thus re-style the icons on the action bar
			if (v.getId() == R.id.bt_layoutitem_delete || v.getId() == R.id.bt_layoutitem_edit
					|| v.getId() == R.id.bt_layoutitem_new_inv) {
				v.setPressed(false);
				((Button)v).setTextColor(Color.parseColor("#FFFFFF"));
				((Button)v).setShadowLayer(2, 2, 1, Color.BLACK);
				v.getBackground().setAlpha(130);
			}
			// Every view that received the drag loses its listener here, so stray drags on later
			// touches are not handled by stale targets.
			v.setOnDragListener(null);
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			break;
		case DragEvent.ACTION_DROP:
			//What is being dragged
			View dropped = (View) event.getLocalState();
			//Depending on the view being dropped on do the appropriate actions
			switch (v.getId()) {
			case R.id.bt_layoutitem_new_inv:
				//Edit a new layout item
				viewItem(dropped);
				break;
			case R.id.bt_layoutitem_edit:
				//Edit the selected layout item
				viewItem(dropped);
				break;
			case R.id.bt_layoutitem_delete:
				//Delete the selected layout item
				LayoutItem dropItem = ((TouchGridAdapter.GridViewHolder) dropped.getTag()).btData;
				// Casting the parent to GridView assumes the caption view is a direct child of the
				// grid.
				GridView parent = (GridView) dropped.getParent();
				// Refresh the grid view
				TouchGridAdapter adapter = (TouchGridAdapter) parent.getAdapter();
				// A drop on delete is refused only when the dropped item equals the item currently
				// being edited. With no edit in progress, any item can be removed.
				if (_app.getEditLayoutItemSource() != null) {
					if (!dropItem.equals(_app.getEditLayoutItemSource())) {
						_app.getEditGrid().removeLayoutItem(dropItem);
						adapter.notifyDataSetChanged();
					}
					else {
						// Dont allow it to deleted the item if it is being edited else we could
						// get our undo method crossed.  Could do more here...
						Toast.makeText(this,
								"You cannot delete the item being edited, cancel the edit first and try again",
								Toast.LENGTH_LONG).show();
					}
				}
				else {
					_app.getEditGrid().removeLayoutItem(dropItem);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.gridbutton_caption:
				//Swap the data positions
				dropItem = ((TouchGridAdapter.GridViewHolder) dropped.getTag()).btData;
				parent = (GridView) dropped.getParent();
				adapter = (TouchGridAdapter) parent.getAdapter();
				ArrayList<LayoutItem> items = adapter.getItems();
				//What is being dragged onto
				View target = v;
				//Find the data that is up where they are dropping the item
				LayoutItem targetItem = ((TouchGridAdapter.GridViewHolder) target.getTag()).btData;
				// Dropping an item on itself changes nothing and only restores the cell's styling.
				if (!dropItem.equals(targetItem)) {
					//Shift the item back to where they want it to go
					int index = items.indexOf(targetItem);
					items.remove(dropItem);
					items.add(index, dropItem);
					adapter.notifyDataSetChanged();

				}
				else {
					//put the background back because they dropped it on itself
					StateListDrawable bkg_drop = (StateListDrawable) v.getBackground();
					//get the label field from the holder
					TextView caption_drop = ((TouchGridAdapter.GridViewHolder) v.getTag()).btCaption;
					// always keep the text color white but set the background back to 100% opaque with black border
					caption_drop.setTextColor(Color.parseColor("#FFFFFF"));
					bkg_drop.setAlpha(255);
				}
				break;

			}
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Start the layout item edit process
	 * 
	 * @param v
	 *            - View that have the layout item as tag data
	 */
	protected void viewItem(View v) {
		LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager().findFragmentByTag(
				"LayoutConfigFragment");
		if (layoutConfigFrag != null) {
			layoutConfigFrag.viewSelected(v);
		}
	}

	@Override
	public void onLayoutManageClick(View view) {

		switch (view.getId()) {
		case R.id.bt_config_new:
			getNewLayoutName();
			break;
		case R.id.bt_config_load:
			Spinner sp_loadUpper = (Spinner) findViewById(R.id.sp_config_load);
			// The spinner position is used directly as an index into getAllLayouts, so the spinner
			// must list layouts in that same order.
			int layoutSelected = sp_loadUpper.getSelectedItemPosition();
			// This must run before loadGridLayout below so the grid fragment exists when it is
			// looked up.
			loadLayoutGridFragment();
			// Edit a copy of the layout so as to not stomp on the
			// actual layout until user saves it.
			_app.setEditGrid(getAllLayouts().get(layoutSelected).copyMe());
			// Keep a reference to the original so that when we edit
			// we edit the database object when saving
			_app.setEditGridSource(getAllLayouts().get(layoutSelected));
			// The original, not the copy, is remembered. selectLayout uses it to keep a layout
			// from linking to itself.
			_currentLoadedLayout = getAllLayouts().get(layoutSelected);
			loadGridLayout(_app.getEditGrid());
			toggleDropButtons();
			break;
		case R.id.tv_layout_manage_info:
			renameLayout();
			break;
		case R.id.tv_layout_manage_flag:
			changeLayoutFlag();
			break;
		case R.id.bt_layout_manage_save:
			saveLayout();
			Toast.makeText(this, "Layout saved", Toast.LENGTH_LONG).show();
			break;

		case R.id.bt_layout_manage_saveas:
			saveAsNewLayout();
			break;
		case R.id.bt_layout_manage_delete:
			deleteLayout();
			break;
		case R.id.bt_layout_manage_close:
			closeLayout();
			break;

		default:
			break;
		}

	}

	/**
	 * Allow new layouts to be dropped
	 */
	private void toggleDropButtons() {

		LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager().findFragmentByTag(
				"LayoutConfigFragment");
		if (layoutConfigFrag != null) {
			layoutConfigFrag.toggleDropButtons();
		}
	}

	/**
	 * Confirm closing the current layout
	 */
	private void closeLayout() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Save before closing?")
				.setMessage("Click Save to save any unsaved changes or Discard to discard any unsaved changes and close the layout")
				.setNegativeButton("Discard", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						_app.setEditGrid(null);
						_app.setEditGridSource(null);
						//This will clear any edits to layout items.
						resetLayoutItemEdit();

						//reload the activity, this will close the current layout 
						Intent intent = getIntent();
						// The activity restarts with no transition: overridePendingTransition is
						// called before and after finish, and the intent carries
						// FLAG_ACTIVITY_NO_ANIMATION. The new instance runs onCreate again, which
						// reloads the layout list and shows the options fragment because the edit
						// grid is now null.
						overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						finish();
						overridePendingTransition(0, 0);

						startActivity(intent);
					}

				}).setPositiveButton("Save", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Saving must come before the edit grid and source are cleared, because
						// saveLayout reads both.
						saveLayout();
						_app.setEditGrid(null);
						_app.setEditGridSource(null);
						//This will clear any edits to layout items.
						resetLayoutItemEdit();

						//reload the activity, this will close the current layout 
						Intent intent = getIntent();
						overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						finish();
						overridePendingTransition(0, 0);

						startActivity(intent);
					}
				}).create().show();
	}

	/**
	 * Change the layout flag (active status)
	 */
	private void changeLayoutFlag() {

		// A layout marked UpperGrid or LowerGrid cannot be changed here. It only loses the flag
		// when another layout is given that flag in selectDefaultFlag.
		if (_app.getEditGrid() != null) {
			if ((_app.getEditGrid().getDefaultFlag() == LayoutFlag.LowerGrid)
					|| (_app.getEditGrid().getDefaultFlag() == LayoutFlag.UpperGrid)) {
				Toast.makeText(
						this,
						"Cannot change status of layout " + _app.getEditGrid().getDescription()
								+ ". You must set another Layout to Active: " + _app.getEditGrid().getDefaultFlag()
								+ " in place of this one. " + _app.getEditGrid().getDescription()
								+ " will then be changed to InActive", Toast.LENGTH_LONG).show();
			}

			else {
				changeLayoutWarning();
			}
		}
	}

	/**
	 * Confirm salvation to change layout status
	 */
	private void changeLayoutWarning() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Warning!")
				.setMessage("Changing the layout's active status will cause it, and any unsaved layout item changes done previously to be saved and the layout closed.  Click Continue to proceed.")
				.setNegativeButton("Cancel", null).setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						selectDefaultFlag();
					}
				}).create().show();
	}

	/**
	 * Change the active status of the layout
	 */
	private void selectDefaultFlag() {

		View ll_defaultflag = LayoutInflater.from(this).inflate(R.layout.defaultflagradiogroup, null);

		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle("Layout Status?").setMessage("Select the Active status of this layout.")
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setView(ll_defaultflag).setPositiveButton("Ok", null)
				.setNegativeButton("Cancel", null).create();

		// The Ok button is wired after the dialog is shown, because getButton returns the button
		// only then. A click listener set directly on the button also stops the dialog from
		// closing by itself, so invalid or unchanged input can be handled before dismiss is
		// called.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Now we have to wire up the default flag radio buttons here.
				final RadioGroup rg_defaultflag = (RadioGroup) ll_defaultflag.findViewById(R.id.defaultflag_radiogroup);
				final Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

				// Set default selected ascertaining from the current layout if one is present
				if (_app.getEditGrid() != null) {
					switch (_app.getEditGrid().getDefaultFlag()) {
					case UpperGrid:
						rg_defaultflag.check(R.id.rb_uppergrid);
						break;
					case LowerGrid:
						rg_defaultflag.check(R.id.rb_lowergrid);
						break;
					case NotActive:
						rg_defaultflag.check(R.id.rb_notactive);
						break;
					default:
						break;
					}
				}

				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						int checkedRadioButton = rg_defaultflag.getCheckedRadioButtonId();

						LayoutFlag newFlag;
						switch (checkedRadioButton) {
						case R.id.rb_notactive:
							newFlag = LayoutFlag.NotActive;
							break;
						case R.id.rb_uppergrid:
							newFlag = LayoutFlag.UpperGrid;
							break;
						case R.id.rb_lowergrid:
							newFlag = LayoutFlag.LowerGrid;
							break;
						default:
							// With no radio button checked, the current flag is kept, so the
							// change below is skipped.
							newFlag = _app.getEditGrid().getDefaultFlag();
							break;
						}

						// If nothing is changing just close to leave it be
						if (newFlag != _app.getEditGrid().getDefaultFlag()) {

							// If it is the one select for upper grid make unselected for any to the
							// other layouts so 
							if (newFlag == LayoutFlag.UpperGrid) {
								// Before this layout takes UpperGrid, every other layout holding
								// it is set to NotActive and saved, so at most one layout holds
								// each active flag.
								_app.setUpperGridUnLoaded();
								for (Layout currLayout : getAllLayouts()) {
									if (currLayout.getDefaultFlag() == LayoutFlag.UpperGrid) {

										currLayout.setDefaultFlag(LayoutFlag.NotActive);
										currLayout.save(getApplicationContext());
									}
								}
							}
							else if (newFlag == LayoutFlag.LowerGrid) {
								_app.setLowerGridUnLoaded();
								for (Layout currLayout : getAllLayouts()) {
									if (currLayout.getDefaultFlag() == LayoutFlag.LowerGrid) {
										currLayout.setDefaultFlag(LayoutFlag.NotActive);
										currLayout.save(getApplicationContext());
									}
								}
							}

							// Set the new default flag
							_app.getEditGrid().setDefaultFlag(newFlag);

							// Save it so that it resets all default layout fields in the upper or lower grid
							// to this if applicable
							saveLayout();

							//This will clear any edits to layout items.
							resetLayoutItemEdit();
							_app.setEditGrid(null);
							_app.setEditGridSource(null);

							//reload the activity, this will close the current layout 
							Intent intent = getIntent();
							overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							finish();
							overridePendingTransition(0, 0);

							startActivity(intent);
						}
						alert.dismiss();
					}
				});
			}
		});// END OF setOnShowListener
		alert.show();
	}

	/**
	 * Change the layout name
	 */
	private void renameLayout() {

		final EditText input = new EditText(this);
		input.setTextColor(Color.parseColor("#FFFFFF"));
		// Guessing the best fit for fullscreen 
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (_app.getEditGrid() != null) {
			if (_app.getEditGrid().getDescription() != null) {
				input.setText(_app.getEditGrid().getDescription());
				input.setSelection(input.getText().length());
			}
		}

		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle("Layout Name?").setMessage("Enter a new name for this Layout.")
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setView(input).setPositiveButton("Ok", null)
				.setNegativeButton("Cancel", null).create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String value;
						boolean validated = true;
						value = input.getText().toString();
						if (value.length() == 0) {
							input.setError("Layout name is required!");
							validated = false;
						}

						// A name already in use is still accepted when it matches the current name
						// ignoring case, so keeping the name or changing only its letter case
						// passes.
						if (!_AllLayouts.isDescUnique(value)) {
							if (!value.equalsIgnoreCase(_app.getEditGrid().getDescription())) {
								validated = false;
								input.setError("Layout name already exists!");
							}
						}
						if (validated) {

							// Only the edit copy is renamed here. The stored layout gets the name
							// when saveLayout runs.
							_app.getEditGrid().setDescription(value);
							TextView tv_layout_manage_info = (TextView) findViewById(R.id.tv_layout_manage_info);
							tv_layout_manage_info.setText(_app.getEditGrid().getDescription());

							alert.dismiss();
						}
					}
				});
			}
		});
		alert.show();
	}

	/**
	 * Persist the layout grid editor to the original source
	 */
	private void saveLayout() {

		// Precondition: both the edit grid and its source are set. The items are ordered first so
		// the source receives them in that order.
		_app.getEditGrid().orderLayoutItems();
		// Stomp all the layout items as the we get the new list 
		// from the edit grid object later
		_app.getEditGridSource().removeAllLayoutItems();
		// put all edited items in the original source
		_app.getEditGridSource().addLayoutItems(_app.getEditGrid().getLayoutItems());
		_app.getEditGridSource().setDescription(_app.getEditGrid().getDescription());
		_app.getEditGridSource().setDefaultFlag(_app.getEditGrid().getDefaultFlag());

		// Save the source
		_app.getEditGridSource().save(getApplicationContext());

		// Refresh the edit grid so that is is showing current saved items
		_app.setEditGrid(_app.getEditGridSource().copyMe());
		loadGridLayout(_app.getEditGrid());

		// Make sure to adjust the upper lower grids
		if (_app.getEditGridSource().getDefaultFlag() == LayoutFlag.UpperGrid) {
			_app.setUpperGridUnLoaded();
		}
		else if (_app.getEditGridSource().getDefaultFlag() == LayoutFlag.LowerGrid) {
			_app.setLowerGridUnLoaded();
		}
	}

	/**
	 * Create a whole new layout based on the configuration the editor has at the time of call.
	 */
	private void saveAsNewLayout() {

		final EditText input = new EditText(this);
		input.setTextColor(Color.parseColor("#FFFFFF"));
		// Guessing the best fit for fullscreen 
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle("Layout Name?").setMessage("Enter a name for this new Layout")
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setView(input).setPositiveButton("Ok", null)
				.setNegativeButton("Cancel", null).create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String value;
						boolean validated = true;
						value = input.getText().toString();
						if (value.length() == 0) {
							input.setError("Layout name is required!");
							validated = false;
						}

						if (!_AllLayouts.isDescUnique(value)) {
							validated = false;
							input.setError("Layout name already exists!");
						}
						if (validated) {
							// Set the default flag to not active immediately
							_app.getEditGrid().setDefaultFlag(LayoutFlag.NotActive);

							// Set the description here
							_app.getEditGrid().setDescription(value);

							// Persist it as they changed the name
							_app.getEditGrid().orderLayoutItems();
							_app.getEditGrid().save(getApplicationContext());

							//This will clear any edits to layout items.
							resetLayoutItemEdit();
							_app.setEditGrid(null);
							_app.setEditGridSource(null);

							//reload the activity, this will close the current layout 
							Intent intent = getIntent();
							overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							finish();
							overridePendingTransition(0, 0);

							startActivity(intent);

							alert.dismiss();
						}
					}
				});
			}
		});
		alert.show();
	}

	/**
	 * Delete the layout from the database
	 */
	private void deleteLayout() {

		//Won't allow to delete an active order layout
		if ((_app.getEditGrid().getDefaultFlag() != LayoutFlag.NotActive)
				&& (_app.getEditGrid().getDefaultFlag() != LayoutFlag.Unknown)) {

			Toast.makeText(
					this,
					"Cannot delete Active Layout " + _app.getEditGrid().getDefaultFlag()
							+ ". You must set another Layout to Active: " + _app.getEditGrid().getDefaultFlag()
							+ " before deleting this one", Toast.LENGTH_LONG).show();
		}

		else {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Edit in progress!")
					.setMessage("Click Delete to permanently remove the current layout or Retain to keep it")
					.setNegativeButton("Retain", null).setPositiveButton("Delete", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// The source, not the edit copy, is marked deleted and then saved.
							_app.getEditGridSource().deleteLayout();
							_app.getEditGridSource().save(getApplicationContext());

							_app.setEditGrid(null);
							_app.setEditGridSource(null);
							//This will clear any edits to layout items.
							resetLayoutItemEdit();

							//reload the activity, this will close the current layout 
							Intent intent = getIntent();
							overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							finish();
							overridePendingTransition(0, 0);

							startActivity(intent);
						}

					}).create().show();
		}
	}

	/**
	 * Message box that prompts you to type a new layout name
	 */
	public void getNewLayoutName() {
		final EditText input = new EditText(this);
		input.setTextColor(Color.parseColor("#FFFFFF"));
		// Guessing the best fit for fullscreen 
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle("Layout Name?").setMessage("Enter a name for this new Layout")
				.setIcon(R.drawable.ic_launcher_windwarddemov3).setView(input).setPositiveButton("Ok", null)
				.setNegativeButton("Cancel", null).create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String value;
						boolean validated = true;
						value = input.getText().toString();
						if (value.length() == 0) {
							input.setError("Layout name is required!");
							validated = false;
						}

						if (!_AllLayouts.isDescUnique(value)) {
							validated = false;
							input.setError("Layout name already exists!");
						}
						if (validated) {
							// A blank NotActive layout is saved under the new name and not opened.
							// The restart below lists it for loading.
							_app.setEditGrid(new Layout());
							_app.getEditGrid().setDefaultFlag(LayoutFlag.NotActive);
							_app.getEditGrid().setDescription(value);
							_app.getEditGrid().save(getApplicationContext());

							_app.setEditGrid(null);

							//reload the activity, this will close the current layout 
							Intent intent = getIntent();
							overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							finish();
							overridePendingTransition(0, 0);

							startActivity(intent);

							alert.dismiss();
						}
					}
				});
			}
		});
		alert.show();
	}

	public static Layouts getAllLayouts() {
		return _AllLayouts;
	}

	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		// Returns null when the bundle cannot be read; the exception is only logged.
		DataClassLoader loader = null;
		try {
			BundleHandler handler = new BundleHandler();
			handler.readBundle(bundle);
			loader = new DataClassLoader(this, handler.getUri(), handler.getQueryType());
		}
		catch (Exception e) {
			Log.e(TAG + ".", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
		// This activity starts its loader only with the all-layouts query, which is why the result
		// is cast to Layouts.
		_AllLayouts = (Layouts) dataClass;
		_loadingLayouts = false;

		LayoutConfigOptionsFragment layoutConfigOptionsFrag = (LayoutConfigOptionsFragment) getFragmentManager()
				.findFragmentByTag("LayoutConfigOptionsFragment");
		if (layoutConfigOptionsFrag != null) {
			// The options fragment's spinner is refilled so its positions match the new list used
			// in onLayoutManageClick.
			layoutConfigOptionsFrag.loadUpperSpinner();
		}
	}

	@Override
	public void onLoaderReset(Loader<DataClassInterface> arg0) {

	}

	@Override
	public boolean onLayoutConfigClick(View v) {
		switch (v.getId()) {
		case R.id.tv_layoutitem_type:
			selectKeyType();
			break;
		case R.id.tv_layoutitem_taxes:
			// For a SubLayout item, the taxes field shows the linked layout instead of tax flags,
			// so a tap opens the layout picker.
			if (_app.getEditLayoutItem().getKeyType() == KeyType.SubLayout) {
				selectLayout();
			}
			else {
				selectTaxes();
			}
			break;
		case R.id.bt_layoutitem_update:
			if (validateLayoutItemInfo()) {
				// The original item in the grid is updated in place, then the grid is redrawn and
				// the edit state cleared.
				updateLayoutItem(_app.getEditLayoutItemSource());
				refreshGridView();
				//Clear our edits as we have a formal save
				resetLayoutItemEdit();
			}
			break;
		case R.id.bt_layoutitem_add:
			boolean fieldsNotBlank = true;
			EditText et_caption = (EditText) findViewById(R.id.et_layoutitem_caption);
			EditText et_description = (EditText) findViewById(R.id.et_layoutitem_description);
			if (et_caption.length() <= 0) {
				et_caption.setError("Caption is required");
				fieldsNotBlank = false;
			}
			if (et_description.length() <= 0) {
				et_description.setError("Description is required");
				fieldsNotBlank = false;
			}
			if (fieldsNotBlank && validateLayoutItemInfo()) {

				// Add it to the layout here
				updateLayoutItem(_app.getEditLayoutItem());
				// A copy is inserted at the start of the grid so clearing or reusing the edit item
				// afterwards does not change the new grid entry.
				_app.getEditGrid().addLayoutItemtoStart(_app.getEditLayoutItem().copyMe());
				refreshGridView();
				//Clear it when it has been added
				resetLayoutItemEdit();
			}
			break;
		case R.id.bt_layoutitem_cancel:
			resetLayoutItemEdit();
			break;
		case R.id.bt_layoutitem_createsublayout:
			createBlankSubLayoutView();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onTaxChangeComplete(TaxFlags newTaxFlags) {
		TextView tv_taxes = (TextView) findViewById(R.id.tv_layoutitem_taxes);
		// The tag holds the chosen TaxFlags, and updateLayoutItem reads it back from there.
		tv_taxes.setTag(newTaxFlags);
		_app.getEditLayoutItem().setTaxFlags(newTaxFlags);
		tv_taxes.setText(TaxFlags.getApplicableTaxFlagNames(_app.getTaxes(), _app.getEditLayoutItem().getTaxFlags()));
	}

	/**
	 * Make it so that a user can select another layout for the key type of SubLayout
	 */
	private void selectLayout() {

		View ll_layoutType = LayoutInflater.from(this).inflate(R.layout.layoutradiogroup, null);
		final RadioGroup radioGroup = (RadioGroup) ll_layoutType.findViewById(R.id.layout_radiogroup);

		if (_currentLoadedLayout == null) {
			_currentLoadedLayout = _app.getEditGridSource();
		}
		String message = "";
		int index = 0;
		for (Layout layout : getAllLayouts()) {
			//Only want layouts that are NotActive
			if (layout.getDefaultFlag() == LayoutFlag.NotActive) {
				Log.d("layoutIds", "singleton: " + _app.getEditGrid().getLayoutId());
				Log.d("layoutIds", "forloop: " + layout.getLayoutId());
				// Candidates are NotActive layouts other than the one loaded for editing, so a
				// button cannot link to its own layout or to an active one.
				if (!_currentLoadedLayout.getLayoutId().equals(layout.getLayoutId())) {
					RadioButton radioButton = new RadioButton(this);
					// Radio IDs are 0, 1, 2 … in list order. The Ok handler rebuilds the same
					// filtered list so the checked ID serves as its index.
					radioButton.setId(index);
					radioButton.setText(layout.getDescription());
					radioButton.setTextColor(Color.WHITE);
					radioButton.setShadowLayer(2, 2, 1, Color.BLACK);
					radioGroup.addView(radioButton);
					index++;
				}
				message = "Select the layout you wish to attach this button to.";
			}
		}
		if (radioGroup.getChildCount() <= 0) {
			radioGroup.removeAllViews();
			message = "No layouts available to create a button";
		}
		final String msg = message;
		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle("Attach Button to Layout").setMessage(msg).setIcon(R.drawable.ic_launcher_windwarddemov3)
				.setView(ll_layoutType).setPositiveButton("Ok", null).setNegativeButton("Cancel", null).create();

		//Make it so the negative button is not visible
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Now we have to wire up the layout radio buttons here.

				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (radioGroup.getChildCount() <= 0) {
					// With no candidate layouts, Cancel is hidden and Ok just closes the dialog.
					negativeButton.setVisibility(View.GONE);
				}
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// With nothing checked this is -1, which matches no index, so the edit
						// item is left unchanged.
						int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
						Layouts layouts = new Layouts();
						// put in another list to use by indexing
						for (Layout allLayouts : getAllLayouts()) {
							if (allLayouts.getDefaultFlag() == LayoutFlag.NotActive) {
								if (!_currentLoadedLayout.getLayoutId().equals(allLayouts.getLayoutId())) {
									layouts.add(allLayouts);
								}
							}
						}
						for (int i = 0; i < layouts.size(); i++) {
							if (checkedRadioButton == i) {
								// update the text field
								TextView tv_taxes = (TextView) findViewById(R.id.tv_layoutitem_taxes);
								tv_taxes.setText(layouts.get(i).getDescription());

								// Create a whole new layout item here
								EditText et_description_name = (EditText) findViewById(R.id.et_layoutitem_description);
								EditText et_caption = (EditText) findViewById(R.id.et_layoutitem_caption);

								// Create the item here
								Layout layout = layouts.get(i);
								// The edit item is replaced by a new SubLayout item linked to the
								// chosen layout, taking the caption and description currently
								// typed.
								LayoutItem layoutButton = new LayoutItem(et_caption.getText().toString(),
										et_description_name.getText().toString(), layout.getDescription(),
										layout.getLayoutId());

								_app.setEditLayoutItem(layoutButton);
							}
						}
						alert.dismiss();
					}
				});
			}
		});// END OF setOnShowListener
		alert.show();
	}

	/**
	 * Open the sublayout underneath the current layout you are editting
	 */
	private void createBlankSubLayoutView() {

		// A blank item with a new GUID becomes the edit item. Update stays hidden unless an
		// existing item is being edited.
		LayoutItem layoutButton = new LayoutItem("", "", "", new GUID());
		_app.setEditLayoutItem(layoutButton);
		Button bt_checklistitem_update = (Button) findViewById(R.id.bt_layoutitem_update);
		bt_checklistitem_update.setVisibility(View.INVISIBLE);

		TextView tv_selected = (TextView) findViewById(R.id.tv_layoutitem_caption);
		tv_selected.setText(_app.getEditLayoutItem().getCaption());

		LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager().findFragmentByTag(
				"LayoutConfigFragment");
		// Selecting a layout item should start open the edit process so switch to edit mode
		if (layoutConfigFrag != null) {
			layoutConfigFrag.setupLayoutItemUIState();
		}

		// Get editable text
		TextView tv_partNum = (TextView) findViewById(R.id.tv_layoutitem_partnum);
		EditText et_caption = (EditText) findViewById(R.id.et_layoutitem_caption);
		EditText et_desc = (EditText) findViewById(R.id.et_layoutitem_description);
		EditText et_price = (EditText) findViewById(R.id.et_layoutitem_selling_price);

		et_caption.setVisibility(View.VISIBLE);
		et_desc.setVisibility(View.VISIBLE);
		et_price.setVisibility(View.VISIBLE);

		// Populate the fields
		tv_partNum.setText(_app.getEditLayoutItem().getPartNumber());

		et_caption.setText(_app.getEditLayoutItem().getCaption());
		et_desc.setText(_app.getEditLayoutItem().getDescription());
		et_price.setText(_app.getEditLayoutItem().getSellingPrice().toString());

		// Limits the price field to decimal number input.
		et_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Guessing the best fit for fullscreen 
		et_caption.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_desc.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_price.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// Info and comment checkbox
		CheckBox cb_infoReq = (CheckBox) findViewById(R.id.cb_layoutitem_waiver);
		CheckBox cb_cmtReq = (CheckBox) findViewById(R.id.cb_layoutitem_info);

		// If the key type is Misc then it is automatically an info requirement
		cb_infoReq.setChecked((_app.getEditLayoutItem().getInfoRequired().equalsIgnoreCase("Y"))
				|| (_app.getEditLayoutItem().getKeyType() == KeyType.Misc));
		cb_cmtReq.setChecked(_app.getEditLayoutItem().getCommentRequired()
				|| (_app.getEditLayoutItem().getKeyType() == KeyType.Misc));

		Button bt_layoutitem_add = (Button) findViewById(R.id.bt_layoutitem_add);
		Button bt_layoutitem_cancel = (Button) findViewById(R.id.bt_layoutitem_cancel);

		if (_app.getEditLayoutItemSource() != null) {
			bt_checklistitem_update.setVisibility(View.VISIBLE);
		}
		bt_layoutitem_add.setVisibility(View.VISIBLE);
		bt_layoutitem_cancel.setVisibility(View.VISIBLE);

	}

	/**
	 * Flag dialog to select if layout item has taxes or not
	 */
	private void selectTaxes() {

		TaxFlags.TaxFlagDialog taxDialog = TaxFlags.TaxFlagDialog.newInstance(_app.getEditLayoutItem().getTaxFlags()
				.getValue());
		taxDialog.show(getFragmentManager(), "TaxFlagDialogFragment");
	}

	/**
	 * Update the current layout item with the new data that is showing
	 * 
	 * @param updateLayoutItem
	 */
	private void updateLayoutItem(LayoutItem updateLayoutItem) {

		// Get editable text
		EditText et_caption = (EditText) findViewById(R.id.et_layoutitem_caption);
		EditText et_desc = (EditText) findViewById(R.id.et_layoutitem_description);
		EditText et_price = (EditText) findViewById(R.id.et_layoutitem_selling_price);

		// Info and comment checkbox
		CheckBox cb_infoReq = (CheckBox) findViewById(R.id.cb_layoutitem_waiver);
		CheckBox cb_cmtReq = (CheckBox) findViewById(R.id.cb_layoutitem_info);

		updateLayoutItem.setCaption(et_caption.getText().toString());
		updateLayoutItem.setDescription(et_desc.getText().toString());

		updateLayoutItem.setSellingPrice(new WMoney(et_price.getText().toString()));

		// Misc forces info required to "Y" whatever the checkbox shows.
		if (cb_infoReq.isChecked() || (_app.getEditLayoutItem().getKeyType() == KeyType.Misc)) {
			updateLayoutItem.setInfoRequired("Y");
		}
		else {
			updateLayoutItem.setInfoRequired("N");
		}

		if (cb_cmtReq.isChecked() || (_app.getEditLayoutItem().getKeyType() == KeyType.Misc)) {
			updateLayoutItem.setCommentRequired(true);
		}
		else {
			updateLayoutItem.setCommentRequired(false);
		}

		// Quantity of a discount item is always -1
		if ((_app.getEditLayoutItem().getKeyType() == KeyType.DiscountAmount)
				|| (_app.getEditLayoutItem().getKeyType() == KeyType.DiscountPercent)) {
			// DiscountAmount and DiscountPercent items always get quantity -1. Every other type,
			// DiscountItemPercent included, gets 1.
			updateLayoutItem.setQuantity(new WDecimal(-1.0d));
		}
		else {
			updateLayoutItem.setQuantity(new WDecimal(1.0d));
		}

		TextView tv_layoutitem_type = (TextView) findViewById(R.id.tv_layoutitem_type);
		// The key type is read from the tag that selectKeyType sets together with the edit item's
		// type.
		updateLayoutItem.setKeyType((KeyType) tv_layoutitem_type.getTag());

		// Key type must be determined before getting tax flags so check the layout item
		if (_app.getEditLayoutItem().getKeyType() != KeyType.SubLayout) {
			TextView tv_taxes = (TextView) findViewById(R.id.tv_layoutitem_taxes);
			updateLayoutItem.setTaxFlags((TaxFlags) tv_taxes.getTag());
		}
	}

	/**
	 * Validate that the data entered is acceptable
	 * 
	 * @return boolean - is valid
	 */
	private boolean validateLayoutItemInfo() {

		LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager().findFragmentByTag(
				"LayoutConfigFragment");
		if (layoutConfigFrag != null) {
			// Returns false when the config fragment is missing, so nothing is saved without
			// validation.
			return layoutConfigFrag.validateLayoutItemInfo();
		}
		else {
			return false;
		}

	}

	private void refreshGridView() {

		GridView layoutGrid = (GridView) findViewById(R.id.layoutConfigGridView);
		TouchGridAdapter adapter = (TouchGridAdapter) layoutGrid.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clear any edited data that is tied to layout item editing
	 */
	private void resetLayoutItemEdit() {

		LayoutConfigFragment layoutConfigFrag = (LayoutConfigFragment) getFragmentManager().findFragmentByTag(
				"LayoutConfigFragment");
		if (layoutConfigFrag != null) {
			layoutConfigFrag.clearLayoutEdit();
		}
		// Both the edit item and its source are cleared, so the next drop on delete is no longer
		// blocked by this edit.
		_app.setEditLayoutItem(null);
		_app.setEditLayoutItemSource(null);
	}

	/**
	 * Select the type of key that defines what type of layout item this is
	 */
	private void selectKeyType() {

		// A Misc item's type cannot be changed in this dialog.
		if (_app.getEditLayoutItem().getKeyType() != KeyType.Misc) {

			View ll_KeyType = LayoutInflater.from(this).inflate(R.layout.keytyperadiogroup, null);

			final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setTitle("Layout Item Type?").setMessage("Select the item type of this layout item.")
					.setIcon(R.drawable.ic_launcher_windwarddemov3).setView(ll_KeyType).setPositiveButton("Ok", null)
					.setNegativeButton("Cancel", null).create();

			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// Now we have to wire up the keytype radio buttons here.
					final RadioGroup rg_keytype = (RadioGroup) ll_KeyType.findViewById(R.id.keytype_radiogroup);
					final Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

					// Set default selected ascertaining from the current layout if one is present
					if (_app.getEditGrid() != null) {
						switch (_app.getEditLayoutItem().getKeyType()) {

						case Unknown:
							rg_keytype.check(R.id.rb_kt_unk);
							break;
						case Sale:
							rg_keytype.check(R.id.rb_kt_sale);
							break;
						case DiscountPercent:
							rg_keytype.check(R.id.rb_kt_disc_perc);
							break;
						case DiscountItemPercent:
							rg_keytype.check(R.id.rb_kt_disc_item_perc);
							break;
						case DiscountAmount:
							rg_keytype.check(R.id.rb_kt_disc_amt);
							break;
						case SubLayout:
							rg_keytype.check(R.id.rb_kt_layout);
							break;
						default:
							break;
						}
					}
					okButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							int checkedRadioButton = rg_keytype.getCheckedRadioButtonId();

							KeyType newType;
							switch (checkedRadioButton) {
							case R.id.rb_kt_unk:
								newType = KeyType.Unknown;
								break;
							case R.id.rb_kt_sale:
								newType = KeyType.Sale;
								break;
							case R.id.rb_kt_disc_perc:
								newType = KeyType.DiscountPercent;
								break;
							case R.id.rb_kt_disc_item_perc:
								newType = KeyType.DiscountItemPercent;
								break;
							case R.id.rb_kt_disc_amt:
								newType = KeyType.DiscountAmount;
								break;
							case R.id.rb_kt_layout:
								newType = KeyType.SubLayout;
								break;
							default:
								newType = _app.getEditLayoutItem().getKeyType();
								break;
							}

							//If they didn't change the status then just get out of here as is
							if (newType != _app.getEditLayoutItem().getKeyType()) {

								KeyType oldType = _app.getEditLayoutItem().getKeyType();
								_app.getEditLayoutItem().setKeyType(newType);

								TextView tv_layoutitem_type = (TextView) findViewById(R.id.tv_layoutitem_type);
								tv_layoutitem_type.setText(_app.getEditLayoutItem().getKeyTypeAsString());
								// The tag is set along with the text because updateLayoutItem
								// takes the new type from this tag.
								tv_layoutitem_type.setTag(newType);

								TextView tv_layoutitem_price_caption = (TextView) findViewById(R.id.tv_layoutitem_price_caption);

								// Set the caption of the price box to percent
								if ((_app.getEditLayoutItem().getKeyType() == KeyType.DiscountPercent)
										|| (_app.getEditLayoutItem().getKeyType() == KeyType.DiscountItemPercent)) {
									tv_layoutitem_price_caption.setText("Percent:");
								}
								else if (_app.getEditLayoutItem().getKeyType() == KeyType.SubLayout) {
									//make taxed false no price route
									EditText et_layoutitem_price = (EditText) findViewById(R.id.et_layoutitem_selling_price);
									TextView tv_taxes_cap = (TextView) findViewById(R.id.tv_layoutitem_taxes_caption);
									TextView tv_taxes = (TextView) findViewById(R.id.tv_layoutitem_taxes);

									tv_layoutitem_price_caption.setText("Price");
									// A SubLayout item has its price fixed at 0.00 and disabled,
									// and both checkboxes cleared and hidden.
									et_layoutitem_price.setText("0.00");
									et_layoutitem_price.setEnabled(false);
									tv_taxes_cap.setText("Layout");
									tv_taxes.setText("No Layout Set");
									CheckBox cb_layout_waiver = (CheckBox) findViewById(R.id.cb_layoutitem_waiver);
									CheckBox cb_layout_info = (CheckBox) findViewById(R.id.cb_layoutitem_info);
									cb_layout_info.setChecked(false);
									cb_layout_waiver.setChecked(false);

									cb_layout_info.setVisibility(View.INVISIBLE);
									cb_layout_waiver.setVisibility(View.INVISIBLE);

								}
								else {
									tv_layoutitem_price_caption.setText("Price:");
								}

								// Leaving SubLayout gives back the price entry, checkboxes and tax display
								if (oldType == KeyType.SubLayout) {
									EditText et_price_restore = (EditText) findViewById(R.id.et_layoutitem_selling_price);
									et_price_restore.setEnabled(true);
									int cbVisibility = _app.notWFR() ? View.GONE : View.VISIBLE;
									((CheckBox) findViewById(R.id.cb_layoutitem_waiver)).setVisibility(cbVisibility);
									((CheckBox) findViewById(R.id.cb_layoutitem_info)).setVisibility(cbVisibility);
									TextView tv_taxes_restore = (TextView) findViewById(R.id.tv_layoutitem_taxes);
									tv_taxes_restore.setTag(_app.getEditLayoutItem().getTaxFlags());
									tv_taxes_restore.setText(TaxFlags.getApplicableTaxFlagNames(_app.getTaxes(),
											_app.getEditLayoutItem().getTaxFlags()));
									((TextView) findViewById(R.id.tv_layoutitem_taxes_caption)).setText("Taxes:");
								}

								// Set the quantity if it is a discount percent or discount amount
								if ((newType == KeyType.DiscountAmount) || (newType == KeyType.DiscountPercent)) {
									// Applies the same -1 quantity rule as updateLayoutItem, which
									// sets it again on save.
									_app.getEditLayoutItem().setQuantity(new WDecimal(-1.0d));
								}

								Toast.makeText(getApplicationContext(), "Layout item type changed", Toast.LENGTH_LONG)
										.show();

							}
							alert.dismiss();
						}

					});
				}
			});// END OF setOnShowListener
			alert.show();
		}

		else {
			Toast.makeText(getApplicationContext(),
					"You cannot change an Open Item type, it is defined by the Inventory item type.",
					Toast.LENGTH_LONG).show();
		}
	}
}
