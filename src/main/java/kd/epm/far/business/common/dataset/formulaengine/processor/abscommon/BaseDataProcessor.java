/*
 * Turns the data source parameter of a formula into identifiers on a DatasetDto, and turns them
 * back into formula text. process branches on the dto's data source type, which must already be
 * set. It either checks a metadata number, looks up a model record by shown number, or loads a
 * voucher and stores it as JSON data. toFormulaString reverses this by choosing an app type name
 * for single-valued or multiple-row output and appending it before the source parameter.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
import kd.epm.far.business.common.dataset.dto.DatasetVoucherVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.util.FormulaEnumType;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.epbs.enums.VoucherModelTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

public class BaseDataProcessor implements IParamProcessor {
    @Override
    public void process(String param, DatasetDto dto) {
        String newParam = resolveParam(param);
        String dataSrcType = dto.getDataSrcType();
        DataSrcTypeEnum dataSrcTypeEnum = DataSrcTypeEnum.getByType(dataSrcType);
        switch (dataSrcTypeEnum)
        {
            case ISC_METADATA:
                // For ISC metadata the parameter must be a known metadata number; an unknown one
                // fails with CODE_207 and leaves the dto unchanged.
                DatasetMetadataVo.MetadataTypeEnum metaEnumByNumber = DatasetMetadataVo.MetadataTypeEnum.getMetaEnumByNumber(newParam);
                if (metaEnumByNumber==null){
                    throw new InvalidFormulaException(FormulaError.CODE_207.getCode(), String.format(FormulaError.CODE_207.getMsg(),newParam));
                }
                dto.setMetadataType(metaEnumByNumber.getType());
                break;
            case BCM_ISC_METADATA:
            case EB_MODEL:
            case RPT_MODEL:
            case MERGE_MODEL:
                // All four model sources share one lookup: the enum's form id selects the entity,
                // and the record is matched by shown number. Only the id is loaded, and a missing
                // record fails with CODE_206.
                String filterStrByAppType = getFilterStrByAppType(dataSrcType);
                DynamicObject dyna = BusinessDataServiceHelper.loadSingle(DataSrcTypeEnum.getByType(dataSrcType).getFormId(), "id",  new QFilter[]{new QFilter(filterStrByAppType,"=",newParam)});
                if (dyna == null){
                    throw new InvalidFormulaException(FormulaError.CODE_206.getCode(), String.format(FormulaError.CODE_206.getMsg(),newParam));
                }
                dto.setDataSrcId(dyna.getLong("id"));
                dto.setDataSrcNumber(newParam);
                break;
            case EPM_VOUCHER:
                try {
                    // Any exception raised in this block is rethrown as CODE_220 with the raw
                    // parameter. That covers a parameter that LongUtil cannot convert and a failed
                    // lookup or type mapping, so callers see a single error code for every voucher
                    // failure.
                    Long voucherId = LongUtil.toLong(newParam);
                    // 根据 voucherId 查询语句
                    DynamicObject dynamicObject = QueryServiceHelper.queryOne("epdm_dm", "number,type.number", new QFilter[]{new QFilter("id", "=", voucherId)});

                    dto.setVoucherId(voucherId);
                    dto.setVoucherNumber(dynamicObject.getString("number"));
                    String type = dynamicObject.getString("type.number");
                    VoucherModelTypeEnum voucherType = VoucherModelTypeEnum.getByNumber(type);
                    dto.setVoucherType(voucherType.getIndex());
                    // 设置 DTO 中凭证的 data
                    DatasetVoucherVo datasetVoucherVo = new DatasetVoucherVo();
                    datasetVoucherVo.setId(voucherId);
                    datasetVoucherVo.setVoucherType(voucherType.getIndex());
                    datasetVoucherVo.setVoucherNumber(dto.getVoucherNumber());
                    DatasetDataVo datasetDataVo = new DatasetDataVo();
                    datasetDataVo.setDatasetVoucherVo(datasetVoucherVo);
                    // The voucher id, type index and number are also serialised into the dto's
                    // data field as a DatasetDataVo wrapping a DatasetVoucherVo.
                    dto.setData(JSON.toJSONString(datasetDataVo));
                } catch (Exception e) {
                    throw new InvalidFormulaException(FormulaError.CODE_220.getCode(),String.format(FormulaError.CODE_220.getMsg(),newParam),e );
                }
                break;
            // Other source types fall through without touching the dto and without an error.
            default:

        }

    }

    @Override
    public void toFormulaString(List<String> formulaParams,DatasetDto dto) {
        String dataSrcType = dto.getDataSrcType();
        DataSrcTypeEnum dataSrcTypeEnum = DataSrcTypeEnum.getByType(dataSrcType);
        String appType = "";
        String param = "";
        switch (dataSrcTypeEnum)
        {
            case EB_MODEL:
                // A dto type of exactly "1" picks the plain app type name, and any other value,
                // including null, picks the MUTI variant.
                appType= StringUtils.equals("1",dto.getType())? FormulaEnumType.EB.getNumber() : FormulaEnumType.EB_MUTI.getNumber();
                param = getModelNumber(dto);
                break;
            case RPT_MODEL:
                appType= StringUtils.equals("1",dto.getType())? FormulaEnumType.RPT.getNumber() : FormulaEnumType.RPT_MUTI.getNumber();
                param = getModelNumber(dto);
                break;
            case ISC_METADATA:
                appType= StringUtils.equals("1",dto.getType())? FormulaEnumType.ISC.getNumber() : FormulaEnumType.ISC_MUTI.getNumber();
                String metadataType = dto.getMetadataType();
                DatasetMetadataVo.MetadataTypeEnum metaEnumByType = DatasetMetadataVo.MetadataTypeEnum.getMetaEnumByType(metadataType);
                if (metaEnumByType == null){
                    throw new InvalidFormulaException(FormulaError.CODE_207.getCode(),String.format(FormulaError.CODE_207.getMsg(),metadataType));
                }
                param = metaEnumByType.getNumber();
                break;
            case MERGE_MODEL:
                appType= StringUtils.equals("1",dto.getType())? FormulaEnumType.CM.getNumber() : FormulaEnumType.CM_MUTI.getNumber();
                // A merge model with both an extends model id and a non-empty extends number
                // switches to the CM_EXT names; either one missing keeps the CM names.
                if (dto.getExtendsModelId() != null && StringUtils.isNotEmpty(dto.getExtendsModelNumber())){
                    appType = StringUtils.equals("1",dto.getType())? FormulaEnumType.CM_EXT.getNumber(): FormulaEnumType.CM_EXT_MUTI.getNumber();
                }
                param = getModelNumber(dto);
                break;
            case EPM_VOUCHER:
                appType = StringUtils.equals("1",dto.getType())? FormulaEnumType.EPDM.getNumber(): FormulaEnumType.EPDM_MUTI.getNumber();
                // The voucher is written back by its type number, not by the voucher id that
                // process consumed.
                VoucherModelTypeEnum byIndex = VoucherModelTypeEnum.getByIndex(dto.getVoucherType());
                param = byIndex.getNumber();
                break;
            default:
                // Unlike process, which ignores unknown source types, this direction rejects them
                // with CODE_201.
                throw new InvalidFormulaException(FormulaError.CODE_201.getCode(),String.format(FormulaError.CODE_201.getMsg(),dataSrcType));
        }
        // The app type is always appended before the source parameter.
        addFormulaParams(formulaParams,appType);
        addFormulaParams(formulaParams,param);
    }

    /**
     * Reads shownumber from the record whose id is the dto's data source id, in the form of the
     * dto's source type, and returns an empty string when no record matches.
     */
    public String getModelNumber(DatasetDto dto){
        String dataSrcType = dto.getDataSrcType();
        DataSrcTypeEnum.getByType(dataSrcType);
        DynamicObject dyna = BusinessDataServiceHelper.loadSingle(DataSrcTypeEnum.getByType(dataSrcType).getFormId(), "shownumber",  new QFilter[]{new QFilter("id","=",dto.getDataSrcId())});
        if (dyna != null){
            return dyna.getString("shownumber");
        }
        return "";
    }

    /**
     * Both branches return shownumber, so every source type is matched on the shown number.
     */
    public String getFilterStrByAppType(String type){
        if("1".equals(type)||"6".equals(type)){
            return "shownumber";
        }
        return "shownumber";
    }
}
