/*
 * Checks that each call to another app opens that app's deep link when a launcher activity for its
 * package resolves, and a fallback link when it does not. The helpers register or remove a fake
 * launcher entry in Robolectric's package manager, then read the next started intent. Each case
 * installs first, calls, uninstalls, then calls again. So both intents queue on the same activity
 * in that order.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;

/** TGDDCallXFone, TGDDCallXwork and TGDDCallMPos: the other app when it is installed, else its fallback. */
public class OtherAppsTest extends AppTest {

    /**
     * install and uninstall must build this exact intent, so that the entry added by one is the
     * entry the other removes.
     */
    private static Intent launcher(String packageName) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
    }

    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        // The class name is made up from the package; only the package is checked later, through
        // the opened intent's component.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher(packageName), info);
    }

    private void uninstall(String packageName) {
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(launcher(packageName), packageName);
    }

    private Intent opened() {
        // Each call takes the next queued intent off the activity, so it must be called once per
        // exec that starts something.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void callOpensXfoneWhenInstalledElseTheDialer() throws Exception {
        install("mwg.tgdd.xfone");
        assertEquals("ok", exec("TGDDCallXFone", "call", "{\"phone\":\"0901234567\"}").ok());
        Intent intent = opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("xfone://0901234567", intent.getDataString());
        // The component comes from the registered launcher entry, so the intent is sent explicitly
        // to the installed app.
        assertEquals("mwg.tgdd.xfone", intent.getComponent().getPackageName());

        uninstall("mwg.tgdd.xfone");
        assertEquals("ok", exec("TGDDCallXFone", "call", "{\"phone\":\"0901234567\"}").ok());
        // With no launcher entry the same number goes to a tel: URI, 0901234567 giving
        // tel:0901234567.
        assertEquals("tel:0901234567", opened().getDataString());
    }

    @Test
    public void callXworkOpensTheAppElseItsStorePage() throws Exception {
        install("mwg.tgdd.xwork");
        assertEquals("ok", exec("TGDDCallXwork", "callXwork").ok());
        assertEquals("xwork://xwork/", opened().getDataString());

        uninstall("mwg.tgdd.xwork");
        assertEquals("ok", exec("TGDDCallXwork", "callXwork").ok());
        // Here the fallback is a market: store link, while the MPos case below uses an https Play
        // Store page.
        assertEquals("market://details?id=mwg.tgdd.xwork", opened().getDataString());
    }

    @Test
    public void callXPosOpensTheAppWithTheTokenElseItsStorePage() throws Exception {
        install("mwg.tgdd.mpos");
        assertEquals("ok", exec("TGDDCallMPos", "callXPos", "{\"token\":\"t1\"}").ok());
        // The token argument becomes the token query parameter, so t1 gives ?token=t1.
        assertEquals("xmpos://xmpos/?token=t1", opened().getDataString());

        uninstall("mwg.tgdd.mpos");
        assertEquals("ok", exec("TGDDCallMPos", "callXPos", "{\"token\":\"t1\"}").ok());
        assertEquals("https://play.google.com/store/apps/details?id=mwg.tgdd.mpos", opened().getDataString());
    }

    @Test
    public void aMissingArgumentIsAnError() throws Exception {
        exec("TGDDCallMPos", "callXPos", "{}").failed();
    }
}
