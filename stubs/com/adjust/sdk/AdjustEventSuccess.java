// Stand-in for the Adjust SDK's AdjustEventSuccess (Adjust 4.x is not available here): the answer of Adjust's servers.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {
    public JSONObject jsonResponse;
}
