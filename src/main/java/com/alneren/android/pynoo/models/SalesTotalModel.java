/*
 * Holds today's and yesterday's order, money and view figures, all as strings.
 */
package com.alneren.android.pynoo.models;

public class SalesTotalModel {

    /**
     * The fields are public, so code can read and write them directly and bypass the getters and
     * setters.
     */
    public String today_money;
    public String today_order;
    public String today_view;
    public String yesterday_money;
    public String yesterday_order;
    public String yesterday_view;

    /**
     * Every figure starts as "" so a display never shows null before data arrives.
     */
    public SalesTotalModel() {
        this.today_order = "";
        this.yesterday_order = "";
        this.today_money = "";
        this.yesterday_money = "";
        this.today_view = "";
        this.yesterday_view = "";
    }

    public String getToday_money() {
        // No number parsing is done here; an empty string means the value was never set.
        return this.today_money;
    }

    public String getToday_order() {
        return this.today_order;
    }

    public String getToday_view() {
        return this.today_view;
    }

    public String getYesterday_money() {
        return this.yesterday_money;
    }

    public String getYesterday_order() {
        return this.yesterday_order;
    }

    public String getYesterday_view() {
        return this.yesterday_view;
    }

    public void setToday_money(String today_money) {
        this.today_money = today_money;
    }

    public void setToday_order(String today_order) {
        this.today_order = today_order;
    }

    public void setToday_view(String today_view) {
        this.today_view = today_view;
    }

    public void setYesterday_money(String yesterday_money) {
        this.yesterday_money = yesterday_money;
    }

    public void setYesterday_order(String yesterday_order) {
        this.yesterday_order = yesterday_order;
    }

    public void setYesterday_view(String yesterday_view) {
        this.yesterday_view = yesterday_view;
    }
}
