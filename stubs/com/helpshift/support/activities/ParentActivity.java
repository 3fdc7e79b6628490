// Stand-in for Helpshift's com.helpshift.support.activities.ParentActivity (Helpshift SDK 7.x): the screen of conversations and FAQs.
package com.helpshift.support.activities;

import android.app.Activity;

public class ParentActivity extends Activity {
}
