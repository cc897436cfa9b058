/*
 * Builds column descriptors, expression strings and summary text for datasets, and hands result
 * calculation to a strategy. Columns are lists of LinkedHashMaps keyed by number, id, name, type
 * and col_type. getColumnsByExpression routes EMR, metadata-style and dimension-model sources to
 * different builders. The dimension path appends dimension, source-org, property and template
 * columns, sorts them by dimension sequence, and then appends measure, join, calculated and
 * transformed-row columns. A shared nameMap filled from rename entries overrides display names
 * throughout. Other helpers load a DatasetDto from stored records, resolve $Cur/$Curs variables,
 * validate filters and evaluate measure filters.
 */
package kd.epm.far.business.common.dataset.util;

import static kd.epm.far.business.common.enums.DataSrcTypeEnum.BCM_ISC_METADATA;
import static kd.epm.far.business.common.enums.DataSrcTypeEnum.CM_TEMPLATE;
import static kd.epm.far.business.common.enums.DataSrcTypeEnum.COMPONENT;
import static kd.epm.far.business.common.enums.DataSrcTypeEnum.EB_MODEL;
import static kd.epm.far.business.common.enums.DataSrcTypeEnum.EPM_VOUCHER;
import static kd.epm.far.business.common.enums.DataSrcTypeEnum.ISC_METADATA;
import static kd.epm.far.business.common.enums.DataSrcTypeEnum.RPT_TEMPLATE;
import static kd.epm.far.business.common.enums.FidmDataTypeEnum.DM;
import static kd.epm.far.business.common.enums.FidmDataTypeEnum.LET;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.common.dataset.calculate.base.AbsDataSet;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.cal.CalculateStrategy;
import kd.epm.far.business.common.dataset.calculate.input.AbstractInput;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetCalculateVo;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetEntityVo;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetJoinVo;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.dto.DatasetRenameVo;
import kd.epm.far.business.common.dataset.dto.DatasetTemplateVo;
import kd.epm.far.business.common.dataset.dto.DatasetVoucherVo;
import kd.epm.far.business.common.dataset.dto.SourceEntityVo;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DatasetStyleEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.FormulaExceptionEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.SourceStrategyEx;
import kd.epm.far.business.common.model.dto.ColumnInfo;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.strategy.IModel;
import kd.epm.far.business.common.strategy.ModelStrategy;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbMember;
import kd.epm.far.business.emr.dataset.calc.base.DatasetColumnHelper;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.business.far.calculate.CalculateHelper;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.business.far.model.DimDefaultValueVo;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.enums.DataTypeEnum;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DatasetUtil {

    /**
     * Comparison operators whose filter values must be numeric. checkFilter only validates these,
     * so "like", "in" and "=" filters pass without a numeric check.
     */
    public static final Set<String> conditions = Sets.newHashSet(
            ">", "<", ">=", "<="
    );
    private static final String COLUMNS = "columns";
    /**
     * Number of the default measure column. addFmoney creates it and uses it as the rename key,
     * addTransformRow removes it, and buildDetails skips it when its source is "extend".
     */
    private static final String FMONEY="FMONEY";


    /**
     * Extension-field type codes that addFmoney treats as measures, giving them type suffix "M"
     * and col_type "2". Any other code becomes a text column with suffix "T".
     */
    public static final Set<String> caltype = Sets.newHashSet(
            DataTypeEnum.DEFAULT.getOIndex(),
            DataTypeEnum.CURRENCY.getOIndex(),
            DataTypeEnum.UNCURRENCY.getOIndex(),
            DataTypeEnum.PROPORTION.getOIndex()
    );

    /**
     * Immutable ordered list of data-source type codes. It covers both dimension-model sources
     * (component, EB model, templates) and metadata-style sources (ISC, voucher, CSV). Any attempt
     * to modify it throws UnsupportedOperationException.
     */
    public static final List<String> DATASET_SOURCEFROM_LIST = Collections.unmodifiableList(
            Arrays.asList(
                    COMPONENT.getType(),
                    EB_MODEL.getType(),
                    ISC_METADATA.getType(),
                    CM_TEMPLATE.getType(),
                    EPM_VOUCHER.getType(),
                    BCM_ISC_METADATA.getType(),
                    RPT_TEMPLATE.getType(),
                    DataSrcTypeEnum.CSV.getType(),
                    DataSrcTypeEnum.CM_TEMPLATE_NEW.getType()
            )
    );

    /**
     * Source types that have no dimension model. isMetadataDataSet returns TRUE and isDimension
     * returns false for exactly these codes. GL and the new CM template are absent even though
     * getColumnsByExpression also sends them to the custom column path.
     */
    public static final List<String> NONDIMENSION_LIST = Collections.unmodifiableList(
            Arrays.asList(
                    ISC_METADATA.getType(),
                    EPM_VOUCHER.getType(),
                    DataSrcTypeEnum.BCM_ISC_METADATA.getType(),
                    DataSrcTypeEnum.CSV.getType()
            )
    );

    /**
     * Shared watch logger; filterMoney writes parse failures to it before returning FALSE.
     */
    public static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, DatasetUtil.class);

    /**
     * A dto counts as metadata-sourced when it carries a valid metadata id or a non-empty voucher
     * number. addDtoProperty fills these from the data JSON for ISC/CSV and voucher sources
     * respectively.
     */
    public static Boolean isMetadtaSrcType(DatasetDto dataSetDto) {
        Long metadataId = dataSetDto.getMetadataId();
        return LongUtil.isvalidLong(metadataId) || StringUtils.isNotEmpty(dataSetDto.getVoucherNumber());
    }

    /**
     * 获取元数据类型的数据集属性字段
     *
     * @param groupByList
     * @param basesb
     * @param valueList
     * @param result
     * @param data
     */
    private static void addMetadataDataSetProperty(String data, List<String> groupByList, StringBuilder basesb,
                                                   List<String> valueList, List<Map<String, Object>> result, Map<String, String> nameMap) {
        // Empty data adds nothing, and so does JSON that parses to null. Otherwise one column per
        // visible property is appended through setMetaColumnAndFmoney.
        if (kd.bos.util.StringUtils.isNotEmpty(data)) {
            DatasetDataVo vo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
            });
            Set<String> hideColmuns = Collections.emptySet();
            if (Objects.isNull(vo)) {
                return;
            }
            if (Objects.nonNull(vo.getHideColumns())) {
                hideColmuns = vo.getHideColumns();
            }
            // GL datasets qualify property numbers with their source so hide and group-by checks
            // match qualified names. For example, source "entries" with number "amount" becomes
            // "entries.amount". Sources that are null, "root", "assgrp" or "entries.assgrp" keep
            // the bare number.
            boolean isGl = Objects.nonNull(vo.getDatasetGLVo());
            if (Objects.nonNull(vo.getColumns())) {
                List<DatasetPropertyVo> list = vo.getColumns();
                for (DatasetPropertyVo datasetPropertyVo : list) {
                    String id = datasetPropertyVo.getId();
                    String number = datasetPropertyVo.getNumber();
                    if (isGl && !"entries.assgrp".equals(datasetPropertyVo.getSource())
                            && !"assgrp".equals(datasetPropertyVo.getSource()) && Objects.nonNull(datasetPropertyVo.getSource())
                                && !"root".equals(datasetPropertyVo.getSource())) {
                        number = datasetPropertyVo.getSource() + "." + datasetPropertyVo.getNumber();
                    }
                    if (hideColmuns.contains(number)) {
                        continue;
                    }
                    // An empty group-by list keeps every visible column. Otherwise a column
                    // survives only if its number is a grouped field or one of the measure fields
                    // in valueList.
                    if (groupByList.size() > 0) {
                        if (groupByList.contains(number) || valueList.contains(number)) {
                            setMetaColumnAndFmoney(datasetPropertyVo, basesb, valueList, id, number, result, nameMap);
                        }
                    } else {
                        setMetaColumnAndFmoney(datasetPropertyVo, basesb, valueList, id, number, result, nameMap);
                    }

                }
            }
        }
    }

    /**
     * Final-column view (isOriColumn false), so group-by, rename entries, joins, calculated fields
     * and row transformation all apply.
     */
    public static List<Map<String, Object>> getColumnsByExpression(DatasetDto dto) {
        return getColumnsByExpression(dto, false);
    }

    /**
     * An invalid id yields an immutable empty map. Multiple-valued datasets only need id and type,
     * because buildMutiValueColumnName reads their rows by dataset id. Every other type loads the
     * full dto through getSingleDataSetDto.
     */
    public static Map<String, String> getColumnName(Long datasetId,boolean includeNumber) {
        if (!LongUtil.isvalidLong(datasetId)) {
            return Collections.emptyMap();
        }
        DynamicObject dataSet = DatasetDataReader.getDataSet(datasetId);
        if(Objects.equals(DataSetTypeEnum.MULTIPLE_VALUED.getType(),dataSet.getString("type"))) {
            DatasetDto dto = new DatasetDto();
            dto.setId(datasetId);
            dto.setType(DataSetTypeEnum.MULTIPLE_VALUED.getType());
            return getColumnName(dto,includeNumber);
        }
        return getColumnName(getSingleDataSetDto(datasetId),includeNumber);
    }

    /**
     * Returns column number mapped to display name, or to "name/number" when includeNumber is set.
     * The dataset type picks the builder, and unlisted types get an empty mutable map.
     */
    public static Map<String, String> getColumnName(DatasetDto dto,boolean includeNumber) {
        if (Objects.isNull(dto)) {
            return Collections.emptyMap();
        }
        Map<String, String> returnMap = Maps.newHashMapWithExpectedSize(16);
        DataSetTypeEnum enumByType = DataSetTypeEnum.getEnumByType(dto.getType());

        switch (enumByType) {
            case SINGLE_VALUED:
                return buildSingleColumnName(dto, returnMap,includeNumber);
            case MULTIPLE_VALUED:
                return buildMutiValueColumnName(dto, returnMap,includeNumber);
            // Multiple-row columns come from the full column pipeline. Transformed-row measure
            // numbers of the form DIM='MEMBER' are reduced to the member. For example,
            // "ACCOUNT='A01'" splits to "'A01'" and loses its quotes, giving "A01".
            case MULTIPLE_ROW:
                List<Map<String, Object>> columns = getColumnsByExpression(dto);
                for (Map<String, Object> column : columns) {
                    String number = column.get("number").toString();
                    if (number.contains("=")){
                        number = number.split("=")[1].replace("'","");
                    }
                    if(includeNumber){
                        returnMap.put(number, column.get("name").toString() + "/" + number);
                    }else{
                        returnMap.put(number, column.get("name").toString());
                    }
                }
                return returnMap;
            default:
                return returnMap;
        }

    }

    /**
     * Reads every multi-value row stored for the dataset id. A later row with the same number
     * overwrites an earlier one, and a null id returns the map unchanged.
     */
    private static Map<String, String> buildMutiValueColumnName(DatasetDto dto, Map<String, String> returnMap,boolean includeNumber) {
        if (Objects.isNull(dto.getId())) {
            return returnMap;
        }
        QFilter qfilter = new QFilter("dataset.id", "=", dto.getId());
        DynamicObject[] dyns =
                DatasetDataReader.getMultiDataSetValues(new QFilter[] {qfilter}).toArray(new DynamicObject[] {});
        for (DynamicObject dyn : dyns) {
            if(includeNumber){
                returnMap.put(dyn.getString("number"), dyn.getString("name") + "/" + dyn.getString("number"));
            }else{
                returnMap.put(dyn.getString("number"), dyn.getString("name"));
            }
        }
        return returnMap;
    }

    /**
     * For ISC, voucher and BCM ISC sources, this searches the data JSON for the column whose
     * number equals dto.getValue and returns on the first match. With no match it falls through to
     * the extension-model check.
     */
    private static Map<String, String> buildSingleColumnName(DatasetDto dto, Map<String, String> returnMap,boolean includeNumber) {
        if (ISC_METADATA.getType().equals(dto.getDataSrcType()) ||
                DataSrcTypeEnum.EPM_VOUCHER.getType().equals(dto.getDataSrcType()) ||
                DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dto.getDataSrcType())) {
            DatasetDataVo datasetDataVo = JSONObject.parseObject(dto.getData(), DatasetDataVo.class);
            for (DatasetPropertyVo column : datasetDataVo.getColumns()) {
                if (column.getNumber().equals( dto.getValue())) {
                    if(includeNumber){
                        returnMap.put( dto.getValue(), column.getName() + "/" + column.getNumber());
                    }else{
                        returnMap.put( dto.getValue(), column.getName());
                    }

                    return returnMap;
                }
            }
        }
        // Extension-model datasets take the name from the extension field keyed by the measure
        // value. They return without adding the FMONEY entry.
        if (LongUtil.isvalidLong(dto.getExtendsModelId())) {
            Map<String, String> extendsFields =
                    new DatasetDimService().getExtendsFields(dto.getDataSrcType(), dto.getDataSrcId(), dto.getExtendsModelId(), "");
            if(includeNumber){
                returnMap.put( dto.getValue(), extendsFields.get(dto.getValue()) + "/" + dto.getValue());
            }else{
                returnMap.put( dto.getValue(), extendsFields.get(dto.getValue()));
            }

            return returnMap;
        }
        // Every remaining case yields one localized FMONEY entry, since a plain single-valued
        // dataset has only the default measure.
        if(includeNumber){
            returnMap.put("FMONEY", ResManager.loadKDString("度量值/FMONEY", "DatasetUtil_4", "epm-far-business", new Object[0]));
        }else{
            returnMap.put("FMONEY", ResManager.loadKDString("度量值", "DatasetUtil_3", "epm-far-business", new Object[0]));
        }
        return returnMap;
    }

    public static List<Map<String, Object>> getColumnsByExpression(DatasetDto dto, boolean isOriColumn) {
        // EMR model columns are produced entirely by DatasetColumnHelper from the dataset id.
        if (DataSrcTypeEnum.EMR_MODEL.getType().equals(dto.getDataSrcType())) {
            return DatasetColumnHelper.convertToFIDMView(dto.getId());
        }
        // Metadata-style sources read their columns from the data JSON rather than from model
        // dimensions, so they skip expression parsing entirely.
        if (BCM_ISC_METADATA.getType().equals(dto.getDataSrcType()) ||
                ISC_METADATA.getType().equals(dto.getDataSrcType()) ||
                EPM_VOUCHER.getType().equals(dto.getDataSrcType()) ||
                DataSrcTypeEnum.CM_TEMPLATE_NEW.getType().equals(dto.getDataSrcType()) ||
                DataSrcTypeEnum.GL.getType().equals(dto.getDataSrcType()) || DataSrcTypeEnum.CSV.getType().equals(dto.getDataSrcType())) {
            return getColumnsByCustom(dto, isOriColumn);
        }
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(16);
        // The model path needs a valid source id, a source type and an expression. Without any of
        // these the empty list is returned.
        if (!LongUtil.isvalidLong(dto.getDataSrcId()) || StringUtils.isBlank(dto.getDataSrcType()) || StringUtils.isBlank(dto.getExpression())) {
            return result;
        }

        // dimList supplies each dimension's dseq, which sortByDimList later uses to order the
        // columns.
        DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(dto.getDataSrcType(), dto.getDataSrcId());
        List<DimensionInfo> dimList = new ModelStrategyEx(dto.getDataSrcId(),modelType.getType()).getDim().getDimList();
        // Variables are resolved first and written into both expression and tempExpression. The
        // caller's dto is therefore mutated, and buildDetails and getHasAllDim later read
        // tempExpression.
        String ex = replaceExpressionVar(dto);
        dto.setExpression(ex);
        dto.setTempExpression(ex);
        StringBuilder basesb = new StringBuilder();
        StringBuilder extsb = new StringBuilder();
        DatasetDimService fidmDimService = new DatasetDimService();
        dto.getDataSrcType();
        // Tuple from the dimension service. p1 only chooses the type prefix, and p2 is compared
        // with "epm_dimension". p3 maps dimension keys to semicolon-separated info whose first
        // three parts are used as number, name and id.
        Tuple<Long, String, Map<String, String>> data = fidmDimService.getShortNumbers(dto.getDataSrcType(), dto.getDataSrcId(), dto.getBizModelId(), "1", dto.getEbDataset(),
                "");
        // Builds the type-code prefix. A valid p1 gives "L", otherwise "R". basesb then gets "B"
        // for "epm_dimension" or "C" otherwise, so dimension columns become e.g. "LBD" or "RCD".
        // extsb keeps only the first letter and gains "E" in addFmoney.
        if (LongUtil.isvalidLong(data.p1)) {
            basesb.append("L");
            extsb.append("L");
        } else {
            basesb.append("R");
            extsb.append("R");
        }
        if ("epm_dimension".equals(data.p2)) {
            basesb.append("B");
        } else {
            basesb.append("C");
        }
        String expression = dto.getExpression();
        // The original-column view ignores group-by so that every dimension is listed.
        String groupBy = isOriColumn ? "" : dto.getGroupBy();
        Set<String> groupSet;
        // Without group-by, every dimension in p3 is grouped. SourceEntity is added when the dto
        // is flagged or the data holds a sourceEntityVo, so addSourceOrg can emit its column.
        if (StringUtils.isNotEmpty(groupBy)) {
            groupSet = Sets.newHashSet(split(groupBy));
        } else {
            groupSet = Sets.newHashSet(data.p3.keySet());
            if (dto.isHasSourceOrg() || hasOrgDim(dto.getData())) {
                groupSet.add("SourceEntity");
            }
        }
        DatasetDataVo vo = null;
        if (StringUtils.isNotBlank(dto.getData())) {
            vo = JSON.parseObject(dto.getData(), new TypeReference<DatasetDataVo>() {
            });
        }
        Map<String, String> nameMap = Maps.newHashMapWithExpectedSize(16);
        // Rename entries are applied only to the final view of multiple-row datasets. Other views
        // keep the default names.
        if (!isOriColumn && DataSetTypeEnum.MULTIPLE_ROW.getType().equals(dto.getType())) {
            buildEntryEntityVo(dto, nameMap);
        }
        Map<String, String> dimMap = Maps.newHashMapWithExpectedSize(16);
        // Append order matters. Expression dimensions come first, then source org, then dimension
        // properties. Each step appends to the same result list and reads the same nameMap.
        addColumns(vo, result, basesb, data, expression, groupSet, dimMap, nameMap);
        addSourceOrg(result, dto, groupSet, dimMap, nameMap);
        addPoperty(vo, result, data.p3, groupSet, nameMap);
        // Report and consolidation templates with area "hasDim" also expose grouped dimensions
        // missing from the expression, as "LCD" columns. Info with fewer than two parts is
        // skipped, as are hidden numbers and numbers already present.
        if ((RPT_TEMPLATE.getType().equals(dto.getDataSrcType()) || CM_TEMPLATE.getType().equals(dto.getDataSrcType())) &&  "hasDim".equals(dto.getArea()) ){
            Map<String, String> p3 = data.p3;
            for (String column : groupSet) {
                String[] split = StringUtils.defaultString(p3.get(column)).split(";");
                if (split.length < 2) {
                    continue;
                }
                // getHideColumns can be null, which the isNotEmpty guard below tolerates.
                Set<String> hideColumns = Objects.isNull(vo) ? Collections.emptySet() : vo.getHideColumns();
                String number = split[0];
                if (CollectionUtils.isNotEmpty(hideColumns) && hideColumns.contains(number)) {
                    continue;
                }
                String name = split[1];
                if (result.stream().noneMatch(t -> number.equals(t.get("number")))) {
                    Map<String, Object> one = new LinkedHashMap<>(3);
                    one.put("number", number);
                    one.put("id", number);
                    one.put("name", name);
                    if(nameMap.containsKey(number)){
                        one.put("name", nameMap.get(number));
                    }
                    one.put("type", "LCD");
                    one.put("col_type", "1");
                    result.add(one);
                }

            }
        }
        // The sort runs before measures, joins and calculated columns are appended, so those
        // always stay at the end in append order.
        sortByDimList(result, dimList);
        addFmoney(vo, dto, result, extsb, fidmDimService, nameMap, isOriColumn);
        // Joins, calculated fields and row transformation belong only to the final view.
        // addTransformRow runs last because it removes FMONEY and the transformed dimension column
        // added above.
        if (!isOriColumn) {
            addJoin(dto, result, nameMap);
            addCalculate(dto, result, nameMap);
            addTransformRow(dto.getDimNum(), dto.getMemberNum(), dto.getDataSrcId(), result, nameMap, dto.getEbDataset());
        }

        return result;
    }

    /**
     * 根据列排序
     * @param result
     * @param columnInfos
     */
    private static void sortByColumnList(List<Map<String, Object>> result, List<ColumnInfo> columnInfos) {
        // Orders columns by the source column sequence. Unknown numbers get 1000 and sink to the
        // end, and duplicate source numbers keep their first sequence. For example, with A=2 and
        // B=1 and C unknown, the order becomes B, A, C. Ties keep their order because List.sort is
        // stable.
        if(CollectionUtils.isEmpty(result) || CollectionUtils.isEmpty(columnInfos)){
            return;
        }
        Map<String, Integer> numberIndex = columnInfos.stream().collect(Collectors.toMap(ColumnInfo::getNumber, ColumnInfo::getDseq, (k1, k2) -> k1));
        result.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                String number1 = o1.get("number").toString();
                String number2 = o2.get("number").toString();

                if (numberIndex.getOrDefault(number1, 1000) >numberIndex.getOrDefault(number2, 1000)){
                    return 1;
                }
                if (numberIndex.getOrDefault(number1, 1000) < numberIndex.getOrDefault(number2, 1000)) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * 根据维度排序
     * @param result
     * @param dimList
     */
    private static void sortByDimList(List<Map<String, Object>> result,List<DimensionInfo> dimList) {
        // Property columns carry "source", so they sort at their dimension's dseq. Being appended
        // after it and sorted stably, they land right behind that dimension column. Numbers
        // missing from dimList get 99; duplicate dimension numbers keep the first dseq.
        if(CollectionUtils.isEmpty(result) || CollectionUtils.isEmpty(dimList)){
            return;
        }
        Map<String, Integer> numberIndex = dimList.stream().collect(Collectors.toMap(DimensionInfo::getNumber, DimensionInfo::getDseq, (k1, k2) -> k1));
        result.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                String number1 = o1.containsKey("source")?o1.get("source").toString():o1.get("number").toString();
                String number2 = o2.containsKey("source")?o2.get("source").toString():o2.get("number").toString();
                if (numberIndex.getOrDefault(number1, 99) >numberIndex.getOrDefault(number2, 99)){
                    return 1;
                }
                if (numberIndex.getOrDefault(number1, 99) < numberIndex.getOrDefault(number2, 99)) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * 读取重命名分录，填充名称映射
     * @param dto
     * @param nameMap
     */
    private static void buildEntryEntityVo(DatasetDto dto, Map<String, String> nameMap) {
        // An invalid id leaves nameMap untouched. A rename row without a locale name maps its
        // number to null. addCalculate ignores blank names, but other callers check containsKey
        // and would use that null.
        if (!LongUtil.isvalidLong(dto.getId())) {
            return;
        }
        DynamicObject singleDS = DatasetDataReader.getSingleDS(dto.getId());
        DynamicObjectCollection renameEntity = singleDS.getDynamicObjectCollection("renameentity");
        if (CollectionUtils.isNotEmpty(renameEntity)) {
            for (DynamicObject dy : renameEntity) {
                ILocaleString localeString = dy.getLocaleString("renamename");
                String name = null;
                if(Objects.nonNull(localeString)){
                    name = localeString.getLocaleValue();
                }
                nameMap.put(dy.getString("renamenumber"), name);
            }
        }
    }

    /**
     * Maps one stored rename entry (renamenumber/renamename) to a DatasetRenameVo.
     */
    public static DatasetRenameVo getRenameVo(DynamicObject dy) {
        DatasetRenameVo renameVo = new DatasetRenameVo();
        renameVo.setNumber(dy.getString("renamenumber"));
        renameVo.setName(dy.getString("renamename"));
        return renameVo;
    }

    /**
     * Maps one stored calculated-field entry (calnumber, calexpression, calname) to a
     * DatasetCalculateVo.
     */
    public static DatasetCalculateVo getCalculateVo(DynamicObject dy) {
        DatasetCalculateVo calculateVo = new DatasetCalculateVo();
        calculateVo.setNumber(dy.getString("calnumber"));
        calculateVo.setExpression(dy.getString("calexpression"));
        String calname = dy.getString("calname");
        calculateVo.setName(calname);
        return calculateVo;
    }

    /**
     * selectfields is a comma-separated field list. The raw string is always kept, but the field
     * set is only filled when it is non-empty.
     */
    public static DatasetJoinVo getJoinVo(DynamicObject dy) {
        DatasetJoinVo joinVo = new DatasetJoinVo();
        joinVo.setJoinNumber(dy.getString("joinnumber"));
        joinVo.setEntityName(dy.getString("joinsource"));
        joinVo.setOnField(dy.getString("joinfield"));
        String selectfields = dy.getString("selectfields");
        joinVo.setSelectFieldStr(selectfields);
        if(StringUtils.isNotEmpty(selectfields)) {
            joinVo.setSelectFields(Sets.newHashSet(dy.getString("selectfields").split(",")));
        }
        return joinVo;

    }

    /**
     * Each selected join field becomes a column numbered "entity.field". Its display name comes
     * from entity metadata unless renamed. getEntityType throws KDBizException when the join
     * entity cannot be loaded.
     */
    private static void addJoin(DatasetDto dto, List<Map<String, Object>> result, Map<String, String> nameMap) {
        if (Objects.isNull(dto.getManageVo())) {
            return;
        }
        DatasetEntityVo saveVo = dto.getManageVo();
        List<DatasetJoinVo> joinVos = saveVo.getJoinVos();
        if (CollectionUtils.isEmpty(joinVos)) {
            return;
        }
        for (DatasetJoinVo joinVo : joinVos) {
            Set<String> selectFields = joinVo.getSelectFields();
            MainEntityType dataEntityType = getEntityType(joinVo.getEntityName());
            Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
            for (String selectField : selectFields) {
                Map<String, Object> one = new LinkedHashMap<>(4);
                one.put("number", joinVo.getEntityName() + "." + selectField);
                one.put("id", joinVo.getEntityName() + "." + selectField);
                IDataEntityProperty property = allFields.get(selectField);
                String name = property.getDisplayName().toString();
                if (nameMap.containsKey(joinVo.getEntityName() + "." + selectField)) {
                    name = nameMap.get(joinVo.getEntityName() + "." + selectField);
                }
                String dataType = LET.type;
                one.put("col_type", "1");
                // Decimal and long fields become measures (DM, col_type "2"). Every other field
                // type is a LET text column with col_type "1".
                if (property instanceof DecimalProp || property instanceof LongProp) {
                    dataType = DM.type;
                    one.put("col_type", "2");
                }
                one.put("name", name);
                one.put("type", dataType);
                result.add(one);
            }

        }
    }
    /**
     * Each calculated field becomes a DM column with col_type "1", unlike join measures, which use
     * "2". A rename entry replaces the name only when it is non-blank.
     */
    private static void addCalculate(DatasetDto dto, List<Map<String, Object>> result, Map<String, String> nameMap) {
        if (Objects.isNull(dto.getManageVo())) {
            return;
        }
        DatasetEntityVo saveVo = dto.getManageVo();
        List<DatasetCalculateVo> calculateVos = saveVo.getCalculateVos();
        if (CollectionUtils.isEmpty(calculateVos)) {
            return;
        }
        for (DatasetCalculateVo calculateVo : calculateVos) {
            Map<String, Object> one = new LinkedHashMap<>(4);
            one.put("number", calculateVo.getNumber());
            String name = calculateVo.getName().toString();
            if (nameMap.containsKey(calculateVo.getNumber()) && StringUtils.isNotBlank(nameMap.get(calculateVo.getNumber()))) {
                name = nameMap.get(calculateVo.getNumber());
            }
            one.put("id", calculateVo.getNumber());
            one.put("name", name);
            one.put("type", DM.type);
            one.put("col_type", "1");
            result.add(one);
        }

    }

    /**
     * 获取数据集所有字段中的度量字段
     * 
     * @param datasetId
     * @return
     */
    public static Set<String> getMetadataMoneyKey(Long datasetId) {
        // Collects all measure keys of a stored dataset. The blank-free comma-separated value
        // entries come first, then every calculated number, then decimal/long join fields as
        // "entity.field". For example, value "A, ,B" yields A and B. A missing record gives an
        // empty set.
        Set<String> moneyKeySet = Sets.newHashSetWithExpectedSize(2);
        DynamicObject datasetSingle = DatasetDataReader.getSingleDS(datasetId, false);
        if (Objects.nonNull(datasetSingle)) {
            String value = datasetSingle.getString("value");
            if (kd.bos.util.StringUtils.isNotEmpty(value)) {
                String[] all = value.split(",");
                moneyKeySet = Arrays.stream(all).filter(s -> kd.bos.dataentity.utils.StringUtils.isNotEmpty(s) && kd.bos.dataentity.utils.StringUtils.isNotEmpty(s.trim())).collect(Collectors.toSet());
            }
            DynamicObjectCollection calculateEntity = datasetSingle.getDynamicObjectCollection("calculateentity");
            if (CollectionUtils.isNotEmpty(calculateEntity)) {
                for (DynamicObject dy : calculateEntity) {
                    moneyKeySet.add(dy.getString("calnumber"));
                }
            }
            DynamicObjectCollection joinEntity = datasetSingle.getDynamicObjectCollection("joinentity");
            if (CollectionUtils.isNotEmpty(joinEntity)) {
                for (DynamicObject dy : joinEntity) {
                    String entityName = dy.getString("joinsource");
                    MainEntityType dataEntityType = getEntityType(entityName);
                    Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
                    String selectfields = dy.getString("selectfields");
                    for (String selectField : selectfields.split(",")) {
                        IDataEntityProperty property = allFields.get(selectField);
                        if (property instanceof DecimalProp || property instanceof LongProp) {
                            moneyKeySet.add(entityName + "." + selectField);
                        }
                    }

                }
            }
        }

        return moneyKeySet;
    }

    /**
     * Despite the name, this loads the full dto and runs the general dispatcher. Dimension-model
     * datasets therefore still take the expression path.
     */
    public static List<Map<String, Object>> getColumnsByCustom(Long datasetId) {
        DatasetDto dto = getSingleDataSetDto(datasetId);
        return getColumnsByExpression(dto, false);
    }

    /**
     * Wraps any metadata lookup failure in KDBizException with a localized message naming the
     * entity number.
     */
    public static MainEntityType getEntityType(String number) {
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (Exception e) {
            throw new KDBizException(String.format(ResManager.loadKDString("获取基础资料字段失败，请检查“%s”基础资料。", "DataSetUtil_03",
                "epm-far-business", new Object[0]), number));
        }
    }

    /**
     * 构建自定义数据集返回数据
     * @param datasetSingle 数据集
     * @param isOriColumn 是否为原始数据集,true表示原始数据集，false 表示最终数据集
     * @return
     */
    public static List<Map<String, Object>> getColumnsByCustom(DatasetDto datasetSingle, boolean isOriColumn) {
        // Used for metadata-style sources that have no dimension model. Non-measure columns
        // therefore always get type "LCD".
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(16);
        //基础字段为L+C+度量 实体字段为3D，度量字段为3M
        StringBuilder basesb = new StringBuilder();
        basesb.append("L");
        basesb.append("C");

        Map<String, String> nameMap = Maps.newHashMapWithExpectedSize(16);
        // Measure numbers come from the comma-separated value. Blank pieces are dropped, but the
        // kept pieces are not trimmed.
        String value = datasetSingle.getValue();
        List<String> valueList = Lists.newArrayListWithExpectedSize(2);
        if (kd.bos.util.StringUtils.isNotEmpty(value)) {
            String[] values = value.split(",");
            valueList = Arrays.stream(values).filter(s -> StringUtils.isNotEmpty(s) && StringUtils.isNotEmpty(s.trim())).collect(Collectors.toList());
        }
        String data = datasetSingle.getData();
        String groupBy = isOriColumn?"":datasetSingle.getGroupBy();
        // The original view passes an empty group-by, so every visible column is kept.
        List<String> groupByList = getDataSetGroupBy(groupBy);
        List<ColumnInfo> columnWithoutLevel = Lists.newArrayListWithExpectedSize(16);
        // When a source id can be derived, the source's own column names seed nameMap, so they
        // override the names stored in the data JSON. The same column list later fixes the
        // ordering.
        Object sourceId = getSourceId(datasetSingle.getDataSrcType(), datasetSingle.getData());
        if(Objects.nonNull(sourceId)){
            columnWithoutLevel = SourceStrategyEx.getStrategy(datasetSingle.getDataSrcType(), sourceId).getColumnWithoutLevel();
            for (ColumnInfo columnInfo : columnWithoutLevel) {
                nameMap.put(columnInfo.getNumber(), columnInfo.getName());
            }
        }
        // Rename entries are loaded after the source names, so a user rename wins over both the
        // source name and the JSON name.
        if (!isOriColumn && DataSetTypeEnum.MULTIPLE_ROW.getType().equals(datasetSingle.getType())) {
            buildEntryEntityVo(datasetSingle,nameMap);
        }
        addMetadataDataSetProperty(data, groupByList, basesb, valueList, result,nameMap);
        // Sorting happens before joins and calculated fields are appended, which keeps those at
        // the end.
        if(Objects.nonNull(sourceId)){
            sortByColumnList(result,columnWithoutLevel);
        }

        if (!isOriColumn) {
            addJoin(datasetSingle, result,nameMap);
            addCalculate(datasetSingle, result,nameMap);
        }
        return result;
    }

    /**
     * 获取来源
     * @param dataSrcType
     * @param data
     * @return
     */
    private static Object getSourceId(String dataSrcType, String data) {
        // Returns an Object whose meaning depends on the source. BCM ISC, CSV and ISC give the
        // metadata id, voucher gives the voucher id, and GL gives the GL type. Missing sections
        // and other sources return null.
        if(StringUtils.isBlank(data)){
            return null;
        }
        DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});

        if(DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dataSrcType) || DataSrcTypeEnum.CSV.getType().equals(dataSrcType) || DataSrcTypeEnum.ISC_METADATA.getType().equals(dataSrcType)){
            if(Objects.isNull(datasetDataVo.getMetadata())){
                return null;
            }
                return datasetDataVo.getMetadata().getMetadataId();
        }
        if(DataSrcTypeEnum.EPM_VOUCHER.getType().equals(dataSrcType)){
            if(Objects.isNull(datasetDataVo.getDatasetVoucherVo())){
                return null;
            }
            return datasetDataVo.getDatasetVoucherVo().getId();
        }
        if(DataSrcTypeEnum.GL.getType().equals(dataSrcType)){
            if(Objects.isNull(datasetDataVo.getDatasetGLVo())){
                return null;
            }
            return datasetDataVo.getDatasetGLVo().getType();
        }
        return null;
    }

    /**
     * 获取维度分组，对应实体字段
     * 
     * @param groupBy
     * @return
     */
    private static List<String> getDataSetGroupBy(String groupBy) {
        // Splits the comma-separated group-by without trimming. "A,B" gives ["A","B"], but "A, B"
        // gives " B", which would not match a column number "B". The split result is fixed-size.
        List<String> groupByList = Lists.newArrayListWithExpectedSize(2);
        if (kd.bos.util.StringUtils.isNotEmpty(groupBy)) {
            String[] all = groupBy.split(",");
            groupByList = Arrays.asList(all);
        }
        return groupByList;
    }

    /**
     * 增加3D和3M字段
     * 
     * @param datasetPropertyVo
     * @param basesb
     * @param valueList
     * @param id
     * @param number
     * @param result
     */
    private static void setMetaColumnAndFmoney(DatasetPropertyVo datasetPropertyVo, StringBuilder basesb, List<String> valueList, String id, String number,
            List<Map<String, Object>> result, Map<String, String> nameMap) {
        // Builds one column map. Grouped fields get basesb plus "D" (e.g. "LCD") with col_type
        // "1". Numbers in the value list become DM with col_type "2". A nameMap entry overrides
        // the JSON name.
        String name = datasetPropertyVo.getName();
        String type = basesb + "D";
        String colType = "1";
        if (valueList.contains(number)) {
            type = DM.getType();
            colType = "2";
        }
        Map<String, Object> one = new LinkedHashMap<>(4);

        one.put("id", id);
        if(nameMap.containsKey(number)){
            name = nameMap.getOrDefault(number, name);
        }
        one.put("name", name);
        one.put("number", number);
        one.put("type", type);
        one.put("col_type", colType);
        result.add(one);
    }

    /**
     * 普通模型列转行处理
     *
     * @param dimNum
     * @param memberNums
     * @param dataSrcId
     * @param result
     */
    public static void addTransformRow(String dimNum, String memberNums, Long dataSrcId, List<Map<String, Object>> result,
            Map<String, String> nameMap, String ebDataset) {
        // Both the dimension number and a JSON member list are required. The matching dimension
        // column is replaced by one measure column per member, and FMONEY is removed. For example,
        // "ACCOUNT" with ["A01","A02"] yields ACCOUNT='A01' and ACCOUNT='A02', appended at the
        // end.
        if (StringUtils.isEmpty(dimNum) || StringUtils.isEmpty(memberNums)) {
            return;
        }
        List<String> memberNumList = SerializationUtils.fromJsonString(memberNums, List.class);
        Iterator<Map<String, Object>> iterator = result.iterator();
        List<Map<String, Object>> measureList = Lists.newArrayListWithExpectedSize(16);
        // Removing through the iterator avoids ConcurrentModificationException. If the dimension
        // column is absent, no measures are added, though FMONEY is still dropped.
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            String number = (String) next.get("number");
            if (Objects.equals(dimNum, number)) {
                for (String memberNum : memberNumList) {
                    measureList.add(getMeasureMap(dimNum, memberNum, dataSrcId, nameMap, ebDataset));
                }
                iterator.remove();
            } else if (Objects.equals(FMONEY, number)) {
                iterator.remove();
            }
        }
        result.addAll(measureList);
    }

    /**
     * 增加度量字段
     * 
     * @param vo
     * @param dto
     * @param result
     * @param extsb
     * @param fidmDimService
     * @param nameMap
     * @param isOriColumn
     */
    private static void addFmoney(DatasetDataVo vo, DatasetDto dto, List<Map<String, Object>> result, StringBuilder extsb, DatasetDimService fidmDimService,
            Map<String, String> nameMap, boolean isOriColumn) {
        // getHideColumns may return null; every use below is guarded with isNotEmpty.
        Set<String> hideColumns = Collections.emptySet();
        if (Objects.nonNull(vo)) {
            hideColumns = vo.getHideColumns();
        }
        // Extension fields are listed in the iteration order of extdata, not value order, and only
        // fields named in the value list are kept. Info without ";" is skipped. Otherwise the
        // first part is the name and the second part the type code tested against caltype.
        if (LongUtil.isvalidLong(dto.getExtendsModelId())) {
            String value = dto.getValue();
            extsb.append("E");
            List<String> vals = split(value);
            Map<String, String> extdata =
                    fidmDimService.getExtendsFields(dto.getDataSrcType(), dto.getDataSrcId(), dto.getExtendsModelId(), "1");
            for (Map.Entry<String, String> s : extdata.entrySet()) {
                if (vals.contains(s.getKey())) {
                    Map<String, Object> one = new LinkedHashMap<>(4);
                    if (s.getValue().contains(";")) {
                        String[] a = s.getValue().split(";");
                        if (CollectionUtils.isNotEmpty(hideColumns) && hideColumns.contains(s.getKey())) {
                            continue;
                        }
                        one.put("number", s.getKey());
                        one.put("name", a[0]);
                        if (nameMap.containsKey(s.getKey())) {
                            one.put("name", nameMap.get(s.getKey()));
                        }
                        // Measure codes produce e.g. "LEM" with col_type "2". Non-measure fields
                        // produce "...T" text columns. In the final view with a group-by, these
                        // text columns are dropped.
                        if (caltype.contains(a[1])) {
                            one.put("type", extsb + "M");
                            one.put("col_type", "2");
                            result.add(one);
                        } else {
                            if(!isOriColumn && StringUtils.isNotBlank(dto.getGroupBy())){
                                continue;
                            }
                            one.put("type", extsb + "T");
                            one.put("col_type", "1");
                            result.add(one);
                        }
                    }
                }
            }
        } else {
            // A dataset without an extension model always gets the single FMONEY measure, with an
            // empty id and col_type "2".
            Map<String, Object> one = new LinkedHashMap<>(4);
            one.put("number", "FMONEY");
            one.put("name", ResManager.loadKDString("度量值", "DatasetSingleNewPlugin_41", "epm-far-business", new Object[0]));
            if (nameMap.containsKey(FMONEY)) {
                one.put("name", nameMap.get(FMONEY));
            }
            one.put("id", "");
            one.put("col_type", "2");
            one.put("type", DM.getType());
            result.add(one);
        }

    }

    /**
     * 增加其他维度的属性字段
     * 
     * @param vo 主数据集页面属性结构
     * @param result 最终返回结果
     * @param originDimMap 维度信息
     * @param groupSet 维度分组
     * @param nameMap 名称映射
     */
    private static void addPoperty(DatasetDataVo vo, List<Map<String, Object>> result, Map<String, String> originDimMap, Set<String> groupSet,
            Map<String, String> nameMap) {
        // Adds dimension-property columns from the data JSON, skipping measures, hidden columns
        // and properties of dimensions that are not grouped.
        if (Objects.isNull(vo)) {
            return;
        }
        List<DatasetPropertyVo> list = vo.getColumns();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        Set<String> hideColumns = vo.getHideColumns();
        for (DatasetPropertyVo propertyVo : list) {
            // Inverts p3 so a dimension number maps to (name, original key). The key is what
            // groupSet holds, so the group check goes through p2. Info without a second ";" part
            // would break the split here.
            Map<String, Pair<String, String>> dimMap = Maps.newHashMapWithExpectedSize(originDimMap.size());
            originDimMap.forEach((key, value) -> {
                String[] dimInfo = value.split(";");
                dimMap.put(dimInfo[0], new Pair<>(dimInfo[1], key));
            });
            if (Objects.equals(ColumnTypeEnum.MEASURE.getCode(), propertyVo.getType())) {
                continue;
            }
            // 排除维度实体字段
            if (Objects.isNull(dimMap.get(propertyVo.getSource())) || !groupSet.contains(dimMap.get(propertyVo.getSource()).p2)) {
                continue;
            }
            Map<String, Object> property = new LinkedHashMap<>(4);
            property.put("type", LET.type);
            property.put("col_type", "1");
            // Fixed columns are numbered "source-number", e.g. "ENTITY-code", and named "dimension
            // name-property name". Other properties use the property key as number, and their
            // rename key is "source-Property-number".
            if (Objects.equals(ColumnTypeEnum.FIXED_COLUMN.getCode(), propertyVo.getType())) {
                property.put("id", propertyVo.getSource() + "-" + propertyVo.getNumber());
                property.put("number", propertyVo.getSource() + "-" + propertyVo.getNumber());
                property.put("name",
                    dimMap.get(propertyVo.getSource()).p1 + "-" + propertyVo.getName());
                if (nameMap.containsKey(propertyVo.getSource() + "-" + propertyVo.getNumber())) {
                    property.put("name", nameMap.get(propertyVo.getSource() + "-" + propertyVo.getNumber()));
                }
                property.put("source", propertyVo.getSource());
            } else {
                property.put("id", propertyVo.getKey());
                property.put("number", propertyVo.getKey());
                property.put("name",
                    String.format(ResManager.loadKDString("%1$s-%2$s", "DatasetServiceHelper_1", "epm-far-business", new Object[0]), dimMap.get(propertyVo.getSource()).p1, propertyVo.getName()));
                if (nameMap.containsKey(propertyVo.getSource() + "-Property-" + propertyVo.getNumber())) {
                    property.put("name", nameMap.get(propertyVo.getSource() + "-Property-" + propertyVo.getNumber()));
                }
                property.put("source", propertyVo.getSource());
            }
            // Hidden columns are matched against the final number built above, not the raw
            // property number.
            if (CollectionUtils.isNotEmpty(hideColumns) && hideColumns.contains(property.get("number").toString())) {
                continue;
            }
            result.add(property);
        }
    }

    /**
     * Walks the expression segments in order. A segment whose dimension key is grouped becomes a
     * column built from its p3 info. dimMap records number to name for each added dimension.
     */
    private static void addColumns(DatasetDataVo vo, List<Map<String, Object>> result, StringBuilder basesb, Tuple<Long, String, Map<String, String>> data,
            String expression, Set<String> dimset, Map<String, String> dimMap, Map<String, String> nameMap) {
        Set<String> hideColmuns = Collections.emptySet();
        if (Objects.nonNull(vo)) {
            hideColmuns = vo.getHideColumns();
        }
        List<String> dims = split(expression);
        for (String s : dims) {
            String[] a = DatasetExpressionHelper.splitDimAndMemb(s);
            String key = a[0];
            if (dimset.contains(key)) {
                String info = data.p3.get(key);
                String[] ds = info.split(";");
                Map<String, Object> one = new LinkedHashMap<>(4);
                if (CollectionUtils.isNotEmpty(hideColmuns) && hideColmuns.contains(ds[0])) {
                    continue;
                }

                one.put("number", ds[0]);
                one.put("id", ds[2]);
                one.put("name", ds[1]);
                if (nameMap.containsKey(ds[0])) {
                    one.put("name", nameMap.get(ds[0]));
                }
                one.put("type", basesb + "D");
                one.put("col_type", "1");
                dimMap.put(ds[0], ds[1]);
                result.add(one);
            }

        }

    }

    /**
     * Adds the SourceEntity column only when SourceEntity is grouped and the dataset has a
     * source-org dimension (dto flag or sourceEntityVo). When only columns reference SourceEntity,
     * the name is recorded in dimMap but no column is added.
     */
    private static void addSourceOrg(List<Map<String, Object>> result, DatasetDto dto, Set<String> dimset, Map<String, String> dimMap,
            Map<String, String> nameMap) {
        if (dto == null) {
            return;
        }
        if (!dimset.contains("SourceEntity")) {
            return;
        }
        if (!dto.isHasSourceOrg() && !hasOrgDim(dto.getData())) {
            if (hasOrg(dto.getData())) {
                dimMap.put("SourceEntity", ResManager.loadKDString("来源组织", "SourceEntity", "epm-far-business", new Object[0]));
            }
            return;
        }

        dimMap.put("SourceEntity", ResManager.loadKDString("来源组织", "SourceEntity", "epm-far-business", new Object[0]));
        Map<String, Object> one = new LinkedHashMap<>(4);
        one.put("id", "SourceEntity");
        one.put("number", "SourceEntity");
        one.put("name", ResManager.loadKDString("来源组织", "SourceEntity", "epm-far-business", new Object[0]));
        if (nameMap.containsKey("SourceEntity")) {
            one.put("name", nameMap.get("SourceEntity"));
        }
        one.put("type", "LCD");
        one.put("col_type", "1");
        result.add(one);
    }

    /**
     * True when the data has a sourceEntityVo or any column whose source is "SourceEntity". The
     * guard amounts to a blank check, and blank or null-parsing data gives false.
     */
    public static boolean hasOrg(String data) {
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(data) || !kd.bos.dataentity.utils.StringUtils.isNotBlank(data)) {
            return false;
        }
        DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
        if (datasetDataVo == null) {
            return false;
        }
        if (datasetDataVo.getSourceEntityVo() != null) {
            return true;
        }
        List<DatasetPropertyVo> columns = datasetDataVo.getColumns();
        if (columns == null || columns.isEmpty()) {
            return false;
        }
        List<DatasetPropertyVo> collect =
                columns.stream().filter(v -> "SourceEntity".equals(v.getSource())).collect(Collectors.toList());
        if (!collect.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Narrower than hasOrg: only a sourceEntityVo counts, and columns that merely reference
     * SourceEntity do not.
     */
    public static boolean hasOrgDim(String data) {
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(data) || !kd.bos.dataentity.utils.StringUtils.isNotBlank(data)) {
            return false;
        }
        DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
        if (datasetDataVo == null) {
            return false;
        }
        if (datasetDataVo.getSourceEntityVo() != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds a transformed-row measure column numbered DIM='MEMBER', with the member as id, type
     * "DM" and col_type "2". The display name comes from the member and can be overridden by
     * nameMap.
     */
    private static Map<String, Object> getMeasureMap(String dimNumber, String memberNumber, Long modelId, Map<String, String> nameMap, String ebDataset) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // With an EB dataset, the member name is read from the EB model, and a missing member
        // throws KDBizException. Otherwise the BCM member tree is queried, and an unknown member
        // falls back to its number as name.
        if (StringUtils.isNotEmpty(ebDataset)) {

            DynamicObject model = EbServiceHelper.getModel(modelId);
            List<EbMember> member =
                EbServiceHelper.getMember(model.getString("shownumber"), ebDataset, dimNumber, memberNumber, RangeEnum.VALUE_10);
            if (CollectionUtils.isEmpty(member)) {
                throw new KDBizException(String.format(ResManager.loadKDString("未获取到维度成员“%s”。", "DatasetUtil_0", "epm-far-business", new Object[0]), memberNumber));
            }
            map.put("number", dimNumber + "='" + memberNumber + "'");
            map.put("name", member.get(0).getName());
            if (nameMap.containsKey(dimNumber + "='" + memberNumber + "'")) {
                map.put("name", nameMap.get(dimNumber + "='" + memberNumber + "'"));
            }
            map.put("id", memberNumber);
            map.put("type", "DM");
            map.put("col_type", "2");
            return map;
        }
        BCMMemberTreeNode memberByNumber =
            BCMMemberReader.findMemberByNumber(BCMMemberReader.findModelNumberById(modelId), dimNumber, memberNumber);
        String name = BCMMemberTreeNode.NotFoundTreeNode.equals(memberByNumber) ? memberNumber : memberByNumber.getName();
        map.put("number", dimNumber + "='" + memberNumber + "'");
        map.put("name", name);
        if (nameMap.containsKey(dimNumber + "='" + memberNumber + "'")) {
            map.put("name", nameMap.get(dimNumber + "='" + memberNumber + "'"));
        }
        map.put("id", memberNumber);
        map.put("type", "DM");
        map.put("col_type", "2");
        return map;
    }

    /**
     * Builds without offset or scoped settings, so any "cur" dimension is always written as $Cur.
     */
    public static String buildExpression(Map<String, List<Map<String, String>>> dim, Map<String, Set<String>> allCurKeys, boolean rangeWithNumber) {
        return buildExpression(dim, allCurKeys, null, rangeWithNumber);
    }

    /**
     * Each entry of dim adds "key.members," in the map's iteration order. The maps under "offset"
     * and "scoped" are keyed by dimension. With no offset map, both default to empty maps.
     */
    public static String buildExpression(Map<String, List<Map<String, String>>> dim, Map<String, Set<String>> allCurKeys,
                                         Map<String, Map<String, String>> allCurOffsetKeys, boolean rangeWithNumber) {
        Set<String> curKey = Objects.nonNull(allCurKeys) ? allCurKeys.get("cur") : null;
        Set<String> cursKey = Objects.nonNull(allCurKeys) ? allCurKeys.get("curs") : null;
        Map<String, String> offsetMap = Objects.nonNull(allCurOffsetKeys) ? allCurOffsetKeys.get("offset") : new HashMap<>(12);
        Map<String, String> scopedMap = Objects.nonNull(allCurOffsetKeys) ? allCurOffsetKeys.get("scoped") : new HashMap<>(12);
        // 构建表达式
        StringBuilder ex = new StringBuilder();
        for (Map.Entry<String, List<Map<String, String>>> entry : dim.entrySet()) {
            String key = entry.getKey();
            ex.append(key);
            // A "cur" dimension writes its offset when one is given: one value is written as-is,
            // several become braces with semicolons. Otherwise a scoped value gives
            // "{$Cur.scope}", and with neither it is plain $Cur. For example, offset "X,Y" gives
            // ".{X;Y}".
            if(CollectionUtils.isNotEmpty(curKey) && curKey.contains(key)){
                if (allCurOffsetKeys == null || allCurOffsetKeys.isEmpty()) {
                    ex.append(".").append("$Cur").append(",");
                } else {
                    String offSetStr = offsetMap.get(entry.getKey());
                    String scopedStr = scopedMap.get(entry.getKey());
                    if (StringUtils.isNotEmpty(offSetStr)) {
                        String[] split = offSetStr.split(",");
                        if (split.length > 1) {
                            ex.append(".").append("{").append(offSetStr.replace(",", ";")).append("}").append(",");
                        } else {
                            ex.append(".").append(offSetStr).append(",");
                        }
                    } else if(StringUtils.isNotEmpty(scopedStr)){
                        ex.append(".").append("{").append("$Cur").append(".").append(scopedStr).append("}").append(",");
                    } else {
                        ex.append(".").append("$Cur").append(",");
                    }
                }
            } else if (CollectionUtils.isNotEmpty(cursKey)&& cursKey.contains(key)) {
                ex.append(".").append("$Curs").append(",");
            } else {
                // An empty member list means $All, and one member without a range is written bare.
                // Anything else becomes a braced, semicolon-separated list. For example, ENTITY
                // with no members and ACCOUNT with A01 give "ENTITY.$All,ACCOUNT.A01".
                List<Map<String, String>> value = entry.getValue();
                if (value.isEmpty()) {
                    ex.append(".").append("$All").append(",");
                } else {
                    if (value.size() == 1 && kd.bos.dataentity.utils.StringUtils.isEmpty(value.get(0).get("range"))) {
                        ex.append(".").append(value.get(0).get("number"));
                    } else {
                        ex.append(".").append("{");
                        // 后续分隔使用分号
                        for (Map<String, String> dy : value) {
                            ex.append(dy.get("number"));
                            // The range follows a "." unless the member number contains "$". It is
                            // written raw when rangeWithNumber is set, otherwise as its RangeEnum
                            // number. For example, A01 with range "10" and rangeWithNumber gives
                            // "{A01.10}".
                            if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(dy.get("range"))) {
                                if (!dy.get("number").contains("$")) {
                                    ex.append(".");
                                }
                                if (rangeWithNumber) {
                                    ex.append(dy.get("range"));
                                } else {
                                    ex.append(RangeEnum.getRangeByVal(Integer.parseInt(dy.get("range"))).getNumber());
                                }
                            }
                            ex.append(";");
                        }
                        // Drops the trailing ";" inside the braces, and after the loop the
                        // trailing "," of the whole expression is removed.
                        ex.deleteCharAt(ex.length() - 1);
                        ex.append("}");
                    }
                    ex.append(",");
                }
            }
        }
        if (ex.length() != 0 && ',' == ex.charAt(ex.length() - 1)) {
            ex.deleteCharAt(ex.length() - 1);
        }
        return ex.toString();
    }

    /**
     * Writes a readable summary into dto.details, starting from tempExpression, which
     * getColumnsByExpression sets. The property filter part is appended only when the data JSON
     * has columns, so a source-entity part alone is not appended.
     */
    public static void buildDetails(DatasetDto dto) {
        String type = dto.getType();
        String expression = dto.getTempExpression();
        String value = dto.getValue();
        DatasetDataVo datasetDataVo = null;
        if(!StringUtils.isEmpty(dto.getData())){
            datasetDataVo = JSON.parseObject(dto.getData(), new TypeReference<DatasetDataVo>() {
            });
        }
        if (!StringUtils.isEmpty(dto.getData())) {
            StringBuilder sb = new StringBuilder();
            SourceEntityVo sourceEntityVo = datasetDataVo.getSourceEntityVo();
            if(sourceEntityVo != null) {
                sb.append(",").append(buildSEStr("SE", sourceEntityVo.getMembers()));
            }else if(hasOrg(dto.getData())){
                sb.append(",").append(buildSEStr("SE", null));
            }
            if (!CollectionUtils.isEmpty(datasetDataVo.getColumns())) {
                sb.append(",");
                for (DatasetPropertyVo column : datasetDataVo.getColumns()) {
                    String source = column.getSource();
                    String number = column.getNumber();
                    if (FMONEY.equals(number) && "extend".equals(source)) {
                        continue;
                    }
                    sb.append(source).append("-").append(column.getNumber());
                    // Filters render as ".{...}". "like" becomes "%value", "in" and "=" write just
                    // the value, and comparisons write "condition value". For example, filters
                    // like "ab" and > "5" give "ENTITY-code.{%ab,> 5}".
                    if (CollectionUtils.isNotEmpty(column.getFilters())) {
                        sb.append(".{");
                        for (DatasetFilterVo filter : column.getFilters()) {
                            if (StringUtils.equals("like", filter.getCondition())) {
                                sb.append("%").append(filter.getValue()).append(",");
                            } else if (StringUtils.equals("in", filter.getCondition()) || StringUtils.equals("=", filter.getCondition())) {
                                sb.append(filter.getValue()).append(",");
                            } else {
                                sb.append(filter.getCondition()).append(" ").append(filter.getValue()).append(",");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append("}");
                    }
                    sb.append(",");
                }
                // Removes the trailing comma left after the last column before the properties are
                // appended to the expression.
                String substring = sb.substring(0, sb.length() - 1);
                expression = expression + substring;
            }
        }
        String details;
        // Single-valued datasets report expression, measure and default value. Other types report
        // group-by, order-by and top instead, with a lowercase "fmoney" order shown as FMONEY.
        if (Objects.equals(type, DataSetTypeEnum.SINGLE_VALUED.getType())) {
            String defValue = dto.getDefValueName();
            details = String.format(ResManager.loadKDString("维度组合='%1$s', 度量值='%2$s', 缺省值='%3$s'", "DatasetDto_0",
                "epm-far-business", new Object[0]), expression, value, defValue);
        } else {
            String groupBy = dto.getGroupBy();
            String orderBy = dto.getOrderBy();
            if ("fmoney".equals(orderBy)) {
                orderBy = orderBy.toUpperCase(Locale.ENGLISH);
            }
            String top = Objects.isNull(dto.getTop()) ? "" : dto.getTop().toString();
            details =
                    String.format(ResManager.loadKDString("维度组合='%1$s', 度量值='%2$s', 分组字段='%3$s', 排序字段='%4$s', 前几数据='%5$s'", "DatasetDto_1",
                    "epm-far-business", new Object[0]), expression, value, groupBy, orderBy, top);
        }
        // A serialized filter condition in the data JSON is appended as an extra clause, separated
        // by a comma.
        if(datasetDataVo != null && datasetDataVo.getSerializedParam() != null){
            String propertyString = String.format(ResManager.loadKDString("过滤条件='%1$s'", "DatasetDto_4", "epm-far-business", new Object[0]), datasetDataVo.getSerializedParam());
            dto.setDetails(details + "," + propertyString);
            return ;
        }
        dto.setDetails(details);
    }

    /**
     * Formats source-entity members. No members gives "entity.$ALL". Ranges 0 and 10 are omitted,
     * and other ranges add ".<RangeEnum number>". Braces are used only for more than one member.
     * For example, members A (range 0) and B (range 10) give "SE.{A;B}".
     */
    public static String buildSEStr(String entity, List<DimMemberInfo> dims) {
        if(dims == null || dims.isEmpty()) return entity + ".$ALL";
        StringBuilder sb = new StringBuilder();
        sb.append(entity).append(".");
        if (dims.size() > 1) {
            sb.append("{");
        }
        for (int i = 0; i < dims.size(); i++) {
            DimMemberInfo dim = dims.get(i);
            String number = dim.getNumber();
            sb.append(number);
            int range = dim.getRange();
            if (!(range == 0 || range == 10)) {
                sb.append(".").append(RangeEnum.getRangeByVal(range).getNumber());
            }
            if (i != dims.size()-1) {
                sb.append(";");
            }
        }
        if (dims.size() > 1) {
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     * Shorthand for preview mode: variables are replaced and the strategy is created with
     * fromPreview true.
     */
    public static Object getResult(DatasetDto dataSet) {
        return getResultByPreview(dataSet, Boolean.TRUE);
    }

    /**
     * Splits on commas and trims each piece. String.split drops trailing empty pieces, so "A, B,"
     * gives ["A","B"] and "," gives an empty list. A null input throws NullPointerException.
     */
    public static List<String> split(String s) {
        String[] array = s.split(",");
        if (array != null && array.length > 0) {
            List<String> list = new ArrayList<>(8);
            for (String ele : array){
                list.add(ele.trim());
            }
            return list;
        }
        return new ArrayList<>(8);
    }

    /**
     * Parses the data JSON and runs checkFilter on every column filter. The first non-numeric
     * comparison value throws KDBizException, and blank data or no columns pass.
     */
    public static void checkCondition(DatasetDto dto) {
        if (StringUtils.isBlank(dto.getData())) {
            return;
        }
        DatasetDataVo datasetDataVo = JSON.parseObject(dto.getData(), new TypeReference<DatasetDataVo>() {
        });
        if (CollectionUtils.isEmpty(datasetDataVo.getColumns())) {
            return;
        }
        for (DatasetPropertyVo column : datasetDataVo.getColumns()) {
            if (CollectionUtils.isEmpty(column.getFilters())) {
                continue;
            }
            for (DatasetFilterVo filter : column.getFilters()) {
                checkFilter(filter);
            }
        }
    }

    /**
     * Loads the single dataset record plus its dataset header and copies the stored fields into a
     * new dto. Data must be set before addDtoProperty, which derives metadata, template and
     * voucher fields from it, and addManageVo fills the join/calculate/rename lists.
     */
    public static DatasetDto getSingleDataSetDto(Long singleId) {
        DynamicObject singleDS = DatasetDataReader.getSingleDS(singleId);
        DynamicObject dataSet = DatasetDataReader.getDataSet(singleId, true);
        DatasetDto dto = new DatasetDto();
        dto.setNumber(singleDS.getString("dataset.number"));
        dto.setName(singleDS.get("dataset.name"));
        dto.setNameStr(singleDS.get("dataset.name").toString());
        dto.setId(singleDS.getLong("dataset.id"));
        dto.setDiscmodelId(singleDS.getLong("dataset.discmodel.id"));
        dto.setScope(dataSet.getString("scope"));
        dto.setChapterId(dataSet.getLong("chapterid"));
        dto.setType(singleDS.getString("dataset.type"));
        dto.setStyle(singleDS.getString("dataset.currentstyle"));
        dto.setDataSrcType(singleDS.getString("datasrctype"));
        dto.setDataSrcId(singleDS.getLong("datasrcid"));
        dto.setExtendsModelId(singleDS.getLong("extendsmodelid"));
        dto.setExtendsModelNumber(singleDS.getString("extendsmodelnumber"));
        dto.setValue(singleDS.getString("value"));
        dto.setDefValue(singleDS.getString("defvalue"));
        dto.setOrderBy(singleDS.getString("orderby"));
        dto.setGroupBy(singleDS.getString("groupby"));
        dto.setTop(singleDS.getInt("top"));
        dto.setAsc(singleDS.getString("asc"));
        dto.setComponentId(singleDS.getLong("component.id"));
        dto.setDimNum(singleDS.getString("dimnum"));
        dto.setMemberNum(singleDS.getString("membernum"));
        dto.setEbDataset(singleDS.getString("ebdataset"));
        dto.setData(singleDS.getString("data"));
        dto.setExpression(singleDS.getString("expression"));
        // 设置元数据id
        addDtoProperty(dto);
        addManageVo(dto, singleDS);

        return dto;
    }

    /**
     * Always installs a fresh DatasetEntityVo on the dto. Lists with no stored entries stay unset,
     * which addJoin and addCalculate treat as empty.
     */
    public static void addManageVo(DatasetDto dto, DynamicObject singleDS) {
        DatasetEntityVo manageVo = new DatasetEntityVo();
        dto.setManageVo(manageVo);
        DynamicObjectCollection joinEntity = singleDS.getDynamicObjectCollection("joinentity");
        if (CollectionUtils.isNotEmpty(joinEntity)) {
            List<DatasetJoinVo> joinList = Lists.newArrayListWithExpectedSize(joinEntity.size());
            for (DynamicObject dy : joinEntity) {
                joinList.add(getJoinVo(dy));
            }
            manageVo.setJoinVos(joinList);
        }
        DynamicObjectCollection calculateEntity = singleDS.getDynamicObjectCollection("calculateentity");
        if (CollectionUtils.isNotEmpty(calculateEntity)) {
            List<DatasetCalculateVo> calculateList = Lists.newArrayListWithExpectedSize(calculateEntity.size());
            for (DynamicObject dy : calculateEntity) {
                calculateList.add(getCalculateVo(dy));
            }
            manageVo.setCalculateVos(calculateList);
        }
        DynamicObjectCollection renameentity = singleDS.getDynamicObjectCollection("renameentity");
        if (CollectionUtils.isNotEmpty(renameentity)) {
            List<DatasetRenameVo> renameVoList = Lists.newArrayListWithExpectedSize(renameentity.size());
            for (DynamicObject dy : renameentity) {
                renameVoList.add(getRenameVo(dy));
            }
            manageVo.setRenameVos(renameVoList);
        }
    }

    /**
     * Reads source-specific sections of the data JSON into the dto. Other source types, blank data
     * and JSON that parses to null leave it unchanged.
     */
    public static void addDtoProperty(DatasetDto dto) {
        String dataSrcType = dto.getDataSrcType();
        String data=dto.getData();
        if(StringUtils.isBlank(data)){
            return;
        }
        DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
        });
        if(Objects.isNull(datasetDataVo)){
            return;
        }
        if (DataSrcTypeEnum.ISC_METADATA.getType().equals(dataSrcType)) {
           
            DatasetMetadataVo datasetMetadataVo = datasetDataVo.getMetadata();
            if (Objects.nonNull(datasetMetadataVo)) {
                Long metadataId = datasetMetadataVo.getMetadataId();
                String metadataType = datasetMetadataVo.getMetadataType();
                dto.setMetadataType(metadataType);
                dto.setMetadataId(metadataId);
            }

        }
        // Template sources provide templateId and area. An area of "hasDim" makes
        // getColumnsByExpression add grouped template dimensions.
        if (DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dataSrcType) || DataSrcTypeEnum.RPT_TEMPLATE.getType().equals(dataSrcType)
                || DataSrcTypeEnum.CM_TEMPLATE_NEW.getType().equals(dataSrcType)) {
            DatasetTemplateVo template = datasetDataVo.getTemplate();
            if (Objects.nonNull(template)) {
                
                dto.setTemplateId(template.getTemplateId());
                dto.setArea(template.getArea());

            }

        }
        // The voucher number set here is what isMetadtaSrcType checks for voucher datasets.
        if(DataSrcTypeEnum.EPM_VOUCHER.getType().equals(dataSrcType)){
            DatasetVoucherVo voucherVo = datasetDataVo.getDatasetVoucherVo();
            if(Objects.nonNull(voucherVo)){
                dto.setVoucherId(voucherVo.getId());
                dto.setVoucherNumber(voucherVo.getVoucherNumber());
                dto.setVoucherType(voucherVo.getVoucherType());
            }
        }
        if (DataSrcTypeEnum.CSV.getType().equals(dataSrcType)) {
            // 获取metadata
            DatasetMetadataVo datasetMetadataVo = datasetDataVo.getMetadata();
            if (Objects.nonNull(datasetMetadataVo)) {
                Long metadataId = datasetMetadataVo.getMetadataId();
                String metadataType = datasetMetadataVo.getMetadataType();
                dto.setMetadataType(metadataType);
                dto.setMetadataId(metadataId);
            }
        }

    }

    /**
     * Only the comparison operators in conditions are checked. Their value must pass
     * CalculateHelper.checkNumber, otherwise a localized KDBizException is thrown.
     */
    public static void checkFilter(DatasetFilterVo filter) {
        if (!conditions.contains(filter.getCondition())) {
            return;
        }
        if (!CalculateHelper.checkNumber(filter.getValue())) {
            throw new KDBizException(
                    ResManager.loadKDString("比较运算符仅支持数值类型，请调整后重试。", "DataSetInfoPlugin_01", "epm-far-business", new Object[0]));
        }

    }

    /**
     * Resolves variables into the expression, then builds a calculation strategy keyed by a fresh
     * global id. $All detection reads tempExpression, not the resolved expression. Dimension
     * numbers are upper-cased unless the dataset is EMR.
     */
    public static Object getResultByPreview(DatasetDto dataSet, boolean fromPreview) {
        String newExpresion = replaceExpressionVar(dataSet);
        dataSet.setExpression(newExpresion);
        DataSetTypeEnum typeEnum = DataSetTypeEnum.getEnumByType(dataSet.getType());
        IDataSetCalculate strategy = CalculateStrategy.getStrategy(GlobalIdUtil.genGlobalLongId(), dataSet, fromPreview, typeEnum);
        boolean transToUpperCase = !dataSet.isEmr();
        strategy.setHasAllDim(getHasAllDim(dataSet.getTempExpression(), LongUtil.isvalidLong(dataSet.getExtendsModelId()), transToUpperCase));
        strategy.setHasSourceOrg(dataSet.isHasSourceOrg());
        return strategy.getResult(null, null, null, null);
    }

    /**
     * Unlike the preview overload, this does not replace expression variables and runs with
     * fromPreview false. The caller's dimParams go to getResult.
     */
    public static Object getResultByPreview(DatasetDto dataSet, Map<String, Set<String>> dimParams) {
        DataSetTypeEnum typeEnum = DataSetTypeEnum.getEnumByType(dataSet.getType());
        IDataSetCalculate strategy = CalculateStrategy.getStrategy(GlobalIdUtil.genGlobalLongId(), dataSet, false, typeEnum);
        boolean transToUpperCase = !dataSet.isEmr();
        strategy.setHasAllDim(getHasAllDim(dataSet.getTempExpression(), LongUtil.isvalidLong(dataSet.getExtendsModelId()), transToUpperCase));
        strategy.setHasSourceOrg(dataSet.isHasSourceOrg());
        return strategy.getResult(null, dimParams, null, null);
    }

    /**
     * Same setup as preview mode, but the analysis handler and the properties to fill are passed
     * to the strategy's getResult.
     */
    public static Object getAiResultByPreview(DatasetDto dataSet, boolean fromPreview, AnalysisDataHandler dataHandler,
            Map<String, String> needFillProperty) {
        String newExpresion = replaceExpressionVar(dataSet);
        dataSet.setExpression(newExpresion);
        DataSetTypeEnum typeEnum = DataSetTypeEnum.getEnumByType(dataSet.getType());
        IDataSetCalculate strategy = CalculateStrategy.getStrategy(GlobalIdUtil.genGlobalLongId(), dataSet, fromPreview, typeEnum);
        boolean transToUpperCase = !dataSet.isEmr();
        strategy.setHasAllDim(getHasAllDim(dataSet.getTempExpression(), LongUtil.isvalidLong(dataSet.getExtendsModelId()), transToUpperCase));
        strategy.setHasSourceOrg(dataSet.isHasSourceOrg());
        return strategy.getResult(null, null, dataHandler, needFillProperty);
    }

    /**
     * Returns the short numbers of dimensions whose members use $all, and is empty when the
     * expression has no special variable. For example, "entity.$All,ACCOUNT.A01" gives {"ENTITY"}
     * with upper-casing. Extension datasets throw when a base extension dimension uses $All.
     */
    public static Set<String> getHasAllDim(String expression, boolean isExntend, boolean transToUpperCase) {

        HashSet<String> returnSet = Sets.newHashSetWithExpectedSize(16);
        if (!DatasetSpecialVarHelper.isContain(expression)) {
            return returnSet;
        }
        String[] exps = expression.split(",");
        Set<String> baseExtendsDims = DatasetCheckUtil.getBaseExtendsDims();
        for (String exp : exps) {
            if (isDimContainKeyword(exp, "$all")) {
                // The short number is the text before the first '.', trimmed, and upper-cased with
                // Locale.ENGLISH when requested so it matches the base extension dimension set.
                String shortNumber = exp.substring(0, exp.indexOf('.')).trim();
                if (transToUpperCase) {
                    shortNumber = shortNumber.toUpperCase(Locale.ENGLISH);
                }
                if (isExntend && baseExtendsDims.contains(shortNumber)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("拓展维查询维度“%s”暂不支持$All。", "DatasetUtil_1",
                        "epm-far-business", new Object[0]), shortNumber));
                }
                returnSet.add(shortNumber);
            }
        }
        return returnSet;
    }

    /**
     * A segment without '.' has no members and returns false. Otherwise surrounding braces are
     * stripped and members are split on ";", e.g. "P.{$All;X}" gives ["$All","X"], and each member
     * is tested for the keyword.
     */
    private static boolean isDimContainKeyword(String expression, String keyword) {
        // 拆分维度和成员
        if (StringUtils.isBlank(expression)) {
            return false;
        }
        if (expression.indexOf('.') < 0) {
            return false;
        }
        String[] dimStr = DatasetExpressionHelper.splitDimAndMemb(expression);
        String values = dimStr[1];
        String para = values.startsWith("{") && values.endsWith("}") ? values.substring(1, values.length() - 1) : values;
        Collection<String> members = Arrays.asList(para.split(";"));
        if (members.stream().anyMatch(s -> DatasetSpecialVarHelper.isContain(s, keyword))) {
            return true;
        }
        return false;
    }

    /**
     * 数据集,在dto里检查
     *
     * @param vo
     * @return 是否存在
     */
    public static Boolean checkDataSetVoExist(DatasetDataVo vo) {
        // Returns TRUE as soon as any content is present: columns, a serialized filter, a valid
        // metadata or template id, hidden columns or EMR edit info. A null vo or one with none of
        // these gives FALSE.
        if (Objects.isNull(vo)) {
            return Boolean.FALSE;
        }
        List<DatasetPropertyVo> columns = vo.getColumns();
        if (Objects.nonNull(columns) && columns.size() > 0) {
            return Boolean.TRUE;
        }
        QFilter qFilter = vo.getSerializedParam();
        if (Objects.nonNull(qFilter)) {
            return Boolean.TRUE;
        }
        DatasetMetadataVo datasetMetadataVo = vo.getMetadata();
        if (Objects.nonNull(datasetMetadataVo) && LongUtil.isvalidLong(datasetMetadataVo.getMetadataId())) {
            return Boolean.TRUE;
        }
        DatasetTemplateVo datasetTemplateVo = vo.getTemplate();
        if (Objects.nonNull(datasetTemplateVo) && LongUtil.isvalidLong(datasetTemplateVo.getTemplateId())) {
            return Boolean.TRUE;
        }
        if (CollectionUtils.isNotEmpty(vo.getHideColumns())) {
            return Boolean.TRUE;
        }
        if (vo.getEmrEditInfoVo() != null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 是否为元数据
     *
     * @param datasetId
     * @return
     */
    public static Boolean isMetadataDataSet(Long datasetId) {
        // A missing record leaves the source type as an empty string before the list lookup.
        String dataSetSrc = "";
        DynamicObject datasetSingle = DatasetDataReader.getSingleDS(datasetId, false);
        if (Objects.nonNull(datasetSingle)) {
            dataSetSrc = datasetSingle.getString("datasrctype");
        }
        if (NONDIMENSION_LIST.contains(dataSetSrc)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 是否为扩展维度
     *
     * @param datasetId
     * @return
     */
    public static Boolean isExtDataSet(Long datasetId) {
        // TRUE only when the record exists and its extendsmodelid is a valid long.
        DynamicObject datasetSingle = DatasetDataReader.getSingleDS(datasetId, false);
        if (datasetSingle != null) {
            Long extendId = datasetSingle.getLong("extendsmodelid");
            if (LongUtil.isvalidLong(extendId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Prepares the modal "fidm_dataset_pop" form. For an existing id, the dto is reloaded from
     * storage, so the caller's object is not modified. For a new dataset, the caller's dto itself
     * gets scope "2" and query style before it is serialized into the "datasetDto" parameter.
     */
    public static FormShowParameter getPopFormShow(DatasetDto dto, boolean needPermClass) {
        Assert.notNull(dto);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("fidm_dataset_pop");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        OperationStatus status;
        if (LongUtil.isvalidLong(dto.getId())) {
            Assert.notNull(dto.getId());
            dto = getSingleDataSetDto(dto.getId());
            // Only query-style datasets may open in the popup. Other styles throw KDBizException.
            if (!Objects.equals(dto.getStyle(), DatasetStyleEnum.QUERY.getType())) {
                throw new KDBizException(ResManager.loadKDString("该数据集不可用弹出式打开。", "DatasetUtil_2", "epm-far-business", new Object[0]));
            }
            status = OperationStatus.EDIT;
            // 操作权限
            DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(dto.getDataSrcType(), dto.getDataSrcId());
            // Metadata-sourced datasets skip the model permission check. Every other model type
            // requires the current user to pass isUser for the source id.
            if (DisModelTypeEnum.METADATA != modelType) {
                IModel strategy = ModelStrategy.getStrategy(modelType);
                if (!strategy.isUser(dto.getDataSrcId())) {
                    throw new KDBizException(ResManager.loadKDString("没有该数据来源体系权限，无法操作该数据集。", "IFarModel_02",
                        "epm-far-business", new Object[0]));
                }
            }

        } else {
            // A new dataset needs its type, source type, source id and chapter up front;
            // Assert.notNull enforces each.
            Assert.notNull(dto.getType());
            Assert.notNull(dto.getDataSrcType());
            Assert.notNull(dto.getDataSrcId());
            Assert.notNull(dto.getChapterId());
            status = OperationStatus.ADDNEW;
        }
        fsp.setStatus(status);
        dto.setScope("2");
        dto.setStyle(DatasetStyleEnum.QUERY.getType());
        fsp.setCustomParam("datasetDto", SerializationUtils.toJsonString(dto));
        fsp.setCustomParam("needPermClass", needPermClass);

        return fsp;
    }

    /**
     * Extracts variable parameters from the expression. When any exist, values come from the
     * discmodel and chapter and every variable is substituted. Without variables, the original
     * expression is returned and the dto is not changed here.
     */
    public static String replaceExpressionVar(DatasetDto dto) {
        Map<String, Object> varParams = Maps.newHashMapWithExpectedSize(16);
        String expression = dto.getExpression();
        AbsDataSet.extractVarParams(dto.getExpression(), varParams);
        if (!varParams.isEmpty()) {
            Long discmodelId = dto.getDiscmodelId();
            AbsDataSet.extractDBHandler(discmodelId, dto.getChapterId(), varParams);
            expression = AbstractInput.handleAllVars(dto.getExpression(), varParams);
        }
        return expression;
    }


    /**
     * 处理维度成员中的$cur问题
     *
     * @param formulaExpression 原始表达式
     */
    public static String replaceExpressionDimVar(String shownumber, String formulaExpression, Map<String, Set<String>> memberMap,
            boolean needUpperCase) {
        // Rewrites each comma segment that holds a current variable into "DIM.members" using
        // memberMap. Segments without one are kept verbatim. needUpperCase only affects the
        // memberMap key, and output keeps the original dimension text.
        if (org.apache.commons.lang.StringUtils.isEmpty(formulaExpression)) {
            return formulaExpression;
        }
        String[] dims = formulaExpression.split(",");
        List<String> dimsList = new ArrayList<>(16);
        String cur = "";
        Object offset = 0;
        for (String dim : dims) {
            StringBuilder sb = new StringBuilder();
            if (!DatasetSpecialVarHelper.isContainCurVar(dim)) {
                sb.append(dim);
                dimsList.add(sb.toString());
                continue;
            }
            String[] dimMember = DatasetExpressionHelper.splitDimAndMemb(dim);
            // A segment with a current variable but no member part is a malformed expression and
            // throws KDException.
            if (dimMember.length < 2) {
                throw new KDException(BosErrorCode.paramError,
                    new Object[] {String.format(FormulaExceptionEnum.FORMULA_EXPRESSION_ERROR.getName(), dim)});
            }
            String right = dimMember[1];
            String dimNumber;
            if (needUpperCase) {
                dimNumber = dimMember[0].toUpperCase();
            } else {
                dimNumber = dimMember[0];
            }
            String para = right.startsWith("{") && right.endsWith("}") ? right.substring(1, right.length() - 1) : right;
            Collection<String> members = Arrays.asList(para.split(";"));
            List<String> dimvaluemembers = new ArrayList<>(members.size());

            boolean isMuti = false;
            for (String member : members) {
                // $Cur takes the first member of the dimension's default set, and $Curs takes all
                // of them. A missing or null entry throws DIM_NO_DEFAULT_MEMBER.
                if (DatasetSpecialVarHelper.isEqualsCurVar(member)) {
                    if (memberMap != null && memberMap.containsKey(dimNumber) && Objects.nonNull(memberMap.get(dimNumber))) {
                        dimMember[1] = memberMap.get(dimNumber).iterator().next();
                        dimvaluemembers.add(dimMember[1]);
                    } else {
                        throw new KDException(BosErrorCode.paramError,
                                new Object[] {String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimMember[0])});
                    }
                } else if (DatasetSpecialVarHelper.isEqualsCursVar(member)) {
                    //获取多选的默认成员
                    if (memberMap != null && memberMap.containsKey(dimNumber) && Objects.nonNull(memberMap.get(dimNumber))) {
                        Set<String> curs = memberMap.get(dimNumber);
                        dimvaluemembers.addAll(curs);
                    } else {
                        throw new KDException(BosErrorCode.paramError,
                                new Object[] {String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimMember[0])});
                    }
                } else if (DatasetSpecialVarHelper.isContainCurVar(member)) {
                    // A current variable with a range suffix resolves to "<cur>.<range>" and
                    // forces braces around the segment. A suffix not in RangeEnum.defaultNumber
                    // throws. This branch looks up memberMap by the same key as plain $Cur.
                    if(member.contains(".")){
                        String[] split = member.split("\\.");
                        if(split.length > 1 && RangeEnum.defaultNumber.contains(split[1])){
                            if (memberMap == null || Objects.isNull(memberMap.get(dimNumber))) {
                                throw new KDException(BosErrorCode.paramError,
                                        new Object[] {String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimMember[0])});
                            }
                            cur = memberMap.get(dimNumber).iterator().next();
                            dimvaluemembers.add(cur + "." + split[1]);
                            isMuti = true;
                            continue;
                        }else {
                            throw new KDBizException(String.format(
                                ResManager.loadKDString("请检查“维度组合”中的维度成员“%s” 。", "DataSetTurnFormulaUtil_2", "epm-far-business",
                                        new Object[0]),
                                dimMember[0]));
                        }
                    }
                    // Offset forms that DmPeriodAndFyUtil does not accept are dropped silently. If
                    // every member is dropped, the segment becomes $All below.
                    if (!DmPeriodAndFyUtil.validCur(member)) {
                        continue;
                    }

                    // Offset forms are allowed only on FY and P, compared case-sensitively against
                    // the original dimension text. Their default member is looked up under that
                    // original text, not the upper-cased key.
                    if (!Objects.equals(dimMember[0], "FY") && !Objects.equals(dimMember[0], "P")) {
                        throw new KDBizException(String.format(
                            ResManager.loadKDString("请检查“维度组合”中的维度成员“%s” 。", "DataSetTurnFormulaUtil_2", "epm-far-business",
                                    new Object[0]),
                            dimMember[0]));
                    }

                    Object off = DmPeriodAndFyUtil.getCurOffset(member);
                    if (off instanceof Integer) {
                        offset = off;
                    }
                    // 获取期间默认成员
                    if (memberMap != null && memberMap.containsKey(dimMember[0])) {
                        cur = memberMap.get(dimMember[0]).iterator().next();

                    } else {
                        throw new KDException(BosErrorCode.paramError,
                                new Object[] {String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimMember[0])});
                    }
                    dimvaluemembers.add(DmPeriodAndFyUtil.getPeriodOrFyByOffset(shownumber, dimMember[0], cur, offset));
                } else {
                    dimvaluemembers.add(member);
                }

            }

            sb.append(dimMember[0]);
            sb.append(".");
            // Braces are needed for several members or a range-suffixed current member. For
            // example, $Curs with P01 and P02 gives "P.{P01;P02}". A single member is braced only
            // when the text after its last '.' is a RangeEnum number.
            if (dimvaluemembers.size() > 1 || isMuti) {
                sb.append("{");
                sb.append(Joiner.on(";").join(dimvaluemembers));
                sb.append("}");
            } else {
                if (dimvaluemembers.size() == 1) {
                    String member = dimvaluemembers.get(0);
                    String lastInfo = member.substring(member.lastIndexOf(".") + 1);
                    RangeEnum rangeEnum = RangeEnum.getRangeByNumber(lastInfo);
                    if (rangeEnum == null) {
                        sb.append(dimvaluemembers.get(0));
                    } else {
                        sb.append("{");
                        sb.append(dimvaluemembers.get(0));
                        sb.append("}");
                    }

                } else {
                    sb.append("$All");
                }

            }
            dimsList.add(sb.toString());
        }
        return Joiner.on(",").join(dimsList);
    }

    /**
     * 构建数据集管理字段
     *
     * @param dto
     * @param datasetId
     */
    public static void buildManageVo(DatasetDto dto, Long datasetId) {
        // Refreshes the dimension number, member numbers and join/calculate/rename lists from the
        // stored record. A missing record leaves the dto unchanged.
        DynamicObject singleDS = DatasetDataReader.getSingleDS(datasetId);
        if (Objects.isNull(singleDS)) {
            return;
        }
        dto.setDimNum(singleDS.getString("dimnum"));
        dto.setMemberNum(singleDS.getString("membernum"));
        addManageVo(dto, singleDS);
    }

    /**
     * 度量过滤：列表为空、度量值命中任一过滤条件或解析异常时返回 FALSE，否则返回 TRUE
     * @param fmoneyPropertyVoList
     * @param measureValue
     * @return
     */
    public static Boolean filterMoney(List<DatasetPropertyVo> fmoneyPropertyVoList, Object measureValue) {
        // Numbers compare by value: BigDecimal as-is, other Numbers via doubleValue. Integer 3
        // becomes 3.0, which compareTo treats as equal to "3". "in" lists are split on ";". Other
        // values support only in, "=" and like by string, and unrecognised conditions never match.
        if (CollectionUtils.isEmpty(fmoneyPropertyVoList)) {
            return Boolean.FALSE;
        }

        BigDecimal fmoneyValue = null;
        Boolean isBigDecimal = Boolean.FALSE;
        if (measureValue instanceof BigDecimal) {
            fmoneyValue = (BigDecimal) measureValue;
            isBigDecimal = Boolean.TRUE;
        } else if (measureValue instanceof Number) {
            fmoneyValue = BigDecimal.valueOf(((Number) measureValue).doubleValue());
            isBigDecimal = Boolean.TRUE;
        }

        for (DatasetPropertyVo vo : fmoneyPropertyVoList) {

            List<DatasetFilterVo> voFilterList = vo.getFilters();
            for ( DatasetFilterVo datasetFilterVo : voFilterList ) {
                String filterCondition = datasetFilterVo.getCondition();
                String filterValue = datasetFilterVo.getValue();
                try {
                // For example, measure 100 with filter ">" "50" gives compareRes 1 and returns
                // FALSE. With "in" "1;100", the second value matches and also returns FALSE.
                if ( isBigDecimal ) {
                        if ( Objects.equals("in", filterCondition) ) {
                            String[] split = filterValue.split(";");
                            for ( String s : split ) {
                                int compareRes = fmoneyValue.compareTo(new BigDecimal(s));
                                if(compareRes == 0){
                                    return  Boolean.FALSE;
                                }
                            }
                        } else {
                            int compareRes = fmoneyValue.compareTo(new BigDecimal(filterValue));
                            if ( Objects.equals("=", filterCondition) ) {
                                if(compareRes == 0){
                                    return Boolean.FALSE;
                                }
                            } else if ( Objects.equals(">", filterCondition) ) {
                                if(compareRes > 0){
                                    return Boolean.FALSE;
                                }
                            } else if ( Objects.equals("<", filterCondition) ) {
                                if(compareRes < 0){
                                    return Boolean.FALSE;
                                }
                            } else if ( Objects.equals(">=", filterCondition) ) {
                                if(compareRes >= 0){
                                    return Boolean.FALSE;
                                }
                            } else if ( Objects.equals("<=", filterCondition) ) {
                                if( compareRes <= 0){
                                    return Boolean.FALSE;
                                }
                            }
                        }
                    } else {
                        if ( Objects.equals("in", filterCondition) ) {
                            String[] split = filterValue.split(";");
                            for ( String s : split ) {
                                if (Objects.equals(s, measureValue.toString())) {
                                    return  Boolean.FALSE;
                                }
                            }
                        } else if ( Objects.equals("=", filterCondition) ) {
                            if ( Objects.equals(filterValue , measureValue.toString()) ){
                                return  Boolean.FALSE;
                            }
                        } else if ( Objects.equals("like", filterCondition) ) {
                                if ( measureValue.toString().contains(filterValue) ){
                                    return  Boolean.FALSE;
                                }
                        }
                    }
                }catch (Exception e){
                    log.error(e);
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 是否为维度类数据来源（非元数据、凭证、CSV）
     * @param datasetDto
     * @return
     */
    public static boolean isDimension(DatasetDto datasetDto){
        // A null dto counts as a dimension source. Only types in NONDIMENSION_LIST count as
        // non-dimension.
        if(Objects.isNull(datasetDto)){
            return true;
        }
        String dataSrcType = datasetDto.getDataSrcType();
        if(NONDIMENSION_LIST.contains(dataSrcType)){
            return false;
        }else{
            return true;
        }
   }

	public static String replaceCurOffsetAndRange(Long modelId, String modelType, String dimNum, String ms, String memberNumber, String ebDataSet,boolean needDefault) {
     		// A null or zero model id, or an empty ms, returns ms unchanged. Text without "$cur",
     		// or exactly "$curs" ignoring case, returns an empty string.
     		if (modelId == null || modelId == 0 || StringUtils.isEmpty(ms)) {
     			return ms;
    		}
            StringBuilder sb = new StringBuilder();
            if (!ms.toLowerCase(Locale.ENGLISH).contains("$cur") ||ms.toLowerCase(Locale.ENGLISH).equals("$curs")) {
        		return sb.toString();
    		}
          // The given member is the default. When it is empty, needDefault decides between loading
          // the dimension's configured default and throwing DIM_NO_DEFAULT_MEMBER.
          String dfMs = memberNumber;
          if (StringUtils.isEmpty(dfMs)) {
              if(!needDefault){
                  throw new KDException(BosErrorCode.paramError,
                          new Object[] {String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimNum)});
              }
              DimDefaultValueVo defaultValue = DimDefaultValueHelper.getDefaultValue(dimNum, modelId, DisModelTypeEnum.getEnumByType(modelType), ebDataSet);
              dfMs = defaultValue.getDefaultValue();
          }
          // FY and P in CM or RPT models resolve offsets against the model's show number. A braced
          // list keeps only valid offset members, joined by ";". A bare offset is computed, and
          // bare $cur becomes the default. Other model types append nothing, so the result is
          // empty.
          if ("FY".equals(dimNum) || "P".equals(dimNum)) {
              if (DisModelTypeEnum.CM.getType().equals(modelType) || DisModelTypeEnum.RPT.getType().equals(modelType)) {

                  DynamicObject model = BCMDataReader.getModel(modelId);
                  String showNumber = model.getString("shownumber");

                  if (ms.startsWith("{") && ms.endsWith("}")) {
                      if (ms.contains(";")) {
                          String[] mms = ms.replaceAll("^\\{|\\}$", "").split(";");
                          sb.append("{");
                          int index = 0;
                          for (String mm : mms) {
                              if (DmPeriodAndFyUtil.validCur(mm)) {
                                  Object off = DmPeriodAndFyUtil.getCurOffset(mm);
                                  String fyByOffset =
                                          DmPeriodAndFyUtil.getPeriodOrFyByOffset(showNumber, dimNum, dfMs, off);
                                  if (index > 0) {
                                      sb.append(";");
                                  }
                                  sb.append(fyByOffset);
                                  index++;
                              }
                          }
                          sb.append("}");
                      } else {
                          sb.append(ms.replace("$Cur", dfMs));
                      }
                  } else if (!"$cur".equalsIgnoreCase(ms) && DmPeriodAndFyUtil.validCur(ms)) {
                      Object off = DmPeriodAndFyUtil.getCurOffset(ms);
                      String fyByOffset = DmPeriodAndFyUtil.getPeriodOrFyByOffset(showNumber, dimNum,
                              dfMs, off);
                      sb.append(fyByOffset);
                  } else if ("$cur".equalsIgnoreCase(ms)) {
                      sb.append(dfMs);
                  }
            }
        } else {
            // Other dimensions only replace the literal "$Cur". With default E01, "{$Cur;X}"
            // becomes "{E01;X}". The replace is case-sensitive, so a lowercase "$cur" is not
            // replaced.
            sb.append(ms.replace("$Cur", dfMs));
        }
     	return sb.toString();
	} 	
}
