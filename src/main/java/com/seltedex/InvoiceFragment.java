/*
 * Shows the application's active invoice as a list and lets the user change line quantities,
 * comments and commission sales people, writing each change into that invoice, recalculating it
 * and usually saving it. Line clicks, button clicks and total refreshes are passed to the host
 * activity, which must implement the four callback interfaces declared here. fireInvoiceLoader
 * drives a loader that asks the server for an inventory item's stock; the _loading and
 * _reloadPending flags let at most one further load wait behind a running one. The load result
 * updates the stored quantity and hands the item to the activity's oversell check. A handler turns
 * loader error messages into offline status and scrolls the list to a line found by search.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.InvoiceAdapter;
import com.seltedex.business.Employee;
import com.seltedex.business.GUID;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.LayoutItemWithInventory;
import com.seltedex.business.Log;
import com.seltedex.business.TaxFlags;
import com.seltedex.business.WDecimal;
import com.seltedex.business.WMoney;
import com.seltedex.enums.BarCodeScanners;
import com.seltedex.enums.CommissionType;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.enums.System5LoaderMessages;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

import java.util.ArrayList;
import java.util.Calendar;

public class InvoiceFragment extends Fragment implements LoaderManager.LoaderCallbacks<System5Connector>, AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener
{
  
	/**
	 * Single loader id used by initLoader, restartLoader and destroyLoader, so there is only ever
	 * one quantity-check loader for this fragment.
	 */
	private static final int SYSTEM5_LOADER_ID = 1;
	/**
	 * Message code for the handler's scroll branch; arg1 carries the row position and obj the
	 * ListView.
	 */
	private static final int LISTVIEWCASE = 100;
	public static final int INVQUANTCHECKCASE = 200;

	
  private WindwardApplication _app;
  private InvoiceAdapter invAdapter;
  private ListView invoiceList;
  private AppPreferences _appPrefs;
  /**
   * Stays true until the user confirms the oversell dialog once; after that, increments on lines
   * with no stock go through without asking for the rest of this fragment's life.
   */
  private boolean _oversellWarningFirstTime = true;
  /**
   * True means the scan button is in add mode (search the database for inventory to add); false
   * means search mode (find a line already on the invoice). Long press on either scan button flips
   * it.
   */
  private boolean _addToInvoiceOrSearch = true;
  /**
   * Sales person chosen in the commission dialog; it is replaced by a new Employee each time the
   * dialog opens and by the spinner's selection after that.
   */
  private Employee _clerkSelected;
  private LayoutItem _layoutItem;
  private InventoryItem _inventoryItem;
  private SynchOptions _syncOptions;
  /**
   * Becomes true once initLoader has been called, so later loads use restartLoader; it is cleared
   * again when a loader could not be created.
   */
  private boolean _loaderInitialized = false;
  /**
   * True from the moment a load is started until onLoadFinished runs; while it is set,
   * fireInvoiceLoader only records the request.
   */
  private boolean _loading = false;
  /**
   * Set when fireInvoiceLoader is called during a running load; onLoadFinished then restarts the
   * loader with the fields as they stand at that point.
   */
  private boolean _reloadPending = false;
  /**
   * Copy of _inventoryItem taken when the loader is created, so onLoadFinished updates the item
   * that load was built for even if _inventoryItem has since been replaced.
   */
  private InventoryItem _loadInventoryItem;
  private LayoutItem _loadLayoutItem;
  /**
   * When true, the handler's error branch reports the failure even if the application is already
   * marked offline.
   */
  private boolean _manualConnectionCheck = false;
    		
  public static final String TAG = "InvoiceFragment";

  private OnItemClickListener mItemClickListener;
  private OnClickListener mCheckOutClickListener;
  private OnRefreshListener mRefreshListener;
  /**
   * Built in onActivityCreated rather than taken from the activity; it serves long presses that
   * reach onLongClick's default branch.
   */
  private OnLongClickListener mAttachSalesRepListener;
  private system5Check system5CheckListener;
  
  public void unsetDataObserver(DataSetObserver newObserver)
  {
    // Needs invAdapter, which only exists after onActivityCreated has run.
    invAdapter.unregisterDataSetObserver(newObserver);
  }
  
  @Override
  public void onAttach(Activity activity) 
  {
    super.onAttach(activity);
    // Each cast throws ClassCastException if the activity lacks that interface; it is rethrown as
    // IllegalArgumentException so attaching fails straight away rather than at the first callback.
    try
    {
      mItemClickListener = (OnItemClickListener)activity;
      mCheckOutClickListener = (OnClickListener)activity;
      mRefreshListener = (OnRefreshListener)activity;
      system5CheckListener = (system5Check) activity;
    }
    catch (ClassCastException e)
    {
      throw new IllegalArgumentException("Activity must implement OnItemClickListener, OnClickListener & OnRefreshListener");
            
    }
    
        
  }
  
  public interface OnItemClickListener
  {
    void OnLineClick(AdapterView<?> a, View v, int i, long l);
  }
  
  public interface OnClickListener
  {
    void OnInvoiceButtonClick(View v);
  }

  public interface OnLongClickListener
  {
    void OnLongClick(View v);
  }

  
  public interface OnRefreshListener
  {
    public void OnRefreshTotals();
  }
  
  public interface system5Check
  {
  	public void system5ConnectCheck();
  }
  
  
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if(container == null)
    {
      // No containing frame, so there is no view hierarchy to create
      return null;
    }

    View v = inflater.inflate(R.layout.layout_invoiceview, container, false);
    return v;
  }

  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) 
  {
    super.onActivityCreated(savedInstanceState);
    
    // Preference defaults are applied before any preference is read below or by setScanOrSearch.
    _app = (WindwardApplication)getActivity().getApplication();
    _appPrefs = new AppPreferences(getActivity());
    _appPrefs.SetPrefDefaults(getActivity());
    setStyle();
    invoiceList = (ListView) getView().findViewById(R.id.invoicelines);
    
    // With no active invoice, a new Sale invoice is created using the tax rates in force at this
    // moment and the default price level from preferences.
    if (_app.getActiveInvoice() == null)
    {
    	_app.setActiveInvoice(new Invoice(InvoiceType.Sale, _app.getTaxes().getActiveTaxRates(Calendar.getInstance().getTimeInMillis())));
      _app.getActiveInvoice().setPriceLevel(_appPrefs.getDefaultPriceLevelAsInteger());
    }
    // The adapter is given the invoice's item list and the listener fields declared further down;
    // those fields are set when the fragment is constructed, so they already exist here.
    invAdapter = new InvoiceAdapter(getActivity(), R.layout.invoicerow, _app.getActiveInvoice().getInvoiceItems(), delList, incQtyList, decQtyList, chgQtyList, addCmntList, addSalePerson);
    invoiceList.setAdapter(invAdapter);
    invoiceList.setOnItemClickListener(this);
    // Single choice mode lets a search mark one found line and gives the long-press handler one
    // checked position to act on.
    invoiceList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    // A long press on the list reaches onLongClick's default branch, which calls
    // mAttachSalesRepListener.
    invoiceList.setOnLongClickListener(this);
    // A long press on the list itself opens the sales person dialog for the checked line, as a
    // long press on that line's row does.
    mAttachSalesRepListener = new OnLongClickListener()
    {
      @Override
      public void OnLongClick(View v)
      {
        // The sales person dialog opens only if commission is enabled in preferences and a line is
        // checked; otherwise the long press does nothing.
        if (_appPrefs.getCommissionEnabledPref() && invoiceList.getCheckedItemPosition() != ListView.INVALID_POSITION)
          addSalePerson.onAddSalesPersonClick(invAdapter.getItem(invoiceList.getCheckedItemPosition()), v);
      }
    };
    // Lets focusable views inside each row (the adapter's quantity, comment and delete controls)
    // take focus and clicks.
    invoiceList.setItemsCanFocus(true);
    
    // Hook up the invoice buttons
    Button bt_CheckOut = (Button) getView().findViewById(R.id.bt_inv_checkout);
    Button bt_Cancel = (Button) getView().findViewById(R.id.bt_inv_cancel);
    Button bt_Park = (Button) getView().findViewById(R.id.bt_inv_park);
    TextView tv_PartNum = (TextView) getView().findViewById(R.id.invh_part);
    Button bt_Scan = (Button) getView().findViewById(R.id.bt_inv_scan_add);
    Button bt_Scan_Search = (Button)getView().findViewById(R.id.bt_inv_scan_search);
    
    // Every short click goes to onClick, which forwards the view to the activity; the activity
    // tells the buttons apart by view id.
    bt_CheckOut.setOnClickListener(this);
    bt_Cancel.setOnClickListener(this);
    bt_Park.setOnClickListener(this);
    tv_PartNum.setOnClickListener(this);
    bt_Scan.setOnClickListener(this);
    // Long press on either scan button switches between add and search mode through onLongClick.
    bt_Scan.setOnLongClickListener(this);
    bt_Scan_Search.setOnClickListener(this);
    bt_Scan_Search.setOnLongClickListener(this);
  }

  private void setStyle()
  {
  	// The header's view class depends on screen size: on sw360 screens it is cast to
  	// RelativeLayout, otherwise to LinearLayout, so each cast has to match the layout loaded for
  	// that screen. Both branches apply the same Royal_Blue gradient.
  	if(WindwardApplication.getScreenSize() == ScreenFlag.sw360){
  		RelativeLayout invoiceHeader = (RelativeLayout) getView().findViewById(R.id.invoicelineheaderlayout);
      GradientColor gd_invH = Gradients.AllGradients().get(GradientColors.Royal_Blue);
      invoiceHeader.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, gd_invH.getColorC(), new int[]{gd_invH.getColorD(),gd_invH.getColorC(),gd_invH.getColorE(),gd_invH.getColorD(),gd_invH.getColorC(),gd_invH.getColorE()}));
  		
  	}else{
	    LinearLayout invoiceHeader = (LinearLayout) getView().findViewById(R.id.invoicelineheaderlayout);
	    GradientColor gd_invH = Gradients.AllGradients().get(GradientColors.Royal_Blue);
	    invoiceHeader.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, gd_invH.getColorC(), new int[]{gd_invH.getColorD(),gd_invH.getColorC(),gd_invH.getColorE(),gd_invH.getColorD(),gd_invH.getColorC(),gd_invH.getColorE()}));
		}
    
    // The totals footer uses the same gradient family with larger corner values than the header.
    LinearLayout invoiceFooter = (LinearLayout) getView().findViewById(R.id.invoicetotalframe);
    GradientColor gd_invF = Gradients.AllGradients().get(GradientColors.Royal_Blue);
    invoiceFooter.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 10, 10, 1, gd_invF.getColorC(), new int[]{gd_invF.getColorE(),gd_invF.getColorC(),gd_invF.getColorE(),gd_invF.getColorD(),gd_invF.getColorC(),gd_invF.getColorE()}));
    
    Button bt_CheckOut = (Button) getView().findViewById(R.id.bt_inv_checkout);
    Button bt_Cancel = (Button) getView().findViewById(R.id.bt_inv_cancel);
    Button bt_Park = (Button) getView().findViewById(R.id.bt_inv_park);
    Button bt_Scan_Add = (Button) getView().findViewById(R.id.bt_inv_scan_add);
    Button bt_Scan_Search = (Button) getView().findViewById(R.id.bt_inv_scan_search);
    
    // Each button gets its own colour family through setButtonStyle: green checkout, red cancel,
    // gold park and scan, violet search.
    bt_CheckOut.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
    bt_CheckOut.setShadowLayer(2, 2, 1, Color.BLACK);
    bt_Cancel.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Red)));
    bt_Cancel.setShadowLayer(2, 2, 1, Color.BLACK);
    bt_Park.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Gold)));
    bt_Park.setShadowLayer(2, 2, 1, Color.BLACK);
    bt_Scan_Add.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Gold)));
  	bt_Scan_Add.setShadowLayer(2, 2, 1, Color.BLACK);
    bt_Scan_Search.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Violet)));
    bt_Scan_Search.setShadowLayer(2, 2, 1, Color.BLACK);
    
  }
  
  /**
   * Builds a two-state background from one colour family; the pressed and normal shapes swap
   * colours B and D, so pressing visibly inverts the gradient.
   */
  private Drawable setButtonStyle(GradientColor btnColor){

  	GradientDrawable  bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[]{btnColor.getColorC(),btnColor.getColorB(),btnColor.getColorB(),btnColor.getColorB(),btnColor.getColorB(),btnColor.getColorC()});
  	GradientDrawable  bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[]{btnColor.getColorB(),btnColor.getColorD(),btnColor.getColorD(),btnColor.getColorD(),btnColor.getColorD(),btnColor.getColorB()});
    StateListDrawable btn_state = new StateListDrawable();
    // StateListDrawable uses the first state set that matches, so the pressed state is added
    // first; the empty set that follows matches every state and serves as the default.
    btn_state.addState(new int[] {android.R.attr.state_pressed}, bkg_Pressed);
    btn_state.addState(new int[] {}, bkg_Normal);
    // The pressed look fades out over the platform's medium animation time after release.
    btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

    return btn_state;		
  }
  
  @Override
  public void onPause() 
  {
    super.onPause();
  }

  @Override
  public void onResume() 
  {
    super.onResume();
    
    // _app is fetched again here if it has not been set yet, so the invoice checks below have an
    // application object.
    if (_app == null)
    	_app = (WindwardApplication)getActivity().getApplication(); 
    	
    if (_app.getActiveInvoice() != null)
    {
      // The adapter is refilled from the invoice only when it shows no rows, so a list that
      // already has rows does not get them a second time.
      if (invAdapter.isEmpty())
        invAdapter.addAll(_app.getActiveInvoice().getInvoiceItems());
    
      // Update totals
      refreshTotals();
    }
  		
    // Update button text if Pritanex
    setScanOrSearch();
  }

