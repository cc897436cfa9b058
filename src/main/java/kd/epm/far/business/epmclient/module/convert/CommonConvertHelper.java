/*
 * Static two-way conversions between the middle-layer module nodes (InfoNode, DatasetNode,
 * DataFormatNode, SortNode and the share-module type enums) and the business-layer objects
 * (BaseModule, DataSetProperty, NumberFormat and plain integer codes). Most methods come in pairs,
 * one for each direction. The enum and code converters fall back to a fixed default when a value
 * is unmapped, so an unknown value becomes that default instead of throwing. Only getBaseModule,
 * getModuleInfoNode and getDataSet read records, through BusinessDataServiceHelper's cache. On the
 * business side, dataset dimension members are held as "number.rangeNumber" strings, while the
 * node side keeps number and range apart; getDataSet joins them and getDataSetNode splits them
 * again.
 */
package kd.epm.far.business.epmclient.module.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DataPatternEnum;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.middle.base.MiddleModuleInput;
import kd.epm.far.business.common.module.middle.dto.BCMSectionShareModule;
import kd.epm.far.business.common.module.middle.dto.LineShareModule;
import kd.epm.far.business.common.module.middle.dto.PieShareModule;
import kd.epm.far.business.common.module.middle.dto.ReportInfoShareModule;
import kd.epm.far.business.common.module.middle.node.dataset.DatasetDimParamNode;
import kd.epm.far.business.common.module.middle.node.dataset.DatasetFilterItemNode;
import kd.epm.far.business.common.module.middle.node.dataset.DatasetFormulaNode;
import kd.epm.far.business.common.module.middle.node.dataset.DatasetNode;
import kd.epm.far.business.common.module.middle.node.dataset.DatasetVarParamNode;
import kd.epm.far.business.common.module.middle.node.format.base.DataFormatNode;
import kd.epm.far.business.common.module.middle.node.format.base.InfoNode;
import kd.epm.far.business.common.module.middle.node.layout.SortNode;
import kd.epm.far.business.common.module.middle.node.layout.table.TableColumnNode;
import kd.epm.far.business.epmclient.module.dto.BaseModule;
import kd.epm.far.business.epmclient.module.dto.property.DataSetFilter;
import kd.epm.far.business.epmclient.module.dto.property.DataSetProperty;
import kd.epm.far.business.epmclient.module.dto.property.NumberFormat;
import kd.epm.far.business.far.enums.SortEnum;
import kd.epm.far.common.common.LanguageHelper;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * @Description 公共转换
 **/
public class CommonConvertHelper {

    /**
     * The class holds static converters only, so the private constructor keeps it from being
     * instantiated.
     */
    private CommonConvertHelper() {

    }

    /**
     * 构造 BaseModule
     *
     * @param moduleType 模块类型
     * @param module     中间层模块实体
     * @param input      中间层入参实体类
     * @return
     */
    public static BaseModule getBaseModule(ModuleEnum moduleType, InfoNode module, MiddleModuleInput input) {
        // The key stays unset when the node has no id. The type is the module enum's type string
        // parsed as an int, so it must be numeric or parseInt throws NumberFormatException.
        BaseModule baseModule = new BaseModule();
        if (module.id != null) {
            baseModule.setKey(module.id.toString());
        }
        baseModule.setName(module.name);
        baseModule.setType(Integer.parseInt(moduleType.getType()));

        // copyFrom is filled only for a positive module id that resolves to a cached
        // fidm_modulerepository record; otherwise it keeps BaseModule's default.
        if (input.getModuleId() > 0) {
            DynamicObject dyModule = BusinessDataServiceHelper.loadSingleFromCache(input.getModuleId(), "fidm_modulerepository");
            if (dyModule != null) {
                // The dotted path reads the id of the record that copyfrom refers to.
                baseModule.setCopyFrom(dyModule.getLong("copyfrom.id"));
            }
        }

        return baseModule;
    }

