/*
 * Loads one fidm_model record into a ModelInfo when constructed and rejects an invalid id or a
 * missing record with KDBizException. The loaded data is memoised in ThreadCache per model id, and
 * the static getModelInfo lets a caller take null instead of the exception.
 */
package kd.epm.far.business.common.model.adapter;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.model.helper.ModelHelper;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 仅获取体系数据
 */
public class ModelAdapter extends AbstractAdapter {
    /**
     * Never null after a constructor returns, since getModelInfo throws rather than return null.
     */
    private ModelInfo modelInfo;

    public ModelAdapter(Long dmModelId) {
        this.modelInfo = getModelInfo(dmModelId);
    }

    private ModelInfo getModelInfo(Long dmModelId) {
        // The id is checked before the cache is read, so an invalid id never triggers a load.
        if (!LongUtil.isvalidLong(dmModelId)) {
            throw new KDBizException(ResManager.loadKDString("披露体系id无效。", "ModelStrategyEx_0",
                    "epm-far-business", new Object[0]));
        }

        //披露体系数据
        ModelInfo modelEx = (ModelInfo) ThreadCache.get(CacheKey.BasePrefixString + dmModelId + "DMModelInfo", () -> {
            DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(dmModelId, "fidm_model",
                    "id,number,name,modeltype,model,status,apptype");
            if (dy == null) {
                return null;
            }
            ModelInfo model = new ModelInfo();
            model.setId(dy.getLong("id"));
            model.setNumber(dy.getString("number"));
            model.setName(dy.getString("name"));
            model.setModelType(dy.getString("modeltype"));
            // modelId is filled from the same id column as id.
            model.setModelId(dy.getLong("id"));
            model.setStatus(dy.getBoolean("status"));
            model.setAppType(dy.getInt("apptype"));
            return model;
        });

        // A null from the loader, meaning no fidm_model row with that id, ends in this exception.
        if (modelEx == null) {
            throw new KDBizException(
                    ResManager.loadKDString("披露体系数据不存在。", "ModelStrategyEx_1", "epm-far-business",
                            new Object[0]));
        }
        return modelEx;
    }


    public ModelInfo getModelInfo() {
        return modelInfo;
    }


    public ResultInfo checkModel() {
        // With no model info the check passes; otherwise ModelHelper decides from the model type
        // and id.
        if (this.modelInfo == null) {
            return ResultInfo.success();
        }
        return ModelHelper.checkModel(modelInfo.getModelType(), modelInfo.getModelId());
    }



    public static ModelInfo getModelInfo(Long dmModelId, boolean showKDBizException) {
        try {
            ModelAdapter adapter = new ModelAdapter(dmModelId);
            return adapter.getModelInfo();
        } catch (KDBizException kdBizException) {
            if (showKDBizException) {
                throw kdBizException;
            } else {
                return null;
            }
        }
    }
}
