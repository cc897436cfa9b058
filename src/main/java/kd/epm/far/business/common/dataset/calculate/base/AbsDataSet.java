/*
 * Runs a dataset calculation: each constructor picks a calculation strategy, reads its formulas,
 * and scans them for $name$ variables, $cur dimensions and $all dimensions. The scan fills
 * varParams, dimMembers and hasAllDim. The strategy receives hasAllDim at construction and the
 * other two in getResult. Variable values stay null until dbHandler or extractDBHandler reads them
 * from the disclosure model's variable table, and that step fails on any value left null.
 * getResult turns a zero-result business exception into an empty result that fits the dataset
 * type.
 */
package kd.epm.far.business.common.dataset.calculate.base;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.calculate.DatasetCalResultHelper;
import kd.epm.far.business.common.dataset.calculate.cal.CSVMultiCalculate;
import kd.epm.far.business.common.dataset.calculate.cal.CalculateStrategy;
import kd.epm.far.business.common.dataset.calculate.cal.MetadataCalculate;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.far.enums.VariableTypeEnum;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;

/**
 *支持 $cur
 *支持全部维度 $all
 *支持自定义组件变量 $number$
 */

public abstract class AbsDataSet {

    /**
     * Generated once per instance and passed to the strategy, so each calculation run has its own
     * id, exposed through getCalcId.
     */
    private Long calcId;
    protected Long datasetId;
    protected DynamicObject ds;
    /**
     * Maps a variable number (the text between the dollar signs) to its value; keys come from the
     * formulas, values are filled from the variable table.
     */
    protected Map<String, Object> varParams= Maps.newHashMapWithExpectedSize(16);
    /**
     * Short numbers of dimensions used with $cur; every value is put as null and the map goes to
     * the strategy as is.
     */
    protected Map<String, Set<String>> dimMembers =Maps.newHashMapWithExpectedSize(16);;;

    /**
     * Upper-cased short numbers of dimensions used with $all, handed to the strategy once parsing
     * ends.
     */
    protected Set<String> hasAllDim =Sets.newHashSetWithExpectedSize(16);
    /**
     * Formulas from the strategy keyed by id; when null, no parsing happens and the collections
     * above stay empty.
     */
    protected Map<Long,String> formulaMap;
    protected Long chapterId;
    protected boolean fromPreview;
    protected IDataSetCalculate calculate;

    private static final Pattern VARIABLE_REGEX = Pattern.compile("\\$[a-zA-Z0-9_\\-]+\\$");

    /**
     * Delegates with clearGroupBy false.
     */
    protected AbsDataSet(Long datasetId,boolean fromPreview) {
       this(datasetId,fromPreview,false);

    }


    /**
     * Rejects an id LongUtil treats as invalid before loading anything. The order matters:
     * paramsHandler reads calculate and formulaMap, and setHasAllDim must follow parsing so the
     * strategy gets the filled set.
     */
    protected AbsDataSet(Long datasetId,boolean fromPreview,boolean clearGroupBy) {
        this.calcId = GlobalIdUtil.genGlobalLongId();;
        this.fromPreview = fromPreview;
        this.datasetId = datasetId;
        if (!LongUtil.isvalidLong(datasetId)) {
            throw new KDBizException(ResManager.loadKDString("数据集已不存在。",
                    "DatasetServiceHelper_6", "epm-far-business"));
        }

        ds = DatasetDataReader.getDataSet(datasetId);
        this.calculate = CalculateStrategy.getStrategy(calcId,ds,fromPreview,clearGroupBy);
        formulaMap =calculate.getOriException();
        if (Objects.nonNull(formulaMap)){
            paramsHandler();
            calculate.setHasAllDim(hasAllDim);
        }

    }

    /**
     * The DTO type must map to a DataSetTypeEnum, otherwise a business exception is thrown before
     * any strategy is built.
     */
    protected AbsDataSet(DatasetDto dto,boolean fromPreview) {
        this.calcId = GlobalIdUtil.genGlobalLongId();;
        this.fromPreview = fromPreview;

        String type = dto.getType();

        DataSetTypeEnum enumByType = DataSetTypeEnum.getEnumByType(type);
        if(enumByType == null){
            throw new KDBizException(ResManager.loadKDString("数据集类型不存在。",
                    "DatasetServiceHelper_6", "epm-far-business"));
        }

        this.calculate = CalculateStrategy.getStrategy(calcId,dto,fromPreview,enumByType);
        formulaMap =calculate.getOriException();
        if (Objects.nonNull(formulaMap)){
            paramsHandler();
            calculate.setHasAllDim(hasAllDim);
        }

    }

