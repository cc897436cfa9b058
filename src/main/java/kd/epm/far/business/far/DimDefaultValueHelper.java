package kd.epm.far.business.far;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.strategy.ModelStrategy;
import kd.epm.far.business.far.model.DimDefaultValueVo;

/**
 * Default members of dimensions. A default saved in far_default_dim_value (model, dataset, number)
 * wins; otherwise the source model's own default for the dimension applies.
 */
public class DimDefaultValueHelper {

	private static final String ENTITY = "far_default_dim_value";

	/**
	 * The saved defaults of a model and dataset (a business model number, an EB dataset, or "" for
	 * a consolidation model).
	 */
	public static List<DynamicObject> queryDimDefaultValues(Long modelId, String dataset) {
		QFilter filter = new QFilter("model", "=", modelId);
		filter.and("dataset", "=", dataset == null ? "" : dataset);
		return QueryServiceHelper.query(ENTITY, "id,number,defaultvalue,memberid,defaultcurs,modifytime,modifior.name",
				filter.toArray());
	}

	public static DimDefaultValueVo getDefaultValue(String shortNumber, Long modelId, DisModelTypeEnum modelType) {
		return getDefaultValue(shortNumber, modelId, modelType, "");
	}

	/**
	 * Never null; without a saved or model default the default value is "".
	 */
	public static DimDefaultValueVo getDefaultValue(String shortNumber, Long modelId, DisModelTypeEnum modelType,
			String dataset) {
		DimDefaultValueVo vo = new DimDefaultValueVo();
		vo.setNumber(shortNumber);
		DynamicObject saved = queryDimDefaultValues(modelId, dataset).stream()
				.filter(m -> shortNumber != null && shortNumber.equalsIgnoreCase(m.getString("number"))).findFirst()
				.orElse(null);
		if (saved != null) {
			String cursJson = saved.getString("defaultcurs");
			vo.setMemberId(saved.getLong("memberid"));
			vo.setDefaultValue(saved.getString("defaultvalue"));
			vo.setDefaultCurs(StringUtils.isNotEmpty(cursJson)
					? JSON.parseObject(cursJson, new TypeReference<List<DimMemberInfo>>() {
					})
					: null);
			vo.setModifyTime(saved.getDate("modifytime"));
			vo.setModifiorName(saved.getString("modifior.name"));
		} else {
			vo.setDefaultValue(ModelStrategy.getStrategy(modelType).getDimDefaultValue(shortNumber));
		}
		return vo;
	}

	/**
	 * The default of a budget dimension row (fields shortNumber, ...) in an EB dataset.
	 */
	public static DimDefaultValueVo getEbDefaultValue(DynamicObject dimension, Long modelId, DisModelTypeEnum modelType,
			String dataset) {
		return getDefaultValue(dimension.getString("shortNumber"), modelId, modelType, dataset);
	}
}
