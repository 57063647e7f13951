/*
 * Two nested getter-only beans for one page of chain orders. The outer one carries the page's
 * order list and totals, and Order holds one row with its status, goods line, order totals and
 * profit. Every money value, count and time is a String, so any sum or comparison needs parsing
 * first. Nothing here checks that total_count matches the size of orders.
 */
package com.alneren.android.pynoo.models;

import java.util.List;

/** A page of shared-goods (chain) orders: the orders, their total count and total money. */
public class DivideItem {
    /**
     * Has no initial value, so it stays null unless the data sets it; iterating needs a null
     * check.
     */
    private List<Order> orders;
    private String total_count;
    private String total_money;

    public List<Order> getOrders() {
        return orders;
    }

    public String getTotal_count() {
        return total_count;
    }

    public String getTotal_money() {
        return total_money;
    }

    /** One chain order row. */
    public static class Order {
        private String order_id;
        /**
         * status and status_desc are kept as two separate strings, and pay_status is a third field
         * independent of both.
         */
        private String status;
        private String status_desc;
        private String pay_status;
        private String order_time;
        private String pic;
        private String goods_name;
        private String goods_price;
        private String goods_count;
        private String goods_spec;
        /**
         * The order_all fields sit beside the single goods fields in the same row, so one row
         * carries both goods-level and order-level figures.
         */
        private String order_all_price;
        private String order_all_count;
        /**
         * Text like the other amounts, so totalling profits means parsing each one.
         */
        private String profit;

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

        public String getOrder_time() {
            return order_time;
        }

        public String getPic() {
            return pic;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getGoods_count() {
            return goods_count;
        }

        public String getGoods_spec() {
            return goods_spec;
        }

        public String getOrder_all_price() {
            return order_all_price;
        }

        public String getOrder_all_count() {
            return order_all_count;
        }

        public String getProfit() {
            return profit;
        }
    }
}
