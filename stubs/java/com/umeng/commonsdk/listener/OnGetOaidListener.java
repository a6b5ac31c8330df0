// Stand-in for the Umeng common SDK (com.umeng.commonsdk), not served by any registry here: the
// answer of UMConfigure.getOaid.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
