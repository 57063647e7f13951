package com.alneren.android.pynoo.models;

/** One wallet trade as ApiMember/tradingList lists it (money negative when it goes out; order_type, log_type). */
public class TradeItem {

    private String money;
    private String order_id;
    private String time;
    private String title;
    private String order_type;
    private String log_type;

    public String getMoney() {
        return money;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getLog_type() {
        return log_type;
    }
}
