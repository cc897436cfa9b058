/*
 * Shared string constants and two enums used as keys and codes. Form code and JSON payloads
 * exchanged with the page use these strings as keys. The key values must match exactly on both
 * sides, so changing a value changes the wire format. PropsDataType lists the kinds of data sent
 * to the page, and CallBackType lists the events the page calls back with. DisclosureFormHelper
 * reads APPID and FormInputParams.
 */
package kd.epm.far.business.fidm.base;

public class DisclosureConstants {

    /**
     * Keys are case-sensitive strings. KEY_DATA, RETURN_DATA_NAME and ECHARTS_DATA_NAME all hold
     * the same text "data", so they cannot be told apart once written into a map.
     */
    public static final String KEY_DATATYPE = "dataType";
    public static final String KEY_PAGECONFIG = "pageConfig";
    public static final String KEY_Template = "template";
    public static final String KEY_CHAPTER = "chapter";
    public static final String KEY_REPORT = "report";
    public static final String KEY_MODEL = "model";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_I18N = "i18n";
    public static final String KEY_DESIGNMODE = "designMode";
    public static final String KEY_DATA = "data";
    public static final String KEY_GBVARLIST = "gbVarList";
    public static final String KEY_LOCALVARLIST = "localVarList";
    public static final String KEY_GBDATASETLIST = "gbDatasetList";
    public static final String KEY_LOCALDATASETLIST = "localDatasetList";
    public static final String KEY_ITEMLIST = "itemList";
    public static final String KEY_BOOKMARKLIST = "bookmarkList";
    public static final String KEY_DIMLIST = "dimList";
    public static final String KEY_MODULELIST = "moduleList";
    public static final String KEY_PRIMARYKEY = "primaryKey";
    /**
     * Only a single character, so it must not be reused for another entry in the same payload.
     */
    public static final String KEY_TIME = "t";
    public static final String KEY_ISRESET = "isReset";
    public static final String KEY_GPT = "gpt";
    public static final String KEY_ERROR = "error";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_AYNCFILEURL = "ayncFileUrl";
    public static final String KEY_WEBSOCKET = "websocket";
    public static final String KEY_USER = "user";

    /**
     * resetAppId in DisclosureFormHelper writes this value onto a view's show parameter.
     */
    public static final String APPID = "fidm";
    public static final String TOC_CONTENTS = "Table of Contents";

    public static final String DATARESULT = "dataResult";
    /**
     * Result codes are strings, so compare them with equals; "0000" and "0001" would lose their
     * leading zeros if parsed as numbers.
     */
    public static final String SUCCESSCODE = "0000";
    public static final String FAILCODE = "0001";

    /**
     * DisclosureFormHelper stores a form's JSON input under this custom-parameter key and reads it
     * back from the same key. Both sides must use this constant for the round trip to work.
     */
    public static final String FormInputParams = "inputEnityParam";
    /**
     * The value equals the constant's own name, unlike FormInputParams, whose value differs from
     * its name.
     */
    public static final String FormUnitTestParams = "FormUnitTestParams";

    // echarts配置项名称
    public static String RETURN_DATA_NAME = "data";
    /**
     * These echarts names and RETURN_DATA_NAME are not final. Any assignment to them at runtime
     * changes the value seen by every class that reads them afterwards.
     */
    public static String ECHARTS_SERIES_NAME = "series";
    public static String ECHARTS_XAXIS_NAME = "xAxis";
    public static String ECHARTS_NAME_NAME = "name";
    public static String ECHARTS_TYPE_NAME = "type";
    public static String ECHARTS_DATA_NAME = "data";

    public static final String ISSINGLEREPORTCHAPTER = "isSingleReportChapter";

