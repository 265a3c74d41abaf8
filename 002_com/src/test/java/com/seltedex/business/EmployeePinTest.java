package com.seltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltedex.data.DatabaseDriver;
import com.seltedex.data.EmployeeProvider;

import java.lang.reflect.Method;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmployeePinTest {

	@Test
	public void seededPinIsAcceptedAndAWrongOneRefused() throws Exception {
		DatabaseDriver driver = new DatabaseDriver(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = driver.getWritableDatabase();

		// seeddata is "N", so onCreate seeds no employees: the demo employee is stored through
		// DatabaseDriver's own seeding method.
		Method insertEmployee = DatabaseDriver.class.getDeclaredMethod("insertEmployee", SQLiteDatabase.class,
				UUID.class, GUID.class, String.class, String.class, String.class);
		insertEmployee.setAccessible(true);
		insertEmployee.invoke(driver, db, UUID.randomUUID(), new GUID(4), "Demo User 1", "1234-5678", "1234");

		Employees employees = new Employees();
		Cursor cursor = db.query("Employee", EmployeeProvider.ALL_FIELDS, null, null, null, null, null);
		employees.loadFromCursor(cursor);
		cursor.close();

		assertEquals(1, employees.size());
		assertTrue(employees.get(0).compareToEncryptedPinNumber("1234"));
		assertFalse(employees.get(0).compareToEncryptedPinNumber("4321"));
	}
}
