/*
 * Serializable holder for a dataset's stored data payload, parsed from JSON by the calculation
 * inputs. It carries column definitions, a serialized filter parameter, metadata, the template,
 * hidden columns and source, voucher, GL and edit details. Apart from the parameter decoding, it
 * only stores and returns values; the fields are package-private, so classes in the same package
 * can reach them directly.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.epm.epbs.business.mservice.EPDMFilter;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.common.common.util.ObjectSerialUtil;

public class DatasetDataVo implements Serializable {
   List<DatasetPropertyVo> columns;
   String param;
   DatasetMetadataVo metadata;

   DatasetTemplateVo template;

   Set<String> hideColumns;

   SourceEntityVo sourceEntityVo;

   DatasetVoucherVo  datasetVoucherVo;

   DatasetGLVo datasetGLVo;

   EditInfoDto emrEditInfo;




    public DatasetMetadataVo getMetadata() {
        return metadata;
    }

    public void setMetadata(DatasetMetadataVo metadata) {
        this.metadata = metadata;
    }

    public List<DatasetPropertyVo> getColumns() {
        return columns;
    }

    public void setColumns(List<DatasetPropertyVo> columns) {
        this.columns = columns;
    }

    /**
     * Decodes param into a QFilter. A blank param gives null. Otherwise the bytes are deserialized
     * first: an EPDMFilter gives null and a QFilter is returned as is. Any other result falls back
     * to QFilter.fromSerializedString on the raw string.
     */
    public QFilter getSerializedParam() {
        if(StringUtils.isBlank(this.param)){
            return null;
        }
        Object o= ObjectSerialUtil.deSerializedBytes(this.param);
        if(o instanceof EPDMFilter){
            return null;
        }
        if(o instanceof QFilter){
            return (QFilter)o;
        }
        return QFilter.fromSerializedString(this.param);
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public DatasetTemplateVo getTemplate() {
        return template;
    }

    public void setTemplate(DatasetTemplateVo template) {
        this.template = template;
    }

    public Set<String> getHideColumns() {
        return hideColumns;
    }

    public void setHideColumns(Set<String> hideColumns) {
        this.hideColumns = hideColumns;
    }

    public SourceEntityVo getSourceEntityVo() {
        return sourceEntityVo;
    }

    public void setSourceEntityVo(SourceEntityVo sourceEntityVo) {
        this.sourceEntityVo = sourceEntityVo;
    }

    public DatasetVoucherVo getDatasetVoucherVo() {
        return datasetVoucherVo;
    }

    public void setDatasetVoucherVo(DatasetVoucherVo datasetVoucherVo) {
        this.datasetVoucherVo = datasetVoucherVo;
    }

    public DatasetGLVo getDatasetGLVo() {
        return datasetGLVo;
    }

    public void setDatasetGLVo(DatasetGLVo datasetGLVo) {
        this.datasetGLVo = datasetGLVo;
    }

    /**
     * The accessors are named EmrEditInfoVo while the field is emrEditInfo, so serializers that go
     * through accessors see the property as emrEditInfoVo.
     */
    public EditInfoDto getEmrEditInfoVo() {
        return emrEditInfo;
    }

    public void setEmrEditInfoVo(EditInfoDto emrEditInfoVo) {
        this.emrEditInfo = emrEditInfoVo;
    }
}
