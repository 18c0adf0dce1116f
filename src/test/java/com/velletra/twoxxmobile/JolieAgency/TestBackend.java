/*
 * Helpers shared by the app tests. start writes the events data to a file and runs WebService on
 * it; call sends one request from outside the app; waitFor runs the main looper until a condition
 * holds. Every caller of start stops the service in an @After method or a finally block.
 */
package com.velletra.twoxxmobile.JolieAgency;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.WebService;

/** Starts the stand-in web service where the app's URLs lead, and waits for the app's answers. */
public class TestBackend {

    /**
     * Two venues and two events; event 9 points at venue 2, and its description is entity-escaped
     * twice, so one round of decoding still leaves HTML escapes.
     */
    public static final String EVENTS = "{\"venues\": ["
            + "{\"id\": 1, \"name\": \"Grand Hall\", \"url\": \"http://hall.example\", \"street\": \"12 Rue de la Paix\", \"zip\": \"75002\", \"city\": \"Paris\", \"state\": \"IDF\", \"country\": \"France\"},"
            + "{\"id\": 2, \"name\": \"Pier 54\", \"url\": \"http://pier.example\", \"street\": \"54 Hudson St\", \"zip\": \"10014\", \"city\": \"New York\", \"state\": \"NY\", \"country\": \"USA\"}],"
            + "\"events\": ["
            + "{\"id\": 7, \"title\": \"Spring Casting\", \"date\": \"2027-03-12\", \"time\": \"10:00\", \"category\": \"Casting\", \"venueId\": 1, \"description\": \"Open\"},"
            + "{\"id\": 9, \"title\": \"Summer Show\", \"date\": \"2027-06-20\", \"time\": \"19:30\", \"category\": \"Show\", \"venueId\": 2, \"description\": \"&lt;b&gt;Runway &amp;amp; party&lt;/b&gt;\"}]}";

    public static WebService start(File folder, String eventsJson) throws Exception {
        File data = new File(folder, "events.json");
        Files.write(data.toPath(), eventsJson.getBytes(StandardCharsets.UTF_8));
        WebService service = new WebService(data);
        // Port 80, the HTTP default, so URLs that give no port reach it.
        service.start(80);
        return service;
    }

    /** Sends one request to the web service, as a device other than this one would. */
    public static void call(String url) throws Exception {
        // Opening and closing the stream is enough: the request is sent and the body is left
        // unread.
        new URL(url).openStream().close();
    }

    /** Runs the main looper, where the app's callbacks arrive, until done holds or 10 s pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms make the 10 s limit; the condition is checked before each sleep, so
        // one that already holds returns at once.
        for (int ii = 0; ii < 400 && !done.getAsBoolean(); ii++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turns a timeout into a failed assertion rather than letting the test pass.
        assertTrue(done.getAsBoolean());
    }
}
