/*
 * Enumerates data-source kinds, each with a localized label, a numeric type code and a form
 * identifier. Static helpers classify type codes: getByType looks a code up, and getBcmModelType,
 * isModel, isTemplate and getJoinPageTypeSet group codes. getEnumByDisType maps a DisModelTypeEnum
 * value onto its source kind. The codes are strings, so each comparison is exact text equality.
 */
package kd.epm.far.business.common.enums;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

import org.apache.commons.compress.utils.Sets;

public enum DataSrcTypeEnum {
    CURRENT_MODEL(new MultiLangEnumBridge("当前体系", "DataSrcTypeEnum_5","epm-far-business"), "5","current"),
    MERGE_MODEL(new MultiLangEnumBridge("合并体系", "DataSrcTypeEnum_1","epm-far-business"), "1","bcm_model"),
    INTEGRATION_SCHEME(new MultiLangEnumBridge("集成方案", "DataSrcTypeEnum_2","epm-far-business"), "2","integrated_scheme"),
    INTEGRATED_DATA_SOURCE(new MultiLangEnumBridge("集成数据源", "DataSrcTypeEnum_3","epm-far-business"), "3","integrated_data"),
    /**
     * Several constants share "bcm_model" as formId, so a form id does not pick out a single
     * source type.
     */
    COMPONENT(new MultiLangEnumBridge("报表切片", "DataSrcTypeEnum_4","epm-far-business"), "4","bcm_model"),
    RPT_MODEL(new MultiLangEnumBridge("财务体系", "DataSrcTypeEnum_6","epm-far-business"), "6","bcm_model"),
    EB_MODEL(new MultiLangEnumBridge("预算体系", "DataSrcTypeEnum_7","epm-far-business"), "7","epm_model"),
    ISC_METADATA(new MultiLangEnumBridge("集成对象", "DataSrcTypeEnum_8","epm-far-business"), "8","isc_metadata_schema"),
    CM_TEMPLATE(new MultiLangEnumBridge("合并体系-报表", "DataSrcTypeEnum_9","epm-far-business"), "9","bcm_model"),
    EPM_VOUCHER(new MultiLangEnumBridge("EPM数据查询", "DataSrcTypeEnum_10", "epm-far-business"), "10", "epdm_dm"),
    BCM_ISC_METADATA(new MultiLangEnumBridge("合并体系-集成", "DataSrcTypeEnum_11", "epm-far-business"), "11", "bcm_model"),
    RPT_TEMPLATE(new MultiLangEnumBridge("财务体系-报表", "DataSrcTypeEnum_12","epm-far-business"), "12","bcm_model"),
    EMR_MODEL(new MultiLangEnumBridge("管理报告", "DataSrcTypeEnum_13","epm-far-business"), "13","emr_model"),
    CSV(new MultiLangEnumBridge("CSV", "DataSrcTypeEnum_14","epm-far-business"), "14","far_csv_baseinfo"),
    CM_TEMPLATE_NEW(new MultiLangEnumBridge("报表取数", "DataSrcTypeEnum_15","epm-far-business"), "15","bcm_model"),
    BCM_DIMENSION(new MultiLangEnumBridge("合并体系-多维", "DataSrcTypeEnum_16","epm-far-business"), "16","bcm_model"),
    BCM_EXTEND(new MultiLangEnumBridge("合并体系-拓展维", "DataSrcTypeEnum_17","epm-far-business"), "17","bcm_model"),
    RPT_DIMENSION(new MultiLangEnumBridge("财务体系-多维", "DataSrcTypeEnum_18","epm-far-business"), "18","bcm_model"),
    MULTI_VALUE_CACULATE(new MultiLangEnumBridge("多值计算", "DataSrcTypeEnum_19","epm-far-business"), "19","bcm_model"),
    GL(new MultiLangEnumBridge("总账", "DataSrcTypeEnum_20","epm-far-business"), "20","gl"),
    FRPT(new MultiLangEnumBridge("极速报表", "DataSrcTypeEnum_21","epm-far-business"), "21","scmc_report_conf");
    private final String type;
    private final MultiLangEnumBridge bridge;
    /**
     * Not unique across constants; lookups go by type, never by formId.
     */
    private final String formId;//表单标识

