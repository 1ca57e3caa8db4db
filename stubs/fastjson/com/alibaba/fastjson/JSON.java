// Stand-in for the fastjson library: only the member this project calls, handing on to Jackson.
package com.alibaba.fastjson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

public class JSON {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T parseObject(String text, TypeReference<T> type) {
        try {
            return MAPPER.readValue(text, type);
        } catch (JsonProcessingException e) {
            // Text that is not JSON throws UncheckedIOException here, unlike fastjson, which
            // throws JSONException.
            throw new UncheckedIOException(e);
        }
    }
}
