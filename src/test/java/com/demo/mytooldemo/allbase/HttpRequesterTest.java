/*
 * Tests HttpRequester against a MockWebServer that is started on a free local port before each
 * test and shut down after it. The call helper queues one answer, points the request at the
 * server, and runs the main looper until the callback reports. It then returns the success flag
 * and result as one string. Checks cover GET, form POST, JSON POST, download to a file and
 * multipart upload. takeRequest then shows what was sent.
 */
package com.demo.mytooldemo.allbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.demo.mytooldemo.allbase.tool.HttpRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port; server.url() gives the address actually used.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Sends one request and returns "true:body" or "false:body" as the callback heard it. */
    private String call(HttpRequester.RequestParams params, String answer, int status) throws Exception {
        // The answer is queued before build(), since build() is what sends the request here.
        server.enqueue(new MockResponse().setResponseCode(status).setBody(answer));
        final AtomicReference<String> heard = new AtomicReference<>();
        params.setUrl(server.url("/api").toString())
                .setCallback((tag, success, result) -> heard.set(success + ":" + result))
                .build();
        // The callback is delivered through the main looper, so it is idled until the callback
        // fires or 10 seconds pass; on time-out null is returned and the test's assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (heard.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard.get();
    }

    @Test
    public void getSucceedsOnlyOn200() throws Exception {
        assertEquals("true:hello", call(new HttpRequester.RequestParams().setMethod("get"), "hello", 200));
        // A 404 reports failure but still passes the body on.
        assertEquals("false:gone", call(new HttpRequester.RequestParams().setMethod("get"), "gone", 404));
    }

    @Test
    public void postsSucceedWhenCodeIsTheExpectedOne() throws Exception {
        String ok = "{\"code\":200}";
        assertEquals("true:" + ok, call(new HttpRequester.RequestParams().setMethod("post")
                .addParam("name", "value"), ok, 200));
        // Form parameters go out URL-encoded as name=value.
        assertEquals("name=value", server.takeRequest().getBody().readUtf8());

        // A 200 response still counts as failure when the JSON code is not 200, so success depends
        // on the body.
        String bad = "{\"code\":500}";
        assertEquals("false:" + bad, call(new HttpRequester.RequestParams().setMethod("jsonPost")
                .setBody("{\"a\":1}"), bad, 200));
        // takeRequest returns requests in order; the first one was already taken above.
        assertEquals("{\"a\":1}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void downloadWritesTheTargetFileOnlyOn200() throws Exception {
        // The sub directory does not exist yet, so this passes only if the download creates parent
        // directories.
        File target = new File(Files.createTempDirectory("dl").toFile(), "sub/file.txt");
        // A successful download reports an empty result, since the body went to the file.
        assertEquals("true:", call(new HttpRequester.RequestParams().setMethod("getDownLoad")
                .setTargetFile(target), "file bytes", 200));
        assertEquals("file bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        File missing = new File(target.getParentFile(), "missing.txt");
        assertTrue(call(new HttpRequester.RequestParams().setMethod("getDownLoad")
                .setTargetFile(missing), "not found", 404).startsWith("false:"));
        // A 404 must not leave a file behind.
        assertFalse(missing.exists());
    }

    @Test
    public void uploadSendsFileAndParamsAsMultipart() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "upload me".getBytes("UTF-8"));
        String answer = call(new HttpRequester.RequestParams().setMethod("postFile")
                .setTargetFile(file).addParam("kind", "report"), "{\"success\":true}", 200);
        assertTrue(answer.startsWith("true:"));
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        // The file travels as a part named file carrying its content, next to the extra parameter.
        assertTrue(body.contains("name=\"file\"") && body.contains("upload me"));
        assertTrue(body.contains("name=\"kind\"") && body.contains("report"));
        // A 200 response whose JSON reports success as false is not reported as success.
        assertFalse(call(new HttpRequester.RequestParams().setMethod("postFile")
                .setTargetFile(file), "{\"success\":false}", 200).startsWith("true"));
    }
}
