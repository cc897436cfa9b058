/*
 * Builds the result map for an input-box module. In single-value mode the source data itself
 * becomes singleValue. In multi-value mode, sourceData is read as a HashMap, and the entry is
 * looked up by the number of the multi-value dataset row named in the dataset.formula.number
 * property. The value found then gets the dataPoint prefix and suffix templates run through
 * VarHelper.calculate, plus a validation result. When the multi-value lookup fails, the map holds
 * only a localized errorMsg.
 */
package kd.epm.far.business.fidm.module.calculate.var;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.AbstractCalculate;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.module.calculate.var.dto.ValidationCheckResult;

/**
 * <h1>VarCalculate</h1>
 * 输入框计算
 */
public class VarCalculate extends AbstractCalculate {

    private ModuleCommonInput moduleCommonInput;

    /**
     * Only the model id goes to the parent constructor. The full common input is kept for the
     * validation check.
     */
    public VarCalculate(ModuleCommonInput moduleCommonInput, Object sourceData, JSONObject moduleProperties, List<DatasetFilterItem> filterItems) {
        super(moduleCommonInput.getDmModelId(), sourceData, moduleProperties, filterItems);
        this.moduleCommonInput = moduleCommonInput;
    }

    @Override
    protected Map<String, Object> getSingleValue() {
        Map<String, Object> returnData = new HashMap<>();
        // The whole source data is used unchanged, and a null value is still stored under
        // singleValue.
        Object obj = sourceData;
        returnData.put("singleValue", obj);
        addPrefixAndSuffix(returnData, obj);
        addValidationCheckResult(returnData, obj);
        return returnData;
    }

    @Override
    protected Map<String, Object> getMultiValue() {
        Map<String, Object> returnData = new HashMap<>();
        String lineNumber = DisclosureJsonHelper.getValue(moduleProperties, "dataset", "formula", "number", "");
        // Each failed guard falls through to the error path: an empty formula number, no dataset
        // entry for it, an empty entry number, or a null mapped value.
        if (!StringUtils.isEmpty(lineNumber)) {
            DynamicObject multiValueEntry = DatasetDataReader.getMultiDataSetValueByNumber(datasetiId, lineNumber);
            if (multiValueEntry != null) {
                String datasetMultiNumber = multiValueEntry.getString("number");
                if (!StringUtils.isEmpty(datasetMultiNumber)) {
                    // sourceData must be a HashMap keyed by multi-value dataset number. Any other
                    // type raises ClassCastException here.
                    HashMap mapData = (HashMap) sourceData;
                    Object obj = mapData.get(datasetMultiNumber);
                    // Unlike single-value mode, a null mapped value counts as a failure and yields
                    // errorMsg.
                    if(Objects.nonNull(obj)){
                        returnData.put("singleValue", obj);
                        addPrefixAndSuffix(returnData, obj);
                        addValidationCheckResult(returnData, obj);
                        return returnData;
                    }
                }
            }
        }
        // The error message is the only key returned on this path. No singleValue, prefix or
        // suffix is set.
        String errorMsg = ResManager.loadKDString("组件数据计算异常，选择的多值数据集的公式不存在或未选择。", "FidmCalculate_3", "epm-far-business", new Object[0]);
        returnData.put("errorMsg", errorMsg);
        return returnData;
    }

    private void addPrefixAndSuffix(Map<String, Object> returnData, Object singleValue) {
        String prefix = DisclosureJsonHelper.getValue(moduleProperties, "dataPoint", "prefix", "");
        if (!StringUtils.isEmpty(prefix)) {
            // A null value is replaced by zero so the template still gets a number. Each key is
            // stored only when its template is non-empty.
            String prefixResult = VarHelper.calculate(prefix, singleValue == null ? new BigDecimal(0) : singleValue, false);
            returnData.put("singleValue_prefix",prefixResult);
        }
        String suffix = DisclosureJsonHelper.getValue(moduleProperties, "dataPoint", "suffix", "");
        if (!StringUtils.isEmpty(suffix)) {
            String suffixResult = VarHelper.calculate(suffix, singleValue == null ? new BigDecimal(0) : singleValue, false);
            returnData.put("singleValue_suffix",suffixResult);
        }
    }

    private void addValidationCheckResult(Map<String, Object> returnData, Object singleValue) {
        ValidationCheckResult validationCheckResult = VarHelper.getValidationCheckResult(moduleCommonInput, moduleProperties, singleValue);
        if (validationCheckResult != null) {
            // The key is left out when VarHelper returns null, so callers must treat its absence
            // as no validation result.
            returnData.put("validationCheckResult", validationCheckResult);
        }
    }

}
