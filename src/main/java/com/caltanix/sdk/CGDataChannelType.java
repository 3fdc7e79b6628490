package com.caltanix.sdk;

import com.caltanix.sdk.proguardkeep.Proguard;

public class CGDataChannelType implements Proguard {
    /** 除Adjust外的全部平台 */
    public static final int ALL_NOINCLUDE_ADJUST = -1;
    /** Facebook平台 */
    public static final int FACEBOOK = 1;
    /** ThinkingGame平台 */
    public static final int THINKINGGAME = 2;
    /** Bi平台 */
    public static final int BI = 4;
    /** RUM平台 */
    public static final int RUM = 8;
    /**
     * Adjust平台
     */
    public static final int ADJUST = 16;
    /**
     * GA平台
     */
    public static final int GOOGLE_ANALYTICS = 32;
}
