/*
 * Groups a table node with its extended rows and its column list, plus a table width and a width
 * type that defaults to 0. Table, row and cell wrappers together form a tree that carries measured
 * sizes alongside the source nodes.
 */
package kd.epm.far.business.fidm.word.extend.dto;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.word.dto.WordTableColumn;
import kd.epm.far.business.fidm.word.dto.WordTableNode;

/**
 * 表格数据,包括行数据和列数据
 */
public class WordTableNodeEx {
    protected WordTableNode source;
    /**
     * Starts empty, and getChilds returns this live list, so callers add rows through it;
     * setChilds swaps in a different list object, after which lists fetched earlier are no longer
     * the stored one.
     */
    protected List<WordTableRowNodeEx> childs = new ArrayList<>(2);

    protected List<WordTableColumn> columnList = new ArrayList<>(1);
    protected double width ;//表格宽度


    protected  int widthType = 0 ; //宽度类型

    public WordTableNodeEx(WordTableNode source) {
        this.source = source;
    }

    public WordTableNode getSource() {
        return source;
    }

    public void setSource(WordTableNode source) {
        this.source = source;
    }

    public List<WordTableRowNodeEx> getChilds() {
        return childs;
    }

    public void setChilds(List<WordTableRowNodeEx> childs) {
        this.childs = childs;
    }

    public List<WordTableColumn> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<WordTableColumn> columnList) {
        this.columnList = columnList;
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
