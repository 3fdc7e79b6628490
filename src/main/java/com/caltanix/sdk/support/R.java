package com.caltanix.sdk.support;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static final int fp__error_0 = 2131755241;
        public static final int fp__error_0100 = 2131755242;
        public static final int fp__error_0101 = 2131755243;
        public static final int fp__error_0102 = 2131755244;
        public static final int fp__error_0103 = 2131755245;
        public static final int fp__error_0104 = 2131755246;
        public static final int fp__error_1101 = 2131755247;
        public static final int fp__error_1102 = 2131755248;
        public static final int fp__error_1103 = 2131755249;
        public static final int fp__error_1104 = 2131755250;
        public static final int fp__error_1105 = 2131755251;
        public static final int fp__error_1106 = 2131755252;
        public static final int fp__error_1107 = 2131755253;
        public static final int fp__error_1108 = 2131755254;
        public static final int fp__error_1109 = 2131755255;
        public static final int fp__error_1110 = 2131755256;
        public static final int fp__error_1111 = 2131755257;
        public static final int fp__error_1112 = 2131755258;
        public static final int fp__error_1113 = 2131755259;
        public static final int fp__error_1114 = 2131755260;
        public static final int fp__error_1115 = 2131755261;
        public static final int fp__error_1116 = 2131755262;
        public static final int fp__error_1117 = 2131755263;
        public static final int fp__error_1118 = 2131755264;
        public static final int fp__error_1119 = 2131755265;
        public static final int fp__error_1120 = 2131755266;
        public static final int fp__error_1121 = 2131755267;
        public static final int fp__error_1122 = 2131755268;
        public static final int fp__error_1123 = 2131755269;
        public static final int fp__error_1124 = 2131755270;
        public static final int fp__error_1125 = 2131755271;
        public static final int fp__error_1126 = 2131755272;
        public static final int fp__error_1127 = 2131755273;
        public static final int fp__error_1128 = 2131755274;
        public static final int fp__error_1129 = 2131755275;
        public static final int fp__error_1130 = 2131755276;
        public static final int fp__error_1131 = 2131755277;
        public static final int fp__error_1132 = 2131755278;
        public static final int fp__error_1133 = 2131755279;
        public static final int fp__error_1150 = 2131755280;
        public static final int fp__error_1200 = 2131755281;
        public static final int fp__error_1201 = 2131755282;
        public static final int fp__error_1202 = 2131755283;
        public static final int fp__error_1203 = 2131755284;
        public static final int fp__error_1204 = 2131755285;
        public static final int fp__error_1205 = 2131755286;
        public static final int fp__error_1206 = 2131755287;
        public static final int fp__error_1207 = 2131755288;
        public static final int fp__error_1208 = 2131755289;
        public static final int fp__error_2100 = 2131755290;
        public static final int fp__error_2101 = 2131755291;
        public static final int fp__error_2102 = 2131755292;
        public static final int fp__error_2103 = 2131755293;
        public static final int fp__error_2104 = 2131755294;
        public static final int fp__error_2105 = 2131755295;
        public static final int fp__error_2106 = 2131755296;
        public static final int fp__error_2107 = 2131755297;
        public static final int fp__error_2108 = 2131755298;
        public static final int fp__error_2400 = 2131755299;
        public static final int fp__error_2401 = 2131755300;
        public static final int fp__error_2402 = 2131755301;
        public static final int fp__error_2403 = 2131755302;
        public static final int fp__error_2404 = 2131755303;
        public static final int fp__error_2405 = 2131755304;
        public static final int fp__error_2406 = 2131755305;
        public static final int fp__error_2500 = 2131755306;
        public static final int fp__error_2501 = 2131755307;
        public static final int fp__error_2502 = 2131755308;
        public static final int fp__error_2600 = 2131755309;
        public static final int fp__error_2601 = 2131755310;
        public static final int fp__error_2602 = 2131755311;
        public static final int fp__error_2603 = 2131755312;
        public static final int fp__error_2604 = 2131755313;
        public static final int fp__error_2605 = 2131755314;
        public static final int fp__error_2606 = 2131755315;
        public static final int fp__error_2607 = 2131755316;
        public static final int fp__error_3000 = 2131755317;
        public static final int fp__error_3001 = 2131755318;
        public static final int fp__error_3002 = 2131755319;
        public static final int fp__error_3003 = 2131755320;
        public static final int fp__error_3100 = 2131755321;
        public static final int fp__error_3101 = 2131755322;
        public static final int fp__error_3102 = 2131755323;
        public static final int fp__error_3103 = 2131755324;
        public static final int fp__error_3104 = 2131755325;
        public static final int fp__error_3105 = 2131755326;
        public static final int fp__error_3106 = 2131755327;
        public static final int fp__error_3107 = 2131755328;
        public static final int fp__error_3108 = 2131755329;
        public static final int fp__error_3109 = 2131755330;
        public static final int fp__error_3110 = 2131755331;
        public static final int fp__error_3111 = 2131755332;
        public static final int fp__error_3112 = 2131755333;
        public static final int fp__error_3113 = 2131755334;
        public static final int fp__error_3114 = 2131755335;
        public static final int fp__error_3115 = 2131755336;
        public static final int fp__error_3116 = 2131755337;
        public static final int fp__error_3117 = 2131755338;
        public static final int fp__error_3118 = 2131755339;
        public static final int fp__error_3119 = 2131755340;
        public static final int fp__error_3200 = 2131755341;
        public static final int fp__error_3201 = 2131755342;
        public static final int fp__error_3202 = 2131755343;
        public static final int fp__error_3203 = 2131755344;
        public static final int fp__error_3900 = 2131755345;
        public static final int fp__error_3901 = 2131755346;
        public static final int fp__error_3902 = 2131755347;
        public static final int fp__error_9999 = 2131755348;
        public static final int cg__rate_appstore = 2131755070;
        public static final int cg__rate_close = 2131755071;
        public static final int cg__rate_desc = 2131755072;
        public static final int cg__rate_feedback = 2131755073;
        public static final int cg__rate_title = 2131755074;
    }

    public static final class array {
        private array() { }

        public static final int helpshift_categories = 2130903040;
        public static final int helpshift_tags = 2130903041;
    }
}
