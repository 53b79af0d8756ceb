/*
 * Covers the eKYC service from the page's call to the answer. exec sends a JSON request, and the
 * plugin starts IntermediaryActivity for a result, which Robolectric builds here. The reply
 * arrives as a spid1 link to a second IntermediaryActivity, and the waiting one is closed with its
 * success button. finish then passes the result to the app as the host would, after which the
 * Answer holds the plugin's reply.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.daldetra.MbBankSDK.IntermediaryActivity;
import com.renrorix.bankpass_ekyc.BankPassManager;
import com.renrorix.bankpass_ekyc.constant.EKYCMessage;
import com.renrorix.bankpass_ekyc.model.EKYCCardType;
import com.renrorix.bankpass_ekyc.model.EKYCFlow;
import com.renrorix.bankpass_ekyc.model.EKYCRequestDataBuilder;
import com.renrorix.bankpass_ekyc.model.EKYCResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

/** MbBankSDK: IntermediaryActivity starts the eKYC flow behind its licence check; the reply answers the page. */
public class MbBankTest extends AppTest {
    /**
     * Keys are the request builder's setter names; the flow and card type values are enum constant
     * names.
     */
    static final String REQUEST = "{\"setFlow\":\"REGISTER\",\"setEkycType\":\"FULL\",\"setRefNo1\":\"R1\","
            + "\"setCardType\":\"CCCD_CHIP\",\"setSpUserID\":\"nv01\"}";

    @Test
    public void anEmptyFlowIsRefused() throws Exception {
        // An empty setFlow is refused before anything is started.
        assertEquals("Tham số truyền vào rỗng ! , vui lòng kiểm tra lại",
                exec("MbBankSDK", "MbBankSDK", REQUEST.replace("REGISTER", "")).failed());
    }

    @Test
    public void startIsRefusedByTheLicenceCheck() throws Exception {
        exec("MbBankSDK", "MbBankSDK", REQUEST);
        ShadowActivity.IntentForResult started = startedForResult();
        assertEquals(IntermediaryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("CCCD_CHIP", started.intent.getStringExtra("CardType"));
        // Empties the app's list of started activities, leaving nothing from this call.
        shadowOf(activity).clearNextStartedActivities();

        IntermediaryActivity intermediary = Robolectric.buildActivity(IntermediaryActivity.class, started.intent).setup().get();
        // Without a licence, the screen stays open and starts no eKYC screen.
        assertFalse(intermediary.isFinishing());
        assertNull(shadowOf(intermediary).getNextStartedActivity());

        EKYCResponse response = BankPassManager.getInstance().start(intermediary, new EKYCRequestDataBuilder()
                .setFlow(EKYCFlow.REGISTER).setEkycType("FULL").setRefNo1("R1")
                .setCardType(EKYCCardType.CCCD_CHIP).setSpUserID("nv01").createEKYCRequestData());
        // A direct start with the same data answers INVALID_LICENSE in the response's meta.
        assertEquals(EKYCMessage.INVALID_LICENSE.getCode(), response.getMeta().getCode());
        assertEquals(EKYCMessage.INVALID_LICENSE.getMessage(), response.getMeta().getMessage());
        assertNull(shadowOf(intermediary).getNextStartedActivity());
    }

    /** The started IntermediaryActivity hands its result to the app, as the host does once it finishes. */
    private Answer finish(Answer answer, ShadowActivity.IntentForResult started, IntermediaryActivity intermediary) {
        // Requires the screen to have finished with RESULT_OK before its result is handed on.
        assertTrue(intermediary.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intermediary).getResultCode());
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(intermediary).getResultIntent());
        return answer;
    }

    /** The started IntermediaryActivity waits; BankPass's reply link reaches a second one, then the user goes back. */
    private Answer reply(String json) throws Exception {
        Answer answer = exec("MbBankSDK", "MbBankSDK", REQUEST);
        ShadowActivity.IntentForResult started = startedForResult();
        // The first screen waits for the reply instead of finishing.
        IntermediaryActivity waiting = Robolectric.buildActivity(IntermediaryActivity.class, started.intent).setup().get();
        assertFalse(waiting.isFinishing());
        // URL-safe Base64 without line breaks, so the JSON fits in the link's query.
        String data = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spid1://bankpass?data=" + data));
        // The link's instance finishes at once; only the waiting one answers.
        assertTrue(Robolectric.buildActivity(IntermediaryActivity.class, link).setup().get().isFinishing());
        waiting.findViewById(R.id.btnSuccess).performClick();
        return finish(answer, started, waiting);
    }

    @Test
    public void aReplyWithItsLevelAnswersRefNoAndLevel() throws Exception {
        // refNo comes from meta and level from data.ai.
        assertEquals("refNo=R1&level=3", reply("{\"meta\":{\"code\":\"00\",\"message\":\"Thành công\",\"refNo\":\"R1\"},"
                + "\"data\":{\"ai\":{\"level\":3}}}").ok());
    }

    @Test
    public void aReplyWithoutAiAnswersTheError() throws Exception {
        // Without data.ai, the plugin answers with its receive error.
        assertEquals("Lỗi trong quá trình nhận dữ liệu từ sdk .Vui lòng thử lại !",
                reply("{\"meta\":{\"code\":\"00\",\"message\":\"Thành công\",\"refNo\":\"R1\"},\"data\":{}}").failed());
    }

    @Test
    public void anUnknownCardTypeAnswersTheError() throws Exception {
        // An empty card type still starts the screen, but it finishes with a result the plugin
        // answers as an error.
        Answer answer = exec("MbBankSDK", "MbBankSDK", REQUEST.replace("CCCD_CHIP", ""));
        ShadowActivity.IntentForResult started = startedForResult();
        IntermediaryActivity intermediary = Robolectric.buildActivity(IntermediaryActivity.class, started.intent).setup().get();
        assertEquals("Lỗi trong quá trình nhận dữ liệu từ sdk .Vui lòng thử lại !", finish(answer, started, intermediary).failed());
    }
}
