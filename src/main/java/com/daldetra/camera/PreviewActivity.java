/*
 * Shows a captured photo and lets the user accept it or retake it through the crop screen.
 * onCreate reads an image path from the launching intent; with no path it goes straight to the
 * crop screen, otherwise it decodes that file into the preview. Accepting returns the same path
 * with result code 1221. Retaking starts the crop screen with a new file path and closes this
 * screen, leaving the result to the crop screen.
 */
package com.daldetra.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.mwg.insite.R;

import java.io.File;

public class PreviewActivity extends Activity {

    //region :: // Init

    private ImageView imgPreview;
    private Button btnTakeAgain, btnTakeSuccess;
    /**
     * Path received from the launching intent and handed back unchanged on acceptance; null or
     * empty triggers an immediate retake.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Views must be bound before listeners are attached, since OnAction dereferences the
        // button fields.
        Mapping(); OnAction();

        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if(TextUtils.isEmpty(imagePath)) { takePhoto(); } else {
            File imgFile = new  File(imagePath);
            // A missing file leaves the preview empty without reporting an error.
            if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imgPreview.setImageBitmap(myBitmap);
            }
        }
    }

    //endregion

    //region :: // Mapping

    public void Mapping(){
        imgPreview = findViewById(R.id.imgPreview);
        btnTakeAgain = findViewById(R.id.btnTakeAgain);
        btnTakeSuccess = findViewById(R.id.btnTakeSuccess);
    }

    public void OnAction(){
        btnTakeAgain.setOnClickListener(v-> takePhoto());
        btnTakeSuccess.setOnClickListener(v-> {
            Intent intent = new Intent();
            intent.putExtra("IMAGE_PATH", imagePath);
            // The caller must check for this result code to pick up the path extra.
            setResult(1221, intent);
            finish();
        });
    }

    public void takePhoto(){
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("ratio_width", 955);
        intent.putExtra("ratio_height", 641);
        intent.putExtra("percent_large", 0.8f);
        intent.putExtra("mask_color", 0xA0000000);
        intent.putExtra("rect_corner_color", 0x13EA1A);
        intent.putExtra("text_color", 0xFFFFFFFF);
        intent.putExtra("hint_text", "");
        // Each capture gets a new file name from the current time in milliseconds, under an MWG
        // subfolder of the public DCIM folder.
        intent.putExtra("IMAGE_PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/MWG/" + System.currentTimeMillis()+".jpg");
        // The crop screen returns its result directly to this activity's caller
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        // Closing this screen here is what lets the forwarded result go past it.
        finish();
    }

    //endregion


}
