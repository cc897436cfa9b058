/*
 * Turns a formula's base input into the running entity that later steps take as their only input.
 * It copies the formula fields, resolves the cube from the model show number, and attaches the
 * dimension short-number map and the extension model and group. It then checks every member in the
 * comma-separated content, marks dimensions given as the all-members variable, and, when EC/DC/PC
 * currencies appear, narrows the entity list through org-currency relations. Money-list items that
 * are not dimensions must exist as fields of the extension model. Finally the content items are
 * reordered by dimension dseq; checkMemberIsExit may rewrite content, so it must run before
 * sorting.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaExCalculateInputDto;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.business.common.other.DmCurrencyUtil;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.cache.GlobalCacheServiceHelper;
import kd.epm.far.common.common.enums.DimEntityNumEnum;

import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;

/**
 * 公式取数，解析公式
 */
public class FormulaExCalculateService {

    protected static final String ORG_RELA_SIGN = "_";
    /**
     * Currency member that, together with an all-members process dimension, keeps the formula's
     * own entity list.
     */
    protected static final String DC = "DC";

    public FormulaExCalculateInputDto createFormulaRunningEntity(FormulaBaseInputDto input) {
        /*包含了公式、维度基本信息,此entity将作为后续各流程的唯一入参*/
        FormulaExCalculateInputDto formulaInput = new FormulaExCalculateInputDto();
        formulaInput.setUuid(input.getUuid());
        formulaInput.setModelId(input.getModelId());
        formulaInput.setModelShowNumber(input.getModelShowNumber());
        formulaInput.setContent(input.getContent());

        formulaInput.setGroupList(input.getGroupList());
        formulaInput.setOrderList(input.getOrderList());
        formulaInput.setMoneyList(input.getMoneyList());
        formulaInput.setTop(input.getTop());
        formulaInput.setIsAsc(input.getIsAsc());

        formulaInput.setExtendsModelNumber(input.getExtendsModelNumber());


        /*获取体系信息 shortNumber2Num*/
        String cube = getCube(input.getModelShowNumber());
        formulaInput.setCube(cube);
        /*维度shortNumber 缓存信息*/
        Map<String, String> shortNumber2Num = BCMMemberReader.getDimensionShortNumber2NumberMap(cube);
        formulaInput.setShortNumber2Num(shortNumber2Num);

        /*获取拓展模型和组、组合并方式*/
        DynamicObject extmodel = BCMDataReader.getExtendsModel(input.getModelId(), input.getExtendsModelNumber());
        // The group number comes from the extension model's extendsgroup and is looked up within
        // the same model id.
        DynamicObject groupObj = getExtGroupByNumber(input.getModelId(), extmodel.getString("extendsgroup.number"));
        formulaInput.setExtendsModelId(extmodel.getLong("id"));
        formulaInput.setGroupType(groupObj.getString("grouptype"));
        formulaInput.setGroupNumber(groupObj.getString("number"));
        // content包含维度信息且合法性检查，存在性检查
        checkMemberIsExit(formulaInput, shortNumber2Num, cube);
        // 维度和成员重新排序
        sortFormulaParamList(formulaInput);

        return formulaInput;
    }

    /**
     * 维度和成员重新排序
     */
    private void sortFormulaParamList(FormulaExCalculateInputDto formulaInput) {
        // 先按照顺序排序
        Map<String, Integer> dimOrderMap = getMemberShortNum2Dseq(formulaInput.getCube());
        String dimAndMembers = formulaInput.getContent();
        List<String> dim2MemList = Lists.newArrayList(dimAndMembers.split(","));
        // Items are ordered by their dimension's dseq, and dimensions with no dseq go last through
        // MAX_VALUE; List.sort is stable, so ties keep their order. Example: with E=1 and C=2,
        // "C.DC,X.a,E.e1" becomes "E.e1,C.DC,X.a".
        dim2MemList.sort((item1, item2) -> {
            String s1 = DatasetExpressionHelper.splitDimAndMemb(item1)[0];
            String s2 = DatasetExpressionHelper.splitDimAndMemb(item2)[0];
            return Integer.compare(dimOrderMap.getOrDefault(s1, Integer.MAX_VALUE), dimOrderMap.getOrDefault(s2, Integer.MAX_VALUE));
        });
        String newContent = String.join(",", dim2MemList);
        formulaInput.setContent(newContent);
    }

