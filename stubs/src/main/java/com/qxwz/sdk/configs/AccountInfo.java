// Stand-in (stubs/): RTK correction service SDK account (com.qxwz.sdk.configs.AccountInfo).
package com.qxwz.sdk.configs;

import com.qxwz.sdk.types.KeyType;

public class AccountInfo {

    private final KeyType keyType;
    private final String key;
    private final String secret;
    private final String deviceId;
    private final String deviceType;

    private AccountInfo(Builder b) {
        keyType = b.keyType;
        key = b.key;
        secret = b.secret;
        deviceId = b.deviceId;
        deviceType = b.deviceType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public static class Builder {
        private KeyType keyType;
        private String key;
        private String secret;
        private String deviceId;
        private String deviceType;

        public Builder setKeyType(KeyType keyType) {
            this.keyType = keyType;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public AccountInfo build() {
            return new AccountInfo(this);
        }
    }
}
