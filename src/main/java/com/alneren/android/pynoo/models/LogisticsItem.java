/*
 * Two strings, context and time, kept as given; nothing here parses or orders them.
 */
package com.alneren.android.pynoo.models;

/** One entry of a parcel's tracking log: what happened and when. */
public class LogisticsItem {
    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
