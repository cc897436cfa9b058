/*
 * Runs two packaged SQL scripts and then the inherited large-text upgrade. The first script goes
 * to the basedata route and the second to the sys route. The inherited upgrade uses the file-list
 * resource and class loader given here. Each script runs in its own try, so a failure in the first
 * does not stop the second.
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

public class FarNavigationLargeTextUpgradeService extends AbstractLargeTextUpgradeService {

    private static final Log log = LogFactory.getLog(FarNavigationLargeTextUpgradeService.class);

    public String getFileListPath() {
        return "far/preinsdata/xml/FarNavigationLargeTextUpgradeService.txt";
    }

    public ClassLoader getClassLoader() {
        return FarNavigationLargeTextUpgradeService.class.getClassLoader();
    }

    @Override
    public EpbsOperationResult excute() {
        // The scripts run before the inherited upgrade, and their result object is not consulted;
        // only the inherited result is returned.
        excuteSource();
        return super.excute();
    }

    protected EpbsOperationResult excuteSource() {
        excuteSinglge("basedata",
                "far/preinsdata/far_wb_portal_scheme_2296473417714504704_202509041852.sql");
        excuteSinglge("sys",
                "far/preinsdata/FAR_LCDH-2284208594348147712_pre_ins.sql");
        return new EpbsOperationResult();
    }

    /**
     * Reads the script text as a classpath resource through ESUtils and executes it on the route
     * named by dbKey. Any exception is logged and turned into a failed result whose message the
     * helper builds from the first cause, called with 30.
     */
    protected EpbsOperationResult excuteSinglge(String dbKey, String filePath) {
        try {
            String sql =  ESUtils.getResourceFileAsString(filePath);
            DBRoute dbRoute = DBRoute.of(dbKey);
            DB.execute(dbRoute, sql);
        } catch (Exception e) {
            log.error("FarNavigationLargeTextUpgradeService error", e);
            return new EpbsOperationResult(false, ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 30));
        }
        return new EpbsOperationResult();
    }
}
