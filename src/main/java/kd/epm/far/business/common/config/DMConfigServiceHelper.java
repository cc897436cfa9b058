/*
 * Reads and writes parameter settings by merging the definitions in ConfigsettingEnum (name,
 * description, default value, scope type) with rows stored in the fidm_configsetting entity. A
 * parameter of scope type "0" is global and is always stored and looked up under model id 0; a
 * parameter of type "1" needs a positive model id. getItemByNumber and getList build one display
 * map per parameter, filling enum defaults first and then overwriting them from a saved row if one
 * exists; getConfigName turns the value into display text. save validates the parameter in the
 * same way, then inserts or updates the row and writes an operation log inside one transaction.
 * The remaining methods open the edit form, supply combo options, rewrite an outdated global open
 * type, and parse the FIDM08 setting.
 */
package kd.epm.far.business.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.dto.ModuleCalcSetting;
import kd.epm.far.business.common.enums.ConfigsettingEnum;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.base.DisclosureLogHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.GlobalIdUtil;

/**
 * description: 参数配置管理帮助类
 */
public class DMConfigServiceHelper {

    /**
     * Used only by getModuleCalcSetting, to record a failure before it falls back to an empty
     * setting.
     */
    private static final Log log = LogFactory.getLog(DMConfigServiceHelper.class);

    /**
     * 根据参数编码获取全局的参数配置
     * @param number 参数编码
     * @return 参数值
     */
    public static String getValueByNumber(String number) {
        // Passes model id 0, so it suits global parameters; a type "1" number would fail the
        // positive-id check in getItemByNumber.
        Map<String,Object> item = DMConfigServiceHelper.getItemByNumber(0L,number);
        return item.get("config").toString();
    }

    /**
     * 根据参数编码获取全局参数的布尔值
     *
     * @param number 参数编码
     * @return 参数值，无法转换时为false
     */
    public static boolean getBoolByNumber( String number) {
        // The stored or default text is converted to a boolean, with false as the fallback when it
        // cannot be converted.
        return TypeUtils.convertValueToBool(DMConfigServiceHelper.getValueByNumber( number),
                false);
    }

    /**
     * 根据体系ID和编码获取参数配置
     * @param modelId 体系ID
     * @param number  参数编码
     * @return String 参数值
     */
    public static String getValueByNumber(Long modelId,String number) {
        // The caller's model id is used only for type "1" parameters; getItemByNumber replaces it
        // with 0 for global ones.
        Map<String,Object> item = DMConfigServiceHelper.getItemByNumber(modelId,number);
        return item.get("config").toString();
    }

    /**
     * 根据体系ID和编码获取参数值文本<br/>
     * @param modelId 体系ID
     * @param number 参数编码
     * @return 参数值文本
     */
    public static String getTextByNumber(Long modelId,String number) {
        Map<String,Object> item = DMConfigServiceHelper.getItemByNumber(modelId,number);
        // Returns the saved text, or the enum default (or "" when the default is null) when no row
        // is stored.
        return item.get("configtext").toString();
    }


