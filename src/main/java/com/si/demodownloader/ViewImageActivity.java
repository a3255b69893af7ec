/*
 * Fills the screen with an ImageView and has Glide load the file path from the "path" extra into
 * it; the drawable appears only once Glide's load completes.
 */
package com.si.demodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows the image file named by the extra "path". */
public class ViewImageActivity extends Activity {

    public ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = new ImageView(this);
        setContentView(image);
        Glide.with(this).load(getIntent().getStringExtra("path")).into(image);
    }
}
