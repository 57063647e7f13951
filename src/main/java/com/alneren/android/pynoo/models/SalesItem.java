package com.alneren.android.pynoo.models;

/**
 * One day of a sales total list (ApiOrder/getSaleTotalByDay): the date and its figure.
 */
public class SalesItem {

    private String date;
    private String num;

    public String getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }
}
