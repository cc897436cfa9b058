/*
 * Holds one computed table cell: raw text, an optional number, a type code that defaults to 0,
 * prefix, suffix, display content, font and alignment. The constructors build content once, as
 * prefix + text + suffix. The setters only replace single fields, so changing text, prefix or
 * suffix later leaves content as it was unless setContent is also called.
 */
package kd.epm.far.business.fidm.module.calculate.table.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

public class TableCalCellData implements Serializable {
    /**
     * 内容
     */
    private String soureceStr;

    /**
     * 数字型的内容
     */
    private BigDecimal soureceNumber;

    /**
     * 类型，默认0
     */
    private int type = 0;

    /**
     * 前缀
     */
    private String prefix;

    /**
     * 后缀
     */
    private String suffix;

    /**
     * Text shown for the cell. No setter other than setContent derives or updates it.
     */
    private String content;

    /**
     * Font settings as JSON, null until setFont is called.
     */
    private JSONObject font = null;

    private String textAlign = "left";

    public TableCalCellData() {
    }

    /**
     * Uses the text directly as content, with no null checks, and leaves prefix and suffix null.
     */
    public TableCalCellData(int type, String soureceStr) {
        this.type = type;
        this.soureceStr = soureceStr;
        this.content = soureceStr;
    }

    /**
     * A null text, prefix or suffix becomes an empty string before joining, so content never
     * contains "null". For example, prefix "$", text "12" and a null suffix give "$12".
     */
    public TableCalCellData(int type, String soureceStr, String prefix, String suffix) {
        this.type = type;
        this.soureceStr = (soureceStr == null ? "" : soureceStr);
        this.prefix = (prefix == null ? "" : prefix);
        this.suffix = (suffix == null ? "" : suffix);
        this.content = this.prefix + this.soureceStr + this.suffix;
    }

    /**
     * Same joining as above, but also keeps the number, which may be null and does not affect
     * content.
     */
    public TableCalCellData(int type, BigDecimal soureceNumber, String soureceStr, String prefix, String suffix) {
        this.type = type;
        this.soureceStr = (soureceStr == null ? "" : soureceStr);
        this.soureceNumber = soureceNumber;
        this.prefix = (prefix == null ? "" : prefix);
        this.suffix = (suffix == null ? "" : suffix);
        this.content = this.prefix + this.soureceStr + this.suffix;
    }

    public String getSoureceStr() {
        return soureceStr;
    }

    public void setSoureceStr(String soureceStr) {
        this.soureceStr = soureceStr;
    }

    public BigDecimal getSoureceNumber() {
        return soureceNumber;
    }

    public void setSoureceNumber(BigDecimal soureceNumber) {
        this.soureceNumber = soureceNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JSONObject getFont() {
        return font;
    }

    public void setFont(JSONObject font) {
        this.font = font;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
