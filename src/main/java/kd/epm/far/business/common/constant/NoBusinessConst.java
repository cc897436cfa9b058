/*
 * Gathers shared string keys, separators and small literal values in one non-instantiable holder
 * so that pages and data-set code look up fields and parameters by the same spellings. The values
 * are plain literals, and several pairs differ only in letter case or are identical, so the
 * constant chosen decides the exact key that is matched.
 */
package kd.epm.far.business.common.constant;

/**
 * 业模不耦合常用变量，慎用
 */
public class NoBusinessConst {

    // id
    public static final String ID = "id";
    // parentid
    public static final String PARENTID = "parentid";
    // parent
    public static final String PARENT = "parent";
    // 章节id
    public static final String CHAPTERID = "chapterid";
    // name
    public static final String NAME = "name";
    // number
    public static final String NUMBER = "number";
    // simplename
    public static final String SIMPLE_NAME = "simplename";
    // 扩展
    public static final String EXTEND = "extend";
    /**
     * CUR, CURS and VAR are matched against a parameter's type in FarDataSet: CUR gives a single
     * member, CURS a comma-separated member list, and VAR a variable value.
     */
    public static final String CUR = "cur";
    public static final String CURS = "curs";
    public static final String VAR = "var";
    public static final String MODEL = "model";
    // root
    public static final String ROOT = "root";
    // 序号
    public static final String SEQUENCE = "sequence";
    // year
    public static final String YEAR = "year";
    // period
    public static final String PERIOD = "period";
    /**
     * Holds the lowercase key "range"; RANGENAME further down is a separate key.
     */
    public static final String RANGE = "range";
    // scenario
    public static final String SCENE = "scenario";
    // entity
    public static final String ENTITY = "entity";
    public static final String CURRENCY = "currency";
    // model
    public static final String MODEL_ID = "model.id";
    //dmmodel
    public static final String DMMODEL = "dmmodel";
    // bizModelId
    public static final String BIZMODEL_ID = "bizModelId";
    /**
     * Uses an underscore, unlike the dotted MODEL_ID path above, so the two keys are not
     * interchangeable.
     */
    public static final String DMMODEL_ID = "dmmodel_id";
    // modelId
    public static final String MODELUPID = "modelId";
    /**
     * Differs from MODELUPID only in case, and a case-sensitive map or JSON lookup treats them as
     * two keys.
     */
    public static final String MODELLOWID = "modelid";
    // modelType
    public static final String MODELTYPE = "modeltype";
    // dimension
    public static final String DIMENSION = "dimension";
    // creator
    public static final String CREATOR = "creator";
    // createDate
    public static final String CREATEDATE = "createdate";
    // createTime
    public static final String CREATETIME = "createtime";
    // modifier
    public static final String MODIFIER = "modifier";
    // modifyDate
    public static final String MODIFYDATE = "modifydate";
    // modifyTime
    public static final String MODIFYTIME = "modifytime";
    // 修改数据
    public static final String MODIFYVALUE = "modifyvalue";
    public static final String VALUETYPE = "valuetype";
    // key
    public static final String OPERATE_KEY = "key";
    public static final String MODULE = "module";
    // dataset
    public static final String DATASET = "dataset";
    public static final String DATASET_ID = "dataset_id";
    public static final String DATASET_TYPE = "dataset_type";
    // variable
    public static final String VARIABLE = "variable";
    public static final String ENTRYENTITY = "entryentity";
    // defaultvalue
    public static final String DEFAULTVALUE = "defaultvalue";
    // dimmembertype
    public static final String DIMMEMBERTYPE = "dimmembertype";
    // member
    public static final String MEMBER = "member";
    // members
    public static final String MEMBERS = "members";
    /**
     * These mixed-case keys are kept exactly as written, and plain Java string comparison against
     * them is case-sensitive.
     */
    public static final String SHORTNUMBER = "shortNumber";
    public static final String SHOW_NAME = "showName";
    public static final String CAN_EDIT = "canEdit";
    public static final String ENTITY_NAME = "entityName";
    public static final String SHOWNUMBER = "shownumber";
    public static final String BTNOK = "btnok";
    public static final String MEMBERNAME = "membername";
    public static final String MEMBERNUM = "membernum";
    //左花括号
    public static final String LEFT_BRACKET = "{";
    //右花括号
    public static final String RIGHT_BRACKET = "}";
    /**
     * Single-character separators; DROP holds a period and SPECIAL_SYMBOLS holds the at sign.
     */
    public static final String SEMICOLON = ";";
    public static final String COMMA = ",";
    public static final String DROP = ".";
    public static final String DOLLAR = "$";
    public static final String SPECIAL_SYMBOLS = "@";
    // msg
    public static final String MSG = "msg";
    // error
    public static final String ERROR = "error";
    // data
    public static final String DATA = "data";
    // item
    public static final String ITEM = "item";
    public static final String MEMBER_MODEL = "membermodel";
    /**
     * Spelled MODIFIOR as it stands, a different key from MODIFIER ("modifier").
     */
    public static final String MODIFIOR = "modifior";
    public static final String DIM_ID = "dimid";
    public static final String DIM_VOS = "dimVos";
    /**
     * Has the same value as BTNOK, so either constant matches the same control key.
     */
    public static final String BTN_OK = "btnok";
    public static final String MEMBER_ID = "memberid";

    public static final String FORMULA_TYPE = "formulatype";
    public static final String TEXT = "text";
    /**
     * MONEY is uppercase "FMONEY" and FMONEY is lowercase "fmoney"; they are distinct strings.
     */
    public static final String MONEY = "FMONEY";
    public static final String FMONEY = "fmoney";
    public static final String TYPE = "type";
    public static final String DSEQ = "dseq";
    public static final String RANGENAME = "rangename";
    public static final String LABEL = "label";
    public static final String ENABLE = "enable";

    /**
     * ONE and TWO are string digits, so they are compared with equals against string values, not
     * against numbers.
     */
    public static final String ONE = "1";

    public static final String TWO = "2";

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * fields.
     */
    private NoBusinessConst() {

    }
}
