/*
 * Catalogs the report component kinds, such as data points, charts, tables, report slices, table
 * of contents and AI content. Each kind has a numeric type code, a lowercase number key, the
 * dataset types it accepts, a form id and a scope. The lookup helpers translate a type code or
 * number key into a constant, or test whether one exists. Both lookups fall back to PIE when
 * nothing matches, while the contain checks return false. getNumberByType converts a type code
 * into its number key and returns unknown input unchanged.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum ModuleEnum {

    /**
     * 数据点
     */
    VAR(new MultiLangEnumBridge("数据点", "ModuleEnum_0", "epm-far-business"), "1", "data", new String[]{"1", "3"}, "", "1"),
    /**
     * 堆积柱状图
     */
    STACKED_COLUMNAR(new MultiLangEnumBridge("堆积柱状图", "ModuleEnum_2", "epm-far-business"), "2", "stackedcolumnar", new String[]{"2"}, "fidm_columnar", "1"),

    /**
     * 饼图
     */
    PIE(new MultiLangEnumBridge("饼图", "ModuleEnum_3", "epm-far-business"), "3", "pie", new String[]{"2"}, "fidm_pie", "1"),

    /**
     * 堆积条形图
     */
    STACKED_BAR(new MultiLangEnumBridge("堆积条形图", "ModuleEnum_4", "epm-far-business"), "4", "stackedbar", new String[]{"2"}, "fidm_columnar", "1"),

    /**
     * 簇状条形图
     */
    CLUSTERED_BAR(new MultiLangEnumBridge("簇状条形图", "ModuleEnum_5", "epm-far-business"), "5", "clusteredbar", new String[]{"2"}, "fidm_columnar", "1"),

    /**
     * 簇状柱状图
     */
    CLUSTERED_COLUMNAR(new MultiLangEnumBridge("簇状柱状图", "ModuleEnum_6", "epm-far-business"), "6", "clusteredcolumnar", new String[]{"2"}, "fidm_columnar", "1"),

    /**
     * 折线图
     */
    LINE(new MultiLangEnumBridge("折线图", "ModuleEnum_7", "epm-far-business"), "7", "line", new String[]{"2"}, "fidm_columnar", "1"),

    /**
     * 环形图
     */
    DOUGHNUT(new MultiLangEnumBridge("环形图", "ModuleEnum_8", "epm-far-business"), "8", "doughnut", new String[]{"2"}, "fidm_pie", "1"),

    /**
     * 堆积面积图
     */
    AREA(new MultiLangEnumBridge("堆积面积图", "ModuleEnum_9", "epm-far-business"), "9", "area", new String[]{"2"}, "fidm_columnar", "1"),

    /**
     * 报表切片
     */
    REPORT_SECTION(new MultiLangEnumBridge("报表切片", "ModuleEnum_10", "epm-far-business"), "10", "report_section", new String[]{"2"}, "", "1"),

    /**
     * 目录
     */
    TOC(new MultiLangEnumBridge("目录", "ModuleEnum_11", "epm-far-business"), "11", "toc", new String[]{"1"}, "", "1"),
    /**
     * 折线堆积柱状图
     */
    LINE_STACKED_COLUMNAR(new MultiLangEnumBridge("折线堆积柱状图", "ModuleEnum_12", "epm-far-business"), "12", "linestackedcloumnar", new String[]{"2"}, "fidm_linecolumnar", "1"),
    /**
     * 折线簇状柱状图
     */
    LINE_CLUSTERED_COLUMNAR(new MultiLangEnumBridge("折线簇状柱状图", "ModuleEnum_13", "epm-far-business"), "13", "lineclusteredcolumnar", new String[]{"2"}, "fidm_linecolumnar", "1"),
    /**
     * 表格
     */
    TABLE(new MultiLangEnumBridge("表格", "ModuleEnum_14", "epm-far-business"), "14", "table", new String[]{"2"}, "fidm_table", "1"),

    /**
     * 编报信息
     */
    REPORT_INFO(new MultiLangEnumBridge("编报信息", "ModuleEnum_15", "epm-far-business"), "15", "report_info", new String[]{"1"}, "fidm_report_info", "1"),
    /**
     * 预算报表切片
     */
    EB_REPORT_SECTION(new MultiLangEnumBridge("预算报表切片", "ModuleEnum_16", "epm-far-business"), "16", "eb_report_section", new String[]{"2"}, "", "1"),
    /**
     * AI生成内容
     */
    AI(new MultiLangEnumBridge("AI生成内容", "ModuleEnum_17", "epm-far-business"), "17", "ai", new String[]{"1", "2", "3"}, "", "1"),
    /**
     * 管报报表切片
     */
    EMR_REPORT_SECTION(new MultiLangEnumBridge("管报报表切片", "ModuleEnum_18", "epm-far-business"), "18", "emr_report_section", new String[]{"2"}, "", "1"),
    ;

    /**
     * Numeric code "1" to "18", one per constant; lookups by type trim the input before comparing.
     */
    private final String type;
    /**
     * Lowercase key such as "pie" or "table", matched exactly and without trimming.
     */
    private final String number;
    private final MultiLangEnumBridge bridge;
    /**
     * Dataset type codes this component accepts: most charts and slices take only "2", VAR takes
     * "1" and "3", TOC and REPORT_INFO take "1", and AI takes all three.
     */
    private final String[] datasetTypes;
    /**
     * Form id used by chart and table components; several constants, such as VAR and TOC, leave it
     * empty.
     */
    private final String formId;
    /**
     * 组件内容 使用场景
     */
    private final String scope;

    /**
     * Parameters arrive in the order bridge, type, number, datasetTypes, formId, scope, which
     * differs from the field order; a new constant must follow the parameter order.
     */
    private ModuleEnum(MultiLangEnumBridge bridge, String type, String number, String[] datasetTypes, String formId, String scope) {
        this.type = type;
        this.bridge = bridge;
        this.number = number;
        this.datasetTypes = datasetTypes;
        this.formId = formId;
        this.scope = scope;
    }

    /**
     * Trims the argument, so " 7 " finds LINE; a null argument throws NullPointerException from
     * trim. An unmatched code yields PIE rather than null, so a miss looks the same as a real pie
     * chart.
     */
    public static ModuleEnum getModuleByType(String type) {
        for (ModuleEnum value : ModuleEnum.values()) {
            if (value.getType().equals(type.trim())) {
                return value;
            }
        }
        return PIE;
    }
    /**
     * Compares without trimming; a null or unknown number, such as "Pie", falls back to PIE.
     */
    public static ModuleEnum getModuleByNumber(String number) {
        for (ModuleEnum value : ModuleEnum.values()) {
            if (value.getNumber().equals(number)) {
                return value;
            }
        }
        return PIE;
    }
    /**
     * Exact, untrimmed match on the number key; null gives false.
     */
    public static Boolean containNumber(String number) {
        boolean flag=false;
        for (ModuleEnum value : ModuleEnum.values()) {
            if (value.getNumber().equals(number)) {
                flag=true;
                break;
            }
        }
        return flag;
    }
    public static Boolean containsType(String type) {
        // Null becomes an empty string and other input is trimmed; since no code is empty, null
        // and blank input give false.
        type=type==null?"":type.trim();
        boolean flag=false;
        for (ModuleEnum value : ModuleEnum.values()) {
            if (value.getType().equals(type)) {
                flag=true;
                break;
            }
        }
        return flag;
    }

    /**
     * Getter method for property <tt>name</tt>.
     *
     * @return property value of name
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Getter method for property <tt>type</tt>.
     *
     * @return property value of type
     */
    public String getType() {
        return type;
    }

    /**
     * Getter method for property <tt>number</tt>.
     *
     * @return property value of number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Getter method for property <tt>datasetTypes</tt>.
     *
     * @return property value of datasetTypes
     */
    public String[] getDatasetTypes() {
        // Returns the constant's own array rather than a copy, so every caller shares it.
        return datasetTypes;
    }

    /**
     * Getter method for property <tt>formId</tt>.
     *
     * @return property value of formId
     */
    public String getFormId() {
        return formId;
    }

    /**
     * Getter method for property <tt>scope</tt>.
     *
     * @return property value of scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * Trims only for matching: "7" or " 7 " give "line". A miss returns the argument untouched,
     * e.g. "99" stays "99" and " x " keeps its spaces; null throws NullPointerException.
     */
    public static String getNumberByType(String type) {
        for (ModuleEnum value : ModuleEnum.values()) {
            if (value.getType().equals(type.trim())) {
                return value.getNumber();
            }
        }
        return type;
    }
}
