/*
 * Lists the ways a model object can be extended; each constant carries a fixed integer index from
 * 0 to 6, returned by getIndex.
 */
package kd.epm.far.business.common.model.extend.base;

/**
 * 模型对象扩展方式
 * 
 */
public enum F7StyleEnum {
    NONE(0),
    DimDefaultValueEdit(1),
    DatasetPreview(2),
    PreviewParam(3),
    ReportGeneral(4),
    ReportEdit(5),
    ReportList(6);

    private int index;
    private F7StyleEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
