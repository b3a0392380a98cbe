package com.app.nadergasdriver.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Activity.Booking_CancelledActivity;
import com.app.nadergasdriver.Activity.Booking_CompletedActivity;
import com.app.nadergasdriver.Activity.Booking_LiveActivity;
import com.app.nadergasdriver.Activity.Booking_PendingActivity;
import com.app.nadergasdriver.Activity.Booking_TomorrowActivity;
import com.app.nadergasdriver.Activity.DashboardActivity;
import com.app.nadergasdriver.BackEndTest;
import com.app.nadergasdriver.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The five order lists of the dashboard, against the back-end stand-in's data for driver 1.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest extends BackEndTest {

    private DashboardActivity dashboard;

    private RecyclerView list() {
        return dashboard.findViewById(R.id.recyclerview_fragment);
    }

    private String count() {
        return ((TextView) dashboard.findViewById(R.id.txt_noOfOrders)).getText().toString();
    }

    private String row(int position) {
        return rowNumber(dashboard, R.id.recyclerview_fragment, position);
    }

    private int rows() {
        return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount();
    }

    /** Opens the dashboard at the route as driver, and waits for the count and first row. */
    private void open(String driver, int route, String count, String firstRow) throws Exception {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", driver);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, new Intent().putExtra("route", route)).setup().get();
        waitFor(() -> count.equals(count()) && firstRow.equals(row(0)));
    }

    /** Taps the row and checks the order screen it opens. */
    private void tap(int position, Class<?> screen, String requestId, int route) {
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(position);
        row.itemView.findViewById(R.id.linearlayout).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(requestId, next.getStringExtra("request_id"));
        assertEquals(route, next.getIntExtra("route", -1));
        assertTrue(dashboard.isFinishing());
    }

    private void scrollToEnd() {
        list().scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LiveOrdersFragment live() {
        return (LiveOrdersFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void liveListCountsPagesReloadsAndOpensAnOrder() throws Exception {
        open("1", 0, "12", "# 1001");
        assertEquals(10, rows());
        scrollToEnd();
        waitFor(() -> rows() == 13);
        assertNull(live().customerslist.get(12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, rows());
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent("registrationComplete"));
        waitFor(() -> rows() == 10 && "# 1002".equals(row(1)));
        tap(1, Booking_LiveActivity.class, "1002", 0);
    }

    @Test
    public void completedListShowsNewestFirstAndOpensAnOrder() throws Exception {
        open("1", 3, "2", "# 1017");
        assertEquals("# 1016", row(1));
        tap(1, Booking_CompletedActivity.class, "1016", 3);
    }

    @Test
    public void cancelledListOpensAnOrder() throws Exception {
        open("1", 4, "2", "# 1019");
        tap(0, Booking_CancelledActivity.class, "1019", 4);
    }

    @Test
    public void tomorrowListOpensAnOrder() throws Exception {
        open("1", 1, "2", "# 1013");
        assertEquals("# 1014", row(1));
        tap(1, Booking_TomorrowActivity.class, "1014", 1);
    }

    @Test
    public void pendingListIsCountedFromItsRowsAndOpensAnOrder() throws Exception {
        open("1", 2, "1", "# 1015");
        tap(0, Booking_PendingActivity.class, "1015", 2);
    }

    @Test
    public void theNextPageStartsAtTheRowsHeldAndPagingStops() throws Exception {
        open("1", 0, "12", "# 1001");
        scrollToEnd();
        waitFor(() -> rows() == 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1011", live().customerslist.get(10).getRequest_id());
        assertEquals("1012", live().customerslist.get(11).getRequest_id());
        // The page after the last one is empty: paging stays off.
        scrollToEnd();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, rows());
        assertTrue(live().isLoading);

        // The cancelled list stops at once after a page shorter than 10.
        open("1", 4, "2", "# 1019");
        CancelledFragment cancelled = (CancelledFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        scrollToEnd();
        waitFor(() -> rows() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, rows());
        assertTrue(cancelled.isLoading);
    }

    @Test
    public void eachSortItemSortsAscendingThenDescending() throws Exception {
        open("1", 0, "12", "# 1001");
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        waitFor(() -> "# 1012".equals(row(0)));
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        waitFor(() -> "# 1008".equals(row(0)));
        shadowOf(dashboard).clickMenuItem(R.id.action_road);
        waitFor(() -> "# 1001".equals(row(0)));
        // The newest-booking item keeps its own direction: its first tap sorts ascending too.
        shadowOf(dashboard).clickMenuItem(R.id.action_new);
        waitFor(() -> "# 1001".equals(row(0)) && live().order.equals("asc"));
        shadowOf(dashboard).clickMenuItem(R.id.action_new);
        waitFor(() -> "# 1012".equals(row(0)));
    }

    @Test
    public void aCountThatIsNotSuccessIsShownAsAToast() throws Exception {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "9");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", count());
    }
}
