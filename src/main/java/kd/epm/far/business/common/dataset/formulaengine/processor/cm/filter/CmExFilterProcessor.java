/*
 * Builds the filter columns for a dataset backed by a CM extension model and turns parsed filter
 * prefixes into dataset properties. initColsInfo fills the inherited colsMapInfo from three
 * sources: model dimensions, a fixed SE source-entity column and the extension model's fields. The
 * other overrides route each prefix by that column's type. A prefix of the SE column is not
 * emitted as a property. Its members are parsed into the sourceEntityVo field, which exFillData
 * later merges into the dto's JSON data.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.cm.filter;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.dto.SourceEntityVo;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.RangeEnum;

public class CmExFilterProcessor extends FilterProcessor {

    /**
     * Assigned only in buildProperty for an SE prefix; exFillData attaches whatever value it holds
     * then, or null when no SE prefix was built on this instance.
     */
    private SourceEntityVo sourceEntityVo;

    @Override
    public void initColsInfo(DatasetDto dto) {
        Long dataSrcId = dto.getDataSrcId();

        // modelStrategy
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dataSrcId, DisModelTypeEnum.CM.getType());
        // 维度
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        for (DimensionInfo dimInfo : dimList) {
            colsMapInfo.put(dimInfo.getShortNumber(), new ColumnInfoVo(dimInfo.getId(), dimInfo.getNumber(),
                dimInfo.getShortNumber(), dimInfo.getEntityName(), ColTypeEnum.DIM.getType()));
        }
        // putIfAbsent keeps a model dimension whose short number is already "SE", so the fixed
        // column is added only when the model has none.
        DimensionInfo seDimInfo = getSEDimInfo();
        colsMapInfo.putIfAbsent("SE", new ColumnInfoVo(seDimInfo.getId(), seDimInfo.getNumber(),
            seDimInfo.getShortNumber(), seDimInfo.getEntityName(), ColTypeEnum.SE.getType()));

        DynamicObject[] extModelField = BusinessDataServiceHelper.load("bcm_extmodelfield",
                "id,extmodelid,extfield,sequence,isnecessary,uniquecheck",
                new QFilter[] {new QFilter("extmodelid", "=", dto.getExtendsModelId())},
                "sequence,extfield.number");

        if (extModelField == null) {
            throw new InvalidFormulaException(FormulaError.CODE_208.getCode(),
                    String.format(FormulaError.CODE_208.getMsg(), dto.getExtendsModelNumber()));
        }

        // Extension fields go in with put, so a field number equal to a dimension short number
        // replaces that dimension's column; each field column is marked DIM_EX with entity name
        // bcm_extmodelfield, which prefixType tests for.
        Arrays.stream(extModelField).forEach(field -> colsMapInfo.put(field.getString("extfield.number"),
                new ColumnInfoVo(field.getLong("extfield.id"), field.getString("extfield.number"),
                        field.getString("extfield.number"), "bcm_extmodelfield", ColTypeEnum.DIM_EX.getType())));
    }

    /**
     * Loads the extension model's dimension rows ordered by sequence.
     */
    private DynamicObject[] getExtModelDim(Long extendsModelId) {
        // 查询扩展维度
        DynamicObject[] extmodeldim =
            BusinessDataServiceHelper.load("bcm_extmodeldim", "id,extmodelid,dimension,sequence,isnecessary,uniquecheck",
                new QFilter[] {new QFilter("extmodelid", "=", extendsModelId)},
                "sequence");
        return extmodeldim;
    }

    @Override
    protected void buildProperty(List<DatasetPropertyVo> vos, String sourceSuffix, Pair<String, String> propertyPrefix){
        // The condition reduces to the column being SE and both prefix parts being equal; any
        // other SE prefix, and every non-SE prefix, goes to the inherited builder.
        // propertyPrefix.p1 must be a key in colsMapInfo, because its column is read without a
        // null check.
        if (colsMapInfo.get(propertyPrefix.p1).getCustom().equals(ColTypeEnum.SE.getType())
                && (!colsMapInfo.get(propertyPrefix.p1).getCustom().equals(ColTypeEnum.SE.getType())
                || StringUtils.equals(propertyPrefix.p1,propertyPrefix.p2))) {
            sourceEntityVo = new SourceEntityVo();
            List<DimMemberInfo> members = new ArrayList<>(12);
            if (StringUtils.isNotEmpty(sourceSuffix)) {
                // Strips one leading "{" and one trailing "}" before parsing, so "{A.x,B}" is
                // parsed as "A.x,B".
                List<DimMemberInfo> resolveSeMs = resolveSeMs(sourceSuffix.replaceAll("^\\{|\\}$", ""));
                members.addAll(resolveSeMs);
            }
            sourceEntityVo.setMembers(members);
        } else {
            super.buildProperty(vos, sourceSuffix, propertyPrefix);
        }
    }

    /**
     * Builds the property by the column type of p1; a column type outside these three branches
     * yields a property with no fields set.
     */
    @Override
    protected DatasetPropertyVo getDatasetPropertyVo(Pair<String, String> propertyPrefix) {
        DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
        // Dimension columns take the member text p2 as the number and the dimension's number as
        // the source.
        if (colsMapInfo.get(propertyPrefix.p1).getCustom().equals(ColTypeEnum.DIM.getType())) {
            datasetPropertyVo.setNumber(propertyPrefix.p2);
            datasetPropertyVo.setType(getColumnTypeCode(propertyPrefix));
            datasetPropertyVo.setSource(colsMapInfo.get(propertyPrefix.p1).getNumber());
        } else if (colsMapInfo.get(propertyPrefix.p1).getCustom().equals(ColTypeEnum.DIM_EX.getType())) {
            datasetPropertyVo.setId(propertyPrefix.p1);
            datasetPropertyVo.setNumber(propertyPrefix.p1);
            datasetPropertyVo.setType(ColumnTypeEnum.MEASURE.getCode());
            datasetPropertyVo.setSource("extend");
        } else if (colsMapInfo.get(propertyPrefix.p1).getCustom().equals(ColTypeEnum.SE.getType())) {
            datasetPropertyVo.setNumber(propertyPrefix.p2);
            datasetPropertyVo.setType(getColumnTypeCode(propertyPrefix));
            datasetPropertyVo.setSource(colsMapInfo.get(propertyPrefix.p1).getNumber());
        }
        return datasetPropertyVo;
    }

    /**
     * Parses the dto's JSON data, merges in the source-entity members and stores the reserialized
     * JSON back in the dto. Empty data is formula error 211.
     */
    @Override
    protected void exFillData(DatasetDto dto) {
        String data = dto.getData();
        if (!StringUtils.isEmpty(data)) {
            DatasetDataVo datasetDataVo = JSONObject.parseObject(data, new TypeReference<DatasetDataVo>() {
            }, new Feature[0]);
            datasetDataVo.setSourceEntityVo(sourceEntityVo);
            dto.setData(JSONObject.toJSONString(datasetDataVo));
        } else {
            throw new InvalidFormulaException(FormulaError.CODE_211.getCode(),
                    FormulaError.CODE_211.getMsg());
        }
    }

    /**
     * Splits a comma-separated list of members into DimMemberInfo entries. Square brackets protect
     * commas and dots, and a backslash takes the next character literally. Each entry is a member
     * number, optionally followed by a dot and a range number.
     */
    public List<DimMemberInfo> resolveSeMs(String suffix) {
        List<DimMemberInfo> members = new ArrayList<>(12);
        StringBuilder sb = new StringBuilder();
        StringBuilder head = new StringBuilder();
        boolean inSquareBrackets = false;
        for (int i = 0; i < suffix.length(); i++) {
            char c = suffix.charAt(i);
            // A backslash as the last character is not treated as an escape and falls through to
            // be appended as an ordinary character.
            if (c == '\\' && i < suffix.length() - 1) {
                sb.append(suffix.charAt(++i));//转义
            } else if (c == '[') {
                inSquareBrackets = true;
            } else if (c == ']') {
                inSquareBrackets = false;
            } else if (c == '.' && !inSquareBrackets) {
                head.append(sb);
            } else if (c == ',' && !inSquareBrackets) {
                buildSeMsList(members, sb, head);
                sb.setLength(0);
                head.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // A trailing comma leaves sb empty, so no extra entry is added at the end.
        if (sb.length() > 0) {
            buildSeMsList(members, sb, head);
        }
        return members;
    }

    private void buildSeMsList(List<DimMemberInfo> members, StringBuilder sb, StringBuilder head) {
        boolean notEmpty = head.length() > 0;
        // With no dot, the whole text is the member number and the tail is empty; for
        // "[A.x].Base", head is "A.x" and the tail is "Base".
        String headStr = notEmpty ? head.toString() : sb.toString();
        String tailStr = sb.toString().substring(headStr.length());
        DimMemberInfo dimMemberInfo = new DimMemberInfo();
        dimMemberInfo.setNumber(headStr);
        // An empty tail uses RangeEnum.VALUE_10; a tail that RangeEnum does not recognise is
        // reported as formula error 222, with the tail in the message.
        RangeEnum rangeByNumber = StringUtils.isNotEmpty(tailStr) ? RangeEnum.getRangeByNumber(tailStr) : RangeEnum.VALUE_10;
        if (rangeByNumber == null) {
            throw new InvalidFormulaException(FormulaError.CODE_222.getCode(),
                    String.format(FormulaError.CODE_222.getMsg(), tailStr));
        }
        dimMemberInfo.setRange(rangeByNumber != null ? rangeByNumber.getValue() : 10);
        members.add(dimMemberInfo);
    }


    /**
     * Builds a new DimensionInfo on each call with fixed values; initColsInfo uses its short
     * number "SE" as the map key.
     */
    public static DimensionInfo getSEDimInfo() {
        DimensionInfo dimensionInfo = new DimensionInfo();
        dimensionInfo.setId(3141592653589L);
        dimensionInfo.setName(ResManager.loadKDString("来源组织", "SourceEntity", "epm-far-business", new Object[0]));
        dimensionInfo.setNumber("SourceEntity");
        dimensionInfo.setShortNumber("SE");
        dimensionInfo.setEntityName("SourceEntity");
        return dimensionInfo;
    }

    /**
     * Classifies a filter prefix. A bracketed prefix with an unescaped dot returns "1". A prefix
     * that maps to an extension-field column returns "3". Anything else returns "2".
     */
    @Override
    public String prefixType(String prefix) {
        // The scan covers the whole prefix, brackets included, and a backslash skips the following
        // character. So "[A\.B]" has no unescaped dot, while "[A.B]" returns "1".
        if (prefix.startsWith("[") && prefix.endsWith("]")) {
            for (int i = 0; i < prefix.length(); i++) {
                char c = prefix.charAt(i);
                if (c == '\\') {
                    i++;
                } else if (c == '.') {
                    return "1";
                }
            }
        }
        // The lookup key comes from the inherited getExFields; only columns added from
        // bcm_extmodelfield in initColsInfo carry that entity name.
        ColumnInfoVo columnInfoVo = colsMapInfo.get(getExFields(prefix));
        if (columnInfoVo != null && "bcm_extmodelfield".equals(columnInfoVo.getEntityName())) {
            return "3";
        }
        return "2";
    }
}
