/*
 * Validates a dataset definition before it is saved and throws a KDBizException with a localized
 * message at the first rule it breaks. The public valid method runs the checks in a fixed order:
 * required fields first, then per-source early exits, then value and length limits. After that it
 * checks column-dimension members, the dimension-combination expression and the extension-model
 * dimensions, and finally the group-by and order-by field lists. The extension helpers merge a
 * fixed set of base dimension short numbers with the dimensions configured for an extension model,
 * and they are public so other code can reuse them.
 */
package kd.epm.far.business.common.dataset.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.common.dataset.dto.DatasetCheckExpParam;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.common.common.enums.DimTypesEnum;

public class DatasetCheckUtil {

    private final static String MONEY = "FMONEY";
    /**
     * Base dimension short numbers that any extension model allows: scenario, year, period,
     * entity, currency, process and audit trail. It is shared and static, so callers get copies
     * through getBaseExtendsDims rather than this set itself.
     */
    private static final Set<String> extendsDims = Sets.newHashSet(DimTypesEnum.SCENARIO.getShortNumber(),
            DimTypesEnum.YEAR.getShortNumber(),
            DimTypesEnum.PERIOD.getShortNumber(),
            DimTypesEnum.ENTITY.getShortNumber(),
            DimTypesEnum.CURRENCY.getShortNumber(),
            DimTypesEnum.PROCESS.getShortNumber(),
            DimTypesEnum.AUDITTRIAL.getShortNumber());


    /**
     * Treats null, empty and whitespace-only strings alike and throws with the given message.
     */
    private static void checkNotBlank(String s, String msg) {
        if (StringUtils.isBlank(s)) {
            throw new KDBizException(msg);
        }
    }

    /**
     * Returns normally only if every applicable rule passes. Because it stops at the first
     * failure, the order of the checks decides which message the user sees when several fields are
     * wrong. isShowExtends switches between requiring an extension model and requiring the measure
     * value to be exactly FMONEY.
     */
    public static void valid(DatasetDto dto, boolean isShowExtends) {
        String expression = dto.getExpression();
        String type = dto.getType();

        checkNotBlank(dto.getType(),
                ResManager.loadKDString("数据集类型不能为空。", "DatasetSingleNewPlugin_4", "epm-far-business", new Object[0]));
        checkNotBlank(dto.getNumber(), ResManager.loadKDString("数据集编码不能为空。", "DatasetSingleNewPlugin_5", "epm-far-business", new Object[0]));
        checkNotBlank(dto.getName() == null ? null : dto.getName().toString(), ResManager.loadKDString("数据集名称不能为空。", "DatasetSingleNewPlugin_6", "epm-far-business", new Object[0]));
        checkNotBlank(dto.getDataSrcType(), ResManager.loadKDString("数据来源不能为空。", "DatasetSingleNewPlugin_7", "epm-far-business", new Object[0]));

        // A zero id counts as missing, the same as null.
        if (dto.getDataSrcId() == null || dto.getDataSrcId() == 0) {
            throw new KDBizException(ResManager.loadKDString("“取数来源”不能为空。", "DatasetSingleNewPlugin_8", "epm-far-business", new Object[0]));
        }
        // 集成元数据/CSV 来源不需要维度信息
        if (DataSrcTypeEnum.ISC_METADATA.getType().equals(dto.getDataSrcType())||DataSrcTypeEnum.CSV.getType().equals(dto.getDataSrcType())) {
            // For these sources none of the later rules run, including the default-value, top,
            // measure and length checks.
            return;
        }

        // 模板来源不需要校验维度组合表达式
        if (DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dto.getDataSrcType()) || DataSrcTypeEnum.RPT_TEMPLATE.getType().equals(dto.getDataSrcType())) {
            return;
        }

        checkNotBlank(expression, ResManager.loadKDString("“维度组合”不能为空。", "DatasetSingleNewPlugin_9", "epm-far-business", new Object[0]));


        // Single-valued datasets must have a default value, while multi-row datasets below must
        // leave it blank.
        if (DataSetTypeEnum.SINGLE_VALUED.getType().equals(type)) {
            checkNotBlank(dto.getDefValue(), ResManager.loadKDString("“缺省值”不能为空。", "DatasetSingleNewPlugin_10", "epm-far-business", new Object[0]));
        }

