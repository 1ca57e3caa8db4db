/*
 * Tells each local service on ports 8000, 8001 and 8002 which port this process serves on, by
 * calling its /setParameter endpoint with the server.port system property (default 8080), the same
 * value MultiEntry passes to Spring.
 */
package com.alibaba.scoring;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamController {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResultController.class.getName());
    private final static OkHttpClient client = new OkHttpClient();

    public static void sendParam() {
        sendPort(new int[]{8000, 8001, 8002});

    }

    private static boolean sendPort(int[] ports) {
        String serverPort=System.getProperty("server.port","8080");

        for (int port : ports) {
            // up to 10 attempts per port; on success move on to the next port
            for (int i = 0; i < 10; i++) {
                String url = "http://localhost:" + port + "/setParameter?port="+serverPort;
                try {
                    Request request=new Request.Builder().url(url).build();
                    Call call=client.newCall(request);
                    // Any failure, whether an unsuccessful HTTP status or a thrown error, is
                    // logged and retried until the ten attempts run out, after which the outer
                    // loop moves on to the next port with no further action.
                    Response response=call.execute();
                    if (response.isSuccessful()) {
                        LOGGER.warn("success to call  setParameter, url: " + url);
                        response.close();
                        break;
                    } else {
                        LOGGER.warn("fail to call  setParameter, url: " + url + ", msg:" + response.message());
                        response.close();
                    }
                } catch (Throwable e) {
                    LOGGER.warn("fail to call  setParameter, url: " + url);
                } finally {
                    // The 100 ms pause also runs after a success, because finally executes before
                    // the break leaves the loop.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        return false;

    }
}
