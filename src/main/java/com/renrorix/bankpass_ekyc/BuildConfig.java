package com.renrorix.bankpass_ekyc;

import com.selrifen.jcp.generated.bankpass_customer;

public final class BuildConfig {
  public static boolean DEBUG = Boolean.parseBoolean(null);
  public static String APPLICATION_ID = null;
  public static String BUILD_TYPE = null;
  public static String FLAVOR = null;
  public static int VERSION_CODE = 0;
  public static String VERSION_NAME = null;

  public static String TROUBLESHOOTING_LOG_TAG = null;

  static {
    bankpass_customer.initialize();
    __scpOldClassInit();
  }

  static void __scpOldClassInit() {
    DEBUG = false;
    APPLICATION_ID = "com.renrorix.bankpass_ekyc";
    BUILD_TYPE = "obfuscated";
    FLAVOR = "";
    VERSION_CODE = 1;
    VERSION_NAME = "1.0";
    TROUBLESHOOTING_LOG_TAG = "Morgan";
  }
}
