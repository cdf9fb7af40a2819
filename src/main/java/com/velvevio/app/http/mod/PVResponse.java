/*
 * Holds a status code and a Data object with one string, jsApiParameters; Data stays null when a
 * reply omits the data key.
 */
package com.velvevio.app.http.mod;

/** The "payvalidate" answer, filled by Gson. */
public class PVResponse {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String jsApiParameters;

        public String getJsApiParameters() {
            return jsApiParameters;
        }
    }
}
