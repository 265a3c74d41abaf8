/*
 * Reformats the amount field so that a point always sits before the last two digits. For example,
 * "1234" becomes "12.34" and "12.345" becomes "123.45".
 */
package com.dsi.client.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class CurrencyTextChange implements TextWatcher{
	EditText amountEditText;
	
	public CurrencyTextChange(EditText et){
		amountEditText = et;
	}
	
	/**
	 * Reformats the entered digits so that the last two are shown as cents.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String tmp = new String(s.toString());
		
		tmp = tmp.toString().replace(".", "");
		
		if(tmp.length() < 2)
			return;
		
        // Text already in that form returns here. This stops the loop that setText would start by
        // calling this watcher again.
        if(s.toString().matches("\\p{Digit}*\\.\\p{Digit}{2}"))
        	return;
        
        int tmpLen = tmp.length();
        
        tmp = tmp.subSequence(0, tmpLen-2) + "." + tmp.subSequence(tmpLen-2, tmpLen);
        amountEditText.setText(tmp);
        amountEditText.setSelection(amountEditText.getText().length());
        
        return;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
