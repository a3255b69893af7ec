/*
 * Builds the home screen and routes back presses. onCreate wraps the home view in a
 * WindowsManager, adds the saved list, and wires the status button to hide home and add a
 * VideoFragment in front of it. That fragment becomes onBackPressedListener, so the next back
 * press goes to it instead of closing the activity.
 */
package com.si.demodownloader;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allsocialvideodownloader.privatevideofiledownloadersaver.R;
import com.si.demodownloader.fragment.SavedFragment;
import com.si.demodownloader.fragment.VideoFragment;

/**
 * The start: the home window holds the saved list and a button that opens the status list in front
 * of it.
 */
public class LMvdActivity extends FragmentActivity {

    public WindowsManager windowsManager;
    /**
     * Set only by the status button and cleared after one use, so a second back press falls
     * through to the default behaviour.
     */
    public OnBackPressedListener onBackPressedListener;

    public interface OnBackPressedListener {
        void onBackpressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lmvd);
        windowsManager = new WindowsManager(findViewById(R.id.home));
        // On recreation the fragment manager restores the saved list itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.savedContainer, new SavedFragment()).commit();
        }
        findViewById(R.id.statusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowsManager.hideCurrentWindow();
                VideoFragment fragment = new VideoFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.videoContainer, fragment).commit();
                onBackPressedListener = fragment;
            }
        });
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackpressed();
            onBackPressedListener = null;
        } else {
            super.onBackPressed();
        }
    }
}