    /**
     * 构造 模块层的 InfoNode
     *
     * @param module
     * @return
     */
    public static InfoNode getModuleInfoNode(BaseModule module, MiddleModuleInput input) {
        // Only the name comes from the business module. Id and number come from the stored
        // repository record that getBaseModule also reads, so a module without a positive stored
        // id yields a node that carries just a name.
        InfoNode infoNode = new InfoNode();
        infoNode.name = module.getName();
        if (input.getModuleId() > 0) {
            DynamicObject dyModule = BusinessDataServiceHelper.loadSingleFromCache(input.getModuleId(), "fidm_modulerepository");
            if (dyModule != null) {
                infoNode.id = dyModule.getLong("id");
                infoNode.number = dyModule.getString("number");
            }
        }

        return infoNode;
    }

    /**
     * 类型转换函数 中间对象层->业务层
     *
     * @param typeEnum
     * @return
     */
    public static int getReportInfoType(ReportInfoShareModule.TypeEnum typeEnum) {
        // Maps the info type to codes 1 to 4. A null value or any other constant falls back to 1,
        // the EntityName code, which matches the int overload's default.
        if (typeEnum != null) {
            switch (typeEnum) {
                case EntityName:
                    return 1;
                case EntityNumber:
                    return 2;
                case Date:
                    return 3;
                case UserName:
                    return 4;
            }
        }
        return 1;
    }


    /**
     * 类型转换函数 业务层->中间对象层
     *
     * @param dataType
     * @return
     */
    public static ReportInfoShareModule.TypeEnum getReportInfoType(int dataType) {
        // This is the inverse of the enum overload: codes 1 to 4 map back one to one, and anything
        // else, for example 0 or 7, yields EntityName.
        switch (dataType) {
            case 1:
                return ReportInfoShareModule.TypeEnum.EntityName;

            case 2:
                return ReportInfoShareModule.TypeEnum.EntityNumber;

            case 3:
                return ReportInfoShareModule.TypeEnum.Date;

            case 4:
                return ReportInfoShareModule.TypeEnum.UserName;
        }
        return ReportInfoShareModule.TypeEnum.EntityName;
    }


    /**
     * 获取日期格式 中间对象层->业务层
     *
     * @param format
     * @return
     */
    public static int getReportInfoDateFormat(String format) {

        // A switch on a String dereferences it, so format must be non-null. Matching is exact and
        // case-sensitive, so an unlisted pattern such as "yyyymmdd" or "DD/MM/YYYY" is stored as
        // code 1.
        switch (format) {
            case "YYYYMMDD":
                return 1;

            case "YYYY-MM-DD":
                return 2;

            case "YYYY/MM/DD":
                return 3;

            // Codes 4, 7 and 10 are matched here by their literal Chinese-character patterns,
            // whereas the reverse method produces those three through LanguageHelper.
            case "YYYY年MM月DD日":
                return 4;

            case "YYYYMM":
                return 5;

            case "YYYY-MM":
                return 6;

            case "YYYY年MM月":
                return 7;

            case "YYYYQ":
                return 8;

            case "YYYY-Q":
                return 9;

            case "YYYY年Q季":
                return 10;

            case "YYYY":
                return 11;

            case "MM":
                return 12;

            default:
                return 1;
        }
    }


    /**
     * 获取日期格式 业务层->中间对象层
     *
     * @param format
     * @return
     */
    public static String getReportInfoDateFormat(int format) {

        // This is the inverse of the String overload. Codes outside 1 to 12 yield YYYYMMDD, the
        // same pattern that code 1 gives.
        switch (format) {
            case 1:
                return "YYYYMMDD";

            case 2:
                return "YYYY-MM-DD";

            case 3:
                return "YYYY/MM/DD";

            case 4:
                // The three Chinese-character patterns come from LanguageHelper rather than being
                // written inline like the plain patterns.
                return LanguageHelper.getChina(LanguageHelper.CNEnum.YearMonthDay);

            case 5:
                return "YYYYMM";

            case 6:
                return "YYYY-MM";

            case 7:
                return LanguageHelper.getChina(LanguageHelper.CNEnum.YearMonth);

            case 8:
                return "YYYYQ";

            case 9:
                return "YYYY-Q";

            case 10:
                return LanguageHelper.getChina(LanguageHelper.CNEnum.YearQuarter);

            case 11:
                return "YYYY";

            case 12:
                return "MM";

            default:
                return "YYYYMMDD";
        }
    }


