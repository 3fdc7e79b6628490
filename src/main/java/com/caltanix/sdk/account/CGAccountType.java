/*
 * Enumerates login account types, each tied to a Group that supplies the API name through getApi
 * and to a platform string. Constants built without a platform get "fp". fromAccountType and
 * fromString convert between constants and their string forms, and getSocialType names only
 * Social-group types.
 */
package com.caltanix.sdk.account;

public enum CGAccountType {

    /**
     * Several types share a group: Facebook, Naver, Google, Twitter and Huawei are all Social, so
     * they resolve to the same API name.
     */
    Express(Group.Express), Email(Group.Email), Mobile(Group.Mobile), Facebook(Group.Social, "fb"), Naver(Group.Social, "naver"),
    Google(Group.Social, "google"), Twitter(Group.Social, "twitter"), Cache(Group.Cache, "cache"), Huawei(Group.Social, "huawei")
    , Platform(Group.Platform, "platform");

    public enum Group {

        /**
         * Express and Platform map to the same API string, as do Social and Cache.
         */
        Express("express_signin"), Email("signin"), Mobile("todo"), Social("login_with_sns")
        , Platform("express_signin"), Cache("login_with_sns")
        ;

        private final String api;

        Group(String api) {
            this.api = api;
        }
    }

    private final String platform;
    private final Group group;

    private CGAccountType(Group group) {
        this.group = group;
        this.platform = "fp";
    }

    private CGAccountType(Group group, String platform) {
        this.group = group;
        this.platform = platform;
    }

    /**
     * @param type {@code CGAccountType}
     * @return  The String value of the account type.
     */
    public static String fromAccountType(CGAccountType type) {
        if (type == null) {
            return null;
        }
        // Express and Email give their lowercased names, and the other listed types give their
        // platform string (Facebook gives "fb"). Mobile and Cache fall to the default and give
        // null.
        switch (type) {
            case Express:
                return CGAccountType.Express.name().toLowerCase();
            case Email:
                return CGAccountType.Email.name().toLowerCase();
            case Naver:
                return CGAccountType.Naver.getSocialPlatform();
            case Google:
                return CGAccountType.Google.getSocialPlatform();
            case Twitter:
                return CGAccountType.Twitter.getSocialPlatform();
            case Facebook:
                return CGAccountType.Facebook.getSocialPlatform();
            case Platform:
                return CGAccountType.Platform.getSocialPlatform();
            case Huawei:
                return CGAccountType.Huawei.getSocialPlatform();
            default:
                return null;
        }
    }

    /**
     * @param string The String value of the AccountType.
     * @return Return the AccountType enum class object.
     */
    public static CGAccountType fromString(String string) {
        if (null == string) {
            return null;
        }
        // Matching is case-insensitive, and both "fb" and "facebook" give Facebook, so
        // fromString(fromAccountType(Facebook)) round-trips via "fb".
        switch (string.toLowerCase()) {
            case "platform":
                return CGAccountType.Platform;
            case "express":
                return CGAccountType.Express;
            case "email":
                return CGAccountType.Email;
            case "mobile":
                return CGAccountType.Mobile;
            case "fb":
            case "facebook":
                return CGAccountType.Facebook;
            case "naver":
                return CGAccountType.Naver;
            case "google":
                return CGAccountType.Google;
            case "twitter":
                return CGAccountType.Twitter;
            case "cache":
                return CGAccountType.Cache;
            case "huawei":
                return CGAccountType.Huawei;
            default:
                return null;
        }
    }

    public String getApi() {
        return group.api;
    }

    public Group getGroup() {
        return group;
    }

    public String getSocialPlatform() {
        return platform;
    }

    public String getSocialType() {
        // This returns the constant name (for example "Google"), not the lowercase platform
        // string. Platform returns null because its group is Platform, not Social.
        if (group.equals(Group.Social)) {
            return name();
        }
        return null;
    }

}
