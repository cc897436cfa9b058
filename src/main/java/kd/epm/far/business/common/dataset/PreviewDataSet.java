/*
 * Builds the parameters of a dataset used for preview, always passing `true` as the preview flag
 * to the parent. The chapter's variables are resolved through `dbHandler`. Each existing dimension
 * is then replaced by the supplied default members. For the `BcmMultiLineExCalculate` and
 * `EPMVoucherCalculate` calculators, all the defaults are also merged into `dimMembers`.
 */
package kd.epm.far.business.common.dataset;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.epm.far.business.common.dataset.calculate.base.AbsDataSet;
import kd.epm.far.business.common.dataset.calculate.cal.BcmMultiLineExCalculate;
import kd.epm.far.business.common.dataset.calculate.cal.EPMVoucherCalculate;

public class PreviewDataSet extends AbsDataSet {

    private Map<String, Set<String>> dimDefaultMembers;

    /**
     * Wraps each single default value in a one-element set, e.g. {"A":"x"} becomes {"A":{"x"}}.
     */
    public PreviewDataSet(Long datasetId, Map<String, String> dimDefaultMembers) {
        super(datasetId, true);
        Map<String, Set<String>> temp = Maps.newHashMapWithExpectedSize(dimDefaultMembers.size());

        for(Map.Entry<String, String> entry : dimDefaultMembers.entrySet()){

            Set<String> valueSet = Sets.newHashSetWithExpectedSize(1);
            valueSet.add(entry.getValue());
            temp.put(entry.getKey(), valueSet);
        }
        this.dimDefaultMembers = temp;
        buildParam();
    }

    public PreviewDataSet(Long datasetId, Map<String, Set<String>> dimDefaultMembers, boolean isNew) {
        super(datasetId, true);
        // When `isNew` is false, the defaults stay null and `buildParam` is never run.
        if(!isNew){
            return ;
        }
        this.dimDefaultMembers = dimDefaultMembers;
        buildParam();
    }

    private void buildDataSetParam(){
        // The merge can add dimensions that `dimHandler` did not touch, but it happens only for
        // these two calculator types.
        if(BcmMultiLineExCalculate.class.isAssignableFrom(calculate.getClass())||EPMVoucherCalculate.class.isAssignableFrom(calculate.getClass())){
            if(dimDefaultMembers.size()>0){
                dimMembers.putAll(dimDefaultMembers);
            }
        }
    }

    /**
     * The order matters: `dimHandler` rewrites the existing keys first, and `buildDataSetParam`
     * then adds the rest.
     */
    private void buildParam(){
        varHandler();
        dimHandler();
        buildDataSetParam();
    }


    /***
     * 变量处理类
     */
    private void varHandler() {

        if(Objects.isNull(varParams)){
            return;
        }

        //取得章节
        chapterId = ds.getLong("chapterId");

        dbHandler(chapterId);

    }

    private void dimHandler(){

        if(Objects.isNull(dimDefaultMembers) || Objects.isNull(dimMembers)){
            return;
        }
        // A key with no entry in the defaults is set to null, not left unchanged.
        dimMembers.replaceAll((s, v) -> dimDefaultMembers.get(s));
    }


}
