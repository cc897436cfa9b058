/*
 * Defines the formula validation errors, each pairing a stable lowercase code with a localized
 * message.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum FormulaExceptionEnum {
    // 公式格式有误。
    FORMULA_FORMAT_ERROR("formula_format_error",
            new MultiLangEnumBridge("公式格式有误。",
                    "FormulaExceptionEnum_1", "epm-far-business")),
    // 币种为DC、EC时不能缺失组织和过程。
    DC_EC_NOBPORG("dc_ec_nobporg",
            new MultiLangEnumBridge("币种为DC、EC时不能缺失组织和过程。",
                    "FormulaExceptionEnum_2", "epm-far-business")),
    // 维度简码为“%s”的维度没有设置默认值，该维度不支持填写$cur。
    DIM_NO_DEFAULT_MEMBER("dim_no_default_member",
            new MultiLangEnumBridge("维度简码为“%s”的维度没有设置默认值，该维度不支持填写$cur。",
                    "FormulaExceptionEnum_3", "epm-far-business")),
    // 目标体系没有编码为%s的组织。
    MODEL_NO_ENTITYR("model_no_entityr",
            new MultiLangEnumBridge("目标体系没有编码为%s的组织。",
                    "FormulaExceptionEnum_4", "epm-far-business")),
    // 数据集维度组合“%s”设置有误，请检查。
    FORMULA_EXPRESSION_ERROR("formula_expression_error",
            new MultiLangEnumBridge("数据集维度组合“%s”设置有误，请检查。",
                    "FormulaExceptionEnum_5", "epm-far-business")),
    // 该度量值不是数据，不能分组：%s
    MEASURE_NOT_NUMBER("measure_not_number",
            new MultiLangEnumBridge("该度量值不是数据，不能分组：%s",
                    "FormulaExceptionEnum_6", "epm-far-business"))

    ;
    /**
     * Stable identifier, equal in every entry to the constant name in lower case, e.g.
     * "measure_not_number".
     */
    private final String code;

    private final MultiLangEnumBridge bridge;

    private FormulaExceptionEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the loaded text as is; in the four messages that contain %s the placeholder stays in
     * place for the caller to fill, e.g. with String.format.
     */
    public String getName() {
        return bridge.loadKDString();
    }
}
