package pl.lorriro.zielone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import pl.lorriro.zielone.library.SPUser;

/**
 * stubs/ApiStub.java started as the README starts it, on a free port, with its own upload folder;
 * as a class rule, for the tests of one class.
 */
public final class ApiStubProcess extends ExternalResource {
    public Process process;
    public Path uploads;
    public String host;

    @Override
    public void before() throws IOException {
        uploads = Files.createTempDirectory("uploads");
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ApiStub.java", "0", "target/localhost.p12", uploads.toString())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("https://localhost:")) {
            throw new IOException("the API stub did not start: " + line);
        }
        host = line.replaceAll(".*https://(localhost:\\d+)/.*", "$1");
    }

    /** Stores the host as the settings screen does. */
    public void storeHost() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(SPUser.APP_USER_HOST, host).commit();
    }

    @Override
    public void after() {
        process.destroy();
    }

    /** Runs the main looper until done holds: AsyncTask and Volley answer there. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 15_000);
    }

    public static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
