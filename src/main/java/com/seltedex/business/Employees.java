/*
 * Keeps a list of Employee objects filled one cursor row at a time, each row loaded by
 * Employee.loadFromCursor. Lookups match on the string form of the user or employee GUID and
 * return the first match. The filter methods return new Employees lists that hold the same
 * Employee objects, not copies.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Employees extends ArrayList<Employee> implements DataClassInterface
{
	private static final String DEBUG_TAG = "com.seltedex.business.Employees";

	private static final long serialVersionUID = 6380402806550204738L;

	@Override
	public void loadFromCursor(Cursor cursor)
	{
		try
		{
			/*Check the cursor before assigning it */
			if (cursor != null && cursor.getCount() > 0)
			{
				// Appends to the list without clearing it first, so loading twice adds each row
				// twice; on an exception, the rows already added stay in the list.
				boolean hasRecords = cursor.moveToFirst();
				while(hasRecords)
				{
					Employee employee = new Employee();
					employee.loadFromCursor(cursor);
					this.add(employee);
					hasRecords = cursor.moveToNext();
				} //while
			} //if
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load employees. " + e.getMessage(), e);
			throw new SQLException("Unable to load employees: " + e.getMessage());
		} //try

	} //loadFromCursor

	public Employee getEmployeeByUserId(GUID clerkID)
	{
		Employee empFound = null;

		if (clerkID != null) {
			for(Employee currEmployee : this) 
			{
				// Compares GUIDs by their string form and returns null when there is no match or
				// the id is null.
				if (currEmployee.getUserId().toString().equals(clerkID.toString())) 
				{
					empFound = currEmployee;
					break;
				} //if
			} //foreach
		} //if

		return empFound;

	} //getEmployeeByUserId

	public Employee getEmployeeByEmployeeId(GUID empID)
	{
		Employee empFound = null;
		
		if (empID != null) {
			for(Employee currEmployee : this) 
			{
				if (currEmployee.getEmployeeId().toString().equals(empID.toString())) 
				{
					empFound = currEmployee;
					break;
				} //if
			} //foreach
		} //if

		return empFound;
		
	} //getEmployeeByEmployeeId
	
	public int getEmployeePositionByEmployeeId(GUID empID)
	{
		// Returns 0 both when the first employee matches and when nothing matches.
		int empPosition = 0;
		Employee empFound = null;
		
		for(Employee currEmployee : this) 
		{
			if (currEmployee.getEmployeeId().toString().equals(empID.toString())) 
			{
				empFound = currEmployee;
				break;
			} //if
		} //foreach
		
		if (empFound != null)
		{
			empPosition = this.indexOf(empFound);
		} //if

		return empPosition;
		
	} //getEmployeePositionByEmployeeId
	
	public Employees getAdminEmployees()
	{
		// Each filtered list shares its Employee objects with this list, so changes made through
		// one list show in the other.
		Employees adminEmployees = new Employees();
		
		for(Employee employee : this) 
		{
			if (employee.isAdmin())
			{
				adminEmployees.add(employee);
			}	
		} //for
		
		return adminEmployees;
		
	} //getAdminEmployees
	
	public Employees getSalesPersonEmployees()
	{
		Employees salesPersonEmployees = new Employees();
		
		for(Employee employee : this) 
		{
			if (employee.isSalesPerson())
			{
				salesPersonEmployees.add(employee);
			}	
		} //for
		
		return salesPersonEmployees;
		
	} //getSalesPersonEmployees
	
} //Employees
