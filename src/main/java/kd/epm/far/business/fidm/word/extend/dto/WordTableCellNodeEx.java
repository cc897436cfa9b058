/*
 * Holds one table cell for layout: the wrapped cell node, a string tag named bing and the cell's
 * measured width, all set by the constructor. It also has a width type that starts at 0 and
 * changes only through its setter, and plain getters and setters expose each field.
 */
package kd.epm.far.business.fidm.word.extend.dto;

import kd.epm.far.business.fidm.word.dto.WordTableCellNode;

public class WordTableCellNodeEx {

    protected WordTableCellNode source;

    protected String bing;

    protected  double width ;//单元格实际宽度

    protected  int widthType = 0 ; //宽度类型



    public WordTableCellNodeEx(WordTableCellNode source, String bing,double width) {
        this.source = source;
        this.bing = bing;
        this.width  = width;
    }

    public WordTableCellNode getSource() {
        return source;
    }

    public void setSource(WordTableCellNode source) {
        this.source = source;
    }

    public String getBing() {
        return bing;
    }

    public void setBing(String bing) {
        this.bing = bing;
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