    /**
     * Collects $name$ variables from every formula. Only formulas holding a special variable are
     * then split on commas. Each dimension.member part with $cur records its dimension in
     * dimMembers, and each part with $all records it in hasAllDim.
     */
    private void paramsHandler() {

        // Metadata and CSV calculations keep the name's original case and cut it at ".$" (or at
        // ".{" when the members are in braces) instead of at the first dot. For example,
        // "a.b.$cur" gives "a.b" rather than "A".
        Boolean nonDimensional =Boolean.FALSE;
        if (MetadataCalculate.class.isAssignableFrom(calculate.getClass())||
        CSVMultiCalculate.class.isAssignableFrom(calculate.getClass())){
            nonDimensional =Boolean.TRUE;
        };

        Boolean finalNonDimensional = nonDimensional;
        formulaMap.values().forEach(v->{
            extractVarParams(v,varParams);
            if(DatasetSpecialVarHelper.isContain(v)) {
                String[] exps = v.split(",");
                for (String exp: exps){
                    if (isDimContainKeyword(exp, "$cur")){
                        // Default key is the text before the first dot, trimmed and upper-cased
                        // with the English locale, so " acct.$cur" gives "ACCT".
                        String shortNumber = exp.substring(0, exp.indexOf('.')).trim().toUpperCase(Locale.ENGLISH);
                        if (finalNonDimensional){
                            // Tries ".$", then ".{", and falls back to the first dot when neither
                            // occurs; "a.b.{x;$cur}" gives "a.b".
                            int cut = exp.indexOf(".$") >= 0 ? exp.indexOf(".$") : exp.indexOf(".{");
                            shortNumber = exp.substring(0, cut >= 0 ? cut : exp.indexOf('.')).trim();
                        }
                        dimMembers.put(shortNumber, null);
                    }
                    if (isDimContainKeyword(exp, "$all")){
                        // $all keys are always cut at the first dot and upper-cased, even for
                        // metadata and CSV strategies.
                        String shortNumber = exp.substring(0, exp.indexOf('.')).trim().toUpperCase(Locale.ENGLISH);
                        hasAllDim.add(shortNumber);
                    }

                }

            }
        });
    }

    /**
     * Adds every $name$ match as a key with a null value, resetting keys already present. Names
     * may hold letters, digits, underscore and hyphen, so "$year$+$org-a$" gives keys year and
     * org-a.
     */
    public static void extractVarParams(String formula,Map<String, Object> varParams) {

        Matcher var = VARIABLE_REGEX.matcher(formula);
        while (var.find()) {
            // Drops the leading and trailing dollar signs.
            String varNumber = formula.substring(var.start() + 1, var.end() - 1);
            varParams.put(varNumber, null);
        }
        return ;
    }

    /**
     * Returns false for null or dot-less text. Otherwise it splits into dimension and members,
     * strips one pair of braces around the members, splits them on semicolons and tests each for
     * the keyword, so "{x;$cur}" is tested as x and $cur.
     */
    public static boolean isDimContainKeyword(String expression,String keyword) {
        if (expression == null) {
            return Boolean.FALSE;
        }

        if (expression.indexOf('.') < 0) {
            return Boolean.FALSE;
        }

        String[] dimStr = DatasetExpressionHelper.splitDimAndMemb(expression);

        String values = dimStr[1];

        String para = values.startsWith("{") && values.endsWith("}") ? values.substring(1, values.length() - 1) : values;

        Collection<String> members = Arrays.asList(para.split(";"));

        if (members.stream().anyMatch((s) -> {
            return DatasetSpecialVarHelper.isContain(s,keyword);
        })){
            return Boolean.TRUE;
        }

        return Boolean.FALSE;

    }

    //处理组件变量随模型带出
    protected void dbHandler(Long chapterId){

        // Uses the model id of the dataset record loaded by the id constructor.
        Long dmModelId = ds.getLong("discmodel.id");

        extractDBHandler(dmModelId,chapterId,varParams);



    }

    /**
     * Queries the model's variables whose numbers are keys of varParams, ordered by scope. Scope
     * "1" always applies. Any other scope applies only when chapterId is valid and equals the
     * record's chapter. A key with no applying record stays null, and checkParam then fails.
     */
    public static void extractDBHandler( Long dmModelId,Long chapterId,Map<String, Object> varParams){


        QFilter qFilter = new QFilter("model", "=", dmModelId).and("number", "in", varParams.keySet());
        DynamicObjectCollection dyns = QueryServiceHelper.query("fidm_disc_variable",
                "id,name,number,defaultvalue,valuetype,scope,chapterid,dimmembertype", new QFilter[]{qFilter},
                "scope asc");

        for (DynamicObject dyn : dyns) {
            String valueType = dyn.getString("valuetype");
            if(Objects.equals("1",dyn.getString("scope"))){
                buildVarParam(dmModelId,dyn,valueType,varParams);
            }else{
                if(LongUtil.isvalidLong(chapterId) && Objects.equals(chapterId, dyn.getLong("chapterid"))){
                    buildVarParam(dmModelId,dyn,valueType,varParams);
                }
            }
        }


        checkParam(varParams);

    }


