/*
 * Connects datasets whose data source type is the EMR model to the disclosure UI. isEmr loads the
 * dataset record and checks its datasrctype. openPreviewPage uses isEmr as a guard before it opens
 * the EMR preview form. createDataSouceNode combines the dataset record, its edit info, its column
 * list and the model display info into one JSON tree node.
 */
package kd.epm.far.business.emr.adapter;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.dataset.calc.base.DatasetColumnHelper;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcColumnDto;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.DataRangeRowDto;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dataset.preview.dto.DatasetPreviewFormInput;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.util.LongUtil;

public class EMRDatasetAdapterHelper {

    /**
     * Returns true only when the id passes LongUtil.isvalidLong, a dataset record is found and its
     * datasrctype matches the EMR_MODEL type ignoring case; every other case returns false.
     */
    public static boolean isEmr(Long dsId) {
        if(!LongUtil.isvalidLong(dsId)){
            return false;
        }
        DynamicObject singleDS = DatasetDataReader.getSingleDS(dsId, false);
        if(singleDS == null){
            return false;
        }
        String datasrctype = singleDS.getString("datasrctype");
        // equalsIgnoreCase is called on the enum's type string, so a null datasrctype gives false
        // instead of throwing.
        if(DataSrcTypeEnum.EMR_MODEL.getType().equalsIgnoreCase(datasrctype)){
            return true;
        }
        return false;
    }

    /**
     * 管报数据集预览页面
     */
    public static boolean openPreviewPage(IFormView view, IFormPlugin plugin, long modelId, long dsId, String actionId){
        // A false result means no form was shown; true means the modal EMR preview form was
        // requested.
        if(!isEmr(dsId)){
            return false;
        }
        DatasetPreviewFormInput formInput = new DatasetPreviewFormInput(modelId, dsId);
        FormShowParameter formShowParameter = DisclosureFormHelper.createFormParam(formInput);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 表单id
        formShowParameter.setFormId("fidm_dataset_preview_emr");
        // The callback carries actionId back to the plugin, so the plugin's close handling can
        // tell which action opened this form.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(formShowParameter);
        return true;
    }

    public static JSONObject createDataSouceNode(Long datasetId) {
        // Returns null when the dataset record is missing; the edit info and column lookups below
        // run only for an existing dataset.
        DynamicObject dataset = DatasetDataReader.getDataSet(datasetId,false);
        if(dataset == null){
            return null;
        }
        String type = dataset.getString("type");
        // 读取数据集信息
        EditInfoDto editInfoDto = EMRDatasetEditHelper.getDataset(datasetId);
        // 获取字段列表和维度列表
        List<DatasetCalcColumnDto> columnDtos = DatasetColumnHelper.getColumnList(datasetId);
        List<Map<String, Object>> columnList = DatasetColumnHelper.convertToFIDMView(columnDtos);

        // varParams is always an empty list for EMR datasets.
        List<Map<String, Object>> variableList = new ArrayList<>(1);
        // The capacity follows the column count, but the entries come from the data range rows.
        List<Map<String, Object>> dimParamList = new ArrayList<>(columnDtos.size());
        for(DataRangeRowDto column : editInfoDto.getDataRangeRows()){
            // Only dimension-value range rows become dimParams entries; they are flagged with
            // isDim "2" and get empty member and members placeholders.
            if(column.isDimVal()){
                Map<String, Object> item = new HashMap<>(16);
                item.put("id", column.getFieldId());
                item.put("number", column.getFieldNumber());
                item.put("shortNumber", column.getFieldNumber());
                item.put("name", column.getFieldName());  // 名称
                item.put("isDim", "2");   // 是否是维度
                // 以下为维度数据，field没有
                item.put("member", new LinkedHashMap<>(1));
                item.put("members", new ArrayList<>(0));
                dimParamList.add(item);
            }
        }

        // The model and business model ids come from the edit info's base info, so the node's
        // extendInfo describes the model the dataset reads from.
        ModelDisplayInfoEx modelDisplayInfoEx = EMRDataReader.getModelInfoEx(editInfoDto.getBaseInfo().getEmrModelId(), editInfoDto.getBaseInfo().getEmrBizmodelId(), false);

        // 树形节点的id/name/number/columns/varParams/dimParams
        JSONObject dataObj = new JSONObject();
        dataObj.put("id", dataset.getString("id"));
        dataObj.put("name", dataset.getString("name"));
        dataObj.put("number", dataset.getString("number"));
        dataObj.put("type", type);
        dataObj.put("columns", columnList);
        dataObj.put("varParams", variableList);
        dataObj.put("dimParams", dimParamList);
        dataObj.put("datesetFilterItems", new ArrayList());
        dataObj.put("ebDataset", "");
        dataObj.put("extendInfo", modelDisplayInfoEx);   // 拓展信息
        // 转为字符串重新读取
        JSONObject result = JSONObject.parseObject(dataObj.toJSONString());
        DisclosureJsonHelper.convertLongToStringFromJson(result);
        return result;
    }
}
