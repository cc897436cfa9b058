package kd.epm.far.business.common.enums;

/**
 * Kinds of stored word JSON content, keyed by the codes "1" to "4".
 */
public enum WordDataType {

    /**
     * 报告结果
     */
    ReportResultJson("1"),

    /**
     * 章节页面内容
     */
    ChapterPreviewJson("2"),

    /**
     * 章节设计
     */
    ChapterDeginJson("3"),

    /**
     * 初始化模版内容
     */
    ModuleReset("4")
    ;

    private WordDataType(String type) {
        this.type = type;
    }

    /**
     * Finds the value with the given type, or null if none matches.
     */
    public static WordDataType getByType(String type) {
        // A null type also gives null, since no code equals null.
        for (WordDataType value : values()) {
            if (value.getType().equals(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Getter method for property <tt>type</tt>.
     *
     * @return property value of type
     */
    public String getType() {
        return type;
    }

    private final String type;
}
