// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.util;

import org.json.JSONObject;

public class JSUtil {
    /** The value as a JavaScript string literal. */
    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }
}
