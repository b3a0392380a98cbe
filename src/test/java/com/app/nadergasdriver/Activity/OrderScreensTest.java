/*
 * Drives each order detail screen in Robolectric by opening it with a "request_id" extra and
 * waiting until its order number shows. The complete and cancel helpers press a button, fill the
 * dialog that opens and wait for an expected Toast text. assertOrder then reads the served data to
 * check the order's stored state and reason, and backAt checks the dashboard route the screen
 * returns to. Before each test, driver "1" is stored and location permission is granted.
 */
package com.app.nadergasdriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.BackEndTest;
import com.app.nadergasdriver.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The order screens against the back-end stand-in's data for driver 1.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends BackEndTest {

    @Before
    public void signIn() {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "1");
        // Granted so the screens can register for location updates; one test revokes it for its
        // own run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Activity screen;

    /**
     * Returns only once the order number label matches, which shows the screen's order request has
     * answered. Every text check that follows relies on this wait.
     */
    private Activity open(Class<? extends Activity> screenClass, String requestId, String orderNumber) throws Exception {
        screen = Robolectric.buildActivity(screenClass, new Intent().putExtra("request_id", requestId)).setup().get();
        waitFor(() -> orderNumber.equals(text(R.id.txt_order_number)));
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the holder because RecyclerView binds rows only after its adapter arrives; a
     * position past the end of the list means the wait is never met.
     */
    private String productRow(int recyclerId, int position, int id) throws Exception {
        RecyclerView products = screen.findViewById(recyclerId);
        waitFor(() -> products.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) products.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A location fix, which comes only with the location permission. */
    private void locate() {
        // Without the permission, no fix is simulated, as on a device that never reports one.
        if (screen.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(26.2235);
        location.setLongitude(50.5876);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to listeners registered with this manager. Idling the looper lets the
        // screen handle it before any button press.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the screen went back to the dashboard at the route. */
    private void backAt(int route) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // after the last one checked.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of matching route 0.
        assertEquals(route, next.getIntExtra("route", -1));
        assertTrue(screen.isFinishing());
    }

    private void complete(String total, String toast) throws Exception {
        // Clears earlier Toasts so an identical earlier text cannot satisfy the wait below.
        ShadowToast.reset();
        locate();
        screen.findViewById(R.id.btn_deliver).performClick();
        Dialog collect = ShadowDialog.getLatestDialog();
        // The collect dialog must show "BD " plus the expected total before it is confirmed.
        assertEquals("BD " + total, ((TextView) collect.findViewById(R.id.txt_comment)).getText().toString());
        collect.findViewById(R.id.btn_complete).performClick();
        // The wait ends on the expected Toast, whether that text reports success or a failure.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the reason in the cancel dialog, types a comment and submits. */
    private void cancel(String reason, String comment, String toast) throws Exception {
        ShadowToast.reset();
        locate();
        screen.findViewById(R.id.btn_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // The seven reasons used by the shift test plus "Others" make 8 entries.
        assertEquals(8, spinner.getCount());
        for (int i = 0; i < spinner.getCount(); i++) {
            // If no entry matches, the selection stays unchanged, and the visibility check below
            // still decides only by the reason text.
            if (spinner.getItemAtPosition(i).equals(reason)) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run before the comment box's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View comments = dialog.findViewById(R.id.lin_comments);
        // Only "Others" shows the comment box. Text is typed for every reason, and other tests
        // check whether it is what gets stored.
        assertEquals(reason.equals("Others") ? View.VISIBLE : View.GONE, comments.getVisibility());
        ((EditText) dialog.findViewById(R.id.txt_cancel)).setText(comment);
        dialog.findViewById(R.id.btn_ordercancel).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Finds the line whose first cell is "order" and second cell is the id. Cell 4 must equal the
     * state and cell 20 the reason. The split limit of -1 keeps trailing empty cells, so cell 20
     * exists even when empty.
     */
    private static void assertOrder(String requestId, String state, String reason) throws Exception {
        for (String line : data().split("\n")) {
            String[] cells = line.split("\t", -1);
            if (cells[0].equals("order") && cells[1].equals(requestId)) {
                assertEquals(state, cells[4]);
                assertEquals(reason, cells[20]);
                return;
            }
        }
        // Reached only when no order line carries the id.
        throw new AssertionError("no order " + requestId);
    }

    @Test
    public void liveOrderShowsTheOrderAndGoesBackToTheLiveList() throws Exception {
        // Every label is compared in its exact displayed format, including the joined customer
        // names and the "BD" prices.
        open(Booking_LiveActivity.class, "1001", "1001");
        assertEquals("17 December, 2026", text(R.id.txt_date));
        assertEquals("01 December, 2026  08:00:00", text(R.id.txt_booking));
        assertEquals("Ali Hassan علي حسن", text(R.id.txt_customer));
        assertEquals("30001000", text(R.id.txt_phone));
        assertEquals("BD 5.750", text(R.id.txt_price));
        // trim accepts spaces around the address the screen builds.
        assertEquals("F - 1, Bg - 100, Rd - 1, Bk - 300, A - Manama", text(R.id.txt_address).trim());
        assertEquals("Gas cylinder", productRow(R.id.recyclerview_pending, 0, R.id.txt_pdtname));
        assertEquals("12kg", productRow(R.id.recyclerview_pending, 0, R.id.txt_weight));
        assertEquals("BD 3.250", productRow(R.id.recyclerview_pending, 1, R.id.txt_total));
        // Going back from a live order returns to route 0.
        screen.onBackPressed();
        backAt(0);
    }

    @Test
    public void liveOrderIsCompletedWithTheCollectedTotal() throws Exception {
        open(Booking_LiveActivity.class, "1002", "1002");
        complete("8.000", "Task complete successfully");
        backAt(0);
        // Completion stores no reason, so cell 20 stays empty.
        assertOrder("1002", "completed", "");
    }

    @Test
    public void liveOrderIsCancelledWithTheTypedReasonForOthers() throws Exception {
        open(Booking_LiveActivity.class, "1003", "1003");
        // With "Others", the typed text becomes the stored reason.
        cancel("Others", "Gate locked", "Task cancelled successfully");
        backAt(0);
        assertOrder("1003", "cancelled", "Gate locked");
    }

    @Test
    public void fourReasonsShiftTheOrderToTheNextDayAndTheOthersCancelIt() throws Exception {
        String[] shift = {"Door closed", "No money", "No parking", "Nobody"};
        String[] cancelled = {"Already received", "Not interested", "Cancel"};
        // Orders 1005 to 1008 are shifted and 1009 to 1011 cancelled. order++ moves to the next id
        // only after that order's check.
        int order = 1005;
        for (String reason : shift) {
            open(Booking_LiveActivity.class, String.valueOf(order), String.valueOf(order));
            // For these reasons the typed comment is not stored; the reason text itself is.
            cancel(reason, "typed text is not sent", "Order is shifted to next day");
            assertOrder(String.valueOf(order++), "tomorrow", reason);
        }
        for (String reason : cancelled) {
            open(Booking_LiveActivity.class, String.valueOf(order), String.valueOf(order));
            cancel(reason, "typed text is not sent", "Task cancelled successfully");
            assertOrder(String.valueOf(order++), "cancelled", reason);
        }
    }

    @Test
    public void aFailedAnswerKeepsTheScreenWithItsToast() throws Exception {
        // With driver "2" stored, both actions get the failure message as their Toast. The screen
        // stays open and order 1004 stays live.
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "2");
        open(Booking_LiveActivity.class, "1004", "1004");
        complete("5.000", "Invalid username or password");
        cancel("Door closed", "", "Invalid username or password");
        assertFalse(screen.isFinishing());
        assertOrder("1004", "live", "");
    }

    @Test
    public void ordersAreCompletedAndShiftedBeforeAnyLocationFix() throws Exception {
        // Denies location and nulls the screens' static coordinates, which would otherwise carry
        // over from earlier tests in the same run. Both actions must then succeed with no fix at
        // all.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Booking_LiveActivity.latitude = Booking_LiveActivity.longitude = null;
        Booking_TomorrowActivity.latitude = Booking_TomorrowActivity.longitude = null;
        open(Booking_LiveActivity.class, "1012", "1012");
        complete("6.500", "Task complete successfully");
        assertOrder("1012", "completed", "");
        open(Booking_TomorrowActivity.class, "1014", "1014");
        cancel("Door closed", "", "Order is shifted to next day");
        assertOrder("1014", "tomorrow", "Door closed");
    }

    @Test
    public void locationUpdatesStopWithTheScreen() throws Exception {
        // For both screens that track location, exactly one network-provider request must exist
        // while the screen lives, and none after destroy.
        for (Class<? extends Activity> screenClass : List.of(Booking_LiveActivity.class, Booking_TomorrowActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass,
                    new Intent().putExtra("request_id", "1013")).setup();
            screen = controller.get();
            waitFor(() -> "1013".equals(text(R.id.txt_order_number)));
            LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
            assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
            controller.destroy();
            assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        }
    }

    @Test
    public void tomorrowOrderShowsCompletesShiftsAndGoesBackToItsList() throws Exception {
        // A tomorrow order is completed, a second one shifted, and that second one reopened.
        open(Booking_TomorrowActivity.class, "1013", "1013");
        assertEquals("Tomorrow", text(R.id.toolbar_title));
        assertEquals("13 December, 2026  10:24:00", text(R.id.txt_completed_date));
        assertEquals("tomorrow", text(R.id.txt_status));
        assertEquals("Gas cylinder", productRow(R.id.recyclerview_completed, 0, R.id.txt_pdtname));
        complete("5.750", "Task complete successfully");
        // Completing from the tomorrow screen returns to route 0, not to the tomorrow list.
        backAt(0);
        assertOrder("1013", "completed", "");

        // 1014 keeps the state tomorrow after this shift, so it can be opened on this screen again
        // below.
        open(Booking_TomorrowActivity.class, "1014", "1014");
        cancel("Nobody", "", "Order is shifted to next day");
        assertOrder("1014", "tomorrow", "Nobody");

        open(Booking_TomorrowActivity.class, "1014", "1014");
        screen.onBackPressed();
        // Plain back from the tomorrow screen returns to route 1.
        backAt(1);
    }

    @Test
    public void pendingOrderShowsTheOrderAndGoesBackToItsList() throws Exception {
        open(Booking_PendingActivity.class, "1015", "1015");
        assertEquals("Pending", text(R.id.toolbar_title));
        assertEquals("15 December, 2026  12:38:00", text(R.id.txt_completed_date));
        assertEquals("BD 3.250", productRow(R.id.recyclerview_completed, 0, R.id.txt_total));
        screen.onBackPressed();
        // Going back from a pending order returns to route 2.
        backAt(2);
    }

    @Test
    public void completedOrderShowsCommentsAndCompletionAndGoesBackToItsList() throws Exception {
        open(Booking_CompletedActivity.class, "1016", "1016");
        assertEquals("Paid cash", text(R.id.txt_comments));
        assertEquals("16 December, 2026 10:15:00", text(R.id.txt_completed_date));
        screen.onBackPressed();
        // Going back from a completed order returns to route 3.
        backAt(3);
    }

    @Test
    public void cancelledOrderShowsTheReasonAndCancellationAndGoesBackToItsList() throws Exception {
        open(Booking_CancelledActivity.class, "1018", "1018");
        assertEquals("Not interested", text(R.id.txt_cancelledreason));
        assertEquals("16 December, 2026 09:05:00", text(R.id.txt_cancelled));
        ((Booking_CancelledActivity) screen).backClick(null);
        backAt(4);
    }

    @Test
    public void anEmptyRequestListShowsNoDataAvailable() throws Exception {
        // The given answer returns the same body whatever the call or form: a success whose
        // "request" array is empty.
        serve((call, form) -> "{\"message\":\"success\",\"request\":[]}");
        screen = Robolectric.buildActivity(Booking_CompletedActivity.class, new Intent().putExtra("request_id", "1016")).setup().get();
        // No order number is awaited here, since no order is loaded; only the Toast is checked.
        waitFor(() -> "No Data Available.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
