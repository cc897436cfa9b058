/*
 * Validates dataset formula expressions and parses them into member descriptions. An expression is
 * a comma-separated list of `dimension.member` pieces, with several members grouped as `{a;b}`.
 * The dataset-level `checkExpression` overloads load a dataset and, for a multi-value dataset,
 * each of its fetch rows. Each one resolves the underlying single-value expression, source type,
 * source id and model number into a `DatasetCheckExpParam` and passes it to
 * `checkExpression(param)`. That method substitutes `$name$` variables through `getReplacedVar`,
 * checks characters and piece shape, then hands off to the EB helper or to `checkValidDims` and
 * `checkMultiMumber`. Every failure is a `KDBizException`; advisory ones carry an `ErrorCode`
 * whose code is "tips".
 */
package kd.epm.far.business.common.dataset.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.common.dataset.calculate.DatasetCalResultHelper;
import kd.epm.far.business.common.dataset.dto.DatasetCheckExpParam;
import kd.epm.far.business.common.dataset.scene.eb.EBDatasetExpressionHelper;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DatasetStyleEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.strategy.ModelStrategy;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.enums.DimEntityNumEnum;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.LongUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static helpers and one nested enum, with no instance state; the static fields are
 * fixed patterns and lookup sets.
 */
public class DatasetExpressionHelper {
    /**
     * 维度成员分割符
     */
    protected static final char DIM_MEMB_SEPARATOR = '.';
    private static final String ORG_RELA_SIGN = "_";
    /**
     * Non-greedy, so each brace group is matched separately: in "E.{A;B},C.{X}" the matches are
     * "{A;B}" and "{X}".
     */
    private static final Pattern EXPRESSION_CHECK_MULTI_MUMBER_REGEX = Pattern.compile("\\{(.*?)\\}");//匹配{}集合

    /**
     * The range suffixes that `checkValidRange` accepts after a member's dot.
     */
    public static final Set<String> RANGE_NUMBER_SET = Sets.newHashSet(RangeEnum.VALUE_10.getNumber(),
            RangeEnum.VALUE_20.getNumber(),
            RangeEnum.VALUE_30.getNumber(),
            RangeEnum.VALUE_40.getNumber(),
            RangeEnum.VALUE_50.getNumber(),
            RangeEnum.VALUE_60.getNumber(),
            RangeEnum.VALUE_70.getNumber(),
            RangeEnum.VALUE_90.getNumber(),
            RangeEnum.VALUE_110.getNumber()
    );
    /**
     * Process member numbers that, when currency DC is present, make `checkDcParentChildPattern`
     * demand parent_child entity numbers.
     */
    private static final List<String> presetProcess = Lists.newArrayList("CCTotal", "CCADJ", "CC", "EJE", "PRPT", "CADJ", "ARPT", "ADJ", "Rpt", "IRpt", "RAdj");
    /**
     * The whole expression, after variable substitution, must match this: no leading underscore,
     * and only letters, digits, underscore, dot, comma, semicolon, braces, dollar, plus and minus.
     */
    private static String validexp = "^(?!_)[A-Za-z0-9-_.,;{}$\\+\\-]+$";
    /**
     * Matches a variable token such as `$org$`: a dollar, at least one letter, digit, underscore
     * or hyphen, and a closing dollar.
     */
    private static final Pattern VARIABLE_REGEX = Pattern.compile("\\$[a-zA-Z0-9_\\-]+\\$");

