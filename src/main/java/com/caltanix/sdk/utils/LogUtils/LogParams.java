package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.proguardkeep.Proguard;

public class LogParams implements Proguard {
    CGLog.LogLevel logLevel = CGLog.LogLevel.d;
    CGLog.LogType logType;
    String logs;
    String methodName;
    String eTag;
    String currentState;
    String eventParams;
    Integer errorCode;
    String className;

    LogParams() {
    }

    public static class TerminalBuilder {
        private final LogParams params = new LogParams();

        TerminalBuilder() {
        }

        public TerminalBuilder logLevel(CGLog.LogLevel logLevel) {
            if (logLevel != null) {
                params.logLevel = logLevel;
            }
            return this;
        }

        public TerminalBuilder logs(String logs) {
            params.logs = logs;
            return this;
        }

        public LogParams build() {
            return params;
        }
    }

    public static class Builder {
        private final LogParams params = new LogParams();

        Builder() {
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            if (logLevel != null) {
                params.logLevel = logLevel;
            }
            return this;
        }

        public Builder logType(CGLog.LogType logType) {
            params.logType = logType;
            return this;
        }

        public Builder logs(String logs) {
            params.logs = logs;
            return this;
        }

        public Builder methodName(String methodName) {
            params.methodName = methodName;
            return this;
        }

        public Builder eTag(String eTag) {
            params.eTag = eTag;
            return this;
        }

        public Builder currentState(String currentState) {
            params.currentState = currentState;
            return this;
        }

        public Builder eventParams(String eventParams) {
            params.eventParams = eventParams;
            return this;
        }

        public Builder errorCode(int errorCode) {
            params.errorCode = errorCode;
            return this;
        }

        public Builder className(String className) {
            params.className = className;
            return this;
        }

        public LogParams build() {
            return params;
        }
    }
}
