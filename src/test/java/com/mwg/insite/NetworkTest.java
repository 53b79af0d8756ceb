/*
 * Checks InternetChecker's TCP port check and its network rating, and the speed test when offline.
 * statusWith sets capabilities on the active network through Robolectric's shadows and runs
 * GetStatusNetwork. It then checks that the toast shows the same text and returns the answer as
 * JSON.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** TGDDGetSpeedTest and InternetChecker. */
public class NetworkTest extends AppTest {

    private void checkPort(int port, String expected) throws Exception {
        // The target, port and timeout as the page sends them.
        String args = "{\"serverAddress\":\"127.0.0.1\",\"serverTCPport\":" + port + ",\"timeoutMS\":1000}";
        assertEquals(expected, exec("InternetChecker", "CheckInternet", args).ok());
    }

    @Test
    public void checkInternetIsOkForAListeningPortAndErrorForAClosedOne() throws Exception {
        int closed;
        // Port 0 takes a free port. Checked while the socket listens, it answers OK; after the try
        // block closes the socket, the same port is refused and the check answers ERROR.
        try (ServerSocket server = new ServerSocket(0)) {
            checkPort(server.getLocalPort(), "OK");
            closed = server.getLocalPort();
        }
        checkPort(closed, "ERROR");
    }

    @Test
    public void speedTestAnswersZeroOffline() throws Exception {
        // With no active network, the speed test answers 0 without measuring.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("0", exec("TGDDGetSpeedTest", "callspeedtest").ok());
    }

    private JSONObject statusWith(int transport, int... capabilities) throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        String answer = exec("InternetChecker", "GetStatusNetwork").ok();
        // Idles the main thread so any posted toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        return new JSONObject(answer);
    }

    @Test
    public void statusNetworkRatesWifiExcellentAndToastsIt() throws Exception {
        // Wi-Fi with no capabilities at all still rates EXCELLENT.
        JSONObject status = statusWith(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("WiFi", status.getString("Type"));
        assertEquals("EXCELLENT", status.getString("Status"));
        assertEquals("Mạng rất tốt", status.getString("Description"));
    }

    @Test
    public void statusNetworkRatesCellularByItsCapabilities() throws Exception {
        // Cellular is rated by its capabilities: with INTERNET it is FAIR, with none it is WEAK.
        JSONObject metered = statusWith(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        assertEquals("Cellular", metered.getString("Type"));
        assertEquals("FAIR", metered.getString("Status"));
        assertEquals("Mạng trung bình", metered.getString("Description"));
        assertEquals("WEAK", statusWith(NetworkCapabilities.TRANSPORT_CELLULAR).getString("Status"));
    }
}
