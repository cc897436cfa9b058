/*
 * Routes model lookups by model type. A type equal, ignoring case, to the EB type goes to
 * EBDataReader; one equal to the EMR type goes to EMRDataReader; any other value, null included,
 * falls through to BCMDataReader. checkModel reports a missing model as a failed ResultInfo.
 * getModelInfo returns the display info and can instead throw KDBizException when nothing is
 * found. Both use the same localized message key, and neither method keeps any state.
 */
package kd.epm.far.business.common.model.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.eb.EBDataReader;
import kd.epm.far.business.emr.EMRDataReader;

/**
 * 模型main服务层
 **/
public class ModelHelper {
    /**
     * 检测模型是否存在
     * @param modelType
     * @param modelId
     * @return
     */
    public static ResultInfo checkModel(String modelType, Long modelId) {
        boolean isExist = false;
        // Calling equalsIgnoreCase on the enum's type keeps a null modelType from throwing; null
        // simply reaches the BCM branch.
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelType)) {
            DynamicObject model = EBDataReader.getModel(modelId, false);
            isExist = model != null;
        } else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelType)) {
            DynamicObject model = EMRDataReader.getModel(modelId, false);
            isExist = model != null;
        } else {
            DynamicObject model = BCMDataReader.getModel(modelId, false);
            isExist = model != null;
        }

        // A null model from whichever reader ran gives a fail result carrying the localized
        // message; otherwise success is returned with no payload.
        if (!isExist) {
            String msg = ResManager.loadKDString("当前操作的来源体系已删除，请检查。","ModelHelper_1", "epm-far-business", new Object[0]);
            return ResultInfo.fail(msg);
        }
        return ResultInfo.success();
    }

    /**
     * 获取模型基本信息
     *
     * @param modelType            模型类型
     * @param modelId              模型ID
     * @param showKDBizException   是否抛出异常
     * @return
     */
    public static ModelDisplayInfo getModelInfo(String modelType, Long modelId, boolean showKDBizException) {
        ModelDisplayInfo modelDisplayInfo = null;
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelType)) {
            modelDisplayInfo = EBDataReader.getModelInfo(modelId, false);
        } else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelType)) {
            modelDisplayInfo = EMRDataReader.getModelInfo(modelId, false);
        } else {
            modelDisplayInfo = BCMDataReader.getModelInfo(modelId, false);
        }
        // A missing model throws only when showKDBizException is true; otherwise the caller
        // receives null and must check for it.
        if (showKDBizException && modelDisplayInfo == null) {
            String msg = ResManager.loadKDString("当前操作的来源体系已删除，请检查。","ModelHelper_1", "epm-far-business", new Object[0]);
            throw new KDBizException(msg);
        }
        return modelDisplayInfo;
    }
}