    /**
     * Checks one formula row of a multi-value dataset, or the dataset's own single-value formula.
     * A missing dataset or missing single-value record returns quietly. For a multi-value dataset,
     * only rows with formulatype "1" (fetch rows) are checked, and any other row passes without
     * checks.
     */
    public static void checkExpression(Long dmModelId, Long datasetId, Long datasetMutiId, Map<String, Object> varParams) {
        DynamicObject dataSet = DatasetDataReader.getDataSet(datasetId);
        if(Objects.isNull(dataSet)) return;
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        // The disclosure model's own id is the default data source id; each branch below may
        // replace it with the source stored on the single-value record.
        ModelInfo fidmmodel = modelStrategyEx.getModel().getModelInfo();
        String modelsourcetype = modelStrategyEx.getDim().getDimEntity();
        Long datasrcid = fidmmodel.getModelId();
        DatasetCheckExpParam param = new DatasetCheckExpParam();
        // Type "3" marks a multi-value dataset, whose formulas live in separate rows that point to
        // a single-value dataset.
        if (dataSet.getString("type").equalsIgnoreCase("3")) { //多值
            if (Objects.isNull(datasetMutiId) || datasetMutiId <= 0) {
                throw new KDBizException(ResManager.loadKDString("多值数据集公式不能为空。", "DatasetExpressionHelper_1", "epm-far-business", new Object[0]));
            }
            // The row id must be present and positive here; a null or non-positive id was rejected
            // just above.
            DynamicObject datasetMuti = DatasetDataReader.getMultiDataSetValue(datasetMutiId,true);
            if ("1".equals(datasetMuti.getString("formulatype"))) { //取数
                Long singleDatasetId = datasetMuti.getLong("single.dataset.id");
                String singleDatasetName = datasetMuti.getString("single.dataset.name");
                DynamicObject singleDyn = DatasetDataReader.getSingleDS(singleDatasetId,false);
                if (Objects.isNull(singleDyn)) return;
                String oriExpression = singleDyn.getString("expression");
                String datasrctype = singleDyn.getString("datasrctype");
                // Unlike the single-value branch, the stored source id replaces the default even
                // when it is null or zero.
                datasrcid = singleDyn.getLong("datasrcid");
                try {
                    String modelNumber = getDatasetSrcModelNumber(datasrctype,datasrcid);
                    param.setExpression(oriExpression).setModelSourceType(modelsourcetype).setModelId(dmModelId)
                            .setDataSrcType(datasrctype).setDataSrcId(datasrcid).setShowTips(false)
                            .setVarParams(varParams).setModelNumber(modelNumber)
                            .setEbDataset(singleDyn.getString("ebdataset"))
                            .setChapterId(dataSet.getLong("chapterid"));
                    checkExpression(param);
                } catch (KDBizException kdEx) {
                    throw new KDBizException(singleDatasetName + ":" + kdEx.getMessage());
                }
            }
        } else { //单值
            DynamicObject singleDyn = DatasetDataReader.getSingleDS(datasetId,false);
            if (Objects.isNull(singleDyn)) return;
            String oriExpression = singleDyn.getString("expression");
            String datasrctype = singleDyn.getString("datasrctype");
            Long datasrcidEx = singleDyn.getLong("datasrcid");
            // Only a positive stored source id overrides the model's id; null or zero keeps the
            // disclosure model as source.
            if (Objects.nonNull(datasrcidEx) && datasrcidEx > 0) {
                datasrcid = datasrcidEx;
            }
            String modelNumber = getDatasetSrcModelNumber(datasrctype,datasrcid);
            param.setExpression(oriExpression).setModelSourceType(modelsourcetype).setModelId(dmModelId)
                    .setDataSrcType(datasrctype).setDataSrcId(datasrcid).setShowTips(false)
                    .setVarParams(varParams).setModelNumber(modelNumber)
                    .setEbDataset(singleDyn.getString("ebdataset"))
                    .setChapterId(dataSet.getLong("chapterid"));
            checkExpression(param);
        }
    }

    /**
     * Resolves the model strategy for the source type and id through `DisModelTypeEnum`, loads the
     * model and returns its "shownumber" field.
     */
    public static String getDatasetSrcModelNumber(String dataSrcType, Long srcId) {
        DynamicObject model = ModelStrategy.getStrategy(DisModelTypeEnum.getModelType(dataSrcType,srcId)).getModel(srcId);

        return model.getString("shownumber");
    }
    /**
     * 数据集公式校验
     * @param dmModelId
     * @param datasetId
     */
    public static void checkExpression(Long dmModelId, Long datasetId) {
        // Delegates with no caller variables, so only the variables stored for the model and
        // chapter are substituted.
        checkExpression(dmModelId,datasetId,null);
    }


