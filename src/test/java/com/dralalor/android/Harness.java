package com.dralalor.android;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the API stand-in in stubs/ on api_base_url's port, waiting for the app's loads, and
 * the topic operations that FirebaseMessaging has queued.
 */
public class Harness {

    /** Starts stubs/ApiServer.java unless its port answers already; it stops with the test JVM. */
    public static void start() throws Exception {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        if (answers(port))
            return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java", String.valueOf(port))
                .redirectOutput(new File("target/api-stand-in.log")).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !answers(port); i++)
            Thread.sleep(100);
    }

    private static boolean answers(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (loads come back from background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /**
     * FirebaseMessaging's queue of topic operations, such as ",S!category_11,U!category_11", as
     * firebase-iid 20.0.1 keeps it: in a static store holding the first test's preferences.
     */
    public static String topicQueue() throws ReflectiveOperationException {
        Field store = FirebaseInstanceId.class.getDeclaredField("zzb");
        store.setAccessible(true);
        Object topics = store.get(null);
        Field preferences = topics.getClass().getDeclaredField("zza");
        preferences.setAccessible(true);
        return ((SharedPreferences) preferences.get(topics)).getString("topic_operation_queue", "");
    }
}
