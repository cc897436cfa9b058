/*
 * Maps the four data-model kinds to a numeric-string index, a localized display name, a dotted
 * number and a short number, and resolves a constant from the short number, the dotted number or
 * the index. Each lookup scans the constants in declaration order and throws a business exception
 * with a localized message when nothing matches, so callers get a constant or an exception and
 * never null.
 */
package kd.epm.far.business.epbs.enums;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum VoucherModelTypeEnum {
	Table("1", new MultiLangEnumBridge("数据表", "VoucherModelTypeEnum_0", "epm-far-business"), "DataModel.Table", "Table"),
    Entity("2", new MultiLangEnumBridge("实体", "VoucherModelTypeEnum_1", "epm-far-business"), "DataModel.Entity", "Entity"),
    Query("3", new MultiLangEnumBridge("视图", "VoucherModelTypeEnum_2", "epm-far-business"), "DataModel.Query", "Query"),
    Struct("4", new MultiLangEnumBridge("数据结构", "VoucherModelTypeEnum_3", "epm-far-business"), "DataModel.Struct", "Struct");
    private String index;
    private MultiLangEnumBridge bridge;
    private String number;
    private String shortNumber;

    VoucherModelTypeEnum(String index, MultiLangEnumBridge bridge, String number, String shortNumber) {
        this.bridge = bridge;
        this.index = index;
        this.number = number;
        this.shortNumber = shortNumber;
    }

    /**
     * Matching ignores case, so "table" and "TABLE" both give Table; a null argument matches
     * nothing, because equalsIgnoreCase returns false for null, and ends in the exception.
     */
    public static VoucherModelTypeEnum getByShortNumber(String shortNumber){
        for (VoucherModelTypeEnum value : values()) {
            if (value.shortNumber.equalsIgnoreCase(shortNumber)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("未知的EPM数据查询类型。", "VoucherModelTypeEnum_4", "epm-far-business",new Object[0]));
    }
    /**
     * Compares against the full dotted form, so "datamodel.query" resolves to Query while the bare
     * short form "Query" does not match here.
     */
    public static VoucherModelTypeEnum getByNumber(String number) {
        for (VoucherModelTypeEnum value : values()) {
            if (value.number.equalsIgnoreCase(number)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("未知的EPM数据查询类型。", "VoucherModelTypeEnum_4", "epm-far-business",new Object[0]));
    }
    /**
     * The comparison is exact and case-sensitive through Objects.equals, so "3" gives Query while
     * " 3" or null throw.
     */
    public static VoucherModelTypeEnum getByIndex(String index) {
        for (VoucherModelTypeEnum value : values()) {
            if (Objects.equals(value.index, index)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("未知的EPM数据查询类型。", "VoucherModelTypeEnum_4", "epm-far-business",new Object[0]));
    }

    public String getIndex() {
        return index;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String getNumber() {
        return number;
    }
}
