package com.jallevo.educatednumbers;

import java.util.Locale;

/**
 * One line of the numbers' statistics table; bonus numbers are marked with "+".
 */
public class NumberStatsRow {

    final NumbersStats.NumberStat stat;

    NumberStatsRow(NumbersStats.NumberStat stat) {
        this.stat = stat;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%5s%8d%8d%8d", (stat.bonus ? "+" : "") + stat.number, stat.delay, stat.total, stat.users);
    }
}
