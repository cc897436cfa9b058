/*
 * Builds the filter columns of a data-sync dataset. initColsInfo loads the FRPT source's column
 * metadata into the inherited colsMapInfo map, keyed by full column number. buildFilters strips
 * the brackets from each filter key and checks it against that map. It builds a property for each
 * key, replaces dto's data with these columns and then calls exFillData. For FRPT, initColsInfo
 * must therefore run first, or the lookups fail with CODE_209.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.dsync;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.gl.dto.GlColumnVo;
import kd.epm.far.common.common.Pair;

/**
 * description: 过滤参数处理
 */
public class DsyncFilterProcess extends FilterProcessor {

    /**
     * frpt 需要加载列
     */
    @Override
    public void initColsInfo(DatasetDto dto) {
        // Other source types load no columns here.
        String dataSrcType = dto.getDataSrcType();

        if (DataSrcTypeEnum.FRPT.getType().equals(dataSrcType)) {
            initCols(dto);
        }

    }

    @Override
    public void buildFilters(Map<String, String> filters, DatasetDto dto) {

        // A new data object is used, so any data already on dto is replaced by the filter columns
        // alone.
        DatasetDataVo datasetDataVo = new DatasetDataVo();

        List<DatasetPropertyVo> propertyVos = new ArrayList<>(12);

        for (Map.Entry<String, String> entry : filters.entrySet()) {
            final String sourcePrefix = entry.getKey();
            final String sourceSuffix = entry.getValue();
            // A key such as "[org.name]" is looked up as "org.name".
            final Pair<String, String> propertyPrefix = getPropertyPrefix(sourcePrefix);

            final ColumnInfoVo columnInfoVo = colsMapInfo.get(propertyPrefix.p1);
            // An unknown column aborts the whole build with CODE_209; the second part reported is
            // always empty.
            if (columnInfoVo != null) {
                buildProperty(propertyVos, sourceSuffix, propertyPrefix);
            } else {
                throw new InvalidFormulaException(FormulaError.CODE_209.getCode(), String.format(FormulaError.CODE_209.getMsg(), propertyPrefix.p1, propertyPrefix.p2));
            }
        }

        datasetDataVo.setColumns(propertyVos);

        // The data must be set before exFillData runs, because that step receives dto.
        dto.setData(JSON.toJSONString(datasetDataVo));
        exFillData(dto);
    }


    @Override
    protected DatasetPropertyVo getDatasetPropertyVo(Pair<String, String> propertyPrefix) {
        final DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
        datasetPropertyVo.setId(propertyPrefix.p1);
        datasetPropertyVo.setName(propertyPrefix.p1);
        datasetPropertyVo.setNumber(propertyPrefix.p1);

        // The property takes its short number, entity name and type from the cached column; the
        // type is parsed from the "1" or "0" text stored by initCols.
        final ColumnInfoVo columnInfoVo = colsMapInfo.get(propertyPrefix.p1);
        datasetPropertyVo.setPropertyNumber(columnInfoVo.getShortNumber());
        datasetPropertyVo.setType(Integer.valueOf(columnInfoVo.getCustom()));
        datasetPropertyVo.setSource(columnInfoVo.getEntityName());
        return datasetPropertyVo;
    }

    /**
     * 去掉首尾方括号，作为列编码
     */
    @Override
    protected Pair<String, String> getPropertyPrefix(String key) {
        if (StringUtils.isEmpty(key)) {
            return new Pair<>("", "");
        }
        // Only one leading "[" and one trailing "]" are removed: "[a.b]" becomes "a.b", "a]"
        // becomes "a", and inner brackets stay.
        String newKey = key.replaceAll("^\\[|\\]$", "");
        return new Pair<>(newKey, "");
    }

    /**
     * 初始化 frpt 列信息
     */
    private void initCols(final DatasetDto dto) {
        try {
            final String dataSrcNumber = dto.getDataSrcNumber();
            final String matedataNumber = dto.getMatedataNumber();

            // Any exception here, including a null column list failing at stream(), is logged and
            // rethrown as CODE_225 with the source number.
            final List<GlColumnVo> mateSourceCols = BCMMsServiceHelper.getMateSourceCols(dataSrcNumber, matedataNumber);

            mateSourceCols.stream().forEach(v -> {
                String number = v.getNumber();
                // The split happens at the first dot only: "org.name" gives short number "name",
                // "a.b.c" gives "b.c", and "amount" keeps "amount".
                final String[] split = number.split("\\.", 2);
                String shorNumber = split.length == 2 ? split[1] : split[0];
                if (v.isBasicData()) {
                    // A basic-data column without a dot uses "name" instead of its own number.
                    shorNumber = split.length == 2 ? split[1] : "name";

                }
                colsMapInfo.put(number, new ColumnInfoVo(null, v.getNumber(), shorNumber, v.getFromId(), String.valueOf(hasNumber(String.valueOf(v.getType())))));
            });

        } catch (final Exception e) {
            log.error(String.format("BCMMsServiceHelper.getMateSourceCols Error : %s", e));
            throw new InvalidFormulaException(FormulaError.CODE_225.getCode(), String.format(FormulaError.CODE_225.getMsg(), dto.getDataSrcNumber()));
        }
    }

    private Integer hasNumber(String fieldType) {
        //数值类字段返回1
        if ("REF".equals(fieldType) || "Integer".equals(fieldType) || "DynamicObject".equals(fieldType) || "Long".equals(fieldType) || "Double".equals(fieldType) || "Float".equals(fieldType) || "BigDecimal".equals(fieldType)) {
            return 1;
        }

        return 0;
    }
}
