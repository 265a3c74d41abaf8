/*
 * Lets the user pick one employee from the application's employee list in a spinner dialog and
 * stores that employee's user id, as an integer string, in this preference. onCreateDialogView
 * builds the spinner from the list, and onBindDialogView then preselects the stored employee. The
 * selection listener keeps _clerkSelected current, and onDialogClosed persists it only on the
 * positive button. getEmployee turns the persisted string back into an Employee, and getSummary
 * shows that employee's name.
 */
package com.seltedex;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltedex.business.Employee;
import com.seltedex.business.GUID;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

public class UserPreference 
        extends DialogPreference {

    
    private Context _context;
    private WindwardApplication _app;
    ArrayList<String> _spinList;
    private Employee _clerkSelected;
    private Spinner inputClerk;
    
    public UserPreference(Context ctxt)
    {
        this(ctxt, null);
        _context = ctxt;
    }

    
    /**
     * Both constructors end up here, so the dialog buttons and a blank _clerkSelected are always
     * set up.
     */
    public UserPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        _context = ctxt;
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
        _clerkSelected = new Employee();
    
    }
    
    @Override
    protected View onCreateDialogView() {
        // The context is cast to Activity to reach the application, so this preference must be
        // built with an Activity context or the cast throws.
        _app = ((WindwardApplication) ((Activity)_context).getApplication());
        
        View vwUserSelect = LayoutInflater.from(_context)
                            .inflate(R.layout.layout_userselect_nopin, null);
        
        inputClerk = (Spinner) vwUserSelect.findViewById(R.id.sp_select_user_nopin);

        _spinList = new ArrayList<String>();
        
        _clerkSelected = new Employee();
        
        // Names are added in list order, so spinner position n is index n in getEmployees; the
        // listener below relies on that to map a position back to an Employee.
        for (Employee clerk : _app.getEmployees())
            _spinList.add(clerk.getUserName());
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,_spinList) {
            @Override
            public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(10, 15, 10, 15);
                
                // Each dropdown row gets a left-to-right gradient from the Royal_Blue entry's E, D
                // and C colours, with C also passed as the border colour.
                GradientColor gd_spSales = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0.0f, 0.0f, 1, gd_spSales.getColorC(), new int[]{gd_spSales.getColorE(),gd_spSales.getColorD(),gd_spSales.getColorC()}));
                return view;
            }
        };
        
        inputClerk.setAdapter(adapter);
        
        inputClerk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View v, int pos, long id) {
						_clerkSelected = _app.getEmployees().get(pos);				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        return vwUserSelect;

    }
    
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        int position = 0;
        // When nothing usable is stored, the user id is empty and the selection stays at position
        // 0, the first employee.
        _clerkSelected = getEmployee();
        
    	if (!_clerkSelected.getUserId().isEmpty())
    			position = _app.getEmployees().lastIndexOf(_clerkSelected);

        inputClerk.setSelection(position);	
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            setSummary(getSummary());
            // The change listener can veto the new value; only when it accepts is the id
            // persisted, e.g. an id whose AsInteger is 42 is stored as "42".
            if (callChangeListener(String.valueOf(_clerkSelected.getUserId().AsInteger())))
            {
                persistString(String.valueOf(_clerkSelected.getUserId().AsInteger()));
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
          return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        setSummary(getSummary());
    }


    public Employee getEmployee()
    {
        _app = ((WindwardApplication) ((Activity)_context).getApplication());
        
        Employee employee;
        
        // "0" is the default when nothing is persisted, and 0 means no employee. A stored "42"
        // becomes GUID(42) and is looked up, and an unknown id falls back to a blank Employee.
        int userIDValue = Integer.parseInt(getPersistedString("0"));
        if (userIDValue == 0) {
            employee = new Employee();
        }
        else  {
            GUID userID = new GUID(userIDValue);
            employee = _app.getEmployees().getEmployeeByUserId(userID);
            if (employee == null)
                employee = new Employee();
        }
        
        return employee;
    }
    
    @Override
    public CharSequence getSummary()
    {
    	Employee tmpEmployee = getEmployee();
    	
    	// A blank Employee has an empty user id, so the summary is empty rather than a name.
    	return (tmpEmployee.getUserId().isEmpty() ? "" : getEmployee().getUserName());
    }
    
    
}