    DataSrcTypeEnum(MultiLangEnumBridge bridge, String type, String formId) {
        this.type = type;
        this.bridge = bridge;
        this.formId = formId;
    }

    /**
     * An exact match without trimming. An unknown or null code returns null.
     */
    public static DataSrcTypeEnum getByType(String type) {
        for (DataSrcTypeEnum value : DataSrcTypeEnum.values()) {
            if (value.getType().equals(type)) {
                return value;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String getFormId() {
        return formId;
    }

    public String getName() {
        return this.getBridge().loadKDString();
    }

    /**
     * '合并体系','报表切片' ,'财务体系' 算作是一类的.
     */
    public static List<String> getBcmModelType() {
        // Builds a new mutable list ["1", "4", "6"] on each call, so callers may change it without
        // affecting others.
        return Lists.newArrayList(MERGE_MODEL.getType(), COMPONENT.getType(), RPT_MODEL.getType());
    }

    /**
     * 该类型是否为体系
     */
    public static boolean isModel(String type) {
        // True only for codes "5", "1", "6", "7", "4", "9", "12" and "15". Other codes, such as
        // "8" (ISC_METADATA) or "14" (CSV), and null all return false.
        if (CURRENT_MODEL.getType().equals(type)) {
            return true;
        }
        if (MERGE_MODEL.getType().equals(type)) {
            return true;
        }
        if (RPT_MODEL.getType().equals(type)) {
            return true;
        }
        if (EB_MODEL.getType().equals(type)) {
            return true;
        }
        if (COMPONENT.getType().equals(type)) {
            return true;
        }
        if (CM_TEMPLATE.getType().equals(type)) {
            return true;
        }
        if (RPT_TEMPLATE.getType().equals(type)) {
            return true;
        }
        if (CM_TEMPLATE_NEW.getType().equals(type)) {
            return true;
        }

        return false;
    }

    /**
     * If the lookup yields null, the switch throws NullPointerException before reaching default.
     * Example: a value resolving to CM returns MERGE_MODEL, type "1".
     */
    public static DataSrcTypeEnum getEnumByDisType(String type) {
        DisModelTypeEnum enumByType = DisModelTypeEnum.getEnumByType(type);

        switch (enumByType) {
            case CM:
                return DataSrcTypeEnum.MERGE_MODEL;
            case EB:
                return EB_MODEL;
            case RPT:
                return DataSrcTypeEnum.RPT_MODEL;
            case METADATA:
                return DataSrcTypeEnum.ISC_METADATA;
            case EPM_VOUCHER:
                return DataSrcTypeEnum.EPM_VOUCHER;
            case EMR:
                return DataSrcTypeEnum.EMR_MODEL;
            case FRPT:
                return FRPT;
            // Any DisModelTypeEnum constant not listed above ends here with a localized business
            // exception.
            default:
                throw new KDBizException(ResManager.loadKDString("由于存在未知的数据源类型，暂不支持当前操作。", "DisModelTypeEnum_Desc_2", "epm-far-business"));
        }
    }

    /**
     * Only "9" and "12" count; CM_TEMPLATE_NEW ("15") is not treated as a template here.
     */
    public static boolean isTemplate(String type) {
        return CM_TEMPLATE.type.equals(type) || RPT_TEMPLATE.type.equals(type);
    }

    public static Set<String> getJoinPageTypeSet() {
        // Returns a new HashSet of "1", "6", "9" and "12" on each call.
        return Sets.newHashSet(MERGE_MODEL.type, RPT_MODEL.type, CM_TEMPLATE.type, RPT_TEMPLATE.type);
    }
}
