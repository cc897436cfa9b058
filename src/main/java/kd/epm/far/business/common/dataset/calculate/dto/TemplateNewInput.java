/*
 * Builds template input from a dataset definition. The model's expression is first passed through
 * handleVars and handleCur, then split into dimension/member pairs. Each pair's short dimension
 * number is mapped to its full number, giving a map from dimension number to a single member. The
 * template id comes from the dataset's JSON data. create must run before getDimMap or
 * getTemplateId return anything, and it throws if any dimension is given more than one member.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.calculate.input.AbstractInput;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;

public class TemplateNewInput extends AbstractInput {

    private Map<String, String> dimMap;
    private Long templateId;
    private DatasetDataVo datasetDataVo;
    private String data;

    /**
     * params must hold at least two Map entries: the first goes to handleVars and the second to
     * handleCur, otherwise a cast or index exception is raised.
     */
    public TemplateNewInput create(DatasetDto dto, Object... params) {
        final Long modelId = dto.getDataSrcId();
        DynamicObject bcmModel = BCMDataReader.getModel(modelId);
        String showNumber = bcmModel.getString("shownumber");
        String expression = dto.getExpression();
        expression = handleVars(expression, (Map) params[0]);
        expression = handleCur(showNumber, expression, (Map) params[1]);
        data = dto.getData();
        datasetDataVo = JSON.parseObject(data,
                new TypeReference<DatasetDataVo>() {

				},
				new Feature[0]);
        // The parsed data must carry a template, otherwise this line fails before any dimension is
        // processed.
        this.templateId = datasetDataVo.getTemplate().getTemplateId();
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId, DisModelTypeEnum.CM.getType());
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();

        // Maps each short dimension number to its full number; Collectors.toMap throws if two
        // dimensions share a short number.
        Map<String, String> collect = dimList.stream().collect(Collectors.toMap(DimensionInfo::getShortNumber, DimensionInfo::getNumber));
        this.dimMap = Maps.newHashMapWithExpectedSize(16);

        String[] arrays = null;
        // Pieces are comma-separated, and empty ones are skipped, so "a,,b" yields only a and b.
        List<String> dim2MemList = Lists.newArrayList(expression.split(","));
        for (String s : dim2MemList) {
            if (StringUtils.isEmpty(s)){
                continue;
            }

            arrays = DatasetExpressionHelper.splitDimAndMemb(s);
            final String left = collect.get(arrays[0]);
            String right = arrays[1];
            // Outer braces are removed only when both are present: "{X}" becomes "X", and "{X;Y}"
            // becomes "X;Y", which then fails the single-member check below.
            String para = (right.startsWith("{") && right.endsWith("}"))? right.substring(1, right.length() - 1) : right;
            Collection<String> members = Arrays.asList(para.split(";"));
            if (members.size()>1) {
                throw new KDBizException(ResManager.loadKDString("页面维参数暂不支持多选。",
                "TemplateInput_1",
                "epm-far-business",
                new Object[0]));
            }
            // The key is the full dimension number; a short number that is not in the model maps
            // to a null key, which the HashMap accepts.
            this.dimMap.put(collect.get(arrays[0]), para);
        }
        return this;
    }

    public Map<String, String> getDimMap() {
        return dimMap;
    }

    public void setDimMap(Map<String, String> dimMap) {
        this.dimMap = dimMap;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }
}
