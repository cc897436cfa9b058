/*
 * Resolves a formula parameter to the id of an isc_metadata_schema record, and turns that id back
 * into the record's number when the formula is rebuilt. process looks the record up by number and
 * by the type that the dataset's metadata type maps to. It fails with CODE_217 when nothing
 * matches, and otherwise stores the id as both the metadata id and the data source id.
 * toFormulaString reads that metadata id back, so it depends on process or another caller having
 * set it.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.isc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;

public class ISCTableProcessor implements IParamProcessor {

    /**
     * 只支持isc_metadata_schema
     */
    @Override
    public void process(String param, DatasetDto dataset) {
        String number = resolveParam(param);
        QFilter filter=new QFilter("number","=",number);
        // Matching needs both the number and the mapped type, so a record with the same number
        // under another type is not found.
        filter.and("type","=", DatasetMetadataVo.MetadataTypeEnum.getMetaEnumByType(dataset.getMetadataType()).getNumber());
        DynamicObject isc = BusinessDataServiceHelper.loadSingleFromCache("isc_metadata_schema", new QFilter[] { filter });
        if (isc==null){
            throw new InvalidFormulaException(FormulaError.CODE_217.getCode(), String.format(FormulaError.CODE_217.getMsg(), DatasetMetadataVo.MetadataTypeEnum.getMetaEnumByType(dataset.getMetadataType()).getNumber(), number));
        }
        // The single schema record serves as both the metadata and the data source, so both ids
        // get the same value.
        dataset.setMetadataId(isc.getLong("id"));
        dataset.setDataSrcId(isc.getLong("id"));
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto datasetDto) {
        DynamicObject isc_metadata_schema = BusinessDataServiceHelper.loadSingle(datasetDto.getMetadataId(), "isc_metadata_schema");
        // If the record no longer exists, no parameter is added and the rebuilt formula has no
        // table part.
        if(isc_metadata_schema == null){
            return;
        }
        addFormulaParams(formulaParams, isc_metadata_schema.getString("number"));
    }

}
