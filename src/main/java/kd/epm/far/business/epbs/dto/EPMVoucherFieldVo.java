/*
 * Describes one field of the voucher pool model by number, name and data type. All three are plain
 * strings with no default, so a new instance has every field null.
 */
package kd.epm.far.business.epbs.dto;

/**
 * 凭证池模型的字段：编码、名称、数据类型
 */
public class EPMVoucherFieldVo {
    private String number;
    private String name;
    private String type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