    /**
     * 合法性检查，如果存在特殊变量，表示取所有成员
     */
    private void checkMemberIsExit(FormulaExCalculateInputDto formulaInput, Map<String, String> shortNumber2Num, String cube) {
        String dimAndMembers = formulaInput.getContent();
        // Content is a comma list of dim.member items, e.g. "E.e1,C.{EC;DC}".
        String[] dim2MemArr = dimAndMembers.split(",");

        List<String> allDimShortNumbers = new ArrayList<>(8);
        List<String> entitys = new ArrayList<>(8);
        List<String> currencys = new ArrayList<>(8);
        List<String> processs = new ArrayList<>(8);
        for (String item : dim2MemArr) {
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            String[] splitArr = DatasetExpressionHelper.splitDimAndMemb(item);
            // 该公式维度不存在，不需要校验
            if (!shortNumber2Num.containsKey(splitArr[0])) {
                continue;
            }
            // Braces hold several members split by semicolons, so "{EC;DC}" gives EC and DC.
            String para = (splitArr[1].startsWith("{") && splitArr[1].endsWith("}")) ? splitArr[1].substring(1, splitArr[1].length() - 1) : splitArr[1];
            List<String> members = Arrays.asList(para.split(";"));
            // Any EC, DC or PC in the currency dimension, in any case, turns on the org-currency
            // handling further down.
            if ("C".equalsIgnoreCase(splitArr[0]) && members.stream().anyMatch(s -> s.equalsIgnoreCase("ec") || s.equalsIgnoreCase("dc") || s.equalsIgnoreCase("pc"))) {
                formulaInput.setUseEcDcPcStr(Boolean.TRUE);
            }
            for (String member : members) {
                BCMMemberTreeNode membernode = null;
                //组织成员含下划线时，取下划线后的组织编号查询
                if ("E".equalsIgnoreCase(splitArr[0]) && member.contains("_")) {
                    int index = member.indexOf("_");
                    String orgnumber = member.substring(index + 1);
                    membernode = BCMMemberReader.findMemberByNumber(cube, DimEntityNumEnum.ENTITY.getNumber(), orgnumber);
                } else {
                    membernode = BCMMemberReader.findMemberByNumber(cube, shortNumber2Num.get(splitArr[0]), member);
                }

                // Found members are collected only for the entity, currency and process
                // dimensions, for the org-currency step; other dimensions are only checked for
                // existence.
                if (membernode != null && membernode != BCMMemberTreeNode.NotFoundTreeNode) {
                    if ("E".equalsIgnoreCase(splitArr[0])) {
                        entitys.add(member);
                    } else if ("C".equalsIgnoreCase(splitArr[0])) {
                        currencys.add(member);
                    } else if ("BP".equalsIgnoreCase(splitArr[0])) {
                        processs.add(member);
                    }
                } else {
                    // 成员不存在，但是是特殊变量
                    if (DatasetSpecialVarHelper.isEqualsAllVar(member)) {
                        formulaInput.addAllCols(splitArr[0]);
                        continue;
                    }
                    throw new KDBizException(String.format(ResManager.loadKDString("成员或者变量%s不存在，请检查公式。", "AbstractFidmExtCalculate_3", "epm-far-business", new Object[0]), member));
                }
            }
            // Only dimensions present in the model map are recorded, one entry per item, so a
            // repeated dimension appears twice.
            allDimShortNumbers.add(splitArr[0]);
        }

        //处理组织、币别关系
        if (formulaInput.getUseEcDcPcStr() == Boolean.TRUE && !formulaInput.getMemberinAllCols("E")) {
            MultiKeyMap orgCurrencyMap = DmCurrencyUtil.handleECDC(formulaInput.getCube(), entitys, currencys, processs, (formulaInput.getMemberinAllCols("BP") || processs.size() == 0));
            //设置币别
            formulaInput.addCurrency(currencys.toArray(new String[0]));
            // When DC is a currency and process is all members, the formula's own entities are
            // kept; otherwise the distinct entities keyed in the org-currency map replace them.
            List<String> validEntitys = currencys.contains(DC) && formulaInput.getMemberinAllCols("BP") == Boolean.TRUE ? entitys : getEntitysFormMap(orgCurrencyMap);
            // Writes the chosen entities back into the E item of content.
            changeDimParam(formulaInput, "E", validEntitys);
            formulaInput.setOrgCurrencymap(orgCurrencyMap);
        }

        List<String> extdim2MemArr = formulaInput.getMoneyList();
        List<String> extfields = new ArrayList<>(8);
        // Each money-list item that is not a dimension short number must exist as a field of the
        // resolved extension model, or a business exception names it.
        for (String item : extdim2MemArr) {
            // 维度字段不需要校验
            if (shortNumber2Num.containsKey(item)) {
                continue;
            }
            // 否则是拓展成员，到拓展模型查询
            QFilter fieldFilter = new QFilter("extmodelid", "=", formulaInput.getExtendsModelId()).and("extfield.number", "=", item);
            DynamicObject fieldCol = QueryServiceHelper.queryOne("bcm_extmodelfield", "extfield,extfield.number", new QFilter[]{fieldFilter});
            if (Objects.isNull(fieldCol)) {
                throw new KDBizException(String.format(ResManager.loadKDString("拓展维成员%s不存在，请检查公式。", "AbstractFidmExtCalculate_4", "epm-far-business", new Object[0]), item));
            } else {
                extfields.add(item);
            }
        }
        formulaInput.setExtfields(extfields);
        //处理成单行，都使用extfields
        formulaInput.setMultiRow(new Pair(new String[0], extfields.toArray(new String[0])));
        // Recorded in content order, before the content is sorted.
        formulaInput.setAllDimShortNumber(allDimShortNumbers.toArray(new String[0]));
    }

