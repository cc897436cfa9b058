/*
 * Runs a multi-line BCM dataset calculation and turns the raw rows into the dataset's final shape.
 * getResult calls beforeCalculate, which builds the input DTO, prepares data and applies the
 * pre-select permission filter. It then runs the inherited formula calculation on that input and
 * passes the rows to afterCalculate. afterCalculate transforms the rows, cuts them to the top
 * count, adds calculated and property columns, joins, hides columns and fills names or properties.
 * fillBack is the inherited calculation's hook for grouping, summing and sorting rows. The input
 * field must be set by beforeCalculate before afterCalculate or fillBack read it.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.orm.util.CollectionUtils;
import kd.epm.far.business.common.dataset.calculate.DataSetArrangeUtil;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaCalculateInputDto;
import kd.epm.far.business.common.dataset.calculate.input.MutiLineInputInput;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetMemberHelper;
import kd.epm.far.business.common.dataset.util.DatasetRowHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.FacTabFieldDefEnum;

public class BcmMultiLineCalculate extends BcmCalculate implements IDataSetCalculate, IHandlerData {
    /**
     * Built in beforeCalculate and read by afterCalculate and fillBack, so it is null until
     * beforeCalculate has run.
     */
    private FormulaBaseInputDto input;
    private boolean fromPreview;

    public BcmMultiLineCalculate(Long calcId, DatasetDto dto, boolean fromPreview) {
        this.calcId = calcId;
        this.dto = dto;
        this.fromPreview = fromPreview;
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams,
                            AnalysisDataHandler handler, Map<String, String> fillProperty) {
        // The parameters keep their order: varParams is params[0], dimParams is params[1] and
        // handler is params[2] inside beforeCalculate. fillPropertyMap is assigned after
        // beforeCalculate and before the calculation runs.
        beforeCalculate(varParams, dimParams, handler);
        this.fillPropertyMap = fillProperty;
        Object calculate = getResult(input, this.dto);
        return afterCalculate(calculate);
    }

    @Override
    public void beforeCalculate(Object... params) {
        // handlerData receives params[1] and params[2], which are dimParams and the
        // AnalysisDataHandler when called from getResult.
        input = new MutiLineInputInput().create(dto, params);
        handlerData(dto, input, params[1], params[2]);
        beforeSelectPermFilter(input);
    }

    @Override
    public Object afterCalculate(Object... params) {
        List<LinkedHashMap<String, Object>> result = (List<LinkedHashMap<String, Object>>) params[0];
        // An empty result is returned unchanged, before any later step reads row 0 of it.
        if (CollectionUtils.isEmpty(result)) {
            return result;
        }
        result = DatasetRowHelper.rowTransferHandler(dto, result, fromPreview);
        if (CollectionUtils.isEmpty(result)) {
            return result;
        }
        // The top limit is applied after the row transfer and before columns are added or joined.
        result = subList(result, input.getTop());
        Map<String, Pair<String, Map<String, String>>> map = buildPropertyMap(input.getModelId(), input.getPropertyList());
        addColumns(map, getCalculateList(dto), result);
        // Column names come from the first row only, each typed as a string with an empty member
        // set. Entries from dimMembers then overwrite those keys, so a column present in both
        // carries its collected member values into join.
        Map<String, Pair<DataType, Set<Object>>> columns = Maps.newHashMapWithExpectedSize(dimMembers.size());
        for (Map.Entry<String, Object> entry : result.get(0).entrySet()) {
            columns.put(entry.getKey(), new Pair<>(DataType.StringType, Collections.emptySet()));
        }
        for (Map.Entry<String, Set<Object>> entry : dimMembers.entrySet()) {
            columns.put(entry.getKey(), new Pair<>(DataType.StringType, entry.getValue()));
        }
        result = join(getJoinList(dto), result, columns);
        hideColumn(input.getData(), result);
        // Preview keeps raw member numbers. Otherwise rows with property columns get filled
        // properties and the rest get member names.
        if(!fromPreview) {
            if (hasProperty(result)) {
                result = fillProperty(result);
            } else {
                result = DatasetMemberHelper.menberWithName(result, dto.getDataSrcId(), dto.getExtendsModelId(), DisModelTypeEnum.CM);
            }
        }
        return result;
    }

    @Override
    public Map<Long, String> getOriException() {
        HashMap<Long, String> returnMap = Maps.newHashMap();
        returnMap.put(dto.getId(), getSingleException(dto));
        return returnMap;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim)
    {
        this.hasAllDim = hasAllDim;
    }

    @Override
    protected List<LinkedHashMap<String, Object>> fillBack(FormulaCalculateService calculateService, FormulaCalculateInputDto formulaInput,List<LinkedHashMap<String, Object>> result) {

        // The formula content is split on commas and its short numbers are mapped to dimension
        // numbers. Group and order lists are mapped the same way, with the final flag differing
        // between them.
        List<String> selectList = calculateService.shortConvertToDimNumber(formulaInput.getShortNumber2Num(),Lists.newArrayList(formulaInput.getContent().split(",")));
        List<String> groupList = calculateService.getNormalNumberList(formulaInput.getShortNumber2Num(),formulaInput.getGroupList(),false);
        List<String> orderList = calculateService.getNormalNumberList(formulaInput.getShortNumber2Num(),formulaInput.getOrderList(),true);
        // "Process" is dropped from the select list only when the formula does not mark BP in all
        // columns and the input content does not mention BP.
        if (!formulaInput.getMemberinAllCols("BP") && !input.getContent().contains("BP")){
            selectList.remove("Process");
        }

        // With neither grouping nor ordering, the rows are returned as they came.
        if(CollectionUtils.isEmpty(groupList) && CollectionUtils.isEmpty(orderList))
        {
            return result;
        }
        else
        {
            List<DataSetResult> dataSets = null;

            DataSetArrangeUtil dsau = new DataSetArrangeUtil();

            List<String> measureList = new LinkedList<>();
            // The money field is the only measure that is summed and sorted on here.
            measureList.add(FacTabFieldDefEnum.FIELD_MONEY.getField());

            // Without grouping, each row is keyed by the select columns. With grouping, rows are
            // keyed by the group columns and then summed by groupbySum, so rows sharing the same
            // group values collapse into one.
            if(CollectionUtils.isEmpty(groupList))
            {
                dataSets = buildDataSetResult(selectList, orderList,result,measureList);
            }
            else
            {
                dataSets = buildDataSetResult(groupList, orderList,result,measureList);
                dataSets = dsau.groupbySum(dataSets);
            }

            // Sorting happens only when an order list exists, in the direction given by
            // dto.getAsc().
            if(!CollectionUtils.isEmpty(orderList))
            {
                dsau.sort(dto.getAsc(),dataSets, measureList);
            }

            // Output rows are rebuilt from the same key list used to build the data sets, so
            // grouped output contains only the group columns plus the measure.
            if(CollectionUtils.isEmpty(groupList))
            {
                result = (List) dsau.getResultByDataSet(selectList, dataSets,-1, measureList);
            }
            else
            {
                result = (List) dsau.getResultByDataSet(groupList, dataSets,-1, measureList);
            }
        }
        return result;
    }
}
