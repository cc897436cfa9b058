/*
 * Builds the extended model display info for a disclosure report and copies the report's budget
 * dataset onto it.
 */
package kd.epm.far.business.eb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.fidm.report.DisclosureReportHelper;
import kd.epm.far.common.common.util.LongUtil;

public class EBReportHelper {
    // 根据 reportId 获取 ModelDisplayInfoEx
    public static ModelDisplayInfoEx getModelDisplayInfoEx(Long reportId) {
        // An invalid report id returns null without loading the report.
        if (!LongUtil.isvalidLong(reportId)) {
            return null;
        }
        DynamicObject report = DisclosureReportHelper.getReport(reportId);
        Long modelId = report.getLong("model.id");
        String ebdataset = report.getString("ebdataset");
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId);
        ModelDisplayInfoEx displayInfo = modelStrategyEx.getDisplayInfoEx();
        // The dataset comes from the report, not the model, so two reports on one model can carry
        // different datasets.
        displayInfo.setEbDataset(ebdataset);
        return displayInfo;
    }
}
