/*
 * Loads, checks and saves single datasets whose data comes from an EMR model. The header row lives
 * in fidm_dataset, and the editor state is stored as JSON in the data column of
 * fidm_dataset_single. On read, getDataset or getModel queries both rows and parses the JSON into
 * an EditInfoDto. It then rebuilds base info, range rows and display info, dropping rows whose
 * field no longer resolves and display settings that no longer match the remaining rows.
 * createEditInfoDto chooses between editing, copying and creating. On save, save calls
 * repairDatasetDto (which runs checkBeforeSave and writes the JSON back), then validDataset, then
 * adds or edits through DatasetServiceHelper, and finally writes an operation log.
 */
package kd.epm.far.business.emr.dataset.edit;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.LongUtil;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DatasetStyleEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.dataset.edit.dto.BaseInfoAreaDto;
import kd.epm.far.business.emr.dataset.edit.dto.DataRangeRowDto;
import kd.epm.far.business.emr.dataset.edit.dto.DisplayInfoDto;
import kd.epm.far.business.emr.dataset.edit.dto.EMRDatasetEditFormInput;
import kd.epm.far.business.emr.dataset.edit.dto.EMRDatasetSaveInfo;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogHelper;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogParam;
import kd.epm.far.common.common.log.oplog.OperationCategory;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;

public class EMRDatasetEditHelper {

    private static final Log logger = LogFactory.getLog(EMRDatasetEditHelper.class);

    /**
     * Prefix for per-thread cache keys: dataset id 42 gives the key "far_dataset_emr_42ModelInfo".
     */
    public static String BasePrefixString = "far_dataset_emr_";

    /**
     * Reads one header row by id with only the listed columns; callers later read discmodel, id
     * and type from it. A missing row yields null, or throws when showException is true.
     */
    protected static DynamicObject getDsDy(Long id, boolean showException){
        DynamicObject datasetDy = QueryServiceHelper.queryOne("fidm_dataset", "id,number,name,discmodel,type,status,category.id",
                new QFilter("id", "=", id).toArray());
        if(datasetDy == null && showException){
            throw new KDBizException(ResManager.loadKDString("数据集不存在。", "EMR_Dataset_18", "epm-far-business"));
        }
        return datasetDy;
    }

    /**
     * Reads the detail row by its dataset reference; its data column holds the JSON written by
     * repairDatasetDto. Missing-row handling matches getDsDy.
     */
    protected static DynamicObject getSingleDsDy(Long dsId, boolean showException){
        DynamicObject datasetDy = QueryServiceHelper.queryOne("fidm_dataset_single", "datasrcid,data",
                new QFilter("dataset", "=", dsId).toArray());
        if(datasetDy == null && showException){
            throw new KDBizException(ResManager.loadKDString("数据集不存在。", "EMR_Dataset_18", "epm-far-business"));
        }
        return datasetDy;
    }

    /**
     * Invalid ids are rejected before any cache lookup. Results are cached per thread under the
     * prefixed key. getModel runs with showException false, so a missing header row reaches this
     * method as null and is reported here as missing data.
     */
    public static EditInfoDto getDataset(Long datasetId){
        if(!LongUtil.isvalidLong(datasetId)){
            throw new KDBizException(ResManager.loadKDString("数据集id无效。", "EMR_Dataset_4", "epm-far-business"));
        }
        EditInfoDto modelEx = (EditInfoDto)ThreadCache.get(BasePrefixString + datasetId + "ModelInfo", () -> EMRDatasetEditHelper.getModel(datasetId, false));
        if(modelEx == null){
            throw new KDBizException(ResManager.loadKDString("数据集数据不存在。", "EMR_Dataset_6", "epm-far-business"));
        }
        return modelEx;
    }

