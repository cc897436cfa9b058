/*
 * Loads three packaged prompt SQL scripts into the aidb route, then runs the inherited large-text
 * upgrade. The prompt step and the inherited step both report results, and excute merges them.
 * Each script is attempted even when an earlier one fails. Every failure adds its message to one
 * combined error string.
 */
package kd.epm.far.business.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.epbs.business.upgrade.AbstractLargeTextUpgradeService;
import kd.epm.epbs.common.elasticsearch.ESUtils;
import kd.epm.epbs.common.util.EpbsOperationResult;
import kd.epm.epbs.common.util.ThrowableHelper;

public class FidmGptLargeTextUpgradeService extends AbstractLargeTextUpgradeService {

    private static final Log log = LogFactory.getLog(FidmGptLargeTextUpgradeService.class);

    public String getFileListPath() {
        return "fidm/preinsdata/xml/FidmGptLargeTextUpgradeService.txt";
    }

    public ClassLoader getClassLoader() {
        return FidmGptLargeTextUpgradeService.class.getClassLoader();
    }

    @Override
    public EpbsOperationResult excute() {
        EpbsOperationResult result1 = excuteSource();
        EpbsOperationResult result2 = super.excute();
        // Success only when both steps succeed; otherwise the two messages are joined in order,
        // prompt step first.
        if (result1.isSuccess() && result2.isSuccess()){
            return new EpbsOperationResult();
        }else {
            return new EpbsOperationResult(false, result1.getMsg() +
                    result2.getMsg());
        }
    }

    protected EpbsOperationResult excuteSource() {
        // Collects one entry per failed script, with a null message written as empty text and each
        // entry ending in ";". For example, if only the second script meets a missing table, the
        // text is "table 't_gai_prompt' not exists!;".
        StringBuilder erorr = new StringBuilder();
        EpbsOperationResult first = excuteSinglgeForAI(
                "fidm/preinsdata/kd_gai_prompt_t_gai_prompt_8.0.0.0_250908115101.sql");
        if (!first.isSuccess()){
            erorr.append(first.getMsg() == null ? "" : first.getMsg()).append(";");
        }
        EpbsOperationResult second = excuteSinglgeForAI(
                "fidm/preinsdata/kd_gai_prompt_t_gai_prompt_8.0.0.0_250908115102.sql");
        if (!second.isSuccess()){
            erorr.append(second.getMsg() == null ? "" : second.getMsg()).append(";");
        }
        EpbsOperationResult third = excuteSinglgeForAI(
                "fidm/preinsdata/kd_gai_prompt_t_gai_prompt_8.0.0.0_250908115103.sql");
        if (!third.isSuccess()){
            erorr.append(third.getMsg() == null ? "" : third.getMsg()).append(";");
        }

        // Any failure leaves at least ";" behind, so a non-empty builder always means at least one
        // script failed.
        if (erorr.length() > 0){
            return new EpbsOperationResult(false, erorr.toString());
        }
        return new EpbsOperationResult();
    }

    /**
     * Checks that t_gai_prompt exists on the aidb route before running the script. If the table is
     * missing, it returns a failure without executing anything. Exceptions are logged with the
     * file path and become a failed result.
     */
    protected EpbsOperationResult excuteSinglgeForAI(String filePath) {
        try {
            String sql =  ESUtils.getResourceFileAsString(filePath);
            DBRoute dbRoute = DBRoute.of("aidb");
            boolean tableExist = DB.exitsTable(dbRoute, "t_gai_prompt");

            if (tableExist){
                DB.execute(dbRoute, sql);
            }else {
                return new EpbsOperationResult(false, "table 't_gai_prompt' not exists!");
            }

        } catch (Exception e) {
            log.error("FidmGptLargeTextUpgradeService error" + filePath, e);
            return new EpbsOperationResult(false, ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 30));
        }
        return new EpbsOperationResult();
    }
}
