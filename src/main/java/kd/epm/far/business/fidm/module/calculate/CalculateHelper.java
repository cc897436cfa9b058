/*
 * Static helpers behind the disclosure chart and table modules. calInstance reads the module's
 * "type" property and builds the matching calculator. The other helpers serve the calculators:
 * they turn row maps into an Algo DataSet, narrow it with filter items as chained where clauses,
 * group it into ECharts series, scale and round numbers according to a data-pattern JSON object,
 * and build a matching decimal format pattern. The helpers share no state, and results are wrapped
 * in a code/data/message JSON envelope.
 */
package kd.epm.far.business.fidm.module.calculate;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.common.enums.DataPatternEnum;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.ai.AICalculate;
import kd.epm.far.business.fidm.module.calculate.columnar.ColumnarCalculate;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.module.calculate.lineColumnar.LineColumnarCalculate;
import kd.epm.far.business.fidm.module.calculate.pie.PieCalculate;
import kd.epm.far.business.fidm.module.calculate.table.TableCalculate;
import kd.epm.far.business.fidm.module.calculate.var.VarCalculate;
import kd.epm.far.business.fidm.util.TypeUtils;

import org.apache.commons.collections4.CollectionUtils;

public class CalculateHelper {

    public static final String DATASETTYPE_SINGLE = "1";
    public static final String DATASETTYPE_MULTIROW = "2";
    public static final String DATASETTYPE_MULTI = "3";


    public static final String ERROR_MSG= "errorMsg";       //错误信息
    // 单值及其前后缀 singleValue_prefix+SINGLE_VALUE+singleValue_suffix
    public static final String SINGLE_VALUE = "singleValue";
    public static final String SINGLE_VALUE_PREFIX = "singleValue_prefix";
    public static final String SINGLE_VALUE_SUFFIX = "singleValue_suffix";


    public static final String ValidationCheckResult = "validationCheckResult";

    /**
     * Chooses the calculator by comparing moduleProperties "type" with ModuleEnum types.
     * VarCalculate and AICalculate receive the whole ModuleCommonInput, while the other
     * calculators receive only its model id. Any exception raised while reading the type or
     * constructing the calculator becomes a KDBizException with a localized message, and the
     * original cause is not attached.
     */
    public static AbstractCalculate calInstance(ModuleCommonInput moduleCommonInput, Object sourceData,
                                                JSONObject moduleProperties, List<DatasetFilterItem> filterItems) {
        //新增组件分支，选择最相似的组件，获取同样的入参，自实现新组件业务
        AbstractCalculate calculateObj = null;
        try {
            // A null moduleProperties fails here and is reported through the catch below as a
            // creation failure.
            String moduleType = moduleProperties.getString("type");
            //根据组件类型选择计算实现
            if(ModuleEnum.VAR.getType().equals(moduleType)){
                calculateObj = new VarCalculate(moduleCommonInput,sourceData,moduleProperties,filterItems);
            }else if(ModuleEnum.PIE.getType().equals(moduleType) ||
                      ModuleEnum.DOUGHNUT.getType().equals(moduleType)){ //饼图
                // Pie and doughnut modules share one calculator.
                calculateObj = new PieCalculate(moduleCommonInput.getDmModelId(),sourceData,moduleProperties,filterItems);
            }else if(ModuleEnum.TABLE.getType().equals(moduleType)){
                calculateObj = new TableCalculate(moduleCommonInput.getDmModelId(),sourceData,moduleProperties,filterItems);
            }else if(ModuleEnum.LINE_STACKED_COLUMNAR.getType().equals(moduleType) ||
                    ModuleEnum.LINE_CLUSTERED_COLUMNAR.getType().equals(moduleType)){
                calculateObj = new LineColumnarCalculate(moduleCommonInput.getDmModelId(),sourceData,moduleProperties,filterItems);
            }else if(ModuleEnum.STACKED_COLUMNAR.getType().equals(moduleType) ||
                    ModuleEnum.STACKED_BAR.getType().equals(moduleType) ||
                    ModuleEnum.CLUSTERED_BAR.getType().equals(moduleType) ||
                    ModuleEnum.CLUSTERED_COLUMNAR.getType().equals(moduleType) ||
                    ModuleEnum.LINE.getType().equals(moduleType) || //折线图
                    ModuleEnum.AREA.getType().equals(moduleType)){ //面积图
                // Line and area charts go to the same calculator as the stacked and clustered bar
                // and column types.
                calculateObj = new ColumnarCalculate(moduleCommonInput.getDmModelId(),sourceData,moduleProperties,filterItems);
            }else if(ModuleEnum.AI.getType().equals(moduleType)){
                calculateObj = new AICalculate(moduleCommonInput,sourceData,moduleProperties,filterItems);
            }
        }catch (Exception e){
            throw new KDBizException( ResManager.loadKDString("创建可视化对象实例失败。", "CalculateHelper_0", "epm-far-business", new Object[0]));
        }

        // Stays null when the type matches none of the branches, so callers must handle a null
        // calculator.
        return calculateObj;
    }


