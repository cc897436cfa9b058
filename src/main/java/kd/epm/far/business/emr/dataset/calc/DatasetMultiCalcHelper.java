/*
 * Runs a multi-row dataset query. It builds an EMRDatasetCalcInput from the dataset definition
 * plus the parameter members of the input, sends it to EMRMsServiceHelper.calcQuery, and hands the
 * raw analysis result to DatasetCaclDisplayHelper, which yields display rows keyed by field
 * number. Building the input walks the data range rows in order, collecting field numbers and a
 * member list per field. For parameterized rows on year or period dimension fields, each input
 * member is shifted by every selected variable's offset through the service.
 */
package kd.epm.far.business.emr.dataset.calc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.epbs.common.util.LongUtil;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.EMRMemberHelper;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.base.EMRDimTypeEnum;
import kd.epm.far.business.emr.dataset.calc.base.DatasetCaclDisplayHelper;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcInput;
import kd.epm.far.business.emr.dataset.edit.dto.DataRangeRowDto;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dataset.edit.dto.SpecialVarInfoDto;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResult;
import kd.epm.far.business.emr.dto.EMRDatasetCalcInput;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.common.common.enums.FacTabFieldDefEnum;

/**
 * 多维取数
 */
public class DatasetMultiCalcHelper{

    /**
     * 通过已知的数据集和数据集的输入信息，得到多行的数据结果
     * @param input
     * @param editInfoDto
     * @return
     */
    public static List<Map<String, Object>> calc(DatasetCalcInput input, EditInfoDto editInfoDto) {
        // This initial list is discarded and replaced by the display helper's result.
        List<Map<String, Object>> list = new ArrayList<>(1);
        //1.构造多维数据集取数的对象
        EMRDatasetCalcInput calcInput= createEMRDatasetCalcInput(input,editInfoDto);
        //2. 调用微服务能力-》获得数据的结果
        EMRAnalysisDataResult sourecResult = EMRMsServiceHelper.calcQuery(calcInput);
        //3. 展示到前端界面的（字段字符串值 List<Map<字段number,字段字符串值>>）
        list = DatasetCaclDisplayHelper.cal(sourecResult,editInfoDto);
        return list;
    }

