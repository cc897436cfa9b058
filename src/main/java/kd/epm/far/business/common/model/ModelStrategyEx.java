/*
 * Bundles the adapters that read one disclosure model: the model itself, its dimensions, its
 * dimension members and dimension F7 selection. Each constructor first settles a model id and a
 * DisModelTypeEnum. It then builds the dimension adapter and hands that same instance to the
 * member adapter, so the two share one dimension source. The getters return the stored adapters,
 * or throw a localized KDBizException when one is null. Display info is not kept here; it is read
 * again from ModelCreateHelper on every call.
 */
package kd.epm.far.business.common.model;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.adapter.DimMemberAdapter;
import kd.epm.far.business.common.model.adapter.DimensionAdapter;
import kd.epm.far.business.common.model.adapter.DimensionF7Adapter;
import kd.epm.far.business.common.model.adapter.ModelAdapter;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;

/**
 * 体系数据获取信息类
 */
public class ModelStrategyEx extends AbstractModelStrategy {

    private Long modelId;
    /**
     * Drives the type branch in every adapter built here; it is resolved from the model's type
     * string through getEnumByType.
     */
    private DisModelTypeEnum modelTypeEnum;
    /**
     * Only the first and third constructors assign this. It stays null when built from an id and
     * type string, or when loading the model fails, and getModel then throws.
     */
    private ModelAdapter modelAdapter;
    private DimensionAdapter dimensionAdapter;
    private DimMemberAdapter dimMemberAdapter;
    private DimensionF7Adapter dimensionF7Adapter;

    public ModelStrategyEx(Long dmModelId) {
        this.modelAdapter = new ModelAdapter(dmModelId);
        // The stored id is the one the loaded model info reports, not the dmModelId argument
        // itself.
        this.modelId = this.modelAdapter.getModelInfo().getModelId();
        this.modelTypeEnum = DisModelTypeEnum.getEnumByType(this.modelAdapter.getModelInfo().getModelType());
        this.dimensionAdapter = new DimensionAdapter(this.modelId, modelTypeEnum);
        this.dimMemberAdapter = new DimMemberAdapter(this.modelId, modelTypeEnum, this.dimensionAdapter);
        this.dimensionF7Adapter = new DimensionF7Adapter(this.modelId, modelTypeEnum);
    }

    /**
     * Builds the adapters without loading the model, so modelAdapter is never set and getModel
     * will throw.
     */
    public ModelStrategyEx(Long modelId, String modelTypeEnumStr) {
        this.modelId = modelId;
        this.modelTypeEnum = DisModelTypeEnum.getEnumByType(modelTypeEnumStr);
        this.dimensionAdapter = new DimensionAdapter(this.modelId, modelTypeEnum);
        this.dimMemberAdapter = new DimMemberAdapter(this.modelId, modelTypeEnum, this.dimensionAdapter);
        this.dimensionF7Adapter = new DimensionF7Adapter(this.modelId, modelTypeEnum);
    }

    public ModelStrategyEx(ModelDisplayInfoEx modelEx) {
        this.modelId = modelEx.getModelDisplayInfo().getId();
        this.modelTypeEnum = DisModelTypeEnum.getEnumByType(modelEx.getModelDisplayInfo().getModeltype());

        // Any exception while loading the model is swallowed and leaves modelAdapter null, and the
        // null check below then picks the branch.
        try {
            this.modelAdapter = new ModelAdapter(this.modelId);
        } catch (Exception e) {
            // 体系不存在时忽略，下面按体系Id构建适配器
        }

        if (this.modelAdapter == null) {
            this.dimensionAdapter = new DimensionAdapter(this.modelId, modelTypeEnum);
            this.dimMemberAdapter = new DimMemberAdapter(this.modelId, modelTypeEnum, this.dimensionAdapter);
            this.dimensionF7Adapter = new DimensionF7Adapter(this.modelId, modelTypeEnum);

        } else {
            // When the model loaded, the dimension adapter is built from the display info the
            // caller supplied rather than from id and type.
            this.dimensionAdapter = new DimensionAdapter(modelEx);
            this.dimMemberAdapter = new DimMemberAdapter(this.modelId, modelTypeEnum, this.dimensionAdapter);
            this.dimensionF7Adapter = new DimensionF7Adapter(this.modelId, modelTypeEnum);
        }
    }

    public ModelAdapter getModel() {
        if (this.modelAdapter == null) {
            throw new KDBizException(ResManager.loadKDString("披露体系数据不存在。", "ModelStrategyEx_1", "epm-far-business", new Object[0]));
        } else {
            return this.modelAdapter;
        }
    }

    public Long getModelId() {
        return modelId;
    }

    public DisModelTypeEnum getModelTypeEnum() {
        return this.modelTypeEnum;
    }

    public ModelDisplayInfo getDisplayInfo() {
        // Looked up on each call with the enum's type string, so repeated calls query again; a
        // missing model raises a KDBizException instead of returning null.
        ModelDisplayInfo displayInfo = ModelCreateHelper.getModel(this.modelId, this.modelTypeEnum.getType());
        if (displayInfo == null) {
            throw new KDBizException(ResManager.loadKDString("体系数据不存在。", "ModelStrategyEx_7", "epm-far-business", new Object[0]));
        }
        return displayInfo;
    }

    public ModelDisplayInfoEx getDisplayInfoEx() {
        ModelDisplayInfo displayInfo = ModelCreateHelper.getModel(this.modelId, this.modelTypeEnum.getType());
        if (displayInfo == null) {
            throw new KDBizException(ResManager.loadKDString("体系数据不存在。", "ModelStrategyEx_7", "epm-far-business", new Object[0]));
        }
        // Performs the same lookup as getDisplayInfo, then wraps the result in the extended DTO.
        return new ModelDisplayInfoEx(displayInfo);
    }

    public DimensionAdapter getDim() {
        if (this.dimensionAdapter == null) {
            throw new KDBizException(ResManager.loadKDString("维度数据不存在。", "ModelStrategyEx_2", "epm-far-business", new Object[0]));
        } else {
            return this.dimensionAdapter;
        }
    }

    public DimMemberAdapter getDimMember() {
        if (this.dimMemberAdapter == null) {
            throw new KDBizException(ResManager.loadKDString("维度数据不存在。", "ModelStrategyEx_2", "epm-far-business", new Object[0]));
        } else {
            return this.dimMemberAdapter;
        }
    }

    public DimensionF7Adapter getDimensionF7() {
        if (this.dimensionF7Adapter == null) {
            throw new KDBizException(ResManager.loadKDString("维度数据不存在。", "ModelStrategyEx_2", "epm-far-business", new Object[0]));
        } else {
            return this.dimensionF7Adapter;
        }
    }

}
