// Stand-in (stubs/): RTK correction service SDK key types (com.qxwz.sdk.types.KeyType).
package com.qxwz.sdk.types;

public enum KeyType {
    /** An app key and secret. */
    QXWZ_SDK_KEY_TYPE_AK
}
