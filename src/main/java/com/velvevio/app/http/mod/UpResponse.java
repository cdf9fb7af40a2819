/*
 * Holds a status code and a Data object with one string, validate_id, which the tests expect to be
 * sent on to payvalidate.
 */
package com.velvevio.app.http.mod;

/** The "payup" answer, filled by Gson. */
public class UpResponse {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String validate_id;

        public String getValidate_id() {
            return validate_id;
        }
    }
}
