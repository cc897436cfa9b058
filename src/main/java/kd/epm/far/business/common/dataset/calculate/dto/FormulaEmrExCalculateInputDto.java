/*
 * Extends the base formula input with a business model id and a list of field numbers that callers
 * fill through addRdField. Both constructors create that list, so it is ready for use straight
 * away. getPartSelects hands out a copy of it for building selections. getRdCustomFilter reads the
 * filter parameter from the same lazily parsed dataset object that the base class caches.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.epm.far.business.common.dataset.dto.DatasetDataVo;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class FormulaEmrExCalculateInputDto extends FormulaBaseInputDto {

    // 业务模型Id
    private Long bizModelId;

    // 过滤字段
    private List<String> rdFields;


    public FormulaEmrExCalculateInputDto(Long bizModelId) {
        this.bizModelId = bizModelId;
        this.rdFields = Lists.newArrayListWithCapacity(16);
    }


    public FormulaEmrExCalculateInputDto(String modelShowNumber, Long modelId,
                                       Long bizModelId, String content,String type) {
        super(modelShowNumber, modelId, content,type);
        this.bizModelId = bizModelId;
        this.rdFields = Lists.newArrayListWithCapacity(16);
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public List<String> getRdFields() {
        return rdFields;
    }

    public void setRdFields(List<String> rdFields) {
        this.rdFields = rdFields;
    }

    /**
     * Returns the live list rather than a copy, so callers can chain adds; it fails if setRdFields
     * has set the list to null.
     */
    public List<String> addRdField(String rdFieldNumber){
        this.rdFields.add(rdFieldNumber);
        return this.rdFields;
    }

    /**
     * Returns a new list, so changing the result leaves rdFields untouched; for fields [a, b] it
     * returns a separate [a, b].
     */
    public List<String> getPartSelects(){
        int size = rdFields.size();
        List<String> selects = Lists.newArrayListWithCapacity(size);
        selects.addAll(this.rdFields);
        return selects;
    }

    /**
     * Shares the cached datasetDataVo with the base getters, so whichever runs first parses data;
     * this one returns its plain param string.
     */
    public String getRdCustomFilter(){
        if (StringUtils.isEmpty(data)){
            return null;
        }
        if (Objects.nonNull(datasetDataVo)){
            return datasetDataVo.getParam();
        }
        datasetDataVo = JSON.parseObject(data,
                new TypeReference<DatasetDataVo>() {
                },
                new Feature[0]);
        if (Objects.isNull(datasetDataVo)){
            return null;
        }
        return datasetDataVo.getParam();
    }


}
