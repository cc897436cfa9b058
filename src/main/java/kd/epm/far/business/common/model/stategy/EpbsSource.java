/*
 * Builds columns for a voucher pool record in epdm_dm. The id is first checked by querying for the
 * record's number, then EPMServiceHelper supplies the field list, and each field becomes one flat
 * ColumnInfo with a running index. A field counts as a measure only when its type is in
 * VOUCHER_MEASURE_TYPE_SET, and columnWithOutLevel is the same list as column.
 */
package kd.epm.far.business.common.model.stategy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.model.dto.ColumnInfo;
import kd.epm.far.business.epbs.EPMServiceHelper;
import kd.epm.far.business.epbs.dto.EPMVoucherFieldVo;

/**
 * 集成信息， abstractObject适配器
 **/
public class EpbsSource extends AbstractSource {

	public EpbsSource(Long id) {
		this.id = id;
	}

	/**
	 * Matching is case-sensitive, e.g. "decimal" is a measure but "Decimal" or "varchar" is not.
	 */
	public static final Set<String> VOUCHER_MEASURE_TYPE_SET = Sets.newHashSet("int", "bigint", "long", "integer",
			"decimal");

	@Override
	public AbstractSource init() {
		// A null result throws KDBizException before the field service is called.
		DynamicObject dyn = QueryServiceHelper.queryOne("epdm_dm", "number,type.number", new QFilter[]{new QFilter("id", "=", id)});
		if (Objects.isNull(dyn)) {
			throw new KDBizException(ResManager.loadKDString("未获取到凭证池对象。", "AbstractSource_02", "epm-far-business", new Object[0]));
		}
		this.number = dyn.getString("number");

		List<EPMVoucherFieldVo> field = EPMServiceHelper.getField(id);
		this.column = Lists.newArrayListWithCapacity(16);

		int index = 0;
		for (EPMVoucherFieldVo fieldVo : field) {
			String type = fieldVo.getType();
			boolean isMeasure = VOUCHER_MEASURE_TYPE_SET.contains(type);
			ColumnInfo columnInfo = new ColumnInfo(fieldVo.getNumber(), fieldVo.getName(), type, isMeasure, index);
			column.add(columnInfo);
			index++;
		}
		this.columnWithOutLevel = this.column;
		return this;
	}
}
