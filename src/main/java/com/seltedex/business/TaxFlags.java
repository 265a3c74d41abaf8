/*
 * Represents the set of taxes that apply to something as a bit mask with one bit per tax slot, and
 * offers a dialog to edit that set. getFlagFromSystem5Id turns a slot number into its single bit,
 * and the instance methods combine and test masks. getApplicableTaxFlagNames and TaxFlagDialog
 * both walk the currently active taxes and match each Tax's own flag against a mask. The dialog
 * hands the edited mask to its host activity through TaxFlagChangeListener.
 */
package com.seltedex.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.seltedex.WindwardApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class TaxFlags {
	private static final String DEBUG_TAG = "com.seltedex.business.TaxFlags";
	
	/**
	 * Each TAXn is a distinct single bit, so any subset of the eight taxes fits in the low eight
	 * bits of an int.
	 */
	public final static int NOTAXES = 0;
	public final static int TAX1 = 1;
	public final static int TAX2 = 2;
	public final static int TAX3 = 4;
	public final static int TAX4 = 8;
	public final static int TAX5 = 16;
	public final static int TAX6 = 32;
	public final static int TAX7 = 64;
	public final static int TAX8 = 128;
	
	private int _flagValue = NOTAXES;

	public TaxFlags () {}
	
	public TaxFlags(int taxFlags) {
		this._flagValue = taxFlags;
	}
	
	public void addApplicableTax(TaxFlags taxFlag) {
		_flagValue = _flagValue | taxFlag._flagValue;
	}

	public void deleteApplicableTax(TaxFlags taxFlag) {
		_flagValue &= ~taxFlag._flagValue;
	}
	
	public void toggleApplicableTax(TaxFlags taxFlag) {
		_flagValue ^= taxFlag._flagValue;
	}
	
	public void setValue(int taxFlag) {
		_flagValue = taxFlag;
	}
	
	public int getValue() {
		return _flagValue;
	}

	public boolean isTaxApplicable(TaxFlags taxFlag) {
		// True only when every bit of the argument is set here. With 5 (TAX1|TAX3), testing 4
		// gives 5&4=4, which is true, and testing 6 gives 5&6=4, which is false. A NOTAXES
		// argument always tests true.
		return (_flagValue & taxFlag._flagValue) == taxFlag._flagValue;
	}
	
	/**
	 * This is an overload taking TaxFlags, not Object, so code calling equals(Object), such as
	 * collections, still compares by identity.
	 */
	public boolean equals(TaxFlags checkFlags) {
		return _flagValue == checkFlags._flagValue;
	}
	
	public TaxFlags clone() {
		return new TaxFlags(_flagValue);
	}
	
	/**
	 * Slot n from 1 to 8 maps to bit n-1, so 3 gives TAX3 (4); any other number gives NOTAXES.
	 */
	public static TaxFlags getFlagFromSystem5Id(int system5TaxId) {
		int flagValue = TaxFlags.NOTAXES;
		
		switch (system5TaxId) {
		case 1:
			flagValue = TaxFlags.TAX1;
			break;
		case 2:
			flagValue = TaxFlags.TAX2;
			break;
		case 3:
			flagValue = TaxFlags.TAX3;
			break;
		case 4:
			flagValue = TaxFlags.TAX4;
			break;
		case 5:
			flagValue = TaxFlags.TAX5;
			break;
		case 6:
			flagValue = TaxFlags.TAX6;
			break;
		case 7:
			flagValue = TaxFlags.TAX7;
			break;
		case 8:
			flagValue = TaxFlags.TAX8;
			break;
		}
		
		return (new TaxFlags(flagValue));
	}

	/**
	 * Joins, in list order, the names of the active taxes whose flag is fully contained in
	 * itemFlags, giving for example "GST, PST". It returns "No Taxes" when none match.
	 */
	public static String getApplicableTaxFlagNames(Taxes activeTaxes, TaxFlags itemFlags) {
		StringBuilder taxNames = new StringBuilder();
		
		for (Tax currTax : activeTaxes) {
			if (itemFlags.isTaxApplicable(currTax.getFlag())) {
				taxNames.append(currTax.getName() + ", ");
			}
		}
		if (taxNames.length() > 0) {
			// Remove the ending comma and space.
			return (taxNames.substring(0, taxNames.length() - 2));
		} else {
			return "No Taxes";
		}
	}

	public static class TaxFlagDialog extends DialogFragment {
		public static final String TAG = "TaxFlagDialogFragment";
		private static final String TAX_FLAG_VALUE = "taxflagvalue";

		/**
		 * The mask goes into the fragment arguments so that it is available again when the system
		 * recreates the fragment.
		 */
		public static TaxFlagDialog newInstance(int taxFlagValue) {
			TaxFlagDialog frag = new TaxFlagDialog();
			Bundle args = new Bundle();
			args.putInt(TAX_FLAG_VALUE, taxFlagValue);
			frag.setArguments(args);
			return frag;
		}

		private WindwardApplication _app;
		Taxes _activeTaxes;
	
	    public interface TaxFlagChangeListener {
	        public void onTaxChangeComplete(TaxFlags newTaxFlags);
	    }

	    /**
	     * Set in onAttach from the host activity; the OK button calls it with the edited mask.
	     */
	    TaxFlagChangeListener mListener;

	    // Override the Fragment.onAttach() method to instantiate the TaxFlagChangeListener
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Verify that the host activity implements the callback interface
	        try {
	            // Instantiate the TaxFlagChangeListener so we can send events to the host
	            mListener = (TaxFlagChangeListener) activity;
	        } catch (ClassCastException e) {
	            // The activity doesn't implement the interface, throw exception
	            throw new ClassCastException(activity.toString()
	                    + " must implement TaxFlagChangeListener");
	        }
	    }

		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			_app = (WindwardApplication)(this.getActivity().getApplication());
			_activeTaxes = _app.getTaxes().getActiveTaxRates(Calendar.getInstance().getTimeInMillis());
			
			// Starts from the mask passed to newInstance; the checkbox listener below captures it
			// and changes it in place.
			final TaxFlags currTaxFlag = new TaxFlags(getArguments().getInt(TAX_FLAG_VALUE));
			
		    // Use the Builder class for convenient dialog construction
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		    builder.setTitle("Tax Selection")
		            .setMultiChoiceItems(getTaxNames(), getTaxesEnabled(currTaxFlag),
		            		   new DialogInterface.OnMultiChoiceClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		            if (isChecked) {
		                // which is the row index. It lines up with _activeTaxes because the names
		                // and the checked states were built from that list in the same order.
		                currTaxFlag.addApplicableTax(_activeTaxes.get(which).getFlag());
		             } else {
		            	 currTaxFlag.deleteApplicableTax(_activeTaxes.get(which).getFlag());
		            }
		        }
		    })
		    // Set the action buttons
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    mListener.onTaxChangeComplete(currTaxFlag);
		               }
		           })
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               // Cancel does nothing, so the edits made to currTaxFlag are dropped.
		               public void onClick(DialogInterface dialog, int id) {
		               }
		           });

		    // Create the AlertDialog object and return it
		    return builder.create();
	    }
		

		/**
		 * Copies the active tax names, in list order, into the array that the multi-choice list
		 * needs.
		 */
		private CharSequence[] getTaxNames() {
			// Extract the tax names.
			ArrayList<String> taxNamesArrayList = new ArrayList<>();
			for (Tax currTax : _activeTaxes) {
				taxNamesArrayList.add(currTax.getName());
			}

			int index = 0;
			CharSequence[] taxNameArray = new CharSequence[_activeTaxes.size()];
			for (String currName : taxNamesArrayList) {
				taxNameArray[index++] = currName;
				Log.d(TAG, "taxNameArray item " + currName);		
			}
			
			return taxNameArray;
		}
		
		/**
		 * Builds the initial checked states, one per active tax, true where the mask contains that
		 * tax's flag.
		 */
		private boolean[] getTaxesEnabled(TaxFlags currTaxFlags) {
			// Extract the taxes enabled.
			ArrayList<Boolean> taxesEnabledArrayList = new ArrayList<>();
			for (Tax currTax : _activeTaxes) {
				taxesEnabledArrayList.add(currTaxFlags.isTaxApplicable(currTax.getFlag()));
			}

			int index = 0;
			boolean[] taxFlagArray = new boolean[taxesEnabledArrayList.size()];
			for (Boolean booleanObject : taxesEnabledArrayList) {
				taxFlagArray[index++] = booleanObject;
				Log.d(TAG, "taxFlagArray item " + booleanObject.toString());		
			}
			
			return taxFlagArray;
		}
		
	}
}