        // 多行数据集不可填写缺省值
        if (DataSetTypeEnum.MULTIPLE_ROW.getType().equals(type) &&
                StringUtils.isNotBlank(dto.getDefValue())) {
            throw new KDBizException(ResManager.loadKDString("多行数据集不可填写“缺省值”。", "DatasetSingleNewPlugin_12", "epm-far-business", new Object[0]));
        }

        // 前几数据不为负数
        if ((dto.getTop() != null) && (dto.getTop() < 0)) {
            throw new KDBizException(ResManager.loadKDString("“前几数据”必须是正整数。", "DatasetSingleNewPlugin_17", "epm-far-business", new Object[0]));
        }

        checkNotBlank(dto.getValue(), ResManager.loadKDString("“度量值”不能为空。", "DatasetSingleNewPlugin_27", "epm-far-business", new Object[0]));
        if (isShowExtends && (dto.getExtendsModelId() == null || dto.getExtendsModelId() == 0L)) {
            throw new KDBizException(ResManager.loadKDString("请选择“拓展模型”。", "DatasetSingleNewPlugin_19", "epm-far-business", new Object[0]));
        }
        // Without extensions the value must equal FMONEY exactly, so a list such as "FMONEY,X"
        // fails here.
        if (!isShowExtends && !MONEY.equals(dto.getValue())) {
            throw new KDBizException(ResManager.loadKDString("“度量值”必须是FMONEY。", "DatasetSingleNewPlugin_28", "epm-far-business", new Object[0]));
        }
        // When the type is "1", the value must be a single entry with no comma.
        if (("1".equals(type)) && (dto.getValue().contains(","))) {
            throw new KDBizException(ResManager.loadKDString("“度量值”只能有一个值。", "DatasetSingleNewPlugin_29", "epm-far-business", new Object[0]));
        }


        // The length limits run after the blank checks, so expression and value are known to be
        // non-null here.
        if (expression.length() > 2000) {
            throw new KDBizException(ResManager.loadKDString("“维度组合”长度不能超过2000。", "DatasetSingleNewPlugin_20", "epm-far-business", new Object[0]));
        }
        if (dto.getValue().length() > 1000) {
            throw new KDBizException(ResManager.loadKDString("“度量值”长度不能超过1000。", "DatasetSingleNewPlugin_21", "epm-far-business", new Object[0]));
        }
        if (dto.getGroupBy().length() > 100) {
            throw new KDBizException(ResManager.loadKDString("“分组字段”长度不能超过100。", "DatasetSingleNewPlugin_22", "epm-far-business", new Object[0]));
        }
        if (dto.getOrderBy().length() > 100) {
            throw new KDBizException(ResManager.loadKDString("“排序字段”长度不能超过100。", "DatasetSingleNewPlugin_23", "epm-far-business", new Object[0]));
        }

        // A data source that resolves to the EB model type must also name a budget dataset.
        if (Objects.equals(DisModelTypeEnum.getModelType(dto.getDataSrcType(), dto.getDataSrcId()), DisModelTypeEnum.EB) && StringUtils.isBlank(dto.getEbDataset())) {
            throw new KDBizException(ResManager.loadKDString("请选择预算数据集。", "DatasetSingleEditPlugin_8",
                    "epm-far-business", new Object[0]));
        }
        //维度组合中的维度是否跟模型中的维度对应
        ModelStrategyEx modelStrategyEx;
        // An explicit model id takes precedence; otherwise the model is derived from the data
        // source type and id.
        if (Objects.nonNull(dto.getDiscmodelId())) {
            modelStrategyEx = new ModelStrategyEx(dto.getDiscmodelId());
        } else {
            DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(dto.getDataSrcType(), dto.getDataSrcId());
            modelStrategyEx = new ModelStrategyEx(dto.getDataSrcId(), modelType.getType());
        }

        // The model's dimension entity name is passed on as the model source type for the
        // expression check.
        String modelsourcetype = modelStrategyEx.getDim().getDimEntity();

