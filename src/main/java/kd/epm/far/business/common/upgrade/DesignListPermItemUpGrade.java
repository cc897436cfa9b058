/*
 * Upgrade step for the analysis list page that grants two newer permission items to the users and
 * roles already holding the items they replace. Each helper call copies the matching user and role
 * rows on this page and app from one old item to one new item, and then success is reported.
 */
package kd.epm.far.business.common.upgrade;

import java.util.Map;

import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * 分析报表列表权限项升级
 */
public class DesignListPermItemUpGrade extends FarUpgradeService {

    /** 需要赋的权限项 */
    private static final String PUBLISH_PERM = "4EWSQP/IP6DF";
    private static final String EDITED_PERM = "4EWSSRCQ6F5M";

    /** 被替代的权限项 */
    private static final String ENABLE_PERM = "4730fc5d000000ac";
    private static final String DISABLE_PERM = "47160c2b000000ac";
    
    /** 页面编码 */
    private static final String PAPER_TEMPLATE_LIST = "far_analysis_list";

    private static final String appId = "2K++OWYYMS5J";

    /**
     * 升级服务
     */
    @Override
    public Map<String, Object> upgrade() {
        WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, this.getClass());
        // Old and new page numbers are the same, so only the item id changes: holders of the
        // enable item get the publish item, and the next call gives holders of the disable item
        // the edited item.
        UpgradeServiceHelper.doUpgrade(logger, PUBLISH_PERM, PAPER_TEMPLATE_LIST, ENABLE_PERM, PAPER_TEMPLATE_LIST, appId);
        UpgradeServiceHelper.doUpgrade(logger, EDITED_PERM, PAPER_TEMPLATE_LIST, DISABLE_PERM, PAPER_TEMPLATE_LIST, appId);
        return success();
    }

}
