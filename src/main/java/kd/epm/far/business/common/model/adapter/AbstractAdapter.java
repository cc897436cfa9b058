package kd.epm.far.business.common.model.adapter;

/**
 * 体系数据适配器的基类：体系、维度、成员、F7 各有一个适配器，按体系类型分派到合并、预算或管报
 */
public abstract class AbstractAdapter {
}
