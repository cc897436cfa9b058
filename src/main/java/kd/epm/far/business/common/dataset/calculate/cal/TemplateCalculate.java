/*
 * Fetches template data for one dataset and reshapes it into ordered row maps. getResult calls
 * beforeCalculate to build the TemplateInput from the dto and runtime parameters, because input is
 * only set there. It then passes the template id, extend number, dimension map and orgs to the BCM
 * service and hands the rows to afterCalculate. afterCalculate drops duplicate rows while
 * recording every column's values in dimMembers. It then groups, sorts and truncates the rows in
 * fillBack, adds calculated columns, joins using the recorded members, optionally translates
 * member names, and hides columns.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.common.dataset.calculate.DataSetArrangeUtil;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.dto.TemplateInput;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetMemberHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.FacTabFieldDefEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 取数据集-表样
 */
public class TemplateCalculate implements IDataSetCalculate {
    protected Long calcId;
    private DatasetDto dto;
    private TemplateInput input;
    /**
     * When true, afterCalculate skips translating member numbers into names.
     */
    private boolean fromPreview;

    /**
     * Maps each column name to the values seen across result rows, including rows later removed as
     * duplicates; afterCalculate adds to it and nothing clears it, so repeated calls on one
     * instance accumulate values.
     */
    protected Map<String, Set<Object>> dimMembers = Maps.newHashMapWithExpectedSize(16);

    public TemplateCalculate(Long calcId, DatasetDto dto, boolean fromPreview) {
        this.calcId = calcId;
        this.dto = dto;
        this.fromPreview = fromPreview;
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        beforeCalculate(varParams,dimParams);

        Object result = BCMMsServiceHelper.getTemplateData(input.getTemplateId(),input.getEntendNumber(),input.getDimMap(),input.getOrgs());

        return afterCalculate(result);
    }

    @Override
    public void beforeCalculate(Object... params) {
        input = new TemplateInput().create(dto, params);
    }

    @Override
    public Object afterCalculate(Object... params) {
        Object result = params[0];
        // The service result is treated as a list of ordered maps; a null or empty list is
        // returned unchanged, so later steps can rely on res.get(0).
        List<LinkedHashMap<String,Object>> res = (List<LinkedHashMap<String,Object>>) result;
        if(CollectionUtils.isEmpty(res)) return res;
        // 维度值记录(去重)
        Set<String> keySet = res.get(0).keySet();
        Set<String> repeatKey = Sets.newHashSetWithExpectedSize(res.size());
        Iterator<LinkedHashMap<String, Object>> iterator = res.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            StringBuilder sb = new StringBuilder();
            for (String s : keySet) {
                Object o = next.get(s);
                // The dedupe key joins the values with "#", e.g. {org: O1, acct: A1} gives
                // "O1#A1#"; a later row with the same values yields the same key and is dropped.
                sb.append(o).append("#");
                if (dimMembers.containsKey(s)) {
                    dimMembers.get(s).add(next.get(s));
                } else {
                    dimMembers.put(s, Sets.newHashSet(next.get(s)));
                }
            }
            if (!repeatKey.add(sb.toString())) {
                // Removing through the iterator dedupes in place and keeps the first occurrence in
                // its original position.
                iterator.remove();
            }
        }
        // 分组、排序并截取前N行
        res = fillBack(res);
        addColumns(Collections.emptyMap(), getCalculateList(dto), res);
        // Every recorded column is passed to join as string-typed, whatever its values are.
        Map<String, Pair<DataType, Set<Object>>> columns = Maps.newHashMapWithExpectedSize(dimMembers.size());
        for (Map.Entry<String, Set<Object>> entry : dimMembers.entrySet()) {
            columns.put(entry.getKey(), new Pair<>(DataType.StringType, entry.getValue()));
        }
        res = join(getJoinList(dto), res, columns);

