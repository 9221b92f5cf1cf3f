// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.DHInterface;

import org.json.JSONArray;

/** An object the host adds to a runtime web view for the page's JavaScript. */
public interface IJsInterface {
    String exec(String service, String action, String jsonArrayStr);

    String exec(String service, String action, JSONArray array);

    void forceStop(String value);

    String prompt(String value1, String value2);
}