    /**
     * Column names and their order come from the key set of the first map only. A later map
     * lacking a key gives a null cell, and keys absent from the first map are dropped. Columns
     * named in numberKeys are typed BigDecimal and all others String, while cell values are passed
     * through unconverted. For example, [{a:1, b:"x"}] with numberKeys {a} gives columns a
     * (BigDecimal) and b (String).
     */
    public static DataSet createAlgoDataSet(List<Map<String, Object>> data, Set<String> numberKeys) {
        List<String> columnList = null;
        if (CollectionUtils.isNotEmpty(data)) {
            columnList = new ArrayList<>(data.get(0).keySet());
        } else {
            // With empty input the DataSet has no columns and no rows.
            columnList = new ArrayList<>();
        }
        List<DataType> typeList = new ArrayList<>(columnList.size());
        for (String column : columnList) {
            if (Objects.nonNull(numberKeys) && numberKeys.contains(column)) {
                typeList.add(DataType.BigDecimalType);
            } else {
                typeList.add(DataType.StringType);
            }
        }

        Collection<Object[]> coll = new ArrayList<>(data.size());
        for (Map<String, Object> map : data) {
            Object[] tempData = new Object[columnList.size()];
            for (int i = 0; i < columnList.size(); i++) {
                tempData[i] = map.get(columnList.get(i));
            }
            coll.add(tempData);
        }

        // Names and types are built from the same columnList, so index i of each array describes
        // the same column.
        String[] columns = columnList.toArray(new String[columnList.size()]);
        DataType[] dataTypes = typeList.toArray(new DataType[typeList.size()]);

        RowMeta rowMeta = RowMetaFactory.createRowMeta(columns, dataTypes);

        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        // The Algo context is named after this class.
        return Algo.create(CalculateHelper.class.getName()).createDataSet(inputs);
    }



    /**
     * 根据数据集的过来器 过滤数据
     * */
    @Deprecated
    public static DataSet whereByFilter(DataSet dataSet, DynamicObjectCollection datasetfilter,Set<String> numberKeys) {
        if (CollectionUtils.isEmpty(datasetfilter)) {
            return dataSet;
        }
        for (DynamicObject filter : datasetfilter) {
            //数据集的维度number
            String filterName = filter.getString("dimensionnumber");
            //数据集的维度value
            String filterValue = filter.getString("membernumber");
            //条件
            String condition = filter.getString("condition");
            //值
            String value = filter.getString("value");
            String realValue = null;
            if (Objects.nonNull(numberKeys) && numberKeys.contains(filterName)) {
                realValue = value;
            } else {
                realValue = "'" + filterValue + "'";
            }
            // Null tests take no operand, so a space is put before the condition and the value is
            // dropped, giving for example "entity is null".
            if (Objects.equals("is null", condition) || Objects.equals("is not null", condition)) {
                condition = " " + condition;
                realValue = "";
            }
            dataSet = dataSet.where(filterName + condition + realValue);
        }
        return dataSet;
    }

