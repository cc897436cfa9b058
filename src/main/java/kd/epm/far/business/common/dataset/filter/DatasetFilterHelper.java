/*
 * Turns stored dataset filter items into readable text and supplies the column data that the
 * filter editor uses. openEdit opens the editor as a modal form, passing the model, the dataset
 * and the serialized filter. The invokeDatasetFilterColumn overloads and getMoneyKeySet read a
 * dataset's column maps and keep those with a given col_type. getFilterView loads the dataset and
 * its model strategy, then replaces column and member numbers with dimension and member names.
 * getName maps each condition or link operator to a localized label.
 */
package kd.epm.far.business.common.dataset.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.common.expression.calculate.ds.ExpressionDSHelper;
import kd.epm.far.business.common.expression.dto.calc.DataSetCaclColumn;
import kd.epm.far.business.common.expression.dto.calc.DatasetCalcInfo;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.util.ResultInfoEx;
import kd.epm.far.business.emr.adapter.EMRDatasetAdapterHelper;
import kd.epm.far.business.emr.dataset.calc.base.DatasetColumnHelper;
import kd.epm.far.business.fidm.util.TypeUtils;

/**   
 * 数据集过滤辅助类  
 */
public class DatasetFilterHelper {
    /**
     * Key of the column type in each column map; getMoneyKeySet collects the columns whose value
     * here is "2".
     */
    public static final String COLTYPE = "col_type";

    /**
     * 参数
     */
    public static final String PARAM_DATASETID = "datasetId";// 过滤器过滤对应的数据集id
    public static final String PARAM_FILTER = "filter";// 过滤器过滤对应的数据

    private static final Log log = LogFactory.getLog(DatasetFilterHelper.class);
    /**
     * Separates column name, condition, value and link within one rendered filter entry.
     */
    private static final char SPLITSTR = ' ';//拼接分隔符
    /**
     * Ends every rendered entry except the last, so each filter item appears on its own line.
     */
    private static final char LINEEND = '\n';//拼接回车换行

    /**
     * 以模态方式打开数据集过滤编辑页面
     */
    public static void openEdit(IFormView view, IFormPlugin plugin, Long modelId, Long datasetId, String filterSerial) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("fidm_dsfilter_entry");
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setParentPageId(view.getPageId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback is tagged with the form id, so the plugin can tell that the returning
        // form is this editor.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "fidm_dsfilter_entry"));

        // 传model
        formShowParameter.setCustomParam("KEY_MODEL_ID", modelId);
        // The same model id is passed under two keys, "KEY_MODEL_ID" and "dmmodelid".
        formShowParameter.setCustomParam("dmmodelid", modelId);
        formShowParameter.setCustomParam(PARAM_DATASETID, datasetId);
        formShowParameter.setCustomParam(PARAM_FILTER, filterSerial);
        view.showForm(formShowParameter);
    }

    /**
     * 调用数据集过滤器的列方法
     * @param modelId
     * @param datasetId
     * @return
     */
    public static List<Map<String, Object>> invokeDatasetFilterColumn(Long modelId, Long datasetId) {
        List<Map<String, Object>> columnMapList = DatasetUtil.getColumnsByCustom(datasetId);
        return columnMapList;
    }

    /**
     * 调用数据集过滤器的列方法
     * @param modelId
     * @param datasetId
     * @param type
     *            指定返回列类型
     * @return
     */
    public static List<Map<String, Object>> invokeDatasetFilterColumn(Long modelId, Long datasetId, String type) {
        // Objects.equals makes the match null-tolerant: a null type selects only the columns whose
        // col_type is null or absent.
        List<Map<String, Object>> columnMapList = invokeDatasetFilterColumn(modelId, datasetId).stream()
                .filter(e -> Objects.equals(e.get(COLTYPE), type)).collect(Collectors.toList());
        return columnMapList;
    }

    public static Set<String> getMoneyKeySet(Long modelId, Long datasetId){
        List<Map<String, Object>> columnMapList = new ArrayList<>(10);
        // EMR datasets take their columns from DatasetColumnHelper's FIDM view; all other datasets
        // use invokeDatasetFilterColumn. Both paths keep only col_type "2".
        if(EMRDatasetAdapterHelper.isEmr(datasetId)){
            columnMapList = DatasetColumnHelper.convertToFIDMView(datasetId);
            columnMapList = columnMapList.stream().filter(m -> "2".equals(m.get(COLTYPE))).collect(Collectors.toList());
        }else{
            columnMapList = DatasetFilterHelper.invokeDatasetFilterColumn(modelId, datasetId,"2");
        }
        // Duplicate numbers collapse into one entry. A column without a "number" entry adds null
        // to the set, and a number that is not a String throws ClassCastException.
        return columnMapList.stream().map(e -> (String) e.get("number")).collect(Collectors.toSet());

    }