        if (StringUtils.isNotBlank(dto.getDimNum())) {
            if (StringUtils.isBlank(dto.getMemberNum())) {
                throw new KDBizException(ResManager.loadKDString("请选择列维成员。", "DatasetSingleEditPlugin_7", "epm-far-business", new Object[0]));
            }
            String memberNum = dto.getMemberNum();
            // Strips double quotes and square brackets before splitting, so ["A","B"] becomes A,B
            // and yields two member numbers.
            String[] split = memberNum.replaceAll("[\"\\[\\]]", "").split(",");
            if (split.length > 5) {
                throw new KDBizException(ResManager.loadKDString("列维成员最多选择5个。", "DatasetSingleEditPlugin_6", "epm-far-business", new Object[0]));
            }
            String dimNumber = dto.getDimNum();
            for (String s : split) {
                // Each member number is looked up under the column dimension in the model; the
                // returned member is not kept.
                modelStrategyEx.getDimMember().findMemberByNumber(dimNumber, s);
            }
        } else {
            // The reverse case is also rejected: members given without a column dimension.
            if (StringUtils.isBlank(dto.getDimNum()) && StringUtils.isNotBlank(dto.getMemberNum())) {
                throw new KDBizException(ResManager.loadKDString("请填写列维字段。", "DatasetSingleNewPlugin_62", "epm-far-business", new Object[0]));
            }
        }
        String modelNumber = DatasetExpressionHelper.getDatasetSrcModelNumber(dto.getDataSrcType(), dto.getDataSrcId());
        DatasetCheckExpParam param = new DatasetCheckExpParam();
        param.setExpression(expression)
                .setModelSourceType(modelsourcetype)
                .setModelId(dto.getDiscmodelId())
                .setDataSrcType(dto.getDataSrcType())
                .setDataSrcId(dto.getDataSrcId())
                .setShowTips(true)
                .setModelNumber(modelNumber)
                .setEbDataset(dto.getEbDataset())
                .setChapterId(dto.getChapterId())
                .setStyle(dto.getStyle());

        // 维度组合表达式检查
        DatasetExpressionHelper.checkExpression(param);

        //维度重复检查
        DatasetExpressionHelper.checkDimRepeatExpression(expression, null);

        // With extensions, every dimension used in the expression must be one of the base
        // dimensions or one configured on the chosen extension model.
        if (isShowExtends) {
            List<String> dims = DatasetExpressionHelper.getExpressionDimList(expression, dto.getDiscmodelId(), dto.getChapterId());
            Set<String> extendsDims = getExtendsDims(dto.getExtendsModelId());

            if (!extendsDims.containsAll(dims)) {
                throw new KDBizException(ResManager.loadKDString("数据集公式中存在非当前拓展维模型的维度。",
                        "DatasetSingleEditPlugin_9", "epm-far-business", new Object[0]));
            }

            DatasetUtil.getHasAllDim(expression, true, true);
        }


