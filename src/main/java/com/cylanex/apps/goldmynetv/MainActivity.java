package com.cylanex.apps.goldmynetv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cylanex.apps.goldmynetv.fragments.HomeFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainContent, new HomeFragment())
                    .commit();
        }
    }
}
