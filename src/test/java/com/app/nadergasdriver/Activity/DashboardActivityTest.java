/*
 * Robolectric tests of the dashboard, with driver "1" stored before each test. One test opens the
 * screen once per route, then taps every tab from last to first, checking the fragment class shown
 * and that the title equals the tab button's text. The other test opens the completed list and
 * checks that the area sort item reorders its first row.
 */
package com.app.nadergasdriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.nadergasdriver.BackEndTest;
import com.app.nadergasdriver.Fragment.CancelledFragment;
import com.app.nadergasdriver.Fragment.CompleteFragment;
import com.app.nadergasdriver.Fragment.LiveOrdersFragment;
import com.app.nadergasdriver.Fragment.PendingFragment;
import com.app.nadergasdriver.Fragment.TomorrowFragment;
import com.app.nadergasdriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends BackEndTest {

    @Before
    public void signIn() {
        // Stored before each screen opens, since every list reads "UserId" when its view is
        // created.
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "1");
    }

    private static DashboardActivity open(int route) {
        return Robolectric.buildActivity(DashboardActivity.class, new Intent().putExtra("route", route)).setup().get();
    }

    private static Class<?> shownList(DashboardActivity dashboard) {
        // Fragment commits run asynchronously, so the main looper is drained before the frame's
        // fragment is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass();
    }

    @Test
    public void eachRouteOpensItsListAndTheTabsSwitchLists() {
        Class<?>[] lists = {LiveOrdersFragment.class, TomorrowFragment.class, PendingFragment.class,
                CompleteFragment.class, CancelledFragment.class};
        for (int route = 0; route < lists.length; route++) {
            assertEquals(lists[route], shownList(open(route)));
        }
        DashboardActivity dashboard = open(0);
        // Finds the tab row as the first child of the frame's parent, so this test depends on that
        // layout order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.frame_container).getParent()).getChildAt(0);
        // Opened on route 0, the loop starts at tab 4, so each click switches to a list that is
        // not already shown.
        for (int tab = lists.length - 1; tab >= 0; tab--) {
            View button = tabs.getChildAt(tab);
            button.performClick();
            assertEquals(lists[tab], shownList(dashboard));
            assertEquals(((android.widget.Button) button).getText().toString(), dashboard.getTitle().toString());
        }
    }

    @Test
    public void aSortItemOfTheActionBarReachesTheShownList() throws Exception {
        DashboardActivity dashboard = open(3);
        // Waits for the completed list to load with order 1017 on top, so the check after the
        // click sees a real reorder.
        waitFor(() -> "# 1017".equals(rowNumber(dashboard, R.id.recyclerview_fragment, 0)));
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        // Muharraq (order 1016) comes before Sitra (order 1017).
        waitFor(() -> "# 1016".equals(rowNumber(dashboard, R.id.recyclerview_fragment, 0)));
    }
}
