/*
 * Opens DashboardActivity at a route for a stored driver and checks the count label, rows, paging,
 * sorting, reloads and errors. Routes 0 to 4 open the live, tomorrow, pending, completed and
 * cancelled orders, as the taps show. Most tests use the back end's data for driver 1; the rest
 * answer through serve with page and ELEVEN. A list holds ten rows at first. Scrolling to its end
 * adds a null loading row and asks for the next page, and after about two seconds of looper time
 * that null row is gone.
 */
package com.app.nadergasdriver.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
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
import com.android.volley.NetworkDispatcher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The five order lists of the dashboard, against the back-end stand-in's data for driver 1.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest extends BackEndTest {

    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;
    /** A list answer with the orders 3000 + from up to 3000 + to. */
    private static String page(int from, int to) {
        // Builds a success answer with orders 3000+from up to 3000+to-1. Each other key is "1",
        // and keys ending in "date" get a fixed date. For example, page(10, 11) holds the single
        // order 3010.
        StringBuilder json = new StringBuilder("{\"message\":\"success\",\"requests\":[");
        for (int i = from; i < to; i++) {
            json.append(i > from ? "," : "").append("{\"request_id\":\"").append(3000 + i).append('"');
            for (String key : new String[]{"name_latin", "name_arabic", "road", "area", "subarea", "block", "house",
                    "building", "booked_date", "booked_time", "completed_date", "completed_time", "comments"}) {
                json.append(",\"").append(key).append("\":\"").append(key.endsWith("date") ? "2026-12-01" : "1").append('"');
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    /**
     * This count answer gives 11 orders: a first page of ten and one more.
     */
    private static final String ELEVEN = "{\"message\":\"success\",\"count\":\"11\"}";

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
        // Returns -1 before any adapter is set, so wait conditions on a row count can't pass
        // before the first load.
        return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount();
    }

    /** Opens the dashboard at the route as driver, and waits for the count and first row. */
    private void open(String driver, int route, String count, String firstRow) throws Exception {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", driver);
        controller = Robolectric.buildActivity(DashboardActivity.class, new Intent().putExtra("route", route)).setup();
        dashboard = controller.get();
        // The count and the rows come from separate requests, so the wait needs both.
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
        // Opening an order finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    private void scrollToEnd() {
        // Scrolling far past the end brings the last row into view, which asks for the next page;
        // idling runs the work this posts.
        list().scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LiveOrdersFragment live() {
        // The cast fails if the route opened a different fragment.
        return (LiveOrdersFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void liveListCountsPagesReloadsAndOpensAnOrder() throws Exception {
        open("1", 0, "12", "# 1001");
        // Driver 1 has 12 live orders, so the first page shows 10 of them.
        assertEquals(10, rows());
        scrollToEnd();
        waitFor(() -> rows() == 13);
        // The 13 rows are the 12 orders and, at position 12, the null loading row.
        assertNull(live().customerslist.get(12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, rows());
        // This is the same action a data push broadcasts. It reloads from the first page, back to
        // 10 rows.
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent("registrationComplete"));
        waitFor(() -> rows() == 10 && "# 1002".equals(row(1)));
        tap(1, Booking_LiveActivity.class, "1002", 0);
    }

    @Test
    public void completedListShowsNewestFirstAndOpensAnOrder() throws Exception {
        // Completed orders come newest first: 1017, then 1016.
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
        // The label is 1, the number of pending rows received.
        open("1", 2, "1", "# 1015");
        tap(0, Booking_PendingActivity.class, "1015", 2);
    }

    @Test
    public void theNextPageStartsAtTheRowsHeldAndPagingStops() throws Exception {
        open("1", 0, "12", "# 1001");
        scrollToEnd();
        waitFor(() -> rows() == 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second page continues at position 10 with 1011, so it starts after the rows already
        // held.
        assertEquals("1011", live().customerslist.get(10).getRequest_id());
        assertEquals("1012", live().customerslist.get(11).getRequest_id());
        // The page after the last one is empty: paging stays off.
        scrollToEnd();
        // Gives the back end time to answer the empty page. Afterwards isLoading stays true, which
        // keeps further scrolls from asking again.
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

    private static long requestThreads() {
        // Counts Volley's dispatcher threads. Each new request queue starts more of them, so an
        // unchanged count means sorting reuses the queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void eachSortItemSortsAscendingThenDescending() throws Exception {
        open("1", 0, "12", "# 1001");
        long threads = requestThreads();
        // The first tap on an item sorts ascending and the second descending, which moves a
        // different order to row 0.
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        waitFor(() -> "# 1012".equals(row(0)));
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        waitFor(() -> "# 1008".equals(row(0)));
        shadowOf(dashboard).clickMenuItem(R.id.action_road);
        waitFor(() -> "# 1001".equals(row(0)));
        // The newest-booking item keeps its own direction: its first tap sorts ascending too.
        shadowOf(dashboard).clickMenuItem(R.id.action_new);
        // The wait also checks the fragment's order field, because row 0 is already 1001 before
        // this tap.
        waitFor(() -> "# 1001".equals(row(0)) && live().order.equals("asc"));
        shadowOf(dashboard).clickMenuItem(R.id.action_new);
        waitFor(() -> "# 1012".equals(row(0)));
        assertEquals(threads, requestThreads());
    }

    /** The dashboard's list loads so far: each shows its progress dialog. */
    private long loads() {
        // Each load shows a progress dialog whose context wraps the dashboard, so the dialogs
        // count the loads.
        return ShadowDialog.getShownDialogs().stream()
                .filter(shown -> ((ContextWrapper) shown.getContext()).getBaseContext() == dashboard).count();
    }

    @Test
    public void aPushReloadsTheLiveListOnceAndItsOrderHoldsForTheNextPage() throws Exception {
        open("1", 0, "12", "# 1001");
        // After a full stop and restart, one push must still cause exactly one load.
        controller.pause().stop().restart().start().resume();
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        waitFor(() -> "# 1012".equals(row(0)));
        long dialogs = loads();
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent("registrationComplete"));
        // The reload puts 1001 first again, and the next page still continues at 1011.
        waitFor(() -> "# 1001".equals(row(0)));
        assertEquals(dialogs + 1, loads());
        scrollToEnd();
        waitFor(() -> rows() == 13);
        assertEquals("1011", live().customerslist.get(10).getRequest_id());
    }

    @Test
    public void aSortWhileTheLoadingRowIsShownKeepsEveryRowOfTheNewList() throws Exception {
        open("1", 0, "12", "# 1001");
        scrollToEnd();
        waitFor(() -> rows() == 13);
        shadowOf(dashboard).clickMenuItem(R.id.action_road);
        // The sort's new list has 10 rows. When the old loading row's delayed removal runs, it
        // must not take a real row, so row 9 is still 1010.
        waitFor(() -> rows() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(10, rows());
        assertEquals("1010", live().customerslist.get(9).getRequest_id());

        open("1", 4, "2", "# 1019");
        scrollToEnd();
        waitFor(() -> rows() == 3);
        // In the cancelled list as well, both orders remain once the loading row's removal has
        // run.
        shadowOf(dashboard).clickMenuItem(R.id.action_new);
        waitFor(() -> "# 1018".equals(row(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, rows());
    }

    @Test
    public void aFailedPageLetsTheNextScrollAskAgain() throws Exception {
        // The connection drops twice, so that the page fails even where the request is sent again.
        int[] drops = {0};
        // The count is 11 and the first page (limit=0 in the form) is ten orders. The next two
        // page requests are dropped, and the third gets order 3010.
        serve((call, form) -> {
            if (call.endsWith("Count")) {
                return ELEVEN;
            }
            if (form.contains("limit=0")) {
                return page(0, 10);
            }
            return drops[0]++ < 2 ? null : page(10, 11);
        });
        for (int route : new int[]{0, 3}) {
            // drops is shared by both routes, so it is reset before each one.
            drops[0] = 0;
            open("1", route, "11", "# 3000");
            // Each try scrolls up a little and then to the end, so the scroll listener fires
            // again. The wait passes only after the page holding 3010 has arrived.
            waitFor(() -> {
                list().scrollBy(0, -100);
                scrollToEnd();
                return rows() == 12;
            });
        }
    }

    @Test
    public void aReloadThatCannotBeReadLeavesNoRowsOfTheOldList() throws Exception {
        boolean[] broken = {false};
        // Once broken is set, lists are answered with text that can't be read as JSON.
        serve((call, form) -> call.endsWith("Count") ? ELEVEN : broken[0] ? "<html>" : page(0, 10));
        open("1", 3, "11", "# 3000");
        broken[0] = true;
        shadowOf(dashboard).clickMenuItem(R.id.action_area);
        // After the failed reload, no row is left, not even one of the old list.
        waitFor(() -> row(0) == null);
    }

    @Test
    public void aCountThatFailsAfterTheListIsLeftShowsNoToast() throws Exception {
        // Every call is dropped after a pause.
        serve((call, form) -> null);
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "1");
        dashboard = Robolectric.buildActivity(DashboardActivity.class, new Intent().putExtra("route", 3)).setup().get();
        // Switches away from the list through the view tagged "2" before the pending count fails.
        dashboard.getWindow().getDecorView().findViewWithTag("2").performClick();
        long end = System.currentTimeMillis() + 2000;
        // Pumps the looper for two seconds of wall time, well past the 300 ms drop.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aCountThatIsNotSuccessIsShownAsAToast() throws Exception {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "9");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // For driver 9, the count answer is not a success: its message is shown as a toast, and
        // the label stays 0.
        waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", count());
    }
}
