/*
 * Names the catalog kinds used to group report templates and analysis items, each with a code ("1"
 * to "4") and a localized name. The appId-based methods choose a kind for the calling application,
 * either as a constant or as a ready QFilter on the catalogtype field. getCatalogByType turns a
 * stored code back into a constant.
 */
package kd.epm.far.business.common.enums;

import kd.bos.orm.query.QFilter;
import kd.epm.far.business.common.util.LanguageUtil;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum DiscTemplateCatalogTypeEnum {

    /**
     * 报告模板分类
     */
    TMPL_CATALOG(new MultiLangEnumBridge("报告模板分类", "DiscTemplateCatalogTypeEnum_1", "epm-far-business"), "1"),

    /**
     * 分析看板分类
     */
    FAR_CATALOG(new MultiLangEnumBridge("分析看板分类", "DiscTemplateCatalogTypeEnum_2", "epm-far-business"), "2"),

    /**
     * 智能探索分类
     */
    FAR_AI_CATALOG(new MultiLangEnumBridge("智能探索分类", "DiscTemplateCatalogTypeEnum_3", "epm-far-business"), "3"),

    /**
     * 模型分析分类
     */
    FAR_EMR_CATALOG(new MultiLangEnumBridge("模型分析分类", "DiscTemplateCatalogTypeEnum_4", "epm-far-business"), "4"),
;


    private final String type;
    private final MultiLangEnumBridge bridge;

    private DiscTemplateCatalogTypeEnum(MultiLangEnumBridge bridge, String type) {
        this.type = type;
        this.bridge = bridge;
    }

    /**
     * Kept in step with getCatalogByAppId: "far" filters on code "2", "emr" on "4", and any other
     * appId, null included, on "1"; FAR_AI_CATALOG is never chosen here.
     */
    public static QFilter getCatalogTypeQfByAppId(String appId) {

        if ("far".equals(appId)) return new QFilter("catalogtype", "=", FAR_CATALOG.getType());
        if ("emr".equals(appId)) return new QFilter("catalogtype", "=", FAR_EMR_CATALOG.getType());
        return new QFilter("catalogtype", "=", TMPL_CATALOG.getType());
    }

    public static DiscTemplateCatalogTypeEnum getCatalogByAppId(String appId) {

        if ("far".equals(appId)) return FAR_CATALOG;
        if ("emr".equals(appId)) return FAR_EMR_CATALOG;
        return TMPL_CATALOG;
    }


    /**
     * Unlike the appId methods, an unknown or null code falls back to FAR_CATALOG rather than
     * TMPL_CATALOG, e.g. "7" yields FAR_CATALOG.
     */
    public static DiscTemplateCatalogTypeEnum getCatalogByType(String type){
        for(DiscTemplateCatalogTypeEnum typeEnum : DiscTemplateCatalogTypeEnum.values()){
            if(typeEnum.type.equals(type)){
                return typeEnum;
            }
        }
        return FAR_CATALOG;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Passes the bridge's description, resource ID and system type to LanguageUtil.getValue,
     * instead of calling loadKDString as getName does.
     */
    public Object getLanguageName() {
        return LanguageUtil.getValue(bridge.getDescription(), bridge.getResourceID(), bridge.getSystemType());
    }
    /**
     * Getter method for property <tt>type</tt>.
     *
     * @return property value of type
     */
    public String getType() {
        return type;
    }
}
