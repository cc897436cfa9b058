/*
 * Builds a dataset from BCM template data instead of a query. beforeCalculate fetches the
 * template's table through BCMMsServiceHelper. buildResult turns rows after the header into maps
 * keyed by the header cells and records each column's non-null values in dimMap. afterCalculate
 * adds calculated columns, joins using dimMap as member lists and hides columns.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.bcm.dto.BcmTemplateVo;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.dto.TemplateNewInput;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;

public class BcmTemplateNewCalculate implements IDataSetCalculate {
    protected Long calcId;
    private DatasetDto dto;
    private boolean fromPreview;
    private BcmTemplateVo templateVo;
    /**
     * Collects the distinct non-null values of each template column for join. It is filled by
     * buildResult and is not cleared in this class, so repeated calls on one instance add to the
     * same sets.
     */
    private Map<String, Set<Object>> dimMap = Maps.newHashMapWithExpectedSize(16);

    public BcmTemplateNewCalculate(Long calcId, DatasetDto dto, boolean fromPreview) {
        this.calcId = calcId;
        this.dto = dto;
        this.fromPreview = fromPreview;
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams,
                            AnalysisDataHandler handler, Map<String, String> fillProperty) {
        // Only varParams and dimParams reach beforeCalculate; the handler and fillProperty are not
        // passed on.
        beforeCalculate(varParams, dimParams);
        return afterCalculate(buildResult());
    }

    private Object buildResult() {
        // No template, or a table with at most the header row, gives null instead of a list.
        if (Objects.isNull(this.templateVo)) {
            return null;
        }
        List<List<Object>> data = templateVo.getData();
        if (CollectionUtils.isEmpty(data) || data.size() <= 1) {
            return null;
        }
        List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithCapacity(data.size() - 1);
        // Row 0 is the header; each later cell is keyed by the header cell at the same index.
        List<Object> column = data.get(0);
        // Columns named in the dataset's comma-separated value setting keep their raw values; an
        // empty setting leaves this set empty.
        Set<String> valueSet = Collections.emptySet();
        if (StringUtils.isNotEmpty(dto.getValue())) {
            valueSet = Sets.newHashSet(dto.getValue().split(","));
        }
        for (int i = 1; i < data.size(); i++) {
            LinkedHashMap<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(column.size());
            List<Object> objects = data.get(i);
            for (int j = 0; j < objects.size(); j++) {
                Object value = objects.get(j);
                String number = column.get(j).toString();
                if (Objects.isNull(value)){
                    map.put(number, value);
                } else {
                    // Outside preview, values in other columns are doubled with a semicolon, so
                    // 1001 becomes "1001;1001". dimMap always receives the raw value.
                    if (fromPreview || valueSet.contains(number)) {
                        map.put(number, value);
                    } else {
                        map.put(number, value + ";" + value);
                    }
                    if (dimMap.containsKey(number)) {
                        dimMap.get(number).add(value);
                    } else {
                        dimMap.put(number, Sets.newHashSet(value));
                    }
                }
            }
            result.add(map);
        }
        return result;
    }

    @Override
    public void beforeCalculate(Object... params) {
        TemplateNewInput input = new TemplateNewInput().create(dto, params);
        // The fetched template is kept in templateVo for buildResult, so beforeCalculate must run
        // first.
        templateVo = BCMMsServiceHelper.getTemplateData(input.getTemplateId(), input.getDimMap());
    }

    @Override
    public Object afterCalculate(Object... params) {
        Object result = params[0];
        List<LinkedHashMap<String, Object>> res = (List<LinkedHashMap<String, Object>>) result;
        // No property map is passed here, unlike the BCM query variants.
        addColumns(Collections.emptyMap(), getCalculateList(dto), res);

        // Only columns that had at least one non-null value are described to join, each typed as a
        // string with its collected values.
        Map<String, Pair<DataType, Set<Object>>> columns = Maps.newHashMapWithExpectedSize(dimMap.size());
        for (Map.Entry<String, Set<Object>> entry : dimMap.entrySet()) {
            columns.put(entry.getKey(), new Pair<>(DataType.StringType, entry.getValue()));
        }
        res = join(getJoinList(dto), res, columns);
        hideColumn(dto.getData(), res);
        return res;
    }

    @Override
    public Map<Long, String> getOriException() {
        HashMap<Long, String> returnMap = Maps.newHashMap();
        returnMap.put(dto.getId(), getSingleException(dto));
        return returnMap;
    }

    /**
     * The empty body leaves hasAllDim unused by this calculation.
     */
    @Override
    public void setHasAllDim(Set<String> hasAllDim) {

    }
}