    /**
     * 构造表属性数据配置
     *
     * @param datasetNode
     * @return
     */
    public static DataSetProperty getDataSet(DatasetNode datasetNode) {
        // The method always returns a non-null property. A null node gives an empty
        // DataSetProperty with the DTO's own defaults.
        DataSetProperty dataSet = new DataSetProperty();
        if (datasetNode != null) {
            // A blank id leaves the property id unset; otherwise LongUtil converts the string to a
            // long.
            if (StringUtils.isNotEmpty(datasetNode.id)) {
                dataSet.setId(LongUtil.toLong(datasetNode.id));
            }
            // When the node has no type, the type is read from the cached fidm_dataset record for
            // the id set just above, so the id step must run first. If no record is found, the
            // type keeps its default.
            if (StringUtils.isEmpty(datasetNode.type)) {
                // 处理取数对象类型
                DynamicObject dyDs = BusinessDataServiceHelper.loadSingleFromCache(dataSet.getId(), "fidm_dataset");
                if (dyDs != null) {
                    dataSet.setType(dyDs.getInt("type"));
                }
            } else {
                // A non-blank type must be numeric, or parseInt throws.
                dataSet.setType(Integer.parseInt(datasetNode.type));
            }

            // The formula node's id becomes the multi-value id. A missing formula or a blank
            // formula id leaves it unset.
            if (datasetNode.formula != null) {
                if (StringUtils.isNotEmpty(datasetNode.formula.id)) {
                    dataSet.setMultiValueId(LongUtil.toLong(datasetNode.formula.id));
                }
            }
            // The filter and variable helpers turn a null list into an empty collection, so
            // neither field is left null by this method.
            dataSet.setFilters(getDataSetFilters(datasetNode.datesetFilterItems));
            dataSet.setVariables(getDataSetVariables(datasetNode.varParams));
            dataSet.setTextCurParams(datasetNode.textCurParams);
            dataSet.setTextCursParams(datasetNode.textCursParams);

            // This call runs last and writes both dimension maps straight into dataSet instead of
            // returning them.
            getDataSetDimParams(datasetNode.dimParams, dataSet);
        }
        return dataSet;
    }

    /**
     * 构造dataset中的过滤条件
     *
     * @param filterItemNodes
     * @return
     */
    private static List<DataSetFilter> getDataSetFilters(List<DatasetFilterItemNode> filterItemNodes) {
        // A null list yields an empty list rather than null.
        if (filterItemNodes == null) {
            return new ArrayList<>(0);
        }
        List<DataSetFilter> filters = new ArrayList<>(filterItemNodes.size());

        // Each node is copied field by field in the same order, so parentheses and links still
        // pair up as they did in the node list. dimensionNumber becomes field, condition becomes
        // operatorSymbol and link becomes logicalOperate.
        for (DatasetFilterItemNode itemNode : filterItemNodes) {
            DataSetFilter filter = new DataSetFilter();
            filter.setLeftParenthesis(itemNode.getLeftParenthesis());
            filter.setField(itemNode.getDimensionNumber());
            filter.setOperatorSymbol(itemNode.getCondition());
            filter.setValue(itemNode.getValue());
            filter.setRightParenthesis(itemNode.getRightParenthesis());
            filter.setLogicalOperate(itemNode.getLink());
            filter.setType(itemNode.getType());

            filters.add(filter);
        }

        return filters;
    }