    /**
     * Always returns a fresh EditInfoDto unless the header row is missing. With no detail row or
     * empty JSON, only dmModelId, dsId and type are set, the range list is empty and display info
     * is a default instance.
     */
    public static EditInfoDto getModel(Long dsId, boolean showException) {
        //基本信息
        DynamicObject dataset = EMRDatasetEditHelper.getDsDy(dsId, showException);
        if(dataset == null){
            return null;
        }
        EditInfoDto sourceInfo = null;
        DynamicObject datasetDetail = EMRDatasetEditHelper.getSingleDsDy(dsId, showException);
        if(datasetDetail != null){
            sourceInfo = EMRDatasetEditHelper.convertToEditInfoDto(datasetDetail.getString("data"));
        }

        BaseInfoAreaDto baseInfoAreaDto = EMRDatasetEditHelper.convertToBaseInfoAreaDto(dataset, sourceInfo);
        List<DataRangeRowDto> rangeRowDtos = EMRDatasetEditHelper.convertToDataRangeRowDto(baseInfoAreaDto, sourceInfo);
        // The filtered rows are written back before the display info is built, because
        // checkAndUpdateDisplayInfo reads them from sourceInfo; without this it would check
        // against stale rows.
        if(sourceInfo != null){
            sourceInfo.setDataRangeRows(rangeRowDtos);
        }
        DisplayInfoDto displayInfoDto = EMRDatasetEditHelper.convertToDisplayInfoDto(sourceInfo);

        EditInfoDto editInfoDto = new EditInfoDto();
        editInfoDto.setBaseInfo(baseInfoAreaDto);
        editInfoDto.setDataRangeRows(rangeRowDtos);
        editInfoDto.setDisplayInfo(displayInfoDto);
        return editInfoDto;
    }

    /**
     * Returns null for empty text, a null parse result or a payload without emrEditInfoVo.
     * Otherwise it returns the parsed object itself, the inverse of the DatasetDataVo wrapping
     * done in repairDatasetDto.
     */
    public static EditInfoDto convertToEditInfoDto(String data){
        EditInfoDto sourceInfo = null;
        if(StringUtils.isEmpty(data)){
            return sourceInfo;
        }
        //data转换
        DatasetDataVo datasetDataVo = DisclosureJsonHelper.convert(data, DatasetDataVo.class);
        if(datasetDataVo == null || datasetDataVo.getEmrEditInfoVo() == null){
            return sourceInfo;
        }
        sourceInfo = datasetDataVo.getEmrEditInfoVo();
        return sourceInfo;
    }

    /**
     * dmModelId, dsId and type always come from the table row. The EMR model and biz model ids
     * come only from the stored JSON and stay unset when there is none. A non-null sourceInfo is
     * assumed to carry base info.
     */
    private static BaseInfoAreaDto convertToBaseInfoAreaDto(DynamicObject dataset, EditInfoDto sourceInfo){
        BaseInfoAreaDto infoDto = new BaseInfoAreaDto();
        infoDto.setDmModelId(dataset.getLong("discmodel"));
        if(sourceInfo != null){
            infoDto.setEmrModelId(sourceInfo.getBaseInfo().getEmrModelId());
            infoDto.setEmrBizmodelId(sourceInfo.getBaseInfo().getEmrBizmodelId());
        }
        infoDto.setDsId(dataset.getLong("id"));
        infoDto.setType(dataset.getString("type"));
        return infoDto;
    }

