/*
 * Holds one list order and its goods as plain strings, amounts and counts included, so callers
 * parse numbers themselves. No field has a setter or an initializer, so each stays null unless
 * reflection fills it.
 */
package com.alneren.android.pynoo.models;

import java.util.List;

/** One order of the seller's order list, with its items. */
public class OrderListItem {
    private String order_id;
    private String status;
    private String status_desc;
    private String pay_status;
    private String pay_type;
    private String pfrom;
    private String shipping;
    private String express_id;
    private String noexpress;
    private String createtime;
    private String pic;
    /**
     * A value of its own, not derived from the size of order_item.
     */
    private String order_item_count;
    private String final_amount;
    /**
     * profit and final_amount are separate values; nothing here computes one from the other.
     */
    private String profit;
    /**
     * Null rather than empty when the data has no goods list, so check it before iterating.
     */
    private List<Order_Item> order_item;

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getPfrom() {
        return pfrom;
    }

    public String getShipping() {
        return shipping;
    }

    public String getExpress_id() {
        return express_id;
    }

    public String getNoexpress() {
        return noexpress;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPic() {
        return pic;
    }

    public String getOrder_item_count() {
        return order_item_count;
    }

    public String getFinal_amount() {
        return final_amount;
    }

    public String getProfit() {
        return profit;
    }

    public List<Order_Item> getOrder_item() {
        return order_item;
    }

    /** One goods line of the order. */
    public static class Order_Item {
        /**
         * price and num are text too; convert them before doing arithmetic.
         */
        private String name;
        private String price;
        private String spec;
        private String num;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getSpec() {
            return spec;
        }

        public String getNum() {
            return num;
        }
    }
}
