package com.seltedex;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;

import java.util.ArrayList;

/**
 * Shows the waiver details of the active sale while the customer's details are still missing:
 * the lines that need a waiver, the helmet count and whether a waiver has been signed.
 * MainActivity calls updateList whenever the invoice changes.
 */
public class WaiverInfoFragment extends Fragment {

	public static final String TAG = "WaiverInfoFragment";

	private WindwardApplication _app;
	private ArrayList<String> _waiverLines;
	private ArrayAdapter<String> _waiverAdapter;
	private TextView _footerLeftText;
	private TextView _footerRightText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is created.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.layout_waiverinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_app = (WindwardApplication) getActivity().getApplication();
		_waiverLines = new ArrayList<String>();

		ListView waiverListView = (ListView) getView().findViewById(R.id.waiverInfoList);

		View footer = getActivity().getLayoutInflater().inflate(R.layout.layout_waiver_footer, waiverListView, false);
		_footerLeftText = (TextView) footer.findViewById(R.id.waiver_footer_left_text);
		_footerRightText = (TextView) footer.findViewById(R.id.waiver_footer_right_text);
		waiverListView.addFooterView(footer, null, false);

		_waiverAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, _waiverLines) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView)view).setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
				((TextView)view).setTextColor(Color.WHITE);
				((TextView)view).setTextSize(16);
				return view;
			};
		};
		waiverListView.setAdapter(_waiverAdapter);

		updateList();
	}

	/**
	 * Reloads the waiver lines, caption and footer from the active invoice.
	 */
	public void updateList() {
		Invoice invoice = _app.getActiveInvoice();

		_waiverLines.clear();
		for (InvoiceItem item : invoice.getInvoiceWaiverItems()) {
			_waiverLines.add(item.getQuantity().toStringTrimZeroes() + " x " + item.getDescription());
		}
		_waiverAdapter.notifyDataSetChanged();

		TextView caption = (TextView) getView().findViewById(R.id.tv_waiver_info_caption);
		if (invoice.isWaiverRequired())
			caption.setText("Waiver Required");
		else
			caption.setText("Waiver Not Required");

		// Counts above 9 are shown as "10+", as the helmet spinner and the invoice export do.
		if (invoice.getNumberOfHelmets() > 9)
			_footerLeftText.setText("Helmets: 10+");
		else
			_footerLeftText.setText("Helmets: " + invoice.getNumberOfHelmets());

		if (invoice.getWaiverFileName().length() > 0)
			_footerRightText.setText("Signed: " + invoice.getWaiverFileName());
		else
			_footerRightText.setText("Not signed");
	}

}