    /**
     * Keeps the stored row objects themselves, not copies, whose fieldId still resolves among the
     * fields of the stored EMR model and biz model. Example: rows with seq 3, 1, 2 where the seq-2
     * field is gone return [seq 1, seq 3]. Returns an empty list when nothing is stored.
     */
    private static List<DataRangeRowDto> convertToDataRangeRowDto(BaseInfoAreaDto baseInfoAreaDto, EditInfoDto sourceInfo){
        List<DataRangeRowDto> rowDtoList = new ArrayList<>(1);
        if(sourceInfo == null || sourceInfo.getDataRangeRows() == null){
            return rowDtoList;
        }
        //过滤trimmed和未引用字段
        List<EMRFieldDisplayInfo> fieldBeans = EMRFieldHelper.getFieldBeans(baseInfoAreaDto.getEmrModelId(), baseInfoAreaDto.getEmrBizmodelId());
        // Sorts the stored list in place by seq. convertToDisplayInfoDto later reads the rows
        // returned here, so it must run after this method for the group and order lists to follow seq
        // order.
        sourceInfo.getDataRangeRows().sort((o1, o2) -> o1.getSeq() - o2.getSeq());
        for(DataRangeRowDto rangeRowVo: sourceInfo.getDataRangeRows()){
            EMRFieldDisplayInfo fieldBean = EMRFieldHelper.getFieldBean(fieldBeans, rangeRowVo.getFieldId());
            // Rows whose field cannot be found are dropped silently rather than failing the load.
            if(fieldBean == null){
                continue;
            }
            rowDtoList.add(rangeRowVo);
        }
        return rowDtoList;
    }

    /**
     * Copies measure, top, default value, the group and order lists, order type and the column
     * dimension into a new DisplayInfoDto. It then reconciles them with the already filtered range
     * rows.
     */
    private static DisplayInfoDto convertToDisplayInfoDto(EditInfoDto sourceInfo){
        DisplayInfoDto displayInfoDto = new DisplayInfoDto();
        if(sourceInfo == null || sourceInfo.getDisplayInfo() == null){
            return displayInfoDto;
        }
        DisplayInfoDto farEmrDisplayInfoVo = sourceInfo.getDisplayInfo();
        displayInfoDto.setMeasure(farEmrDisplayInfoVo.getMeasure());
        displayInfoDto.setTop(farEmrDisplayInfoVo.getTop());
        displayInfoDto.setDefvalue(farEmrDisplayInfoVo.getDefvalue());
        displayInfoDto.setGroupbyList(farEmrDisplayInfoVo.getGroupbyList());
        displayInfoDto.setOrderbyList(farEmrDisplayInfoVo.getOrderbyList());
        displayInfoDto.setOrderbyType(farEmrDisplayInfoVo.getOrderbyType());
        displayInfoDto.setrTcDimNumber(farEmrDisplayInfoVo.getrTcDimNumber());
        // The member list is carried over only with a column dimension; otherwise it is reset to
        // empty in checkAndUpdateDisplayInfo anyway.
        if(StringUtils.isNotEmpty(farEmrDisplayInfoVo.getrTcDimNumber())){
            displayInfoDto.setrTcMemberNumberList(farEmrDisplayInfoVo.getrTcMemberNumberList());
        }
        //处理字段不合逻辑的情况
        EMRDatasetEditHelper.checkAndUpdateDisplayInfo(sourceInfo.getDataRangeRows(), displayInfoDto);
        return displayInfoDto;
    }

