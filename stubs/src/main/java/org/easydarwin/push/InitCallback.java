// Stand-in (stubs/): EasyDarwin's push status callback (org.easydarwin.push.InitCallback).
package org.easydarwin.push;

public interface InitCallback {
    void onCallback(int code);
}
