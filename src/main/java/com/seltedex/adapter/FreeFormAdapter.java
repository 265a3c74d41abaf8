/*
 * Binds FreeFormHeader questions to rows that show the question text and one answer input. A
 * header with predefined answers gets a dropdown of those answers, and any other header gets a
 * free-text field. getView inflates a row only when none is recycled and keeps its child views in
 * a FreeFormViewHolder tag. getItems returns the live header list.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltedex.R;
import com.seltedex.business.FreeFormDataEntry;
import com.seltedex.business.FreeFormHeader;

import java.util.ArrayList;

public class FreeFormAdapter extends ArrayAdapter<FreeFormHeader> {

    private Activity activity;

    /**
     * Backing list read by position in getView; it is the same reference handed to the superclass.
     */
    private ArrayList<FreeFormHeader> ff_entries;

    private int ff_viewResourceId;

    /**
     * Holds a row's question label and both answer inputs. getView makes one of the two inputs
     * visible and hides the other.
     */
    public static class FreeFormViewHolder {
        public TextView tv_question;
        public EditText et_answer;
        public Spinner s_answer;

    }

    public FreeFormAdapter(Activity activity, int viewResourceId, ArrayList<FreeFormHeader> entries) {
        super(activity, viewResourceId, entries);
        this.ff_entries = entries;
        this.activity = activity;
        this.ff_viewResourceId = viewResourceId;
    }

    @Override
    public View getView(final int ff_position, View ff_convertView, ViewGroup parent) {

        View ff_view = ff_convertView;
        FreeFormViewHolder ff_holder;
        if (ff_view == null) {
            LayoutInflater cl_vi = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The layout must contain tv_freeform_question, et_freeform_answer and
            // s_freeform_answer.
            ff_view = cl_vi.inflate(ff_viewResourceId, null);
            ff_holder = new FreeFormViewHolder();
            ff_holder.tv_question = (TextView) ff_view.findViewById(R.id.tv_freeform_question);
            ff_holder.et_answer = (EditText) ff_view.findViewById(R.id.et_freeform_answer);
            ff_holder.s_answer = (Spinner) ff_view.findViewById(R.id.s_freeform_answer);

            ff_view.setTag(ff_holder);
        } else {

            ff_holder = (FreeFormViewHolder) ff_view.getTag();

        }

        final FreeFormHeader custom = ff_entries.get(ff_position);
        if (custom != null) {
            ff_holder.tv_question.setText(custom.getFreeFormHeaderData());

            // With predefined answers "Yes" and "No" the spinner gets the entries "", "Yes" and
            // "No". The leading blank sits at position 0, which a spinner shows by default.
            if (!custom.getFreeFormPredefinedAnswers().isEmpty()) {
                //array list to feed into the array adapter
                ArrayList<String> freeformArrayList = new ArrayList<String>();
                //add first blank entry
                freeformArrayList.add("");

                for (FreeFormDataEntry ffde : custom.getFreeFormPredefinedAnswers())
                {
                    freeformArrayList.add(ffde.getFreeFormDataEntryInfo());
                }

                //assign the spinner to this list.
                ArrayAdapter<String> freeformAdapter = new ArrayAdapter<String>(activity,
                        R.layout.custom_spinner, freeformArrayList);
                freeformAdapter.setDropDownViewResource(R.layout.custom_spinner_list);
                // A new adapter is set on every bind, so a recycled spinner's earlier options and
                // selection are replaced.
                ff_holder.s_answer.setAdapter(freeformAdapter);

                //turn off text field, and turn on spinner.
                ff_holder.et_answer.setVisibility(View.GONE);
                // Both visibilities are set in each branch because a recycled row may have been
                // showing the other input.
                ff_holder.s_answer.setVisibility(View.VISIBLE);
                return ff_view;
            } else {
                ff_holder.et_answer.setVisibility(View.VISIBLE);
                ff_holder.s_answer.setVisibility(View.GONE);
            }
        }

        return ff_view;

    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<FreeFormHeader> getItems() {
        return this.ff_entries;
    }
}
