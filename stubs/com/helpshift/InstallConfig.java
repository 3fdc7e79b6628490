// Stand-in for Helpshift's com.helpshift.InstallConfig (Helpshift SDK 7.x): the settings given to Core.install.
package com.helpshift;

public class InstallConfig {
    public final boolean enableLogging;
    public final int screenOrientation;
    public final boolean enableInAppNotification;
    public final int notificationIcon;

    private InstallConfig(Builder builder) {
        enableLogging = builder.enableLogging;
        screenOrientation = builder.screenOrientation;
        enableInAppNotification = builder.enableInAppNotification;
        notificationIcon = builder.notificationIcon;
    }

    public static class Builder {
        private boolean enableLogging;
        private int screenOrientation = -1;
        private boolean enableInAppNotification;
        private int notificationIcon;

        public Builder setEnableLogging(boolean enableLogging) {
            this.enableLogging = enableLogging;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setEnableInAppNotification(boolean enableInAppNotification) {
            this.enableInAppNotification = enableInAppNotification;
            return this;
        }

        public Builder setNotificationIcon(int notificationIcon) {
            this.notificationIcon = notificationIcon;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(this);
        }
    }
}