    /**
     * Mutates and returns the same instance; the group and order lists must be non-null because
     * size() is called on them. Group-by is cut to fields present in the rows and follows row
     * order. Example: rows A, B, C with group-by [C, X, A] become [A, C].
     */
    public static DisplayInfoDto checkAndUpdateDisplayInfo(List<DataRangeRowDto> rowDtoList, DisplayInfoDto displayInfoDto) {
        if(displayInfoDto.getGroupbyList().size() > 0){
            List<String> realGroupByList = rowDtoList.stream()
                    .filter(m -> displayInfoDto.getGroupbyList().contains(m.getFieldNumber()))
                    .map(m -> m.getFieldNumber()).collect(Collectors.toList());
            displayInfoDto.setGroupbyList(realGroupByList);
        }
        // Runs after group-by is cleaned, so order-by is checked against the reduced list. With
        // group-by [A, C], order-by [C, B] becomes [C]. Without group-by, it becomes [B, C] in row
        // order. Both filters use case-sensitive contains, and duplicate field numbers in the rows
        // would be repeated.
        if(displayInfoDto.getOrderbyList().size() > 0){
            if(displayInfoDto.getGroupbyList().size() > 0){//groupby情况下orderby只能在groupby中取值
                List<String> realOrderByList = displayInfoDto.getGroupbyList().stream()
                        .filter(m -> displayInfoDto.getOrderbyList().contains(m))
                        .collect(Collectors.toList());
                displayInfoDto.setOrderbyList(realOrderByList);
            }
            else{ //groupby无值，orderby需要和rowDtoList取交集，如果有值不在列表则去掉
                List<String> realOrderByList = rowDtoList.stream()
                        .filter(m -> displayInfoDto.getOrderbyList().contains(m.getFieldNumber()))
                        .map(m -> m.getFieldNumber()).collect(Collectors.toList());
                displayInfoDto.setOrderbyList(realOrderByList);
            }
        }
        // The column dimension must match a row's field number, ignoring case. If it does not,
        // both the dimension and its members are cleared. With no dimension, any members are
        // cleared too, so members never outlive their dimension.
        if(StringUtils.isNotEmpty(displayInfoDto.getrTcDimNumber())){
            //需要判断rTcDimNumber是否合理  --- 保证存在列字段中
            DataRangeRowDto find = rowDtoList.stream().filter(m-> m.getFieldNumber().equalsIgnoreCase(displayInfoDto.getrTcDimNumber())).findFirst().orElse(null);
            if(find == null){
                displayInfoDto.setrTcDimNumber("");
                displayInfoDto.setrTcMemberNumberList(new ArrayList<>(1));
            }
        } else{
            displayInfoDto.setrTcMemberNumberList(new ArrayList<>(1));
        }
        return displayInfoDto;
    }


    /**
     * A valid datasetId loads that dataset and throws if it is missing. Otherwise a non-empty type
     * starts a copy or a new dataset. With neither, an empty DTO is returned.
     */
    public static EditInfoDto createEditInfoDto(EMRDatasetEditFormInput formInput){
        EditInfoDto editInfoDto = null;
        if(LongUtil.isvalidLong(formInput.getDatasetId())){
            editInfoDto = getModel(formInput.getDatasetId(), true);
        }
        else if(StringUtils.isNotEmpty(formInput.getType())) {
            // A copy keeps the source's rows and display settings, but gets the form's disclosure
            // model and dsId 0, so saving it creates a new dataset.
            if (LongUtil.isvalidLong(formInput.getCopyId())) {
                editInfoDto = getModel(formInput.getCopyId(), false);
                if (editInfoDto != null) {
                    //id和dmModelId重新赋值
                    editInfoDto.getBaseInfo().setDmModelId(formInput.getDmModelId());
                    editInfoDto.getBaseInfo().setDsId(0L);
                }
            }
            // Reached when there is no valid copyId or the source could not be loaded. The new DTO
            // takes its model ids and type from the form, which requires getModelInfo() and its
            // display info to be non-null.
            if (editInfoDto == null) {
                editInfoDto = new EditInfoDto();
                editInfoDto.getBaseInfo().setDmModelId(formInput.getDmModelId());
                editInfoDto.getBaseInfo().setEmrModelId(formInput.getModelInfo().getModelDisplayInfo().getId());
                editInfoDto.getBaseInfo().setEmrBizmodelId(formInput.getModelInfo().getEmrBizModel());
                editInfoDto.getBaseInfo().setType(formInput.getType());
            }
            // Runs for copies too. When the EMR model has exactly one biz model, its id replaces
            // whatever was set; with zero or several, the earlier value stays.
            List<EMRBizModelInfo> rowInfoList = EMRDataReader.getBizModels(formInput.getModelInfo().getModelDisplayInfo().getId());
            if(rowInfoList.size() == 1){
                editInfoDto.getBaseInfo().setEmrBizmodelId(rowInfoList.get(0).getId());
            }
        }
        else {
            editInfoDto = new EditInfoDto();
        }
        if(editInfoDto == null){
            throw new KDBizException(ResManager.loadKDString("不支持当前数据集的新增场景。", "EMR_Dataset_7", "epm-far-business"));
        }
        return editInfoDto;
    }

