/*
 * Parses a JSON data-set configuration into an AnalysisData object and fills the varParams and
 * dimMembers maps inherited from AbsDataSet with variable values and dimension member numbers. The
 * constructor parses, records the chapter id and, only when formulaMap is non-null, runs the
 * variable and dimension handlers. Each handler starts from earlier entries (dbHandler, or model
 * defaults for dimensions), then applies the page query configuration, then the dataset's own
 * modified values, overwriting only keys already present. A last pass, limited to metadata,
 * input-table, voucher and multi-line report calculations, writes the dataset's modified values
 * directly and may add keys.
 */
package kd.epm.far.business.common.dataset;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.constant.NoBusinessConst;
import kd.epm.far.business.common.dataset.calculate.base.AbsDataSet;
import kd.epm.far.business.common.dataset.calculate.cal.BcmMultiLineExCalculate;
import kd.epm.far.business.common.dataset.calculate.cal.CSVMultiCalculate;
import kd.epm.far.business.common.dataset.calculate.cal.EPMVoucherCalculate;
import kd.epm.far.business.common.dataset.calculate.cal.MetadataCalculate;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.strategy.IModel;
import kd.epm.far.business.common.strategy.ModelStrategy;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.business.far.calculate.CalculateHelper;
import kd.epm.far.business.far.enums.VariableTypeEnum;
import kd.epm.far.business.far.model.AnalysisData;
import kd.epm.far.business.far.model.DataSetData;
import kd.epm.far.business.far.model.MemberData;
import kd.epm.far.business.far.model.ParamData;
import kd.epm.far.common.common.util.LongUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class FarDataSet extends AbsDataSet {

    /**
     * Compared against ParamData.getIsDim(): "1" marks a single-member dimension parameter, while
     * elsewhere "2" marks a multi-member one and null or "0" a variable.
     */
    private static final String isDim = "1";

    private AnalysisData data;

    public FarDataSet(Long datasetId, JSONObject jsonObject) {
        super(datasetId, false);
        initDataSet(jsonObject);
    }

    protected FarDataSet(Long datasetId, JSONObject jsonObject, boolean formPreview, boolean clearGroupBy) {
        super(datasetId, formPreview, clearGroupBy);
        initDataSet(jsonObject);
    }

    private void initDataSet(JSONObject jsonObject) {
        // Unknown JSON properties are ignored, so extra keys in the stored configuration do not
        // fail parsing; any other read error becomes a KDBizException with a localized message,
        // and the original exception is not attached.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            data = objectMapper.readValue(jsonObject.toJSONString(), AnalysisData.class);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("数据集参数异常。", "AnalysisDataSetCalculate1", "epm-far-business"));
        }

        // Set before buildParam because varHandler uses chapterId to pick the id passed to
        // dbHandler.
        this.chapterId = data.getChapterId();

        // 公式映射存在时才处理动/自态参数
        if (Objects.nonNull(this.formulaMap)) {
            buildParam();
        }
        // Runs after buildParam, so for the matching calculation types its values overwrite
        // whatever the layered handlers put under the same keys.
        buildNoDimensionAnalysisParam();
    }

    private void buildNoDimensionAnalysisParam() {
        // 数据来源为元数据、输入表、财务云凭证和bcm报表表类型时  有动/自态参数(单值)
        if (MetadataCalculate.class.isAssignableFrom(calculate.getClass())
                || CSVMultiCalculate.class.isAssignableFrom(calculate.getClass())
                || EPMVoucherCalculate.class.isAssignableFrom(calculate.getClass())
                || BcmMultiLineExCalculate.class.isAssignableFrom(calculate.getClass())) {
            DataSetData dataSetData = data.getItem().getDataset();

            List<ParamData> varParamDataList = dataSetData.getVarParams();
            // A VAR parameter with an empty modify value adds nothing, leaving any earlier entry
            // for that number unchanged.
            for (ParamData param : varParamDataList) {
                String modifyValue = param.getModifyvalue();
                String paramType = param.getParamtype();
                String paramNum = param.getNumber();
                if (NoBusinessConst.VAR.equals(paramType) && StringUtils.isNotEmpty(modifyValue)) {
                    varParams.put(paramNum, modifyValue);
                }
            }

            List<ParamData> dimParamDataList = dataSetData.getDimParams();
            for (ParamData param : dimParamDataList) {
                String modifyValue = param.getModifyvalue();
                String paramType = param.getParamtype();
                String paramNum = param.getNumber();
                if (NoBusinessConst.CUR.equals(paramType)) {
                    Set<String> values = Sets.newHashSetWithExpectedSize(1);
                    if (StringUtils.isNotEmpty(modifyValue)) {
                        values.add(modifyValue);
                        dimMembers.put(paramNum, values);
                    }
                } else if (NoBusinessConst.CURS.equals(paramType)) {
                    Set<String> values = Sets.newHashSetWithExpectedSize(1);
                    if (StringUtils.isNotEmpty(modifyValue)) {
                        // Splits on commas without trimming; for example "A,B,A" yields {"A","B"},
                        // while "A, B" keeps " B" with its leading space.
                        if (modifyValue.contains(","))  {
                            String[] modifyArray = modifyValue.split(",");
                            values = Arrays.stream(modifyArray).collect(Collectors.toSet());
                        } else {
                            values.add(modifyValue);
                        }
                        dimMembers.put(paramNum, values);
                    }
                }
            }
        }
    }

    private void buildParam() {
        varHandler();
        dimHandler();
    }

    private void varHandler() {
        // hasVarParams turns false only when the dataset's variable list exists and is empty; the
        // handler returns early when varParams is empty and that list is missing or non-empty.
        Boolean hasVarParams = Boolean.TRUE;
        if (Objects.nonNull(this.data) && Objects.nonNull(this.data.getItem()) && Objects.nonNull(this.data.getItem().getDataset())
                && Objects.nonNull(this.data.getItem().getDataset().getVarParams())
                && this.data.getItem().getDataset().getVarParams().size() == 0) {
            hasVarParams = Boolean.FALSE;
        }
        // 直接配置/没有动态参数
        if (varParams.isEmpty() && hasVarParams) return;

        // Uses the parsed chapter id when LongUtil.isvalidLong accepts it, otherwise falls back to
        // the long stored under "chapterId".
        Long id = LongUtil.isvalidLong(this.chapterId) ? this.chapterId.longValue() : ds.getLong("chapterId");
        // The dataset's modified values are applied last, so they take precedence over the page
        // query values for every key both touch.
        dbHandler(id);
        pageVarHandler();

        // 动态参数
        buildModifyVarParams(data.getItem().getDataset().getVarParams());
    }

    private void dimHandler() {
        // 直接配置/没有动态参数
        if (dimMembers.isEmpty()) return;

        Boolean nonDimensional = Boolean.FALSE;
        // Metadata and input-table sources skip this handler; their dimension values come from
        // buildNoDimensionAnalysisParam instead.
        if (MetadataCalculate.class.isAssignableFrom(calculate.getClass())
        || CSVMultiCalculate.class.isAssignableFrom(calculate.getClass())) {
            nonDimensional = Boolean.TRUE;
        }
        if (!nonDimensional) {
            buildDefaultParams(dimMembers);
            pageDimHandler();
            // 动态参数
            buildModifyDimParams(data.getItem().getDataset().getDimParams());
        }
    }

    private void buildDefaultParams(Map<String, Set<String>> dimMembers) {
        Long modelId = ds.getLong("discmodel.id");
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId);
        ModelInfo model = modelStrategyEx.getModel().getModelInfo();
        String modeltype = model.getModelType();
        DisModelTypeEnum enumByType = DisModelTypeEnum.getEnumByType(modeltype);
        IModel strategy = ModelStrategy.getStrategy(enumByType);
        // Every existing key is replaced by a set holding that dimension's default from
        // DimDefaultValueHelper, resolved with the model type and the default data set for this
        // model and data-set id; keys are only overwritten, never added.
        String defaultDataSet = strategy.getDefaultDataSetByModelIdAndDataSetId(modelId, datasetId);
        for (String key : dimMembers.keySet()) {
            dimMembers.put(key, Sets.newHashSet(DimDefaultValueHelper.getDefaultValue(key, modelId, enumByType, defaultDataSet).getDefaultValue()));
        }
    }

    private void buildModifyVarParams(List<ParamData> paramDataList) {
        if (CollectionUtils.isEmpty(paramDataList)) {
            return;
        }
        for (ParamData param : paramDataList) {
            // Only variable parameters pass, meaning a null isDim or "0"; any other value marks a
            // dimension parameter, which is skipped.
            if (Objects.nonNull(param.getIsDim()) && !Objects.equals(param.getIsDim(), "0")) {
                continue;
            }
            if (!varParams.containsKey(param.getNumber())) {
                continue;
            }
            if (StringUtils.isNotEmpty(param.getModifyvalue())) {
                varParams.put(param.getNumber(), param.getModifyvalue());
            }
        }
    }

    private void buildModifyDimParams(List<ParamData> paramDataList) {
        if (CollectionUtils.isEmpty(paramDataList)) {
            return;
        }
        for (ParamData param : paramDataList) {
            // The reverse filter of buildModifyVarParams: parameters whose isDim is null or "0"
            // are variables and are skipped here.
            if (Objects.isNull(param.getIsDim()) || Objects.equals(param.getIsDim(), "0")) {
                continue;
            }
            // The short number is uppercased before lookup, so it matches only keys stored in
            // uppercase; the ENGLISH locale keeps the result independent of the server's default
            // locale, such as Turkish dotted i.
            String shorNumberUp = param.getShortNumber().toUpperCase(Locale.ENGLISH);
            if (!dimMembers.containsKey(shorNumberUp.toUpperCase(Locale.ENGLISH))) {
                continue;
            }
            // "1" replaces the set with the single member number when one is present; "2" replaces
            // it with all non-null member numbers, so a list whose numbers are all null produces
            // an empty set.
            if (Objects.equals(param.getIsDim(), isDim)) {
                if (Objects.nonNull(param.getMember()) && Objects.nonNull(param.getMember().getNumber())) {
                    dimMembers.put(shorNumberUp, Sets.newHashSet(param.getMember().getNumber()));
                }
            } else if (Objects.equals(param.getIsDim(), "2")) {
                if (Objects.nonNull(param.getMembers()) && !param.getMembers().isEmpty()) {
                    Set<String> memberNums = param.getMembers().stream().map(MemberData::getNumber).filter(Objects::nonNull).collect(Collectors.toSet());
                    dimMembers.put(shorNumberUp, memberNums);
                }
            }
        }
    }

    private void pageVarHandler() {
        if (Objects.isNull(this.data.getQueryConfig())) return;
        // Keeps every query entry whose isDim is not "1", so both variables and "2" entries pass
        // on; buildPageParams then uses only numbers already in varParams.
        List<ParamData> varList = data.getQueryConfig().getDimList().stream().filter(param -> !Objects.equals(isDim, param.getIsDim())).collect(Collectors.toList());
        // 设置参数
        buildPageParams(varList, varParams);
    }

    private void buildPageParams(List<ParamData> paramDataList, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(paramDataList)) {
            return;
        }
        for (ParamData param : paramDataList) {
            if (!params.containsKey(param.getNumber())) {
                continue;
            }
            // A variable typed as a dimension takes its selected member's number; any other
            // variable takes its default value, which may be null and is stored as is.
            if (Objects.equals(Integer.valueOf(VariableTypeEnum.DIM.getCode()), param.getValuetype())) {
                if (Objects.nonNull(param.getMember())) {
                    params.put(param.getNumber(), param.getMember().getNumber());
                }
            } else {
                params.put(param.getNumber(), param.getDefaultvalue());
            }
        }
    }

    private void pageDimHandler() {
        if (Objects.isNull(this.data.getQueryConfig())) return;
        buildDimPageParams(data.getQueryConfig().getDimList(), dimMembers);
    }

    private <T> void buildDimPageParams(List<ParamData> paramDataList, Map<String, Set<String>> dimMembers) {
        if (CollectionUtils.isEmpty(paramDataList)) {
            return;
        }
        for (ParamData param : paramDataList) {
            // Entries rejected by CalculateHelper.isDimQueryConfig are skipped, and only keys
            // already in dimMembers are replaced, each by a one-element set of the selected member
            // number.
            if (!CalculateHelper.isDimQueryConfig(param)) {
                continue;
            }
            String shorNumberUp = param.getShortNumber().toUpperCase(Locale.ENGLISH);
            if (!dimMembers.containsKey(shorNumberUp)) {
                continue;
            }
            if (Objects.nonNull(param.getMember())) {
                dimMembers.put(shorNumberUp, Sets.newHashSet(param.getMember().getNumber()));
            }
        }
    }

}
