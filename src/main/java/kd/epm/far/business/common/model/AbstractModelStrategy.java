package kd.epm.far.business.common.model;

/**
 * 体系数据获取策略的基类
 */
public abstract class AbstractModelStrategy {
}
