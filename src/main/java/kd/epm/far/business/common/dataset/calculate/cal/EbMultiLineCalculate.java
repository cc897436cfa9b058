/*
 * Runs a multi-line EB dataset query and post-processes its rows into joined, labelled output.
 * getResult first calls beforeCalculate to build the input from the parameters, then stores
 * fillProperty. It resolves the model's shownumber from the dto's data source id, calls getReslut
 * and passes the rows to afterCalculate. The input field is shared state: the no-arg getResult and
 * afterCalculate both read it, so beforeCalculate must run first. getOriException reports
 * getSingleException under the dataset id.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.input.EbMutiLineInput;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetRowHelper;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;

public class EbMultiLineCalculate extends EBCalculate implements IDataSetCalculate {
    protected DatasetDto dto;
    /**
     * Built by beforeCalculate and read for the query and for the top count.
     */
    private FormulaBaseInputDto input;
    /**
     * Set on every getResult call; decides how afterCalculate appends values.
     */
    protected Map<String, String> fillPropertyMap;

    public EbMultiLineCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto = dto;
        this.fromPreview = fromPreview;
    }

    /**
     * Reads input, so it depends on beforeCalculate having run. The model is looked up by the
     * dto's data source id, and its shownumber names it in the query.
     */
    public Object getResult() {
        DynamicObject model = EbServiceHelper.getModel(dto.getDataSrcId());
        return getReslut(model.getString("shownumber"), dto.getEbDataset(), input, true);
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        beforeCalculate(varParams, dimParams, handler);
        fillPropertyMap = fillProperty;
        Object calculate = getResult();
        return afterCalculate(calculate);
    }

    @Override
    public void beforeCalculate(Object... params) {
        // Replaces input on every call from the given params (varParams, dimParams, handler when
        // called from getResult).
        input = new EbMutiLineInput().create(dto, params);
    }

    @Override
    public Object afterCalculate(Object... params) {
        List<LinkedHashMap<String, Object>> res = (List<LinkedHashMap<String, Object>>) params[0];
        if (CollectionUtils.isEmpty(res)) {
            return res;
        }
        // The row transfer can leave no rows, hence the second emptiness check.
        res = DatasetRowHelper.rowTransferHandler(dto, res, fromPreview);
        if (CollectionUtils.isEmpty(res)) {
            return res;
        }
        // Top is applied before calculated columns and the join, so the join works on the trimmed
        // rows.
        res = subList(res, input.getTop());
        addColumns(Collections.emptyMap(), getCalculateList(dto), res);
        // Every key of the first row is typed as a string with no members. dimMembers entries then
        // overwrite matching keys with their member sets, so only the first row's columns plus
        // dimension columns are known to the join.
        Map<String, Pair<DataType, Set<Object>>> columns = Maps.newHashMapWithExpectedSize(dimMembers.size());
        for (Map.Entry<String, Object> entry : res.get(0).entrySet()) {
            columns.put(entry.getKey(), new Pair(DataType.StringType, Collections.emptySet()));
        }
        for (Map.Entry<String, Set<Object>> entry : dimMembers.entrySet()) {
            columns.put(entry.getKey(), new Pair(DataType.StringType, entry.getValue()));
        }
        res = join(getJoinList(dto), res, columns);
        if (!fromPreview) {
            Iterator<LinkedHashMap<String, Object>> iterator = res.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> re = iterator.next();
                // Without a fill map, each value whose column appears in numberMap becomes
                // "value;mapped". For example, "1001" with {"1001":"Cash"} becomes "1001;Cash",
                // and a missing mapping gives "1001;null". Columns absent from numberMap keep
                // their values.
                if (Objects.isNull(fillPropertyMap) || fillPropertyMap.isEmpty()) {
                    for (Map.Entry<String, Object> entry : re.entrySet()) {
                        Map<String, String> map = numberMap.get(entry.getKey());
                        if (Objects.isNull(map)) {
                            entry.setValue(entry.getValue());
                        } else {
                            entry.setValue(entry.getValue() + ";" + map.get(entry.getValue().toString()));
                        }
                    }
                } else {
                    // Each key column becomes "key value;value-column value". A row whose value
                    // column is null is removed, and its remaining pairs are skipped by the break.
                    for (Map.Entry<String, String> entry : fillPropertyMap.entrySet()) {
                        if (Objects.isNull(re.get(entry.getValue()))) {
                            iterator.remove();
                            break;
                        }
                        String newValue = re.get(entry.getKey()).toString() + ";" + re.get(entry.getValue()).toString();
                        re.put(entry.getKey(), newValue);
                    }

                }
            }
        }
        return res;
    }

    @Override
    public Map<Long, String> getOriException() {
        HashMap<Long, String> returnMap = Maps.newHashMap();
        // Single entry: the dataset id mapped to the message from getSingleException.
        returnMap.put(dto.getId(), getSingleException(dto));
        return returnMap;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {
        this.hasAllDim = hasAllDim;
    }
}
