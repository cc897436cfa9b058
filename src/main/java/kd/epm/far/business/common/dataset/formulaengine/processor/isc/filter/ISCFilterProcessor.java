/*
 * Builds column information and filter formula text for datasets whose source is ISC metadata.
 * initColsInfo fills the inherited colsMapInfo from the columns that the ISC source strategy
 * reports for the dataset's metadata id. getPropertyPrefix strips brackets and backslash escapes
 * from a column key, and getDatasetPropertyVo uses the result as the id, name and number.
 * buildISCFormulaFilter writes the columns and filters stored in the dataset data back as text
 * such as number.* or [a.b].{=v1,>v2}, using QCPUtils to turn stored conditions into signs.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.isc.filter;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.dataset.formulaengine.util.QCPUtils;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.model.SourceStrategyEx;
import kd.epm.far.business.common.model.dto.ColumnInfo;
import kd.epm.far.common.common.Pair;

public class ISCFilterProcessor extends FilterProcessor {
    private static final String PROP_ENTRYENTITY = "prop_entryentity";
    private static final String PROP_NAME = "prop_name";
    private static final String DATA_TYPE = "data_type";
    private static final String DATA_SCHEMA ="data_schema";

    @Override
    public void initColsInfo(DatasetDto dto) {
        Long metadataId = dto.getMetadataId();
        try {
            // Only the keys (column numbers) are used, so each column is registered with its
            // number as both number and short number, and the names in the map values are dropped.
            Map<String, String> fieldTypeEnum = getFieldTypeEnum(metadataId);

            for (Map.Entry<String, String> entry : fieldTypeEnum.entrySet()) {
                String key = entry.getKey();
                colsMapInfo.put(key, new ColumnInfoVo(0L, key, key, "isc_metadata_schema", ColTypeEnum.ISC.getType()));
            }
        }catch (Exception e){
            // Any failure, including one from the strategy lookup, surfaces as CODE_212 with the
            // original exception kept as the cause.
            throw new InvalidFormulaException(FormulaError.CODE_212.getCode(), FormulaError.CODE_212.getMsg(), e);
        }


    }

    @Override
    protected void exFillData(DatasetDto dto) {
        String data = dto.getData();
        // Whatever metadata the stored JSON carried is replaced by the dataset's own id and type
        // before the JSON is written back, while empty data is rejected with CODE_211.
        if (!StringUtils.isEmpty(data)) {
            DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
            datasetDataVo.setMetadata(new DatasetMetadataVo(dto.getMetadataId(), dto.getMetadataType()));
            dto.setData(JSONObject.toJSONString(datasetDataVo));
        }else{
            throw new InvalidFormulaException(FormulaError.CODE_211.getCode(), FormulaError.CODE_211.getMsg());
        }
    }

    @Override
    protected DatasetPropertyVo getDatasetPropertyVo(Pair<String, String> propertyPrefix) {
        DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
        datasetPropertyVo.setId(propertyPrefix.p1);
        datasetPropertyVo.setName(propertyPrefix.p1);
        datasetPropertyVo.setNumber(propertyPrefix.p1);
        datasetPropertyVo.setSource("metadata");
        return datasetPropertyVo;
    }

    public static Map<String, String> getFieldTypeEnum(Long iscMetadataId) {
        // Keys are column numbers, so if two columns share a number the later column's name wins;
        // the expected size only presizes the map.
        HashMap<String, String> map = Maps.newHashMapWithExpectedSize(12);
        List<ColumnInfo> column = SourceStrategyEx.getStrategy(DataSrcTypeEnum.ISC_METADATA.getType(),iscMetadataId).getColumnWithoutLevel();
        for (ColumnInfo columnInfo : column) {
            map.put(columnInfo.getNumber(),columnInfo.getName());
        }
        return map;
    }

    @Override
    protected Pair<String, String> getPropertyPrefix(String key) {
        if(StringUtils.isEmpty(key)){
            return new Pair<>("", "");
        }
        // 去掉首尾方括号，并去除反斜杠转义
        String newKey = key.replaceAll("^\\[|\\]$", "");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newKey.length(); i++) {
            char c = newKey.charAt(i);
            // A backslash makes the next character literal, so "a\,b" becomes "a,b"; a backslash
            // in the last position has no next character and is kept. The second element of the
            // returned pair is always empty.
            if (c == '\\' && i < newKey.length() - 1) {
                sb.append(newKey.charAt(++i));
            } else {
                sb.append(newKey.charAt(i));
            }
        }
        return new Pair<>(sb.toString(), "");
    }

    @Override
    protected void buildFormulaFilters(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, buildISCFormulaFilter(dto));
    }

    /**
     * 根据dto数据中各列的filters构建公式参数
     * @return 形如 number.*,[a.b].{=value1,>value2}
     * @param dto
     */
    public static String buildISCFormulaFilter(DatasetDto dto) {
        StringBuilder sb = new StringBuilder();
        // 列的信息
        DatasetDataVo dataSetDataVo = getDataSetDataVoByDto(dto);
        // A dataset without parsable data or without columns yields an empty filter string instead
        // of an error.
        if (dataSetDataVo == null) {
            return "";
        }
        List<DatasetPropertyVo> columns = dataSetDataVo.getColumns();
        if(CollectionUtils.isEmpty(columns)){
            return "";
        }
        for (DatasetPropertyVo column : columns) {
            // The comma goes before every column but the first, so no trailing separator appears.
            if (sb.length() > 0) {
                sb.append(",");
            }
            String number = column.getNumber();
            List<DatasetFilterVo> filters = column.getFilters();
            // 判断字段是否包含 “.”的情况
            if (number.contains(".")){
                sb.append("[").append(number).append("].");
            }else {
                sb.append(number).append(".");
            }

            if (filters.isEmpty()) {

                // A column with no filters is written as number.* with nothing in braces.
                sb.append("*");
            } else {
                // 构造fieldName的条件

                sb.append("{");
                int index = 0;
                for (DatasetFilterVo filter : filters) {
                    // The stored condition is mapped back to its sign, so "!=" becomes "<>",
                    // "like" becomes "%", and an unknown condition becomes "=". For example,
                    // filters (=,1) and (>,2) produce "{=1,>2}".
                    String signByKd = QCPUtils.getSignByKd(filter.getCondition());
                    String ms = signByKd + filter.getValue();

                    sb.append(ms);
                    // The index check puts commas only between filters, never after the last one.
                    if (index < filters.size() - 1) {
                        sb.append(",");
                    }
                    index++;
                }
                sb.append("}");

            }
        }

        return sb.toString();
    }
}
