package com.caltanix.sdk.support;

import com.caltanix.example.UnityHost;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpshiftFaqTest extends SupportSetup {

    @Test
    public void showFaqsOffersContactUsAfterViewingFaqsWithOneFlowPerCategory() throws Exception {
        UnityHost.call("CGHelpshiftWrapper.showFAQs");

        assertEquals(0, nextStartedActivity().getIntExtra("support_mode", -1));
        Map<String, Object> config = Support.apiConfig.toMap();
        assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, config.get("enableContactUs"));
        List<?> flows = (List<?>) config.get("customContactUsFlows");
        assertEquals(2, flows.size());
        ConversationFlow payment = (ConversationFlow) flows.get(1);
        assertEquals("Payment", payment.label);
        Map<?, ?> metadata = (Map<?, ?>) payment.config.get("hs-custom-metadata");
        assertEquals(Arrays.asList("payment"), Arrays.asList((String[]) metadata.get("hs-tags")));
    }
}
