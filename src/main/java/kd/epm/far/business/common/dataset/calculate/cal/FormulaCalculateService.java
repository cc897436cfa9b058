/*
 * Parses consolidation formulas. createFormulaRunningEntity copies the input, resolves the cube
 * and its short-number map, and validates every member, recording $All dimensions on the result
 * for the query builder. The static getMembers splits a member part, and the two list helpers
 * translate short numbers to dimension numbers.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaCalculateInputDto;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.common.common.enums.DimEntityNumEnum;

/**
 * 合并体系公式取数，解析公式（拓展模型见 FormulaExCalculateService）
 */
public class FormulaCalculateService {

	/**
	 * Builds the running entity from the input: the cube and its short-number map are looked up
	 * by the model's show number, then every member of the formula is checked to exist. $All
	 * marks the dimension as taking all members.
	 */
	public FormulaCalculateInputDto createFormulaRunningEntity(FormulaBaseInputDto input) {
		// The input's settings are copied unchanged; only the cube, the short-number map, the $All
		// dimensions and the dimension list are derived here.
		FormulaCalculateInputDto formulaInput = new FormulaCalculateInputDto();
		formulaInput.setUuid(input.getUuid());
		formulaInput.setModelId(input.getModelId());
		formulaInput.setModelShowNumber(input.getModelShowNumber());
		formulaInput.setContent(input.getContent());
		formulaInput.setGroupList(input.getGroupList());
		formulaInput.setOrderList(input.getOrderList());
		formulaInput.setMoneyList(input.getMoneyList());
		formulaInput.setTop(input.getTop());
		formulaInput.setIsAsc(input.getIsAsc());
		formulaInput.setDatasetId(input.getDatasetId());
		formulaInput.setData(input.getData());

		String cube = BCMMemberReader.findModelNumberByShowNum(input.getModelShowNumber());
		if (StringUtils.isEmpty(cube)) {
			throw new KDBizException(ResManager.loadKDString("体系不存在，请检查公式。", "AbstractFidmCalculate_2", "epm-far-business", new Object[0]));
		}
		formulaInput.setCube(cube);
		Map<String, String> shortNumber2Num = BCMMemberReader.getDimensionShortNumber2NumberMap(cube);
		formulaInput.setShortNumber2Num(shortNumber2Num);
		// The check runs last because it needs the cube and map set above; it throws on the first
		// unknown member.
		checkMemberIsExit(formulaInput, shortNumber2Num, cube);
		return formulaInput;
	}

	private void checkMemberIsExit(FormulaCalculateInputDto formulaInput, Map<String, String> shortNumber2Num, String cube) {
		List<String> allDimShortNumbers = new ArrayList<>(8);
		for (String item : formulaInput.getContent().split(",")) {
			if (StringUtils.isEmpty(item)) {
				continue;
			}
			String[] splitArr = DatasetExpressionHelper.splitDimAndMemb(item);
			// Items of a dimension not in the cube are skipped without checking and are not
			// listed.
			if (!shortNumber2Num.containsKey(splitArr[0])) {
				continue;
			}
			for (String member : getMembers(splitArr[1])) {
				BCMMemberTreeNode membernode;
				// An org written as parent_org is looked up by the part after the underscore.
				if ("E".equalsIgnoreCase(splitArr[0]) && member.contains("_")) {
					// For example, P1_E2 is checked as E2 in the entity dimension.
					membernode = BCMMemberReader.findMemberByNumber(cube, DimEntityNumEnum.ENTITY.getNumber(), member.substring(member.indexOf('_') + 1));
				} else {
					membernode = BCMMemberReader.findMemberByNumber(cube, shortNumber2Num.get(splitArr[0]), member);
				}
				// A found member passes. Only a missing one is tested for the $All variable, which
				// marks the dimension instead of failing.
				if (membernode != null && membernode != BCMMemberTreeNode.NotFoundTreeNode) {
					continue;
				}
				if (DatasetSpecialVarHelper.isEqualsAllVar(member)) {
					formulaInput.addAllCols(splitArr[0]);
					continue;
				}
				throw new KDBizException(String.format(ResManager.loadKDString("成员或者变量%s不存在，请检查公式。", "AbstractFidmExtCalculate_3", "epm-far-business", new Object[0]), member));
			}
			// A dimension is listed once per item, so a dimension written twice appears twice.
			allDimShortNumbers.add(splitArr[0]);
		}
		formulaInput.setAllDimShortNumber(allDimShortNumbers.toArray(new String[0]));
	}

	/**
	 * "{a;b}" gives a and b; a bare member gives itself.
	 */
	public static List<String> getMembers(String memberPart) {
		// Braces are stripped only when both are present, and the rest is split on semicolons. So
		// {a;b} and a;b both give [a, b], and {} gives one empty string. The list is fixed-size
		// and memberPart must not be null.
		String para = (memberPart.startsWith("{") && memberPart.endsWith("}")) ? memberPart.substring(1, memberPart.length() - 1) : memberPart;
		return Arrays.asList(para.split(";"));
	}

	/**
	 * Turns "short.member" items into dimension numbers, in order, without repeats. Items of an
	 * unknown dimension are dropped.
	 */
	public List<String> shortConvertToDimNumber(Map<String, String> shortNumber2Num, List<String> items) {
		List<String> numbers = new ArrayList<>(items.size());
		for (String item : items) {
			if (StringUtils.isEmpty(item)) {
				continue;
			}
			// For example, [E.A, P.x, E.B] gives the numbers of E and P, once each.
			String number = shortNumber2Num.get(DatasetExpressionHelper.splitDimAndMemb(item)[0]);
			if (number != null && !numbers.contains(number)) {
				numbers.add(number);
			}
		}
		return numbers;
	}

	/**
	 * Turns dimension short numbers into dimension numbers. For an order list, entries that are
	 * not dimensions (such as the money field) are kept as written; for a group list they are
	 * dropped.
	 */
	public List<String> getNormalNumberList(Map<String, String> shortNumber2Num, List<String> shortNumbers, boolean isOrder) {
		List<String> numbers = new ArrayList<>(4);
		if (shortNumbers == null) {
			return numbers;
		}
		for (String shortNumber : shortNumbers) {
			// For example, [E, money] gives [number of E, money] for an order list and [number of
			// E] for a group list; null and empty entries are dropped either way.
			String number = shortNumber2Num.get(shortNumber);
			if (number != null) {
				numbers.add(number);
			} else if (isOrder && StringUtils.isNotEmpty(shortNumber)) {
				numbers.add(shortNumber);
			}
		}
		return numbers;
	}
}