    /**
     * Applies the same expression building and chaining as the DynamicObjectCollection overload,
     * reading the fields from DatasetFilterItem getters instead.
     */
    public static DataSet whereByFilter(DataSet dataSet, List<DatasetFilterItem> datasetfilter,Set<String> numberKeys) {
        if (CollectionUtils.isEmpty(datasetfilter)) {
            return dataSet;
        }
        for (DatasetFilterItem filter : datasetfilter) {
            //数据集的维度number
            String filterName = filter.getDimensionNumber();
            //数据集的维度value
            String filterValue = filter.getMemberNumber();
            //条件
            String condition = filter.getCondition();
            //值
            String value = filter.getValue();
            String realValue = null;
            if (Objects.nonNull(numberKeys) && numberKeys.contains(filterName)) {
                // Numeric dimensions compare against getValue, and all others against the quoted
                // member number.
                realValue = value;
            } else {
                realValue = "'" + filterValue + "'";
            }
            if (Objects.equals("is null", condition) || Objects.equals("is not null", condition)) {
                condition = " " + condition;
                realValue = "";
            }
            // Each where call narrows the result of the previous one, so the filters combine as
            // AND.
            dataSet = dataSet.where(filterName + condition + realValue);
        }
        return dataSet;
    }


    /**
     * Divides the amount by the unit ratio and rounds HALF_UP to scale. For example, 12345 with
     * ratio 10000 and scale 2 gives 1.2345, which rounds to 1.23. A null amount gives zero at the
     * requested scale, for example 0.00 for scale 2.
     */
    public static BigDecimal yuanToOther(BigDecimal amount, int ratio, int scale) {
        if (amount == null) {
            return BigDecimal.ZERO.setScale(scale);
        }
        BigDecimal result = amount.divide(new BigDecimal(ratio));
        //四舍五入
        result = result.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return result;
    }

    /**
     * A null or empty string yields zero at the requested scale. Any other text is parsed as a
     * BigDecimal, and non-numeric text throws NumberFormatException.
     */
    private static BigDecimal yuanToOther(String amount, int ratio, int scale) {
        if (StringUtils.isEmpty(amount)) {
            return BigDecimal.ZERO.setScale(scale);
        }
        BigDecimal result = new BigDecimal(amount);
        return yuanToOther(result, ratio, scale);
    }

    /**
     * 字符串转化数字，并根据单位、小数点位数选择进行基本转化
     */
    public static BigDecimal convertValueToDecimal(String value,JSONObject dataPattern){
        // Without a data pattern, the value is parsed as is, with no unit division and no
        // rounding.
        if(Objects.isNull(dataPattern) || dataPattern.isEmpty()){
            return new BigDecimal(value);
        }
        String unit = dataPattern.getString("unit");
        // 默认按 元
        DataPatternEnum pattern ;
        // A missing unit falls back to YUAN, and a present one is resolved through
        // DataPatternEnum.
        if(StringUtils.isEmpty(unit)) {
            pattern = DataPatternEnum.YUAN;
        }
        else {
            pattern = DataPatternEnum.getDataPatternByType(unit);
        }

        String decimal = dataPattern.getString("decimal");
        // Two decimal places apply when the pattern leaves "decimal" empty.
        if(StringUtils.isEmpty(decimal)) {
            decimal = "2";
        }
        String numbertype = dataPattern.getString("numbertype");
        // data 精度多加2位
        if(Objects.equals("3",numbertype)){
            decimal = Integer.toString(Integer.parseInt(decimal) + 2);
            // 百分 按 元
            pattern = DataPatternEnum.YUAN;
        }
        // An empty value yields zero at the chosen scale instead of failing.
        return yuanToOther(value,pattern.getRatio(),Integer.parseInt(decimal));
    }
    /**根据小数点位数、format选择给出 decimalfmt 格式
     *
     */
    public static String getNumberFormatCode(JSONObject dataPattern){
        //小数点
        int decimal = StringUtils.isNotEmpty(dataPattern.getString("decimal"))
                ? dataPattern.getInteger("decimal") : 2;
        //如果显示千分符,增加数字###
        boolean thousandth = dataPattern.getBoolean("thousandth");
        // 货币符号
        String currencysign = StringUtils.isNotEmpty(dataPattern.getString("currencysign"))
                ? dataPattern.getString("currencysign") : "";
        //数字类型 1数值 2货币 3百分
        String numbertype = StringUtils.isNotEmpty(dataPattern.getString("numbertype"))
                ? dataPattern.getString("numbertype") : "1";
        // "#,###.00";
        String formatCode = "0";
        // Zero or a negative decimal count leaves the pattern without a decimal point, so it is
        // just "0".
        if(decimal > 0) {
            StringBuilder s = new StringBuilder(".");
            for(int i = 0;i<decimal;i++) {
                s.append("0");
            }
            formatCode += s;
        }
        // Percent patterns never get grouping, even when thousandth is true.
        if(Objects.equals("1", numbertype)
                || Objects.equals("2", numbertype)){
            if(thousandth) {
                formatCode = "#,##" + formatCode;
            }
        }
        //"¥#,###.00";
        if(Objects.equals("2", numbertype) && StringUtils.isNotEmpty(currencysign)) {
            formatCode = currencysign + formatCode;
        }
        //"0.00%";
        if(Objects.equals("3", numbertype)) {
            formatCode += "%";
        }
        return formatCode;
    }

