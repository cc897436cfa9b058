/*
 * Stores the unquoted, unescaped metric parameter as the dto value and writes it back quoted.
 * resolveValue can split such text into a list on commas that are not escaped.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;

public class MetricValueProcessor implements IParamProcessor {
    @Override
    public void process(String param, DatasetDto dto) {
        dto.setValue(resolveParam(param));
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, StringUtils.isEmpty(dto.getValue()) ? "" : dto.getValue());
    }

    protected List<String> resolveValue(String param) {
        List<String> values = new ArrayList<>(12);
        // null or empty input gives an empty list.
        if (param == null || param.isEmpty()) {
            return values;
        }
        // 转义后的逗号不作为分隔符
        StringBuilder sb = new StringBuilder();
        char[] chars = param.toCharArray();
        int len = param.length();
        for (int i = 0; i < chars.length; i++) {
            char c = param.charAt(i);
            // The backslash is dropped and the next character is kept, so e.g. a\,b,c gives [a,b]
            // and [c].
            if (c == '\\' && i < len - 1) {
                sb.append(param.charAt(++i));
            } else if (c == ',') {
                values.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // A trailing empty piece is not added: "a," gives only a. An empty middle piece is kept:
        // "a,,b" gives a, empty and b.
        if (sb.length() > 0) {
            values.add(sb.toString());
        }
        return values;
    }
}
