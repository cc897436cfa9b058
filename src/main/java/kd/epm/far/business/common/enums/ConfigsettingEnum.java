/*
 * Declares the configurable parameters, each with a code, a localized name and description, a
 * parameter type, a default value as text and an owning app number. getByNumber looks up one
 * parameter by its code. getList selects the parameters of one type that belong to a given app or
 * have no app, so an app's settings list comes from filtering these constants.
 */
package kd.epm.far.business.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

import org.apache.commons.lang.StringUtils;

public enum ConfigsettingEnum {

    /**
     * Type "0" and default "3"; the default is kept as a plain string, and callers parse it as
     * needed.
     */
    FIDM01("FIDM01", new MultiLangEnumBridge("文件编辑方式","ConfigsettingEnum_FIDM01","epm-far-business"),
            "0","3",new MultiLangEnumBridge("该参数可切换在线文档编辑方式，默认使用在线版本，也可选择其它对接方式，如金山WPS客户端，请注意不同对接方式切换时，原文档内容可能会存在样式显示不一致情况。","ConfigsettingEnum_FIDM01_Desc","epm-far-business"),
            ApplicationTypeEnum.FIDM.appnum),
    /**
     * Empty default: no initial value is supplied for this parameter.
     */
    FIDM02("FIDM02",new MultiLangEnumBridge("金山WPS在线版对接配置","ConfigsettingEnum_FIDM02","epm-far-business"),
            "0","",new MultiLangEnumBridge("金山WPS在线版对接中授权参数及文档中台服务地址相关配置","ConfigsettingEnum_FIDM02_Desc","epm-far-business"),
            ApplicationTypeEnum.FIDM.appnum),
    FIDM03("FIDM03",new MultiLangEnumBridge("是否启用披露管理AI能力","ConfigsettingEnum_FIDM03","epm-far-business"),
            "0","0",new MultiLangEnumBridge("启用后披露管理才可以使用AI能力。","ConfigsettingEnum_FIDM03_Desc","epm-far-business"),
            ApplicationTypeEnum.FIDM.appnum),
            /**
             * The default is a JSON object text with three keys, each mapped to a code. Callers
             * must parse it, since this enum stores only the raw string.
             */
            FIDM04("FIDM04",new MultiLangEnumBridge("披露报告相关AI能力设置","ConfigsettingEnum_FIDM04","epm-far-business"),
                    "0","{\"gpttext\":\"prompt-2509087FCEA708\",\"gptmodule\":\"prompt-250908889FE724\",\"aimodule\":\"prompt-250908D30F72DE\"}",new MultiLangEnumBridge("建议输入AI服务云中预置的相应提示词、智能体、任务流等AI能力的编码。使用预置将校验业务分组许可，不校验AI服务云许可；如输入新增的编码而非预置的编码，将校验AI服务云相应许可。","ConfigsettingEnum_FIDM04_Desc","epm-far-business"),
                    ApplicationTypeEnum.FIDM.appnum),
            /**
             * Its app is "", so getList returns it for any appType once the parameter type
             * matches.
             */
            FIDM05("FIDM05",new MultiLangEnumBridge("数据集取数最大条数限制","ConfigsettingEnum_FIDM05","epm-far-business"),
                    "0","50000",new MultiLangEnumBridge("数据集取数最大数量限制，默认为50000条。可基于现场的场景与服务器能力增加，不建议一次性取过多数据。","ConfigsettingEnum_FIDM05_Desc","epm-far-business"),
                    ""),
    FIDM06("FIDM06",new MultiLangEnumBridge("启用协同编辑方式","ConfigsettingEnum_FIDM06","epm-far-business"),
            "0","0",new MultiLangEnumBridge("当参数值为“否”时，关闭协同编辑方式；当参数值为“是”时，开启协同编辑方式，允许多人同时对同一报告章节进行编辑。","ConfigsettingEnum_FIDM06_Desc","epm-far-business"),
            ApplicationTypeEnum.FIDM.appnum),
    FIDM07("FIDM07",new MultiLangEnumBridge("限制通过链接直接打开页面","ConfigsettingEnum_FIDM07","epm-far-business"),
            "0","0",new MultiLangEnumBridge("当参数为“否”时，不启用限制，可以通过链接直接打开页面；当参数为”是”时，启用限制，禁止通过链接直接打开页面。","ConfigsettingEnum_FIDM07_Desc","epm-far-business"),
            ApplicationTypeEnum.FIDM.appnum),
            FIDM08("FIDM08",new MultiLangEnumBridge("组件计算","ConfigsettingEnum_FIDM08","epm-far-business"),
                    "0","",new MultiLangEnumBridge("模板预览或者生成报告时，涉及组件计算业务的相关配置，如并行计算数量等。","ConfigsettingEnum_FIDM08_Desc","epm-far-business"),
                    ApplicationTypeEnum.FIDM.appnum),
            ;

    private final String number;
    private final  MultiLangEnumBridge nameBridge;
    /**
     * Every constant declared here uses "0".
     */
    private final String paramType;//参数类型
    private final String defaultVal;//默认参数值
    private final  MultiLangEnumBridge descBridge;
    private final String app;

    ConfigsettingEnum(String number, MultiLangEnumBridge name, String paramType, String defaultVal, MultiLangEnumBridge desc, String app) {
        this.number = number;
        this.nameBridge = name;
        this.paramType = paramType;
        this.defaultVal = defaultVal;
        this.descBridge = desc;
        this.app = app;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return nameBridge.loadKDString();
    }

    public String getParamType() {
        return paramType;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public String getDesc() {
        return descBridge.loadKDString();
    }

    public String getApp() {
        return app;
    }

    /**
     * The code is trimmed before comparing. An unknown code returns null, unlike ComeFromEnum's
     * fallback, so callers must check for it. A null code throws NullPointerException.
     */
    public static ConfigsettingEnum getByNumber(String number) {
        for (ConfigsettingEnum value : ConfigsettingEnum.values()) {
            if (value.getNumber().equals(number.trim())) {
                return value;
            }
        }
        return null;
    }
    /**
     * The paramType match is exact and untrimmed; null matches nothing, so the list comes back
     * empty. The app test is case-insensitive, and a blank or null app counts as shared. With
     * paramType "0" and an appType equal to FIDM's appnum in any case, all eight constants are
     * returned; with any other appType, only FIDM05.
     */
    public static List<ConfigsettingEnum> getList(String paramType, String appType) {
        List<ConfigsettingEnum> list = new ArrayList<>(2);
        for (ConfigsettingEnum value : ConfigsettingEnum.values()) {
            if (value.getParamType().equals(paramType)) {
                if(StringUtils.isBlank(value.getApp()) || value.getApp().equalsIgnoreCase(appType)){
                    list.add(value);
                }
            }
        }
        return list;
    }
}
