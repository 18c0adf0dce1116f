/*
 * Each test gets its own HTTP server on a free local port. The server returns the same XML body
 * for every path, with status 200 only for /event.xml and 404 for anything else, so one body
 * covers both the success and the failure case. request() records each callback as a string and
 * runs the main looper until one arrives. assertParsed applies the same checks whether the parser
 * read a string or fetched the URL.
 */
package com.velletra.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velletra.twoxxmobile.JolieAgency.TestBackend;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WebServiceRequestHelper and XmlParser against a local server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * One element with two children: the first has an attribute and an escaped ampersand, so both
     * attribute lists and entity decoding are exercised.
     */
    private static final String XML = "<event><title lang=\"en\">Tom &amp; Jerry</title><city>Paris</city></event>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system choose a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = XML.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front as a fixed-length body; a 404 still carries the XML, but
            // the failure string leaves the body out.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/event.xml") ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // base ends with a slash, so tests append only the path.
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Each callback as "success|failure status body", with whether it came on the main thread. */
    private List<String> request(String url) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        new WebServiceRequestHelper(url, new WebServiceRequestHelper.Callback() {
            @Override
            public void onRequestFailure(int responseCode, String response) {
                calls.add("failure " + responseCode + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onRequestSuccess(int responseCode, String response) {
                calls.add("success " + responseCode + " " + (Looper.myLooper() == Looper.getMainLooper()) + " " + response);
            }
        }).postRequest();
        // The list stays empty until a callback runs on the main looper, which waitFor idles
        // between polls.
        TestBackend.waitFor(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void requestDeliversBodyOrStatusOnMainThread() throws Exception {
        // The main-thread flag is true in both results, so both callbacks ran on the main looper,
        // not on the request's own thread.
        assertEquals("[success 200 true " + XML + "]", request(base + "event.xml").toString());
        assertEquals("[failure 404 true]", request(base + "missing").toString());
    }

    private static void assertParsed(XmlParser parser) {
        parser.parse();
        // getTagsData has one entry per requested tag name, in request order; each pair is the tag
        // name and its decoded text, so &amp; comes back as a plain ampersand.
        assertArrayEquals(new String[]{"title", "Tom & Jerry"}, parser.getTagsData()[0].keyVals.get(0));
        assertArrayEquals(new String[]{"city", "Paris"}, parser.getTagsData()[1].keyVals.get(0));
        // Attributes use the same indexing: title carries lang=en, and city has an empty list
        // rather than a missing one.
        assertArrayEquals(new String[]{"lang", "en"}, parser.getAttributesData()[0].keyVals.get(0));
        assertTrue(parser.getAttributesData()[1].keyVals.isEmpty());
        // Raw data puts each tag's text followed by two newlines; only the start is checked, so
        // whatever follows is left open.
        assertTrue(parser.getRawData().startsWith("Tom & Jerry\n\nParis\n\n"));
    }

    @Test
    public void parsesTagsAndAttributesFromStringAndUrl() {
        XmlParser parser = new XmlParser();
        parser.initWithString(XML, new String[]{"title", "city"});
        assertParsed(parser);

        // A fresh parser, so nothing from the string parse carries over into the URL parse.
        parser = new XmlParser();
        parser.initWithUrl(base + "event.xml", new String[]{"title", "city"});
        assertParsed(parser);
    }
}
