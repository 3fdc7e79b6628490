// Stand-in for the Adjust SDK's AdjustSessionSuccess (Adjust 4.x is not available here): the answer of Adjust's servers.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustSessionSuccess {
    public JSONObject jsonResponse;
}
