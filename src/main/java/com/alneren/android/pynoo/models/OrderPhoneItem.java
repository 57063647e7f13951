/*
 * Read-only holder of one recharge order: every field is a string with no setter or initializer,
 * so it stays null unless reflection fills it, and callers convert create_time and the amounts
 * themselves.
 */
package com.alneren.android.pynoo.models;

/**
 * A phone recharge order as ApiMobileRecharge lists and shows it (create_time in epoch seconds).
 */
public class OrderPhoneItem {

    private String order_id;
    private String status;
    private String create_time;
    private String sp_name;
    private String money;
    private String mobile;
    private String final_amount;

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSp_name() {
        return sp_name;
    }

    public String getMoney() {
        return money;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFinal_amount() {
        return final_amount;
    }
}
