/*
 * Builds the core payment event from purchase details passed in by the caller. Each argument is
 * copied into a property of nearly the same name, and the install source saved in local storage is
 * added when one exists.
 */
package com.caltanix.sdk.bi.events;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

public class BiKpiPaymentEvent extends BiEvent implements Proguard{
    public BiKpiPaymentEvent(String amount,
                             String currency,
                             String iap_product_id,
                             String iap_product_name,
                             String iap_product_type,
                             String transaction_id,
                             String payment_processor,
                             String d_currency_received,
                             String m_currency_received,
                             String c_items_received,
                             String order_id,
                             int is_test) {
        super("payment", EventTag.Core);
        try {

            // Arguments are stored as given, without checks; note that the d_currency_received
            // argument goes under the key d_currency_received_type.
            this.properties.addProperty("amount", amount);
            this.properties.addProperty("currency", currency);
            this.properties.addProperty("iap_product_id", iap_product_id);
            this.properties.addProperty("iap_product_name", iap_product_name);
            this.properties.addProperty("iap_product_type", iap_product_type);
            this.properties.addProperty("transaction_id", transaction_id);
            this.properties.addProperty("payment_processor", payment_processor);
            this.properties.addProperty("d_currency_received_type", d_currency_received);
            this.properties.addProperty("m_currency_received", m_currency_received);
            this.properties.addProperty("c_items_received", c_items_received);
            this.properties.addProperty("order_id", order_id);
            // is_test is the only numeric property and is kept as a number, not a string.
            this.properties.addProperty("is_test", is_test);


            // The install source is read under install_source_network with a null default and
            // added only when non-empty; if anything throws, the error is printed and the
            // properties already added remain.
            String netSource = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "install_source_network", null);
            if(!TextUtils.isEmpty(netSource)){
                this.properties.addProperty("install_source", netSource);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
