/*
 * Parses a JSON response string with fastjson. Only when its "code" field is 200 does it convert
 * data.result, as one object or as a list, or data.other, to the requested class. Any other code
 * or a parse error returns null, and exceptions are printed rather than thrown.
 */
package com.prilavia.academy.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 解析json
 */

public class JsonResultUtils {
    public static <T> T parseResult(String data, Class<T> clz) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // A missing "code" gives a null Integer, and unboxing it throws. That case also ends
            // in the catch and returns null.
            if(jsonObject.getInteger("code") == 200) {
                JSONObject json = jsonObject.getJSONObject("data");
                return json.getObject("result", clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> List<T> parseResultList(String data,Class<T> clz){
        try {
            JSONObject jsonObject =JSONObject.parseObject(data);
            if(jsonObject.getInteger("code")==200) {
                JSONObject json = jsonObject.getJSONObject("data");
                JSONArray array = json.getJSONArray("result");
                return array.toJavaList(clz);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;

    }
    public static <T> T parseOtherResult(String data, Class<T> clz) {
        try {
            JSONObject jsonObject =JSONObject.parseObject(data);
            if(jsonObject.getInteger("code")==200) {
                JSONObject json = jsonObject.getJSONObject("data");
                return json.getObject("other", clz);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }
}