        // The expression, with its variables replaced, is split on commas into elements that
        // supply the dimensions group and order fields may reference.
        String[] array = DatasetExpressionHelper.getReplacedVar(param.getExpression(), param.getModelId(), param.getVarParams(), dto.getChapterId()).split(",");
        if (array.length == 0) {
            return;
        }
        List<String> lists = Lists.newArrayListWithExpectedSize(array.length);
        for (String ele : array) {
            // 含“.”的元素取其维度部分
            if (ele.contains(".")) {
                String[] pairs = DatasetExpressionHelper.splitDimAndMemb(ele);
                lists.add(pairs[0]);
            }
        }
        // Group fields are checked before the group/order consistency check and the order-field
        // check. checkExist also appends to lists, so the order check sees those additions.
        checkExist(lists, dto.getGroupBy(), "group", dto.getValue());
        checkExistGroup(dto);
        checkExist(lists, dto.getOrderBy(), "order", dto.getValue());
    }

    /**
     * Returns a fresh mutable set, so adding the model-specific dimensions never changes the
     * shared static set.
     */
    public static Set<String> getExtendsDims(Long extendId) {
        Set<String> returnSet = getBaseExtendsDims();
        returnSet.addAll(getOtherExtendsDims(extendId));
        return returnSet;
    }

    public static Set<String> getBaseExtendsDims() {
        return Sets.newHashSet(extendsDims);
    }

    /**
     * Loads the extension model's dimension rows sorted by sequence and maps each one to its
     * dimension's short number. The set does not keep that order. Rows whose dimension cannot be
     * read are skipped, and a null load result gives an empty set.
     */
    public static Set<String> getOtherExtendsDims(Long extendId) {
        DynamicObject[] extmodeldim = BusinessDataServiceHelper.load("bcm_extmodeldim",
                "id,extmodelid,dimension,sequence,isnecessary,uniquecheck",
                new QFilter[]{
                        new QFilter("extmodelid", "=", extendId)
                }, "sequence");
        if (Objects.isNull(extmodeldim)) {
            return Sets.newHashSetWithExpectedSize(0);
        }
        Set<String> returnSet = Sets.newHashSetWithExpectedSize(extmodeldim.length);
        for (DynamicObject dim : extmodeldim) {
            long dimId = dim.getLong("dimension.id");
            DynamicObject dimDy = BCMMemberReader.getDimensionDynById(dimId);
            if (Objects.nonNull(dimDy)) {
                returnSet.add(dimDy.getString("shortnumber"));
            }
        }
        return returnSet;
    }

    /**
     * Applies only when both group and order are filled in. Each non-empty order field must appear
     * among the group fields unless it is the literal "fmoney" or one of the measure values. For
     * example, group "ENT,ACC" with order "ENT,fmoney" passes, while order "YEAR" fails.
     */
    private static void checkExistGroup(DatasetDto dto) {
        String groupBy = dto.getGroupBy();
        String orderBy = dto.getOrderBy();
        String value = dto.getValue();
        if (StringUtils.isBlank(groupBy) || StringUtils.isBlank(orderBy)) {
            return;
        }
        String[] groupbys = groupBy.split(",");
        String[] orderBys = orderBy.split(",");
        String[] valueArray = value.split(",");
        Set<String> collect = Arrays.stream(groupbys).collect(Collectors.toSet());
        Set<String> valueCollect = Arrays.stream(valueArray).collect(Collectors.toSet());
        for (String g : orderBys) {
            if (!StringUtils.isEmpty(g) && !"fmoney".equals(g) && !(valueCollect.size() > 0 && valueCollect.contains(g))) {
                if (!collect.contains(g)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("排序字段%1$s 不在分组字段%2$s中 。",
                            "DatasetSingleNewPlugin_43", "epm-far-business", new Object[0]), g, groupBy));
                }
            }
        }
    }

    /**
     * Checks one comma-separated field list against the expression's dimensions in lists. Source
     * "group" silently accepts fields not found, while "order" accepts them only as "fmoney" or a
     * measure value; any other source rejects them. Blank input does nothing.
     */
    private static void checkExist(List<String> lists, String expression, String source, String value) {
        if (StringUtils.isBlank(expression)) {
            return;
        }

        Set<String> set = Sets.newHashSetWithExpectedSize(lists.size());
        String[] expressions = expression.split(",");
        for (String s : expressions) {
            if (!StringUtils.isEmpty(s)) {
                // The set holds only the fields accepted so far, so a repeat throws. With lists
                // [ENT] and order "ENT,ENT", the second ENT fails. Group fields that were not
                // found are never added, so repeating one of them does not throw.
                if (set.contains(s)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("“维度组合”中的%1$s 的 %2$s重复。",
                            "DatasetSingleNewPlugin_58", "epm-far-business", new Object[0]),
                            expression, s));
                }
                // Makes SE always count as known. It is appended on every non-empty field and
                // changes the caller's list, so later checks on the same list see it as well.
                lists.add("SE");
                if (!lists.contains(s)) {
                    if ("order".equals(source)) {
                        String[] valueArray = value.split(",");
                        Set<String> valueCollect = Arrays.stream(valueArray).collect(Collectors.toSet());
                        if ("fmoney".equals(s) || (valueCollect.size() > 0 && valueCollect.contains(s))) {
                            set.add(s);
                        } else {
                            throw new KDBizException(String.format(ResManager.loadKDString("无法识别“分组字段/排序字段”%1$s，请确认该维度在维度组合中。",
                                    "DatasetSingleNewPlugin_59", "epm-far-business", new Object[0]),
                                    expression, s));
                        }
                    } else if (!"group".equals(source)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("无法识别“分组字段/排序字段”%1$s，请确认该维度在维度组合中。",
                                "DatasetSingleNewPlugin_59", "epm-far-business", new Object[0]),
                                expression, s));
                    }
                } else {
                    set.add(s);
                }
            }
        }
    }
}
