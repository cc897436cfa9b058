/*
 * Builds, for one report, the list of model dimensions that have a member recorded in the report's
 * fidm_report_dim rows. ModelStrategyEx supplies both the model's dimension list and the member
 * lookup, and each row is matched first to a dimension by number and then to a member by id.
 */
package kd.epm.far.business.bcm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;

public class BCMReportHelper {

    // 获取报表页签中存在的维度成员.
    public static List<DimensionInfo> getDimList(Long dmModelId, Long reportId) {

        // One strategy per call serves both the dimension list and the member lookups for this
        // model id.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        List<DimensionInfo> allDimensionIds = modelStrategyEx.getDim().getDimList();

        List<DimensionInfo> dimensions = new ArrayList<>(16);
        DynamicObjectCollection reportDims = QueryServiceHelper.query(
                "fidm_report_dim",
                "id,dimid.id,dimid.number,dimmemberid,dimtype",
                new QFilter[]{new QFilter("report", "=", reportId)}
        );
        for (DynamicObject dim : reportDims) {
            // Rows are matched to model dimensions by dimension number. A row whose number is not
            // in the model is skipped.
            DimensionInfo find = DimensionUtils.getDimByNumber(allDimensionIds, dim.getString("dimid.number"));
            if (find == null) continue;

            Long memberId = dim.getLong("dimmemberid");
            // The member is looked up by id in the dimension's entity. A row whose member is not
            // found is skipped, so its dimension is left out.
            DimMemberInfo memberInfo = modelStrategyEx.getDimMember().findMemberById(find.getEntityName(), memberId, false);
            if (memberInfo == null) continue;

            // Each matching row adds one entry, so two rows for the same dimension number put that
            // dimension in the result twice.
            find.getMembers().add(memberInfo);
            dimensions.add(find);
        }

        return dimensions;
    }
}