    /**
     * An empty map passes; otherwise the first entry with a null value raises an error naming that
     * variable.
     */
    private static void checkParam(Map<String, Object> params) {
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (Objects.isNull(entry.getValue())) {
                throw new KDBizException(String.format(ResManager.loadKDString("当前组件变量值“%s”有误，请修改变量值。","AnalysisServiceHelper_10","epm-far-business", new Object[0]), entry.getKey()));
            }
        }
    }

    /**
     * Sets one variable by value type. An enum takes its default entry's number, and a dimension
     * variable takes "short.member". Any other type takes the stored default value. A non-numeric
     * valuetype makes Integer.parseInt throw.
     */
    private static void buildVarParam(Long dmModelId, DynamicObject dyn, String valueType,Map<String, Object> varParams) {

        if (VariableTypeEnum.ENUM.getCode() == Integer.parseInt(valueType)) {

            DynamicObjectCollection enumCollection = QueryServiceHelper.query("fidm_disc_variable",
                    "entryentity.enum_number enumnum,entryentity.enum_name enumname,entryentity.isdefault isenumdefault",
                    new QFilter[]{new QFilter("id", "=", dyn.getLong("id"))});

            for (DynamicObject enumInfo : enumCollection) {
                // If several entries are marked default, the last one read wins; with none, the
                // value stays null.
                if (enumInfo.getBoolean("isenumdefault")) {
                    varParams.put(dyn.getString("number"), enumInfo.getString("enumnum"));
                }
            }

            return;
        }


        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        List<DimensionInfo> allDims = modelStrategyEx.getDim().getDimList();
        if (VariableTypeEnum.DIM.getCode() == Integer.parseInt(valueType)) {
            String entity = dyn.getString("dimmembertype");
            String defaultValue = dyn.getString("defaultvalue");
            // For dimension variables, defaultvalue holds the member id as text.
            DimMemberInfo member = modelStrategyEx.getDimMember().findMemberById(entity, LongUtil.toLong(defaultValue));

            // A missing member or dimension leaves the value null, which checkParam later rejects.
            if (Objects.isNull(member)) {
                return;
            }
            DimensionInfo dim = DimensionUtils.getDimByEntity(allDims,entity);

            if (Objects.isNull(dim)){
                return;
            }

            String shortNumber = dim.getShortNumber();
            // For example, dimension short number ACC and member 1001 give "ACC.1001".
            varParams.put(dyn.getString("number"), shortNumber + "." + member.getNumber());

            return;
        }


        varParams.put(dyn.getString("number"), dyn.getString("defaultvalue"));
    }



    public Object getResult() {

        return getResult(null);

    }

    public Object getResult(Map<String, String> needFillProperty) {
        return getResult(null,needFillProperty);

    }

    /**
     * Returns an empty map when no dataset record is loaded. A zero-result exception becomes an
     * empty list for multi-row datasets and zero for single-valued ones; for other types the
     * result stays null. Other exceptions are rethrown unchanged.
     */
    public Object getResult(AnalysisDataHandler dataHandler,Map<String, String> needFillProperty) {
        Map<String, Object> returnData = new HashMap<>();
        if (Objects.isNull(ds)) {
            return returnData;
        }
        Object result = null;
        try {
            result = calculate.getResult(varParams, dimMembers,dataHandler,needFillProperty);
        } catch (KDBizException kdBizException) {
            if (DatasetCalResultHelper.checkZeroResult(kdBizException)) {
                String type = ds.getString("type");
                if (DataSetTypeEnum.MULTIPLE_ROW.getType().equalsIgnoreCase(type)) {
                    result =  new ArrayList<>(1);
                } else if (DataSetTypeEnum.SINGLE_VALUED.getType().equalsIgnoreCase(type)) {
                    result = new BigDecimal(0);
                }
            } else {
                throw kdBizException;
            }
        }catch (Exception ex){
            throw ex;
        }
        return result;

    }

    public Long getCalcId() {
        return calcId;
    }
    public Map<Long,String> getFormula(){
        return formulaMap;
    }

}
