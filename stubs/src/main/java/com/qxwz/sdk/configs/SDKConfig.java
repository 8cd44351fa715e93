// Stand-in (stubs/): RTK correction service SDK configuration (com.qxwz.sdk.configs.SDKConfig).
package com.qxwz.sdk.configs;

import com.qxwz.sdk.core.IRtcmSDKCallback;

public class SDKConfig {

    private final AccountInfo accountInfo;
    private final IRtcmSDKCallback callback;

    private SDKConfig(Builder b) {
        accountInfo = b.accountInfo;
        callback = b.callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public IRtcmSDKCallback getRtcmSDKCallback() {
        return callback;
    }

    public static class Builder {
        private AccountInfo accountInfo;
        private IRtcmSDKCallback callback;

        public Builder setAccountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        public Builder setRtcmSDKCallback(IRtcmSDKCallback callback) {
            this.callback = callback;
            return this;
        }

        public SDKConfig build() {
            return new SDKConfig(this);
        }
    }
}
