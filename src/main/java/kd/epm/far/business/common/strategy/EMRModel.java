/*
 * Implements the IModel strategy for the managerial economic model source. Permission checks test
 * a model id against id sets taken from permission helpers, model lists come from
 * permission-filtered queries, and dimension metadata is read through EMRDataReader and
 * EMRFieldHelper. isUser builds on getUseModels, so both follow the current user's data permission
 * on epbs_model, while isAdmin and getAdminModels go through MemberPermHelper with the BGMD
 * application type.
 */
package kd.epm.far.business.common.strategy;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 管会经济模型
 *
 */
public class EMRModel implements IModel {

    @Override
    public String getDimDefaultValue(String shortNumber) {
        return "";
    }

    @Override
    public boolean isAdmin(Long modelId) {
        // Admin status means modelId appears in the model id set that MemberPermHelper returns for
        // the BGMD application.
        Set<Long> limitedModelListByUser = MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD, false);
        return limitedModelListByUser.contains(modelId);
    }

    @Override
    public boolean isUser(Long modelId) {
        // A model counts as usable when its id is among the rows getUseModels returns, so every
        // call repeats that permission lookup and query.
        List<DynamicObject> limitedModelListByUser = getUseModels();
        Set<Long> set = limitedModelListByUser.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        return set.contains(modelId);
    }

    @Override
    public Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber) {

        // Resolves the dataset number to a business model of this model; with no match the result
        // is an empty map rather than null.
        EMRBizModelInfo emrBizModelInfo = EMRDataReader.getBizModelByNumber(modelId, dataSetNumber, false);
        if (emrBizModelInfo == null) {
            return Collections.emptyMap();
        }

        List<EMRFieldDisplayInfo> fieldBeans = EMRFieldHelper.getDimFields(modelId,
                emrBizModelInfo.getId());
        // Keys are field numbers and values join number, name and id with semicolons, so a field
        // numbered "D1" named "Dept" with id 7 maps to "D1;Dept;7"; two fields sharing a number
        // make Collectors.toMap throw IllegalStateException.
        return fieldBeans.stream().collect(Collectors.toMap(EMRFieldDisplayInfo::getNumber, t -> {
            return t.getNumber() + ";" + t.getName() + ";" + t.getId();
        }));
    }

    @Override
    public List<DynamicObject> getAdminModels() {
        // Limits epm_model rows to the ids allowed by the filter MemberPermHelper builds for the
        // BGMD application.
        QFilter qf = MemberPermHelper.getModelPermFilter("id", "epm_modelperm", ApplicationTypeEnum.BGMD);
        return QueryServiceHelper.query("epm_model", "id,name,number,shownumber", new QFilter[]{qf});
    }

    @Override
    public List<DynamicObject> getUseModels() {
        // Asks the platform which epbs_model records the current user holds data permission on.
        HasPermDimObjResult perResult = PermissionServiceHelper.getUserHasPermDimObjs(RequestContext.get().getCurrUserId(), "epbs_model");
        QFBuilder qfBuilder = new QFBuilder();
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(16);
        // Without a permission result the caller gets an empty list and no query runs.
        if (perResult == null) {
            return result;
        }
        // With full permission the builder stays empty, so every epbs_model row is returned;
        // otherwise only rows whose id is in the granted set are returned.
        if (!perResult.hasAllDimObjPerm()) {
            qfBuilder.and("id", "in", perResult.getHasPermDimObjs());
        }
        result = QueryServiceHelper.query("epbs_model", "id,name,number,shownumber", qfBuilder.toArray());
        return result;
    }

    @Override
    public DynamicObject getModel(Long modelId) {
        // Delegates to the two-argument getModel with the epbs_model entity and a filter on the
        // id.
        return getModel("epbs_model", new QFilter[]{new QFilter("id", "=", modelId)});
    }

    @Override
    public Long getDimId(Long modelId, String number) {
        //TODO:管会获取维度ID接口
        return 0L;
    }
}