    /**
     * @param modelId 参数作用域ID
     * @param number  参数编码
     * @return Map<String,Object>
     */
    public static Map<String, Object> getItemByNumber(Long modelId,String number) {
        Map<String,Object> setting = null;
        // Checks run in this order: empty number, then a number unknown to ConfigsettingEnum, then
        // the scope rule below.
        if (StringUtils.isEmpty(number)) {
            throw new KDBizException(ResManager.loadKDString("参数编码不能为空。","DMConfigServiceHelper_4","epm-far-business"));
        }

        ConfigsettingEnum enumData = ConfigsettingEnum.getByNumber(number);
        if(enumData == null) {
            throw new KDBizException(ResManager.loadKDString("参数编码不存在。","DMConfigServiceHelper_5","epm-far-business"));
        }

        // A scope type other than "0" or "1" passes the model id through unchanged.
        if(enumData.getParamType().equals("0")) {
            modelId = 0L ; //全局参数modelId统一设置为0
        }else if(enumData.getParamType().equals("1")) {
            if(modelId == null || modelId <= 0L) {
                throw new KDBizException(ResManager.loadKDString("体系不能为空。","DMConfigServiceHelper_6","epm-far-business"));
            }
        }
        String selectFields = "id,number,name,description,creator.name,createtime,modifier.name,modifytime,isenable,config,model.id,configtext";
        QFilter modelQt = new QFilter("model", "=",modelId);
        QFilter numberQt = new QFilter("number", "=",number);
        // The model and number pair identifies one row; save looks the pair up before inserting,
        // so it updates an existing row instead of adding a second one.
        DynamicObject dy = QueryServiceHelper.queryOne("fidm_configsetting", selectFields, new QFilter[]{modelQt,numberQt});
        // Every key is first filled from the enum, so callers get the same keys whether or not a
        // row exists; an id of 0 means nothing is saved yet.
        setting = new LinkedHashMap<>(2);
        setting.put("id", 0L);
        setting.put("number", enumData.getNumber());
        setting.put("name", enumData.getName());
        setting.put("config", enumData.getDefaultVal());
        // Computed from dy rather than from the map, so it already reflects the stored value even
        // though config is overwritten only below.
        setting.put("configname", getConfigName(enumData,dy));
        setting.put("description", enumData.getDesc());
        setting.put("modelid",modelId);
        // Without a saved row, creatorname holds the parameter name, creator and modifier hold the
        // current user name, and both times are the current time.
        setting.put("creatorname",enumData.getName());
        setting.put("createtime", TimeServiceHelper.now());
        setting.put("creator",RequestContext.get().getUserName());
        setting.put("modifier",RequestContext.get().getUserName());
        setting.put("modifytime", TimeServiceHelper.now());
        setting.put("isenable", "1");
        setting.put("configtext", enumData.getDefaultVal() == null ? "":enumData.getDefaultVal());

        // A saved row overrides only the value, text, enable flag and audit fields; number, name
        // and description always come from the enum.
        if(dy != null) {
            setting.put("id", dy.getLong("id"));
            setting.put("config", dy.getString("config"));
            setting.put("configtext", dy.getString("configtext"));
            setting.put("creatorname", dy.getString("creator.name"));
            setting.put("isenable", dy.getString("isenable"));
            setting.put("creator", dy.getString("creator.name"));
            setting.put("createtime", dy.getDate("createtime"));
            setting.put("modifier", dy.getString("modifier.name"));
            setting.put("modifytime", dy.getDate("modifytime"));
        }
        return setting;
    }


    /**
     * 根据体系ID获取参数列表
     *
     * @param modelId 参数作用域ID
     * @param appType 应用类型
     * @return 返回表单列表
     */
    public static List<Map<String, Object>> getList(Long modelId,String appType) {
        List<Map<String,Object>> list = new ArrayList<>(2);
        // A null or 0 model id selects the global parameters and any other id the model-scoped
        // ones, while the query below filters on modelId exactly as passed.
        String paramType = modelId != null && modelId != 0L ? "1":"0";
        List<ConfigsettingEnum> enumList = ConfigsettingEnum.getList(paramType,appType);

        String selectFields = "id,number,name,description,creator.name,createtime,modifier.name,modifytime,isenable,config,model.id,configtext";
        // One query loads every stored row for the model, and each enum entry is then matched in
        // memory instead of running one query per parameter.
        DynamicObjectCollection dbList = QueryServiceHelper.query("fidm_configsetting",
                selectFields, new QFilter("model", "=", modelId).toArray());

        List<String> notDisplays = getNotDisplayParams();
        for(ConfigsettingEnum enumData:enumList) {

            // Numbers from getNotDisplayParams, currently only FIDM02, are left out of the list.
            if(notDisplays.contains(enumData.getNumber())) {
                continue;
            }
            // Matches on number alone; if more than one row had the same number, findAny returns
            // one of them.
            DynamicObject dy = dbList.stream().filter(m-> {
                return m.getString("number").equals(enumData.getNumber());
            }).findAny().orElse(null);

            // Built the same way as in getItemByNumber, so the list entries and single items share
            // their keys and defaults.
            Map<String,Object> setting = new LinkedHashMap<>(2);
            setting.put("id", 0L);
            setting.put("number", enumData.getNumber());
            setting.put("name", enumData.getName());
            setting.put("config", enumData.getDefaultVal());
            setting.put("configname", getConfigName(enumData,dy));
            setting.put("description", enumData.getDesc());
            setting.put("modelid",modelId);
            setting.put("creatorname",enumData.getName());
            setting.put("createtime", TimeServiceHelper.now());
            setting.put("creator",RequestContext.get().getUserName());
            setting.put("modifier",RequestContext.get().getUserName());
            setting.put("modifytime", TimeServiceHelper.now());
            setting.put("isenable", "1");
            setting.put("configtext", enumData.getDefaultVal() == null ? "":enumData.getDefaultVal());

            if(dy != null) {
                setting.put("id", dy.getLong("id"));
                setting.put("config", dy.getString("config"));
                setting.put("configtext", dy.getString("configtext"));
                setting.put("creatorname", dy.getString("creator.name"));
                setting.put("isenable", dy.getString("isenable"));
                setting.put("creator", dy.getString("creator.name"));
                setting.put("createtime", dy.getDate("createtime"));
                setting.put("modifier", dy.getString("modifier.name"));
                setting.put("modifytime", dy.getDate("modifytime"));
            }
            list.add(setting);
        }
        return list;
    }

