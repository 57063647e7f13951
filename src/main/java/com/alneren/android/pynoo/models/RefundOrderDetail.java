/*
 * Carries one refund or return application as strings: type and status, amounts, times, contact,
 * proof pictures and product lines. Nothing here validates or converts the values, and lists with
 * no data stay null.
 */
package com.alneren.android.pynoo.models;

import java.util.List;

/** A refund or return application in full, as the buyer's and the seller's detail screens show it. */
public class RefundOrderDetail {
    private String refund_id;
    private String refund_type;
    private String status;
    private String status_desc;
    private String refund_info;
    private String memo;
    /**
     * total_price and refund_amount are separate values; nothing here derives one from the other.
     */
    private String total_price;
    /**
     * sent_time and ready_time are raw strings; callers format them.
     */
    private String sent_time;
    private String ready_time;
    private String cancel_info;
    private String refund_amount;
    private String refund_memo;
    private String refund_name;
    private String refund_mobile;
    /**
     * Both lists are null, not empty, when missing, so check them before iterating.
     */
    private List<Refund_Pic> refund_pic;
    private List<Refund_Item> refund_item;

    /**
     * Explicit no-argument constructor; it leaves every field null.
     */
    public RefundOrderDetail() {
    }

    public String getRefund_id() {
        return refund_id;
    }

    public String getRefund_type() {
        return refund_type;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getRefund_info() {
        return refund_info;
    }

    public String getMemo() {
        return memo;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getSent_time() {
        return sent_time;
    }

    public String getReady_time() {
        return ready_time;
    }

    public String getCancel_info() {
        return cancel_info;
    }

    public String getRefund_amount() {
        return refund_amount;
    }

    public String getRefund_memo() {
        return refund_memo;
    }

    public String getRefund_name() {
        return refund_name;
    }

    public String getRefund_mobile() {
        return refund_mobile;
    }

    public List<Refund_Pic> getRefund_pic() {
        return refund_pic;
    }

    public List<Refund_Item> getRefund_item() {
        return refund_item;
    }

    /** One proof picture of the application. */
    public static class Refund_Pic {
        /**
         * Each entry wraps just one picture string.
         */
        private String pic;

        public String getPic() {
            return pic;
        }
    }

    /** One product line of the application. */
    public static class Refund_Item {
        private String pic;
        private String name;
        private String spec;
        private String price;
        /**
         * nums and itemnum are two separate strings; nothing here relates them.
         */
        private String nums;
        private String itemnum;

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getPrice() {
            return price;
        }

        public String getNums() {
            return nums;
        }

        public String getItemnum() {
            return itemnum;
        }
    }
}
