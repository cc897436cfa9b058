/*
 * Reads budget model records from the epm_model entity and turns them into ModelDisplayInfo
 * objects. The list method applies the model permission filter and sorts by shownumber. The single
 * lookups go by id through the cached loader or by shownumber through a plain load. A missing
 * model either yields null or throws a KDBizException, chosen by the showException flag. Records
 * reach callers as display info only through convertModel.
 */
package kd.epm.far.business.eb;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * eb 对外接口
 */
public class EBDataReader {
    private static final Log logger = LogFactory.getLog(EBDataReader.class);
    //业务模型属性
    private static final String MODEL_PROPERTIES = "id,name,number,shownumber";

    /**
     * 功能描述:获取预算模型列表
     *
     * @return List<ModelDisplayInfo>
     */
    public static List<ModelDisplayInfo> getModelCreateDisplayList() {
        List<ModelDisplayInfo> list = new ArrayList<ModelDisplayInfo>(1);

        List<QFilter> qFilters = new ArrayList<QFilter>(5);
        // 添加数据权限控制
        QFilter permFilter = MemberPermHelper.getModelPermFilter("id", "epm_modelperm", ApplicationTypeEnum.BGMD);
        // When the permission helper returns null, no filter is added and the query returns every
        // model.
        if (permFilter != null) {
            qFilters.add(permFilter);
        }

        // Result order comes from the shownumber sort field, so the list is ordered by the
        // displayed number.
        DynamicObjectCollection modelDys = QueryServiceHelper
                .query("epm_model", MODEL_PROPERTIES, qFilters.toArray(new QFilter[0]), "shownumber");

        for (DynamicObject dy : modelDys) {
            ModelDisplayInfo modelCreateDisplayInfo = convertModel(dy);
            list.add(modelCreateDisplayInfo);
        }
        return list;
    }

    public static DynamicObject getModel(Long modelId) {
        return getModel(modelId, true);
    }

    public static DynamicObject getModel(Long modelId, boolean showException) {
        // An invalid id returns null before any load, even when showException is true, so callers
        // asking for an exception can still receive null.
        if (!LongUtil.isvalidLong(modelId)) {
            return null;
        }
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model", MODEL_PROPERTIES);
        // Only a missing record with showException set throws; the error log keeps the id.
        if (showException && model == null) {
            logger.error("eb modelId id not exist:" + modelId);
            throw new KDBizException(ResManager.loadKDString("体系数据不存在。", "BCMDataReader_0", "epm-far-business", new Object[]{}));
        }
        return model;
    }

    public static DynamicObject getModelByNumber(String number, boolean showException) {
        // Lookup is by shownumber, not number; an empty string returns null without querying.
        if (StringUtils.isEmpty(number)) {
            return null;
        }

        QFilter filter = new QFilter("shownumber", "=", number);
        DynamicObject model = BusinessDataServiceHelper.loadSingle("epm_model", MODEL_PROPERTIES, filter.toArray());
        if (showException && model == null) {
            logger.error("eb number id not exist:" + number);
            throw new KDBizException(ResManager.loadKDString("体系数据不存在。", "BCMDataReader_0", "epm-far-business", new Object[]{}));
        }
        return model;
    }

    /**
     * 功能描述:获取业务模型详细信息
     *
     * @param modelId 体系id
     * @return ModelDisplayInfo
     */
    public static ModelDisplayInfo getModelInfo(Long modelId) {
        return getModelInfo(modelId, true);
    }

    public static ModelDisplayInfo getModelInfo(Long modelId, boolean showException) {
        // With showException false, a missing model passes null through convertModel, which
        // returns null.
        DynamicObject modelDy = getModel(modelId, showException);
        return convertModel(modelDy);
    }

    public static ModelDisplayInfo convertModel(DynamicObject model) {
        if (model == null) {
            return null;
        }
        ModelDisplayInfo displayInfo = new ModelDisplayInfo();
        displayInfo.setId(model.getLong("id"));
        displayInfo.setName(model.getString("name"));
        // The display number is taken from shownumber, and the model type is fixed to the EB type
        // whatever the record holds.
        displayInfo.setNumber(model.getString("shownumber"));
        displayInfo.setModeltype(DisModelTypeEnum.EB.getType());
        return displayInfo;
    }
}
