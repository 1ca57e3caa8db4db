/*
 * Starts the scoring entry point in-process against three mock scored programs and a temporary
 * checksum file. It then checks the startup handshake and the counts that scoring prints to
 * standard output. The static setup runs once for all tests, so the mock queues and the server
 * port are shared, while each test reads only output captured during its own run.
 */
package com.alibaba.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class MultiEntryTest {
    /**
     * One mock per scored program; index i listens on port 8000 + i.
     */
    private static final MockWebServer[] SCORED = new MockWebServer[3];
    private static String port;

    @BeforeAll
    static void start() throws Exception {
        for (int i = 0; i < SCORED.length; i++) {
            SCORED[i] = new MockWebServer();
            // Two queued empty 200 responses per mock, one for /ready and one for /setParameter; a
            // third request would find the queue empty.
            SCORED[i].enqueue(new MockResponse());
            SCORED[i].enqueue(new MockResponse());
            SCORED[i].start(8000 + i);
        }
        Path checkSums = Files.createTempFile("checkSum", ".data");
        // Six expected entries on the first line; the test expecting a miss count of 6 for an
        // empty result shows the second line adds none.
        Files.writeString(checkSums, "{\"t1\":\"a1\",\"t2\":\"b2\",\"t3\":\"c3\",\"t4\":\"d4\",\"t5\":\"e5\",\"t6\":\"f6\"}\nignored\n");
        // Port 0 lets the OS pick a free port; the socket closes before the application binds that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = String.valueOf(socket.getLocalPort());
        }
        System.setProperty("checkSumPath", checkSums.toString());
        System.setProperty("server.port", port);
        // The properties are set first so main sees them when it starts.
        MultiEntry.main(new String[0]);
    }

    @AfterAll
    static void stop() throws Exception {
        for (MockWebServer server : SCORED) {
            server.shutdown();
        }
    }

    @Test
    void startWaitsForReadyThenHandsOnThePort() throws Exception {
        for (MockWebServer server : SCORED) {
            // takeRequest blocks until the mock records a request, so reading in this order checks
            // that /ready arrived before /setParameter.
            assertEquals("/ready", server.takeRequest().getPath());
            assertEquals("/setParameter?port=" + port, server.takeRequest().getPath());
        }
        assertTrue(StartingService.getStartTime() > 0);
    }

    @Test
    void scoreCountsRightWrongMissedAndExtra(CapturedOutput output) throws Exception {
        // t1 to t4 right (t2 in upper case), t5 wrong, t6 missed, t9 extra: (4-1-1-1)*100000
        assertEquals("suc", post("{\"t1\":\"a1\",\"t2\":\"B2\",\"t3\":\"c3\",\"t4\":\"d4\",\"t5\":\"xx\",\"t9\":\"z9\"}"));
        assertTrue(output.getOut().contains(
                "f1:100000, checkSumRightCount:4, checkSumWrongCount:1, checkSumMissCount:1, noErrorTracingCount:1"), output.getOut());
        assertTrue(output.getOut().contains("score:"));
    }

    @Test
    void scoreNeverGoesBelowZeroAndRejectsWhatIsNotJson(CapturedOutput output) throws Exception {
        assertEquals("suc", post("{}"));
        // (0-0-6-0)*100000 gives -600000, which is expected to print as 0.
        assertTrue(output.getOut().contains(
                "f1:0, checkSumRightCount:0, checkSumWrongCount:0, checkSumMissCount:6, noErrorTracingCount:0"), output.getOut());
        // Unparseable input is expected to answer fail.
        assertEquals("fail", post("not json"));
    }

    private static String post(String result) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/finished"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("result=" + URLEncoder.encode(result, StandardCharsets.UTF_8)))
                .build();
        // Returns only the body; the status code is not checked.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