    /**
     * Checks run in a fixed order: null parts, base info, display info, then the data range. The
     * first failure throws.
     */
    public static void checkBeforeSave(EditInfoDto editDto){
        if(editDto == null || editDto.getBaseInfo() == null
                || editDto.getDisplayInfo() == null){
            throw new KDBizException(ResManager.loadKDString("保存参数有误。", "EMR_Dataset_8", "epm-far-business"));
        }

        //bizInfo
        BaseInfoAreaDto baseInfoAreaDto = editDto.getBaseInfo();
        EMRDatasetEditHelper.checkBeforeSaveForBaseInfo(baseInfoAreaDto);
        //判断是否跨体系
        boolean isSameModel = true;
        // Objects.equals compares the Long values and tolerates null. Example: dm 100 with EMR 100
        // counts as the same model, while dm 100 with EMR 200 makes dimension-parameter rows
        // invalid.
        if(!Objects.equals(baseInfoAreaDto.getDmModelId(), baseInfoAreaDto.getEmrModelId())){
            isSameModel = false;
        }

        DisplayInfoDto displayInfoDto = editDto.getDisplayInfo();
        EMRDatasetEditHelper.checkBeforeSaveForDisplay(displayInfoDto);

        List<DataRangeRowDto> rowDtoList = editDto.getDataRangeRows();
        EMRDatasetEditHelper.checkBeforeSaveForDataRange(isSameModel, rowDtoList);
    }

    /**
     * Both the EMR model id and the biz model id must be valid longs; either one missing gives the
     * same message.
     */
    private static void checkBeforeSaveForBaseInfo(BaseInfoAreaDto baseInfoAreaDto){
        if(baseInfoAreaDto == null || !LongUtil.isvalidLong(baseInfoAreaDto.getEmrModelId())
                || !LongUtil.isvalidLong(baseInfoAreaDto.getEmrBizmodelId())){
            throw new KDBizException(ResManager.loadKDString("管报体系不能为空。", "EMR_Dataset_22", "epm-far-business"));
        }
    }

    /**
     * At least one range row is required. Across models, any row flagged isDimVal fails the save.
     */
    private static void checkBeforeSaveForDataRange(boolean isSameModel, List<DataRangeRowDto> rowDtoList){
        if(rowDtoList == null || rowDtoList.size() == 0){
            throw new KDBizException(ResManager.loadKDString("数据范围不能为空。", "EMR_Dataset_23", "epm-far-business"));
        }
        //跨体系判断功能合法性
        if(!isSameModel){
            for(DataRangeRowDto rowDto: rowDtoList){
                if(rowDto.isDimVal()){
                    throw new KDBizException(ResManager.loadKDString("跨体系数据不支持维度参数功能。", "EMR_Dataset_24", "epm-far-business"));
                }
            }
        }
    }

    /**
     * A column dimension with a null or empty member list fails; with no dimension, the members
     * are not checked here.
     */
    private static void checkBeforeSaveForDisplay(DisplayInfoDto displayInfoDto){
        if(displayInfoDto == null){
            throw new KDBizException(ResManager.loadKDString("展示信息不能为空。", "EMR_Dataset_25", "epm-far-business"));
        }
        if(StringUtils.isNotEmpty(displayInfoDto.getrTcDimNumber())
                && (displayInfoDto.getrTcMemberNumberList() == null || displayInfoDto.getrTcMemberNumberList().size() == 0)){
            throw new KDBizException(ResManager.loadKDString("请选择列维成员。", "EMR_Dataset_26", "epm-far-business"));
        }
    }


