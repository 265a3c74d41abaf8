/*
 * Shows the details of one selected transaction: header text, a customer address block, its line
 * items and payments, and a row of action buttons chosen by invoice status and preferences. The
 * host activity must implement OnTranDetailClickListener, because onClick hands it each registered
 * button click; displayItem stores the shown Invoice in each button's tag so the receiver knows
 * which transaction was tapped. onActivityCreated must run first: it creates the preferences
 * object and both adapters and wires the buttons that displayItem later refills. Buttons are
 * collapsed by giving them zero layout weight, and every weight change re-applies the gradient
 * styles.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.InvoiceAdapter;
import com.seltedex.adapter.InvoiceAdapter.AddCmntClickListener;
import com.seltedex.adapter.InvoiceAdapter.ChgQtyClickListener;
import com.seltedex.adapter.InvoiceAdapter.DecQtyClickListener;
import com.seltedex.adapter.InvoiceAdapter.DelClickListener;
import com.seltedex.adapter.InvoiceAdapter.IncQtyClickListener;
import com.seltedex.adapter.PaymentAdapter;
import com.seltedex.adapter.PaymentAdapter.DeleteClickListener;
import com.seltedex.adapter.TransactionSummaryAdapter.TranSummaryViewHolder;
import com.seltedex.business.Account;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.Payment;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.ScreenFlag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionDetailFragment extends Fragment implements OnClickListener {

	public static final String TAG = "TransactionDetailFragment";
	private InvoiceAdapter invAdapter;
	private PaymentAdapter pmtAdapter;
	/**
	 * Backing lists handed to the two adapters at creation; displayItem changes their contents
	 * only through the adapters' clear and addAll.
	 */
	private ArrayList<InvoiceItem> invoiceLines = new ArrayList<InvoiceItem>();
	private ArrayList<Payment> paymentLines = new ArrayList<Payment>();
	/**
	 * Replaced with the displayed invoice's account in displayItem before setDetailInfo runs,
	 * because setDetailInfo reads this field rather than the invoice; a null account leads to the
	 * "No customer attached" text.
	 */
	private Account invCustomer = new Account();
	/**
	 * Null until onActivityCreated, so the button setup there and displayItem both depend on that
	 * callback having run.
	 */
	private AppPreferences _appPrefs;

	/**
	 * Listeners passed to InvoiceAdapter and PaymentAdapter; all but AddCmntClick have empty
	 * bodies, so delete and quantity taps on these lists change nothing.
	 */
	DelClickListener delList = new DeleteClick();
	IncQtyClickListener incQtyList = new IncQtyClick();
	DecQtyClickListener decQtyList = new DecQtyClick();
	ChgQtyClickListener chgQtyList = new ChgQtyClick();
	AddCmntClickListener addCmntList = new AddCmntClick();
	DeleteClickListener delPmtList = new DeletePmtClick();

	// Container Activity must implement this interface
    public interface OnTranDetailClickListener {
        /**
         * Receives clicks from Recall, Refund, Reprint (when wired) and Reprint Credit; the
         * clicked view's tag holds the Invoice set by displayItem.
         */
        public void onTranDetailButtonClick(View v);
    }
    private OnTranDetailClickListener mTranDetailClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing the cast at attach time stops the fragment from attaching without a receiver
            // for onClick, turning the ClassCastException into an IllegalArgumentException.
            mTranDetailClickListener = (OnTranDetailClickListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement OnClickListener");
        }

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no parent container there is nowhere to place the layout, so no view is created.
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.layout_trans_detail, container, false);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before the reprint check below and before any displayItem call, both of which
		// read these preferences.
		_appPrefs = new AppPreferences(getActivity());

		invAdapter = new InvoiceAdapter(getActivity(),
				R.layout.invoicedetailrow, invoiceLines,
				delList, incQtyList, decQtyList,
				chgQtyList, addCmntList, null);
		
		ListView invoiceDetailList = (ListView) getView().findViewById(R.id.invoicedetaillines);
		invoiceDetailList.setAdapter(invAdapter);

		pmtAdapter = new PaymentAdapter(getActivity(),
				R.layout.paymentdetailrow, paymentLines,
				delPmtList, true);

		ListView paymentDetailList = (ListView) getView().findViewById(R.id.paymentlines);
		paymentDetailList.setAdapter(pmtAdapter);

		// Recall, Refund and Reprint are looked up through the activity, so these ids are matched
		// anywhere in its view hierarchy, not only inside this fragment's layout.
		Button btn_Recall = (Button) getActivity().findViewById(R.id.bt_recall);
		btn_Recall.setOnClickListener(this);
		Button btn_RefButton = (Button) getActivity().findViewById(R.id.bt_refund);
		btn_RefButton.setOnClickListener(this);
		Button btn_Reprint = (Button) getActivity().findViewById(R.id.bt_reprint);
		// Reprint is widened and wired to onClick only when printing from transactions is off;
		// otherwise it is collapsed and gets no listener here.
		if (_appPrefs.getPrintFromTransactions() == false) {
			setButtonWeightForTableRow(btn_Reprint, 1f);
			btn_Reprint.setOnClickListener(this);
		} else {
			setButtonWeightForTableRow(btn_Reprint, 0f);
		}
		Button btn_ReprintCredit = (Button) getActivity().findViewById(R.id.bt_reprintcredit);
		// sw360 screens get a shorter label so the text fits the narrower button.
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) 
			btn_ReprintCredit.setText("Reprint \n CC Slip");
		else 
			btn_ReprintCredit.setText("Reprint \n Credit Slip");
		btn_ReprintCredit.setOnClickListener(this);
		// Starts collapsed; displayItem widens it only for completed invoices with a nonzero
		// credit card payment.
		setButtonWeightForTableRow(btn_ReprintCredit, 0f);
		Button btn_Notes = (Button) getView().findViewById(R.id.bt_notes);
		
		// The dialog prefills the existing comment plus a timestamp stamp and puts the cursor at
		// the end, so typing appends a new entry: a comment "Late" becomes "Late [date time] - ";
		// with no comment the text is just "[date time] - ".
		btn_Notes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						new ContextThemeWrapper(TransactionDetailFragment
								.this.getActivity(),
								R.style.AlertDialogCustom));

				alert.setTitle("Enter Notes?");
				alert.setMessage("Enter a transaction comment");
				alert.setIcon(R.drawable.ic_launcher_windwarddemov3);

				// Set an EditText view to get user input
				final EditText input = new EditText(
						TransactionDetailFragment.this.getActivity());
				input.setTextColor(Color.parseColor("#FFFFFF"));
				input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				alert.setView(input);

				// The invoice comes from the tag displayItem set on this button, so the dialog
				// edits whatever transaction is currently shown.
				final Invoice clickedInvoice = (Invoice) v
						.getTag();
				AppPreferences tranSummPrefs = new AppPreferences(getActivity());
				// The stamp uses the moment the dialog opens, formatted with the user's date and
				// time format preferences.
				Date rawDate = new Date(Calendar.getInstance()
						.getTimeInMillis());
				SimpleDateFormat sdfcmtDate = new SimpleDateFormat(
						tranSummPrefs.getDateFormat(), Locale.getDefault());
				SimpleDateFormat sdfcmtTime = new SimpleDateFormat(
						tranSummPrefs.getTimeFormat(), Locale.getDefault());

				if (clickedInvoice.getComment() != null) {
					input.setText(clickedInvoice.getComment() + " ["
							+ sdfcmtDate.format(rawDate) + " "
							+ sdfcmtTime.format(rawDate) + "] - ");
					input.setSelection(input.getText().length());
				} else {
					input.setText("[" + sdfcmtDate.format(rawDate) + " "
							+ sdfcmtTime.format(rawDate) + "] - ");
					input.setSelection(input.getText().length());
				}

				// Ok stores the whole edited text, stamp included, as the comment, persists it
				// with saveNoDateChange and refreshes the notes label; an empty result shows the
				// placeholder prompt instead.
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String value = input.getText().toString();
								clickedInvoice.setComment(value);
								clickedInvoice
										.saveNoDateChange(getActivity());
								TextView tv_summdNote = (TextView) getView()
										.findViewById(
												R.id.tran_summd_notes);
								tv_summdNote
										.setText(value.equals("") ? "Note accidents and / or incidents"
												: clickedInvoice.getComment());
							}
						});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
							}
						});

				alert.show();

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setButtonWeightForTableRow(Button button, float weight) {
		// Width 0 lets TableRow share the row by weight, so weight 0 shrinks the button to
		// nothing; margins are added only to widened buttons, larger on sw360 screens.
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
			if (weight > 0f) {
				params.setMargins(7, 10, 7, 10);
			}
		} else {
			if (weight > 0f) {
				params.setMargins(2, 5, 2, 5);
			}
		}
		button.setLayoutParams(params);
		// Re-applies every button and panel background, not just this button's, on each weight
		// change.
		setStyles();
	}
	
	/**
	 * invSumm is the tapped summary row's view holder, or null to clear the panel; most header
	 * text is copied from that holder's views, while tax and button state come from the invoice.
	 */
	public void displayItem(TranSummaryViewHolder invSumm, Invoice invToDisplay) {

		Button btn_Recall = (Button) getActivity().findViewById(R.id.bt_recall);
		Button btn_Refund = (Button) getActivity().findViewById(R.id.bt_refund);
		Button btn_Reprint = (Button) getActivity().findViewById(R.id.bt_reprint);
		Button btn_Notes = (Button) getView().findViewById(R.id.bt_notes);
		Button btn_ReprintCredit = (Button) getView().findViewById(R.id.bt_reprintcredit);

		// Tags are set before the null check, so they always reflect the latest call, even when
		// the panel is cleared.
		btn_Recall.setTag(invToDisplay);
		btn_Refund.setTag(invToDisplay);
		btn_Notes.setTag(invToDisplay);
		btn_Reprint.setTag(invToDisplay);
		btn_ReprintCredit.setTag(invToDisplay);
		
		if (invSumm != null) {
			invAdapter.clear();
			pmtAdapter.clear();

			invCustomer = invToDisplay.getAccount();

			setDetailInfo(invSumm.invTime.getText(), 
					invSumm.invDate.getText(), 
					invSumm.invNum.getText(), 
					invSumm.invState.getText(), 
					invSumm.custName.getText(), 
					invSumm.custPhone.getText(), 
					invSumm.invSubTotal.getText(), 
					invSumm.invContractNum.getText(), 
					invToDisplay.getTaxTotal().toStringDollarSign(), 
					invToDisplay);
			// Baseline for every shown invoice: Recall visible, Notes shown, other actions
			// collapsed; the status switch below widens what applies.
			setButtonWeightForTableRow(btn_Recall, 1f);
			btn_Notes.setVisibility(View.VISIBLE);
			setButtonWeightForTableRow(btn_Refund, 0f);
			if (_appPrefs.getPrintFromTransactions()) {
				setButtonWeightForTableRow(btn_Reprint, 0f);
			} else {
				setButtonWeightForTableRow(btn_Reprint, 0f);
			}
			setButtonWeightForTableRow(btn_ReprintCredit, 0f);

			switch (invToDisplay.getInvoiceStatus()) {
			case Active:
				if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) 
					btn_Recall.setText("Recall Trans.");
				else
					btn_Recall.setText("Recall Transaction");
				break;
			case Held:
				// A held invoice can be recalled only while not uploaded; once uploaded the Recall
				// button is collapsed.
				if (!invToDisplay.isUploaded()) {
					if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) 
						btn_Recall.setText("Recall Trans.");
					else
						btn_Recall.setText("Recall Transaction");
				} else {
					setButtonWeightForTableRow(btn_Recall, 0f);
				}
				break;
			case Canceled:
				if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) 
					btn_Recall.setText("Recall Trans.");
				else
					btn_Recall.setText("Recall Transaction");
				break;
			// Completed invoices offer a new transaction instead of a recall, and only when the
			// account has a non-empty first name.
			case Completed:
				if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) 
					btn_Recall.setText("New Trans.");
				else
					btn_Recall.setText("New Transaction");
				if (invToDisplay.getAccount().getFirstName().equals("")) {
					setButtonWeightForTableRow(btn_Recall, 0f);
				}
				// Reprint Credit is widened when payment processing is enabled, a merchant id is
				// set and at least one credit card payment has a nonzero amount.
				if (_appPrefs.getPaymentProcessingEnabledPref() && _appPrefs.getPaymentProcessingMerchantId().length() > 0) {
					for (Payment payment : invToDisplay.getPayments()) {
						if (payment.isCreditCardPayment()) {
							if (payment.getAmount().isNotEqualTo(0.0)) {
								setButtonWeightForTableRow(btn_ReprintCredit, 1f);
							}
						}
					}
				}
				// Every completed invoice gets Refund; Reprint is widened only when printing from
				// transactions is off.
				setButtonWeightForTableRow(btn_Refund, 1f);
				if (_appPrefs.getPrintFromTransactions()) {
					setButtonWeightForTableRow(btn_Reprint, 0f);
				} else {
					setButtonWeightForTableRow(btn_Reprint, 1f);
				}

				break;
			// Any other status leaves no action button visible.
			default:
				setButtonWeightForTableRow(btn_Recall, 0f);
				break;
			}

			// Refilled after the clears above, so the lists show only this invoice's lines and
			// payments.
			invAdapter.addAll(invToDisplay.getInvoiceItems());
			pmtAdapter.addAll(invToDisplay.getPayments());

		} else {
			// Clearing blanks all fields including the note, hides Notes with INVISIBLE so its
			// space is kept, collapses the four action buttons and empties both lists.
			clearDetailInfo();
			btn_Notes.setVisibility(View.INVISIBLE);
			setButtonWeightForTableRow(btn_Recall, 0f);
			setButtonWeightForTableRow(btn_Refund, 0f);
			setButtonWeightForTableRow(btn_Reprint, 0f);
			setButtonWeightForTableRow(btn_ReprintCredit, 0f);
			invAdapter.clear();
			pmtAdapter.clear();
		}
	}

	/**
	 * The total argument receives the summary row's subtotal text; customer fields come from the
	 * invCustomer field set by displayItem, not from invToDisplay.
	 */
	public void setDetailInfo(CharSequence time, CharSequence date,
			CharSequence invNum, CharSequence state, CharSequence name,
			CharSequence phone, CharSequence total, CharSequence contractNum,
			String taxes, Invoice invToDisplay) {
		TextView tv_summdTime = (TextView) getView().findViewById(
				R.id.tran_summd_time);
		TextView tv_summdDate = (TextView) getView().findViewById(
				R.id.tran_summd_date);
		TextView tv_summdInvNum = (TextView) getView().findViewById(
				R.id.tran_summd_invnum);
		TextView tv_summdState = (TextView) getView().findViewById(
				R.id.tran_summd_invstate);
		TextView tv_summdTotal = (TextView) getView().findViewById(
				R.id.tran_summd_total);
		TextView tv_summdTax = (TextView) getView().findViewById(
				R.id.tran_summd_tax);
		TextView tv_summdContract = (TextView) getView().findViewById(
				R.id.tran_summd_contract);
		TextView tv_summdNote = (TextView) getView().findViewById(
				R.id.tran_summd_notes);

		tv_summdTime.setText(time);
		tv_summdDate.setText(date);
		tv_summdInvNum.setText(invNum);
		tv_summdState.setText(state);
		tv_summdTotal.setText(total);
		tv_summdTax.setText(taxes);
		tv_summdContract.setText(contractNum);
		// A null or empty comment shows the placeholder prompt instead of a blank note.
		tv_summdNote
				.setText((invToDisplay.getComment() == null || invToDisplay
						.getComment().equals("")) ? "Note accidents and / or incidents"
						: invToDisplay.getComment());

		if (invCustomer != null) {
			TextView tv_summdName = (TextView) getView().findViewById(
					R.id.tran_summd_name);
			TextView tv_summdAddr = (TextView) getView().findViewById(
					R.id.tran_summd_address);
			TextView tv_summdCSZ = (TextView) getView().findViewById(
					R.id.tran_summd_city_state_zip);
			TextView tv_summdCPE = (TextView) getView().findViewById(
					R.id.tran_summd_country_phone_email);
			
			AppPreferences generalPrefs = new AppPreferences(getActivity());
			String nameFormat = generalPrefs.getCustNameFormat();
			
			// Only the exact value "FullNameComma" selects the comma form; any other setting uses
			// the full name.
			if (nameFormat.equals("FullNameComma"))
				tv_summdName.setText(invCustomer.getFullNameComma());
			else
				tv_summdName.setText(invCustomer.getFullName());

			StringBuilder custAddr = new StringBuilder();
			custAddr.append(invCustomer.getAddress1()).append(" ")
					.append(invCustomer.getAddress2());
			// StringBuilder appends a null part as the text "null"; removing "null " drops a
			// missing first part, so a null address1 with address2 "Suite 5" gives "null Suite 5"
			// and then "Suite 5".
			tv_summdAddr.setText(custAddr.toString().replaceAll("null ", "")
					.trim());
			StringBuilder custCSZ = new StringBuilder();
			custCSZ.append(invCustomer.getCity()).append("  ")
					.append(invCustomer.getState()).append("  ")
					.append(invCustomer.getPostalCode());
			// The removal pattern must match this line's two-space separator: a null city turns
			// "null  ST  12345" into "ST  12345".
			tv_summdCSZ.setText(custCSZ.toString().replaceAll("null  ", "")
					.trim());
			StringBuilder custCPE = new StringBuilder();
			custCPE.append(invCustomer.getCountry()).append("    ")
					.append(invCustomer.getPhoneNumber()).append("    ")
					.append(invCustomer.getEmail());
			// Same rule with four-space separators, so changing a separator here also requires
			// changing the pattern.
			tv_summdCPE.setText(custCPE.toString().replaceAll("null    ", "")
					.trim());
		} else {
			TextView tv_summdName = (TextView) getView().findViewById(
					R.id.tran_summd_name);
			tv_summdName.setText("No customer attached to transaction");
		}

	}

	/**
	 * Blanks every header and customer field, leaving the note empty rather than showing its
	 * placeholder.
	 */
	public void clearDetailInfo() {
		TextView tv_summdTime = (TextView) getView().findViewById(
				R.id.tran_summd_time);
		TextView tv_summdDate = (TextView) getView().findViewById(
				R.id.tran_summd_date);
		TextView tv_summdInvNum = (TextView) getView().findViewById(
				R.id.tran_summd_invnum);
		TextView tv_summdState = (TextView) getView().findViewById(
				R.id.tran_summd_invstate);
		TextView tv_summdTotal = (TextView) getView().findViewById(
				R.id.tran_summd_total);
		TextView tv_summdTax = (TextView) getView().findViewById(
				R.id.tran_summd_tax);
		TextView tv_summdContract = (TextView) getView().findViewById(
				R.id.tran_summd_contract);
		tv_summdTime.setText("");
		tv_summdDate.setText("");
		tv_summdInvNum.setText("");
		tv_summdState.setText("");
		tv_summdTotal.setText("");
		tv_summdTax.setText("");
		tv_summdContract.setText("");

		TextView tv_summdName = (TextView) getView().findViewById(
				R.id.tran_summd_name);
		TextView tv_summdAddr = (TextView) getView().findViewById(
				R.id.tran_summd_address);
		TextView tv_summdCSZ = (TextView) getView().findViewById(
				R.id.tran_summd_city_state_zip);
		TextView tv_summdCPE = (TextView) getView().findViewById(
				R.id.tran_summd_country_phone_email);
		TextView tv_summdNote = (TextView) getView().findViewById(
				R.id.tran_summd_notes);
		tv_summdName.setText("");
		tv_summdAddr.setText("");
		tv_summdCSZ.setText("");
		tv_summdCPE.setText("");
		tv_summdNote.setText("");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Styles are re-applied on each resume; setStyles looks up views, so it relies on the view
		// already existing.
		setStyles();
	}

	private void setStyles() {
		LinearLayout trandetail = (LinearLayout) getActivity().findViewById(
				R.id.fc_trandetail);
		// The panel background uses the Royal_Blue color set with six gradient stops running
		// bottom-left to top-right.
		GradientColor gd_fcDetail = ((GradientColor) Gradients.AllGradients()
				.get(GradientColors.Royal_Blue));
		trandetail.setBackgroundDrawable(Gradients.newGradientShape(
				GradientDrawable.Orientation.BL_TR, 0f, 0f, 0, gd_fcDetail
						.getColorC(), new int[] { gd_fcDetail.getColorD(),
						gd_fcDetail.getColorC(), gd_fcDetail.getColorD(),
						gd_fcDetail.getColorD(), gd_fcDetail.getColorC(),
						gd_fcDetail.getColorE() }));
		
		Button btn_Recall = (Button) getActivity().findViewById(
				R.id.bt_recall);
		// Each button gets a pressed/normal background from its color family: Recall green, Refund
		// red, Notes and both reprint buttons orange.
		btn_Recall.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients
				.AllGradients().get(GradientColors.Kelly_Green)));
		// Text shadow with radius 2 and offset 2 right, 1 down, in black.
		btn_Recall.setShadowLayer(2, 2, 1, Color.BLACK);
		Button btn_Refund = (Button) getActivity().findViewById(
				R.id.bt_refund);
		btn_Refund.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients
				.AllGradients().get(GradientColors.Red)));
		btn_Refund.setShadowLayer(2, 2, 1, Color.BLACK);
		Button btn_Notes = (Button) getView().findViewById(
				R.id.bt_notes);
		btn_Notes.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients
				.AllGradients().get(GradientColors.Orange)));
		btn_Notes.setShadowLayer(2, 2, 1, Color.BLACK);
		Button btn_Reprint = (Button) getActivity().findViewById(
				R.id.bt_reprint);
		btn_Reprint.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients
				.AllGradients().get(GradientColors.Orange)));
		btn_Reprint.setShadowLayer(2, 2, 1, Color.BLACK);
		Button btn_ReprintCredit = (Button) getActivity().findViewById(
				R.id.bt_reprintcredit);
		btn_ReprintCredit.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients
				.AllGradients().get(GradientColors.Orange)));
		btn_ReprintCredit.setShadowLayer(2, 2, 1, Color.BLACK);
	}

	/**
	 * Pressed uses stops C,B,B,B,B,C and normal uses B,D,D,D,D,B, giving a visible change on
	 * touch; both shapes pass color E.
	 */
	private Drawable setButtonStyle(GradientColor btnColor) {
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(
				GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor
						.getColorE(), new int[] { btnColor.getColorC(),
						btnColor.getColorB(), btnColor.getColorB(),
						btnColor.getColorB(), btnColor.getColorB(),
						btnColor.getColorC() });
		GradientDrawable bkg_Normal = Gradients.newGradientShape(
				GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor
						.getColorE(), new int[] { btnColor.getColorB(),
						btnColor.getColorD(), btnColor.getColorD(),
						btnColor.getColorD(), btnColor.getColorD(),
						btnColor.getColorB() });
		StateListDrawable btn_state = new StateListDrawable();
		btn_state
				.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		// The empty state set matches every state, so it must be added after the pressed entry;
		// StateListDrawable picks the first matching entry.
		btn_state.addState(new int[] {}, bkg_Normal);
		// Releasing a press fades back to the normal drawable over the platform's medium animation
		// time.
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		return btn_state;
	}

	@Override
	public void onClick(View v) {
		// Forwards every wired button click to the host activity.
		mTranDetailClickListener.onTranDetailButtonClick(v);
	}

	private class DeleteClick implements DelClickListener {
		@Override
		public void onDeleteClick(InvoiceItem line) {
		}
	}

	private class IncQtyClick implements IncQtyClickListener {
		@Override
		public void onIncQtyClick(InvoiceItem line) {
		}
	}

	private class DecQtyClick implements DecQtyClickListener {
		@Override
		public void onDecQtyClick(InvoiceItem line) {
		}
	}

	private class ChgQtyClick implements ChgQtyClickListener {
		@Override
		public void onChgQtyClick(InvoiceItem line) {
		}
	}

	private class AddCmntClick implements AddCmntClickListener {
		@Override
		public void onAddCmntClick(InvoiceItem line) {
			// Shows a line's comment as a long toast; an empty comment produces no toast.
			if (line.getComment().length() != 0) {
				Toast.makeText(getActivity(), line.getComment(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private class DeletePmtClick implements DeleteClickListener {
		@Override
		public void onDeletePmtClick(Payment pmt) {
		}
	}

}
