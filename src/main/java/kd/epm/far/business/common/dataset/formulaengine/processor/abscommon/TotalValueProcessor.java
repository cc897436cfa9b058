/*
 * Maps the formula's total-value argument, one of the names NONE, ROOT or SUM, to a stored type
 * code on the dataset, and maps the code back to a name when the formula is rebuilt. ROOT and SUM
 * share code "3", so a round trip does not keep SUM: "sum" is stored as "3", and "3" is written
 * back as "ROOT".
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.List;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public class TotalValueProcessor implements IParamProcessor {

    @Override
    public void process(String param, DatasetDto dto) {
        // The lookup ignores case and returns NONE for an unknown name, so the ternary fallback to
        // NONE's type applies only to a null resolved value.
        DefValueType defValueType = DefValueType.getByIgnoreNumber(resolveParam(param));
        dto.setDefValue(defValueType != null ? defValueType.getType() : DefValueType.NONE.getType());
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        // An empty stored value is written as "NONE"; otherwise getByType picks the first enum
        // constant with that code, so "1" gives NONE, and "3" or any unknown code gives ROOT.
        addFormulaParams(formulaParams, StringUtils.isEmpty(dto.getDefValue()) ? DefValueType.NONE.getNumber()
            : DefValueType.getByType(dto.getDefValue()).getNumber());
    }

    /**
     * Each constant holds a multi-language display label, a stored type code and a formula name;
     * type codes are not unique, only formula names are.
     */
    enum DefValueType {
        NONE(new MultiLangEnumBridge("不区分", "DefValueType_1", "epm-far-business"), "1","NONE"),
        ROOT(new MultiLangEnumBridge("合计值", "DefValueType_2", "epm-far-business"), "3","ROOT"),
        SUM(new MultiLangEnumBridge("合计值", "DefValueType_3", "epm-far-business"), "3","SUM");

        private final String type;
        private final MultiLangEnumBridge bridge;
        private final String number;

        DefValueType(MultiLangEnumBridge bridge, String type, String number){
            this.type = type;
            this.bridge = bridge;
            this.number = number;
        }

        /**
         * Returns the first constant whose code equals the argument in declaration order, and ROOT
         * when none matches, including a null argument.
         */
        public static DefValueType getByType(String type) {
            for (DefValueType colType : values()) {
                if (colType.getType().equals(type)) {
                    return colType;
                }
            }
            return ROOT;
        }

        /**
         * Compares names ignoring case, so "Sum" matches SUM; it returns null only for a null
         * argument and NONE for any name that does not match.
         */
        public static DefValueType getByIgnoreNumber(String number) {
            if (null == number) {
                return null;
            }
            for (DefValueType colType : values()) {
                if (colType.getNumber().equalsIgnoreCase(number)) {
                    return colType;
                }
            }
            return NONE;
        }

        public String getType() {
            return type;
        }

        public MultiLangEnumBridge getBridge() {
            return bridge;
        }

        public String getNumber() {
            return number;
        }
    }
}
