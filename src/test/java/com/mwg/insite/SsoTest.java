/*
 * Plays a whole MwgSSO login across two activities. Setup registers an SSO app that handles the
 * mwgwork scheme and calls login. It then launches MwgSSOActivity with the intent the plugin
 * started for result, and records the deep link that activity opens. Each case then delivers a
 * mwgtgdd reply, or presses back. It hands the SSO activity's result to the main activity under
 * the original request code.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.daldetra.sso.MwgSSOActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** MwgSSO login: MwgSSOActivity opens the SSO app's deep link and its mwgtgdd://login reply answers the page. */
public class SsoTest extends AppTest {
    private Answer answer;
    private ShadowActivity.IntentForResult started;
    private ActivityController<MwgSSOActivity> sso;
    private Uri opened;

    @Before
    public void loginOpensTheSsoApp() throws Exception {
        ComponentName login = new ComponentName("mwg.sso", "mwg.sso.LoginActivity");
        // Without an activity that matches a VIEW intent on the mwgwork scheme, the deep link
        // would have nothing to resolve to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(login);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mwgwork");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(login, filter);

        answer = exec("MwgSSO", "login", "{\"uuid\":\"u1\"}");
        started = startedForResult();
        sso = Robolectric.buildActivity(MwgSSOActivity.class, started.intent).setup();
        // The deep link is taken from the SSO activity's own start-for-result, not from the main
        // activity's queue.
        opened = shadowOf(sso.get()).getNextStartedActivityForResult().intent.getData();
    }

    private void reply(String opaque) {
        // A new intent to the running activity carries the reply, using the same URI form the SSO
        // app would send back.
        sso.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mwgtgdd://login?access_token=at1&token_type=Bearer"
                + "&expires_in=3600&scope=openid&bcnb_refresh_token=rt1&opaque=" + opaque)));
    }

    private void handBackToTheApp() {
        // This must come after the SSO activity sets its result, otherwise the main activity gets
        // no result code or data.
        shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(sso.get()).getResultCode(),
                shadowOf(sso.get()).getResultIntent());
    }

    @Test
    public void theReplyAnswersTheLoginWithTheUuid() throws Exception {
        // The opaque is generated per login, so only the prefix is compared; the uuid u1 shows up
        // as device=u1.
        assertTrue(opened.toString().startsWith(
                "mwgwork://mwgwork?action=login&bundleID=com.thegioididong.insite&device=u1&opaque="));
        // Echoing back the opaque that was issued is what makes the reply accepted and the
        // activity finish.
        reply(opened.getQueryParameter("opaque"));
        assertTrue(sso.get().isFinishing());
        handBackToTheApp();

        JSONObject login = new JSONObject(answer.ok());
        assertEquals("u1", login.getString("uuid"));
        assertEquals("at1", login.getString("access_token"));
        assertEquals(3600, login.getInt("expires_in"));
        // The reply's bcnb_refresh_token value rt1 comes out as refresh_token, and expires_in
        // comes out as the number 3600.
        assertEquals("rt1", login.getString("refresh_token"));
    }

    @Test
    public void aReplyWithAnotherOpaqueIsIgnored() throws Exception {
        // A reply whose opaque does not match the issued one leaves the activity open and the
        // login unanswered.
        reply("0000000000000000");
        assertFalse(sso.get().isFinishing());
        assertTrue(answer.silent());
    }

    @Test
    public void backWithoutAReplyIsAnError() throws Exception {
        sso.get().onBackPressed();
        handBackToTheApp();
        // Leaving with no reply still returns a result, and the login then fails with this
        // message.
        assertEquals("Không nhận được phản hồi", answer.failed());
    }
}
