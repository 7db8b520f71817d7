/*
 * Shared by the billing stand-ins of stubs/sdk (the store services and in-app purchase SDKs): the
 * one store account they all answer from. It starts unpaid: it sells nothing, owns nothing, and
 * every purchase fails or is cancelled. Only a test's own call gives it products (addProduct) and
 * sets it to pay (setPaying); then a purchase of a known product is charged and owned until it is
 * consumed.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingStore {
    /** One product of the store, with its price in millionths of the currency unit. */
    public static final class Product {
        public final String id;
        public final String title;
        public final long priceMicros;
        public final String currency;

        Product(String id, String title, long priceMicros, String currency) {
            this.id = id;
            this.title = title;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        /** The price as a store shows it, e.g. "$0.99". */
        public String price() {
            java.util.Currency unit = java.util.Currency.getInstance(currency);
            return unit.getSymbol(java.util.Locale.US) + java.math.BigDecimal.valueOf(priceMicros, 6)
                    .setScale(unit.getDefaultFractionDigits(), java.math.RoundingMode.HALF_UP).toPlainString();
        }
    }

    private static final Map<String, Product> sProducts = new LinkedHashMap<String, Product>();
    private static final List<String> sOwned = new ArrayList<String>();
    private static boolean sPaying;

    private BillingStore() {
    }

    public static synchronized void addProduct(String id, String title, long priceMicros, String currency) {
        sProducts.put(id, new Product(id, title, priceMicros, currency));
    }

    public static synchronized void setPaying(boolean paying) {
        sPaying = paying;
    }

    /** Back to the unpaid account with no products. */
    public static synchronized void reset() {
        sProducts.clear();
        sOwned.clear();
        sPaying = false;
    }

    public static synchronized Product product(String id) {
        return sProducts.get(id);
    }

    public static synchronized List<Product> products() {
        return new ArrayList<Product>(sProducts.values());
    }

    /** Charges one unit of the product: true, and owned, only while paying for a known product. */
    public static synchronized boolean buy(String id) {
        return sProducts.containsKey(id) && charge(id);
    }

    /**
     * Charges one unit of an item that the service prices itself (carrier billing, say), listed
     * or not: true, and owned, only while paying.
     */
    public static synchronized boolean charge(String id) {
        if (!sPaying) {
            return false;
        }
        sOwned.add(id);
        return true;
    }

    public static synchronized boolean owns(String id) {
        return sOwned.contains(id);
    }

    /** The units owned, one entry per unit, in the order they were bought. */
    public static synchronized List<String> owned() {
        return new ArrayList<String>(sOwned);
    }

    /** Takes one owned unit back; false when none is owned. */
    public static synchronized boolean consume(String id) {
        return sOwned.remove(id);
    }
}
