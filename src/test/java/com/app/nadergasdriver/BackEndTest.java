package com.app.nadergasdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.BaseClass;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests against the back-end stand-in of stubs/: it runs as a process, on a copy of its data, for
 * each test class, and the app is pointed at it, except where a test serves its own answers.
 * Waits on the main looper for the app's answers.
 */
public abstract class BackEndTest {
    private static Process process;
    private static Path data;
    private static String standIn;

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
                standIn = BaseClass.mainURL = "http://127.0.0.1:" + port + "/";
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

    private HttpServer canned;

    @After
    public void backToTheStandIn() {
        BaseClass.mainURL = standIn;
        if (canned != null) {
            canned.stop(0);
        }
    }

    /**
     * Answers the app in place of the stand-in with what answer gives for the call and its form;
     * for null it waits a moment and drops the connection.
     */
    protected void serve(BiFunction<String, String, String> answer) throws IOException {
        canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        canned.createContext("/", exchange -> {
            String call = exchange.getRequestURI().getPath();
            String reply = answer.apply(call.substring(call.lastIndexOf('/') + 1),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (reply == null) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            } else {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        canned.start();
        BaseClass.mainURL = "http://127.0.0.1:" + canned.getAddress().getPort() + "/";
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