    /**
     * For an existing dataset, the stored header is loaded (throwing if missing) and its discmodel
     * replaces the one sent. A new dataset requires edit info.
     */
    public static Long save(String appId, EMRDatasetSaveInfo saveInfo){
        Long dmModelId = saveInfo.getDmModelId();
        DynamicObject oldDataset = null;
        if(LongUtil.isvalidLong(saveInfo.getDsId())){
            oldDataset = EMRDatasetEditHelper.getDsDy(saveInfo.getDsId(), true);
            dmModelId = oldDataset.getLong("discmodel");
        }
        else{
            if(saveInfo.getEditInfoDto() == null){
                throw new KDBizException(ResManager.loadKDString("数据集的保存信息不存在。", "EMR_Dataset_19", "epm-far-business"));
            }
        }
        // Built outside the try, so its failures are not wrapped. The model info is used only for
        // the model name in the log.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        ModelInfo dmModelInfo = modelStrategyEx.getModel().getModelInfo();

        try {
            DatasetDto datasetDto = new DatasetDto();
            datasetDto.setId(saveInfo.getDsId());
            datasetDto.setNumber(saveInfo.getNumber());
            datasetDto.setName(saveInfo.getName());
            datasetDto.setChapterId(0L);
            datasetDto.setCategoryId(saveInfo.getCatelog());
            // Without edit info, repairDatasetDto is skipped and the DTO carries only id, number,
            // name, chapter 0 and category.
            if(saveInfo.getEditInfoDto() != null){
                //数据集转换
                EMRDatasetEditHelper.repairDatasetDto(dmModelId, saveInfo.getEditInfoDto(), datasetDto);
            }
            //数据集保存
            validDataset(datasetDto);
            // The id returned by addDataset is stored back, so a new dataset returns its new id. A
            // log entry is written only after the add or edit call returns.
            if(oldDataset == null){
                long datasetId = DatasetServiceHelper.addDataset(datasetDto, null);
                datasetDto.setId(datasetId);
                writeSaveLog(appId, OperationName.CREATE, OperationResult.SUCCESS, dmModelInfo, saveInfo.getNumber());
            }
            else{
                DatasetServiceHelper.editDataset(datasetDto, null);
                writeSaveLog(appId, OperationName.MODIFY, OperationResult.SUCCESS, dmModelInfo, saveInfo.getNumber());
            }
            return datasetDto.getId();
        }
        catch (KDBizException kdBizException){
            throw kdBizException;
        }
        catch (Exception ex){
            logger.error("fidm datasetsave fail", ex);
            throw new KDBizException(ResManager.loadKDString("数据集保存失败，详情请查看日志。", "EMR_Dataset_20", "epm-far-business"));
        }
    }

    /**
     * checkBeforeSave runs first, so invalid edit state throws before any DatasetDto field is set.
     * The data source type and style are fixed, and the expression goes into both the temp and
     * final fields.
     */
    protected static void repairDatasetDto(Long dmModelId, EditInfoDto editInfoDto, DatasetDto datasetDto) {
        if(editInfoDto == null){
            return;
        }
        EMRDatasetEditHelper.checkBeforeSave(editInfoDto);
        //使用字段赋值
        datasetDto.setDiscmodelId(dmModelId);
        datasetDto.setDataSrcId(editInfoDto.getBaseInfo().getEmrModelId());
        datasetDto.setDataSrcType(DataSrcTypeEnum.EMR_MODEL.getType());
        datasetDto.setType(editInfoDto.getBaseInfo().getType());
        datasetDto.setStyle(DatasetStyleEnum.QUERY.getType());
        datasetDto.setTempExpression(editInfoDto.getDisplayInfo().getExpression());
        datasetDto.setExpression(editInfoDto.getDisplayInfo().getExpression());
        DisplayInfoDto displayInfoVo = editInfoDto.getDisplayInfo();
        // Negative or zero top values are stored as 0: top -5 becomes 0, top 20 stays 20.
        datasetDto.setTop(displayInfoVo.getTop() <= 0 ? 0 : displayInfoVo.getTop());
        datasetDto.setDefValue(displayInfoVo.getDefvalue());
        // Lists are joined with commas, so group-by [A, C] is stored as "A,C".
        datasetDto.setGroupBy(TypeUtils.joinStr(displayInfoVo.getGroupbyList(), ","));
        datasetDto.setOrderBy(TypeUtils.joinStr(displayInfoVo.getOrderbyList(), ","));
        datasetDto.setAsc(displayInfoVo.getOrderbyType());
        datasetDto.setDimNum(displayInfoVo.getrTcDimNumber());
        // The member list must be non-null here. It is stored as JSON only when non-empty;
        // otherwise memberNum is left unset.
        if(displayInfoVo.getrTcMemberNumberList().size() > 0){
            datasetDto.setMemberNum(SerializationUtils.toJsonString(displayInfoVo.getrTcMemberNumberList()));
        }
        datasetDto.setScope("1");

        // The whole edit state is wrapped and serialized so that convertToEditInfoDto can rebuild
        // it on the next load.
        DatasetDataVo datasetDataVo = new DatasetDataVo();
        datasetDataVo.setEmrEditInfoVo(editInfoDto);
        datasetDto.setData(JSON.toJSONString(datasetDataVo));
    }

