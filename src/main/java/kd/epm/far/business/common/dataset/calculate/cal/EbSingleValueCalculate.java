/*
 * Computes one numeric value from an EB dataset in three steps: beforeCalculate builds the formula
 * input from the dataset and the call parameters, the no-arg getResult fetches raw rows for the
 * model's show number, and afterCalculate folds those rows into a single result. The input field
 * is written by beforeCalculate and read by both later steps, so it must be called first. The
 * result is a BigDecimal sum, the raw text of a lone non-numeric value, or "#VALUE!".
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.input.EbSingleValueInput;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.far.model.AnalysisDataHandler;

import org.apache.commons.collections.CollectionUtils;

/**
 * 取单值数据
 */
public class EbSingleValueCalculate extends EBCalculate implements IDataSetCalculate {

    protected DatasetDto dto;

    private FormulaBaseInputDto input;

    public EbSingleValueCalculate(DatasetDto dto) {
        this.dto = dto;
    }

    /**
     * Resolves the model from the dataset's data source id and passes its "shownumber", the EB
     * dataset and the input built in beforeCalculate; input is still null if beforeCalculate has
     * not run.
     */
    public Object getResult() {
        DynamicObject model = EbServiceHelper.getModel(dto.getDataSrcId());
        return getReslut(model.getString("shownumber"), dto.getEbDataset(), input, false);
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        /*step1. 设置默认数据*/
        beforeCalculate(varParams, dimParams);
        /*step2. 获取原始数据*/
        Object calculate = getResult();
        /*step3. 数据结果处理*/
        return afterCalculate(calculate);
    }

    @Override
    public void beforeCalculate(Object... params) {
        // Called from getResult with params holding the varParams map and then the dimParams map.
        input = new EbSingleValueInput().create(dto, params);
    }

    @Override
    public Object afterCalculate(Object... params) {
        BigDecimal bg = new BigDecimal(0);
        // params[0] must be the LinkedList of rows from getResult, or the cast fails; a null or
        // empty list gives zero.
        LinkedList<Object> result = (LinkedList<Object>) params[0];

        if (CollectionUtils.isEmpty(result)) {
            return bg;
        }

        //去列索引
        result.removeFirst();
        // Checked after the header row is removed, so a single data row may return its non-numeric
        // text instead of "#VALUE!".
        boolean onlyOneData = result.size() == 1;
        List<DatasetPropertyVo> inputList = this.input.getPropertyList();
        // Only measure-type properties that carry filters take part in deciding which amounts to
        // skip.
        List<DatasetPropertyVo> fmoneyPropertyVoList = inputList.stream()
                .filter(t -> CollectionUtils.isNotEmpty(t.getFilters()) && Objects.equals(t.getType(), Integer.valueOf(ColumnTypeEnum.MEASURE.getCode())))
                .collect(Collectors.toList());
        for (Object v : result) {
            if (Objects.isNull(v)) {
                continue;
            }
            // Each row is an Object array whose first element is the amount.
            Object data[] = (Object[]) v;
            Object fmoney = data[0];
            //属性过滤，被过滤掉的fmoney就跳过运算
            Boolean filterBreak = DatasetUtil.filterMoney(fmoneyPropertyVoList, fmoney);
            if (filterBreak) {
                continue;
            }
            String value = fmoney.toString();
            // A lone half-width or full-width dash counts as zero, e.g. " - " adds 0 to the sum.
            if (data[0] instanceof String && (data[0].toString().trim().equals("-") || data[0].toString().trim().equals("－"))) {
                value = "0";
            }
            try {
                bg = bg.add(new BigDecimal(value));
            } catch (Exception e) {
                // With one row ["abc"] the result is "abc"; with several rows, the first
                // unparsable amount stops the loop with "#VALUE!".
                if (onlyOneData) {
                    return value;
                }
                return "#VALUE!";
            }
        }
        return bg;
    }

    @Override
    public Map<Long, String> getOriException() {
        HashMap<Long, String> returnMap = Maps.newHashMap();
        // Keyed by the dataset id, so the map holds exactly one entry.
        returnMap.put(dto.getId(), getSingleException(dto));
        return returnMap;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {
        this.hasAllDim = hasAllDim;
    }
}
