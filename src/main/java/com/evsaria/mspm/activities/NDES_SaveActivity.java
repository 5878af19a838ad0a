package com.evsaria.mspm.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evsaria.mspm.R;

/**
 * Shows a saved image. The final screen and the creations list pass its plain path (a Uri with
 * no scheme) as the intent data.
 */
public class NDES_SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndes_save);
        ImageView imageView = findViewById(R.id.iv_saved);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getData().getPath()));
    }
}