    /**
     * Checks run in order, and the first failure throws: number, name, type, data source type,
     * data source id, category. Last comes the number check through DatasetServiceHelper, which is
     * given the disclosure model and the dataset id.
     */
    protected static void validDataset(DatasetDto dto){
        EMRDatasetEditHelper.checkNotBlank(dto.getNumber(), ResManager.loadKDString("数据集编码不能为空。",
                "DatasetSingleNewPlugin_5", "epm-far-business"));
        if(dto.getName() == null || kd.bos.dataentity.utils.StringUtils.isBlank(dto.getName())){
            throw new KDBizException(ResManager.loadKDString("数据集名称不能为空。", "DatasetSingleNewPlugin_6", "epm-far-business"));
        }
        EMRDatasetEditHelper.checkNotBlank(dto.getType(), ResManager.loadKDString("数据集类型不能为空。",
                "DatasetSingleNewPlugin_4", "epm-far-business"));
        EMRDatasetEditHelper.checkNotBlank(dto.getDataSrcType(), ResManager.loadKDString("数据来源不能为空。",
                "DatasetSingleNewPlugin_7", "epm-far-business"));
        if(!LongUtil.isvalidLong(dto.getDataSrcId())){
            throw new KDBizException(ResManager.loadKDString("“取数来源”不能为空。",
                    "DatasetSingleNewPlugin_8", "epm-far-business"));
        }
        if(!LongUtil.isvalidLong(dto.getCategoryId())){
            throw new KDBizException(ResManager.loadKDString("“数据集分类”不能为空。",
                    "EMR_Dataset_27", "epm-far-business"));
        }
        DatasetServiceHelper.checkDatasetNumber(dto.getNumber(), dto.getDiscmodelId(), dto.getId());
    }

    /**
     * Blank covers null, empty and whitespace-only strings, all reported with the given message.
     */
    protected static void checkNotBlank(String s, String msg) {
        if (kd.bos.dataentity.utils.StringUtils.isBlank(s)) {
            throw new KDBizException(msg);
        }
    }

    /**
     * Builds a dataset-category operation log whose format parameters are the disclosure model
     * name and the dataset number. Any failure is caught and logged, so a logging problem never
     * fails a save that has already succeeded.
     */
    protected static void writeSaveLog(String appId, OperationName opName, OperationResult result, ModelInfo dmModelInfo, String datasetNumber){
        try {
            AnalysisOpLogParam logParam = new AnalysisOpLogParam()
                    .buildAppId(appId).buildOpName(opName)
                    .buildOpCategory(OperationCategory.DATASET)
                    .buildOpResult(result)
                    .buildFormNumber("fidm_dataset")
                    .buildFormatParams(new Object[]{dmModelInfo.getName(), datasetNumber});
            AnalysisOpLogHelper.writeOperationLog(logParam);
        } catch (Exception ex) {
            logger.error("writeSaveLog fail", ex);
        }
    }

}
