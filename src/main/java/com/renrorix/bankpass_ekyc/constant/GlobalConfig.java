/*
 * Process-wide configuration held in four private static fields. Each field is paired with a
 * native static setter and getter, so a value set once is shared by every caller in the process
 * without creating an instance.
 */
package com.renrorix.bankpass_ekyc.constant;

import com.selrifen.jcp.generated.bankpass_customer;

public class GlobalConfig {
    private static String bankpassLink;
    private static String spAppIdList;
    private static String spCallbackLink;
    private static int spID;

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    public native static void setBankpassLink(String v);

    public native static String getBankpassLink();

    public native static void setSpAppIdList(String v);

    public native static String getSpAppIdList();

    public native static void setSpCallbackLink(String v);

    public native static String getSpCallbackLink();

    public native static void setSpID(int v);

    public native static int getSpID();

    static native void __scpClassInit();
}
