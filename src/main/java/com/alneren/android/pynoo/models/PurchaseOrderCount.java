/*
 * Holds order counts per state (waiting to pay, waiting to ship, waiting for delivery, refund,
 * closed) as strings.
 */
package com.alneren.android.pynoo.models;

public class PurchaseOrderCount {

    private String is_close;
    private String is_refund;
    private String wait_delivery;
    private String wait_pay;
    private String wait_ship;

    /**
     * Every field starts as "" so a getter never returns null, even before any setter is called.
     */
    public PurchaseOrderCount() {
        this.wait_pay = "";
        this.wait_ship = "";
        this.wait_delivery = "";
        this.is_refund = "";
        this.is_close = "";
    }

    public String getIs_close() {
        // Values are returned as stored; callers must parse them before doing any arithmetic.
        return this.is_close;
    }

    public String getIs_refund() {
        return this.is_refund;
    }

    public String getWait_delivery() {
        return this.wait_delivery;
    }

    public String getWait_pay() {
        return this.wait_pay;
    }

    public String getWait_ship() {
        return this.wait_ship;
    }

    public void setIs_close(String is_close) {
        this.is_close = is_close;
    }

    public void setIs_refund(String is_refund) {
        this.is_refund = is_refund;
    }

    public void setWait_delivery(String wait_delivery) {
        this.wait_delivery = wait_delivery;
    }

    public void setWait_pay(String wait_pay) {
        this.wait_pay = wait_pay;
    }

    public void setWait_ship(String wait_ship) {
        this.wait_ship = wait_ship;
    }
}