    /**
     * 获取取数对象变量
     *
     * @param varParamNodes
     * @return
     */
    private static Map<String, String> getDataSetVariables(List<DatasetVarParamNode> varParamNodes) {
        // A null list gives an empty map.
        if (varParamNodes == null) {
            return new HashMap<>(0);
        }
        Map<String, String> vars = new HashMap<>(varParamNodes.size());

        for (DatasetVarParamNode varParamNode : varParamNodes) {
            // The map is keyed on the variable number and takes modifyvalue, so a repeated number
            // keeps only the last node's value. getDataSetNode writes the value back as
            // defaultvalue.
            vars.put(varParamNode.number, varParamNode.modifyvalue);
        }

        return vars;
    }


    /**
     * 获取取数对象的维度配置信息
     *
     * @param dimParamNodes
     */
    private static void getDataSetDimParams(List<DatasetDimParamNode> dimParamNodes, DataSetProperty dataSet) {
        // Even for a null list, both maps are set to empty ones rather than being left as they
        // were.
        if (dimParamNodes == null) {
            dataSet.setDimCurParams(new HashMap<>(0));
            dataSet.setDimCursParams(new HashMap<>(0));
            return;
        }

        Map<String, String> dimCurParams = new HashMap<>(dimParamNodes.size());
        Map<String, List<String>> dimCursParams = new HashMap<>(dimParamNodes.size());
        // A dimension number that repeats across nodes overwrites the earlier entry in whichever
        // map it lands in.
        for (DatasetDimParamNode dimParamNode : dimParamNodes) {
            // Only nodes whose isDim equals the Mutil type go into the multi-member map. Every
            // other node, including one with a null isDim, is treated as a single member.
            if (DatasetDimParamNode.IsDimEnum.Mutil.getType().equals(dimParamNode.isDim)) {
                List<String> members = new ArrayList<>(dimParamNode.members.size());
                for (DatasetDimParamNode.DimParamMember dimParamMember : dimParamNode.members) {
                    // Each member is stored as its number, a dot, and its range's number; for
                    // example, member A01 with range R becomes "A01." followed by R's number.
                    // getDataSetNode splits on the last dot to undo this.
                    members.add(dimParamMember.number + "." + RangeEnum.getRangeByVal(dimParamMember.range).getNumber());
                }
                dimCursParams.put(dimParamNode.number, members);
            } else {
                // 单成员
                dimCurParams.put(dimParamNode.number, dimParamNode.member == null ? "" : dimParamNode.member.number);
            }
        }

        dataSet.setDimCurParams(dimCurParams);
        dataSet.setDimCursParams(dimCursParams);
    }


