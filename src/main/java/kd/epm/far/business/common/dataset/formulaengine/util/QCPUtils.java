/*
 * Maps between the signs written in formula text (keys) and the operators stored with filters
 * (values), in both directions.
 */
package kd.epm.far.business.common.dataset.formulaengine.util;

import java.util.HashMap;
import java.util.Map;

public class QCPUtils {
    private static final Map<String, String> signs = new HashMap<String, String>() {
        {
            put("=", "=");
            put(">", ">");
            put("<", "<");
            put(">=", ">=");
            put("<=", "<=");
            put("<>", "!=");
            put("%", "like");
            put("", "in");
            put("in", "in");

        }
    };

    public static String getSigns(String key) {
       // A sign that is not in the table returns null.
       return signs.get(key);
    }

    public static String getSignByKd(String key){
        // The reverse lookup scans the values and falls back to "=" when nothing matches. "in" is
        // the value for both "" and "in", so which key comes back depends on HashMap iteration
        // order.
        String signKey = "=";
        for (Map.Entry<String, String> entry : signs.entrySet()) {
            String value = entry.getValue();
            if(value.equals(key)){
                signKey = entry.getKey();
                break;
            }
        }
        return signKey;
    }
}
