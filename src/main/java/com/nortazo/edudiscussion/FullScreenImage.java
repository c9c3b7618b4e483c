package com.nortazo.edudiscussion;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image whose URL comes in the "img" extra over the whole screen.
 */
public class FullScreenImage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image);
        ImageView image = findViewById(R.id.ivFullScreen);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), image);
    }
}