    /**
     * 构造取数对象节点
     *
     * @param dataSet
     * @return
     */
    public static DatasetNode getDataSetNode(DataSetProperty dataSet) {
        // This is the reverse of getDataSet. It reads the filters, the variables and both
        // dimension maps without null checks, so all of them must be non-null; getDataSet
        // guarantees this when it is given a non-null node.
        DatasetNode datasetNode = new DatasetNode();

        // The id and type go back as strings through StringUtils.getStringValue.
        datasetNode.id = StringUtils.getStringValue(dataSet.getId());
        datasetNode.type = StringUtils.getStringValue(dataSet.getType());
        // A formula node is always created, even when the multi-value id is unset.
        datasetNode.formula = new DatasetFormulaNode(dataSet.getMultiValueId());

        datasetNode.datesetFilterItems = new ArrayList<>(dataSet.getFilters().size());
        // This loop is the field-by-field inverse of getDataSetFilters and keeps the list order.
        for (DataSetFilter filter : dataSet.getFilters()) {
            DatasetFilterItemNode filterItemNode = new DatasetFilterItemNode();
            filterItemNode.setLeftParenthesis(filter.getLeftParenthesis());
            filterItemNode.setDimensionNumber(filter.getField());
            filterItemNode.setCondition(filter.getOperatorSymbol());
            filterItemNode.setValue(filter.getValue());
            filterItemNode.setRightParenthesis(filter.getRightParenthesis());
            filterItemNode.setLink(filter.getLogicalOperate());
            filterItemNode.setType(filter.getType());

            datasetNode.datesetFilterItems.add(filterItemNode);
        }

        datasetNode.varParams = new ArrayList<>(dataSet.getVariables().size());
        // 取数对象变量
        dataSet.getVariables().forEach((k, v) -> {
            DatasetVarParamNode varParamNode = new DatasetVarParamNode();
            varParamNode.number = k;
            varParamNode.defaultvalue = v;
            datasetNode.varParams.add(varParamNode);
        });

        // Single-member dimensions are emitted first and multi-member ones after them, so the node
        // order can differ from the node list that getDataSet read.
        datasetNode.dimParams = new ArrayList<>(dataSet.getDimCurParams().size() + dataSet.getDimCursParams().size());
        for (Map.Entry<String, String> dimMember : dataSet.getDimCurParams().entrySet()) {
            DatasetDimParamNode.DimParamMember member = new DatasetDimParamNode.DimParamMember();
            member.number = dimMember.getValue();
            // Single members keep range VALUE_10 here.
            member.range = RangeEnum.VALUE_10.getValue();
            // 解析附加范围后缀
            if (StringUtils.isNotEmpty(member.number) && member.number.contains(".")) {
                int index = member.number.lastIndexOf(".");
                String range = member.number.substring(index + 1);
                if (RangeEnum.getRangeByNumber(range) != null) {
                    member.number = member.number.substring(0, index);
                }
            }

            DatasetDimParamNode dimParamNode = new DatasetDimParamNode();
            // Each single-value entry becomes a Single node whose members list holds one element.
            dimParamNode.isDim = DatasetDimParamNode.IsDimEnum.Single.getType();
            dimParamNode.number = dimMember.getKey();
            dimParamNode.members = new ArrayList<>(1);
            dimParamNode.members.add(member);

            datasetNode.dimParams.add(dimParamNode);
        }

        // Each multi-member string is split at its last dot, the reverse of how
        // getDataSetDimParams joined it.
        for (Map.Entry<String, List<String>> dimMember : dataSet.getDimCursParams().entrySet()) {
            DatasetDimParamNode dimParamNode = new DatasetDimParamNode();
            dimParamNode.isDim = DatasetDimParamNode.IsDimEnum.Mutil.getType();
            dimParamNode.number = dimMember.getKey();
            List<String> members = dimMember.getValue();
            dimParamNode.members = new ArrayList<>(members.size());
            members.forEach(m -> {
                DatasetDimParamNode.DimParamMember member = new DatasetDimParamNode.DimParamMember();
                member.number = m;
                member.range = RangeEnum.VALUE_10.getValue();
                // 解析附加范围后缀
                int index = m.lastIndexOf(".");
                // An index of 0 or more requires a dot, and index > 0 also excludes a leading dot.
                // So a string with no dot, or one like ".X", keeps its whole text as the number,
                // with range VALUE_10.
                if (index > 0) {
                    String range = m.substring(index + 1).trim();
                    RangeEnum rangeEnum = RangeEnum.getRangeByNumber(range);
                    // A suffix is stripped only when it is a recognized range. Both parts are
                    // trimmed, and that range's value replaces VALUE_10.
                    if (rangeEnum != null) {
                        member.number = m.substring(0, index).trim();
                        member.range = rangeEnum.getValue();
                    }
                }

                dimParamNode.members.add(member);
            });

            datasetNode.dimParams.add(dimParamNode);
        }

        // Text parameters pass through unchanged, just as getDataSet copies them.
        datasetNode.textCurParams = dataSet.getTextCurParams();
        datasetNode.textCursParams = dataSet.getTextCursParams();
        return datasetNode;
    }


