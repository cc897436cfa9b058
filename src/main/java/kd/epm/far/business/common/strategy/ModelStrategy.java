/*
 * Picks the IModel implementation for a model type and uses it to check that the current user may
 * use each model a dataset draws data from. checkUseModels resolves the dataset type and gathers
 * the single-source dataset rows. It then skips sources that have no model behind them and asks
 * getStrategy for the model type of each remaining row, so that the row's isUser check can reject
 * the operation.
 */
package kd.epm.far.business.common.strategy;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;

public class ModelStrategy {
    public static IModel getStrategy(DisModelTypeEnum typeEnum) {

        // Each call returns a new instance; a constant without a case ends in a localized
        // KDBizException, and a null argument fails in the switch itself.
        switch (typeEnum) {

            case CM:
                return new CMModel();
            case RPT:
                return new RPTModel();
            case EB:
                return new EBModel();
            case EMR:
                return new EMRModel();
            default:
                throw new KDBizException(ResManager.loadKDString("暂不支持该类型。", "FarModelStrategy_0",
                        "epm-far-business", new Object[0]));
        }
    }

    public static void checkUseModels(Long datasetId, String type) {
        // When the caller gives no type, it is read from the fidm_dataset row; if that row is
        // missing the type stays blank and the multi-value branch below is taken.
        if (StringUtils.isBlank(type)) {
            DynamicObject fidmDataset = QueryServiceHelper.queryOne("fidm_dataset", "id,number,type", new QFilter("id", "=", datasetId).toArray());
            if (!Objects.isNull(fidmDataset)) {
                type = fidmDataset.getString("type");
            }
        }
        DynamicObject[] datasets = null;
        // Types "1" and "2" link single rows to the dataset directly. Any other type reaches them
        // through multi-value rows whose formulatype is "1", and the single.id values of those
        // rows name the single rows to load.
        if ("1".equals(type) || "2".equals(type)) {
            datasets = BusinessDataServiceHelper.load("fidm_dataset_single", "id,datasrctype,datasrcid", new QFilter("dataset", "=", datasetId).toArray());
        } else {
            DynamicObject[] multiDatasets = BusinessDataServiceHelper.load("fidm_dataset_multivalue", "single.id", new QFilter("dataset", "=", datasetId).and(new QFilter("formulatype", "=", "1")).toArray());
            // 计算公式取数据集
            Set<Long> ids = Arrays.stream(multiDatasets).map(c -> c.getLong("single.id")).collect(Collectors.toSet());
            datasets = BusinessDataServiceHelper.load("fidm_dataset_single", "id,datasrctype,datasrcid", new QFilter("id", "in", ids).toArray());
        }
        if (Objects.isNull(datasets)) {
            return;
        }
        for (int i = 0; i < datasets.length; i++) {
            DynamicObject dataset = datasets[i];
            Long modelId = dataset.getLong("datasrcid");
            String dataSrcType = dataset.getString("datasrctype");
            // Metadata, voucher, BCM metadata and CSV sources carry no model to check, so those
            // rows are passed over.
            if (DataSrcTypeEnum.ISC_METADATA.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.EPM_VOUCHER.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.CSV.getType().equals(dataSrcType)) {
                continue;
            }
            // The data source type together with the model id picks the strategy; the first row
            // whose model the user may not use aborts the whole check with KDBizException.
            IModel farModel = getStrategy(DisModelTypeEnum.getModelType(dataset.getString("datasrctype"), modelId));
            if (!farModel.isUser(modelId)) {
                throw new KDBizException(ResManager.loadKDString("没有该数据来源体系权限，无法操作该数据集。", "IFarModel_02", "epm-far-business"));
            }
        }
    }

}
