/*
 * Lists the model families a report's data can come from. Each family has a numeric code ("1" to
 * "9", plus "99") and a localized display name. getEnumByType turns a stored code back into a
 * constant, and getModelType maps a data-source type, resolved through DataSrcTypeEnum, to a
 * family. isCM tests a code against the CM and RPT codes. When the two resolving methods find no
 * match, they throw KDBizException rather than return null.
 */
package kd.epm.far.business.common.enums;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * 报表所属模型（体系）类型
 */
public enum DisModelTypeEnum {

    /**
     * 合并体系
     */
    CM("1", new MultiLangEnumBridge("合并体系", "DisModelTypeEnum_1", "epm-far-business")),
    /**
     * 预算体系
     */
    EB("2", new MultiLangEnumBridge("预算体系", "DisModelTypeEnum_2", "epm-far-business")),
    /**
     * 财务体系
     */
    RPT("3", new MultiLangEnumBridge("财务体系", "DisModelTypeEnum_3", "epm-far-business")),
    /**
     * 集成对象
     */
    METADATA("4", new MultiLangEnumBridge("集成对象", "DisModelTypeEnum_4", "epm-far-business")),
    /**
     * 集成对象（合并专用）
     */
    BCM_ISC_METADATA("5", new MultiLangEnumBridge("合并-集成源", "DisModelTypeEnum_5", "epm-far-business")),
    /**
     * 凭证池
     */
    EPM_VOUCHER("6", new MultiLangEnumBridge("凭证池", "DisModelTypeEnum_6", "epm-far-business")),
    /**
     * 管理报告
     */
    EMR("7", new MultiLangEnumBridge("管理报告", "DisModelTypeEnum_7", "epm-far-business")),
    /**
     * CSV
     */
    CSV("8", new MultiLangEnumBridge("CSV", "DisModelTypeEnum_8", "epm-far-business")),

    /**
     * 极速报表
     */
    FRPT("9", new MultiLangEnumBridge("极速报表", "DisModelTypeEnum_9", "epm-far-business")),
    /**
     * 未知数据源
     */
    NONE("99", new MultiLangEnumBridge("未知数据源", "DisModelTypeEnum_0", "epm-far-business"));

    /**
     * Numeric code stored for the family, which getEnumByType and isCM compare against; the codes
     * are unique, so each code maps to exactly one constant.
     */
    private final String type;
    private MultiLangEnumBridge bridge;

    DisModelTypeEnum(String type, MultiLangEnumBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    /**
     * Scans the constants for an exact, case-sensitive code match, e.g. "3" gives RPT; a null or
     * unknown code such as "10" matches nothing and ends in a KDBizException instead of a null
     * return.
     */
    public static DisModelTypeEnum getEnumByType(String type) {
        for (DisModelTypeEnum value : DisModelTypeEnum.values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }

        throw new KDBizException(ResManager.loadKDString("不支持的体系类型。", "DisModelTypeEnum_Desc_1", "epm-far-business"));
    }

    /**
     * dataSrcId is read only in the CURRENT_MODEL branch; every other source type maps through a
     * fixed table and ignores it.
     */
    public static DisModelTypeEnum getModelType(String dataSrcType, Long dataSrcId) {
        DataSrcTypeEnum type = DataSrcTypeEnum.getByType(dataSrcType);
        // An unrecognized dataSrcType string is rejected here, with the same message as the switch
        // default, before the switch on a null enum could throw NullPointerException.
        if (Objects.isNull(type)) {
            throw new KDBizException(ResManager.loadKDString("由于存在未知的数据源类型，暂不支持当前操作。", "DisModelTypeEnum_Desc_2", "epm-far-business"));
        }
        switch (type) {
            case MERGE_MODEL:
            case COMPONENT:
            case CM_TEMPLATE:
            case CM_TEMPLATE_NEW:
                return CM;
            case RPT_MODEL:
            case RPT_TEMPLATE:
                return RPT;
            case EB_MODEL:
                return EB;
            case ISC_METADATA:
                return METADATA;
            case CSV:
                return CSV;
            case BCM_ISC_METADATA:
                return DisModelTypeEnum.BCM_ISC_METADATA;
            case EPM_VOUCHER:
                return DisModelTypeEnum.EPM_VOUCHER;
            case EMR_MODEL:
                return EMR;
            // GL sources have no model family and map to NONE instead of throwing.
            case GL:
                return NONE;
            // The current model has no fixed family: the model is loaded by dataSrcId and its own
            // type code is resolved through getEnumByType, which throws if that code is not one of
            // the listed codes.
            case CURRENT_MODEL:
                ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dataSrcId);
                String modeltype = modelStrategyEx.getModel().getModelInfo().getModelType();
                return getEnumByType(modeltype);
            case FRPT:
                return FRPT;
            // Reached by any DataSrcTypeEnum constant not listed above, so a newly added source
            // type fails here until it is mapped.
            default:
                throw new KDBizException(ResManager.loadKDString("由于存在未知的数据源类型，暂不支持当前操作。", "DisModelTypeEnum_Desc_2", "epm-far-business"));
        }
    }

    public String getType() {
        return type;
    }

    /**
     * 判断是不是合并体系或者财务体系类型
     * @param type
     * @return
     */
    public static boolean isCM(String type) {
        // The comparison ignores case and tolerates null: "1" or "3" give true, while null or "2"
        // give false.
        if (CM.getType().equalsIgnoreCase(type) || RPT.getType().equalsIgnoreCase(type)) {
            return true;
        }
        return false;
    }
}
