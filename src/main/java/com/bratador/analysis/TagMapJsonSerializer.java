/*
 * Builds by hand the JSON array string that MarkDataStore keeps in preferences, with one object
 * per map entry holding name, spot type, realTag and crossPage. Entries appear in the HashMap's
 * iteration order, which carries no meaning.
 */
package com.bratador.analysis;

import java.util.HashMap;
import java.util.Map;

class TagMapJsonSerializer {

    public static String toJsonString(HashMap<String, MarkBean> map) {

        StringBuffer jsonbuffer = new StringBuffer();
        String json = null;
        jsonbuffer = jsonbuffer.append("[");
        if (null != map && !map.isEmpty()) {
            for (Map.Entry<String, MarkBean> entry : map.entrySet()) {
                MarkBean mark = entry.getValue();
                jsonbuffer = jsonbuffer.append("{");
                jsonbuffer = jsonbuffer.append("\"" + "name" + "\"" + ":");
                jsonbuffer = jsonbuffer.append("\"" + escape(mark.getName()) + "\"");
                jsonbuffer = jsonbuffer.append(",");
                // spot_type_id is written without quotes or escaping, while name and real_tag go
                // through escape.
                jsonbuffer = jsonbuffer.append("\"" + "spot_type_id" + "\"" + ":").append(mark.getSpotTypeId());
                jsonbuffer = jsonbuffer.append(",");
                jsonbuffer = jsonbuffer.append("\"" + "real_tag" + "\"" + ":");
                jsonbuffer = jsonbuffer.append("\"" + escape(mark.getRealTag()) + "\"");
                jsonbuffer = jsonbuffer.append(",");
                jsonbuffer = jsonbuffer.append("\"" + "is_cross_page" + "\"" + ":");
                jsonbuffer = jsonbuffer.append("\"" + mark.getCrossPage() + "\"");
                jsonbuffer = jsonbuffer.append("}");
                // Every object is followed by a comma, so the last character is dropped before the
                // closing bracket.
                jsonbuffer = jsonbuffer.append(",");
            }
            String tagmapjson = jsonbuffer.toString();
            // 去掉多余的","
            json = tagmapjson.substring(0, tagmapjson.length() - 1) + "]";
        } else {
            json = jsonbuffer.toString();
        }
        return json;
    }

    /**
     * String.valueOf turns null into the text "null". Backslashes are doubled before quotes are
     * escaped, so the added backslashes are not doubled again; for example a"b becomes a\"b.
     */
    private static String escape(Object value) {
        String text = String.valueOf(value);
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
