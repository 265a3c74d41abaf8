/*
 * Holds a money value as a long scaled by 10,000 and changes it in place through arithmetic
 * methods. A value can be built from a double, a digit string or another instance. Add and
 * subtract keep all four scaled places. Multiply, divide and getPercentage send their result
 * through roundDecimalPlaces, which leaves only whole cents. Every comparison against a double
 * first turns that double into a WMoney through the truncating double constructor.
 */
package com.seltedex.business;

import java.math.BigDecimal;
import java.text.DecimalFormat;

// WMoney uses a long amount, but multiplies the amount by a factor of 10,000. This allows up to 4 decimal places for
// all math, but only outputs 2 decimal places for display of the result. The user can input numbers with 4 decimal
// places, but will only see the first 2 places.

public class WMoney {

    private static final String DEBUG_TAG = WMoney.class.getName();
    private static final String CURRENCY_FORMAT = "0.00";
    private static final String DECIMAL_MASK = "0000";
    /**
     * Scale between the stored long and the real value: 12.5 is stored as 125000.
     */
    private static final double DIVISOR = 10000;
    /**
     * Scaled amount; one unit is one ten-thousandth of the currency unit.
     */
    private long _amount;

    public WMoney() {
        this._amount = 0;
    }

    /**
     * The cast drops any fraction beyond four places toward zero, so 1.23456 becomes 12345.
     */
    public WMoney(double moneyAmount) {
        this._amount = (long) (moneyAmount * DIVISOR);
    }

    public WMoney(String moneyAmount) {
        this._amount = Long.valueOf(padDecimalString(moneyAmount));
    }

    /**
     * Turns a decimal string into the digits of the scaled long by forcing exactly four digits
     * after the point and removing the point, so "12.5" gives "125000" and "7" gives "70000".
     */
    public String padDecimalString(String value) {
        // An empty string or a lone "." counts as zero.
        if ((value.contains(".") && value.length() == 1) || value.length() == 0) {
            return DECIMAL_MASK;
        }
        else if (value.contains(".")) {
            // "5." splits into one part only, so the fraction falls back to four zeros; ".5"
            // leaves an empty whole part and yields "5000".
            String[] valueParts = value.split("\\.");
            String decimalPart;
            if (valueParts.length > 1) {
                decimalPart = valueParts[1] + DECIMAL_MASK;
            }
            else {
                decimalPart = DECIMAL_MASK;
            }
            // Padding with the mask and then cutting to four digits truncates longer fractions:
            // "1.23456" gives "12345".
            return valueParts[0] + decimalPart.substring(0, DECIMAL_MASK.length());
        }
        else {
            return value + DECIMAL_MASK;
        }
    }

    public WMoney(WMoney moneyAmount) {
        this._amount = moneyAmount._amount;
    }

    @Override
    public String toString() {
        // output in currency format
        DecimalFormat df = new DecimalFormat(CURRENCY_FORMAT);
        // DecimalFormat rounds the fifth-place detail away, so 123456 prints as "12.35".
        return df.format(_amount / DIVISOR);
    }

    public String toStringDollarSign() {
        // output in currency format with dollar sign
        DecimalFormat df = new DecimalFormat(CURRENCY_FORMAT);
        if (_amount >= 0) {
            return "$" + df.format(_amount / DIVISOR);
        }
        else {
            // Formats the absolute value so the minus sign comes before the dollar sign, as in
            // "-$3.00".
            return "-$" + df.format(Math.abs(_amount) / DIVISOR);
        }
    }

    public long getAmount() {
        return _amount;
    }

    public void setAmount(long amount) {
        this._amount = amount;
    }

    /**
     * Adds each given amount in turn and skips null entries; with no arguments the value is
     * unchanged.
     */
    public void add(WMoney ... theseMoneyAmount) {
        if (theseMoneyAmount.length > 0) {
            for (int i = 0; i < theseMoneyAmount.length; i++) {
                if (theseMoneyAmount[i] != null) {
                    _amount += theseMoneyAmount[i]._amount;
                }
            }
        }
    }

    public void subtract(WMoney thisMoneyAmount) {
        _amount -= thisMoneyAmount._amount;
    }

    public void multiply(WDecimal quantity) {
        _amount = roundDecimalPlaces(_amount * quantity.AsDouble());
    }

    public void divide(WDecimal quantity) {
        // A zero quantity gives an infinite or NaN double, which new BigDecimal rejects with a
        // NumberFormatException.
        _amount = roundDecimalPlaces(_amount / quantity.AsDouble());
    }

    public WMoney getPercentage(double percent) {
        WMoney percentage = new WMoney();
        // With 125000 (12.50) and 7 percent, 125000 * 7 / 100 = 8750, which rounds to 8800 (0.88).
        percentage._amount = roundDecimalPlaces(_amount * percent / 100);
        return percentage;
    }

    /**
     * Divides by 100 to move to cents, rounds half away from zero to a whole number, and scales
     * back, so the result is always a multiple of 100.
     */
    private long roundDecimalPlaces(double unroundedValue) {
        BigDecimal bigNumber = new BigDecimal(unroundedValue / 100);
        // 87.5 cents becomes 88, and -87.5 becomes -88.
        bigNumber = bigNumber.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bigNumber.longValue() * 100;
    }

    /**
     * Returns the scaled amount as an ordinary double, so 125000 gives 12.5.
     */
    public double getAsPercent() {
        return _amount / 10000.0;
    }

    /**
     * Compares the raw scaled longs; this overload takes a WMoney, not an Object.
     */
    public boolean equals(WMoney checkMoney) {
        if (_amount == checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isGreaterThan(WMoney checkMoney) {
        if (_amount > checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isGreaterThanEqualTo(WMoney checkMoney) {
        if (_amount >= checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isLessThan(WMoney checkMoney) {
        if (_amount < checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isLessThanEqualTo(WMoney checkMoney) {
        if (_amount <= checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The double goes through the truncating constructor, so a value of 1.2345 equals 1.23456.
     */
    public boolean equals(double checkDouble) {
        WMoney checkMoney = new WMoney(checkDouble);
        if (_amount == checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isNotEqualTo(double checkDouble) {
        WMoney checkMoney = new WMoney(checkDouble);
        if (_amount != checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isGreaterThan(double checkDouble) {
        WMoney checkMoney = new WMoney(checkDouble);
        if (_amount > checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isGreaterThanEqualTo(double checkDouble) {
        WMoney checkMoney = new WMoney(checkDouble);
        if (_amount >= checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isLessThan(double checkDouble) {
        WMoney checkMoney = new WMoney(checkDouble);
        if (_amount < checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isLessThanEqualTo(double checkDouble) {
        WMoney checkMoney = new WMoney(checkDouble);
        if (_amount <= checkMoney._amount) {
            return true;
        }
        else {
            return false;
        }
    }

    public void negate() {
        // Flips the sign of the scaled amount in place.
        _amount *= -1;
    }
}