        // 维度成员名称翻译.
        if(!fromPreview)
           res = DatasetMemberHelper.menberWithName(res, dto.getDataSrcId(), dto.getExtendsModelId(), DisModelTypeEnum.CM);
        hideColumn(dto.getData(), res);
        return res;

    }

    /**
     * 对"记录"进行分组、排序, 以及对行数进行修正
     */
    private List<LinkedHashMap<String,Object>> fillBack(List<LinkedHashMap<String,Object>> res) {
        // 取首行的全部字段作为查询字段
        List<String> selectList = Lists.newArrayListWithExpectedSize(res.get(0).size());
        // The first row's key order fixes the column order used when no grouping is given.
        for(Map.Entry entry : res.get(0).entrySet()){
            selectList.add((String)entry.getKey());
        }
        DisModelTypeEnum typeEnum = DisModelTypeEnum.getModelType(dto.getDataSrcType(), dto.getDataSrcId());
        // Builds a short number to number map for the model's dimensions; Collectors.toMap throws
        // if two dimensions share a short number.
        Map<String, String> shortNumberMap = new ModelStrategyEx(dto.getDataSrcId(), typeEnum.getType())
                .getDim().getDimList().stream().collect(Collectors.toMap(DimensionInfo::getShortNumber, DimensionInfo::getNumber));
        List<String> groupList = getNumberListByShortNumberStr(dto.getGroupBy(), shortNumberMap);
        List<String> orderList = getNumberListByShortNumberStr(dto.getOrderBy(), shortNumberMap);
        if(kd.bos.orm.util.CollectionUtils.isEmpty(groupList) && kd.bos.orm.util.CollectionUtils.isEmpty(orderList)){
            // With neither grouping nor ordering, rows are only cut to the top count, and a null
            // top is passed as 0.
            return subList(res, Objects.isNull(dto.getTop()) ? 0 : dto.getTop());
        }
        List<DataSetResult> dataSets = null;
        DataSetArrangeUtil dsau = new DataSetArrangeUtil();
        List<String> measureList = new LinkedList<>();
        // For the "hasDim" area the single measure is the money field; otherwise the measures are
        // the extension fields listed in dto.getValue() whose type maps to "cal".
        if("hasDim".equals(dto.getArea())){
            measureList.add(FacTabFieldDefEnum.FIELD_MONEY.getField());
        }else{
            List<String> extFields = Arrays.stream(dto.getValue().split(",")).collect(Collectors.toList());
            DataSetExtService extService= new DataSetExtService();
            DynamicObject extmodel = BCMDataReader.getExtendsModel(dto.getDataSrcId(), dto.getArea());
            DynamicObject groupObj = FormulaExCalculateService.getExtGroupByNumber(dto.getDataSrcId(), extmodel.getString("extendsgroup.number"));
            Map<String, String> fieldMappedForCols =  extService.getColsFieldMapped(dto.getDataSrcId() ,extFields, groupObj.getString("number"));
            Map<String, String> fieldMappedForTypes = extService.getColsTypeMapped(extFields.toArray(new String[0]) , dto.getDataSrcId(), groupObj.getString("number"));
            Map<String, String> fieldcals =  extService.getFieldsByType(fieldMappedForCols, fieldMappedForTypes, "cal");
            measureList.addAll(fieldcals.keySet());
        }
        if(kd.bos.orm.util.CollectionUtils.isEmpty(groupList)){
            // Without grouping, all selected columns form the row key and nothing is summed.
            dataSets = buildDataSetResult(selectList,orderList,res,measureList);
        }else{
            // 存在分组时, 按分组求和
            dataSets = buildDataSetResult(groupList,orderList,res,measureList);
            // With grouping, measures are summed per distinct combination of the group columns.
            dataSets = dsau.groupbySum(dataSets);
        }
        if(!kd.bos.orm.util.CollectionUtils.isEmpty(orderList)){
            // Sorting uses dto.getAsc() over the already grouped results.
            dsau.sort(dto.getAsc(),dataSets,measureList);
        }
        if(kd.bos.orm.util.CollectionUtils.isEmpty(groupList))
            res = (List<LinkedHashMap<String, Object>>)(dsau.getResultByDataSet(selectList,dataSets,-1,measureList));
        else
            res = (List<LinkedHashMap<String, Object>>)(dsau.getResultByDataSet(groupList,dataSets,-1,measureList));
        return subList(res, dto.getTop());
    }


    /**
     * 短编码转编码
     */
    private List<String> getNumberListByShortNumberStr(String shortNumberStr, Map<String, String> shortNumberMap){
        // A blank string yields an empty list, which fillBack treats as no grouping or ordering.
        if(StringUtils.isBlank(shortNumberStr))
            return Collections.emptyList();
        List<String> returnList = Lists.newArrayListWithExpectedSize(16);
        for(String s : shortNumberStr.split(",")){
            // Short numbers with no matching dimension are skipped, e.g. "ENT,XX" with only ENT
            // known returns just ENT's number.
            if(shortNumberMap.containsKey(s)){
                returnList.add(shortNumberMap.get(s));
            }
        }
        return returnList;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {}

    @Override
    public Map<Long, String> getOriException() {
        // The exception map has one entry, keyed by this dataset's id.
        HashMap<Long, String> returnMap = Maps.newHashMap();
        returnMap.put(dto.getId(),getSingleException(dto));
        return returnMap;
    }
}
