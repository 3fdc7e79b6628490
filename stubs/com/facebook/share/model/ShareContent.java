// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareContent, the base of the shared contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