    /**
     * 构造多维取数的输入对象
     * @param input
     * @param editInfoDto
     * @return
     */
    public static EMRDatasetCalcInput createEMRDatasetCalcInput(DatasetCalcInput input, EditInfoDto editInfoDto) {
        Long modelId = editInfoDto.getBaseInfo().getEmrModelId();
        Long bizModelId = editInfoDto.getBaseInfo().getEmrBizmodelId();
        EMRDatasetCalcInput emrCalcInput = new EMRDatasetCalcInput();
        emrCalcInput.setModelId(modelId);
        emrCalcInput.setBizModelId(bizModelId);
        emrCalcInput.setTop(editInfoDto.getDisplayInfo().getTop());
        emrCalcInput.setCustomFilterStr("");
        //所有字段编号字段
        List<EMRFieldDisplayInfo> fieldBeans = EMRFieldHelper.getFieldBeans(modelId, bizModelId);
        List<String> fieldNumbers = new ArrayList<>(1);
        // Row order is kept by insertion order; if two rows share a field id, the later member
        // list overwrites the earlier one but keeps the first position.
        LinkedHashMap<Long,List<EMRMemberDisplayInfo>> dimMemberMap = new LinkedHashMap<>(editInfoDto.getDataRangeRows().size());

        //迭代字段
        for(DataRangeRowDto row: editInfoDto.getDataRangeRows()){
            //1.得到当前行的全部成员
            List<DimMemberInfo> memberList = row.getSelectedMember().getMembers();
            // Rows whose field is not among the model's field beans are skipped entirely and
            // contribute neither a field number nor members.
            EMRFieldDisplayInfo fieldBean = EMRFieldHelper.getFieldBean(fieldBeans, row.getFieldId());
            //字段不存在,不进行【数据集取数】
            if (fieldBean == null) {
                continue;
            }
            // The number is added before the parameter check, so each surviving row contributes
            // exactly one field number, in row order.
            fieldNumbers.add(fieldBean.getNumber());
            //如果可以取值
            if(row.isDimVal()){
                //根据字段id得到参数化成员的成员列表 List<DimMemberInfo>
                List<DimMemberInfo> memberInput = input.getMemberListMap().get(row.getFieldId());
                // A parameterized row with no entry in the input map aborts the whole query with a
                // message naming the field, whereas an empty list is accepted and adds nothing.
                if (memberInput == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("'%1$s'的成员不能为空。","EMR_Dataset_11","epm-far-business", new Object[0]),row.getFieldName()));
                }
                //得到偏移量的成员
                if (memberInput.size()>0) {
                    List<DimMemberInfo> memberReals = getValResult(modelId, bizModelId, fieldBean, row, memberInput);
                    // The resolved members are appended to the list obtained from the row's
                    // selected members, after any fixed members already there.
                    memberList.addAll(memberReals);
                }
            }
            dimMemberMap.put(row.getFieldId(), EMRMemberHelper.emrMemberDisplayInfoConvertTo(memberList));
        }
        //如果不是关联模型或扩展多维模型，加上金额字段编号
        boolean isRelationModelOrExtMultiModel = EMRDataReader.isRelationModelOrExtMultiModel(modelId, bizModelId);
        // The money field number is appended last, and only for models that are neither relation
        // nor extended multidimensional models.
        if(!isRelationModelOrExtMultiModel){
            fieldNumbers.add(FacTabFieldDefEnum.FIELD_MONEY.getField());
        }

        emrCalcInput.setFieldNumbers(fieldNumbers);
        emrCalcInput.setDimMemberMap(dimMemberMap);
        return emrCalcInput;
    }


    /**
     * 返回的成员是实际的成员
     * @param modelId 模型id
     * @param row      数据区域的行
     * @param memberInput 当前的参数成员
     * @return 真实的成员（非参数化成员）
     */
    protected static List<DimMemberInfo> getValResult(Long modelId, Long bizModeId, EMRFieldDisplayInfo query, DataRangeRowDto row, List<DimMemberInfo> memberInput) {
        // Returns the input unchanged when the row is not parameterized, when there are no members
        // or no selected variables, when the field has no valid dimension id, or when its
        // dimension type is neither FY nor P.
        if(!row.isDimVal()){
            return memberInput;
        }
        if(memberInput.size()==0 || row.getSelectedVarList().size()==0){
            return memberInput;
        }
        //非空间维度字段 不涉及偏移
        if(!LongUtil.isvalidLong(query.getDimensionId())){
            return memberInput;
        }
        //空间维度非（年类型、期间类型）字段，不涉及偏移
        if(!(EMRDimTypeEnum.Year.getShortNumber().equals(query.getDimType()) || EMRDimTypeEnum.Period.getShortNumber().equals(query.getDimType()))){
            return memberInput;
        }
        //参数不为空的，才返回
        List<DimMemberInfo> memberReals = new ArrayList<>(memberInput.size());
        for(DimMemberInfo memberInfo : memberInput){
            for(SpecialVarInfoDto specialVarInfoDto :row.getSelectedVarList()){
                //如果是0的，添加原始值即可
                if(specialVarInfoDto.getOffset() == 0){
                    memberReals.add(memberInfo);
                    // A zero offset keeps the member itself and skips the service call.
                    continue;
                }
                //添加偏移的新成员
                EMRMemberDisplayInfo offsetMember = EMRMsServiceHelper.getYearOffsetAndNewPeriod(modelId,bizModeId,query.getId(),memberInfo.getId(),specialVarInfoDto.getOffset());
                if(offsetMember!=null){
                    memberReals.add(EMRMemberHelper.memberDisplayInfoConvertTo(offsetMember));
                }
            }
        }
        return memberReals;
    }
}