    /**
     * Collects the first key part of each multi-key without duplicates; the order of the returned
     * list follows the HashSet and is not fixed.
     */
    private List<String> getEntitysFormMap(MultiKeyMap<String, Object> orgCurrencyMap) {
        Set entitys = new HashSet(orgCurrencyMap.size());
        for (MultiKey<? extends String> entry : orgCurrencyMap.keySet()) {
            entitys.add(entry.getKey(0));
        }
        return Lists.newArrayList(entitys);
    }

    /**
     * Replaces the members of the item whose dimension equals dim, written "E.x" for one value or
     * "E.{x;y}" for several, or appends a new item if none matches; an empty dim or an empty value
     * leaves content unchanged.
     */
    private void changeDimParam(FormulaExCalculateInputDto formulaInput, String dim, List<String> value) {
        String dimAndMembers = formulaInput.getContent();
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(dim) || value.size() == 0) {
            return;
        }
        boolean containBp = Boolean.FALSE;
        StringBuilder sb = new StringBuilder(dim);
        sb.append(".");
        List<String> dim2MemList = Lists.newArrayList(dimAndMembers.split(","));
        for (int i = 0; i < dim2MemList.size(); i++) {
            String s = dim2MemList.get(i);
            if (kd.bos.dataentity.utils.StringUtils.isEmpty(s)) {
                continue;
            }
            String[] arrays = DatasetExpressionHelper.splitDimAndMemb(s);
            if (Objects.equals(dim, arrays[0])) {
                containBp = Boolean.TRUE;
                if (value.size() == 1) {
                    sb.append(value.get(0));
                } else {
                    sb.append("{");
                    sb.append(String.join(";", value));
                    sb.append("}");
                }
                if (Objects.equals(arrays[1], sb.toString())) {
                    return;
                }
                dim2MemList.set(i, sb.toString());
            }
        }
        if (!containBp) {
            // An appended item always uses braces, so a single value e1 gives "E.{e1}".
            sb.append("{");
            sb.append(String.join(";", value));
            sb.append("}");
            dim2MemList.add(sb.toString());
        }
        String newContent = String.join(",", dim2MemList);
        formulaInput.setContent(newContent);
    }

    public static DynamicObject getExtGroupByNumber(Long modelId, String groupNum) {
        QFilter qfilter = new QFilter("model", "=", modelId).and("number", "=", groupNum);
        // Loads only id, number, grouptype and isparticipmerge of the extension group that has
        // this model and number.
        DynamicObject extGroupObject = BusinessDataServiceHelper.loadSingle("bcm_structofextend",
                "id, number, grouptype, isparticipmerge", new QFilter[]{qfilter});
        return extGroupObject;
    }

    private String getCube(String showNumber) {
        String cube = "";
        // Any exception from the lookup becomes a business error saying the model does not exist,
        // and the original cause is dropped.
        try {
            cube = BCMMemberReader.findModelNumberByShowNum(showNumber);
            return cube;
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("体系不存在，请检查公式。", "AbstractFidmCalculate_2", "epm-far-business", new Object[0]));
        }
    }


    private Map<String, Integer> getMemberShortNum2Dseq(String modelNum) {
        // Cached per model number under a shared key prefix; the loader runs only on a cache miss,
        // maps each dimension short number to its dseq, and returns the map read-only. If two
        // dimensions share a short number, the later one wins.
        return (Map<String, Integer>) GlobalCacheServiceHelper.getCommonCache()
                .getOrLoad(CacheKey.PrefixString + "dim-snumber-dseq-" + modelNum, () -> {
                    // 首次查询不到缓存会执行到这里
                    Map<String, Integer> cacheMap = new HashMap<>(16);
                    BusinessDataServiceHelper
                            .loadFromCache(
                                    "bcm_dimension",
                                    "shortnumber, dseq",
                                    new QFilter("model.number", "=", modelNum).toArray())
                            .values()
                            .forEach(e -> cacheMap.put(e.getString("shortnumber"), e.getInt("dseq")));
                    return Collections.unmodifiableMap(cacheMap);
                });
    }
}
