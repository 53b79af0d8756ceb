/*
 * Hands eKYC data from the BankPass SDK back to MbBankSDK through the "mbbankcode" shared
 * preferences rather than the result intent. "mbsuccess" marks that a run has ended, and "mbrefNo"
 * and "mblevel" carry the outcome only when the SDK reply parses fully. Every path ends in
 * RESULT_OK, so MbBankSDK tells success from failure by those keys alone. saveIntent and
 * restoreIntent keep an intent as a URI string in the default preferences under intentcode.
 */
package com.daldetra.MbBankSDK;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mwg.insite.R;
import com.renrorix.bankpass_ekyc.BankPassManager;
import com.renrorix.bankpass_ekyc.model.EKYCCardType;
import com.renrorix.bankpass_ekyc.model.EKYCFlow;
import com.renrorix.bankpass_ekyc.model.EKYCRequestData;
import com.renrorix.bankpass_ekyc.model.EKYCRequestDataBuilder;
import com.renrorix.bankpass_ekyc.model.EKYCResponse;

import java.net.URISyntaxException;

/**
 * Runs in two ways. Launched with extras, it starts the eKYC flow and waits. Launched with an
 * spid1 data URI, it stores the result in the mbbankcode preferences for MbBankSDK.onActivityResult.
 */
public class IntermediaryActivity extends Activity {
    /**
     * Preference key under which saveIntent writes and restoreIntent reads the intent URI.
     */
    private static final String intentcode = "90528";
    private Button btnSuccess;
    /**
     * The launching intent, which is also sent back as the result.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediary);
        // Writes made through this editor stay pending until apply is called in one of the
        // branches below.
        SharedPreferences prefs = getSharedPreferences("mbbankcode", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        btnSuccess = findViewById(R.id.btnSuccess);
        final BankPassManager manager = BankPassManager.getInstance();
        this.intent = getIntent();
        // Returns the launch intent, with its data cleared, as an OK result; MbBankSDK then reads
        // whatever the reply instance stored.
        this.btnSuccess.setOnClickListener((View view) -> {
            this.intent.setData(null);
            this.setResult(RESULT_OK, this.intent);
            this.finish();
        });
        // The flag is set for any spid1 reply, even one from another host or one whose parsing
        // fails, so MbBankSDK always answers, with an error when refNo and level are absent.
        if (this.intent != null && this.intent.getData() != null && this.intent.getData().getScheme().equals("spid1")) {
            editor.putBoolean("mbsuccess", true);
            if (this.intent.getData().getHost().equals("bankpass")) {
                try {
                    // All four checks must pass before anything is stored. For example, a reply
                    // with refNo "R1" and data.ai.level 2 stores mbrefNo "R1" and mblevel 2, while
                    // an empty refNo or a missing "ai" stores neither.
                    EKYCResponse ekycResponse = manager.process(this.intent);
                    if (ekycResponse != null
                            && !ekycResponse.getMeta().getRefNo().isEmpty()
                            && !ekycResponse.getData().isNull("ai")
                            && !ekycResponse.getData().getJSONObject("ai").isNull("level")
                    ) {
                        String refNo = ekycResponse.getMeta().getRefNo();
                        int level = ekycResponse.getData().getJSONObject("ai").getInt("level");
                        editor.putString("mbrefNo", refNo);
                        editor.putInt("mblevel", level);
                    }

                } catch (Exception ex) {
                    // Failures are only logged; mbsuccess is still applied below, so the plugin
                    // reports its generic error.
                    Log.d("errMBBANK", ex.toString());
                }
            }

            // apply updates the in-memory preferences at once, so MbBankSDK's onActivityResult in
            // the same process sees the values.
            editor.apply();
            this.setResult(RESULT_OK, this.intent);
            this.finish();
        } else {
            final String flow = this.intent.getStringExtra("Flow");
            final String ekycType = this.intent.getStringExtra("EkycType");
            final String refNo = this.intent.getStringExtra("RefNo1");
            final String cardType = this.intent.getStringExtra("CardType");
            final String spUserID = this.intent.getStringExtra("SpUserID");
            final EKYCFlow obj_flow;
            final EKYCCardType obj_cardtype;
            try {
                // valueOf needs the exact constant name: a null extra throws NullPointerException
                // and an unknown name throws IllegalArgumentException, both caught below.
                obj_flow = Enum.valueOf(EKYCFlow.class, flow);
                obj_cardtype = Enum.valueOf(EKYCCardType.class, cardType);
            } catch (IllegalArgumentException | NullPointerException ex) {
                Log.d("errMBBANK", ex.toString());
                // Without refNo and level stored, the plugin answers its error.
                editor.putBoolean("mbsuccess", true).apply();
                this.setResult(RESULT_OK, this.intent);
                this.finish();
                return;
            }
            EKYCRequestData requestData = new EKYCRequestDataBuilder()
                    .setFlow(obj_flow)
                    .setEkycType(ekycType)
                    .setRefNo1(refNo)
                    .setCardType(obj_cardtype)
                    .setSpUserID(spUserID)
                    .createEKYCRequestData();
            // BankPass is started from this activity, which stays on screen beneath it.
            manager.start(this, requestData);
            // Stays open while BankPass runs: its reply arrives in another instance, which stores
            // it, and btnSuccess here then hands the result to MbBankSDK.
        }
    }

    public void saveIntent(Intent i) {
        // commit writes synchronously, so restoreIntent called right after sees the value.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(intentcode, i.toURI())
                .commit();
    }

    public Intent restoreIntent() {
        // With nothing stored, the empty default string is what gets parsed.
        String cmd = PreferenceManager.getDefaultSharedPreferences(this).getString(intentcode, "");
        Intent i = null;
        try {
            i = Intent.getIntent(cmd);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // An unparseable stored string yields a fresh empty Intent rather than null.
            return new Intent();
        }
        return i;
    }
}