    /**
     * 获取过滤器view层展示信息
     *
     * @param dmModelId
     * @param datasetId
     * @param filterList
     */
    public static String getFilterView(Long dmModelId, Long datasetId, List<DatasetFilterItem> filterList) {
        StringBuilder filterStr = new StringBuilder();
        ResultInfoEx<DatasetCalcInfo> resultInfo = ExpressionDSHelper.getDatasetDtoById(dmModelId, datasetId);
        // If the dataset cannot be loaded, the method returns an empty string and raises no error.
        if(!resultInfo.isSuccess()){
            return filterStr.toString();
        }
        DatasetCalcInfo datasetCalcInfo = resultInfo.getData();
        ModelStrategyEx modelStrategyEx = ExpressionDSHelper.getModelStrategyEx(datasetCalcInfo);
        List<DimensionInfo> dimensionInfos = new ArrayList<>(10);
        // Without a model strategy the dimension list stays empty, so names come only from the
        // dataset columns and the filter item values.
        if (modelStrategyEx != null) {
            dimensionInfos = modelStrategyEx.getDim().getDimList();
        }
        for (int i = 0; i < filterList.size(); i++ ){
            DatasetFilterItem filterItem = filterList.get(i);
            // The column is matched case-insensitively on the item's dimension number. Unmatched
            // items are skipped, but the link and line break still depend on each item's position
            // in filterList, not on which items get printed.
            DataSetCaclColumn column = datasetCalcInfo.getColumns().stream().filter(
                    m -> m.getNumber().equalsIgnoreCase(filterItem.getDimensionNumber())).findFirst().orElse(null);
            if(column == null){
                continue;
            }
            String memberNumber = filterItem.getMemberNumber();
            String memberName = filterItem.getValue();
            String columnNumber = column.getNumber();
            String columnName = column.getName();

            String linkeName = getName(filterItem.getLink());
            // A name is substituted only when a strategy exists, the column is not in the
            // dataset's money set, and a member number is present. Otherwise the column name and
            // the item's stored value are kept.
            if (modelStrategyEx != null && !TypeUtils.containsIgnore(datasetCalcInfo.getMoneySet(), filterItem.getDimensionNumber())
                    && modelStrategyEx != null && StringUtils.isNotEmpty(memberNumber)) {
                DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(dimensionInfos, columnNumber);
                if (dimensionInfo != null) {
                    columnName = dimensionInfo.getName();
                    // If the member is not found, the item's stored value is shown as the member
                    // name.
                    DimMemberInfo memberInfo = modelStrategyEx.getDimMember().findMemberByNumber(dimensionInfo.getNumber(), memberNumber, false);
                    if (memberInfo != null) {
                        memberName = memberInfo.getName();
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append(columnName);
            sb.append(SPLITSTR);
            sb.append(getName(filterItem.getCondition()));
            sb.append(SPLITSTR);
            sb.append(memberName);
            // Every item except the last gets its link and a newline. For example, items (Account,
            // "=", Cash, link "and") and (Currency, "!=", CNY) render as "Account 等于 Cash 并且", a
            // newline, then "Currency 不等于 CNY". The last item's link is never shown.
            if(i != filterList.size() - 1){
                sb.append(SPLITSTR);
                sb.append(linkeName);
                sb.append(LINEEND);
            }

            filterStr.append(sb);
        }
        return filterStr.toString();
    }

    /**
     * 获取筛选条件中文名
     *
     * @param key
     * @return
     */
    public static String getName(String key) {
        String name = "";
        // Switching on a String throws NullPointerException when key is null. Matching is exact
        // and case-sensitive, so "AND" gives no label.
        switch (key) {
            case "=":
                name = ResManager.loadKDString("等于", "DatasetFilterEntryPlugin_5", "epm-far-business");
                break;
            case "!=":
                name = ResManager.loadKDString("不等于", "DatasetFilterEntryPlugin_6", "epm-far-business");
                break;
            case ">":
                name = ResManager.loadKDString("大于", "DatasetFilterEntryPlugin_7", "epm-far-business");
                break;
            case ">=":
                name = ResManager.loadKDString("大于等于", "DatasetFilterEntryPlugin_8", "epm-far-business");
                break;
            case "<":
                name = ResManager.loadKDString("小于", "DatasetFilterEntryPlugin_9", "epm-far-business");
                break;
            case "<=":
                name = ResManager.loadKDString("小于等于", "DatasetFilterEntryPlugin_10", "epm-far-business");
                break;
            case "is null":
                name = ResManager.loadKDString("为空", "DatasetFilterEntryPlugin_11", "epm-far-business");
                break;
            case "is not null":
                name = ResManager.loadKDString("不为空", "DatasetFilterEntryPlugin_12", "epm-far-business");
                break;
            case "and":
                name = ResManager.loadKDString("并且", "DatasetFilterEntryPlugin_13", "epm-far-business");
                break;
            // Any operator not listed, such as "or", yields an empty label.
            default:
        }
        return name;
    }
}