    /**获取数据格式默认值
     *
     */
    public static JSONObject getDataFormart(JSONObject properties, String firstNodeName,String secondNodeName){
        //默认值
        JSONObject defaultVal = new JSONObject();
        defaultVal.put("unit","1");  //单位
        defaultVal.put("thousandth",false); // 显示千分符有添加数字###
        defaultVal.put("currencysign",""); //货币符号
        defaultVal.put("decimal","2"); //小数点
        defaultVal.put("numbertype","1");//数字类型 1数值 2货币 3百分比
        return DisclosureJsonHelper.getJsonObject(properties,firstNodeName,secondNodeName,defaultVal);
    }

    /**
     * "0000" marks success, and the payload goes under "data".
     */
    public static JSONObject dataResultSuccess(Object data){
        JSONObject dataResult = new JSONObject();
        dataResult.put("code","0000");
        dataResult.put("data",data);
        dataResult.put("message","success");
        return dataResult;
    }

    /**
     * "0001" marks failure, with a null "data" and the given message.
     */
    public static JSONObject dataResultFail(String msg){
        JSONObject dataResult = new JSONObject();
        dataResult.put("code","0001");
        dataResult.put("data",null);
        dataResult.put("message",msg);
        return dataResult;
    }

    /**
     * Gives "moduleName:message" when the map holds an errorMsg entry and null otherwise, so
     * callers can test the result for null.
     */
    public static String getDataError(String moduleName,Map<String,Object> dataMap){
        if(dataMap.containsKey(ERROR_MSG)){
           return moduleName +":" + dataMap.get(ERROR_MSG);
        }
        return null;
    }

