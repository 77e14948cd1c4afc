package com.evvivan.vika.Models;

/**
 * One point of a report chart: the value summed over a timeframe, placed at the timeframe's end.
 */
public class ChartValues {

    private double value;
    private Timeframe timeframe;

    public double getValue() {
        return value;
    }

    public Timeframe getTimeframe() {
        return timeframe;
    }

    /**
     * The period a value covers; end is an ISO date string.
     */
    public static class Timeframe {
        private String end;

        public String getEnd() {
            return end;
        }
    }
}
