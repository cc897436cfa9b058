/*
 * Validates, rewrites and parses EB dataset dimension expressions, which are comma-separated items
 * of the form shortNumber.member or shortNumber.{m1;m2}. checkValidEbDims checks each item against
 * the dimensions of the EB model and dataset, and rejects bad $cur/$curs forms.
 * replaceExpressionDimVar replaces those variables with default members from a caller map; it
 * calls getPeriodOrFyByOffset to shift a BP member, which walks the budget period tree at one
 * level through getCurLevelSortList. getEBExpressionDimList turns an expression into per-dimension
 * member maps, built one member at a time by buildEBMemberMap. All methods are static and share no
 * state.
 */
package kd.epm.far.business.common.dataset.scene.eb;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.calculate.DatasetCalResultHelper;
import kd.epm.far.business.common.dataset.scene.eb.dto.EBYearDimMemberInfo;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.business.common.dataset.util.DmPeriodAndFyUtil;
import kd.epm.far.business.common.enums.DatasetStyleEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.FormulaExceptionEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.EBDataReader;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.business.eb.dto.EbMember;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.QFBuilder;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless helper; every method is static and works only from its arguments and service queries.
 */
public class EBDatasetExpressionHelper {

	/**
	 * Reads the EB dimension list once, from the model's shownumber and the dataset, then checks
	 * each comma-separated item. Only members that carry a cur variable are checked beyond the
	 * existence of the dimension; plain members pass without any lookup.
	 */
	public static void checkValidEbDims(String expression, String ebDataset, Long dataSrcModelId, String style) {
		List<EbDim> ebDimList = EbServiceHelper.getDim(EbServiceHelper.getModel(dataSrcModelId).getString("shownumber"), ebDataset);
		String[] expressions = expression.split(",");
		for (String exp : expressions) {
			String[] values = DatasetExpressionHelper.splitDimAndMemb(exp);
			// A missing part becomes an empty string, so an item without a dimension finds no
			// match and fails below rather than throwing a null error.
			String dimShortNum = values[0] == null ? "" : values[0].trim();
			String dimValueStr = values[1] == null ? "" : values[1].trim();

			// 检查维度存在
			EbDim findDim = ebDimList.stream().filter(m -> m.getShortNumber().equalsIgnoreCase(dimShortNum)).findFirst().orElse(null);
			if (findDim == null) {
				throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的维度 %s，请确认该维度在体系中 。", "DatasetSingleNewPlugin_30", "epm-far-business", new Object[0]), values[0]));
			}

			// Braces are stripped only when they appear at both ends, so "{A;B}" becomes "A;B" and
			// is then split on semicolons.
			if (dimValueStr.startsWith("{") && dimValueStr.endsWith("}")) {
				dimValueStr = dimValueStr.substring(1, dimValueStr.length() - 1);
			}
			String[] memSplitArr = dimValueStr.split(";");
			for (String memItem : memSplitArr) {
				if (DatasetSpecialVarHelper.isEqualsCurVar(memItem)) {
					continue;
				} else if (DatasetSpecialVarHelper.isStartWithCursVar(memItem)) {
					// 向导式定义的数据集不支持$curs
					if (DatasetStyleEnum.GUIDE.getType().equals(style)) {
						throw new KDBizException(ResManager.loadKDString("向导式数据集不支持维度范围$Curs，请检查公式。", "DatasetSingleNewPlugin_63", "epm-far-business", new Object[0]));
					} else if (memItem.length() > 5) {
						throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析", "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
					}
				} else if (DatasetSpecialVarHelper.isContainCurVar(memItem)) {
					// 如果不是维度范围判断，则走curOffset判断
					if (memItem.contains(".")) {
						String[] split = memItem.split("\\.");
						// The text after the first dot must be one of the RangeEnum default
						// numbers, so "$cur." with nothing after the dot also fails.
						if (split.length <= 1 || !RangeEnum.defaultNumber.contains(split[1])) {
							throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的成员 %s，请确认$cur格式。", "DatasetSingleNewPlugin_47", "epm-far-business", new Object[0]), values[1]));
						}
					} else {
						if (!DmPeriodAndFyUtil.validCur(memItem)) {
							throw new KDBizException(String.format(ResManager.loadKDString("无法识别“维度组合”中的成员 %s，请确认$cur格式。", "DatasetSingleNewPlugin_47", "epm-far-business", new Object[0]), values[1]));
						}
						// The offset form is accepted only on the dimension whose trimmed short
						// number is exactly "BP".
						if (!Objects.equals(dimShortNum, "BP")) {
							throw new KDBizException(String.format(ResManager.loadKDString("“%s”中$cur偏移公式仅支持财年期间。", "DatasetExpressionHelper_2", "epm-far-business", new Object[0]), values[1]));
						}
					}
				}
			}
		}
	}