    /**
     * 获取不需要显示的参数设置编码列表
     * @return 参数编码列表
     */
    public static List<String> getNotDisplayParams(){
        // getList skips every number in this list.
        List<String> notDisplays = new ArrayList<>(100);
        notDisplays.add(ConfigsettingEnum.FIDM02.getNumber());
        return notDisplays;
    }

    /**
     * 获取参数配置名称
     * @param enumData 参数枚举对象
     * @param dy 已保存的配置数据
     * @return 配置显示名称
     */
    protected static String getConfigName(ConfigsettingEnum enumData,DynamicObject dy){
        // Fallback shown for a yes/no parameter whose value is neither "0" nor "1".
        String val = "-";
        // For FIDM01 the stored or default type is mapped to its OpenWordEnum name; a type not
        // found in OpenWordEnum is returned as it is.
        if(enumData == ConfigsettingEnum.FIDM01) {
            String type = dy== null?enumData.getDefaultVal():dy.getString("config");
            OpenWordEnum openWordEnum = OpenWordEnum.getByType(type);
            if(openWordEnum == null) {
                return type;
            }

            return openWordEnum.getName();
        }
        else if(enumData == ConfigsettingEnum.FIDM02 || enumData == ConfigsettingEnum.FIDM04
                || enumData == ConfigsettingEnum.FIDM08){ //FIDM02、FIDM04 和 FIDM08 只显示是否已设置
            // Only whether a row exists decides the text; the stored value itself is not
            // inspected.
            if(dy != null) {
                return ResManager.loadKDString("已设置","DMConfigServiceHelper_0","epm-far-business");
            }
            return ResManager.loadKDString("未设置","DMConfigServiceHelper_1","epm-far-business");
        }
        else if(enumData == ConfigsettingEnum.FIDM05) {
            // FIDM05 displays its raw stored value, or the enum default when nothing is saved.
            if(dy != null) {
                return dy.getString("config");
            }
            return enumData.getDefaultVal();
        }

        // Any other parameter is treated as a yes/no flag: for example a stored "1" gives "是", "0"
        // gives "否", and "2" gives "-".
        String type = dy == null ? enumData.getDefaultVal() : dy.getString("config");
        if(type.equals("0")) {
            return ResManager.loadKDString("否","DMConfigServiceHelper_2","epm-far-business");
        }else if(type.equals("1")) {
            return ResManager.loadKDString("是","DMConfigServiceHelper_3","epm-far-business");
        }
        return val;
    }

