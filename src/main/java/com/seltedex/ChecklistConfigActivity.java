/*
 * Hosts the checklist editor. It loads every checklist through a loader into a static Checklists
 * list, shows a picker fragment at the top and an item-editing fragment, and swaps the picker for
 * a list fragment plus a manage fragment once a checklist is loaded. Editing works on a copy held
 * by the application object as the edit checklist, with the loaded original kept as the edit
 * source; saving copies the edited state back onto the source and persists it. Rows of the list
 * can be dragged onto the edit or delete buttons, or onto another row to reorder them. Dialogs
 * handle rename, status change, save-as, delete and new; most of them end by finishing this
 * activity and starting its own intent again without animation, so the screen is rebuilt from
 * onCreate.
 */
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
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.ChecklistAdapter;
import com.seltedex.business.Checklist;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.Checklists;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Log;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;

/**
 * Receives loader callbacks, the click and touch callbacks of its fragments, and drag events for
 * list rows and the two drop buttons. The fragments reach this activity through these interfaces.
 */
public class ChecklistConfigActivity extends Activity implements  LoaderManager.LoaderCallbacks<DataClassInterface>,
																													ChecklistConfigOptionsFragment.OnClickListener,
																													ChecklistConfigManageFragment.OnClickListener,
																													ChecklistConfigFragment.OnClickListener,
																													ChecklistConfigFragment.OnDragListener,
																													ChecklistConfigListFragment.OnTouchListener,
																													View.OnDragListener{ 
	public static final String TAG															= "CheckListConfigActivity";
	/**
	 * Used for initLoader and restartLoader so both refer to the same loader.
	 */
	private static final int CHECKLIST_LOADER_ID                                  		= 1;
	/**
	 * Static so getAllChecklists can hand it to other classes. onCreate sets it to an empty list,
	 * so it is not null before the first load. onLoadFinished replaces it on every load.
	 */
	private static Checklists _AllChecklists 	  		= null;
	/**
	 * True from initLoader until onLoadFinished. onResume checks it so that it does not restart
	 * the loader while the first load is still running.
	 */
	private boolean _loadingChecklists;
	private WindwardApplication _app;
	public ChecklistConfigActivity(){
		super();
		_loadingChecklists = false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object holds the shared edit state: edit checklist, edit source, edit
		// item and edit item source. That state outlives this activity instance.
		_app = (WindwardApplication) getApplication();
		if (_app.isTrainingMode())
			setTitle(getTitle() + " (Training mode)");
		
		// Starts out empty so that name checks and the load button work against an empty list
		// until the loader delivers.
		_AllChecklists = new Checklists();
		// Initialize and refresh the loader
		getLoaderManager().getLoader(CHECKLIST_LOADER_ID);
		// On a configuration change initLoader reuses the existing loader and delivers its last
		// result again instead of querying anew.
		getLoaderManager().initLoader(CHECKLIST_LOADER_ID, BundleHandler.queryAllChecklists(), this);
   	 	_loadingChecklists = true;
      setContentView(R.layout.activity_checklistconfig);
   	getActionBar().setDisplayHomeAsUpEnabled(true);
       
		ChecklistConfigListFragment checklistConfigListFrag = (ChecklistConfigListFragment) getFragmentManager().
			findFragmentByTag("ChecklistConfigListFragment");
		
		ChecklistConfigOptionsFragment checklistConfigOptionsFrag = (ChecklistConfigOptionsFragment) getFragmentManager().
			findFragmentByTag("ChecklistConfigOptionsFragment");
		
		// The picker is added only when neither top fragment exists and no checklist is being
		// edited. If an edit is in progress but neither fragment is found, the top container stays
		// empty.
		if (checklistConfigListFrag == null && checklistConfigOptionsFrag == null)
			if (_app.getEditChecklist() == null) {
			loadOptionsFragment(); 
		} 

		ChecklistConfigFragment checklistConfigFrag = (ChecklistConfigFragment) getFragmentManager().
		findFragmentByTag("ChecklistConfigFragment");

		// The item-editing fragment is created only once. setRetainInstance keeps the same
		// instance across configuration changes, and the tag lookup finds it again.
		if (checklistConfigFrag == null) {
			ChecklistConfigFragment checklistConfigFrag1 = new ChecklistConfigFragment();
			checklistConfigFrag1.setRetainInstance(true);
			FragmentTransaction ftChecklistConfigFrag = getFragmentManager().beginTransaction();

			ftChecklistConfigFrag.add(R.id.fc_lc_checklist_config, checklistConfigFrag1, "ChecklistConfigFragment");
			ftChecklistConfigFrag.commit();	       
		}
	}
	/**
	 * Adds the picker to the top container only if no fragment with its tag exists, so repeated
	 * calls do not stack copies.
	 */
	private void loadOptionsFragment() {
		
		ChecklistConfigOptionsFragment checklistConfigOptionsFrag = (ChecklistConfigOptionsFragment) getFragmentManager().
			findFragmentByTag("ChecklistConfigOptionsFragment");

		if (checklistConfigOptionsFrag == null) {
			ChecklistConfigOptionsFragment checklistConfigOptionsFrag1 = new ChecklistConfigOptionsFragment();
			checklistConfigOptionsFrag1.setRetainInstance(true);
			FragmentTransaction ftChecklistConfigOptionsFrag = getFragmentManager().beginTransaction();

			ftChecklistConfigOptionsFrag.add(R.id.fc_ConfigChecklistTop, checklistConfigOptionsFrag1, "ChecklistConfigOptionsFragment");
			ftChecklistConfigOptionsFrag.commit();	       
		}
	} 
	/**
	 * Puts the manage fragment (rename, status, save, delete, close) in the bottom container, once
	 * per tag.
	 */
	private void loadChecklistManageFragment() {
		
		ChecklistConfigManageFragment checklistConfigManageFrag = (ChecklistConfigManageFragment) getFragmentManager().
			findFragmentByTag("ChecklistConfigManageFragment");

		if (checklistConfigManageFrag == null) {
			ChecklistConfigManageFragment checklistConfigManageFrag1 = new ChecklistConfigManageFragment();

			checklistConfigManageFrag1.setRetainInstance(true);
			FragmentTransaction ftChecklistConfigManageFrag = getFragmentManager().beginTransaction();

			ftChecklistConfigManageFrag.add(R.id.fc_ConfigChecklistBottom, checklistConfigManageFrag1, "ChecklistConfigManageFragment");
			ftChecklistConfigManageFrag.commit();	       
		}
	}
	/**
	 * Replaces the picker with the list fragment in the top container. An existing list fragment
	 * is reused, and only a new one is marked as retained.
	 */
	private void loadChecklistConfigListFragment() {
		FragmentManager fragMan = getFragmentManager();
		ChecklistConfigOptionsFragment checklistConfigListOptionsFrag = (ChecklistConfigOptionsFragment) getFragmentManager().
				findFragmentByTag("ChecklistConfigOptionsFragment");

		ChecklistConfigListFragment checklistConfigListFrag = (ChecklistConfigListFragment) getFragmentManager().
				findFragmentByTag("ChecklistConfigListFragment");
		FragmentTransaction ftFrag = fragMan.beginTransaction();

			ChecklistConfigListFragment checklistConfigListFrag2 = checklistConfigListFrag == null ? new ChecklistConfigListFragment() :
				checklistConfigListFrag;

			if (checklistConfigListFrag == null)
				checklistConfigListFrag2.setRetainInstance(true);
			// The transaction is committed only when the picker is present. Otherwise it is
			// dropped, and any list fragment already shown stays in place.
			if (checklistConfigListOptionsFrag != null) {
				ftFrag.remove(checklistConfigListOptionsFrag);
				ftFrag.add(R.id.fc_ConfigChecklistTop, checklistConfigListFrag2, "ChecklistConfigListFragment");
				ftFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ftFrag.commit();
		        // Runs the commit at once, so that the tag lookup in loadListChecklist, called
		        // right after this method, finds the new list fragment.
		        fragMan.executePendingTransactions();
			}
			loadChecklistManageFragment();
	} 
	/**
	 * Hands the checklist to the list fragment for display. Does nothing when that fragment is
	 * absent.
	 */
	private void loadListChecklist(Checklist selected) {
		
		ChecklistConfigListFragment checklistConfigListFrag = (ChecklistConfigListFragment) getFragmentManager().
		findFragmentByTag("ChecklistConfigListFragment");

		if (checklistConfigListFrag != null) {
			checklistConfigListFrag.loadChecklist(selected);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    		// Up asks for confirmation while a checklist is open for editing. Otherwise it
	    		// just finishes.
	    		if (_app.getEditChecklist() != null) {
	    			confirmExitViaUp();
	    		} else {
	    			finish();
	    		}
	        break;
	    default:
	    		result = super.onOptionsItemSelected(item);
	 			break;
	    }
	    
	    return result;

	}
	@Override
	public void onBackPressed() {
		// Same guard as Up: an open edit must be discarded through the dialog before leaving.
		if (_app.getEditChecklist() != null) {
			confirmExitViaBack();
		} else
			super.onBackPressed();

	}

	/**
	 * Cancel has no listener and only closes the dialog. Discard clears the edit checklist, its
	 * source and the item edit state, then finishes, so unsaved changes on the copy are dropped.
	 */
	private void confirmExitViaUp() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setTitle("Edit in progress!")
		.setMessage("Click Discard to discard changes or Cancel to stay and save the changes")
		.setNegativeButton("Cancel", null)
		.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				_app.setEditChecklist(null);
				_app.setEditChecklistSource(null);
				resetChecklistItemEdit();
				finish();
				
		}})
		.create()
		.show();
	}
	private void confirmExitViaBack() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setTitle("Edit in progress!")
		.setMessage("Click Discard to discard changes or Cancel to stay and save the changes")
		.setNegativeButton("Cancel", null)
		.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				_app.setEditChecklist(null);
				_app.setEditChecklistSource(null);
				resetChecklistItemEdit();
				// The qualified super reaches Activity's own back handling. Inside the anonymous
				// listener a plain super would refer to the listener's superclass.
				ChecklistConfigActivity.super.onBackPressed();
				
		}})
		.create()
		.show();
	}
	/**
	 * Colours the action bar with the gradient for the application's current action bar colour,
	 * and the root layout with the Royal_Blue gradient. It runs from onResume, so a colour changed
	 * elsewhere is applied on return.
	 */
	private void setStyles(){
		ActionBar aBar = getActionBar();
		GradientColor gd_aBar = (GradientColor) Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
		aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0f, 0f, 0,
       		gd_aBar.getColorC(), new int[]{gd_aBar.getColorC(),gd_aBar.getColorE(),gd_aBar.getColorD(),
       		gd_aBar.getColorC(),gd_aBar.getColorE()}));
   	invalidateOptionsMenu();

		LinearLayout cfgBackground = (LinearLayout) findViewById(R.id.ll_checklistconfig);
		GradientColor gd_fcconfig = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
		
		cfgBackground.setBackgroundDrawable(
			Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 0f, 0f, 0, gd_fcconfig.getColorC(), new int [] {
           gd_fcconfig.getColorD(),gd_fcconfig.getColorC(),gd_fcconfig.getColorD()}));
	}
  
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Styles are applied on every resume, not only at creation.
		setStyles();
		// After the first load has finished, each resume reloads all checklists, so changes saved
		// elsewhere show up in getAllChecklists and in the picker.
		if (!_loadingChecklists) {
			getLoaderManager().restartLoader(CHECKLIST_LOADER_ID, BundleHandler.queryAllChecklists(), this);
		}
	}

  /**
   * Starts a drag when a row of the checklist list is pressed. The method returns false, so the
   * list still gets the touch for its own handling.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.checklistConfigListView: {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					ListView parent = (ListView) v;
					int x = (int)event.getX();
					int y = (int)event.getY();
					// pointToPosition gives -1 when the point is not on a row, and that case
					// starts no drag.
					int position = parent.pointToPosition(x, y);
		
					if (position > -1) {
				    int count = parent.getChildCount();
		
				    // Each visible row gets this activity as drag listener, so rows can act as
				    // reorder targets in onDrag.
				    for (int i = 0; i < count; i++) {
				    	View curr = parent.getChildAt(i);
				    	curr.setOnDragListener(this);
				    }
					
					// Turns the adapter position into a child index. For example, position 12 with
					// first visible position 10 gives child 2.
					int relativePosition = position - parent.getFirstVisiblePosition();
					LinearLayout targetChecklistItem = (LinearLayout) parent.getChildAt(relativePosition).findViewById(R.id.checklistitemlayout);
										
					// The clip text is empty. The dragged view travels as the drag's local state,
					// the third startDrag argument, and onDrag reads it back with getLocalState.
					ClipData data = ClipData.newPlainText("DragData", "");
					View.DragShadowBuilder sb = new View.DragShadowBuilder(targetChecklistItem);
					targetChecklistItem.startDrag(data, sb, targetChecklistItem, 0);
					
					View bt_checklistitem_delete = findViewById(R.id.bt_checklistitem_delete);
					// Set drop target
				   bt_checklistitem_delete.setOnDragListener(this);
				   // Makes both drop buttons fully opaque while dragging. onDrag dims them again
				   // when the drag ends.
				   bt_checklistitem_delete.getBackground().setAlpha(255);
				    
					View bt_checklistitem_edit = findViewById(R.id.bt_checklistitem_edit);
					// Set drop target
				   bt_checklistitem_edit.setOnDragListener(this);
				   bt_checklistitem_edit.getBackground().setAlpha(255);
					}
				}
			}
			break;
			default: 
				break;
	  }
		return false;
	}

  /**
   * Handles drag events for every registered view: visible rows, the edit button and the delete
   * button. Returning true for an action keeps the view taking part in the drag; other actions
   * return false.
   */
  @Override
  public boolean onDrag(View v, DragEvent event) {
  	// Handles each of the expected events
  	TextView caption_drop;
  	StateListDrawable bkg_drop;
   boolean result = true;

    int action = event.getAction();
    switch (action) {
    case DragEvent.ACTION_DRAG_STARTED:
    	// Highlight the drop buttons while a drag is in progress
    	Button target;
   	// Marks both buttons as drop targets for the length of the drag with green text and a shadow.
   	// Rows are not changed at start.
   	switch (v.getId()) {
   	case R.id.bt_checklistitem_edit: target = (Button) v;
		    target.setTextColor(Color.parseColor("#78ff00"));
		    target.setShadowLayer(1f, 2f, 1f, Color.BLACK);
   		
		    break;
   	case R.id.bt_checklistitem_delete: target = (Button) v;
		    target.setTextColor(Color.parseColor("#78ff00"));
	    	 target.setShadowLayer(1f, 2f, 1f, Color.BLACK);
		    break;
		 default:
			    	
			    	break;
   	}
      break;
    case DragEvent.ACTION_DRAG_LOCATION:
      // do nothing
     break;
    case DragEvent.ACTION_DROP:

 		// The view passed to startDrag in onTouch; its tag holds the ChecklistViewHolder with the
 		// dragged item.
 		View dropped = (View) event.getLocalState();

		switch (v.getId()) {
			case R.id.bt_checklistitem_edit:
				// Dropping on the edit button hands the dragged row to the item-editing fragment.
				viewItem(dropped);
				break;
			
			case R.id.bt_checklistitem_delete:
				ChecklistItem dropItem = 
				((ChecklistAdapter.ChecklistViewHolder) dropped.getTag()).checklistItem;
				ListView parent = (ListView) dropped.getParent();
				ChecklistAdapter adapter = 
					(ChecklistAdapter) parent.getAdapter();
				// When an item is open in the form, that item cannot be deleted by drop; a toast
				// explains why. Any other item is removed from the edit checklist and the adapter
				// is refreshed.
				if (_app.getEditChecklistItemSource() != null) {
					if (!dropItem.equals(_app.getEditChecklistItemSource())) {
				    _app.getEditChecklist().removeItem(dropItem);
				    adapter.notifyDataSetChanged();
				  } else {
					  Toast.makeText(this, "You cannot delete the item being edited, cancel the edit first and try again", Toast.LENGTH_LONG).show();
				  }
				} else {
			    _app.getEditChecklist().removeItem(dropItem);
				  
				  adapter.notifyDataSetChanged();
					
				}
				break;
			
			case R.id.checklistitemlayout: 
				ChecklistItem dropItem1 = 
				(((ChecklistAdapter.ChecklistViewHolder) dropped.getTag()).checklistItem);
				parent = (ListView) dropped.getParent();
				adapter = 
					(ChecklistAdapter) parent.getAdapter();
				ArrayList<ChecklistItem> items = adapter.getItems();
				
				View dropTarget = v;
				ChecklistItem targetItem = 
				((ChecklistAdapter.ChecklistViewHolder) dropTarget.getTag()).checklistItem;
				// Move the dragged item to the position of the item it was dropped on
				if (!dropItem1.equals(targetItem)) {
					int index = items.indexOf(targetItem);
					items.remove(dropItem1);
					items.add(index, dropItem1);
			    adapter.notifyDataSetChanged();
			  }
			  
				// Restores the target row's white text and full alpha, undoing the hover look set
				// on ACTION_DRAG_ENTERED.
				bkg_drop = (StateListDrawable)v.getBackground();
				caption_drop = ((ChecklistAdapter.ChecklistViewHolder) v.getTag()).itemInfo;
	     caption_drop.setTextColor(Color.parseColor("#FFFFFF"));
	     bkg_drop.setAlpha(255);
				
				break;
			default:
				break;
		}

      break;
    case DragEvent.ACTION_DRAG_ENDED:
    	// Each listening view gets this event. The buttons go back to white text, a softer shadow
    	// and alpha 130, the dimmed idle look.
    	if ((v.getId() == R.id.bt_checklistitem_delete)||(v.getId() == R.id.bt_checklistitem_edit)) {
	    	v.setPressed(false);
	    	 ((Button) v).setTextColor(Color.parseColor("#FFFFFF"));
	    	 ((Button) v).setShadowLayer(2f, 2f, 1f, Color.BLACK);
	       v.getBackground().setAlpha(130);
	       
    	}
    	// Removes the listener from every view that took part, so rows and buttons only react to
    	// drags that onTouch registers them for again.
    	v.setOnDragListener(null);
    	break;

    case DragEvent.ACTION_DRAG_ENTERED:
    	
    	switch (v.getId()) {
    		 // Hovering over a button shows it as pressed.
    		 case R.id.bt_checklistitem_edit: v.setPressed(true);
    		  break;
    		 case R.id.bt_checklistitem_delete: v.setPressed(true);
    			break;
    		 // Hovering over a row dims its background to alpha 130 and turns its text green.
    		 // ACTION_DRAG_EXITED and a drop on the row both undo this.
    		 case R.id.checklistitemlayout: 
    			StateListDrawable bkgold = (StateListDrawable) v.getBackground();
    			TextView infoOld = ((ChecklistAdapter.ChecklistViewHolder) v.getTag()).itemInfo;
    			infoOld.setTextColor(Color.parseColor("#78d427"));
    			bkgold.setAlpha(130);
    			v.setBackgroundDrawable(bkgold);
    			break;
    		 default:
    			 
    			 break;
    	}
    	
			break;

    case DragEvent.ACTION_DRAG_EXITED:
    	
    	
    switch (v.getId()) {
		 case R.id.bt_checklistitem_edit: v.setPressed(false);
		  break;
		 case R.id.bt_checklistitem_delete: v.setPressed(false);
			break;
		 case R.id.checklistitemlayout: 
			StateListDrawable bkg = (StateListDrawable) v.getBackground();
			TextView info = ((ChecklistAdapter.ChecklistViewHolder) v.getTag()).itemInfo;
			info.setTextColor(Color.parseColor("#FFFFFF"));
			bkg.setAlpha(255);
			v.setBackgroundDrawable(bkg);
			break;
		 default:
			 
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
   * Forwards to the item-editing fragment's viewSelected. The view is either a dropped row or the
   * new-item button.
   */
  protected void viewItem(View v) {

		ChecklistConfigFragment checklistConfigFrag = (ChecklistConfigFragment) getFragmentManager()
				.findFragmentByTag("ChecklistConfigFragment");
		if (checklistConfigFrag != null) {
			checklistConfigFrag.viewSelected(v); 
		}	
	}
  /**
   * Both choices clear the edit checklist, its source and the item edit state, then restart this
   * activity. Save first persists the copy onto the source. The fresh instance sees no edit
   * checklist, so its onCreate shows the picker again.
   */
  private void closeChecklist() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setTitle("Save before closing?")
		.setMessage("Click Save to save any unsaved changes or Discard to discard any unsaved changes and close the checklist")
		.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				_app.setEditChecklist(null);
				_app.setEditChecklistSource(null);
				resetChecklistItemEdit();
				Intent intent = getIntent();
			  // Calling overridePendingTransition around finish and startActivity, together with
			  // FLAG_ACTIVITY_NO_ANIMATION, hides the restart from the user.
			  overridePendingTransition(0,0);
			  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    finish();
			  overridePendingTransition(0,0);
			  startActivity(intent);
				
		}})
		.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				saveChecklist();
				_app.setEditChecklist(null);
				_app.setEditChecklistSource(null);
				resetChecklistItemEdit();
				Intent intent = getIntent();
			  overridePendingTransition(0,0);
			  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    finish();
			  overridePendingTransition(0,0);
			  startActivity(intent);
				
		}})
		
		.create()
		.show();
	}
	/**
	 * A checklist flagged Opening or Closing cannot change its own status. Another checklist must
	 * take the flag, and selectDefaultFlag then sets this one to NotActive. Only other flags reach
	 * the warning dialog.
	 */
	private void changeChecklistFlag() {
		if (_app.getEditChecklist() != null) {
			if (_app.getEditChecklist().getDefaultFlag() == ChecklistFlag.Opening ||
					_app.getEditChecklist().getDefaultFlag() == ChecklistFlag.Closing) {
				
				Toast.makeText(this, "Cannot change status of checklist " + _app.getEditChecklist().getName() + ". You must set another Checklist to Active: " +
            _app.getEditChecklist().getDefaultFlag() + " in place of this one. " + _app.getEditChecklist().getName() +
            " will then be changed to InActive", Toast.LENGTH_LONG).show();
			} else {
				changeChecklistWarning();
			}
		}
	}
	/**
	 * Shows a warning first, because a status change saves the checklist and restarts the screen.
	 * Continue opens the status picker.
	 */
	private void changeChecklistWarning() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setTitle("Warning!")
		.setMessage("Changing the checklist's active status will cause it, and any unsaved checklist item changes done previously " +
				"to be saved and the checklist closed.  Click Continue to proceed.")
		.setNegativeButton("Cancel", null)
		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				selectDefaultFlag();
				
		}})
		.create()
		.show();
	}
	/**
	 * Shows a radio group for Opening, Closing or NotActive. The positive button's listener is
	 * replaced in onShow, because the dialog's button exists only once the dialog is shown.
	 */
	private void selectDefaultFlag() {
		
		// 1. Instantiate an AlertDialog.Builder with its constructor


		LayoutInflater inflater = LayoutInflater.from(this);
		final View ll_defaultflag = inflater.inflate(R.layout.defaultflagchecklistradiogroup, null);
		
		// 2. Chain together various setter methods to set the dialog characteristics
		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setTitle("Checklist Status?")
	  .setMessage("Select the Active status of this checklist.")
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setView(ll_defaultflag)
		.setPositiveButton("Ok", null)
		.setNegativeButton("Cancel", null)
		.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
	    	final RadioGroup rg_defaultflag = (RadioGroup) ll_defaultflag.findViewById(R.id.defaultflag_checklist_radiogroup);
	        Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
	       // Set-up what checklist flag is currently selected checklist
	        if (_app.getEditChecklist() != null) {
	        	// Checks the radio button of the current flag. A flag outside these three leaves
	        	// the group unchecked.
	        	switch (_app.getEditChecklist().getDefaultFlag()) {
	        		case Opening: rg_defaultflag.check(R.id.rb_checklist_opening);
	        			break;
	        		case Closing: rg_defaultflag.check(R.id.rb_checklist_closing);
						  break;
	        		case NotActive: rg_defaultflag.check(R.id.rb_checklist_notactive);
						  break;
						default:
							break;
	        	}
	        }
	
	        okButton.setOnClickListener(new View.OnClickListener() {

	          @Override
	          public void onClick(View view) {
	        		int checkedRadioButton = rg_defaultflag.getCheckedRadioButtonId();
	        		// Get the checked layout
	        		ChecklistFlag newFlag;
	        		switch (checkedRadioButton) {
						case R.id.rb_checklist_notactive: newFlag = ChecklistFlag.NotActive;
							break;
						case R.id.rb_checklist_opening: newFlag = ChecklistFlag.Opening;
							break;
						case R.id.rb_checklist_closing: newFlag = ChecklistFlag.Closing;
							break;
						// With nothing checked, the flag stays as it is, so the change branch is
						// skipped and the dialog just closes.
						default: newFlag = _app.getEditChecklist().getDefaultFlag();
						break;
	        		}
	        		
	        		if (newFlag != _app.getEditChecklist().getDefaultFlag()) {
	        			// If the new flag is Opening 
	        			// Find the old opening Checklist an change its flag to NotActive
	        			if (newFlag == ChecklistFlag.Opening) { 
		        			for (Checklist currChecklist: getAllChecklists()) {
		        				if (currChecklist.getDefaultFlag() == ChecklistFlag.Opening) {
		        					currChecklist.setDefaultFlag(ChecklistFlag.NotActive);
		        	      	currChecklist.save(getApplicationContext());
		        				}
		        			}
	        			} else 
	        			if (newFlag == ChecklistFlag.Closing) { 
		        			for (Checklist currChecklist: getAllChecklists()) {
		        				if (currChecklist.getDefaultFlag() == ChecklistFlag.Closing) {
		        					currChecklist.setDefaultFlag(ChecklistFlag.NotActive);
		        	      	currChecklist.save(getApplicationContext());
		        				}
		        			}
	        			}
		      		// The new flag is set on the copy, and saveChecklist moves it to the source
		      		// and persists it before the edit state is cleared and the activity restarts.
		      		_app.getEditChecklist().setDefaultFlag(newFlag);
    					saveChecklist();
    	  		    resetChecklistItemEdit();

		      		_app.setEditChecklist(null);
					  		_app.setEditChecklistSource(null);

		      		Intent intent = getIntent();
						  overridePendingTransition(0,0);
						  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					    finish();
						  overridePendingTransition(0,0);
						  startActivity(intent);
	        		}
	          	alert.dismiss();
	          }
	        });
	      }
	    });
		alert.show();
	}
	/**
	 * Opens a name dialog filled with the current name, with the cursor placed after the last
	 * character.
	 */
	private void renameChecklist() {
	  final EditText input = new EditText(this);
	  input.setTextColor(Color.parseColor("#FFFFFF"));
	  input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	  if (_app.getEditChecklist() != null) {  
  	  if (_app.getEditChecklist().getName() != null) {
        input.setText(_app.getEditChecklist().getName());
        input.setSelection(input.getText().length());	    	  
      }      
	  }

		final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setTitle("Checklist Name?")
	  .setMessage("Enter a new name for this Checklist.")
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
	  .setView(input)
	  .setPositiveButton("Ok", null)
	  .setNegativeButton("Cancel", null)
	  .create();
	  alert.setOnShowListener(new DialogInterface.OnShowListener() {

  @Override
  public void onShow(DialogInterface dialog) {
        Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
          	boolean validated = true;
          	String value = input.getText().toString();
          	// An empty name sets an error, and the dialog stays open because dismiss runs only
          	// when validation passes.
          	if (value.length() == 0) { // Enforce a user entered value was entered. If not, show error and do not dismiss dialog
          		
          		input.setError("Checklist name is required!");
          		validated = false;
          	}
          	// Rejects a name already in use unless it equals the current name ignoring case. For
          	// example, renaming "Daily" to "DAILY" passes this check.
          	if (!_AllChecklists.isNameUnique(value) && 
          			!value.equalsIgnoreCase(_app.getEditChecklist().getName())) {
      			validated = false;
      			input.setError("Checklist name already exists!");
          	}
          	if (validated) {
		      		// Only the copy and the manage header change here. Nothing is persisted until
		      		// the checklist is saved.
		      		_app.getEditChecklist().setName(value);
		      		TextView tv_checklist_manage_info = (TextView) findViewById(R.id.tv_checklist_manage_info); 
		      		tv_checklist_manage_info.setText(_app.getEditChecklist().getName());
		      		alert.dismiss();
          	}
          }
        });
  }});
	  alert.show();
	}
	/**
	 * Needs both the edit checklist and its source. The copy's items are ordered, then they
	 * replace the source's items, and name and flag are copied across before the source is saved.
	 * A fresh copy of the saved source then becomes the edit checklist, so later edits stay
	 * separate from the saved data, and the list fragment shows it.
	 */
	private void saveChecklist() {
		
		_app.getEditChecklist().orderChecklistItems();
		_app.getEditChecklistSource().removeAllChecklistItems();
		_app.getEditChecklistSource().addChecklistItems(_app.getEditChecklist().getChecklistItems());
		_app.getEditChecklistSource().setName(_app.getEditChecklist().getName());
		_app.getEditChecklistSource().setDefaultFlag(_app.getEditChecklist().getDefaultFlag());
		_app.getEditChecklistSource().save(getApplicationContext());
		_app.setEditChecklist(_app.getEditChecklistSource().copyMe());
		loadListChecklist(_app.getEditChecklist());
	}
	/**
	 * Saves the edit copy itself under a new name as a NotActive checklist. The source is not
	 * changed by this method.
	 */
	private void saveAsNewChecklist() {
		
   	final EditText input = new EditText(this);
   	input.setTextColor(Color.parseColor("#FFFFFF"));
   	input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	
	
	final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
  .setTitle("Checklist Name?")
  .setMessage("Enter a name for this new Checklist")
  .setIcon(R.drawable.ic_launcher_windwarddemov3)
  .setView(input)
  .setPositiveButton("Ok", null)
  .setNegativeButton("Cancel", null)
  .create();
	alert.setOnShowListener(new DialogInterface.OnShowListener() {

@Override
public void onShow(DialogInterface dialog) {
      Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
      okButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	boolean validated = true;
      		String value = input.getText().toString();
          	if (value.length() == 0) { // Enforce a user entered value was entered. If not, show error and do not dismiss dialog
          		
          		input.setError("Checklist name is required!");
          		validated = false;
            }
          	// Unlike rename, there is no exception for the current name, so the new name must not
          	// match any loaded checklist.
          	if (!_AllChecklists.isNameUnique(value)) {
            	validated = false;
                input.setError("Checklist name already exists!");
          	}
            if (validated) {
		      		_app.getEditChecklist().setDefaultFlag(ChecklistFlag.NotActive);
		      		_app.getEditChecklist().setName(value);
		      		_app.getEditChecklist().orderChecklistItems();
		      		_app.getEditChecklist().save(getApplicationContext());
		  		    resetChecklistItemEdit();

		      		_app.setEditChecklist(null);
					  		_app.setEditChecklistSource(null);

		      		Intent intent = getIntent();
						  overridePendingTransition(0,0);
						  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					    finish();
						  overridePendingTransition(0,0);
						  startActivity(intent);
		      		alert.dismiss();
            }
        }
      });
}});
	  alert.show();
	}
	private void deleteChecklist() {
		// Only NotActive or Unknown checklists can be deleted. An Opening or Closing checklist
		// gets a toast instead, because another checklist must take its flag first.
		if (_app.getEditChecklist().getDefaultFlag() == ChecklistFlag.NotActive || _app.getEditChecklist().getDefaultFlag() == ChecklistFlag.Unknown) {
		
	 			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
	 			.setIcon(R.drawable.ic_launcher_windwarddemov3)
	 			.setTitle("Edit in progress!")
	 			.setMessage("Click Delete to permanently remove the current checklist or Retain to keep it")
	 			.setNegativeButton("Retain", null)
	 			.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	 			
	 				@Override
	 				public void onClick(DialogInterface arg0, int arg1) {
	 					// deleteChecklist is called on the source, and save then persists it. The
	 					// edit state is cleared and the screen restarted.
	 					_app.getEditChecklistSource().deleteChecklist();
	 					_app.getEditChecklistSource().save(getApplicationContext());											
			      		_app.setEditChecklist(null);
						  _app.setEditChecklistSource(null);
						  resetChecklistItemEdit();
			      		Intent intent = getIntent();
						  overridePendingTransition(0,0);
						  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					    finish();
						  overridePendingTransition(0,0);
						  startActivity(intent);
	 					
	 			}})
	 			.create()
	 			.show();
	 		
	 	} else {
	 		
				Toast.makeText(this, "Cannot delete Active Checklist " +  _app.getEditChecklist().getDefaultFlag() + ". You must set another Checklist to Active: " +
            			_app.getEditChecklist().getDefaultFlag() + " before deleting this one", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Creates a new empty checklist with a unique name and NotActive status, saves it, and
	 * restarts. The restarted instance's loader then includes it in the picker.
	 */
	public void getNewChecklistName() {
  	final EditText input = new EditText(this);
  	input.setTextColor(Color.parseColor("#FFFFFF"));
  	input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
    .setTitle("Checklist Name?")
    .setMessage("Enter a name for this new Checklist")
    .setIcon(R.drawable.ic_launcher_windwarddemov3)
    .setView(input)
    .setPositiveButton("Ok", null)
    .setNegativeButton("Cancel", null)
    .create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

  @Override
  public void onShow(DialogInterface dialog) {
         Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
         okButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View view) {
             boolean validated = true;
           	String value = input.getText().toString();
             	if (value.length() == 0) { // Enforce a user entered value was entered. If not, show error and do not dismiss dialog
                 		
                 		input.setError("Checklist name is required!");
                 		validated = false;
                   }
                 	if (!_AllChecklists.isNameUnique(value)) {
                   	validated = false;
                       input.setError("Checklist name already exists!");
                 	}
             if (validated) {
             			// The new checklist goes through the edit checklist slot only long enough
             			// to be saved. The slot is cleared again before the restart.
             			_app.setEditChecklist(new Checklist());
		      		_app.getEditChecklist().setDefaultFlag(ChecklistFlag.NotActive);
		      		_app.getEditChecklist().setName(value);
		      		_app.getEditChecklist().save(getApplicationContext());
		  		    _app.setEditChecklist(null);
		      		Intent intent = getIntent();
						  overridePendingTransition(0,0);
						  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					    finish();
						  overridePendingTransition(0,0);
						  startActivity(intent);
		      		alert.dismiss();
             }
           }
         });
   }});
	  alert.show();
	}

	/**
	 * Returns the static list from the last load, or the empty list set in onCreate before any
	 * load has finished.
	 */
	public static Checklists getAllChecklists() {
		return _AllChecklists;
	}

  /**
   * BundleHandler turns the query bundle into a URI and a query type for DataClassLoader. If this
   * throws, the error is logged and null is returned in place of a loader.
   */
  @Override
  public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		DataClassLoader loader = null;
		try {
			// Fill an object with the bundle
			BundleHandler handler = new BundleHandler();
			handler.readBundle(bundle);
			loader = new DataClassLoader(this, handler.getUri(), handler.getQueryType());
		} catch (Exception e) {
			Log.e("CheckListConfigActivity.","Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		return loader;
  }
  
  // Called when a previously created loader has finished loading.
  @Override
  public void onLoadFinished( Loader< DataClassInterface > loader, DataClassInterface dataClass ) {
  	// The result is cast to Checklists, the shape the all-checklists query returns here.
  	_AllChecklists = (Checklists) dataClass;
  	_loadingChecklists = false;
  	
		ChecklistConfigOptionsFragment checklistConfigOptionsFrag = (ChecklistConfigOptionsFragment) getFragmentManager().
				findFragmentByTag("ChecklistConfigOptionsFragment");
		// Refills the picker's spinner from the new list. The load button uses the spinner
		// position as an index into this list.
		if (checklistConfigOptionsFrag != null) {
			checklistConfigOptionsFrag.loadUpperSpinner();
		}
  }
  
  // Called when a previously created loader is being reset, making its data unavailable.
  @Override
  public void onLoaderReset( Loader< DataClassInterface > arg0 ) {
  }

	// Update Checklist item with information in edittext fields
  private void updateChecklistItem(ChecklistItem updateChecklistItem) {
		// Copies the text of the item field into the given item. Only that one field is read.
		EditText et_info = (EditText)findViewById(R.id.et_checklistitem_item);
		updateChecklistItem.setItem(et_info.getText().toString());
	}
  /**
   * The item-editing fragment decides validity. Without that fragment this returns false, so
   * update and add do nothing.
   */
  private boolean validateChecklistItemInfo() {
		ChecklistConfigFragment layoutConfigFrag = (ChecklistConfigFragment) getFragmentManager().
				findFragmentByTag("ChecklistConfigFragment");
		return (layoutConfigFrag != null ? layoutConfigFrag.validateChecklistItemInfo() : false);
		
	}
  /**
   * Needs the list view to be present with a ChecklistAdapter, so it is only usable while the list
   * fragment is shown.
   */
  private void refreshListView() {
		ListView checklistList = (ListView) findViewById(R.id.checklistConfigListView);
		ChecklistAdapter adapter = (ChecklistAdapter) checklistList.getAdapter();
		adapter.notifyDataSetChanged();
  }
  // Reset the checklist item edit state
  private void resetChecklistItemEdit() {
		// The form is cleared only if the fragment exists, but the edit item and its source on the
		// application object are always set to null.
		ChecklistConfigFragment checklistConfigFrag = (ChecklistConfigFragment) getFragmentManager().
				findFragmentByTag("ChecklistConfigFragment");
		if (checklistConfigFrag != null) {
			checklistConfigFrag.clearChecklistEdit();
		}
		_app.setEditChecklistItem(null);
		_app.setEditChecklistItemSource(null);
  }
	/**
	 * Delegates to the item-editing fragment when it is present.
	 */
	private void toggleDropButtons() {
		ChecklistConfigFragment checklistConfigFrag = (ChecklistConfigFragment) getFragmentManager().
				findFragmentByTag("ChecklistConfigFragment");
		if (checklistConfigFrag != null) {
			checklistConfigFrag.toggleDropButtons();
		}	
	}
  /**********************************************************************
   * L I S T E N E R S 
  *********************************************************************/
	@Override
	public void onChecklistManageClick(View view) {
		// Dispatches clicks from the picker and the manage fragment by view id.
		switch (view.getId()) {
			case R.id.tv_checklist_manage_info:
				renameChecklist();
				break;
			case R.id.tv_checklist_manage_flag:
				changeChecklistFlag();
				break;
			case R.id.bt_checklist_manage_save: 
				saveChecklist();
				Toast.makeText(this, "Checklist saved", Toast.LENGTH_LONG).show();
				break;
			case R.id.bt_checklist_manage_saveas:  
				saveAsNewChecklist();
				break;
			case R.id.bt_checklist_manage_delete: 
				deleteChecklist();
				break;
			case R.id.bt_checklist_manage_close: 
				closeChecklist();
				break;
			case R.id.bt_checklist_config_new:  
				getNewChecklistName();
				break;
			case R.id.bt_checklist_config_load:
				// Does nothing while no checklists are loaded. The spinner's selected position
				// indexes getAllChecklists directly. For example, position 2 makes a copy of the
				// third checklist the edit checklist and keeps the third itself as the source.
				if (getAllChecklists().size()>0) {
				Spinner sp_loadChecklist = (Spinner) findViewById(R.id.sp_checklist_config_load);
				int checklistSelected = sp_loadChecklist.getSelectedItemPosition();
					// Must run before loadListChecklist, which finds the list fragment by tag and
					// does nothing if it is missing.
					loadChecklistConfigListFragment();
					_app.setEditChecklist(getAllChecklists().get(checklistSelected).copyMe());
					_app.setEditChecklistSource(getAllChecklists().get(checklistSelected));
					loadListChecklist(_app.getEditChecklist());
					toggleDropButtons();
				}
				
				break;
			 default: break;
		}
	}

/**
 * Handles the item form buttons. Update writes the form text into the edit item source and
 * refreshes the list. Add writes it into the edit item and inserts a copy at the start of the edit
 * checklist, so later form changes do not alter the added item. Both clear the form afterwards,
 * and the method always returns false.
 */
@Override
public boolean onChecklistConfigClick(View v) {
	
	// Do something in response to button
	switch (v.getId()) {
		case R.id.bt_checklistitem_update: 	
				if (validateChecklistItemInfo()) {
					updateChecklistItem(_app.getEditChecklistItemSource());
					refreshListView();
					resetChecklistItemEdit();
				}
				break;
		case R.id.bt_checklistitem_add:
				if (validateChecklistItemInfo()) {
					updateChecklistItem(_app.getEditChecklistItem());
					_app.getEditChecklist().addChecklistItemtoStart(_app.getEditChecklistItem().copyMe());
					refreshListView();
					resetChecklistItemEdit();
				}
				break;
		case R.id.bt_checklistitem_cancel:
				resetChecklistItemEdit();
				break;
		case R.id.bt_checklistitem_new:
				viewItem(v);
			break;
		default: break;
	}
	return false;
}
}
