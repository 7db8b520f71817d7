package com.telvinix.purchase.tstore.pdu;

import java.util.List;

/**
 * The T store plugin's answer to a command or a payment: a result code ("0000" is success), its
 * message, and the products it is about.
 */
public class Response {
    /**
     * Null when the plugin's answer held no result object.
     */
    public Result result;

    public static class Result {
        public String code;
        public String message;
        /**
         * Empty, not null, when JsonConverter read a result with no products.
         */
        public List<Product> product;

        @Override
        public String toString() {
            return "code: " + code + ", message: " + message + ", product: " + product;
        }
    }

    public static class Product {
        public String id;
        public String name;
        public String type;
        public String kind;
        public String startDate;
        public String endDate;
        /**
         * 0 when absent from the answer, as are price and a missing purchasability (false).
         */
        public int validity;
        public double price;
        public boolean purchasability;
        /**
         * Object because the JSON value is kept with whatever type it had.
         */
        public Object status;

        @Override
        public String toString() {
            return "{id: " + id + ", name: " + name + ", type: " + type + ", kind: " + kind
                    + ", validity: " + validity + ", price: " + price + ", purchasability: "
                    + purchasability + ", status: " + status + "}";
        }
    }

    @Override
    public String toString() {
        return "result: {" + result + "}";
    }
}
