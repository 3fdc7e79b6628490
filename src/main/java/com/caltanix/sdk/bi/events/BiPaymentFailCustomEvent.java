/*
 * Builds the payment_fail event from a failed purchase's details. It has the same product and
 * currency fields as the payment event plus the original error text.
 */
package com.caltanix.sdk.bi.events;

import com.caltanix.sdk.proguardkeep.Proguard;

public class BiPaymentFailCustomEvent extends BiEvent implements Proguard{
    public BiPaymentFailCustomEvent(String amount,
                                    String currency,
                                    String iap_product_id,
                                    String iap_product_name,
                                    String iap_product_type,
                                    String transaction_id,
                                    String payment_processor,
                                    String d_currency_received,
                                    String m_currency_received,
                                    String c_items_received,
                                    String error_original
                                     ) {
        // Unlike the payment event, it uses the Custom tag and carries no order_id, is_test or
        // install_source.
        super("payment_fail", EventTag.Custom);
        try {

            this.properties.addProperty("amount", amount);
            this.properties.addProperty("currency", currency);
            this.properties.addProperty("iap_product_id", iap_product_id);
            this.properties.addProperty("iap_product_name", iap_product_name);
            this.properties.addProperty("iap_product_type", iap_product_type);
            this.properties.addProperty("transaction_id", transaction_id);
            this.properties.addProperty("payment_processor", payment_processor);
            // The d_currency_received argument is stored under d_currency_received_type, the same
            // key the payment event uses.
            this.properties.addProperty("d_currency_received_type", d_currency_received);
            this.properties.addProperty("m_currency_received", m_currency_received);
            this.properties.addProperty("c_items_received", c_items_received);
            // error_original holds the caller's error text unchanged; any exception from the
            // additions is only printed.
            this.properties.addProperty("error_original", error_original);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
