/*
 * Builds the per-dimension default-value rows shown for a disclosure model, and saves edited
 * defaults for EMR models. getList picks a builder by model type (EB, EMR, otherwise BCM). Each
 * builder pairs a dimension or field with its DimDefaultValueVo, formats a "name(code)" label and
 * the display text of the default members, and turns a missing member id into 0. save accepts only
 * EMR models and passes the edited vos to saveForEmr. saveForEmr inserts or updates
 * far_default_dim_value rows in a new transaction and writes an operation log on success or
 * failure.
 */
package kd.epm.far.business.common.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.bcm.BCMMemberHelper;
import kd.epm.far.business.common.dimension.dto.MemberDefaultDisplayDto;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.eb.EBDimensionHelper;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.EMRMemberHelper;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.business.far.model.DimDefaultValueVo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogHelper;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogParam;
import kd.epm.far.common.common.log.oplog.OperationCategory;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * Description 三张报表设置默认值帮助类
 */
public class MemberDefaultHelper {

    /**
     * Records only failures of the operation-log write; those failures are logged here and not
     * rethrown.
     */
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, MemberDefaultHelper.class);

    /**
     * 获取维度默认值相关列表数据
     */
    public static List<MemberDefaultDisplayDto> getList(ModelDisplayInfoEx modelExInfo) {
        // Null input returns this empty list. The model type comparison ignores case, and any
        // other type, including null, falls through to the BCM builder.
        List<MemberDefaultDisplayDto> displayDtos = new ArrayList<>(1);
        if ( modelExInfo ==null) {
            return displayDtos;
        }
        if ( DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelExInfo.getModelDisplayInfo().getModeltype())) {
            displayDtos=getListByEB(modelExInfo);
        } else if ( DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelExInfo.getModelDisplayInfo().getModeltype())) {
            displayDtos=getListByEmr(modelExInfo);
        } else {
            displayDtos=getListByBCM(modelExInfo);
        }

        return displayDtos;
    }


    protected static List<MemberDefaultDisplayDto> getListByEmr(ModelDisplayInfoEx modelExInfo) {

        List<MemberDefaultDisplayDto> displayDtos = new ArrayList<>(100);
        Long modelId = modelExInfo.getModelDisplayInfo().getId();
        Long bizModelId = modelExInfo.getEmrBizModel();
        List<EMRFieldDisplayInfo> allFileds = EMRFieldHelper.getFieldBeans(modelId,bizModelId);
        // With no fields there are no rows, so the default-value lookup is skipped.
        if ( allFileds==null  || allFileds.size()==0) {
            return displayDtos;
        }
        List<DimDefaultValueVo> voList = EMRMemberHelper.getDefaultValues(modelId, bizModelId);
        for (EMRFieldDisplayInfo fieldBean : allFileds) {
            // Fields without a valid dimension id get no row.
            if (!LongUtil.isvalidLong(fieldBean.getDimensionId())) {
                continue;
            }
            // The vo is matched on the field's own id, not its dimension id, and the first match
            // wins. The getters below dereference the vo, so every kept field needs a stored
            // default value.
            DimDefaultValueVo vo = voList.stream().filter(item -> item.getDimId().equals(fieldBean.getId())).findFirst().orElse(null);
            MemberDefaultDisplayDto displayDto = new MemberDefaultDisplayDto();
            displayDto.setDimId(fieldBean.getId());
            displayDto.setDimNumber(fieldBean.getNumber());
            displayDto.setName(fieldBean.getName() + "(" + fieldBean.getNumber() + ")");
            displayDto.setDefaultCur(vo.getDefaultValue());
            displayDto.setDefaultCursMembers(vo.getDefaultCurs());
            // 多选的值替换成名称
            displayDto.setDefaultCurs(EMRMemberHelper.getDisplayText(vo.getDefaultCurs()));
            displayDto.setModifiorName(vo.getModifiorName());
            displayDto.setModifytime(vo.getModifyTime());
            displayDto.setDimDefaultValueVo(vo);
            // Replaces a null member id with 0, so the vo carries a number rather than null.
            if ( vo.getMemberId()==null){
                vo.setMemberId(0L);
            }
            displayDtos.add(displayDto);
        }
        return displayDtos;

    }


    /**
     * BCM 场景获取维度成员数据
     * @param modelExInfo
     * @return
     */
    protected static List<MemberDefaultDisplayDto> getListByBCM(ModelDisplayInfoEx modelExInfo) {
        ModelStrategyEx modelStrategyEx=new ModelStrategyEx(modelExInfo);
        Long modelId=modelStrategyEx.getModelId();
        // 获取该模型下维度信息
        List<DimensionInfo>  allDims = modelStrategyEx.getDim().getDimList();
        List<MemberDefaultDisplayDto> displayDtos = new ArrayList<>(allDims.size());
        for (DimensionInfo dimensionInfo : allDims) {
            // Defaults are looked up by the dimension's short number, which also goes in the
            // label. For example, name "Entity" with short number "E" gives "Entity(E)".
            DimDefaultValueVo vo = DimDefaultValueHelper.getDefaultValue(dimensionInfo.getShortNumber(),modelId,modelStrategyEx.getModelTypeEnum());
            MemberDefaultDisplayDto displayDto = new MemberDefaultDisplayDto();
            displayDto.setDimId(dimensionInfo.getId());
            displayDto.setDimNumber(dimensionInfo.getNumber());
            displayDto.setName(dimensionInfo.getName()+"("+dimensionInfo.getShortNumber()+")");
            displayDto.setDefaultCur(vo.getDefaultValue());
            // dfCurs feeds only the display text. The members field keeps the vo's raw list, which
            // may be empty or null.
            List<DimMemberInfo>  dfCurs = buildDfCursMembers(vo );
            displayDto.setDefaultCursMembers(vo.getDefaultCurs());
            displayDto.setDefaultCurs(BCMMemberHelper.getDisplayText(dfCurs));
            displayDto.setModifiorName(vo.getModifiorName());
            displayDto.setModifytime(vo.getModifyTime());
            displayDto.setDimDefaultValueVo(vo);

            // Stamps the vo with the dimension's short number, label, entity name and id, so each
            // returned vo identifies its dimension.
            vo.setNumber(dimensionInfo.getShortNumber());
            vo.setName(displayDto.getName());
            vo.setEntityName(dimensionInfo.getEntityName());
            vo.setDimId(dimensionInfo.getId());
            if ( vo.getMemberId()==null){
                vo.setMemberId(0L);
            }
            displayDtos.add(displayDto);
        }
        return displayDtos;
    }

    /**
     * EB 场景获取默认值列表
     * @param modelExInfo
     * @return
     */
    protected static List<MemberDefaultDisplayDto> getListByEB(ModelDisplayInfoEx modelExInfo) {
        ModelStrategyEx modelStrategyEx=new ModelStrategyEx(modelExInfo);
        Long modelId=modelStrategyEx.getModelId();
        // 获取该模型下维度信息
        List<DimensionInfo>  allDims = modelStrategyEx.getDim().getDimList();
        // allDims is used only to size this list; the rows come from the EB dataset's budget
        // dimension objects loaded below.
        List<MemberDefaultDisplayDto> displayDtos = new ArrayList<>(allDims.size());
        String dateSet=modelExInfo.getEbDataset();
        // Dimension objects are ordered by their integer dseq, so rows appear in that sequence. If
        // none are found, the empty list is returned.
        List<DynamicObject> allDimDys=EBDimensionHelper.getBudgetDyoByModelId(modelId, dateSet,"").values().stream()
                .sorted(Comparator.comparingInt(org -> org.getInt("dseq"))).collect(Collectors.toList());
        if (allDimDys.size()==0){
            return displayDtos;
        }
        for (DynamicObject dy : allDimDys) {
            // Here the label, id and short number come from the dimension object's fields, and
            // membermodel becomes the vo's entity name.
            DimDefaultValueVo vo = DimDefaultValueHelper.getEbDefaultValue(dy,modelId, DisModelTypeEnum.EB,dateSet);
            MemberDefaultDisplayDto displayDto = new MemberDefaultDisplayDto();
            displayDto.setDimId(dy.getLong("id"));
            displayDto.setDimNumber(dy.getString("number"));
            displayDto.setName(dy.getString("name")+"("+dy.getString("shortNumber")+")");
            displayDto.setDefaultCur(vo.getDefaultValue());
            List<DimMemberInfo>  dfCurs = buildDfCursMembers(vo );
            displayDto.setDefaultCursMembers(vo.getDefaultCurs());
            displayDto.setDefaultCurs(BCMMemberHelper.getDisplayText(dfCurs));
            displayDto.setModifiorName(vo.getModifiorName());
            displayDto.setModifytime(vo.getModifyTime());
            displayDto.setDimDefaultValueVo(vo);

            vo.setNumber(dy.getString("shortNumber"));
            vo.setName(displayDto.getName());
            vo.setEntityName(dy.getString("membermodel"));
            vo.setDimId(dy.getLong("id"));
            if ( vo.getMemberId()==null){
                vo.setMemberId(0L);
            }
            displayDtos.add(displayDto);
        }
        return displayDtos;
    }

    /**
     * If the vo has no multi-select list, a single member is built from its member id and default
     * value, with range 10, so a lone default still gets display text. Otherwise the vo's own list
     * is returned.
     */
    private static List<DimMemberInfo> buildDfCursMembers(DimDefaultValueVo vo) {
        List<DimMemberInfo>  dfCurs = new ArrayList<>(1);
        if (vo.getDefaultCurs()==null || vo.getDefaultCurs().size()==0){
            DimMemberInfo dimMemberInfo =new  DimMemberInfo();
            dimMemberInfo.setId(vo.getMemberId());
            dimMemberInfo.setNumber(vo.getDefaultValue());
            dimMemberInfo.setRange(10);
            dfCurs.add(dimMemberInfo);
        } else {
            dfCurs = vo.getDefaultCurs();
        }
        return dfCurs;
    }

    /**
     *  保存三张报表的数据
     * @return
     */
    public static boolean save(ModelDisplayInfoEx displayInfo,List<DimDefaultValueVo> voList) {
        // 当前只考虑三张报表场景
        if ( DisModelTypeEnum.EMR.getType().equalsIgnoreCase(displayInfo.getModelDisplayInfo().getModeltype())){
            return saveForEmr(displayInfo,voList);
        }
        // Non-EMR models save nothing and report false.
        return false;
    }

    public static boolean saveForEmr(ModelDisplayInfoEx displayInfo,List<DimDefaultValueVo> voList) {
        // Fields and the biz model are resolved once. The biz model's number is the dataset value
        // used both to find rows and to write them.
        List<EMRFieldDisplayInfo> fields = EMRFieldHelper.getFieldBeans(displayInfo.getModelDisplayInfo().getId(),displayInfo.getEmrBizModel());
        EMRBizModelInfo bizModelInfo = EMRDataReader.getBizModel(displayInfo.getEmrBizModel());
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", displayInfo.getModelDisplayInfo().getId());
        builder.add("dataset", "=", bizModelInfo.getNumber());
        // Loads every stored default row for this model and dataset, so each vo can be matched to
        // an existing row by field number.
        List<DynamicObject> dimDefaultValues = Arrays.stream(BusinessDataServiceHelper.load("far_default_dim_value",
                "id,model,modifior,modifytime,dataset,number,defaultvalue,memberid,defaultcurs",
                builder.toArray())).collect(Collectors.toList());
        List<DynamicObject> addDys = new ArrayList<>(dimDefaultValues.size());
        List<DynamicObject> saveDys = new ArrayList<>(dimDefaultValues.size());

        for (DimDefaultValueVo vo : voList) {
            // A vo whose dimId names no field of the model is skipped.
            EMRFieldDisplayInfo field = EMRFieldHelper.getFieldBean(fields, vo.getDimId());
            if ( field==null)
                continue;
            boolean isAdd=false;
            // Matching ignores case. New rows are not added back into dimDefaultValues, so two vos
            // for one field with no stored row each create a row. Two vos for a stored row put
            // that row in saveDys twice, holding the later vo's values.
            DynamicObject current = dimDefaultValues.stream().filter(m->field.getNumber().equalsIgnoreCase(m.getString("number"))).findFirst().orElse(null);
            if ( current==null){
                current = BusinessDataServiceHelper.newDynamicObject("far_default_dim_value");
                // A new row gets a global id and the model. The dataset, modifier, time and values
                // below are written on both new and existing rows.
                current.set("id", GlobalIdUtil.genGlobalLongId());
                current.set("model", displayInfo.getModelDisplayInfo().getId());
                isAdd=true;
            }
            current.set("dataset", bizModelInfo.getNumber());
            current.set("modifior", RequestContext.get().getCurrUserId());
            current.set("modifytime", TimeServiceHelper.now());
            current.set("number", field.getNumber());
            current.set("defaultvalue", vo.getDefaultValue());
            current.set("memberid", vo.getMemberId());
            // The member list is stored as a JSON string.
            current.set("defaultcurs", DisclosureJsonHelper.toJSONString(vo.getDefaultCurs()));
            if ( isAdd)
                addDys.add(current);
            else
                saveDys.add(current);
        }
        // Having nothing to write, e.g. an empty voList or no vo that matches a field, throws
        // instead of returning true.
        if ( saveDys.size()==0 && addDys.size()==0){
            throw new KDBizException(ResManager.loadKDString("没有有效保存数据，请重新操作。","DimDefaultValueHelper_1", "epm-far-business"));
        }
        // Both saves run in one new transaction that is independent of any caller's. Any exception
        // marks it for rollback, writes a failure log and is rethrown, so neither list is kept
        // when the other fails.
        try(TXHandle tx = TX.requiresNew()){
            try {
                if (addDys.size() > 0) {
                    SaveServiceHelper.save(addDys.toArray(new DynamicObject[0]));
                }
                if ( saveDys.size()>0){
                    SaveServiceHelper.save(saveDys.toArray(new DynamicObject[0]));
                }
                writeDimDefaultValueLog(OperationResult.SUCCESS, OperationName.EDIT, displayInfo.getModelDisplayInfo());
            } catch (Exception ex) {
                tx.markRollback();
                writeDimDefaultValueLog(OperationResult.FAILURE, OperationName.EDIT, displayInfo.getModelDisplayInfo());
                throw ex;
            }
        }
        return true;
    }

    /**
     * Errors in log writing are caught and only logged, so they never replace the save's own
     * result or exception. A null displayInfo writes nothing. The model number is passed as the
     * first format parameter.
     */
    protected static void writeDimDefaultValueLog(OperationResult result, OperationName operationName, ModelDisplayInfo displayInfo) {
        try {
            if (displayInfo == null) {
                return;
            }
            AnalysisOpLogParam logParam = new AnalysisOpLogParam()
                    .buildOpCategory(OperationCategory.DIMENSION_DEFAULT)
                    .buildOpName(operationName)
                    .buildFormNumber("fidm_default_dim_edit_emr")
                    .buildAppId("fidm")
                    .buildFormatParams(new Object[]{displayInfo.getNumber(), ""})
                    .buildOpResult(result);
            AnalysisOpLogHelper.writeOperationLog(logParam);
        } catch (Exception ex) {
            logger.error("fidm writeDimDefaultValueLog error", ex);
        }
    }

}
