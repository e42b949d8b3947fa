/*
 * Parses the map an authorisation call returns: resultStatus is copied as is, and the result
 * string is split on & into key=value pairs, of which only result_code and auth_code are kept. A
 * field whose source is missing stays null.
 */
package org.cocos2dx.javascript;

import java.util.Map;

/**
 * An Alipay authorisation result: resultStatus, and inside result the pairs
 * result_code="200"&auth_code="..." ; removeBrackets drops the quotes around each value.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // For result_code="200"&auth_code="ab=c" with removeBrackets set, resultCode becomes 200
        // and authCode becomes ab=c, because only the first '=' splits a pair. A repeated key
        // keeps its last value.
        for (String pair : result.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = pair.substring(equals + 1);
            // The length check stops a lone quote, which both starts and ends with a quote, from
            // reaching substring(1, 0), which would throw.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, equals);
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
