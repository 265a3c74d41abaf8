/*
 * Holds a decimal number as a long scaled by one million, so six fractional digits are kept
 * exactly: 1.5 is stored as 1500000. Arithmetic and comparisons work on the scaled long. multiply,
 * divide and getPercentage round their double result half up to a whole scaled unit.
 */
package com.seltedex.business;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class WDecimal {
	private static final String DEBUG_TAG = "com.seltedex.business.WDecimal";
	private final static double DIVISOR = 1000000.0;
	private final static String DECIMAL_MASK = "000000";
	private final static String DECIMAL_FORMAT = "0.00####";
	
	private long _amount;
	
	public WDecimal() {
		_amount = 0;
	}

	public WDecimal(double amount) {
        // The cast truncates toward zero, so digits past the sixth decimal are dropped: 0.0000019
        // becomes 1.
        long shiftedAmount = (long) (amount * DIVISOR);
		_amount = shiftedAmount;
	}

	public WDecimal(String amountAsString) {
		_amount = Long.valueOf(padDecimalString(amountAsString));
	}

	/**
	 * Keeps up to six fractional digits and right-pads them with zeros: "12.5" gives "12500000",
	 * ".5" gives "500000" and "7" gives "7000000". "" or "." gives "000000", and digits past the
	 * sixth are cut off.
	 */
	public String padDecimalString(String amountAsString) {
		String justShiftedDigits;
		if ((amountAsString.contains(".") && amountAsString.length() == 1) || (amountAsString.length() == 0)) {
			justShiftedDigits = DECIMAL_MASK;
		} else if (amountAsString.contains(".")) {
			String decimalPieces[] = amountAsString.split("\\.");
			String decimalAmountString = DECIMAL_MASK;
			if (decimalPieces.length > 1) {
				decimalAmountString = decimalPieces[1] + DECIMAL_MASK;
			}
			justShiftedDigits = decimalPieces[0] + decimalAmountString.substring(0, DECIMAL_MASK.length());
		} else {
			justShiftedDigits = amountAsString + DECIMAL_MASK;
		}
		return justShiftedDigits;
	}

	public WDecimal(WDecimal amount) {
		_amount = amount._amount;
	}

	/**
	 * Shows two to six decimals, so 1500000 prints as 1.50.
	 */
	public String toString() {
		DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT);
		double decimalAmount = ((double) _amount) / DIVISOR;
		return (decimalFormat.format(decimalAmount));
	}

	/**
	 * Shows at most two decimals and no trailing zeros, so 1500000 prints as 1.5.
	 */
	public String toStringTrimZeroes() {
		DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setMaximumFractionDigits(2);
		double decimalAmount = ((double) _amount) / DIVISOR;
		return (decimalFormat.format(decimalAmount));
	}
	
	public long getAmount() {
		return _amount;
	}
	
	public void setAmount(long amount) {
		_amount = amount;
	}
	
	public double AsDouble() {
		return (((double) _amount) / DIVISOR);
	}

	public void add(WDecimal... theseAmounts) {
		if (theseAmounts.length > 0) {
			for (int pos = 0; pos < theseAmounts.length; pos++) {
                if(theseAmounts[pos] != null) {
					_amount += theseAmounts[pos]._amount;
				}
            }
		}
	}
		
	public void subtract(WDecimal... theseAmounts) {
		if (theseAmounts.length > 0) {
			for (int pos = 0; pos < theseAmounts.length; pos++) {
                if(theseAmounts[pos] != null) {
					_amount -= theseAmounts[pos]._amount;
				}
            }
		}
	}
	
	/**
	 * Both operands are scaled, so the product is divided by the scale once: 2.5 times 0.1 is
	 * 2500000*100000/1000000 = 250000, or 0.25.
	 */
	public void multiply(WDecimal bythisamount) {
		_amount = roundDecimalPlaces(((double) _amount) * bythisamount._amount / DIVISOR);
	}
	
	/**
	 * Multiplying by the scale restores it: 1 divided by 4 is 1000000/4000000*1000000 = 250000. A
	 * zero divisor gives an infinite double, which new BigDecimal rejects with
	 * NumberFormatException.
	 */
	public void divide(WDecimal bythisamount) {
		_amount = roundDecimalPlaces(((double) _amount) / bythisamount._amount * DIVISOR);
		
	}
	
	/**
	 * percent is a plain, unscaled number: 7.5 percent of 10 is 10000000*7.5/100 = 750000, or
	 * 0.75.
	 */
	public WDecimal getPercentage(double percent) {
		WDecimal percentage = new WDecimal();

		double unroundedAmount = _amount * percent / 100.0;
		percentage._amount = roundDecimalPlaces(unroundedAmount);
		return percentage;
	}

	private long roundDecimalPlaces(double unroundedAmount) {
		return (new BigDecimal(unroundedAmount)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	public double getAsPercent() {
		return (((double) _amount) / DIVISOR);
	}

	public boolean equals(WDecimal checkDecimal) {
		return  (_amount == checkDecimal._amount);
	}

	public boolean isGreaterThan(WDecimal checkDecimal) {
		return  (_amount > checkDecimal._amount);
	}

	public boolean isGreaterThanEqualTo(WDecimal checkDecimal) {
		return  (_amount >= checkDecimal._amount);
	}

	public boolean isLessThan(WDecimal checkDecimal) {
		return  (_amount < checkDecimal._amount);
	}

	public boolean isLessThanEqualTo(WDecimal checkDecimal) {
		return  (_amount <= checkDecimal._amount);
	}

	/**
	 * The double first goes through the truncating constructor, so 1.0000009 compares equal to 1.
	 */
	public boolean equals(double checkDouble) {
		return  (_amount == new WDecimal(checkDouble)._amount);
	}

	public boolean isGreaterThan(double checkDouble) {
		return  (_amount > new WDecimal(checkDouble)._amount);
	}

	public boolean isGreaterThanEqualTo(double checkDouble) {
		return  (_amount >= new WDecimal(checkDouble)._amount);
	}

	public boolean isLessThan(double checkDouble) {
		return  (_amount < new WDecimal(checkDouble)._amount);
	}

	public boolean isLessThanEqualTo(double checkDouble) {
		return  (_amount <= new WDecimal(checkDouble)._amount);
	}

	public void negate() {
		_amount *= -1;
	}
}
