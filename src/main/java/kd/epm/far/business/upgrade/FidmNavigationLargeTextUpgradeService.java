/*
 * Runs two packaged SQL scripts and then the inherited large-text upgrade. The first script goes
 * to the basedata route and the second to the sys route. The inherited upgrade uses the file-list
 * resource and class loader given here. The two scripts are attempted independently, so a failing
 * first script still lets the second run.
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

public class FidmNavigationLargeTextUpgradeService extends AbstractLargeTextUpgradeService {

    private static final Log log = LogFactory.getLog(FidmNavigationLargeTextUpgradeService.class);

    public String getFileListPath() {
        return "fidm/preinsdata/xml/FidmNavigationLargeTextUpgradeService.txt";
    }

    public ClassLoader getClassLoader() {
        return FidmNavigationLargeTextUpgradeService.class.getClassLoader();
    }

    @Override
    public EpbsOperationResult excute() {
        // Script results are not checked here; excute returns whatever the inherited upgrade
        // reports, so the scripts must run first.
        excuteSource();
        return super.excute();
    }

    protected EpbsOperationResult excuteSource() {
        excuteSinglge("basedata",
                "fidm/preinsdata/fidm_wb_portal_scheme_1514392304159384576_202509041852.sql");
        excuteSinglge("sys",
                "fidm/preinsdata/FIDM_LCDH-2284196103559719936_pre_ins.sql");
        return new EpbsOperationResult();
    }

    /**
     * Loads the script text from the classpath via ESUtils and executes it on the route named by
     * dbKey. On any exception it logs the error and returns a failed result whose message comes
     * from the first cause, with 30 passed to the helper.
     */
    protected EpbsOperationResult excuteSinglge(String dbKey, String filePath) {
        try {
            String sql =  ESUtils.getResourceFileAsString(filePath);
            DBRoute dbRoute = DBRoute.of(dbKey);
            DB.execute(dbRoute, sql);
        } catch (Exception e) {
            log.error("FidmNavigationLargeTextUpgradeService error", e);
            return new EpbsOperationResult(false, ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 30));
        }
        return new EpbsOperationResult();
    }
}
