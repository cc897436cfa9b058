/*
 * Rebuilds a dataset DTO from stored dataset records so that an existing dataset can be edited or
 * copied. buildDataSetDto loads the header record and the single-dataset detail record, then
 * copies the identity fields. It calls buildSrcType to resolve the source type, then fills the DTO
 * fields for that source kind. Each branch reads from the same detail record. For any status other
 * than EDIT, the DTO is returned early and the work goes to buildNewDataSetDto, which is empty
 * here.
 */
package kd.epm.far.business.common.dataset.operatestrategy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
import kd.epm.far.business.common.dataset.dto.DatasetVoucherVo;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;

/**
 * 查询数据集的数据
 */
public class QueryDataSetOperate implements IDataSetOperate {
    @Override
    public DatasetDto buildDataSetDto(DatasetDto datasetDto, OperationStatus status, long datasetId, Boolean isCopy) {
        // The header record supplies the id, name, number and type; the detail record supplies
        // everything that depends on the data source.
        DynamicObject dataSetEntity = BusinessDataServiceHelper.loadSingleFromCache(datasetId, "fidm_dataset",
                "id,name,number,discmodel.id,type");
        DynamicObject dataSetSingleEntity = getDataSetDynamicObject(datasetId, "dataset",
                "fidm_dataset_single", "datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,groupby,orderby,asc,top,dimnum,component.id," +
                        "membernum,ebdataset,data");
        // Both records must exist; if either lookup yields null, a business exception stops the
        // build before any DTO field is touched.
        if (dataSetEntity == null || dataSetSingleEntity == null) {
            throw new KDBizException(ResManager.loadKDString("数据错误。", "DatasetSingleNewPlugin_1", "epm-far-business",
                    new Object[0]));
        } else {
            // The source id is set first because buildSrcType reads it back from the DTO when the
            // stored type is the current model.
            Long dataSetSrcId = dataSetSingleEntity.getLong("datasrcid");
            datasetDto.setDataSrcId(dataSetSrcId);
            datasetDto.setType(dataSetEntity.getString("type"));
            // A null status counts as non-edit. Only dataSrcId and type are set before the DTO is
            // returned.
            if (Objects.isNull(status) || !status.equals(OperationStatus.EDIT)) {
                buildNewDataSetDto(datasetDto, status);
                return datasetDto;
            }
            // A copy keeps the DTO id unset and appends "_copy" to the number and name, so "DS01"
            // becomes "DS01_copy"; an edit carries over the original id and number unchanged.
            if (Boolean.TRUE.equals(isCopy)) {
                datasetDto.setNumber(dataSetEntity.getString("number") + "_copy");
                datasetDto.setName(DatasetServiceHelper.addPostfix(dataSetEntity.getLocaleString("name"), "_copy"));
            } else {
                datasetDto.setId(dataSetEntity.getLong("id"));
                datasetDto.setNumber(dataSetEntity.getString("number"));
                Object name = dataSetEntity.get("name");
                // A multilingual name arrives as a map and becomes a LocaleString; any other value
                // is stored through its string form.
                if (name instanceof Map) {
                    datasetDto.setName(LocaleString.fromMap((Map) name));
                } else {
                    datasetDto.setName(name.toString());
                }
            }

            // 展示属性回填
            buildSrcType(datasetDto, dataSetSingleEntity);

            // Branching uses the raw stored type, not the one resolved by buildSrcType. A stored
            // current-model type therefore always falls through to the final else branch.
            String dataSrcType = dataSetSingleEntity.getString("datasrctype");
            if (DataSrcTypeEnum.ISC_METADATA.getType().equals(dataSrcType) || DataSrcTypeEnum.EPM_VOUCHER.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.CSV.getType().equals(dataSrcType)) {
                String data = dataSetSingleEntity.getString("data");
                // The data column holds JSON for a DatasetDataVo. Metadata and voucher parts are
                // copied only when present, and value is set only when parsing yields an object.
                DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
                }, new Feature[0]);

                if (Objects.nonNull(datasetDataVo)) {
                    DatasetMetadataVo datasetMetadataVo = datasetDataVo.getMetadata();
                    if (Objects.nonNull(datasetMetadataVo)) {
                        Long metadataId = datasetMetadataVo.getMetadataId();
                        String metadataType = datasetMetadataVo.getMetadataType();
                        datasetDto.setMetadataType(metadataType);
                        datasetDto.setMetadataId(metadataId);
                    }

                    DatasetVoucherVo datasetVoucherVo = datasetDataVo.getDatasetVoucherVo();
                    if (Objects.nonNull(datasetVoucherVo)) {
                        datasetDto.setVoucherId(datasetVoucherVo.getId());
                        datasetDto.setVoucherNumber(datasetVoucherVo.getVoucherNumber());
                        datasetDto.setVoucherType(datasetVoucherVo.getVoucherType());
                    }
                    datasetDto.setValue(dataSetSingleEntity.getString("value"));
                }

                // An empty stored expression leaves whatever expression the DTO already had.
                if (StringUtils.isNotEmpty(dataSetSingleEntity.getString("expression"))) {
                    datasetDto.setExpression(dataSetSingleEntity.getString("expression"));
                }
            } else if (DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dataSrcType)||DataSrcTypeEnum.RPT_TEMPLATE.getType().equals(dataSrcType)) {

                String data = dataSetSingleEntity.getString("data");
                // Template sources take the template id and area from the parsed JSON, plus the
                // model and expression columns.
                DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
                }, new Feature[0]);
                datasetDto.setTemplateId(datasetDataVo.getTemplate().getTemplateId());
                datasetDto.setArea(datasetDataVo.getTemplate().getArea());
                datasetDto.setExpression(dataSetSingleEntity.getString("expression"));
                datasetDto.setExtendsModelId(dataSetSingleEntity.getLong("extendsmodelid"));
                datasetDto.setExtendsModelNumber(dataSetSingleEntity.getString("extendsmodelnumber"));
                datasetDto.setValue(dataSetSingleEntity.getString("value"));
            } else {
                datasetDto.setValue("FMONEY");
                datasetDto.setDetails(datasetDto.buildDetails());
                datasetDto.setDefValue("3");

                datasetDto.setExtendsModelId(dataSetSingleEntity.getLong("extendsmodelid"));
                datasetDto.setComponentId(dataSetSingleEntity.getLong("component.id"));
                datasetDto.setExtendsModelNumber(dataSetSingleEntity.getString("extendsmodelnumber"));
                datasetDto.setExpression(dataSetSingleEntity.getString("expression"));
                datasetDto.setValue(dataSetSingleEntity.getString("value"));
                datasetDto.setDefValue(dataSetSingleEntity.getString("defvalue"));
                datasetDto.setDimNum(dataSetSingleEntity.getString("dimnum"));
                datasetDto.setMemberNum(dataSetSingleEntity.getString("membernum"));
                datasetDto.setEbDataset(dataSetSingleEntity.getString("ebdataset"));
            }

            // The source id is rewritten from the stored column for every branch. For EMR models
            // it is overwritten again below.
            datasetDto.setDataSrcId(dataSetSingleEntity.getLong("datasrcid"));
            datasetDto.setGroupBy(dataSetSingleEntity.getString("groupby"));
            datasetDto.setOrderBy(dataSetSingleEntity.getString("orderby"));
            datasetDto.setAsc(dataSetSingleEntity.getString("asc"));
            datasetDto.setTop(dataSetSingleEntity.getInt("top"));
            datasetDto.setData(dataSetSingleEntity.getString("data"));

            // For EMR-model data, the data JSON is converted to edit info. When this succeeds, the
            // data source id becomes the EMR model id and the business model id is filled in.
            if (DataSrcTypeEnum.EMR_MODEL.getType().equals(dataSrcType)) {
                EditInfoDto editInfoDto = EMRDatasetEditHelper.convertToEditInfoDto(dataSetSingleEntity.getString("data"));
                if (editInfoDto != null) {
                    datasetDto.setEmr(true);
                    datasetDto.setDataSrcId(editInfoDto.getBaseInfo().getEmrModelId());
                    datasetDto.setBizModelId(editInfoDto.getBaseInfo().getEmrBizmodelId());
                }
            }
        }
        return datasetDto;
    }

    /**
     * Does nothing, so non-edit builds carry only the two fields set before the early return.
     */
    @Override
    public void buildNewDataSetDto(DatasetDto datasetDto, OperationStatus status) {

    }

    /**
     * Resolves the type shown in the DTO. A current-model reference is mapped to a concrete model
     * type. Any of the listed explicit types passes through unchanged. Every other stored type is
     * rejected.
     */
    @Override
    public void buildSrcType(DatasetDto datasetDto, DynamicObject dataSetSingleEntity) {
        String dataSrcType = dataSetSingleEntity.getString("datasrctype");
        if (DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType)) {
            Long dataSrcId = datasetDto.getDataSrcId();
            // Looks up the referenced model by id to read its model type. This relies on the DTO's
            // dataSrcId having been set beforehand.
            DynamicObject dynamicObject = getDataSetDynamicObject(dataSrcId, "id",
                    "fidm_model", "modeltype");
            String modelType = dynamicObject.getString("modeltype");
            // CM maps to the merge model, EB to the EB model, RPT to the RPT model and EMR to the
            // EMR model. An unmatched model type keeps the current-model type string.
            if (DisModelTypeEnum.CM.getType().equals(modelType)) {
                dataSrcType = DataSrcTypeEnum.MERGE_MODEL.getType();
            } else if (DisModelTypeEnum.EB.getType().equals(modelType)) {
                dataSrcType = DataSrcTypeEnum.EB_MODEL.getType();
            } else if (DisModelTypeEnum.RPT.getType().equals(modelType)) {
                dataSrcType = DataSrcTypeEnum.RPT_MODEL.getType();
            } else if (DisModelTypeEnum.EMR.getType().equals(modelType)) {
                dataSrcType = DataSrcTypeEnum.EMR_MODEL.getType();
            }
            datasetDto.setDataSrcType(dataSrcType);
        } else if (DataSrcTypeEnum.MERGE_MODEL.getType().equals(dataSrcType)
                || DataSrcTypeEnum.RPT_MODEL.getType().equals(dataSrcType)
                || DataSrcTypeEnum.EB_MODEL.getType().equals(dataSrcType)
                || DataSrcTypeEnum.ISC_METADATA.getType().equals(dataSrcType)
                || DataSrcTypeEnum.EPM_VOUCHER.getType().equals(dataSrcType)
                || DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dataSrcType)
                || DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dataSrcType)
                || DataSrcTypeEnum.RPT_TEMPLATE.getType().equals(dataSrcType)
                || DataSrcTypeEnum.CSV.getType().equals(dataSrcType)
                || DataSrcTypeEnum.EMR_MODEL.getType().equals(dataSrcType)) {
            datasetDto.setDataSrcType(dataSrcType);
        } else {
            // Reached for blank or unrecognised stored types. It raises a business error whose
            // message says that display attributes only support the merge, finance and budget
            // systems.
            throw new KDBizException(ResManager.loadKDString("展示属性只支持合并、财务、预算体系。",
                    "DatasetSingleNewPlugin_60", "epm-far-business", new Object[0]));
        }
    }
}
