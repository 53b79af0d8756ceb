/*
 * Classifies the device's active network into a NetworkResultModel that holds a status and a
 * label. getConnectedFast reads the active network's capabilities and reports WiFi as EXCELLENT
 * outright. For cellular it derives a rough speed score from capability flags with
 * getNetworkSpeed, then maps that score to a status with getStatusFromSpeed. The two subtype
 * helpers map telephony network types either to a status or to a score on the same scale.
 */
package com.daldetra.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mwg.insite.NetworkResultModel;

public class ConnectivityUtils {

   public static NetworkResultModel getConnectedFast(Context context) {

      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // The active network is only queried on API 23 and later, and null is passed on older
      // releases; any null capabilities fall through to the Unknown result.
      NetworkCapabilities capabilities = cm.getNetworkCapabilities(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? cm.getActiveNetwork() : null);

      if (capabilities != null) {
         // WiFi
         if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return new NetworkResultModel(NetworkResultModel.Status.EXCELLENT, "WiFi");
            // Cellular
         } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            // getNetworkSpeed only yields 0, 10 or 100, so cellular here ends as WEAK, FAIR or
            // EXCELLENT and never as GOOD.
            int speed = getNetworkSpeed(capabilities);
            NetworkResultModel.Status status = getStatusFromSpeed(speed);
            return new NetworkResultModel(status, "Cellular");
         }
      }
      return new NetworkResultModel(NetworkResultModel.Status.UNKNOWN, "Unknown");
   }

   /**
    * The score comes from capability flags, not from a measurement: no internet capability gives
    * 0, internet on an unmetered network gives 100, and internet on a metered one gives 10.
    */
   private static int getNetworkSpeed(NetworkCapabilities capabilities) {
      int speed = 0;

      if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
         if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
            speed = 100;
         } else {
            speed = 10;
         }
      }
      return speed;
   }

   /**
    * The thresholds are inclusive lower bounds checked from the top: 100 or more is EXCELLENT, 75
    * falls to GOOD, 10 is FAIR, and anything below 10, including negatives, is WEAK.
    */
   public static NetworkResultModel.Status getStatusFromSpeed(int speed) {
      if (speed >= 100) {
         return NetworkResultModel.Status.EXCELLENT;
      } else if (speed >= 50) {
         return NetworkResultModel.Status.GOOD;
      } else if (speed >= 10) {
         return NetworkResultModel.Status.FAIR;
      } else {
         return NetworkResultModel.Status.WEAK;
      }
   }

   /**
    * Uses the same grouping as getSpeedFromSubtype, but unlisted types give UNKNOWN here, while
    * their score of 0 would map to WEAK through getStatusFromSpeed.
    */
   private static NetworkResultModel.Status getStatusFromSubtype(int type) {
      switch (type) {
         case TelephonyManager.NETWORK_TYPE_GPRS:     // ~ 100 kbps
         case TelephonyManager.NETWORK_TYPE_EDGE:     // ~ 50-100 kbps
            return NetworkResultModel.Status.WEAK;
         case TelephonyManager.NETWORK_TYPE_UMTS:     // ~ 400-7000 kbps
         case TelephonyManager.NETWORK_TYPE_CDMA:     // ~ 14-64 kbps
         case TelephonyManager.NETWORK_TYPE_EVDO_0:   // ~ 400-1000 kbps
         case TelephonyManager.NETWORK_TYPE_EVDO_A:   // ~ 600-1400 kbps
         case TelephonyManager.NETWORK_TYPE_1xRTT:    // ~ 50-100 kbps
         case TelephonyManager.NETWORK_TYPE_EVDO_B:   // ~ 5 Mbps
            return NetworkResultModel.Status.FAIR;
         case TelephonyManager.NETWORK_TYPE_LTE:      // ~ 10+ Mbps
            return NetworkResultModel.Status.EXCELLENT;
         case TelephonyManager.NETWORK_TYPE_EHRPD:    // ~ 1-2 Mbps
         case TelephonyManager.NETWORK_TYPE_HSPAP:    // ~ 10-20 Mbps
            return NetworkResultModel.Status.GOOD;
         default:
            return NetworkResultModel.Status.UNKNOWN;
      }
   }

   /**
    * The scores line up with getStatusFromSpeed so both helpers agree: 1 is WEAK, 10 is FAIR, 50
    * is GOOD and 100 is EXCELLENT.
    */
   private static int getSpeedFromSubtype(int type) {
      switch (type) {
         case TelephonyManager.NETWORK_TYPE_GPRS:     // ~ 100 kbps
         case TelephonyManager.NETWORK_TYPE_EDGE:     // ~ 50-100 kbps
            return 1;
         case TelephonyManager.NETWORK_TYPE_UMTS:     // ~ 400-7000 kbps
         case TelephonyManager.NETWORK_TYPE_CDMA:     // ~ 14-64 kbps
         case TelephonyManager.NETWORK_TYPE_EVDO_0:   // ~ 400-1000 kbps
         case TelephonyManager.NETWORK_TYPE_EVDO_A:   // ~ 600-1400 kbps
         case TelephonyManager.NETWORK_TYPE_1xRTT:    // ~ 50-100 kbps
         case TelephonyManager.NETWORK_TYPE_EVDO_B:   // ~ 5 Mbps
            return 10;
         case TelephonyManager.NETWORK_TYPE_LTE:      // ~ 10+ Mbps
            return 100;
         case TelephonyManager.NETWORK_TYPE_EHRPD:    // ~ 1-2 Mbps
         case TelephonyManager.NETWORK_TYPE_HSPAP:    // ~ 10-20 Mbps
            return 50;
         default:
            return 0;
      }
   }
}
