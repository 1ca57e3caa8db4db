/*
 * Waits for three local services on ports 8000, 8001 and 8002 to answer GET /ready, records the
 * time of the first successful answer as the scoring start, and then has ParamController send this
 * service's port to them. That start time is static state, read later by ResultController when it
 * scores.
 */
package com.alibaba.scoring;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartingService {
    private final static OkHttpClient client = new OkHttpClient();

    private static long START_TIME = 0;

    public static long getStartTime() {
        return START_TIME;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(StartingService.class.getName());

    /**
     * Runs up to 120 rounds, and each round probes only the ports not yet confirmed; every probe
     * sleeps 500 ms, so the wait is bounded by about 180 s of sleep plus request time. If any port
     * answered, the port is sent; only when none did is a warning logged.
     */
    public static boolean checkStart() {
        boolean check8000 = false;
        boolean check8001 = false;
        boolean check8002 = false;

        for (int i = 0; i < 120; i++) {
            if(!check8000&&checkStart(8000)){
                check8000=true;
            }

            if(!check8001&&checkStart(8001)){
                check8001=true;
            }

            if(!check8002&&checkStart(8002)){
                check8002=true;
            }
            if(check8000&&check8001&&check8002){
                break;
            }

        }

        if(!check8000&&!check8001&&!check8002){
            LOGGER.warn("fail to start, because 'ready' interface is not ready, port 8000:"+check8000
                    +",port 8001:"+check8001
                    +",port 8002:"+check8001
            );
        }else{
            ParamController.sendParam();
        }
        return false;
    }

    /**
     * Returns true only for a successful HTTP status and false on network errors; the sleep in
     * finally runs on every outcome.
     */
    private static boolean checkStart(int port) {
        String url="http://localhost:"+port+"/ready";
        try {
            Request request=new Request.Builder().url(url).build();
            Call call=client.newCall(request);
            Response response=call.execute();
            if(response.isSuccessful()){
                // the first successful ready check marks the start of timing
                if(START_TIME==0){
                    START_TIME=System.currentTimeMillis();
                }
                LOGGER.warn("suc to call ready, url:"+url);
                response.close();
                return true;
            }else{
                response.close();
                return false;
            }
        }catch(Exception ex){
            LOGGER.warn("fail to call 'ready' interface , url:"+url);
            return false;
        }finally {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

}
