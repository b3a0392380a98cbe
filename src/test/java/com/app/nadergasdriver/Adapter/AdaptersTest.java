/*
 * Binds each list adapter in a RecyclerView and reads the texts of its bound rows. A
 * ResetPasswordActivity serves only as the host context and window. show replaces the screen's
 * content with the new list and idles the main looper so that layout runs and view holders exist;
 * text then reads one view of the holder at a position. Taps are checked through the intents that
 * the host records.
 */
package com.app.nadergasdriver.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.Booking_PendingActivity;
import com.app.nadergasdriver.Activity.ResetPasswordActivity;
import com.app.nadergasdriver.Model.FragmentModel;
import com.app.nadergasdriver.Model.LocationModel;
import com.app.nadergasdriver.Model.NotificationModel;
import com.app.nadergasdriver.Model.StatusModel;
import com.app.nadergasdriver.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The adapters of the other screens, each in a RecyclerView of a screen of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host activity.
     */
    private final Activity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        // Without idling, the list has not been laid out yet and findViewHolderForAdapterPosition
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Only laid-out positions have a holder; the lists here are short enough to fit on screen.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachAdapterBindsItsRows() {
        List<StatusModel> statuses = List.of(new StatusModel("1", "Gas cylinder", "Refill", "4"),
                new StatusModel("2", "Regulator", "Accessory", "1"));
        // Both status adapters take the same models. Row 1 shows the model's second field in
        // txt_weight, its third in txt_type and its fourth in txt_count.
        for (RecyclerView.Adapter<?> adapter : List.of(new DailyStatusAdapter(screen, statuses), new MonthlyStatusAdapter(screen, statuses))) {
            RecyclerView list = show(adapter);
            assertEquals("Accessory", text(list, 1, R.id.txt_type));
            assertEquals("Regulator", text(list, 1, R.id.txt_weight));
            assertEquals("1", text(list, 1, R.id.txt_count));
        }

        RecyclerView notifications = show(new NotificationAdapter(screen, List.of(
                new NotificationModel("# 1001", "Manama"), new NotificationModel("# 1002", "Riffa"))));
        assertEquals("# 1002", text(notifications, 1, R.id.txt_order_number));
        assertEquals("Riffa", text(notifications, 1, R.id.txt_address));

        RecyclerView locations = show(new LocationAdapter(screen, List.of(
                new LocationModel("Manama", List.of("301", "302")), new LocationModel("Riffa", List.of("901", "902", "903")))));
        assertEquals("Riffa", text(locations, 1, R.id.txt_blockname));
        // Each location row holds its own horizontal list of block numbers. Row 1 has three
        // blocks, and the last one is 903.
        RecyclerView blocks = locations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_locations);
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) blocks.getLayoutManager()).getOrientation());
        assertEquals(3, blocks.getAdapter().getItemCount());
        assertEquals("903", text(blocks, 2, R.id.txt_block));

        RecyclerView bookings = show(new FragmentAdapter(screen, List.of(
                new FragmentModel("", "1", "Ali Hassan", null, "1013", "tomorrow", "Manama", "300", "Sub 1", "1", "1", "100", "2026-12-13", "10:24:00", "علي حسن", ""),
                new FragmentModel("", "1", "Sara Ahmed", null, "1015", "pending", "Riffa", "337", "Sub 2", "54", "2", "101", "2026-12-15", "12:38:00", "سارة أحمد", ""))));
        // The name line joins the Latin and Arabic names with two spaces.
        assertEquals("Sara Ahmed  سارة أحمد", text(bookings, 1, R.id.txt_name));
        // The address is built from the model's 11th, 12th, 10th, 8th and 7th arguments, in that
        // order. For this row that gives 2, 101, 54, 337 and the area name. The result is trimmed
        // because the text carries padding.
        assertEquals("F - 2, Bg - 101, Rd - 54, Bk - 337, A - Riffa", text(bookings, 1, R.id.txt_house).trim());
        assertEquals("# 1015", text(bookings, 1, R.id.txt_number));
        // Tapping the pending row starts Booking_PendingActivity with request id 1015 and route 2,
        // and the host finishes.
        bookings.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linearlayout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Booking_PendingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1015", next.getStringExtra("request_id"));
        assertEquals(2, next.getIntExtra("route", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReusedBookingRowShowsTheLabelOfItsOwnList() {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(screen, List.of(
                new FragmentModel("", "1", "Sara Ahmed", null, "1018", "cancelled", "Hamad Town", "929", "Sub 3", "902", "18", "117", "2026-12-16", "", "سارة أحمد", ""),
                new FragmentModel("", "1", "Ali Hassan", null, "1001", "live", "Manama", "300", "Sub 1", "1", "1", "100", "2026-12-01", "08:00:00", "علي حسن", "")));
        // One holder is bound twice, as RecyclerView does when it reuses a row. The label must be
        // rewritten for each row rather than kept from the cancelled one.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(show(adapter), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Cancelled Date & Time  :  ", ((TextView) row.itemView.findViewById(R.id.lbl_book)).getText().toString());
        adapter.onBindViewHolder(row, 1);
        assertEquals("Booked Date & Time : ", ((TextView) row.itemView.findViewById(R.id.lbl_book)).getText().toString());
        // The booked date is shown reordered as day-month-year, followed by the time.
        assertEquals("01-12-2026 08:00:00", ((TextView) row.itemView.findViewById(R.id.txt_booked)).getText().toString());
    }
}
