/*
 * Holds one row of the refund list as strings with no setters or initializers, so each field is
 * null unless filled. refund_money and money are separate values, and nums is text that must be
 * parsed before use.
 */
package com.alneren.android.pynoo.models;

/** One row of the buyer's refund and return list. */
public class SourceCenterRefundOrder {
    private String refund_id;
    private String status;
    private String status_desc;
    private String refund_type;
    private String pic;
    private String name;
    private String spec;
    private String refund_money;
    private String money;
    private String nums;

    public String getRefund_id() {
        return refund_id;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getRefund_type() {
        return refund_type;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }

    public String getRefund_money() {
        return refund_money;
    }

    public String getMoney() {
        return money;
    }

    public String getNums() {
        return nums;
    }
}
