/*
 * Holds one purchase order as read-only strings: receiver, logistics, payment times and a goods
 * list. Fields have no setters or initializers, so any key missing from the data leaves its field
 * null.
 */
package com.alneren.android.pynoo.models;

import java.util.List;

/** A purchase order the shop placed at the product centre: its receiver, logistics, times and goods. */
public class PurchaseInfo {
    private String order_id;
    private String status;
    private String status_desc;
    /**
     * The order total as text, held apart from the goods lines rather than summed from them.
     */
    private String final_amount;
    private String ship_name;
    private String ship_mobile;
    /**
     * Area and street address are separate fields; join them for a full address.
     */
    private String ship_area;
    private String ship_addr;
    private String memo;
    private String shipping;
    private String express_id;
    /**
     * Both times are kept as raw strings; callers format them.
     */
    private String createtime;
    private String pay_time;
    private String contact_qq;
    /**
     * Null rather than empty when no goods list is present.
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

    public String getFinal_amount() {
        return final_amount;
    }

    public String getShip_name() {
        return ship_name;
    }

    public String getShip_mobile() {
        return ship_mobile;
    }

    public String getShip_area() {
        return ship_area;
    }

    public String getShip_addr() {
        return ship_addr;
    }

    public String getMemo() {
        return memo;
    }

    public String getShipping() {
        return shipping;
    }

    public String getExpress_id() {
        return express_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getContact_qq() {
        return contact_qq;
    }

    public List<Order_Item> getOrder_item() {
        return order_item;
    }

    /** One product line of the order. */
    public static class Order_Item {
        private String pic;
        private String name;
        private String spec;
        /**
         * cost and nums are strings; multiply them only after parsing.
         */
        private String cost;
        private String nums;

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getCost() {
            return cost;
        }

        public String getNums() {
            return nums;
        }
    }
}
