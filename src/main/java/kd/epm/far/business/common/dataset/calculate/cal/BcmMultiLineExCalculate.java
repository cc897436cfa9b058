/*
 * Runs the extended multi-line BCM dataset calculation. getResult prepares input, fetches data
 * through the inherited getExResult and hands the rows to afterCalculate. exFillBack converts the
 * ExtendsResultSet into ordered row maps. Without group or order settings it takes a direct
 * conversion path; otherwise rows become DataSetResult entries that are grouped and summed, sorted
 * and rebuilt. Both paths are cut to the top count. While converting, each column's values are
 * collected into the inherited dimMembers. afterCalculate later uses those sets as the member
 * lists for join. The input field, set in beforeCalculate, must exist before exFillBack or
 * afterCalculate run.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.orm.util.CollectionUtils;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.ExtendsResultSet;
import kd.epm.far.business.common.dataset.calculate.DataSetArrangeUtil;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.input.MutiLineExInputInput;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetMemberHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.DimTypesEnum;

public class BcmMultiLineExCalculate extends BcmCalculate implements IDataSetCalculate, IHandlerData {
    /**
     * Set in beforeCalculate; exFillBack and afterCalculate both read it, so neither works before
     * it is built.
     */
    private FormulaBaseInputDto input;
    private boolean fromPreview;
    public BcmMultiLineExCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto = dto;
        this.fromPreview = fromPreview;
    }

    @Override
    public Object getResult(Map<String, Object> varParams,
                            Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        beforeCalculate(varParams,dimParams,handler);
        this.fillPropertyMap = fillProperty;
        Object calculate = getExResult(input);
        return afterCalculate(calculate);
    }

    @Override
    protected Object exFillBack(ExtendsResultSet edResultSet, Map<String, String> selectMap, Map<String, String> fieldcals) {


        // No rows gives an empty list, which afterCalculate returns early without adding columns.
        if (CollectionUtils.isEmpty(edResultSet.getRows())) {
            return Collections.emptyList();
        }

        // The cube number is looked up from the model's show number and gives the short-number to
        // dimension-number map used to translate group and order names.
        String cube = BCMMemberReader.findModelNumberByShowNum(input.getModelShowNumber());
        Map<String, String> shortNumber2Num = BCMMemberReader.getDimensionShortNumber2NumberMap(cube);

        // "SE" is put both before and after putAll, so "SourceEntity" wins even if the model's map
        // has its own "SE" entry.
        Map<String, String> nima = new HashMap<>(12);
        nima.put("SE", "SourceEntity");
        if (shortNumber2Num != null) {
            nima.putAll(shortNumber2Num);
        }
        nima.put("SE", "SourceEntity");

        // Names missing from nima pass through unchanged. For example "SE" becomes "SourceEntity",
        // while a name with no entry stays as written.
        List<String> groupList = input.getGroupList().stream()
                .map(group -> nima.getOrDefault(group, group))
                .collect(Collectors.toList());
        List<String> orderList = input.getOrderList().stream()
                .map(order -> nima.getOrDefault(order, order))
                .collect(Collectors.toList());

        // The direct path skips grouping and sorting but still applies the top limit.
        if (CollectionUtils.isEmpty(groupList) && CollectionUtils.isEmpty(orderList)) {
            List<LinkedHashMap<String, Object>> result = getSimpleResult(edResultSet, selectMap, fieldcals);
            return subList(result,input.getTop());
        }

        // Measures are the fieldcals keys. The select list is the query's dim selects followed by
        // its ext selects.
        List<String> measureList = Lists.newArrayList(fieldcals.keySet());
        List<String> selectList = getColumns(edResultSet);

        List<DataSetResult> dataSets = null;

        DataSetArrangeUtil dsau = new DataSetArrangeUtil();

        if (CollectionUtils.isEmpty(groupList)) {
            dataSets = buildDataSetResult(selectList, orderList, edResultSet, measureList);
        } else {
            // With grouping, rows are keyed by the group columns and summed, so rows with equal
            // group values merge into one.
            dataSets = buildDataSetResult(groupList, orderList, edResultSet, measureList);
            dataSets = dsau.groupbySum(dataSets);
        }

        if (!CollectionUtils.isEmpty(orderList)) {
            dsau.sort(dto.getAsc(), dataSets, measureList);
        }

        // This initial list is always replaced by one of the two branches below.
        List<LinkedHashMap<String, Object>> result = new ArrayList<>(2);
        if (CollectionUtils.isEmpty(groupList)) {
            result = (List) dsau.getResultByDataSet(selectList, dataSets, -1, measureList);
        } else {
            result = (List) dsau.getResultByDataSet(groupList, dataSets, -1, measureList);
        }

        // Top is applied after sorting, so it keeps the first rows in sorted order.
        result = subList(result,input.getTop());

        return result;
    }

    /**
     * Builds one DataSetResult per non-null row, reading group, order and measure values by column
     * name and casting each to String. It records every group value in dimMembers.
     */
    private List<DataSetResult> buildDataSetResult(List<String> groupList, List<String> orderList, ExtendsResultSet edResultSet, List<String> measureList) {

        List<DataSetResult> dsrs = new LinkedList<>();
        for (Object obj : edResultSet.getRows()) {
            Map<String, Object> itemMap = (Map<String, Object>) obj;

            if (itemMap == null) {
                continue;
            }
            DataSetResult dsr = new DataSetResult();
            for (String group : groupList) {
                dsr.addGroupList((String) itemMap.get(group));
                // Each group column's set grows with every row's value, including null values,
                // which Sets.newHashSet accepts.
                if ( dimMembers.containsKey(group) ) {
                    dimMembers.get(group).add((String) itemMap.get(group));
                } else {
                    dimMembers.put(group, Sets.newHashSet(new Object[]{(String) itemMap.get(group)}));
                }
            }

            for (String order : orderList) {
                // For an order name that is both a money column and a measure, the name itself is
                // added as the order key rather than the row's value.
                if (input.getMoneyList().contains(order) && measureList.contains(order)) {
                    dsr.addOrderList(order);
                } else {
                    dsr.addOrderList((String) itemMap.get(order));
                }
            }

            for (String fieldCal : measureList) {
                dsr.addMeasureList((String) itemMap.get(fieldCal));
            }

            dsrs.add(dsr);
        }

        return dsrs;
    }

    /**
     * Column order is all dim selects, then all ext selects; getSimpleResult emits row keys in
     * this order.
     */
    private List<String> getColumns(ExtendsResultSet edResultSet) {
        int columnSize = edResultSet.getExtendsQueryInfo().getDimselects().length + edResultSet.getExtendsQueryInfo().getExtselects().length;
        List<String> columns = new ArrayList<>(columnSize);
        for (String item : edResultSet.getExtendsQueryInfo().getDimselects()) {
            columns.add(item);
        }
        for (String item : edResultSet.getExtendsQueryInfo().getExtselects()) {
            columns.add(item);
        }
        return columns;
    }

    /**
     * Converts rows directly to ordered maps over getColumns, skipping null or non-Map rows.
     * Measures become BigDecimal and other columns become strings.
     */
    private List<LinkedHashMap<String, Object>> getSimpleResult(ExtendsResultSet edResultSet, Map<String, String> selectMap, Map<String, String> fieldcals) {
        List<String> columns = getColumns(edResultSet);
        int columnSize = columns.size();
        List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithCapacity(edResultSet.getRows().size());
        for (Object row : edResultSet.getRows()) {
            if (row == null || !(row instanceof Map)) {
                continue;
            }
            Map<String, Object> rowMap = (Map<String, Object>) row;

            LinkedHashMap<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(columnSize);
            for (String mdName : columns) {
                String value = rowMap.get(mdName) == null ? null : rowMap.get(mdName).toString();
                // Entity values containing "_" keep only the part after the first underscore, so
                // "A_B_C" becomes "B". The trimmed value is also what goes into dimMembers.
                if (DimTypesEnum.ENTITY.getNumber().equals(mdName) && value != null && value.contains("_")) {
                    value = value.split("_")[1];
                }
                if ( dimMembers.containsKey(mdName) ) {
                    dimMembers.get(mdName).add(value);
                } else {
                    dimMembers.put(mdName, Sets.newHashSet(new Object[]{value}));
                }

                if (fieldcals.containsKey(mdName)) {
                    // A null measure value leaves its key out of this row's map rather than
                    // storing null.
                    if (value == null) {
                        continue;
                    } else {
                        // Values in exponent form are parsed and stripped of trailing zeros, so
                        // "1.0E3" becomes 1E+3. Plain values keep their scale, so "2.50" stays
                        // 2.50. A non-numeric value makes new BigDecimal throw.
                        if (value.contains("E") || value.contains("e")) {
                            map.put(mdName, new BigDecimal(value).stripTrailingZeros());
                        } else {
                            map.put(mdName, new BigDecimal(value));
                        }
                    }

                } else {
                    // selectMap is keyed by column name, so a column listed there gets the same
                    // mapped value in every row. Unlisted columns keep the row's own value.
                    String res = selectMap.getOrDefault(mdName, value);
                    map.put(mdName, res);
                }
            }
            result.add(map);
        }
        return result;
    }

    @Override
    public void beforeCalculate(Object... params) {

        // Same preparation as the non-extended variant, with handlerData given dimParams and the
        // handler from params[1] and params[2].
        input = new MutiLineExInputInput().create(dto, params);
        handlerData(dto, input, params[1], params[2]);
        beforeSelectPermFilter(input);
    }

    @Override
    public Object afterCalculate(Object... params) {
        // The post-select permission filter runs on the raw result before the emptiness check and
        // any column work.
        Object result = afterSelectPermFilter(input, params[0]);

        List<LinkedHashMap<String, Object>> res = (List<LinkedHashMap<String, Object>>) result;
        if (CollectionUtils.isEmpty(res)) {
            return res;
        }

        Map<String, Pair<String, Map<String, String>>> map = buildPropertyMap(input.getModelId(), input.getPropertyList());
        addColumns(map, getCalculateList(dto), res);

        // First-row keys are typed as strings with empty member sets. dimMembers then overwrites
        // matching keys with the values collected in exFillBack.
        Map<String, Pair<DataType, Set<Object>>> columns = Maps.newHashMapWithExpectedSize(dimMembers.size());
        for (Map.Entry<String, Object> entry : res.get(0).entrySet()) {
            columns.put(entry.getKey(), new Pair<>(DataType.StringType, Collections.emptySet()));
        }
        for (Map.Entry<String, Set<Object>> entry : dimMembers.entrySet()) {
            columns.put(entry.getKey(), new Pair<>(DataType.StringType, entry.getValue()));
        }
        res = join(getJoinList(dto), res, columns);
        hideColumn(input.getData(), res);
        // Preview keeps raw values. Otherwise rows with property columns get filled properties and
        // the rest get member names.
        if(!fromPreview) {
            if (hasProperty(res)) {
                res = fillProperty(res);
            } else {
                res = DatasetMemberHelper.menberWithName(res, dto.getDataSrcId(), dto.getExtendsModelId(), DisModelTypeEnum.CM);
            }
        }
        return res;
    }

    @Override
    public Map<Long, String> getOriException() {
        HashMap<Long, String> returnMap = Maps.newHashMap();
        returnMap.put(dto.getId(), getSingleException(dto));
        return returnMap;
    }

    @Override
    public DatasetDto getDto() {
        return dto;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {
        this.hasAllDim = hasAllDim;
    }

    @Override
    public void setHasSourceOrg(boolean hasOrg) {
        this.hasSourceOrg =  hasOrg;
    }
}
