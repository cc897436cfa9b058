/*
 * Catalogue of formula-engine errors, each pairing an integer code with a localized message
 * template that getMsg resolves when called. The codes run from 200 to 225, plus 299. Templates
 * containing %s or positional %1$s/%2$s markers are meant to be filled with String.format-style
 * arguments by whoever raises the error. AbsParamHandler uses CODE_218 when it has no parameters
 * to parse, and CODE_299 to wrap any unexpected failure during parsing.
 */
package kd.epm.far.business.common.dataset.formulaengine.exception;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum FormulaError {
    /**
     * The default text here is empty, so this entry's message depends entirely on the resource
     * key.
     */
    CODE_200(200,new MultiLangEnumBridge("","FormulaError_0","epm-far-business")),
    CODE_201(201,new MultiLangEnumBridge("数据模型暂不支持该公式应用类型（%s）。","FormulaError_2","epm-far-business")),
    CODE_202(202,new MultiLangEnumBridge("原始公式字符不能为空。","FormulaError_3","epm-far-business")),
    /**
     * Takes two ordered arguments: the position in the raw formula string and the offending
     * content at that position.
     */
    CODE_203(203,new MultiLangEnumBridge("原始公式字符在第 %1$s 位存在异常 ：%2$s。","FormulaError_4","epm-far-business")),
    CODE_204(204,new MultiLangEnumBridge("原始公式字符内未解析到有效参数。","FormulaError_5","epm-far-business")),
    CODE_205(205,new MultiLangEnumBridge("公式字符存在异常，请检查公式。","FormulaError_6","epm-far-business")),
    CODE_206(206,new MultiLangEnumBridge("体系：%s 模型不存在。","FormulaError_7","epm-far-business")),
    CODE_207(207,new MultiLangEnumBridge("集成对象：%s 模型不存在。","FormulaError_8","epm-far-business")),
    CODE_208(208,new MultiLangEnumBridge("拓展维对象：%s模型不存在或为空。","FormulaError_9","epm-far-business")),
    /**
     * Takes the rejected column value first and the raw column information second.
     */
    CODE_209(209,new MultiLangEnumBridge("（%1$s）不是一个有效的列字段，原始列信息为： %2$s","FormulaError_10","epm-far-business")),
    CODE_210(210,new MultiLangEnumBridge("“%1$s”不是有效的运算符：%2$s。","FormulaError_11","epm-far-business")),
    CODE_211(211,new MultiLangEnumBridge("集成对象缺少必要取数字段。","FormulaError_12","epm-far-business")),
    CODE_212(212,new MultiLangEnumBridge("集成对象列字段初始化异常，请查看详细堆栈。","FormulaError_13","epm-far-business")),
    CODE_213(213,new MultiLangEnumBridge("预算列字段初始化异常，请查看详细堆栈。","FormulaError_14","epm-far-business")),
    CODE_214(214,new MultiLangEnumBridge("Top字段 %s 不是有效数值。","FormulaError_15","epm-far-business")),
    CODE_215(215,new MultiLangEnumBridge("预算 %s 体系下没有任何有效数据集。","FormulaError_16","epm-far-business")),
    CODE_216(216,new MultiLangEnumBridge("预算 %1$s 体系下不存在 %2$s 数据集。","FormulaError_17","epm-far-business")),
    CODE_217(217,new MultiLangEnumBridge("集成对象 %1$s 类型中未找到 %2$s 数据表。","FormulaError_18","epm-far-business")),
    CODE_218(218,new MultiLangEnumBridge("未注册可用处理器单元。","FormulaError_19","epm-far-business")),
    CODE_219(219,new MultiLangEnumBridge("EPM数据查询：%s 类型不存在。","FormulaError_20","epm-far-business")),
    CODE_220(220,new MultiLangEnumBridge("EPM数据查询：%s 模型不存在。","FormulaError_21","epm-far-business")),
    CODE_221(221,new MultiLangEnumBridge("EPM数据查询缺少必要取数字段。","FormulaError_22","epm-far-business")),
    CODE_222(222,new MultiLangEnumBridge("来源组织成员%s范围异常。","FormulaError_23","epm-far-business")),
    CODE_223(223,new MultiLangEnumBridge("合并集成对象%s类型暂不支持。","FormulaError_24","epm-far-business")),
    CODE_224(224,new MultiLangEnumBridge("合并集成数据源%s类型暂不支持。","FormulaError_25","epm-far-business")),
    CODE_225(225,new MultiLangEnumBridge("合并集成数据源%s类型获取列字段微服务接口异常。","FormulaError_26","epm-far-business")),


    /**
     * Catch-all code that AbsParamHandler.getObject attaches to any non-formula exception thrown
     * while the processors run.
     */
    CODE_299(299,new MultiLangEnumBridge("公式解析失败，请查看详细堆栈。","FormulaError_299","epm-far-business"));
    private int code;
    private MultiLangEnumBridge msg;


    FormulaError(int code,MultiLangEnumBridge msg){
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * The bridge is asked for its text on every call, so the returned string follows the language
     * in effect at that moment.
     */
    public String getMsg() {
        return msg.loadKDString();
    }
}
