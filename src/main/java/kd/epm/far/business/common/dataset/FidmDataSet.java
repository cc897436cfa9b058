/*
 * Builds the dimension-member and variable parameters for one dataset, starting from the inherited
 * dataset record `ds` and overlaying values passed in from a preview. The constructor stores the
 * preview inputs and then calls `buildParam`. `buildParam` checks the model type. EMR models only
 * copy preview members into `dimMembers` as JSON strings. Other models resolve chapter variables
 * first, then reset every dimension to its default member and overlay the preview members and
 * extra parameters. The inherited `varParams`, `dimMembers` and `chapterId` are changed in place.
 */
package kd.epm.far.business.common.dataset;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.base.AbsDataSet;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.strategy.IModel;
import kd.epm.far.business.common.strategy.ModelStrategy;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

public class FidmDataSet extends AbsDataSet {
    private List<DimensionInfo> dimPreivewMembers;
    private Long preivewChapterId;
    private Map<String, Object> varPreivewParams;
    private Map<String, Set<String>> notDimParams;

    /**
     * The preview fields must be assigned before `buildParam` runs, because the handlers it calls
     * read them.
     */
    public FidmDataSet(Long preivewChapterId, Long datasetId, List<DimensionInfo> dimPreivewMembers, Map<String, Set<String>> notDimParams, Map<String, Object> varPreivewParams, boolean fromPreview) {
        super(datasetId, fromPreview);
        this.dimPreivewMembers = dimPreivewMembers;
        this.preivewChapterId = preivewChapterId;
        this.varPreivewParams = varPreivewParams;
        this.notDimParams = notDimParams;
        buildParam();
    }

    private void buildParam(){
        Long modelId = ds.getLong("discmodel.id");

        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId);

        // The model type is compared without regard to case. On the EMR branch `varHandler` and
        // the default-member step are skipped entirely.
        if(DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelStrategyEx.getDisplayInfo().getModeltype())){

            dimHandlerEMR();
        }else {
            varHandler();
            dimHandler();
        }

    }

    /***
     * 变量处理类
     */
    private void varHandler() {

        // With no variables to fill, the chapter is not resolved and `dbHandler` is never called.
        if(varParams.isEmpty()){
            return ;
        }

        //取得章节
        chapterId = ds.getLong("chapterId");

        // A positive preview chapter id overrides the stored one. A null or 0 id keeps the value
        // read from `ds`.
        if (preivewChapterId != null && preivewChapterId > 0){
            chapterId = preivewChapterId;
        }

        dbHandler(chapterId);

        // A preview value only replaces a variable that already exists, and only when its text is
        // non-empty. For example, {"a": ""} leaves "a" unchanged, and an unknown key "b" is
        // ignored.
        if(varPreivewParams != null){
            //变量处理   预览情景传过来的优先
            for (Map.Entry<String, Object> varItem : varPreivewParams.entrySet()) {
                if(varParams.containsKey(varItem.getKey())){
                    if(varItem.getValue() != null && !StringUtils.isEmpty(varItem.getValue().toString())){
                        varParams.put(varItem.getKey(), varItem.getValue());
                    }

                }
            }
        }

    }

    private void dimHandler(){

        if(Objects.isNull(dimMembers)){

            return;
        }

        //全部缺省处理
        buildDefaultParams(dimMembers);

        // Without preview dimensions, every dimension keeps the single default member set by
        // `buildDefaultParams`.
        if(Objects.isNull(dimPreivewMembers)){

            return;
        }


        // Only keys already in `dimMembers` are overwritten. Preview dimensions whose short number
        // matches no key are ignored.
        for(String shortNumber : dimMembers.keySet()){

            // Short numbers match without regard to case, and the first matching preview dimension
            // wins.
            DimensionInfo dimension = dimPreivewMembers.stream().filter(m -> m.getShortNumber().equalsIgnoreCase(shortNumber)).findFirst().orElse(null);

            // A preview dimension with no members leaves that dimension's default in place.
            if(dimension == null || dimension.getMembers() == null || dimension.getMembers().size() == 0){
                continue;
            }

            // Null member numbers are dropped and duplicates collapse into one entry of the set.
            Set<String> memberNums = dimension.getMembers().stream().map(m -> m.getNumber()).filter(Objects::nonNull).collect(Collectors.toSet());
            dimMembers.put(shortNumber, memberNums);
        }

        // These entries are applied last, so they override both defaults and preview members, and
        // they may add keys that were not present before.
        if(notDimParams != null){
            for(Map.Entry<String, Set<String>> entry : notDimParams.entrySet()){
                dimMembers.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Finds the strategy for the model's type and the default dataset for this model and dataset.
     * Each existing key then gets a one-element set holding that dimension's default value.
     */
    private void buildDefaultParams(Map<String, Set<String>> dimMembers){
        // 维度缺省成员
        Long modelId = ds.getLong("discmodel.id");

        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId);
        ModelInfo model = modelStrategyEx.getModel().getModelInfo();
        String modeltype = model.getModelType();
        DisModelTypeEnum enumByType = DisModelTypeEnum.getEnumByType(modeltype);
        IModel strategy = ModelStrategy.getStrategy(enumByType);
        String defaultDataSet = strategy.getDefaultDataSetByModelIdAndDataSetId(modelId, datasetId);

        for(String key : dimMembers.keySet()){
            dimMembers.put(key, Sets.newHashSet(DimDefaultValueHelper.getDefaultValue(key, modelId, enumByType, defaultDataSet).getDefaultValue()));
        }
    }

    /***
     * EMR 模型多维度处理
     */
    private void dimHandlerEMR(){
        if(Objects.isNull(dimPreivewMembers)){
            return;
        }

        // Keys here come from `getNumber` rather than the short number. Each value is the whole
        // member serialized to JSON, and dimensions with an empty member list are skipped.
        for(DimensionInfo dimensionInfo : dimPreivewMembers){

            if(dimensionInfo.getMembers().size()>0){
                Set<String> memberNums = new HashSet<>(dimensionInfo.getMembers().size());
                for(DimMemberInfo member: dimensionInfo.getMembers()){
                    memberNums.add(DisclosureJsonHelper.toJSONString(member));
                }
                dimMembers.put(dimensionInfo.getNumber(), memberNums);
            }
        }
    }


}