    /**
     * 获取参数项列表数据源
     * @param number 参数编码
     * @return List<ComboItem>
     */
    public static List<ComboItem> getConfigItem(String number){
        List<ComboItem> list = new ArrayList<>(2);
        // FIDM01 offers the document-open types; every other number gets the two options "否"/"0"
        // and "是"/"1", the same values getConfigName translates.
        if(ConfigsettingEnum.FIDM01.getNumber().equals(number)) {
            list = OpenWordEnum.getItems();
            // EPMCLIENT, WPS and WEBOFFICE are removed from the choices; repair likewise turns a
            // stored WPS or WEBOFFICE value into WEB.
            list = list.stream()
                    .filter(m-> !(OpenWordEnum.EPMCLIENT.getType().equals(m.getValue()) || OpenWordEnum.WPS.getType().equals(m.getValue())
                            || OpenWordEnum.WEBOFFICE.getType().equals(m.getValue()))).collect(Collectors.toList());
        }
        else{
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(ResManager.loadKDString("否","DMConfigServiceHelper_2","epm-far-business")));
            item.setValue("0");
            list.add(item);

            ComboItem item1 = new ComboItem();
            item1.setCaption(new LocaleString(ResManager.loadKDString("是","DMConfigServiceHelper_3","epm-far-business")));
            item1.setValue("1");
            list.add(item1);
        }
        return list;
    }

    /**
     * 打开参数编辑视图
     * @param view 当前单据视图
     * @param plugin 当前单据插件
     * @param modelId 参数作用域id
     * @param number  参数编码
     */
    public static void openEidtView(IFormView view, IFormPlugin plugin, Long modelId, String number){
        // An empty number returns without opening anything.
        if(StringUtils.isEmpty(number)){
            return;
        }
        Map<String,Object> params = new HashMap<>(2);
        // The model id and parameter number are passed as custom parameters, with the model id as
        // a string.
        params.put("modelId",modelId.toString());
        params.put("paramNumber",number);

        // Most parameters share the generic form; FIDM02, FIDM04, FIDM05 and FIDM08 each open a
        // dedicated form, matching the numbers that get special display text in getConfigName.
        String formId = "fidm_configsetting";

        if(ConfigsettingEnum.FIDM02.getNumber().equals(number)) {
            formId = "fidm_configsetting_fidm02";
        }else if (ConfigsettingEnum.FIDM04.getNumber().equals(number)) {
            formId = "fidm_configsetting_fidm04";
        }
        else if(ConfigsettingEnum.FIDM05.getNumber().equals(number)) {
            formId = "fidm_configsetting_fidm05";
        }
        else if(ConfigsettingEnum.FIDM08.getNumber().equals(number)) {
            formId = "fidm_configsetting_fidm08";
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(params);
        formShowParameter.setParentPageId(view.getPageId());
        formShowParameter.setCaption(ResManager.loadKDString("参数设置","DMConfigServiceHelper_10","epm-far-business"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The callback carries the plugin and the action id "fidm_configsetting", so the plugin
        // can recognise this form when it closes.
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "fidm_configsetting");
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }


    /**
     * @param modelId 体系ID
     * @param number 参数编码
     * @param configVal 参数值
     * @param configtext 参数值文本
     * @return 保存成功返回true
     */
    public static boolean save(Long modelId,String number,String configVal,String configtext) {
        // Uses the same validation and scope rule as getItemByNumber, so a value saved here is
        // found there under the same model id.
        if (StringUtils.isEmpty(number)) {
            throw new KDBizException(ResManager.loadKDString("参数编码不能为空。","DMConfigServiceHelper_4","epm-far-business"));
        }

        ConfigsettingEnum enumData = ConfigsettingEnum.getByNumber(number);
        if(enumData == null){
            throw new KDBizException(ResManager.loadKDString("参数编码不存在。","DMConfigServiceHelper_5","epm-far-business"));
        }

        if(enumData.getParamType().equals("0")) {
            modelId = 0L ; //全局参数modelId统一设置为0
        }else if(enumData.getParamType().equals("1")) {
            if(modelId == null || modelId <= 0L) {
                throw new KDBizException(ResManager.loadKDString("体系不能为空。","DMConfigServiceHelper_6","epm-far-business"));
            }
        }

        boolean isInsert = false ;
        QFilter modelQt = new QFilter("model", "=",modelId);
        QFilter numberQt = new QFilter("number", "=",number);
        // Loads the full row for the model and number; when none exists, a new row gets a global
        // id, the number, the enabled flag and the creator fields, and is inserted rather than
        // updated.
        DynamicObject dy = BusinessDataServiceHelper.loadSingle("fidm_configsetting",  new QFilter[]{modelQt,numberQt});
        if(dy == null) {
            dy = BusinessDataServiceHelper.newDynamicObject("fidm_configsetting");
            dy.set("id", GlobalIdUtil.genGlobalLongId());
            dy.set("number", enumData.getNumber());
            dy.set("isenable", "1");
            dy.set("creator", RequestContext.get().getCurrUserId());
            dy.set("createtime", TimeServiceHelper.now());
            isInsert = true ;
        }
        // Model, name, description and the modifier fields are refreshed on every save, so the
        // name and description follow the enum.
        dy.set("model",modelId);
        dy.set("name", enumData.getName());
        dy.set("description", enumData.getDesc());
        dy.set("modifier",RequestContext.get().getCurrUserId());
        dy.set("modifytime",TimeServiceHelper.now());

        // An empty value or text leaves the stored field unchanged, so neither can be cleared
        // through this method; repair relies on this when it passes "" as the text.
        if(!StringUtils.isEmpty(configVal)) {
            dy.set("config",configVal);
        }

        if (!StringUtils.isEmpty(configtext)) {
            dy.set("configtext",configtext);
        }

        // TX.required joins or starts a transaction around the save and the log write; any
        // exception marks it for rollback and is rethrown, so the method either returns true or
        // throws.
        try(TXHandle tx = TX.required()) {
            try {
                if(isInsert) {
                    SaveServiceHelper.save(new DynamicObject[]{dy});
                }else{
                    SaveServiceHelper.update(new DynamicObject[]{dy});
                }

                // The log records the value, or the text when the value is empty.
                String realVal = configVal;
                if(StringUtils.isEmpty(realVal)){
                    realVal = configtext;
                }
                DisclosureLogHelper.writeConfigLog(OperationResult.SUCCESS, OperationName.OPER, number,
                        realVal);

            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        }
        return true;
    }


    /**
     * 获取全局的打开文档方式配置
     */
    public static String getAndCheckOpenWordEnum(){
        // Returns the stored or default global FIDM01 value; nothing is checked here beyond the
        // lookup in getItemByNumber.
        String openType = DMConfigServiceHelper.getValueByNumber(0L,ConfigsettingEnum.FIDM01.getNumber());

        return openType;
    }

    /**
     * 将全局打开文档方式为WPS或WebOffice的配置改为Web方式
     */
    public static void repair(){
        String openType = DMConfigServiceHelper.getValueByNumber(0L,ConfigsettingEnum.FIDM01.getNumber());
        // 打开文档方式为wps/webOffice时改存为web
        if(openType.equals(OpenWordEnum.WPS.getType()) || openType.equals(OpenWordEnum.WEBOFFICE.getType())){
            // Only the value changes to WEB; passing an empty text keeps any stored text.
            save(0L,ConfigsettingEnum.FIDM01.getNumber(),OpenWordEnum.WEB.getType(),"");
        }
    }

    /**
     * Parses the global FIDM08 text as JSON into a ModuleCalcSetting; empty text gives a new
     * default object, and any exception during lookup or parsing is logged and also yields a new
     * default object, so callers never see an exception from here.
     */
    public static ModuleCalcSetting getModuleCalcSetting(){
        try {
            ModuleCalcSetting moduleCalcSetting = new ModuleCalcSetting();
            Map<String, Object> item = getItemByNumber(0L, ConfigsettingEnum.FIDM08.getNumber());
            if (item != null) {
                // The text comes from the saved row, or is the enum default or "" when nothing is
                // saved.
                String configtext = item.get("configtext").toString();
                if(!kd.bos.dataentity.utils.StringUtils.isEmpty(configtext)){
                    moduleCalcSetting = DisclosureJsonHelper.convert(configtext, ModuleCalcSetting.class);
                }
            }
            return moduleCalcSetting;
        }catch(Exception ex){
            log.error("fidm getModuleCalcSetting fail",ex);
            return new ModuleCalcSetting();
        }
    }
}
