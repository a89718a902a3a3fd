/*
 * Object for a WebView JavaScript bridge: postDataToMobile parses a query-string-like payload into
 * a map and passes it, with the context stored at construction, to SjkAgent.postJsData.
 */
package com.bratador.analysis;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

public class App2JavaScript {
    Context context;
    public App2JavaScript(Context context){
        this.context = context;
    }
    @JavascriptInterface
    public void postDataToMobile(String data) {
        try {
            Logger.logDebug(App2JavaScript.class, "App2JavaScript : postDataToMobile = " + data);
            HashMap<String, String> jsdata = new HashMap<String, String>();

            // A null data argument throws here, and the catch block below logs it.
            if (data.isEmpty()) {
                Logger.logDebug(App2JavaScript.class, "js post data is " + "empty  string");
            } else {
                String[] strArr = data.split("&");
                // String.split drops trailing empty strings, so this branch is reached when the
                // payload holds only separators. For example, "&&" splits to an empty array.
                if(strArr.length <=0){
                    Logger.logDebug(App2JavaScript.class, "js post data is " + "empty  array");
                } else {
                    for (String item : strArr) {
                        // Worked example: "a=1&b&c=2=3" gives {a="1", b="", c="2"}. Text after a
                        // second '=' is dropped, and a repeated key overwrites the earlier value.
                        // An item of just "=" splits to length 0 and is skipped.
                        String[] row = item.split("=");
                        switch (row.length) {
                            case 0:
                                break;
                            case 1:
                                jsdata.put(row[0], "");
                                break;
                            default:
                                jsdata.put(row[0], row[1]);
                                break;
                        }
                        Logger.logDebug(App2JavaScript.class, "strArr1.length = " + row.length);
                    }
                    // This call happens even when every item was skipped and the map is empty.
                    SjkAgent.postJsData(context, jsdata);
                }
            }

        } catch (Exception ex) {
            Logger.logErrorWithException(App2JavaScript.class, "postDataToMobile", ex);
        }
    }
}