    /**
     * Callers that send or compare these constants by name() or ordinal() will see different
     * values if a constant is renamed or the order is changed.
     */
    public enum PropsDataType {
        /*初始化页面报表和模型等数据*/
        DATA_INIT,
        /*提供保存报表和模型*/
        DATA_SAVE,
        /*清除当前页面缓存数据*/
        DATA_CLEAR,
        /*获取预览报表和模版对应的数据*/
        DATA_PREVIEW,
        /*获取预览对应章节的数据*/
        DATA_PREVIEW_CHAPTER,
        /*获取新增item的id*/
        DATA_GETITEMID_RESULT,
        /*刷新全局或者本地变量数据*/
        DATA_VAR_REFRESH,
        /*刷新数据集数据*/
        DATA_DS_REFRESH,
        /*新增或编辑变量，获取数据集F7选择数据*/
        DATA_DS_F7_RESULT,
        /*新增或编辑变量，刷新数据集筛选数据*/
        DATA_DS_FILTER_RESULT,
        /*编辑数据集，数据集批量编辑返回计算指标列表数据*/
        DATA_DATASET_FORMULA_RESULT,
        /*新增或编辑变量，获取字段列表*/
        DATA_DS_LIST,
        /*获取数据集详情对象， 用于F7 显示*/
        DATA_DS_DETAIL,
        /*新增或编辑变量，获取维度成员选择数据*/
        DATA_DIM_F7_RESULT,
        /*新增或编辑变量，获取维度成员级别类型数据*/
        DATA_DIM_MEMBER_LIST,
        /*刷新动态生成模块列表和设置数据*/
        DATA_MODULE_REFRESH,
        /*新增模块，获取树节点*/
        DATA_MODULE_ADDITEM_RESULT,
        /*新增模块，获取树节点*/
        DATA_ADDITEM_RESULT,
        /*前端提示信息*/
        DATA_INFO,
        /*前端错误消息*/
        DATA_ERROR,
        /*报表切换与编辑验证*/
        DATA_DOCUMENT_CHANGED,

        DATA_MIDDLE,
        /*前端打开文件*/
        DATA_OPENDOC,
        /*前端重置按钮状态*/
        DATA_MODULEDATARESET,

        DATA_UPLOAD_IMAGE,

        /*前台调用结果*/
        DATA_AI_USER_COMMAND,


        DATA_CHAPTER_TREE,

        DATA_VALIDATION_SHOW,

        DATA_VALIDATION_RESERT_RESULT
    }

    /**
     * Event kinds for callbacks from the page. Renaming or reordering these changes name() and
     * ordinal() in the same way as for PropsDataType.
     */
    public enum CallBackType {
        /*保存触发事件*/
        EVENT_SAVE,
        /*获取范围itemId*/
        EVENT_GETITEMID,
        /*变量列表新增变量*/
        EVENT_VAR_ADD,
        /*变量列表删除变量*/
        EVENT_VAR_DELETE,
        /*变量列表编辑变量*/
        EVENT_VAR_EDIT,
        /*数据集列表新增数据集*/
        EVENT_DS_ADD,
        /*数据集列表删除数据集*/
        EVENT_DS_DELETE,
        /*数据集列表编辑数据集*/
        EVENT_DS_EDIT,
        /*数据集F7选择数据*/
        EVENT_DS_F7,
        /*数据集F7筛选数据*/
        EVENT_DS_FILTER,
        /*编辑数据集预览弹框*/
        EVENT_DATASET_VIEW,
        /*编辑数据集计算指标 单个/批量编辑*/
        EVENT_DATASET_FORMULA,
        /*获取单个数据集字段列表*/
        EVENT_DS_LIST,
        /*获取数据集详情*/
        EVENT_DS_DETAIL,
        /*维度F7选择成员数据*/
        EVENT_DIM_F7,
        /*维度获取成员级次列表*/
        EVENT_DIM_MEMBER_LIST,
        /*报表模板从右到左操作，刷新模块数据*/
        EVENT_MODULE_SAVE,
        /*报表模板新增模块，父节点点击新增，刷新树*/
        EVENT_MODULE_ADDITEM,
        /*报表模板重命名*/
        EVENT_MODULE_CHANGENAME,
        /*报表模板新增模块删除*/
        EVENT_MODULE_DELETE,
        /*触发变量书签聚焦获取光标*/
        EVENT_FOCUS_BOOKMARK,

        /*回写文档状态*/
        EVENT_DOCUMENT_CHANGED,

        EVENT_MODULEDATARESET,

        EVENT_UPLOAD_IMAGE,

        /*前台调用*/
        EVENT_AI_USER_COMMAND,
        /*前台调用*/
        EVENT_AI_USER_AGREEMENT,

        /*新增章节*/
        EVENT_CHAPTER_ADD,
        /*编辑*/
        EVENT_CHAPTER_EDIT,
        //删除
        EVENT_CHAPTER_DELETE,
        //共享
        EVENT_CHAPTER_SHARE,
        //移动
        EVENT_CHAPTER_MOVE,
        //切换
        EVENT_CHAPTER_SWITCH,
        //切换章节报表
        EVENT_REPORT_CHAPTER_SWITCH,
        //前端发送socket消息到后台
        EVENT_WORD_SOCKET_MSG,

        EVENT_VALIDATION_RESET,

        EVENT_EXIT
    }

}
