package com.seltedex;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.LinearLayout;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsBTmpInflateTest {
	String[] names = "invoicerow invoicedetailrow paymentrow paymentdetailrow transummrow tranlistrow searchresultrow pricelevelrow receiptchoicerow checklistrow gridbutton inventorygrid inventorycountgrid userbutton freeformrow custom_spinner custom_spinner_list checklist_config_checklistitem checklist_config_list checklist_config_manage checklist_config_options layout_config_layoutitem layout_config_grid layout_config_grid_options layout_config_manage layout_search_param layout_search_customer_param layout_search_results layout_search_customer_results layout_search_details layout_search_customer_details layout_trans_summ layout_trans_detail layout_trans_list layout_zreport layout_sync layout_checklist layout_inventorycount layout_usergridview".split(" ");

	private void inflateAll(Class<?> rowType) throws Exception {
		Context ctx = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), android.R.style.Theme_Holo);
		FrameLayout parent = new FrameLayout(ctx);
		for (String n : names) {
			int id = R.layout.class.getField(n).getInt(null);
			View v = LayoutInflater.from(ctx).inflate(id, parent, false);
			v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 800, 1200);
			System.out.println("inflated " + n + " " + v.getClass().getSimpleName());
		}
		View r = LayoutInflater.from(ctx).inflate(R.layout.invoicerow, null);
		assertTrue(rowType.isInstance(r.findViewById(R.id.invoicelinelayout)));
		r = LayoutInflater.from(ctx).inflate(R.layout.invoicedetailrow, null);
		assertTrue(rowType.isInstance(r.findViewById(R.id.invoicelinelayout)));
	}

	@Test public void small() throws Exception { inflateAll(RelativeLayout.class); }

	@Test @Config(qualifiers = "sw600dp") public void large() throws Exception { inflateAll(LinearLayout.class); }
}
