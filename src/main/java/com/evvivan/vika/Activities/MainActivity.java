package com.evvivan.vika.Activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.evvivan.vika.Fragments.FragmentProducts;
import com.evvivan.vika.Fragments.FragmentProjects;
import com.evvivan.vika.Fragments.FragmentRenders;
import com.evvivan.vika.R;

/**
 * Projects screen, opened after login and by notifications. It holds FragmentProjects, which opens
 * a project's FragmentProducts and its media fragments in the same container, and forwards
 * permission results to the attached fragments that asked for them.
 */
public class MainActivity extends AppCompatActivity implements FragmentProducts.ChangeOrientation {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lo_fragment_container, new FragmentProjects(), "FRAGMENT_PROJECTS")
                    .commit();
        }
    }

    /**
     * Rotation 0 or 180 asks for portrait, 90 or 270 for landscape.
     */
    @Override
    public void onOrientationChanged(int rotation) {
        setRequestedOrientation(rotation % 180 == 0
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each fragment ignores the request codes it did not issue. Request 1001 from the AR list
        // resumes the download of the clicked item.
        FragmentProducts fragmentProducts = (FragmentProducts) getSupportFragmentManager().findFragmentByTag("FRAGMENT_PRODUCTS");
        if (fragmentProducts != null) {
            fragmentProducts.handlePermissionsResult(requestCode, permissions, grantResults);
        }

        FragmentRenders fragmentAr = (FragmentRenders) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AR");
        if (fragmentAr != null) {
            fragmentAr.handlePermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