public void setDataObserver(DataSetObserver newObserver)
  {
    invAdapter.registerDataSetObserver(newObserver);
  }
  
  
  /**
   * Listener objects for the row controls; they are created with the fragment and handed to
   * InvoiceAdapter in onActivityCreated.
   */
  InvoiceAdapter.DelClickListener delList = new DeleteClick();
  InvoiceAdapter.IncQtyClickListener incQtyList = new IncQtyClick();
  InvoiceAdapter.DecQtyClickListener decQtyList = new DecQtyClick();
  InvoiceAdapter.ChgQtyClickListener chgQtyList = new ChgQtyClick();
  InvoiceAdapter.AddCmntClickListener addCmntList = new AddCmntClick();
  InvoiceAdapter.AddSalesPersonClickListener addSalePerson = new AddSalesPersonClick();
  
  /**
   * Shared by the increment, decrement, quantity dialog and oversell paths. change is added to the
   * line's quantity: +1, -1, or new minus old from the dialog. The invoice is recalculated before
   * it is saved and before the activity is asked to show totals, so both see the new figures.
   */
  private void adjustLineTotal(WDecimal change, InvoiceItem line)
  {
    line.changeQuantity(change);
    _app.getActiveInvoice().calculate();
    _app.getActiveInvoice().save(getActivity());
    invAdapter.notifyDataSetChanged();
    refreshTotals();
  }

  public void refreshTotals()
  {
    // Totals live in the activity's views; this only forwards, so it needs onAttach to have run.
    mRefreshListener.OnRefreshTotals();
  }
  
  public void addItem(GUID partID, String partNum, String desc,
                      WDecimal qty, WMoney listPrice, WMoney sellingPrice, TaxFlags taxFlags,
                      KeyType keytype,String comment, boolean commentRequired, String waiverRequired, InventoryItem invItem, Context context)
  {
    // The first line added to an invoice whose status is still Unknown moves it to Active.
    if (_app.getActiveInvoice().getInvoiceStatus() == InvoiceStatus.Unknown)
      _app.getActiveInvoice().setInvoiceStatus(InvoiceStatus.Active);
    _app.getActiveInvoice().addInvoiceLine(partID, partNum, desc, qty, listPrice, sellingPrice, taxFlags, keytype, comment, commentRequired,waiverRequired, invItem, context);
    refreshTotals();
    invAdapter.notifyDataSetChanged(); 
  }

  public void invoiceLineChanged()
  {
    // Recalculates and redraws after a line has been changed elsewhere; unlike adjustLineTotal, it
    // does not save.
    _app.getActiveInvoice().calculate();
    invAdapter.notifyDataSetChanged();
    refreshTotals();
  }

  public void priceLevelRefresh()
  {
    // The lines are repriced for the invoice's current price level first, then totals are
    // recalculated from the new prices.
    _app.getActiveInvoice().refreshPriceLevel();
    _app.getActiveInvoice().calculate();
    invAdapter.notifyDataSetChanged();
    refreshTotals();
  }

  @Override
  public void onItemClick(AdapterView<?> a, View v, int i, long l) 
  {
    mItemClickListener.OnLineClick(a, v, i, l); 
  }

  
  @Override
  public void onClick(View v)
  {
    mCheckOutClickListener.OnInvoiceButtonClick(v);
  }
  
  @Override
  public boolean onLongClick(View v)
  {
  	switch(v.getId())
  	{
  	case R.id.bt_inv_scan_add:
  		// The ternary flips the flag: true becomes false and false becomes true. Both scan buttons
  		// share this toggle.
  		_addToInvoiceOrSearch = !_addToInvoiceOrSearch ? true : false;
  		setScanOrSearch();
  		break;
  	case R.id.bt_inv_scan_search:
  		_addToInvoiceOrSearch = !_addToInvoiceOrSearch ? true : false;
  		setScanOrSearch();
  		break;
  	default:
  		mAttachSalesRepListener.OnLongClick(v);
  		break;
  	}
  	// Returning true consumes the long press, so the view does not also run its normal click.
  	return true;
  }
  
  
  private class DeleteClick implements InvoiceAdapter.DelClickListener
  {
    @Override
    public void onDeleteClick(InvoiceItem line)
    {
      // A line needing a waiver also marks the invoice dirty after removal; the adapter and totals
      // are refreshed afterwards.
      _app.getActiveInvoice().removeItem(line, getActivity());
      if (line.isWaiverRequired())
      	_app.getActiveInvoice().setDirty(true);
      invAdapter.notifyDataSetChanged();
      refreshTotals();
    }
  }

  
  private class IncQtyClick implements InvoiceAdapter.IncQtyClickListener
  {
    @Override
    public void onIncQtyClick(InvoiceItem line)
    {
      // With the oversell warning enabled, the increment goes through inventoryOverSellCheck,
      // which may ask first; otherwise the line goes up by one at once.
      if (_appPrefs.getOverSellWarningEnabled())
        inventoryOverSellCheck(line);
      else
      {
      	if (line.isWaiverRequired())
      		_app.getActiveInvoice().setDirty(true);
        adjustLineTotal(new WDecimal(1.0), line);
      }
    }
  }

  private class DecQtyClick implements InvoiceAdapter.DecQtyClickListener
  {
    @Override
    public void onDecQtyClick(InvoiceItem line)
    {
    	// Decreases go straight to adjustLineTotal with -1; no stock check applies to them.
    	if (line.isWaiverRequired())
      	_app.getActiveInvoice().setDirty(true);
      adjustLineTotal(new WDecimal(-1.0), line);
    }
  }

  private class ChgQtyClick implements InvoiceAdapter.ChgQtyClickListener
  {
    @Override
    public void onChgQtyClick(final InvoiceItem line)
    {
      AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

      alert.setTitle("Quantity?");
      alert.setMessage("Enter the new line quantity");
      alert.setIcon(R.drawable.ic_launcher_windwarddemov3);

      // Set an EditText view to get user input
      final EditText input = new EditText(getActivity());
      input.setTextColor(Color.parseColor("#FFFFFF"));
      // Signed decimal input is allowed, so fractional and negative quantities can be typed.
      input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
      input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
      alert.setView(input);
      // The field starts with the current quantity and the cursor at its end, so the user can edit
      // it instead of retyping it.
      input.setText(line.getQuantity().toString());
      input.setSelection(input.getText().length());
      
      alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    	{
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
          // The dialog asks for an absolute quantity, but adjustLineTotal takes a change. The
          // typed value is reduced by the current quantity: a line at 3 with 5 typed in passes on
          // 2, and 1 typed in passes on -2.
          WDecimal difference = new WDecimal(input.getText().toString());
          difference.subtract(line.getQuantity());
          adjustLineTotal(difference, line); 
          // The dirty flag is set after adjustLineTotal has already saved the invoice.
          if (line.isWaiverRequired())
          	_app.getActiveInvoice().setDirty(true);
        } 
    	});

      alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
          // Canceled.
        }
      });
      alert.show();
    }
  }

  private class AddCmntClick implements InvoiceAdapter.AddCmntClickListener
  {
    @Override
    public void onAddCmntClick(final InvoiceItem line)
    {
      AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
      
      alert.setTitle("Line Comment?");
      alert.setMessage("Enter a line comment");
      alert.setIcon(R.drawable.ic_launcher_windwarddemov3);
      
      // Set an EditText view to get user input 
      final EditText input = new EditText(getActivity());
      input.setImeOptions(EditorInfo.IME_ACTION_DONE);
      input.setSingleLine();
      input.setTextColor(Color.parseColor("#FFFFFF"));
      input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
      alert.setView(input);
      // A line with no comment leaves the field empty rather than filling it from a null value.
      if (line.getComment() != null)
      {
        input.setText(line.getComment());
        // Move cursor to end of text
        input.setSelection(input.getText().length());
      }
      
      alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
          String value = input.getText().toString();

          // Whatever text is entered, including an empty field, replaces the line's comment. The
          // invoice is saved but not recalculated, since comments play no part in the totals here.
          line.setComment(value);
          _app.getActiveInvoice().save(getActivity().getApplicationContext());
          invAdapter.notifyDataSetChanged();
        }
      });
      
      alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
          // Canceled.
        }
      });
      alert.show();
    }
  }
  
  private void setScanOrSearch()
  {
  	Button bt_Scan_Add = (Button) getView().findViewById(R.id.bt_inv_scan_add);
  	Button bt_Scan_Search = (Button)getView().findViewById(R.id.bt_inv_scan_search);
  	  	
  	// params1 gives zero width and zero weight, which collapses a button; params2 gives zero width
  	// and weight 1, so that button fills the row's free space. Whichever button gets params2 is
  	// the visible one.
  	TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.0f);
  	TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1.0f);
  	
  	// The scan buttons appear only when a scanner is chosen (anything other than NotStarted) and
  	// barcode scanning is enabled; otherwise the else branch collapses both.
  	if (BarCodeScanners.fromString(_appPrefs.getBarCodeScanner()) != BarCodeScanners.NotStarted && _appPrefs.getBarCodeScanningEnabledPref())
  	{
      if(WindwardApplication.getScreenSize() == ScreenFlag.sw360){
        // Margins and heights are fixed per screen size; sw360 keeps the height the layout gives
        // it.
        params2.setMargins(12,6,-2,14);
      }
      else if(WindwardApplication.getScreenSize() == ScreenFlag.sw600){
          params2.setMargins(20,0,0,0);
          params2.height = 51;
      }
      else{
          params2.setMargins(16,0,0,0);
          params2.height = 60;
      }
      
			
			// Add to Invoice Button
			if (_addToInvoiceOrSearch) {

				// With the Pritanex scanner, the add button is labelled Search and has no barcode
				// icon.
				if (BarCodeScanners.fromString(_appPrefs.getBarCodeScanner()) == BarCodeScanners.PritanexScanner) {
					bt_Scan_Add.setText("Search");
					bt_Scan_Add.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
				} else {

					bt_Scan_Add.setText("Scan");
					bt_Scan_Add
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									R.drawable.barcode2, 0);

					if (WindwardApplication.getScreenSize() == ScreenFlag.sw720
							|| WindwardApplication.getScreenSize() == ScreenFlag.sw720land)
						bt_Scan_Add.setPadding(0, 0, 20, 0);

				}
				// This toast appears on every call in add mode, including the one made from each
				// onResume.
				Toast.makeText(getActivity(),
						"Search Database for inventory", Toast.LENGTH_SHORT)
						.show();
				bt_Scan_Add.setLayoutParams(params2);
				bt_Scan_Search.setLayoutParams(params1);
				
			}// Search button
			else {
				Toast.makeText(getActivity(),
						"Search Invoice for inventory line", Toast.LENGTH_SHORT)
						.show();
				bt_Scan_Add.setLayoutParams(params1);
				bt_Scan_Search.setLayoutParams(params2);
				
			}
  		// The button backgrounds are rebuilt after their layout parameters change.
  		setStyle();
  	}// Are we scanning or not, hide buttons
  	else
  	{	
			bt_Scan_Add.setLayoutParams(params1);
			bt_Scan_Search.setLayoutParams(params1);
  	}
  }
  
  public void searchInvoiceDialog()
  {
  	AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
  	
  	alert.setTitle("Search Invoice");
  	alert.setMessage("Search the invoice by entering a Part number or Barcode");
  	alert.setIcon(R.drawable.ic_launcher_windwarddemov3);
  	
  	final EditText input = new EditText(getActivity());
  	input.setTextColor(Color.parseColor("#FFFFFF"));
  	input.setSingleLine();
  	alert.setView(input);
  	
  	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The typed text is searched as entered; cancelling does nothing.
				searchInvoiceForInvoiceLine(input.getText().toString());
				
			}
		});
  	
  	alert.setNegativeButton("Cancel", null);
  	alert.show();
  }
  
  /**
   * Created without a Looper, so it is tied to the looper of the thread that constructs the
   * fragment; both the loader and searchInvoiceForInvoiceLine pass messages to it.
   */
  private Handler invoiceFragHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Check for exception
			if (msg.what == System5LoaderMessages.Error.ordinal())
			{
				// Allow manual check for sync problems to override set error
				if (_app.getAppOnlineStatus() || _manualConnectionCheck)
				{
					String message = (String)msg.obj;
					_app.setAppOnlineStatus(false);
					// Records an info object with status "N" and the error text, then asks the
					// activity to run its connection check.
					System5Activity.System5Info sys5Info = new System5Activity.System5Info("N",message);
					_app.setSys5InfoObject(sys5Info);
					system5CheckListener.system5ConnectCheck();
				}

			} else if (msg.what == LISTVIEWCASE)
			{
				ListView listView = (ListView)msg.obj;
				// Scrolls so the found row sits at the top of the list.
				listView.smoothScrollToPositionFromTop(msg.arg1, 0);
			}
		}
	};
	
	public void searchInvoiceForInvoiceLine(String searchParam)
	{
		Message msg = null;
		// A null search does nothing and shows no toast.
		if (searchParam != null)
		{
			// Lines are checked in invoice order, and the first match wins. A part number matches
			// if it contains the search text, with case counting, so "12" finds part "A123".
			// Failing that, a line matches if any of its barcodes equals the text, ignoring case.
			for (int i = 0; i < _app.getActiveInvoice().getInvoiceItems().size(); i++)
			{
				InvoiceItem invItem = _app.getActiveInvoice().getInvoiceItems().get(i);
				if (invItem.getPartNumber().contains(searchParam))
				{
					invoiceList.setItemChecked(i, true);
					msg = new Message();
					msg.what = LISTVIEWCASE;
					msg.arg1 = i;
					msg.obj = invoiceList;
					// handleMessage is called directly, not posted, so the scroll runs right away
					// on the calling thread.
					invoiceFragHandler.handleMessage(msg);
					break;
				}
				else
				{
					for (int j = 0; j < invItem.getInventoryItem().getBarcodes().size(); j++)
					{
						if (invItem.getInventoryItem().getBarcodes().get(j).getBarCodeCharacters().equalsIgnoreCase(searchParam))
						{
							invoiceList.setItemChecked(i, true);
							msg = new Message();
							msg.what = LISTVIEWCASE;
							msg.arg1 = i;
							msg.obj = invoiceList;
							invoiceFragHandler.handleMessage(msg);
							// This break only leaves the barcode loop; the msg check just below
							// then ends the outer loop.
							break;
						}
					}// end of barcode for loop
					if (msg != null)
						break;
				}
			}

			// msg stays null only when no line matched, which is what triggers the not-found
			// toast.
			if (msg == null)
			{
				Toast.makeText(getActivity(), "Item was not found in the invoice", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public boolean getAddOrSearchInvoiceBoolean(){
		
		// True means add mode and false means invoice-search mode; see onLongClick.
		return _addToInvoiceOrSearch;
	}
	
	
	private class AddSalesPersonClick implements InvoiceAdapter.AddSalesPersonClickListener
	{
		@Override
		public void onAddSalesPersonClick(final InvoiceItem line, final View lineView)
		{	
			View vwGetSalesRep = LayoutInflater.from(getActivity()).inflate(R.layout.layout_userselect_nopin, null);
			Spinner inputClerk = (Spinner) vwGetSalesRep.findViewById(R.id.sp_select_user_nopin);
			
			ArrayList<String> _spinList = new ArrayList<String>();
			Employee clerk;
			// Starts from a blank Employee so no earlier choice carries over; the spinner's
			// selection listener replaces it.
			_clerkSelected = new Employee();
			
			// Spinner rows are built in the same order as getSalesPersonEmployees, so a selected
			// position maps straight back to the employee in onItemSelected.
			for(int i = 0; i < _app.getEmployees().getSalesPersonEmployees().size(); i++)
			{
				clerk = _app.getEmployees().getSalesPersonEmployees().get(i);
				_spinList.add(clerk.getUserName());
			}

			// Customize the spinner drop-down rows
			inputClerk.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item, _spinList)
			{
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getDropDownView(position, convertView, parent);
					// Drop-down rows get extra padding and a left-to-right Royal_Blue gradient;
					// the closed spinner keeps the standard look.
					view.setPadding(10, 15, 10, 15);
					GradientColor gd_spSales = Gradients.AllGradients().get(GradientColors.Royal_Blue);
					((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1, gd_spSales.getColorC(), new int[]{gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC()}));
					return view;
				}
			});

			inputClerk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
				{
					_clerkSelected = _app.getEmployees().getSalesPersonEmployees().get(pos);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}

			});
			
			// The preselection is made after the selection listener is attached, so _clerkSelected
			// can follow the preselected employee.
			commissionSpinnerSelection(inputClerk, line);
			
			final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
			.setTitle("Commission").setMessage("Set Sales Person for Commission").setIcon(R.drawable.ic_launcher_windwarddemov3).setView(vwGetSalesRep)
	    .setPositiveButton("Ok", null).setNegativeButton("Cancel", null).create();
			
			// The Ok button is given its own click handler in onShow, because the dialog's buttons
			// only exist once it is shown. That handler applies the commission, refreshes the rows
			// and then closes the dialog itself.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					
					Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			    okButton.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
			        	commissionOptionCheck(CommissionType.fromString(_appPrefs.getCommissionOption()), line, lineView);
			        	invAdapter.notifyDataSetChanged();
			        	alert.dismiss();
			        }
			    });
					
				}
			});
				

			alert.show();
		}
	}
  
	private void commissionOptionCheck(CommissionType comType, InvoiceItem invItem,View view)
	{
		// For CommissionByInvoice, the chosen employee becomes the whole invoice's sales rep. For
		// CommissionByInvoiceLine, only this line's clerk is set and the invoice is saved. Any
		// other commission type leaves everything unchanged.
		switch(comType)
		{
		case CommissionByInvoice:
			
					_app.getActiveInvoice().setSalesRepUniqueId(_clerkSelected.getEmployeeId(), getActivity());
					
			break;
		case CommissionByInvoiceLine:
			
					invItem.setSalesClerkId(_clerkSelected.getEmployeeId());
					_app.getActiveInvoice().save(getActivity());
					
			break;
		default:
			break;
		}
		
	}

	private void commissionSpinnerSelection(Spinner commissionSpinner, InvoiceItem invItem)
	{
		// The spinner starts on the invoice's sales rep when commission is by invoice and one is
		// set. Failing that, it starts on the line's clerk when commission is by line and one is
		// set. Otherwise it starts on the default clerk from preferences.
		if(!_app.getActiveInvoice().getSalesRepUniqueId().isEmpty() && CommissionType.fromString(_appPrefs.getCommissionOption()) == CommissionType.CommissionByInvoice)
		{
			commissionSpinner.setSelection(_app.getEmployees().getSalesPersonEmployees().getEmployeePositionByEmployeeId(_app.getActiveInvoice().getSalesRepUniqueId()));
		}
		else if(!invItem.getSalesClerkId().isEmpty() && CommissionType.fromString(_appPrefs.getCommissionOption()) == CommissionType.CommissionByInvoiceLine)
		{
			commissionSpinner.setSelection(_app.getEmployees().getSalesPersonEmployees().getEmployeePositionByEmployeeId(invItem.getSalesClerkId()));
		}
		else
		{
			commissionSpinner.setSelection(_app.getEmployees().getSalesPersonEmployees().getEmployeePositionByEmployeeId(_appPrefs.getDefaultClerkIdAsGUID()));
		}
	}
  
	private void inventoryOverSellCheck(final InvoiceItem line)
	{
		// Stock left after this line, taken before the increment. Stock 5 with the line at 5 gives
		// 0, which brings up the warning; stock 5 with the line at 4 gives 1, so the line goes up
		// with no warning.
		WDecimal quant = new WDecimal(line.getInventoryItem().getQuantity());
		quant.subtract(line.getQuantity());

		if (quant.isLessThanEqualTo(new WDecimal(0.00)) && _oversellWarningFirstTime)
		{
			AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom)).setTitle("OverSell Warning!").setMessage("The Item you've selected to add to invoice has less than 1 quantity in stock. Do you still wish to proceed with adding the item to the invoice?")
					.setIcon(R.drawable.ic_launcher_windwarddemov3)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (line.isWaiverRequired())
								_app.getActiveInvoice().setDirty(true);
							adjustLineTotal(new WDecimal(1.0), line);
							// Confirming once turns the warning off for later increments; Cancel
							// leaves the quantity unchanged and keeps the warning on.
							_oversellWarningFirstTime = false;
						}
					}).setNegativeButton("Cancel", null).create();

			alert.show();
		}
		else
		{
			if (line.isWaiverRequired())
				_app.getActiveInvoice().setDirty(true);
			adjustLineTotal(new WDecimal(1.0), line);

		}
	}
	
	@Override
	public Loader<System5Connector> onCreateLoader(int id, Bundle bundle)
	{
		System5Loader loader = null;
		try
		{
			String deviceName = _appPrefs.getFriendlyName();
			String serverIP = _appPrefs.getServerIP();
			// Port, terminal and department are parsed from preference strings. A parse failure,
			// or any other exception while building the connector, is logged and the method
			// returns null, which startLoad handles.
			int serverPort = Integer.parseInt(_appPrefs.getServerPort());
			String userName = _appPrefs.getServerUsername();
			String password = _appPrefs.getServerPassword();
			int terminalId = Integer.parseInt(_appPrefs.getDeviceTerminal());
			String deviceUniqueId = _appPrefs.getDeviceSerial();
			int department = Integer.parseInt(_appPrefs.getCompanyDept());
			String s5SerialNumber = _appPrefs.getLicenseKey();
			String s5DSN = _appPrefs.getS5DSN();

			System5Connector connector = new System5Connector(deviceName, deviceUniqueId, serverIP, serverPort, userName, password, terminalId, department, s5SerialNumber, s5DSN, _appPrefs.getDefaultClerkIdAsInteger());

      // The loader is given the sync options holding the quantity-check flag and the current
      // inventory item; the layout item is not passed to it.
      loader = new System5Loader(getActivity(), invoiceFragHandler, connector, _syncOptions,null, _inventoryItem);
      _loadInventoryItem = _inventoryItem;
      _loadLayoutItem = _layoutItem;
			
		} catch (Exception e)
		{
			Log.e("InvoiceFragment.", "Unable to create loader. " + e.getLocalizedMessage());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<System5Connector> loader, System5Connector connector)
	{
		// Sync options are kept when a reload is pending, because fireInvoiceLoader has already
		// set new ones for that next load.
		_loading = false;
		if (!_reloadPending)
			_syncOptions = null;

			InventoryItem system5Item = connector.getInventoryItem();

			// Back online once the connector reports a connection
			if (!_app.getAppOnlineStatus() && connector.returnConnectedStatus())
			{
				_app.setAppOnlineStatus(true);
				((MainActivity) getActivity()).toggleOnlineStatus(true);
			}

			if (system5Item != null)
			{
				// When the server quantity differs, the item captured for this load gets the new
				// quantity and is saved before the oversell check runs.
				if (_loadInventoryItem.getQuantity() != system5Item.getQuantity())
				{
					// Refresh quantity in the database and in dataset
					_loadInventoryItem.setQuantity(system5Item.getQuantity());
					_loadInventoryItem.save(getActivity());
				}

				// Check for oversell
				((MainActivity) getActivity()).invQuantityOverSell(_loadInventoryItem,_loadLayoutItem);

			}

			if (_reloadPending)
			{
				_reloadPending = false;
				_loading = true;
				// The queued request is run with restartLoader, which builds a new loader from the
				// fields as they stand now, that is, the latest request.
				startLoad(getLoaderManager().restartLoader(SYSTEM5_LOADER_ID, null, this));
			}
	}

	@Override
	public void onLoaderReset(Loader<System5Connector> loader)
	{
	}
	
	/**
	 * Records the layout and inventory item for the quantity check and starts the loader unless a
	 * load is already running. A call made while loading replaces the fields and starts another load
	 * when the running one finishes.
	 */
	protected void fireInvoiceLoader(LayoutItemWithInventory inventoryAndLayoutItem)
  {
		// Both fields are cleared first, so a null argument starts a load with no item instead of
		// reusing the previous one.
		_layoutItem = null;
		_inventoryItem = null;
    _syncOptions = new SynchOptions();
    _syncOptions.setInventoryQuantityCheck();
    
    if (inventoryAndLayoutItem != null)
    {
    	_layoutItem = inventoryAndLayoutItem.getLayoutitem();
      _inventoryItem = inventoryAndLayoutItem.getInventoryItem();
    }
    
    if (!_loading)
    {
			// initLoader would reuse an existing loader with this id, so after the first load
			// restartLoader is used to make sure a new loader is built from the new fields.
			if (!_loaderInitialized)
			{
				_loaderInitialized = true;
				_loading = true;
				startLoad(getLoaderManager().initLoader(SYSTEM5_LOADER_ID, null, this));
			} else
			{
				_loading = true;
				startLoad(getLoaderManager().restartLoader(SYSTEM5_LOADER_ID, null, this));

			}
    }
    else
      _reloadPending = true;
  }

	private void startLoad(Loader<System5Connector> loader)
	{
		// forceLoad starts the load even if the loader already holds a result.
		if (loader != null)
			loader.forceLoad();
		else
		{
			// A null loader means onCreateLoader failed. The id is destroyed and the flags reset
			// so the next request starts again with initLoader, and the current item goes straight
			// to the activity's oversell check.
			getLoaderManager().destroyLoader(SYSTEM5_LOADER_ID);
			_loaderInitialized = false;
			_loading = false;
			// No server check can run, so the item takes the local oversell check as offline.
			((MainActivity) getActivity()).invQuantityOverSell(_inventoryItem, _layoutItem);
		}
	}
}
