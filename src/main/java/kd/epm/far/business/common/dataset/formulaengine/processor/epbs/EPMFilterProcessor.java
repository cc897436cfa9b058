/*
 * Provides the EPBS voucher variant of the filter processor, whose available filter columns are
 * the field numbers of the voucher entry found by the DTO's voucher id. exFillData attaches the
 * voucher type, number and id to the dataset JSON. getPropertyPrefix unwraps and unescapes a
 * bracketed field name, and getDatasetPropertyVo turns it into a metadata column.
 * buildFormulaFilters writes the stored columns and their filters back as one comma-separated
 * filter string.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.epbs;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.dto.DatasetVoucherVo;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.dataset.formulaengine.util.QCPUtils;
import kd.epm.far.business.epbs.EPMServiceHelper;
import kd.epm.far.business.epbs.dto.EPMVoucherFieldVo;
import kd.epm.far.common.common.Pair;

/**
 * 过滤条件
 * 可用列为分录的字段
 */
public class EPMFilterProcessor extends FilterProcessor {

    @Override
    public void initColsInfo(DatasetDto dto) {
        try {
            Map<String, String> fieldTypeEnum = getFieldTypeEnum(dto);
            for (String key : fieldTypeEnum.keySet()) {
                // Each field becomes an ISC-type column with id 0, using the field number as both
                // number and short number; the field types are not used here.
                colsMapInfo.put(key, new ColumnInfoVo(0L, key, key, "epdm_dm", ColTypeEnum.ISC.getType()));
            }
        } catch (Exception e) {
            throw new InvalidFormulaException(FormulaError.CODE_212.getCode(), FormulaError.CODE_212.getMsg(), e);
        }
    }

    /**
     * Maps each voucher field number to its type. When a number repeats, the first type is kept,
     * so duplicates raise no exception. EPMValueProcessor also uses this map.
     */
    public static Map<String, String> getFieldTypeEnum(DatasetDto dto) {
        List<EPMVoucherFieldVo> field = EPMServiceHelper.getField(dto.getVoucherId());
        return field.stream().collect(Collectors.toMap(EPMVoucherFieldVo::getNumber,
                EPMVoucherFieldVo::getType, (k1, k2) -> k1));
    }

    @Override
    protected void exFillData(DatasetDto dto) {
        String data = dto.getData();
        // Non-empty data is parsed, given the voucher details and serialized back into the DTO;
        // empty data is rejected with error 211.
        if(!StringUtils.isEmpty(data)){
            DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
            DatasetVoucherVo datasetVoucherVo = new DatasetVoucherVo(dto.getVoucherType(),dto.getVoucherNumber());
            datasetVoucherVo.setId(dto.getVoucherId());
            datasetDataVo.setDatasetVoucherVo(datasetVoucherVo);
            dto.setData(JSONObject.toJSONString(datasetDataVo));
        }else{
            // epbs模式下 公式不允许为空
            throw new InvalidFormulaException(FormulaError.CODE_211.getCode(), FormulaError.CODE_211.getMsg());
        }
    }

    @Override
    protected DatasetPropertyVo getDatasetPropertyVo(Pair<String, String> propertyPrefix) {
        // The unescaped name serves as id, name and number alike, with source "metadata", the same
        // shape EPMValueProcessor builds.
        DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
        datasetPropertyVo.setId(propertyPrefix.p1);
        datasetPropertyVo.setName(propertyPrefix.p1);
        datasetPropertyVo.setNumber(propertyPrefix.p1);
        datasetPropertyVo.setSource("metadata");
        return datasetPropertyVo;
    }

    @Override
    protected Pair<String,String> getPropertyPrefix(String item) {
        // Null or empty input yields two empty strings, and the second element is empty in every
        // case.
        if(StringUtils.isEmpty(item)){
            return new Pair<>("","");
        }
        // Only one leading '[' and one trailing ']' are stripped, e.g. "[a\]]" becomes "a\]".
        String newKey = item.replaceAll("^\\[|\\]$", "");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        /**
         * 转义字符
         * 反斜杠后的字符原样保留
         */
        while(i < newKey.length()){
            char c = newKey.charAt(i);
            // A backslash copies the next character literally and skips it, so "a\]" becomes "a]".
            // A backslash in the last position is kept as is.
            if(c == '\\' && i < newKey.length() -1){
                sb.append(newKey.charAt(++i));
            }else{
                sb.append(newKey.charAt(i));
            }
            i++;
        }
        return new Pair<>(sb.toString(),"");
    }

    /**
     * epbs构建公式拼接过滤字符串
     * @param formulaParams 公式元素
     * @param dto 数据集
     */
    @Override
    protected void buildFormulaFilters(List<String> formulaParams, DatasetDto dto) {
        StringBuilder sb = new StringBuilder();
        DatasetDataVo dataSetDataVo = getDataSetDataVoByDto(dto);
        // Missing data or an empty column list leaves formulaParams unchanged, so no filter
        // element is added.
        if(dataSetDataVo == null){
            return;
        }
        List<DatasetPropertyVo> columns = dataSetDataVo.getColumns();
        if(CollectionUtils.isEmpty(columns)){
            return;
        }

        for (DatasetPropertyVo column : columns) {
            // Columns are joined by commas, e.g. "amt.*,[a.b].{>1}".
            if(sb.length() > 0){
                sb.append(",");
            }
            String number = column.getNumber();
            List<DatasetFilterVo> filters = column.getFilters();
            // A number containing a dot is wrapped in brackets, such as "[a.b].", while "amt" is
            // written "amt."; getPropertyPrefix removes these brackets when parsing.
            if(number.contains(".")){
                sb.append("[").append(number).append("].");
            }else{
                sb.append(number).append(".");
            }
            // A column without filters becomes "amt.*". Otherwise each filter is its sign from
            // getSignByKd followed by its value, and all of them sit inside braces, e.g.
            // "amt.{>100,<500}".
            if(filters.isEmpty()){
                sb.append("*");
            } else {
                sb.append("{");
                int count = 0;
                for (DatasetFilterVo filter : filters) {
                    // 将大于 --> >
                    String signByKd = QCPUtils.getSignByKd(filter.getCondition());
                    String ms = signByKd +  filter.getValue();
                    sb.append(ms);
                    // The counter puts a comma between filters but not after the last one.
                    if(count < filters.size() - 1){
                        sb.append(",");
                    }
                    count ++;
                }

                sb.append("}");
            }
        }
        // All columns go into a single formula element.
        addFormulaParams(formulaParams, sb.toString());
    }

}
