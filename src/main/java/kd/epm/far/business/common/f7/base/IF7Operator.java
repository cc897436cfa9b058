package kd.epm.far.business.common.f7.base;

import kd.bos.orm.query.QFilter;

/**
 * 成员F7控件的公共操作
 */
public interface IF7Operator {

    /**
     * 设置F7的自定义过滤
     */
    void setCustomFilter(QFilter customerFilter);
}
