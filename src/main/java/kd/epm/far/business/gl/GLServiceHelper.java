/*
 * Fetches general-ledger balances by sending a BalanceQueryParam, serialised to JSON text, to the
 * ledger's getBalance business service through the dispatch layer, then parsing the JSON reply
 * into a list of row maps. The elapsed time is logged on success. Any failure, including a reply
 * that does not parse, is logged and rethrown as a system-error KDException.
 */
package kd.epm.far.business.gl;

import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.JSONUtils;
import kd.epm.far.business.gl.dto.BalanceQueryParam;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class GLServiceHelper {
    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(GLServiceHelper.class);

    /**
     * Returns null when the service returns null. Otherwise each element of the returned list is
     * one row map decoded from the JSON array.
     */
    public static List<Map<String, Object>> getBalance(BalanceQueryParam param) {
        Long startTime = System.currentTimeMillis();
        try {
            // The only argument is param.toString(), which is BalanceQueryParam's JSON
            // serialisation of itself.
            String result = (String) DispatchServiceHelper.invokeBizService("fi",
                    "gl", "BalanceService", "getBalance",
                    new Object[]{param.toString()});
            log.info("getbalance time :" + (System.currentTimeMillis() - startTime));
            if (result == null) {
                return null;
            } else {
                return (List<Map<String, Object>>) JSONUtils.cast(result, List.class);
            }
        } catch (Exception e) {
            log.error("getbalance error :" + e.getMessage());
            throw new KDException(BosErrorCode.systemError,e);
        }
    }
}
