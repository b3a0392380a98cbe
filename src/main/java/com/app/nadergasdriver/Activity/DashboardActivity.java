/*
 * Turns a route number, taken from the launching intent's "route" extra or from a tapped tab's
 * tag, into a new list fragment placed in the frame container, and sets the screen title from the
 * same number. onCreate calls showRoute only on a first start, because after a recreation the
 * fragment manager restores the fragment it already held. The sort menu is only inflated here.
 */
package com.app.nadergasdriver.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.nadergasdriver.Fragment.CancelledFragment;
import com.app.nadergasdriver.Fragment.CompleteFragment;
import com.app.nadergasdriver.Fragment.LiveOrdersFragment;
import com.app.nadergasdriver.Fragment.PendingFragment;
import com.app.nadergasdriver.Fragment.TomorrowFragment;
import com.app.nadergasdriver.R;

/**
 * Shows one order list: route 0 live, 1 tomorrow, 2 pending, 3 completed, 4 cancelled. The tabs
 * switch lists, and the sort items of the action bar go to the list shown.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Indexed by route, so the order must match the cases of showRoute.
     */
    static final String[] TITLES = {"Live", "Tomorrow", "Pending", "Completed", "Cancelled"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        if (savedInstanceState == null) {
            showRoute(getIntent().getIntExtra("route", 0));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return true;
    }

    /**
     * The tab's tag must hold a route number as text; a tag that does not parse throws
     * NumberFormatException.
     */
    public void tabClick(View view) {
        showRoute(Integer.parseInt(view.getTag().toString()));
    }

    void showRoute(int route) {
        Fragment fragment;
        switch (route) {
            case 1:
                fragment = new TomorrowFragment();
                break;
            case 2:
                fragment = new PendingFragment();
                break;
            case 3:
                fragment = new CompleteFragment();
                break;
            case 4:
                fragment = new CancelledFragment();
                break;
            // Any route outside 1 to 4, such as the missing-extra default 0 or a stray 7, shows
            // the live list. Route is reset to 0 so that TITLES[route] below stays in range.
            default:
                route = 0;
                fragment = new LiveOrdersFragment();
        }
        setTitle(TITLES[route]);
        // replace drops whichever list was in the frame, so tapping the current tab again builds a
        // new fragment, which reloads its list.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