	/**
	 * 获取替换后的表达式
	 * <p>
	 * 将公式中包含的变量值进行替换后返回，包括$cur的替换
	 *
	 * @param formulaExpression 被保存的表达式
	 * @param memberMap         被替换的$cur默认值
	 */
	public static String replaceExpressionDimVar(String shownumber, String formulaExpression, Map<String, Set<String>> memberMap) {

		// Null or empty input is returned as it is, without parsing.
		if (StringUtils.isEmpty(formulaExpression)) {
			return formulaExpression;
		}

		String[] dims = formulaExpression.split(",");
		List<String> dimsList = new ArrayList<>(16);
		// 默认取前面的BP默认值
		String cur = "";
		Object offset = 0;
		for (String dim : dims) {
			StringBuilder sb = new StringBuilder();
			// Items with no cur variable are copied through unchanged, keeping their original case
			// and braces.
			if (!DatasetSpecialVarHelper.isContainCurVar(dim)) {
				sb.append(dim);
				dimsList.add(sb.toString());
				continue;
			}
			String[] dimMember = DatasetExpressionHelper.splitDimAndMemb(dim);
			if (dimMember.length < 2) {
				throw new KDException(BosErrorCode.paramError, new Object[]{String.format(FormulaExceptionEnum.FORMULA_EXPRESSION_ERROR.getName(), dim)});
			}
			String right = dimMember[1];
			// The dimension number is upper-cased before lookup, so memberMap keys must be
			// upper-case to be found.
			String dimNumber = dimMember[0].toUpperCase();
			String para = (right.startsWith("{") && right.endsWith("}")) ? right.substring(1, right.length() - 1) : right;
			Collection<String> members = Arrays.asList(para.split(";"));
			List<String> dimvaluemembers = new ArrayList<>(members.size());
			boolean isMuti = false;
			for (String member : members) {
				if (DatasetSpecialVarHelper.isEqualsCurVar(member)) {
					// Only the first element of the default set is used, in the set's iteration
					// order; $curs below takes the whole set instead.
					if (memberMap != null && memberMap.containsKey(dimNumber) && Objects.nonNull(memberMap.get(dimNumber))) {
						// $cur默认使用第一个默认值
						dimMember[1] = memberMap.get(dimNumber).iterator().next();
						dimvaluemembers.add(dimMember[1]);
					} else {
						throw new KDException(BosErrorCode.paramError, new Object[]{String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimNumber)});
					}
				} else if (DatasetSpecialVarHelper.isEqualsCursVar(member)) {
					if (memberMap != null && memberMap.containsKey(dimNumber) && Objects.nonNull(memberMap.get(dimNumber))) {
						Set<String> curs = memberMap.get(dimNumber);
						dimvaluemembers.addAll(curs);
					} else {
						throw new KDException(BosErrorCode.paramError, new Object[]{String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimNumber)});
					}
				} else if (DatasetSpecialVarHelper.isContainCurVar(member)) {
					if (member.contains(".")) {
						String[] split = member.split("\\.");
						// The range suffix is put on the first default member; for example
						// "$cur.<r>" with default FY2024 becomes "FY2024.<r>". isMuti then forces
						// braces in the output.
						if (split.length > 1 && RangeEnum.defaultNumber.contains(split[1])) {
							cur = memberMap.get(dimNumber).iterator().next();
							dimvaluemembers.add(cur + "." + split[1]);
							isMuti = true;
						} else {
							throw new KDBizException(String.format(ResManager.loadKDString("请检查“维度组合”中的维度成员“%s” 。", "DataSetTurnFormulaUtil_2", "epm-far-business", new Object[0]), dimNumber));
						}
					} else if (DmPeriodAndFyUtil.validCur(member)) {
						// The offset form is resolved only for BP; on any other dimension it
						// raises a business error.
						if (Objects.equals(dimNumber, "BP")) {
							// BP取偏移值
							Object off = DmPeriodAndFyUtil.getCurOffset(member);
							if (off instanceof Integer) {
								offset = off;
							}
							// BP使用第一个期间或者财年
							if (memberMap != null && memberMap.containsKey(dimNumber)) {
								cur = memberMap.get(dimNumber).iterator().next();
								// For example, BP.$cur-1 with default M03 becomes the member one
								// place before M03 among the budget period members of the same
								// level.
								dimvaluemembers.add(getPeriodOrFyByOffset(shownumber, dimNumber, cur, offset));
							} else {
								throw new KDException(BosErrorCode.paramError, new Object[]{String.format(FormulaExceptionEnum.DIM_NO_DEFAULT_MEMBER.getName(), dimNumber)});
							}
						} else {
							throw new KDBizException(String.format(ResManager.loadKDString("请检查“维度组合”中的维度成员“%s” 。", "DataSetTurnFormulaUtil_2", "epm-far-business", new Object[0]), dimNumber));
						}
					}
				} else {
					dimvaluemembers.add(member);
				}
			}
			sb.append(dimNumber).append(".");
			// Braces wrap several members, a range suffix, or a single member whose text after its
			// last dot is a RangeEnum number. When no member was collected the dimension becomes
			// "$All". For example, "bp.$cur" with {BP:[M1]} yields "BP.M1".
			if (dimvaluemembers.size() > 1 || isMuti) {
				sb.append("{").append(Joiner.on(";").join(dimvaluemembers)).append("}");
			} else if (dimvaluemembers.size() == 1) {
				String member = dimvaluemembers.get(0);
				String lastInfo = member.substring(member.lastIndexOf(".") + 1);
				RangeEnum rangeEnum = RangeEnum.getRangeByNumber(lastInfo);
				if (rangeEnum == null) {
					sb.append(dimvaluemembers.get(0));
				} else {
					sb.append("{").append(dimvaluemembers.get(0)).append("}");
				}
			} else {
				sb.append("$All");
			}
			dimsList.add(sb.toString());
		}
		return Joiner.on(",").join(dimsList);
	}

	/**
	 * 根据偏移量获取cur值
	 */
	protected static String getPeriodOrFyByOffset(String shownumber, String fyorperiod, String cur, Object offset) {
		// No lookup happens for dimensions other than BP or BudgetPeriod, for an empty cur, or for
		// a zero offset; in those cases cur is returned as it is.
		if (!Objects.equals(fyorperiod, "BP") && !Objects.equals(fyorperiod, "BudgetPeriod")) {
			return cur;
		} else if (kd.epm.epbs.common.util.StringUtils.isEmpty(cur)) {
			return cur;
		}
		// An offset that cannot be converted counts as 0 and returns cur unchanged.
		int offsetNum = TypeUtils.convertValueToInt(offset, 0);
		if (offsetNum == 0) {
			return cur;
		}
		// The model is resolved by number so that its BudgetPeriod dimension and member entity can
		// be found through the model strategy.
		DynamicObject ebModel = EBDataReader.getModelByNumber(shownumber, true);
		Long ebModelId = ebModel.getLong("id");
		ModelStrategyEx ebModelStrategy = new ModelStrategyEx(ebModelId, DisModelTypeEnum.EB.getType());
		List<DimensionInfo> dimensionList = ebModelStrategy.getDim().getDimList();
		DimensionInfo budgetPeriodDim = DimensionUtils.getDimByNumber(dimensionList, "BudgetPeriod");
		if (budgetPeriodDim == null) {
			throw new KDBizException(ResManager.loadKDString("预算期间维度不存在。", "EBDatasetExpressionHelper_0", "epm-far-business", new Object[0]));
		}
		QFBuilder qf = new QFBuilder("model", "=", ebModelId);
		qf.and("dimension", "=", budgetPeriodDim.getId());
		qf.add("status", "!=", "A");

		// Members come back ordered by dseq, and the level walk below keeps that order among
		// siblings.
		DynamicObjectCollection memberDys = QueryServiceHelper.query(budgetPeriodDim.getEntityName(),
				"id,number,name,longnumber,level,dseq,parent", qf.toArray(), "dseq");
		List<EBYearDimMemberInfo> memberInfoList = new ArrayList<>(memberDys.size());
		for (DynamicObject item : memberDys) {
			EBYearDimMemberInfo memberInfo = new EBYearDimMemberInfo();
			memberInfo.setId(item.getLong("id"));
			memberInfo.setNumber(item.getString("number"));
			memberInfo.setName(item.getString("name"));
			memberInfo.setLevel(item.getInt("level"));
			memberInfo.setParentId(item.getLong("parent"));
			// A missing parent is mapped to 0, so top-level members match the 0L root that the
			// level walk starts from.
			if (memberInfo.getParentId() == null) {
				memberInfo.setParentId(0L);
			}
			if (memberInfo.getNumber() == null) {
				memberInfo.setNumber("");
			}
			memberInfoList.add(memberInfo);
		}

		// An unknown cur, matched case-insensitively by number, is returned unchanged rather than
		// failing.
		EBYearDimMemberInfo curMember = memberInfoList.stream().filter(m -> m.getNumber().equalsIgnoreCase(cur)).findFirst().orElse(null);
		if (curMember == null) {
			return cur;
		}
		List<EBYearDimMemberInfo> resultList = new ArrayList<>(memberInfoList.size());
		// Collects every member at cur's level, in tree and dseq order, so the offset can move
		// across parents; for example from the first month of one year back to the last month of
		// the previous year.
		getCurLevelSortList(memberInfoList, curMember.getLevel(), 0L, resultList);
		int curIndex = -1;
		for (int i = 0; i < resultList.size(); i++) {
			EBYearDimMemberInfo dimMemberInfo = resultList.get(i);
			if (dimMemberInfo.getId().equals(curMember.getId())) {
				curIndex = i;
				break;
			}
		}
		if (curIndex < 0) {
			return cur;
		}
		EBYearDimMemberInfo result = null;
		try {
			// An index outside the list, such as index 0 with offset -1, throws and is caught
			// here, and the result is left null.
			result = resultList.get(curIndex + offsetNum);
		} catch (Exception ex) {
			result = null;
		}
		if (result == null) {
			DatasetCalResultHelper.throwZeroResult(ResManager.loadKDString("偏移成员未能找到。", "DmPeriodAndFyUtil_1", "epm-far-business", new Object[0]));
			return cur;
		}
		return result.getNumber();
	}

	// 获取同一层级的成员，按dseq排序
	protected static void getCurLevelSortList(List<EBYearDimMemberInfo> allMembers, int needLevel, Long parentId, List<EBYearDimMemberInfo> resultList) {
		// Depth-first walk from parentId. Members at needLevel are collected, members deeper than
		// it are skipped, and shallower members are descended into. Children keep the order of
		// allMembers, which is dseq order.
		List<EBYearDimMemberInfo> dimMemberInfos = allMembers.stream().filter(m -> m.getParentId().equals(parentId)).collect(Collectors.toList());
		if (dimMemberInfos == null || dimMemberInfos.size() == 0) {
			return;
		}
		for (EBYearDimMemberInfo dimMemberInfo : dimMemberInfos) {
			if (dimMemberInfo.getLevel() == needLevel) {
				resultList.add(dimMemberInfo);
			} else if (dimMemberInfo.getLevel() > needLevel) {
				// Nothing below a member deeper than needLevel is searched, since its descendants
				// are deeper still.
				continue;
			} else {
				getCurLevelSortList(allMembers, needLevel, dimMemberInfo.getId(), resultList);
			}
		}
	}


	/**
	 * 根据含有维度范围的表达式获取维度成员
	 *
	 * @param expression
	 * @param shortNumberMap
	 */
	public static Map<String, List<Map<String, String>>> getEBExpressionDimList(String modelNumber, String ebDataset,
																				String expression, Map<String, String> shortNumberMap) {
		// Results are keyed by short number; a later item with the same short number replaces the
		// earlier item's list.
		Map<String, List<Map<String, String>>> listInfo = new HashMap<>(shortNumberMap.size());
		String[] split = expression.split(",");
		for (String s : split) {
			if(kd.bos.dataentity.utils.StringUtils.isBlank(s)){
				continue;
			}
			List<Map<String, String>> memberList = Lists.newArrayList();
			// In the braced form, the short number is the text before "{" minus its last
			// character, the separating dot, and the final "}" is cut off. For example,
			// "BP.{M1;M2}" gives BP with members M1 and M2.
			if (s.contains("{")) {
				String[] split1 = s.split("\\{");
				String members = split1[1];
				members = members.substring(0, members.length() - 1);
				String shortNumber = split1[0].substring(0, split1[0].length() - 1);
				String[] split2 = members.split(";");
				for (String member : split2) {
					Map<String, String> map = buildEBMemberMap(modelNumber, ebDataset, shortNumber, member, shortNumberMap.get(shortNumber), DatasetExpressionHelper.ExpressoinPurpose.DIMANALYSIS.toString());
					memberList.add(map);
					listInfo.put(shortNumber, memberList);
				}
			} else {
				// 校验维度
				String[] splitCheck = s.split("\\.");
				if (splitCheck.length < 2) {
					throw new KDBizException(ResManager.loadKDString("包含无法解析的维度成员", "DataSetDimGuidePlugin_6", "epm-far-business", new Object[0]));
				}
				String[] split1 = DatasetExpressionHelper.splitDimAndMemb(s);
				if (split1.length < 2) {
					throw new KDBizException(ResManager.loadKDString("包含无法解析的维度成员", "DataSetDimGuidePlugin_6", "epm-far-business", new Object[0]));
				}
				String shortNumber = split1[0];
				// The member text is everything after the short number and one separator
				// character, so dots inside the member are kept.
				Map<String, String> map = buildEBMemberMap(modelNumber, ebDataset, shortNumber, s.substring(shortNumber.length() + 1), shortNumberMap.get(shortNumber), DatasetExpressionHelper.ExpressoinPurpose.DIMANALYSIS.toString());
				memberList.add(map);
				listInfo.put(shortNumber, memberList);
			}
		}
		return listInfo;
	}

	/**
	 * Builds the display map for one member: shortNumber, dimnumber, number, name, range and
	 * rangename, plus id and label when purpose is DIMANALYSIS. Variable members get a fixed label
	 * without any lookup; plain members are looked up in EB, with the raw text as fallback.
	 */
	protected static Map<String, String> buildEBMemberMap(String modelNumber, String ebDataset,
															  String shortNumber, String member, String dimNum, String purpose) {
		Map<String, String> map = new HashMap<>(10);
		map.put("shortNumber", shortNumber);
		map.put("range", "");
		map.put("rangename", "");
		map.put("dimnumber", dimNum);
		// A member ending in "$" and any variable other than the curs, cur and all forms are
		// rejected.
		if (member.contains("$")) {
			if (member.endsWith("$")) {
				throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析", "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
			}
			if (DatasetSpecialVarHelper.isStartWithCursVar(member)) {
				map.put("name", ResManager.loadKDString("范围成员", "DataSetDimGuidePlugin_9", "epm-far-business", new Object[0]));
				if (member.length() > 5) {
					throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析", "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
				}
			} else if (DatasetSpecialVarHelper.isStartWithCurVar(member)) {
				map.put("name", ResManager.loadKDString("当前成员", "DataSetDimGuidePlugin_3", "epm-far-business", new Object[0]));
			} else if (DatasetSpecialVarHelper.isEqualsAllVar(member)) {
				map.put("name", ResManager.loadKDString("全部成员", "DataSetDimGuidePlugin_4", "epm-far-business", new Object[0]));
			} else {
				throw new KDBizException(ResManager.loadKDString("包含其他变量成员无法解析", "DataSetDimGuidePlugin_5", "epm-far-business", new Object[0]));
			}
			// The first four characters are kept as the number. After a dot at index 4, the rest
			// from index 5 is parsed as a range; otherwise the rest from index 4 is stored raw.
			// For example, "$cur.<r>" gives number "$cur" and range <r>.
			if (member.length() > 4) {
				map.put("number", member.substring(0, 4));
				if (member.contains(".")) {
					String range = member.substring(5);
					RangeEnum rangeEnum = RangeEnum.getRangeByNumberOrName(range);
					map.put("range", rangeEnum.getNumber());
					map.put("rangename", rangeEnum.getName());
				} else {
					map.put("range", member.substring(4));
					map.put("rangename", member.substring(4));
				}
			} else {
				map.put("number", member);
			}
		} else {
			final String[] split3 = member.split("\\.");
			Boolean notRange = Boolean.TRUE;
			// When the last dot-separated part is not a RangeEnum number, the whole member is the
			// number and notRange is set false, which turns off range parsing below. With three or
			// more parts and a range, everything before the last dot becomes the number; for
			// example "A.B.<r>" gives "A.B" and <r>.
			if (split3.length > 1) {
				String firstInfo = member.substring(0, member.lastIndexOf("."));
				String lastInfo = member.substring(member.lastIndexOf(".") + 1);
				RangeEnum rangeEnum = RangeEnum.getRangeByNumber(lastInfo);
				if (rangeEnum == null) {
					split3[0] = member;
					notRange = Boolean.FALSE;
				} else if (split3.length > 2) {
					split3[0] = firstInfo;
					split3[1] = lastInfo;
				}
			}
			// 成员以.结尾时,以原维度成员作为获取的成员
			if (member.endsWith(".")) {
				split3[0] = member;
			}
			map.put("number", split3[0]);
			try {
				// The lookup gets the full member text and RangeEnum.VALUE_10, and only the first
				// result is used; an empty result throws and falls into the catch.
				List<EbMember> memberList = EbServiceHelper.getMember(modelNumber, ebDataset, dimNum, member, RangeEnum.VALUE_10);
				EbMember ebMember = memberList.get(0);
				final String ebName = ebMember.getName();
				map.put("name", ebName);
				if (DatasetExpressionHelper.ExpressoinPurpose.DIMANALYSIS.toString().equals(purpose)) {
					final String ebNumber = ebMember.getNumber();
					map.put("id", ebNumber);
					map.put("number", ebNumber);
					map.put("label", ebNumber + ebName);
				}
				if (split3.length > 1 && notRange) {
					String range = split3[1];
					RangeEnum rangeEnum = RangeEnum.getRangeByNumberOrName(range);
					map.put("rangename", rangeEnum.getName());
					// A VALUE_10 range sets only rangename and leaves range empty.
					if (!Objects.equals(RangeEnum.VALUE_10, rangeEnum)) {
						map.put("range", rangeEnum.getNumber());
					}
				} else if (DatasetExpressionHelper.ExpressoinPurpose.DIMANALYSIS.toString().equals(purpose)) {
					map.put("range", RangeEnum.VALUE_10.getNumber());
					map.put("rangename", RangeEnum.VALUE_10.getName());
				} else {
					map.put("rangename", RangeEnum.VALUE_10.getName());
				}
			} catch (Exception ex) {
				// On any lookup failure the raw member text is shown as the name, and the range
				// name defaults to VALUE_10.
				map.put("name", member);
				map.put("rangename", RangeEnum.VALUE_10.getName());
			}
		}
		return map;
	}
}
