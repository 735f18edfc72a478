/*
 * Hosts the app's screens in the mainContent container. A HomeFragment goes in on first creation,
 * and choosing the player menu item swaps it for a PlayerFragment. The options menu is inflated
 * from R.menu.main, and the back stack entry lets Back return from the player to the earlier
 * content.
 */
package com.cylanex.apps.goldmynetv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.cylanex.apps.goldmynetv.fragments.HomeFragment;
import com.cylanex.apps.goldmynetv.fragments.PlayerFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On re-creation the fragment manager restores its own fragments, so adding again here
        // would stack a second HomeFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainContent, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_player) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainContent, new PlayerFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