    /**
     * 构造数值格式信息
     *
     * @param dataFormatNode
     * @return
     */
    public static NumberFormat getNumberFormat(DataFormatNode dataFormatNode) {
        // A null node yields a NumberFormat with the DTO's defaults.
        NumberFormat numberFormat = new NumberFormat();

        if (dataFormatNode != null) {
            // The data type becomes 1, 2 or 3 through getDataType, with 1 for a null type.
            numberFormat.setDataType(getDataType(dataFormatNode.dataType));

            // The money unit is set only when a unit is present; its enum type string is parsed to
            // an int.
            if (dataFormatNode.unit != null) {
                numberFormat.setMoneyUnit(Integer.parseInt(dataFormatNode.unit.getType()));
            }

            numberFormat.setCurrencySymbol(dataFormatNode.currencysign);
            numberFormat.setDecimalCount(dataFormatNode.decimalPlace);
            numberFormat.setIsThousandth(dataFormatNode.thousandth);
        }

        return numberFormat;
    }


    /**
     * 构造中间对象层的数据格式属性
     *
     * @param numberFormat
     * @return
     */
    public static DataFormatNode getDataFormatNode(NumberFormat numberFormat) {
        // The format is always marked visible.
        DataFormatNode dataFormatNode = new DataFormatNode();
        dataFormatNode.visible = true;
        dataFormatNode.dataType = getDataType(numberFormat.getDataType());

        // The unit is looked up by the money unit's string form. getNumberFormat turns it back
        // into an int by parsing the unit's type string.
        dataFormatNode.unit = DataPatternEnum.getDataPatternByType(StringUtils.getStringValue(numberFormat.getMoneyUnit()));

        dataFormatNode.currencysign = numberFormat.getCurrencySymbol();
        dataFormatNode.decimalPlace = numberFormat.getDecimalCount();
        dataFormatNode.thousandth = numberFormat.getIsThousandth();

        return dataFormatNode;
    }


    /**
     * 数值类型转换 业务类型枚举->int
     *
     * @param dataTypeEnum
     * @return
     */
    public static int getDataType(DataFormatNode.DataTypeEnum dataTypeEnum) {
        // Number, Currency and Percent map to 1, 2 and 3; a null value or any other constant gives
        // 1.
        if (dataTypeEnum != null) {
            switch (dataTypeEnum) {
                case Number:
                    return 1;
                case Currency:
                    return 2;
                case Percent:
                    return 3;
            }
        }
        return 1;
    }

    /**
     * 数值类型转换 int->业务类型枚举
     *
     * @param dataType
     * @return
     */
    public static DataFormatNode.DataTypeEnum getDataType(int dataType) {
        // Codes outside 1 to 3 fall back to Number.
        switch (dataType) {
            case 1:
                return DataFormatNode.DataTypeEnum.Number;
            case 2:
                return DataFormatNode.DataTypeEnum.Currency;
            case 3:
                return DataFormatNode.DataTypeEnum.Percent;
        }
        return DataFormatNode.DataTypeEnum.Number;
    }


    /**
     * 列类型转换 业务类型枚举->int
     *
     * @param colTypeEnum
     * @return
     */
    public static int getTableColumnType(TableColumnNode.ColTypeEnum colTypeEnum) {
        // Text maps to 1 and Number to 2; a null value or any other constant gives 1.
        if (colTypeEnum != null) {
            switch (colTypeEnum) {
                case Text:
                    return 1;
                case Number:
                    return 2;
            }
        }
        return 1;
    }

    /**
     * 列类型转换 int->业务类型枚举
     *
     * @param columnType
     * @return
     */
    public static TableColumnNode.ColTypeEnum getTableColumnType(int columnType) {
        // Codes other than 1 and 2 give Text.
        switch (columnType) {
            case 1:
                return TableColumnNode.ColTypeEnum.Text;
            case 2:
                return TableColumnNode.ColTypeEnum.Number;
        }
        return TableColumnNode.ColTypeEnum.Text;
    }