    /**
     * Sums yAxisNumber per x value, and per legend value when legendNumber is set, and returns
     * ECharts series maps. xAxisList acts as both input and output. An empty yAxisNumber returns
     * an empty list and leaves xAxisList untouched. "yAxisIndex" is only written when above 0, so
     * series on the first axis omit it.
     */
    public static List<Map<String, Object>> createXY(List<String> xAxisList, DataSet dataSet, String typeName,
                                               String xAxisNumber, String yAxisNumber, String legendNumber,int yAxisIndex) {
        List<Map<String, Object>> seriesList = new ArrayList<>(10);
        if (StringUtils.isEmpty(yAxisNumber)) {
            return seriesList;
        }
        if (StringUtils.isEmpty(legendNumber)) {
            List<BigDecimal> data = new ArrayList<>(2);
            // Without a legend, the caller's axis list is rebuilt from the grouped rows, so the
            // category order and the single series' data order come from the same iteration.
            xAxisList.clear();
            dataSet.groupBy(new String[]{xAxisNumber}).sum(yAxisNumber).finish()
                    .forEach(e -> {
                        xAxisList.add(e.getString(xAxisNumber));
                        data.add(TypeUtils.convertValueToDecimal(e.getString(yAxisNumber)));
                    });
            Map<String, Object> series = new HashMap<>();
            // With no legend the single series gets an empty name.
            series.put(DisclosureConstants.ECHARTS_NAME_NAME, "");
            series.put(DisclosureConstants.ECHARTS_TYPE_NAME, typeName);
            series.put(DisclosureConstants.ECHARTS_DATA_NAME, data);
            if(yAxisIndex > 0){
                series.put("yAxisIndex",yAxisIndex);
            }
            seriesList.add(series);
        } else {
            // In legend mode xAxisList is not rebuilt, so it must already hold every x value.
            // indexOf would return -1 for a missing value, and the set call would then throw. For
            // example, rows (Q1,A,10), (Q2,A,5) and (Q1,B,3) with xAxisList [Q1,Q2] give series A
            // [10,5] and B [3,0].
            dataSet.groupBy(new String[]{xAxisNumber, legendNumber}).sum(yAxisNumber).finish()
                    .forEach(e -> {
                        String legendName = e.getString(legendNumber);
                        String xAxisName = e.getString(xAxisNumber);

                        // Series are matched by legend name with a linear scan, so each legend
                        // value ends up with exactly one series.
                        Map<String, Object> findSeries = seriesList.stream().filter(x -> Objects.equals(x.get(DisclosureConstants.ECHARTS_NAME_NAME), legendName))
                                .findAny().orElse(null);
                        if (Objects.nonNull(findSeries)) {
                            //更新系列数据
                            List<BigDecimal> valList = (List<BigDecimal>)findSeries.get(DisclosureConstants.ECHARTS_DATA_NAME);
                            valList.set(xAxisList.indexOf(xAxisName),TypeUtils.convertValueToDecimal(e.getString(yAxisNumber)));
                        } else {
                            //新增数据包
                            List<BigDecimal> valList = new ArrayList<>(xAxisList.size());
                            xAxisList.forEach(v->{
                                valList.add(new BigDecimal(0));
                            });
                            valList.set(xAxisList.indexOf(xAxisName),TypeUtils.convertValueToDecimal(e.getString(yAxisNumber)));
                            Map<String, Object> series = new HashMap<>();
                            series.put(DisclosureConstants.ECHARTS_NAME_NAME, legendName);
                            series.put(DisclosureConstants.ECHARTS_TYPE_NAME, typeName);
                            series.put(DisclosureConstants.ECHARTS_DATA_NAME, valList);
                            if(yAxisIndex > 0){
                                series.put("yAxisIndex",yAxisIndex);
                            }
                            seriesList.add(series);
                        }
                    });
        }
        return seriesList;
    }




    /**
     * Builds the DataSet the same way as createAlgoDataSet. Columns and their order come from the
     * first map's keys, numberKeys columns are typed BigDecimal and the rest String, values pass
     * through unconverted, and empty input gives a DataSet with no columns.
     */
    public static DataSet createAlgoDataSet2(List<Map<String, Object>> data, Set<String> numberKeys) {
        List<String> columnList = null;
        if (CollectionUtils.isNotEmpty(data)) {
            columnList = new ArrayList<>(data.get(0).keySet());
        } else {
            columnList = new ArrayList<>();
        }
        List<DataType> typeList = new ArrayList<>(columnList.size());
        for (String column : columnList) {
            if (Objects.nonNull(numberKeys) && numberKeys.contains(column)) {
                typeList.add(DataType.BigDecimalType);
            } else {
                typeList.add(DataType.StringType);
            }
        }

        Collection<Object[]> coll = new ArrayList<>(data.size());
        for (Map<String, Object> map : data) {
            Object[] tempData = new Object[columnList.size()];
            for (int i = 0; i < columnList.size(); i++) {
                tempData[i] = map.get(columnList.get(i));
            }
            coll.add(tempData);
        }

        String[] columns = columnList.toArray(new String[columnList.size()]);
        DataType[] dataTypes = typeList.toArray(new DataType[typeList.size()]);

        RowMeta rowMeta = RowMetaFactory.createRowMeta(columns, dataTypes);

        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        // Uses the same Algo context name as createAlgoDataSet.
        return Algo.create(CalculateHelper.class.getName()).createDataSet(inputs);
    }
}
