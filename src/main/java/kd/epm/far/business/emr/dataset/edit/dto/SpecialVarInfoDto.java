/*
 * Records one period variable on a range row as a signed offset from the parameter member. A new
 * instance has offset 0, which is the member itself.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;

/**
 * 数据范围行选中的期间变量，offset 为相对参数成员的偏移（0 即参数成员本身）
 */
public class SpecialVarInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int offset;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