    /**
     * 对象类型转换
     *
     * @param sortNode
     * @return
     */
    public static int getSortType(SortNode sortNode) {
        // A custom sort yields 0 when customValue is empty and 5 when it holds text, so custom
        // with "A,B" gives 5. A null node, a null type or an unlisted type gives 0.
        if (sortNode != null && sortNode.type != null) {
            switch (sortNode.type) {
                case custom:
                    return StringUtils.isEmpty(sortNode.customValue) ? 0 : 5;
                case NAME_ASC:
                    return 1;
                case NAME_DESC:
                    return 2;
                case MONEY_ASC:
                    return 3;
                case MONEY_DESC:
                    return 4;
            }
        }
        return 0;
    }


    /**
     * 对象类型转换
     *
     * @param sortType
     * @return
     */
    public static SortEnum getSortType(int sortType) {

        // Both 0 and 5 come back as custom, so whether customValue was empty cannot be told from
        // the code alone. Any value outside 0 to 5 also becomes custom.
        switch (sortType) {
            //0:自定义,无排序；1 名称升序; 2名称降序; 3金额升序; 4金额降序; 5:自定义,按逗号分隔成员编码
            case 0:
            case 5:
                return SortEnum.custom;

            case 1:
                return SortEnum.NAME_ASC;
            case 2:
                return SortEnum.NAME_DESC;
            case 3:
                return SortEnum.MONEY_ASC;
            case 4:
                return SortEnum.MONEY_DESC;

        }

        return SortEnum.custom;
    }


    /**
     * 对象类型转换
     *
     * @param unitEnum
     * @return
     */
    public static int getMoneyUnit(BCMSectionShareModule.StyleNode.UnitEnum unitEnum) {

        // Default through BILLION_YUAN map to 0 through 5 in the order listed; a null value or any
        // other constant gives 0.
        if (unitEnum != null) {
            switch (unitEnum) {
                case Default:
                    return 0;
                case YUAN:
                    return 1;
                case THOUSAND_YUAN:
                    return 2;
                case TEN_THOUSAND_YUAN:
                    return 3;
                case MILLION_YUAN:
                    return 4;
                case BILLION_YUAN:
                    return 5;
            }
        }

        return 0;
    }


    /**
     * 对象类型转换
     *
     * @param moneyUnit
     * @return
     */
    public static BCMSectionShareModule.StyleNode.UnitEnum getMoneyUnit(int moneyUnit) {

        // This is the inverse of the enum overload; any code outside 0 to 5 gives Default.
        switch (moneyUnit) {

            case 0:
                return BCMSectionShareModule.StyleNode.UnitEnum.Default;
            case 1:
                return BCMSectionShareModule.StyleNode.UnitEnum.YUAN;
            case 2:
                return BCMSectionShareModule.StyleNode.UnitEnum.THOUSAND_YUAN;
            case 3:

                return BCMSectionShareModule.StyleNode.UnitEnum.TEN_THOUSAND_YUAN;
            case 4:
                return BCMSectionShareModule.StyleNode.UnitEnum.MILLION_YUAN;

            case 5:
                return BCMSectionShareModule.StyleNode.UnitEnum.BILLION_YUAN;
        }
        return BCMSectionShareModule.StyleNode.UnitEnum.Default;
    }

    /**
     * 图表类型转换
     *
     * @param typeEnum 饼图(PIE)/ 圆环图(DOUGHNUT)
     * @return
     */
    public static ModuleEnum getChartModuleType(PieShareModule.TypeEnum typeEnum) {
        // Only PIE and DOUGHNUT are mapped; a null value or anything else gives ModuleEnum.PIE.
        if (typeEnum != null) {
            switch (typeEnum) {
                case PIE:
                    return ModuleEnum.PIE;
                case DOUGHNUT:
                    return ModuleEnum.DOUGHNUT;
            }
        }
        return ModuleEnum.PIE;
    }

