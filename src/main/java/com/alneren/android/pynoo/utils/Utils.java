/*
 * Picks a round top value for a chart's y-axis.
 */
package com.alneren.android.pynoo.utils;

/**
 * Chart helpers.
 */
public class Utils {

    /**
     * A round y-axis maximum at least maxValue, at least 5 and divisible by 5, so the five
     * labels maximum / 5 apart are whole numbers: 7 gives 10, 43 gives 50, 123 gives 200.
     */
    public static int getMaximum(int maxValue) {
        if (maxValue <= 5) {
            return 5;
        }
        int unit = 1;
        while (unit * 10 <= maxValue) {
            unit *= 10;
        }
        if (unit < 5) {
            unit = 5;
        }
        // Rounds up to a multiple of unit. For 123, unit is 100 and (123+99)/100 = 2, giving 200.
        // For 7, unit 1 is raised to 5, giving 10.
        return ((maxValue + unit - 1) / unit) * unit;
    }
}
