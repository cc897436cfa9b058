/*
 * Shared contract for the processors that convert one formula parameter into DatasetDto fields
 * (process) and back into quoted formula text (toFormulaString), plus helpers for quoting and
 * escapes.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.Arrays;
import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public interface IParamProcessor {
    WatchLogger log = BcmLogFactory.getWatchLogInstance(true, IParamProcessor.class);
    /**
     * Structural characters that decoders drop unless they are escaped with a backslash.
     */
    List<String> SYSTEM_KEYS = Arrays.asList("{", "}", "[", "]", ".", ",", "\"", "*");
    /**
     * Single-character operators plus the only two-character combinations that checkNextOperateKey
     * accepts.
     */
    List<String> OPERATOR_KEYS = Arrays.asList("<", ">", "=", "<>", ">=", "<=", "%");

    void process(String param, DatasetDto dto);

    void toFormulaString(List<String> formulaParams, DatasetDto dto);

    default void beforeCheck(String paramStr) {
        // Any parameter not wrapped in double quotes is rejected with CODE_205.
        if (!checkParamStr(paramStr)) {
            throw new InvalidFormulaException(FormulaError.CODE_205.getCode(),FormulaError.CODE_205.getMsg());
        }
    }

    default boolean checkParamStr(String paramStr) {
        if (paramStr.startsWith("\"") && paramStr.endsWith("\"")) {
            return true;
        }
        return false;
    }

    default void addFormulaParams(List<String> formulaParams, String params) {
        // Every parameter is wrapped in quotes on the way out, so process accepts it again.
        formulaParams.add(String.format("\"%s\"", params));
    }

    default String removeDoubleQuotes(String paramStr) {
        // Removes at most one leading and one trailing quote.
        return paramStr.replaceAll("^\"|\"$", "");
    }

    default String resolveParam(String sourcekey) {
        // e.g. "a\,b" becomes a,b. A trailing lone backslash is kept.
        String sk = removeDoubleQuotes(sourcekey);
        StringBuilder sb = new StringBuilder();
        int len = sk.length();
        for (int i = 0; i < len; i++) {
            char c = sk.charAt(i);
            if (c == '\\' && i < len - 1) {
                i += 1;
                sb.append(sk.charAt(i));
            } else {
                sb.append(sk.charAt(i));
            }
        }
        return sb.toString();
    }
}
