/*
 * Builds the fetch input for a template dataset from a DatasetDto. It loads the model, substitutes
 * variables and currency in the expression, then splits the expression into dimension terms.
 * Entity members go into an org list, and every other dimension maps to one member. An instance is
 * empty until create runs and fills it; the getters then return what create built.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.calculate.input.AbstractInput;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.common.common.enums.DimTypesEnum;

/**
 * 表样数据集（旧模板引用）的取数输入：模板、拓展模型、页面维成员与组织
 */
public class TemplateInput extends AbstractInput {

	/**
	 * An area equal to this marker means no extends model is named, so entendNumber stays null.
	 */
	private static final String HAS_DIM = "hasDim";

	private Long templateId;
	private String entendNumber;
	private Map<String, String> dimMap;
	private List<String> orgs;

	/**
	 * Entity members go to the org list, several allowed. Every other dimension takes exactly one
	 * member, keyed by the full dimension number. An area other than "hasDim" names the extends
	 * model to read.
	 */
	public TemplateInput create(DatasetDto dto, Object... params) {
		Long modelId = dto.getDataSrcId();
		DynamicObject bcmModel = BCMDataReader.getModel(modelId);
		String showNumber = bcmModel.getString("shownumber");
		String expression = dto.getExpression();
		// params must hold at least two entries, a variable map at index 0 and a currency map at
		// index 1; otherwise the casts or the index fail. Variables are substituted first, and the
		// currency step then runs on that result.
		expression = handleVars(expression, (Map<String, Object>) params[0]);
		expression = handleCur(showNumber, expression, (Map) params[1]);
		this.templateId = dto.getTemplateId();
		// Any other area, including null, is taken as the extends model number as it stands.
		this.entendNumber = HAS_DIM.equals(dto.getArea()) ? null : dto.getArea();
		List<DimensionInfo> dimList = new ModelStrategyEx(modelId, DisModelTypeEnum.CM.getType()).getDim().getDimList();
		// Maps each short number to its full number. Collectors.toMap throws IllegalStateException
		// if two dimensions share a short number.
		Map<String, String> short2Number = dimList.stream().collect(Collectors.toMap(DimensionInfo::getShortNumber, DimensionInfo::getNumber));
		this.dimMap = new HashMap<>(16);
		this.orgs = new ArrayList<>(4);
		// Each comma-separated term holds one dimension and its members. Empty pieces, for example
		// from ",,", are skipped.
		for (String s : expression.split(",")) {
			if (StringUtils.isEmpty(s)) {
				continue;
			}
			String[] arrays = DatasetExpressionHelper.splitDimAndMemb(s);
			String dimNumber = short2Number.get(arrays[0]);
			String right = arrays[1];
			// Braces are stripped only when both ends are present. "{A;B}" becomes "A;B", which
			// splits to [A, B], while "X" stays "X".
			String para = (right.startsWith("{") && right.endsWith("}")) ? right.substring(1, right.length() - 1) : right;
			List<String> members = Arrays.asList(para.split(";"));
			// Entity terms add every member to orgs. Repeated entity terms keep appending, so
			// duplicates are possible.
			if (DimTypesEnum.ENTITY.getNumber().equals(dimNumber)) {
				orgs.addAll(members);
				continue;
			}
			// For a non-entity dimension, "{A;B}" gives two members and throws. "{X}" gives one
			// member and continues.
			if (members.size() > 1) {
				throw new KDBizException(ResManager.loadKDString("页面维参数暂不支持多选。", "TemplateInput_1", "epm-far-business", new Object[0]));
			}
			// Stores the brace-stripped text, which is the single member. A later term for the
			// same dimension overwrites an earlier one.
			dimMap.put(dimNumber, para);
		}
		// Returns this instance, now filled, so the call can be chained.
		return this;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public String getEntendNumber() {
		return entendNumber;
	}

	public Map<String, String> getDimMap() {
		return dimMap;
	}

	public List<String> getOrgs() {
		return orgs;
	}
}
