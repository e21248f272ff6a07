/*
 * Shows one image full-screen, loaded with Picasso from the "imageUrl" extra, with an animated
 * placeholder shown until the download finishes.
 */
package com.selvania.deliveryboy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvania.deliveryboy.R;
import com.squareup.picasso.Picasso;

public class ImageActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image);

        imageView = (ImageView) findViewById(R.id.image_view);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("imageUrl");
            // The image is only requested when an intent is present.
            Picasso.with(ImageActivity.this).load(url).placeholder(R.drawable.progress_animation).into(imageView);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