    /**
     * Checks every formula of a dataset: every fetch row of a multi-value dataset, or the
     * single-value formula. Sources that carry no dimension formula are skipped. For multi-value
     * rows these are ISC metadata, CSV and EMR model; for single-value these are ISC metadata, EPM
     * voucher, BCM ISC metadata and CSV. A whole dataset whose source is an EMR model is skipped
     * too. A `KDBizException` that `DatasetCalResultHelper.checkZeroResult` accepts is swallowed,
     * so the method returns normally.
     */
    public static void checkExpression(Long dmModelId,Long datasetId,Map<String, Object> varParams){
        try {
            DynamicObject dataSet = DatasetDataReader.getDataSet(datasetId);
            if(Objects.isNull(dataSet)) return;
            if(DataSrcTypeEnum.EMR_MODEL.getType().equals(dataSet.get("datasrctype"))) return;
            ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
            ModelInfo fidmmodel = modelStrategyEx.getModel().getModelInfo();
            String modelsourcetype = modelStrategyEx.getDim().getDimEntity();
            Long datasrcid = fidmmodel.getModelId();
            DatasetCheckExpParam param = new DatasetCheckExpParam();
            if (dataSet.getString("type").equalsIgnoreCase("3")) { //多值
                // Loads all formula rows whose "dataset" field equals this dataset's id.
                DynamicObject[] dyns = DatasetDataReader.getMultiDataSetValues(new QFilter[]{new QFilter("dataset", "=", datasetId)}).toArray(new DynamicObject[0]);
                for (DynamicObject dyn : dyns) {
                    if ("1".equals(dyn.getString("formulatype"))) { //取数
                        Long singleDatasetId = dyn.getLong("single.dataset.id");
                        String singleDatasetName = dyn.getString("single.dataset.name");
                        DynamicObject singleDyn = DatasetDataReader.getSingleDS(singleDatasetId,false);
                        // `continue` rather than `return`, so one dangling row reference does not
                        // stop the remaining rows from being checked.
                        if (Objects.isNull(singleDyn)) continue;
                        String datasrctype = singleDyn.getString("datasrctype");
                        if(DataSrcTypeEnum.ISC_METADATA.getType().equals(datasrctype) || DataSrcTypeEnum.CSV.getType().equals(datasrctype) || DataSrcTypeEnum.EMR_MODEL.getType().equals(datasrctype))
                            continue;
                        String oriExpression = singleDyn.getString("expression");
                        datasrcid = singleDyn.getLong("datasrcid");
                        try {
                            String modelNumber = getDatasetSrcModelNumber(datasrctype,datasrcid);
                            // The same param object serves every row; each pass sets all these
                            // fields again, so nothing from the previous row's formula carries
                            // over through them.
                            param.setExpression(oriExpression).setModelSourceType(modelsourcetype).setModelId(dmModelId)
                                    .setDataSrcType(datasrctype).setDataSrcId(datasrcid).setShowTips(false)
                                    .setVarParams(varParams).setModelNumber(modelNumber)
                                    .setEbDataset(singleDyn.getString("ebdataset"))
                                    .setChapterId(dataSet.getLong("chapterid"));
                            checkExpression(param);
                        } catch (KDBizException kdEx) {
                            throw new KDBizException(singleDatasetName + ":" + kdEx.getMessage());
                        }
                    }
                }
            } else { //单值
                DynamicObject singleDyn = DatasetDataReader.getSingleDS(datasetId,false);
                if (Objects.isNull(singleDyn)) return;
                String datasrctype = singleDyn.getString("datasrctype");
                if(DataSrcTypeEnum.ISC_METADATA.getType().equals(datasrctype)
                        ||DataSrcTypeEnum.EPM_VOUCHER.getType().equals(datasrctype)
                        ||DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(datasrctype)
                        || DataSrcTypeEnum.CSV.getType().equals(datasrctype) )
                    return;
                String oriExpression = singleDyn.getString("expression");
                Long datasrcidEx = singleDyn.getLong("datasrcid");
                if (Objects.nonNull(datasrcidEx) && datasrcidEx > 0) {
                    datasrcid = datasrcidEx;
                }
                String modelNumber = getDatasetSrcModelNumber(datasrctype,datasrcid);
                param.setExpression(oriExpression).setModelSourceType(modelsourcetype).setModelId(dmModelId)
                        .setDataSrcType(datasrctype).setDataSrcId(datasrcid).setShowTips(false)
                        .setVarParams(varParams).setModelNumber(modelNumber)
                        .setEbDataset(singleDyn.getString("ebdataset"))
                        .setChapterId(dataSet.getLong("chapterid"));
                checkExpression(param);
            }
        } catch (KDBizException kdBizException) {
            // Exceptions recognised as zero-result cases are treated as a passed check.
            if (DatasetCalResultHelper.checkZeroResult(kdBizException)) {
                return;
            }
            throw kdBizException;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void checkExpression(DatasetCheckExpParam param) {
        // Tested before substitution because `VARIABLE_REGEX` needs at least one character between
        // the dollars; an empty `$$` would never be matched and would otherwise slip through.
        if (param.getExpression().contains("$$")) {
            throw new KDBizException(ResManager.loadKDString("变量书写有误，请检查表达式。", "DatasetSingleNewPlugin_64", "epm-far-business", new Object[0]));
        }
        // `isCheckVar` is true here, so any `$name$` with no known value throws instead of being
        // left in place.
        String expression = getReplacedVar(param.getExpression(), param.getModelId(), param.getVarParams(), param.getChapterId());
        Pattern p = Pattern.compile(validexp);
        Matcher m = p.matcher(expression);
        if (!m.matches()) {
            throw new KDBizException(ResManager.loadKDString("“维度组合”不能包含`。，、？等特殊字符。", "DatasetSingleNewPlugin_24", "epm-far-business", new Object[0]));
        }
        // Splits on every comma, including commas inside braces: "E.{A,B}" becomes "E.{A" and
        // "B}". The second piece has a closing brace but no opening brace or dot, so the first
        // test below reports the missing ";" separator.
        String[] expressions = expression.split(",");
        if (expressions != null && expressions.length > 0) {
            for (String exp : expressions) {
                if (!exp.contains(".") && exp.contains("}") && !exp.contains("{")) {//invalid
                    throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的维度成员 %s，请确认是否包含;分隔符 。", "DatasetSingleNewPlugin_61", "epm-far-business", new Object[0]), exp));
                }
                // Every piece must be `dimension.member`; "E" alone or "A1" fails here.
                if (!exp.contains(".")) {//invalid
                    throw new KDBizException(String.format(ResManager.loadKDString("无法识别维度成员组合中的维度成员%s，请确认是否包含“.”分隔符。", "DatasetSingleNewPlugin_25", "epm-far-business", new Object[0]), exp));
                }
                if (exp.startsWith(".") || exp.endsWith(".")) {
                    throw new KDBizException(String.format(ResManager.loadKDString("请检查维度成员组合中的维度成员“%s”。", "DatasetSingleNewPlugin_26", "epm-far-business", new Object[0]), exp));
                }
                // Lower-casing makes "$CUR." and "$Cur." need braces too, e.g. "P.$cur.x" fails
                // while "P.{$cur.x}" passes.
                if (exp.toLowerCase().contains("$cur.")) {
                    if (!exp.contains("{") || !exp.contains("}")) {
                        throw new KDBizException(String.format(ResManager.loadKDString("请检查维度成员组合中的维度成员“%s”。", "DatasetSingleNewPlugin_26", "epm-far-business", new Object[0]), exp));
                    }
                }
            }
        }
        // Rejects a dot-form of the all-members variable. Any expression that contains ".AllYear"
        // anywhere passes this particular test.
        if (!expression.contains(".AllYear") && expression.contains(".All")) {
            throw new KDBizException(ResManager.loadKDString("无法识别 “.All”，您想要使用的是 “$All”？", "DatasetSingleNewPlugin_32", "epm-far-business", new Object[0]));
        }

        if (expression.contains(".ALL")) {
            throw new KDBizException(ResManager.loadKDString("无法识别 “.ALL”，您想要使用的是 “$ALL”？", "DatasetSingleNewPlugin_37", "epm-far-business", new Object[0]));
        }
        if (expression.contains(".all")) {
            throw new KDBizException(ResManager.loadKDString("无法识别 “.all”，您想要使用的是 “$all”？", "DatasetSingleNewPlugin_33", "epm-far-business", new Object[0]));
        }

        // EB-model sources validate dimensions against the EB dataset; every other source uses the
        // short-number map and the brace-content check.
        if (Objects.equals(DisModelTypeEnum.EB, DisModelTypeEnum.getModelType(param.getDataSrcType(), param.getDataSrcId()))) {
            EBDatasetExpressionHelper.checkValidEbDims(expression, param.getEbDataset(), param.getDataSrcId(), param.getStyle());
        } else {
            checkValidDims(expression, param.getModelSourceType(), param.getDataSrcType(), param.getDataSrcId(), param.getShowTips(), param.getStyle());
            checkMultiMumber(expression);
        }

    }

    private static void checkValidEbDims(String expression, String modelNumber, String ebDataset, Long modelId, String style) {
        List<Map<String, String>> memberListByExpression = getMemberListByExpression(expression);
        //查询出结构中的所有成员，循环
        for (Map<String, String> map : memberListByExpression) {
            if (DatasetSpecialVarHelper.isEqualsCursVar(map.get("memberNumber"))
                    && DatasetStyleEnum.GUIDE.getType().equals(style)) {
                throw new KDBizException(ResManager.loadKDString("向导式数据集不支持维度范围$Curs，请检查公式。", "DatasetSingleNewPlugin_63", "epm-far-business", new Object[0]));
            }
            if (!DatasetSpecialVarHelper.isEqualsCurVar(map.get("memberNumber")) && !DatasetSpecialVarHelper.isEqualsCursVar(map.get("memberNumber"))) {
                continue;
            }
            String memberNumber = DimDefaultValueHelper.getDefaultValue(map.get("dimNumber"), modelId, DisModelTypeEnum.EB, ebDataset).getDefaultValue();
            map.put("memberNumber", memberNumber);
        }
        List<Map<String, String>> memberNumber = memberListByExpression.stream().filter(t -> !DatasetSpecialVarHelper.isEqualsAllVar(t.get("memberNumber"))).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(memberNumber)) {
            EbServiceHelper.batchGetMembers(modelNumber, ebDataset, memberNumber);
        }

    }

    /**
     * 根据表达式解析成员，包含范围
     * @param expression
     * @return
     */
    public static List<Map<String, String>> getMemberListByExpression(String expression) {
        // Flattens an expression into one map per member, each with "dimNumber", "memberNumber"
        // and an optional "range". The text after the last dot becomes a range only if
        // `RangeEnum.getRangeByNumber` knows it; the stored range is the enum's value, not its
        // number. For "E.{A;B.r},C.DC" with r a known range number the result is {E,A}, {E,B,range
        // of r} and {C,DC}. A piece without a dot throws through `splitDimAndMemb`.
        String[] dims = expression.split(",");
        List<Map<String, String>> list = Lists.newArrayList();
        for (String dim : dims) {
            String[] dimMember = DatasetExpressionHelper.splitDimAndMemb(dim);
            String right = dimMember[1];
            // Braces are removed only when the member text both starts and ends with one.
            String para= right.startsWith("{") && right.endsWith("}")?right.substring(1,right.length()-1):right;
            String[] split = para.split(";");
            for (String s : split) {
                Map<String, String> map = Maps.newHashMap();
                map.put("dimNumber", dimMember[0]);
                if (s.contains(".")) {
                    String[] members = s.split("\\.");
                    RangeEnum rangeByNumber = RangeEnum.getRangeByNumber(members[members.length - 1]);
                    if (Objects.nonNull(rangeByNumber)) {
                        map.put("range",String.valueOf(rangeByNumber.getValue()));
                        // Drops the range suffix and its dot to leave the bare member number.
                        String replace = s.replace("." + members[members.length - 1], "");
                        map.put("memberNumber",replace);
                    } else {
                        map.put("memberNumber",s);
                    }

                } else {
                    map.put("memberNumber",s);
                }
                list.add(map);
            }

        }
        return list;
    }

    /**
     * Takes the third element of the tuple from `DatasetDimService.getShortNumbers` as the map of
     * known dimension short numbers, then checks against it.
     */
    public static void checkValidDims(String expression, String modelsourcetype, String datasrctype, Long modelId, boolean isShowTips, String style) {
        Tuple<Long, String, Map<String, String>> result =  new DatasetDimService().getShortNumbers(modelsourcetype, datasrctype, modelId, null,"");
        Map<String, String> shortNumber2Num = result.p3;
        checkValidDims(expression, isShowTips, shortNumber2Num, style);
    }

    /**
     * Checks every variable and does not add caller-only variables.
     */
    public static String getReplacedVar(String formula, Long fidmmodelId, Map<String, Object> varParams, Long chapterId) {
        return getReplacedVar(formula,fidmmodelId,varParams,true,false, chapterId);
    }

    /**
     * Returns the formula unchanged when it is empty or the model id fails `LongUtil.isvalidLong`.
     * Starts from the variables stored for the model and chapter. A `varParams` entry overrides a
     * stored one, and adds a new name only when `addToVars` is true.
     */
    public static String getReplacedVar(String formula, Long fidmmodelId, Map<String, Object> varParams, boolean isCheckVar, boolean addToVars, Long chapterId) {
        if (StringUtils.isEmpty(formula)) {
            return formula;
        } else if (!LongUtil.isvalidLong(fidmmodelId)) {
            return formula;
        }
        Pattern VARIABLE_REGEX = Pattern.compile("\\$[a-zA-Z0-9_\\-]+\\$");
        Map<String, Object> dsVars = (new DatasetMemberHelper()).queryDatasetsVariable(fidmmodelId,chapterId);
        if (Objects.nonNull(varParams)) {
            for (Map.Entry<String, Object> entry : varParams.entrySet()) {
                if (!addToVars && !dsVars.containsKey(entry.getKey())) {
                    continue;
                }
                dsVars.put(entry.getKey(), entry.getValue());
            }
        }
        Matcher m = VARIABLE_REGEX.matcher(formula);
        String originFormula = formula;
        String replacedFormula = originFormula;
        // Tokens are found in the original formula, while each replacement applies to every
        // occurrence in the working copy, so a repeated token is harmless. With "org" mapped to
        // "A1", "E.$org$,C.DC" becomes "E.A1,C.DC".
        while (m.find()) {
            String originNumber = formula.substring(m.start(), m.end());
            String replacedString = originNumber;
            String varNumber = formula.substring(m.start() + 1, m.end() - 1);
            // With checking on, an unknown variable throws; with it off, unknown tokens stay
            // literally in the result.
            if (isCheckVar) {
                if (!dsVars.containsKey(varNumber)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("无法识别维度成员组合中的变量%s，请检查该变量是否存在。", "DatasetSingleNewPlugin_31", "epm-far-business", new Object[0]), replacedString));
                }
                replacedFormula = replacedFormula.replace(replacedString, dsVars.get(varNumber).toString());
            } else if (dsVars.containsKey(varNumber)) {
                replacedFormula = replacedFormula.replace(replacedString, dsVars.get(varNumber).toString());
            }
        }
        return replacedFormula;
    }

    /**
     * Every piece's dimension must be a key of `shortNumber2Num`. Each `;`-separated member is
     * then checked against the current-member and range variable rules. Members of the E, C and BP
     * dimensions (case-insensitive) are collected for the DC/PC tip check, which runs only when
     * `isShowTips` is true.
     */
    public static void checkValidDims(String expression, boolean isShowTips, Map<String, String> shortNumber2Num, String style) {
        String[] expressions = expression.split(",");
        List<String> entitys = new ArrayList<>(8);
        List<String> currencys = new ArrayList<>(8);
        List<String> processs = new ArrayList<>(8);
        for (String exp : expressions) {
            String[] values = splitDimAndMemb(exp);
            if (!shortNumber2Num.containsKey(values[0])) {
                throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的维度 %s，请确认该维度在体系中 。", "DatasetSingleNewPlugin_30", "epm-far-business", new Object[0]), values[0]));
            }
            if(values[1].startsWith("{") && values[1].endsWith("}")){
                values[1] = values[1].substring(1,values[1].length()-1);
            }
            String [] memSplitArr = values[1].split(";");
            for (String memItem : memSplitArr) {
                // An exact current-member variable needs no further checks and is not collected.
                if (DatasetSpecialVarHelper.isEqualsCurVar(memItem)) {
                    continue;
                }
                // A range-variable member is rejected for guide-style datasets. Beyond five
                // characters it is rejected as an unparseable variable, so nothing may follow the
                // variable itself.
                if (DatasetSpecialVarHelper.isStartWithCursVar(memItem)) {
                    if (DatasetStyleEnum.GUIDE.getType().equals(style)) {
                        throw new KDBizException(ResManager.loadKDString("向导式数据集不支持维度范围$Curs，请检查公式。", "DatasetSingleNewPlugin_63", "epm-far-business", new Object[0]));
                    }
                    if(memItem.length() > 5){
                       throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析","DataSetDimGuidePlugin_5","epm-far-business",new Object[0]));
                    }
                    continue;
                }

                if (DatasetSpecialVarHelper.isContainCurVar(memItem)) {
                    if (memItem.contains(".")) {
                        String [] split = memItem.split("\\.");
                        // `split[1]` is the text between the first and second dot; it must be one
                        // of `RangeEnum.defaultNumber`.
                        if (split.length <= 1 || !RangeEnum.defaultNumber.contains(split[1])) {
                            throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的成员 %s，请确认$cur格式。", "DatasetSingleNewPlugin_47", "epm-far-business", new Object[0]), values[1]));
                        }
                    } else {
                        // An offset form without a dot must pass `DmPeriodAndFyUtil.validCur`. It
                        // is allowed only on the FY and P dimensions, compared case-sensitively.
                        if (!DmPeriodAndFyUtil.validCur(memItem)) {
                            throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的成员 %s，请确认$cur格式。", "DatasetSingleNewPlugin_47", "epm-far-business", new Object[0]), values[1]));
                        }
                        if (!Objects.equals(values[0], "FY") && !Objects.equals(values[0], "P")) {
                            throw new KDBizException(String.format(ResManager.loadKDString("“%s”中$cur偏移公式仅支持财年期间。", "DatasetExpressionHelper_2", "epm-far-business", new Object[0]),values[1]));
                        }

                    }
                }

                if ("E".equalsIgnoreCase(values[0])) {
                    entitys.add(memItem);
                }
                else if ("C".equalsIgnoreCase(values[0])) {
                    currencys.add(memItem);
                }
                else if("BP".equalsIgnoreCase(values[0])){
                    processs.add(memItem);
                }
            }

        }
        // Tips are advisory, so callers that check with `showTips` false, as both dataset-level
        // overloads do, never see them.
        if (isShowTips) {
            checkDcParentChildPattern(entitys, currencys, processs);
        }

    }

    /**
     * Rejects a comma inside any brace group, since members within braces must be separated by
     * ";"; empty groups such as "{}" are ignored.
     */
    public static void checkMultiMumber(String expression) {
        List<String> multiMumberList = findMultiMumber(expression);
        if (multiMumberList == null || multiMumberList.isEmpty()) {
            return;
        }
        for (String multiMumber : multiMumberList) {
            if (multiMumber == null || multiMumber.isEmpty()) {
                continue;
            }
            if (multiMumber.contains(",")) {
                throw new KDBizException(ResManager.loadKDString("非法字符“,”，您想要使用的是“;”。", "DatasetSingleNewPlugin_36", "epm-far-business", new Object[0]));
            }
        }

    }

    /**
     * Acts only when currency DC or PC is present. DC without any BP member throws a tip at once.
     * Otherwise, a tip is thrown when some entity lacks "_" and either PC is present, or DC meets
     * a preset process or the all-members variable. Entities ["A1"] with currency ["PC"] throw;
     * ["P_A1"] passes. Both errors use `ErrorCode` "tips", which lets callers tell them from hard
     * failures.
     */
    public static void checkDcParentChildPattern(List<String> entitys, List<String> currencys, List<String> processs) {
        if (!currencys.contains("DC") && !currencys.contains("PC")) {
            return;
        }
        if (currencys.contains("DC") && processs.size() == 0) {
            String errInfo = ResManager.loadKDString("当前公式中过程维度缺失默认查询所有明细过程数据，但是公式中币种DC和某些过程组合需要组织父_子格式编码。请检查确认，如果不影响请忽略。", "DatasetSingleNewPlugin_51", "epm-far-business", new Object[0]);
            throw new KDBizException(new ErrorCode("tips", errInfo));
        } else {
            Boolean flag = entitys.stream().anyMatch(s -> {
                return !s.contains("_");
            });
            //当币种存在DC、过程为非ERpt及其子成员或者币种存在PC时需要父_子格式，此处的判断会把全选通过
            if (flag && (currencys.contains("PC") || currencys.contains("DC") && (processs.size() == 0 || processs.stream().anyMatch(s -> {
                return presetProcess.contains(s) || DatasetSpecialVarHelper.isEqualsAllVar(s);
            })))) {
                String errInfo = ResManager.loadKDString("当币种存在DC且过程为非ERpt及其子成员或者币种存在PC时需要父_子格式，否则会取不到该组织的DC币种数据，如果不影响请忽略。", "DatasetSingleNewPlugin_50", "epm-far-business", new Object[0]);
                throw new KDBizException(new ErrorCode("tips", errInfo));
            }
        }
    }

    /**
     * For each `;`-separated item that has a dot, the item must be exactly `member.range` with the
     * range in `RANGE_NUMBER_SET`. "A;B.x.y" fails the format test because "B.x.y" has three
     * parts.
     */
    public static void checkValidRange(String multiMumber) {
        String[] split = multiMumber.split(";");
        for (String s : split) {
            if(s.contains(".")){
                String[] memberAndRange = s.split("\\.");
                if (memberAndRange.length != 2) {
                    throw new KDBizException(ResManager.loadKDString("数据集定义格式有误。", "DatasetSingleNewPlugin_45", "epm-far-business", new Object[0]));
                }
                if(!RANGE_NUMBER_SET.contains(memberAndRange[1])){
                    throw new KDBizException(ResManager.loadKDString("请录入正确的范围。", "DatasetSingleNewPlugin_46", "epm-far-business", new Object[0]));
                }
            }
        }

    }

    /**
     * 查询表达式中大括号包括的字符串
     * @param expression
     * @return
     */
    public static List<String> findMultiMumber(String expression) {
        // Returns an empty list, never null, when no braces occur. Nested braces are not balanced:
        // "{a{b}c}" yields "a{b".
        Matcher matcher = EXPRESSION_CHECK_MULTI_MUMBER_REGEX.matcher(expression);
        List<String> list = new ArrayList<>(8);
        while(matcher.find()) {
            String findStr = matcher.group();
            // 此时区域内容为 {xx}
            list.add(findStr.substring(1, findStr.length() - 1));//去掉大括号
        }
        return list;
    }

    /**
     * 根据公式获取其中的维度列表
     */
    public static List<String> getExpressionDimList(String originExp, Long modelId, Long chapterId) {
        //替换变量
        String exp = DatasetExpressionHelper.getReplacedVar(originExp, modelId, null, false, false, chapterId);
        //根据公式提取维度
        String[] array = exp.split(",");
        // Substitution ran with checking off, so unknown variables remain as text and are treated
        // like ordinary members.
        if (array == null || array.length <= 0) {
            return new ArrayList<>(8);
        }
        List<String> list = new ArrayList<>(8);
        // Pieces without a dot are skipped instead of throwing, and repeated dimensions are kept
        // in order. "E.A1,C.{DC;PC}" gives ["E","C"].
        for (String ele : array) {
            if (ele.contains(".")) {
                String[] pairs = splitDimAndMemb(ele);
                list.add(pairs[0]);
            }
        }
        return list;

    }

    /**
     * 判断取数公式是否存在重复的维度
     * @param expression
     * @param varNumber
     */
    public static void checkDimRepeatExpression(String expression,String varNumber) {
        // The dimension is the trimmed text before the first dot; pieces without a dot are
        // ignored. With "E.A1,E.A2" and varNumber "v", the second E throws with "v(E.A2)". With no
        // varNumber, only "E.A2" is shown.
        if(StringUtils.isEmpty(expression)){
            return;
        }
        String[] dims = expression.split(",");
        Set<String> dimSet = Sets.newHashSetWithExpectedSize(dims.length);
        for (String dim : dims) {
            int first = dim.trim().indexOf(DIM_MEMB_SEPARATOR);
            if (first != -1) {
                String dimStr = dim.trim().substring(0, first);
               if(!dimSet.add(dimStr)){
                   String varValue = StringUtils.isEmpty(varNumber) ? dim: varNumber+"("+dim+")";
                   throw new KDBizException(String.format(ResManager.loadKDString("“%s”与维度变量重复，请修改数据集设置。", "DataSetTurnFormulaUtil_5", "epm-far-business", new Object[0]), varValue));
               }
            }
        }

    }
    /**
     * 拆分维度和成员，以第一个“.”为分隔
     * 举例：E.A1003 拆分为{E,A1003}
     *     不包含“.”时抛出异常
     * @param param
     * @return
     */
    public static String[] splitDimAndMemb(String param) {
        // Only the first dot splits, so "E.A.1" gives {"E","A.1"}, which keeps member numbers and
        // range suffixes that contain dots intact.
        param = param.trim();
        int first = param.indexOf(DIM_MEMB_SEPARATOR);
        if (first == -1) {
            throw new KDBizException(String.format(ResManager.loadKDString("找不到 %s 维度成员。", "DatasetExpressionHelper_3", "epm-far-business", new Object[0]), param));
        } else {
            String dim = param.substring(0, first);
            String member = param.substring(first + 1);
            return new String[]{dim, member};
        }
    }

    /**
     * Null or empty input gives an empty list. Otherwise the input is split on commas with no
     * trimming, so " E.A1" keeps its space.
     */
    public static List<String> stringToList(String data) {
        List<String> list = new ArrayList<>(2);
        //看是否包含多个维度
        if (kd.bos.util.StringUtils.isEmpty(data)) {
            return list;
        }
        return Lists.newArrayList(data.split(","));
    }

    /**
     * 根据维度分析公式，构造成员、范围相关信息
     * @param shortNumber 维度短编码
     * @param member 成员编码
     * @param map 构建map
     * @param modelNum 模型
     * @param dimNum 维度
     * @param purpose 构建数据区域时的用途
     */
    public static void buildMemberMap(String shortNumber, String member, Map<String, String> map, String modelNum, String dimNum, String purpose) {
        // Every map starts with blank "range" and "rangename", which later steps overwrite only
        // when a range or default applies.
        map.put("shortNumber",shortNumber);
        map.put("range", "");
        map.put("rangename", "");
        map.put("dimnumber", dimNum);
        //变量成员
        if(member.contains("$")){
            // A trailing "$" means a `$name$` variable survived substitution, which this method
            // cannot resolve.
            if(member.endsWith("$")){
                throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析",
                        "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
            }
            if (DatasetSpecialVarHelper.isStartWithCursVar(member)) {
                map.put("name", ResManager.loadKDString("范围成员", "DataSetDimGuidePlugin_9", "epm-far-business", new Object[0]));
                if(member.length() > 5){
                    throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析",
                            "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
                }
            }else if(DatasetSpecialVarHelper.isStartWithCurVar(member)) {
                map.put("name", ResManager.loadKDString("当前成员", "DataSetDimGuidePlugin_3", "epm-far-business", new Object[0]));
            } else if(DatasetSpecialVarHelper.isEqualsAllVar(member)) {
                map.put("name", ResManager.loadKDString("全部成员", "DataSetDimGuidePlugin_4", "epm-far-business", new Object[0]));
            } else {
                throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析",
                        "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
            }
            // "number" keeps the first four characters, and the rest is read as a range. With a
            // dot, the text from index 5 on is looked up as a range number or name, so "$Cur.X"
            // gives number "$Cur" and range X's number. Without a dot, the raw remainder is
            // stored: "$CurX" gives range and rangename "X".
            if(member.length() > 4) {
                map.put("number", member.substring(0,4));//number保存前4个字符（含$）
                //根据.判断范围模式，存在着两种情况（${CUR}和${CUR}.AMT）
                if(member.contains(".")){
                    String range = member.substring(5);
                    RangeEnum rangeEnum = RangeEnum.getRangeByNumberOrName(range);
                    map.put("range", rangeEnum.getNumber());
                    map.put("rangename", rangeEnum.getName());
                }else{
                    map.put("range", member.substring(4));
                    map.put("rangename", member.substring(4));
                }
            }else {
                map.put("number", member);
            }
        } else {
            // `split` drops trailing empty strings, so "A." gives ["A"]; the `endsWith` test below
            // then keeps the whole "A." as the number.
            String[] split3 = member.split("\\.");
            Boolean notRange = true;
            // The last segment counts as a range only if `RangeEnum.getRangeByNumber` knows it.
            // "A1.r" gives number "A1" and range r. "A.B.r" gives number "A.B" and range r. "A.B"
            // with B unknown keeps "A.B" whole as the number and clears `notRange`.
            if (split3.length > 1) {
                String firstInfo = member.substring(0, member.lastIndexOf("."));
                String lastInfo = member.substring(member.lastIndexOf(".") + 1);
                RangeEnum rangeEnum = RangeEnum.getRangeByNumber(lastInfo);
                if (rangeEnum == null) {
                    split3[0] = member;
                    notRange = false;
                } else if (split3.length > 2) {
                    //成员编码自身含“.”时，以最后一个“.”拆分成员和范围
                    split3[0] = firstInfo;
                    split3[1] = lastInfo;
                }

            }
            if (member.endsWith(".")) {
                split3[0] = member;
                notRange = false;
            }

            map.put("number", split3[0]);
            try {
                // An unknown member throws, and the KDBizException catch below rethrows it. Any
                // other failure during lookup or range handling falls back to using the member
                // text as its name.
                BCMMemberTreeNode findMember = BCMMemberReader.findMemberByNumber(modelNum, dimNum, split3[0]);
                if (findMember == null || BCMMemberTreeNode.NotFoundTreeNode.equals(findMember)) {
                    throw new KDBizException(ResManager.loadKDString("包含无法解析的维度成员", "DataSetDimGuidePlugin_6", "epm-far-business", new Object[0]));
                }
                //找到该普通类型的节点，设置相应的成员信息
                String memberName = findMember.getName();
                map.put("name", memberName);//成员名称
                //维度分析用途时，需要额外的属性（被设置到id、dseq、dimension、label四个字段中）
                if(ExpressoinPurpose.DIMANALYSIS.toString().equals(purpose)){
                    String entityNumber = DimEntityNumEnum.getEntieyNumByNumber(dimNum);
                    map.put("dimension",entityNumber);
                    map.put("id", String.valueOf(findMember.getId()));
                    map.put("dseq", String.valueOf(findMember.getdSeq()));
                    String memeberNumber = findMember.getNumber();
                    map.put("number", memeberNumber);
                    map.put("label",memeberNumber+" "+memberName);
                }
                if (split3.length > 1 && notRange) {
                    String range = split3[1];
                    RangeEnum rangeEnum = RangeEnum.getRangeByNumberOrName(range);
                    map.put("rangename", rangeEnum.getName());
                    // The range matching VALUE_10 is shown by name only; "range" stays blank for
                    // it.
                    if (!Objects.equals(RangeEnum.VALUE_10, rangeEnum)) {
                        map.put("range", rangeEnum.getNumber());
                    }
                }
                else {
                    // Without a range suffix, dimension analysis stores VALUE_10 as an explicit
                    // range, while other purposes only set its name.
                    if(ExpressoinPurpose.DIMANALYSIS.toString().equals(purpose)){
                        //当用途为维度分析时，设置默认范围
                        map.put("range", RangeEnum.VALUE_10.getNumber());
                        map.put("rangename", RangeEnum.VALUE_10.getName());
                    }else {
                        //其他用途时，不设range字段
                        map.put("rangename", RangeEnum.VALUE_10.getName());
                    }
                }
            } catch (KDBizException ex) {
                throw ex;
            } catch (Exception ex) {
                map.put("name", split3[0]);
                map.put("rangename", RangeEnum.VALUE_10.getName());
            }
        }
    }
    /**
     * Passed to `buildMemberMap` by its `toString()` name; only DIMANALYSIS changes the output, by
     * adding the extra fields and the default range.
     */
    public enum ExpressoinPurpose{
        /**
         * 维度分析公式使用
         */
        DIMANALYSIS,
        /**
         * 数据集公式使用
         */
        DATASETFORMULA;
    }
}
