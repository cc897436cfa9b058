/*
 * Wraps one table row node with its extended cells, a height, a width and a width type, forming
 * the middle level between the table wrapper and the cell wrappers.
 */
package kd.epm.far.business.fidm.word.extend.dto;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.word.dto.WordTableRowNode;

/**
 * 行数据包括单元格数据
 */
public class WordTableRowNodeEx {
    protected WordTableRowNode source;

    /**
     * Starts empty and is handed out as-is by getChilds, so cells added to the returned list land
     * in this row.
     */
    protected List<WordTableCellNodeEx> childs = new ArrayList<>(2);

    protected  double height ;//高度

    protected double width;

    /**
     * Starts at 0 like the table and cell width types; only setWidthType changes it.
     */
    protected  int widthType = 0 ; //宽度类型

    public WordTableRowNodeEx(WordTableRowNode source) {
        this.source = source;
    }

    public WordTableRowNode getSource() {
        return source;
    }

    public void setSource(WordTableRowNode source) {
        this.source = source;
    }

    public List<WordTableCellNodeEx> getChilds() {
        return childs;
    }

    public void setChilds(List<WordTableCellNodeEx> childs) {
        this.childs = childs;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }



    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getWidthType() {
        return widthType;
    }

    public void setWidthType(int widthType) {
        this.widthType = widthType;
    }
}
