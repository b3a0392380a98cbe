package com.app.nadergasdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.BaseClass;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests against the back-end stand-in of stubs/: it runs as a process, on a copy of its data, for
 * each test class, and the app is pointed at it. Waits on the main looper for the app's answers.
 */
public abstract class BackEndTest {
    private static Process process;
    private static Path data;

    @BeforeClass
    public static void startBackEnd() throws IOException, InterruptedException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        data = Files.createTempFile("backend", ".tsv");
        Files.copy(Path.of("stubs/backend-data.tsv"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String java = ProcessHandle.current().info().command().orElse("java");
        process = new ProcessBuilder(java, "stubs/BackEnd.java", String.valueOf(port), data.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                BaseClass.mainURL = "http://127.0.0.1:" + port + "/";
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException("the back end did not start");
    }

    @AfterClass
    public static void stopBackEnd() throws IOException {
        process.destroy();
        Files.deleteIfExists(data);
    }

    /** The data file as the stand-in keeps it. */
    public static String data() throws IOException {
        return Files.readString(data);
    }

    /** The order number shown in a row of the screen's list, or null while that row isn't there. */
    public static String rowNumber(Activity screen, int recyclerId, int position) {
        RecyclerView list = screen.findViewById(recyclerId);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.txt_number)).getText().toString();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
