/*
 * Builds the table-of-contents module result: a JSON object whose labelName is fixed English text,
 * wrapped by CalculateHelper.dataResultSuccess.
 */
package kd.epm.far.business.fidm.module.calculate.toc;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.fidm.module.calculate.CalculateHelper;

/**
 * <h1>TOC计算处理</h1>
 */
public class TOCCalculate {

    public static JSONObject createTOC() {
        JSONObject result = new JSONObject();
        result.put("labelName","Table of Contents");//固定字符串
        return CalculateHelper.dataResultSuccess(result);
    }

}
