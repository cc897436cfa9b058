/*
 * Builds columns for general-ledger data from fixed column definitions. A type equal to the
 * BALANCE enum type uses the balance columns, and any other type uses the voucher columns.
 * buildColumn turns each GlColumnVo into a ColumnInfo with nested children, and init then flattens
 * parents and children into columnWithOutLevel. No id is set on this source.
 */
package kd.epm.far.business.common.model.stategy;

import com.google.common.collect.Lists;

import java.util.List;

import kd.epm.far.business.common.enums.DatasetGlEnum;
import kd.epm.far.business.common.model.dto.ColumnInfo;
import kd.epm.far.business.gl.GlColumnsUtil;
import kd.epm.far.business.gl.dto.GlColumnVo;
import kd.epm.far.common.common.enums.FieldTypeEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 集成信息， abstractObject适配器
 **/
public class GlSource extends AbstractSource {
    private String type;

    public GlSource(String type) {
        this.type = type;
    }

    @Override
    public AbstractSource init() {
        this.column = Lists.newArrayListWithCapacity(16);
        boolean hasLevel = false;
        // This list is replaced on both return paths below.
        this.columnWithOutLevel = Lists.newArrayListWithCapacity(16);
        if(DatasetGlEnum.BALANCE.getType().equals(type)){
            hasLevel = buildColumn(this.column, GlColumnsUtil.getBalanceColumns());
        }else {
            hasLevel = buildColumn(this.column, GlColumnsUtil.getVoucherColumns());

        }
        // 过滤层级
        if (!hasLevel) {
            this.columnWithOutLevel = this.column;
            return this;
        }
        this.columnWithOutLevel = Lists.newArrayListWithCapacity(16);
        for (ColumnInfo columnInfo : this.column) {
            this.columnWithOutLevel.add(columnInfo);
            if (CollectionUtils.isNotEmpty(columnInfo.getColumns())) {
                this.columnWithOutLevel.addAll(columnInfo.getColumns());
            }
        }
        return this;
    }

	/**
	 * 构建字段信息
	 * @param column
	 * @param glColumnVos
	 * @return
	 */
	private boolean buildColumn(List<ColumnInfo> column, List<GlColumnVo> glColumnVos) {
		// Adds one ColumnInfo per definition to the given list and reports whether any definition
		// had children. One counter numbers parents and children alike, e.g. a parent at 0 with
		// two children uses 1 and 2, and the next parent gets 3.
		boolean hasLevel = false;
		int index = 0;
		for (GlColumnVo glColumn : glColumnVos) {
			String fieldNumber = glColumn.getNumber();
			String fieldName = glColumn.getName();
			String type = FieldTypeEnum.getEnumByClass(glColumn.getClass()).getNumber();
			// The field type comes from the enum matched to the GlColumnVo's runtime class; only
			// DECIMAL columns are measures.
			ColumnInfo columnInfo = new ColumnInfo(fieldNumber, fieldName, type, type.equals(FieldTypeEnum.DECIMAL.getNumber()), index++);
			//处理多层级
			if (kd.bos.util.CollectionUtils.isNotEmpty(glColumn.getChildColumn())) {
				hasLevel = true;
				List<ColumnInfo> childColumns = Lists.newArrayListWithCapacity(16);
				//特殊处理
				if (fieldNumber.equals("entries.assgrp") || fieldNumber.equals("assgrp")) {
					//不展示父节点，展示子节点
					for (GlColumnVo glColumnVo : glColumn.getChildColumn()) {
						ColumnInfo childColumnInfo = new ColumnInfo(glColumnVo.getNumber(), glColumnVo.getName(), FieldTypeEnum.LONG.getNumber(), false, index++);
						childColumns.add(childColumnInfo);
					}
				} else {
					for (GlColumnVo glColumnVo : glColumn.getChildColumn()) {
						ColumnInfo childColumnInfo = new ColumnInfo(fieldNumber + "." + glColumnVo.getNumber(), fieldName + "-" + glColumnVo.getName(), FieldTypeEnum.STRING.getNumber(), false, index++);
						childColumns.add(childColumnInfo);
					}
				}
				columnInfo.setColumns(childColumns);
			}
			// The parent is added after its children are attached; init later places it ahead of
			// them in the flat list.
			column.add(columnInfo);
		}
		return hasLevel;
	}
}
