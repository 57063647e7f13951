/*
 * Holds one page of messages: a total count and a list, each message carrying optional body
 * fields. All fields are strings, and is_read is the only value with a setter, so callers can flip
 * it after the page is loaded.
 */
package com.alneren.android.pynoo.models.message;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages (ApiMessage/getMessageList_V2), filled by Gson.
 */
public class MessageContent {
    /**
     * A separate count, not derived from the size of messages.
     */
    private String total_count;
    /**
     * Starts empty, because the default constructor runs this initializer; a page without messages
     * still gives an empty list unless the data replaces it.
     */
    private List<Messages> messages = new ArrayList<>();

    public String getTotal_count() {
        return total_count;
    }

    public List<Messages> getMessages() {
        return messages;
    }

    /** One message: its read state, title, time (epoch seconds), text and what it is about. */
    public static class Messages {
        private String message_id;
        private String title;
        private String time;
        private String desc;
        /**
         * Read state as text; setIs_read changes only this object.
         */
        private String is_read;
        /** A VillagePynoo:// or web link the message opens, or empty. */
        public String action;
        /**
         * Null when the data has no body.
         */
        private Message message;

        public String getMessage_id() {
            return message_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getDesc() {
            return desc;
        }

        public String getIs_read() {
            return is_read;
        }

        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }

        public Message getMessage() {
            return message;
        }

        /** The body of a message; which fields are set depends on the message type. */
        public static class Message {
            private String context;
            /**
             * A second action field, reached through getAction and independent of Messages.action.
             */
            private String action;
            private String ship_name;
            /**
             * All body fields are strings, amounts included; parse them before doing arithmetic.
             */
            private String amount;
            private String item;
            private String order_id;
            private String refund_id;
            private String refund_name;
            private String refund_amount;
            private String product_id;
            private String product_name;
            private String product_spec;
            private String product_pic;
            private String spec;

            public String getContext() {
                return context;
            }

            public String getAction() {
                return action;
            }

            public String getShip_name() {
                return ship_name;
            }

            public String getAmount() {
                return amount;
            }

            public String getItem() {
                return item;
            }

            public String getOrder_id() {
                return order_id;
            }

            public String getRefund_id() {
                return refund_id;
            }

            public String getRefund_name() {
                return refund_name;
            }

            public String getRefund_amount() {
                return refund_amount;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getProduct_spec() {
                return product_spec;
            }

            public String getProduct_pic() {
                return product_pic;
            }

            public String getSpec() {
                return spec;
            }
        }
    }
}