    /**
     * 图表类型转换
     *
     * @param type 饼图(PIE)/ 圆环图(DOUGHNUT)
     * @return
     */
    public static PieShareModule.TypeEnum getChartModuleType(int type) {
        // The int is converted to its string form and looked up in ModuleEnum. A null result, or a
        // module other than PIE or DOUGHNUT, gives PIE.
        ModuleEnum typeEnum = ModuleEnum.getModuleByType(StringUtils.getStringValue(type));
        if (typeEnum != null) {
            switch (typeEnum) {
                case PIE:
                    return PieShareModule.TypeEnum.PIE;
                case DOUGHNUT:
                    return PieShareModule.TypeEnum.DOUGHNUT;
            }
        }
        return PieShareModule.TypeEnum.PIE;
    }

    /**
     * 图表类型转换
     *
     * @param typeEnum 折线图(LINE)/ 面积图(AREA)/ 柱状图(BAR)/ 排名柱状图（BAR_AREA）
     * @return
     */
    public static ModuleEnum getChartModuleType(LineShareModule.TypeEnum typeEnum, ModuleEnum defaultType) {
        // Each line-family type maps to its ModuleEnum; BAR becomes STACKED_COLUMNAR and BAR_AREA
        // becomes CLUSTERED_COLUMNAR. A null or unmapped type returns the caller's defaultType
        // unchanged.
        if (typeEnum != null) {
            switch (typeEnum) {
                case LINE:
                    return ModuleEnum.LINE;
                case AREA:
                    return ModuleEnum.AREA;
                case BAR:
                    // 堆叠柱状图
                    return ModuleEnum.STACKED_COLUMNAR;
                case BAR_AREA:
                    // 簇状柱形图
                    return ModuleEnum.CLUSTERED_COLUMNAR;
                case AREATA_BAR:
                    // 簇状条形图
                    return ModuleEnum.CLUSTERED_BAR;
                case STACKED_BAR:
                    // 堆叠条形图
                    return ModuleEnum.STACKED_BAR;
                case POLYLINE_STACK:
                    // 折线-堆叠柱形
                    return ModuleEnum.LINE_STACKED_COLUMNAR;
                case POLYLINE_AREA:
                    // 折线-簇形柱形
                    return ModuleEnum.LINE_CLUSTERED_COLUMNAR;
            }
        }
        return defaultType;
    }


    /**
     * 图表类型转换
     *
     * @param type 折线图(LINE)/ 面积图(AREA)/ 柱状图(BAR)/ 排名柱状图（BAR_AREA）
     * @return
     */
    public static LineShareModule.TypeEnum getChartModuleType(int type, LineShareModule.TypeEnum defaultType) {
        // This is the inverse of the enum overload and uses ModuleEnum's lookup by string type.
        // Unknown codes, or modules outside the line family, return the caller's defaultType.
        ModuleEnum typeEnum = ModuleEnum.getModuleByType(StringUtils.getStringValue(type));
        if (typeEnum != null) {
            switch (typeEnum) {
                case LINE:
                    return LineShareModule.TypeEnum.LINE;
                case AREA:
                    return LineShareModule.TypeEnum.AREA;
                case STACKED_COLUMNAR:
                    return LineShareModule.TypeEnum.BAR;
                case CLUSTERED_COLUMNAR:
                    return LineShareModule.TypeEnum.BAR_AREA;
                case CLUSTERED_BAR:
                    return LineShareModule.TypeEnum.AREATA_BAR;
                case STACKED_BAR:
                    return LineShareModule.TypeEnum.STACKED_BAR;
                case LINE_STACKED_COLUMNAR:
                    return LineShareModule.TypeEnum.POLYLINE_STACK;
                case LINE_CLUSTERED_COLUMNAR:
                    return LineShareModule.TypeEnum.POLYLINE_AREA;
            }
        }
        return defaultType;
    }

}
