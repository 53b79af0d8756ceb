package com.mwg.insite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does and calls its plugins as the page's cordova.exec does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected CordovaWebView appView() throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    protected CordovaPlugin plugin(String service) throws Exception {
        return appView().getPluginManager().getPlugin(service);
    }

    /** What the app started for a result, once the plugin's background work has started it. */
    protected ShadowActivity.IntentForResult startedForResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /** The host's answer to the app's permission request, the dialog it started: each permission as the app now holds it. */
    protected void answerPermissions() throws InterruptedException {
        Intent request = startedForResult().intent;
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = activity.checkSelfPermission(names[i]);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** Runs the service's action with the page's arguments; the answer is read from what it returns. */
    protected Answer exec(String service, String action, String... args) throws Exception {
        Answer answer = new Answer(appView());
        JSONArray data = new JSONArray();
        for (String arg : args) {
            data.put(arg);
        }
        answer.handled = plugin(service).execute(action, data, answer);
        return answer;
    }

    /** The callback the page would hold: keeps what the plugin sends until the call is finished. */
    protected static class Answer extends CallbackContext {
        private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        public boolean handled;

        Answer(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            if (!isFinished() && result.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
                results.add(result);
            }
            super.sendPluginResult(result);
        }

        /** The next answer, letting the main thread run what the plugin posts to it meanwhile. */
        public PluginResult next() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                PluginResult result = results.poll(10, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            throw new AssertionError("no answer");
        }

        public String ok() throws InterruptedException {
            return text(PluginResult.Status.OK);
        }

        public String failed() throws InterruptedException {
            return text(PluginResult.Status.ERROR);
        }

        private String text(PluginResult.Status status) throws InterruptedException {
            PluginResult result = next();
            if (result.getStatus() != status.ordinal()) {
                throw new AssertionError("expected " + status + " but was " + result.getMessage());
            }
            return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
        }

        /** Nothing more arrives within a short while. */
        public boolean silent() throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idle();
            return results.poll(300, TimeUnit.MILLISECONDS) == null;
        }
    }
}
