/*
 * Drives the password reset flow through the real screens against the back end that BackEndTest
 * starts. A phone number is submitted, and the OTP that the app shows as a toast is read back and
 * typed into four single-digit boxes. The new-password screen then stores the password, which the
 * back end's data file shows. The back-end data is copied once for the whole class, so these tests
 * touch driver 1 and driver 2 in ways that don't depend on the order they run in: driver 2's
 * password is only ever checked, never changed.
 */
package com.app.nadergasdriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.nadergasdriver.BackEndTest;
import com.app.nadergasdriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Password reset by phone and OTP, then a new password, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends BackEndTest {

    private ResetPasswordActivity reset;
    /**
     * These are the four OTP boxes in entry order. typeOtp indexes this array by digit position,
     * so it handles at most four digits.
     */
    private final int[] boxes = {R.id.editext, R.id.editext1, R.id.editext2, R.id.editext3};

    @Before
    public void openResetScreen() {
        // Clears the toasts left by earlier tests. submit waits for the latest toast to be
        // non-null, so a leftover toast would end that wait before the app's answer arrived.
        ShadowToast.reset();
        reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    private EditText field(int id) {
        return reset.findViewById(id);
    }

    /** Submits the number and returns the OTP it shows. */
    private String submit(String mobile) throws Exception {
        // The back end answers asynchronously and the app shows the result as a toast, so the wait
        // pumps the main looper until one appears. For an unknown number, the toast holds the
        // refusal text instead of an OTP.
        field(R.id.txt_phonenumber).setText(mobile);
        reset.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void typeOtp(String otp) {
        // Puts one character in each box, in order, before tapping the OTP button.
        for (int i = 0; i < otp.length(); i++) {
            field(boxes[i]).setText(otp.substring(i, i + 1));
        }
        reset.findViewById(R.id.btn_otp).performClick();
    }

    @Test
    public void aRegisteredNumberAndItsOtpOpenTheNewPasswordScreen() throws Exception {
        // This is driver 1's registered number. The toast must be exactly four digits.
        String otp = submit("36001001");
        assertTrue(otp.matches("\\d{4}"));
        assertTrue(field(R.id.editext).hasFocus());
        // After box i gets its digit, focus must have moved on to box i+1. The last box is filled
        // outside the loop because it has no box after it.
        for (int i = 0; i < 3; i++) {
            field(boxes[i]).setText(otp.substring(i, i + 1));
            assertTrue(field(boxes[i + 1]).hasFocus());
        }
        field(R.id.editext3).setText(otp.substring(3));
        reset.findViewById(R.id.btn_otp).performClick();
        // A correct OTP starts the new-password screen with the driver's id as an extra, and the
        // reset screen finishes itself.
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(EnterNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("UserId"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void aNewPasswordIsStoredAndTheDriversListsOpen() throws Exception {
        // Opens the second screen directly, with the extra that the reset screen would pass.
        EnterNewPasswordActivity screen = Robolectric.buildActivity(EnterNewPasswordActivity.class,
                new Intent().putExtra("UserId", "1")).setup().get();
        ((EditText) screen.findViewById(R.id.txt_password)).setText("gas2026");
        ((EditText) screen.findViewById(R.id.txt_confirmpassword)).setText("gas2026");
        screen.findViewById(R.id.btn_submit).performClick();
        // The save goes to the back end asynchronously. The screen finishing marks that its answer
        // has been handled.
        waitFor(() -> screen.isFinishing());
        // Driver 1's tab-separated row now carries the new password, and the id is kept in shared
        // preferences for later launches.
        assertTrue(data().contains("driver\t1\t36001001\tgas2026\n"));
        assertEquals("1", new BaseClass().getSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The intent the screen started is replayed into a dashboard, whose first row must be
        // order 1001, driver 1's first live order.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        waitFor(() -> "# 1001".equals(rowNumber(dashboard, R.id.recyclerview_fragment, 0)));
    }

    @Test
    public void aShortOrUnknownNumberIsRefused() throws Exception {
        // Seven digits are refused locally: the field shows an error and no request is sent, so no
        // toast appears.
        field(R.id.txt_phonenumber).setText("3600100");
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter valid phone number", field(R.id.txt_phonenumber).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A well-formed number that the back end doesn't know gets the refusal text back as its
        // toast.
        assertEquals("Mobile number not registered", submit("39999999"));
    }

    @Test
    public void anEmptyOrWrongOtpIsRefused() throws Exception {
        // This is driver 2's number. Only the OTP is requested here; nothing is stored.
        String otp = submit("36002002");
        reset.findViewById(R.id.btn_otp).performClick();
        assertEquals("Please enter otp", ShadowToast.getTextOfLatestToast());

        // Picks a wrong OTP that surely differs from the real one: 0000, unless the real OTP is
        // 0000, in which case 1111.
        typeOtp(otp.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid otp", ShadowToast.getTextOfLatestToast());
        // A wrong OTP empties all four boxes.
        for (int box : boxes) {
            assertEquals("", field(box).getText().toString());
        }
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void unmatchedPasswordsAreRefused() throws Exception {
        EnterNewPasswordActivity screen = Robolectric.buildActivity(EnterNewPasswordActivity.class,
                new Intent().putExtra("UserId", "2")).setup().get();
        EditText confirm = screen.findViewById(R.id.txt_confirmpassword);
        ((EditText) screen.findViewById(R.id.txt_password)).setText("gas2026");
        confirm.setText("gas2027");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Passwords do not match", confirm.getError().toString());
        // There is no event to wait for when no request should be sent, so the test sleeps briefly
        // and then checks that driver 2's row still holds its original password.
        Thread.sleep(300);
        assertTrue(data().contains("driver\t2\t36002002\tsecret2\n"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
