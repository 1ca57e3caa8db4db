/*
 * Scores a submitted set of per-trace checksums against an expected set loaded from a file at
 * startup. initResultMap fills the shared static map once, before the web server starts, and the
 * /api/finished endpoint then reads it. The endpoint counts matches, mismatches, extras and
 * omissions, combines them with the time elapsed since StartingService's first ready response, and
 * logs the resulting score, answering only "suc" or "fail".
 */
package com.alibaba.scoring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class ResultController {
    /**
     * Stays null if initResultMap fails; after startup it is only read.
     */
    private static Map<String, String> RESULT_MAP = null;
    private static final Logger logger = LoggerFactory.getLogger(ResultController.class.getName());

    /**
     * Parses the result parameter as a JSON object mapping traceId to checksum; any Throwable
     * raised along the way is logged together with the input and returned as "fail".
     */
    @RequestMapping("/finished")
    public String finished(@RequestParam String result) {
        try {
            long endTime = System.currentTimeMillis();
            Map<String, String> checkSumMap = JSON.parseObject(result,
                    new TypeReference<Map<String, String>>(){});
            if(checkSumMap==null){
                logger.warn("fail to call /api/finished,msg: can't parse input to string map, input:"+result);
            }
            long checkSumRightCount=0;
            long checkSumWrongCount=0;
            long noErrorTracingCount=0;
            long checkSumMissCount=0;
            for(Map.Entry<String,String> entry:checkSumMap.entrySet()){
                String traceId=entry.getKey();
                if(RESULT_MAP.containsKey(traceId)){
                    String checkSum=RESULT_MAP.get(traceId);
                    // Checksums are compared ignoring case.
                    if(checkSum.equalsIgnoreCase(entry.getValue())){
                        checkSumRightCount++;
                    }else{
                        checkSumWrongCount++;
                        logger.warn("wrong checkSum, traceId:"+traceId+",expect:"+checkSum+",actual:"+entry.getValue());
                    }
                }else{
                    // Trace ids not in the expected set are counted as extras and later subtract
                    // from f1.
                    noErrorTracingCount++;
                }
            }
            // Right and wrong are only counted for expected keys, and submitted keys are unique,
            // so this is the number of expected ids never submitted; for example, 1000 expected,
            // 990 right and 5 wrong give 5 missing.
            checkSumMissCount=RESULT_MAP.size()-checkSumRightCount-checkSumWrongCount;

            if(checkSumMissCount>0){
                for(Map.Entry<String,String> entry:RESULT_MAP.entrySet()){
                    if(!checkSumMap.containsKey(entry.getKey())){
                        logger.warn("miss checkSum, traceId:"+entry.getKey()+",expect:"+entry.getValue());
                    }
                }
            }

            // Example: 990 right, 5 wrong, 2 extra and 5 missing give (990-5-2-5)*100000 =
            // 97800000.
            long f1=(checkSumRightCount-checkSumWrongCount-noErrorTracingCount-checkSumMissCount)*100000;

            if(f1<0){
                f1=0;
            }

            long time=endTime - StartingService.getStartTime();
            // Integer division by the elapsed milliseconds: 97800000 over 60000 ms scores 1630, so
            // the same f1 scores higher the faster the run.
            long score=f1/time;
            String totalOut=String.format("\nscore:%d\n",score);
            String f1Out=String.format("f1:%d, checkSumRightCount:%d, checkSumWrongCount:%d, checkSumMissCount:%d, noErrorTracingCount:%d\n",
                    f1,
                    checkSumRightCount,
                    checkSumWrongCount,
                    checkSumMissCount,
                    noErrorTracingCount
            );


            String timeOut=String.format("useTime:%d, startTime:%d, endTime:%d",
                    time,
                    StartingService.getStartTime(),
                    endTime
            );
            logger.warn(totalOut+f1Out+timeOut);
            return "suc";
        } catch (Throwable e) {
            logger.warn("fail to call /api/finished,msg:" + e.getMessage()+", input:"+result, e);
            return "fail";
        }

    }
    /**
     * Reads only the first line of the file named by the checkSumPath system property as a JSON
     * traceId-to-checksum map and copies it into a new ConcurrentHashMap; any exception is logged
     * rather than thrown.
     */
    public static void initResultMap() {
        try {
            String checkSumPath=System.getProperty("checkSumPath","/usr/local/src/checkSum.data");
            FileReader fr = new FileReader(checkSumPath);
            BufferedReader bf = new BufferedReader(fr);
            String json = bf.readLine();
            fr.close();
            Map<String, String> checkSumMap = JSON.parseObject(json,
                    new TypeReference<Map<String, String>>() {
                    });
            RESULT_MAP = new ConcurrentHashMap<>();
            RESULT_MAP.putAll(checkSumMap);
        } catch (Exception ex) {
            logger.warn("fail to init check sum Map",ex);
        }
    }
}
