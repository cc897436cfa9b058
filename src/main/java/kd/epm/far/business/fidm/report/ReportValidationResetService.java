/*
 * Finds variable components that carry compliance-warning conditions, checks whether a report
 * still has failed warnings that lack a required reason, and recalculates warning results in
 * parallel. getValidItems filters a component JSON array down to VAR items whose
 * dataPoint.validationCheck has a non-empty conditions array, and throws a business exception when
 * none qualify. checkValidItems walks each chapter of a report, loads its design data and stops at
 * the first VAR item whose stored validationCheckResult failed, requires a reason and has none.
 * calc submits one pool task per module and waits on a latch for all of them. It then collects the
 * results in input module order and reports progress through the optional consumer.
 */
package kd.epm.far.business.fidm.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.thread.ThreadPoolService;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.design.DisclosureDesignHelper;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.module.calculate.var.VarHelper;
import kd.epm.far.business.fidm.module.calculate.var.dto.ValidationCheckResult;
import kd.epm.far.business.fidm.report.dto.ValidationResetInput;
import kd.epm.far.business.fidm.report.dto.ValidationResetResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * 报告合规性预警校验结果重算
 * 提供各类数据变更后合规性校验结果重算
 *
 */
public class ReportValidationResetService {
    /**
     * Shared by all methods; calc uses it for task errors, interrupts and the elapsed-time line.
     */
    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(ReportValidationResetService.class);

    /**
     * 获取合规性预警组件信息
     */
    public static List<JSONObject> getValidItems(JSONArray itemList) {
        // Sized to the input so the filtered list never needs to grow.
        List<JSONObject> varList = new ArrayList<>(itemList.size());
        List<JSONObject> itemListTemp = DisclosureJsonHelper.getJSONObjectList(itemList);
        for (JSONObject itemObject : itemListTemp) {
            String type = itemObject.getString("type");
            // The type match ignores case; components of any other type are skipped.
            if (ModuleEnum.VAR.getType().equalsIgnoreCase(type)) {
                JSONObject validationCheck = DisclosureJsonHelper.getJsonObject(itemObject, "dataPoint", "validationCheck");
                //存在合规性预警条件的，加入结果
                if (validationCheck != null) {
                    JSONArray conditions = validationCheck.getJSONArray("conditions");
                    // An item with a validationCheck object but a missing or empty conditions
                    // array is not collected.
                    if (conditions != null && conditions.size() > 0) {
                        varList.add(itemObject);
                    }
                }
            }
        }
        // An empty result raises a KDBizException instead of returning, so a caller that gets a
        // return value always has at least one item.
        if (varList.size() == 0) {
            String tips = ResManager.loadKDString("报告中内有需要进行执行合规预警操作的组件数据，请检查。", "AbstractReportPlugin_26",
                    "epm-far-business", new Object[0]);
            throw new KDBizException(tips);
        }
        return varList;
    }


    /**
     * 判断合规性预警组件校验结果中预警原因
     * 注意：合规性预警组件如果校验没有通过且需录入原因但原因为空，返回校验失败及提示说明
     */
    public static ResultInfo checkValidItems(Long dmModelId, Long reportId) {
        // A report with no chapters passes immediately.
        List<Long> chapterIds = DisclosureReportHelper.getChapterInfoByReport(reportId);
        if (chapterIds.size() == 0) {
            return ResultInfo.success();
        }
        for (Long chapterId : chapterIds) {
            DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);
            // Chapters that no longer load are skipped rather than failing the check.
            if (chapter == null) {
                continue;
            }
            Map<String, Object> dataInit = DisclosureDesignHelper.getDataInit(dmModelId, chapterId, false,
                    new ArrayList<>(1));
            List<JSONObject> realModules = new ArrayList<>(1);
            //获取章节组件
            if (dataInit.get("itemList") instanceof List) {
                realModules = (List<JSONObject>) dataInit.get("itemList");
            }
            for (JSONObject itemObject : realModules) {
                String type = itemObject.getString("type");
                if (ModuleEnum.VAR.getType().equalsIgnoreCase(type)) {
                    JSONObject validationCheck =
                            DisclosureJsonHelper.getJsonObject(itemObject, "dataResult", "data", "validationCheckResult");
                    //预警未通过且未录入原因的，返回失败
                    if (validationCheck != null) {
                        // Missing keys fall back to the defaults given here, so a result without
                        // reasonEnabled can never fail. For example, success false, reasonEnabled
                        // true and reason "" fails, while the same result with reason "x" passes.
                        boolean success = DisclosureJsonHelper.getValue(validationCheck, "success", false);
                        boolean reasonEnabled = DisclosureJsonHelper.getValue(validationCheck, "reasonEnabled", false);
                        String reason = DisclosureJsonHelper.getValue(validationCheck, "reason", "");
                        if (!success && reasonEnabled && StringUtils.isEmpty(reason)) {
                            String tips = ResManager.loadKDString("存在指标结果与参考值存在差异，请录入原因。", "AbstractReportPlugin_27",
                                    "epm-far-business", new Object[0]);
                            // Returns at the first offending item, so later items and chapters are
                            // not examined.
                            return ResultInfo.fail(tips);
                        }
                    }
                }

            }
        }
        return ResultInfo.success();
    }


    /**
     * 重算报告中合规性校验结果
     * @param validationResetInput 输入
     * @param allValidationTaskIns 任务运行参数
     * @param taskConsumer 任务运行进度回调
     */
    public static ValidationResetResult calc(ValidationResetInput validationResetInput, Consumer<TaskMessage> taskConsumer, Double allValidationTaskIns) {
        // filled from pool threads
        Map<String, ValidationCheckResult> validationCheckResultMap =
                Collections.synchronizedMap(new HashMap<>(validationResetInput.getModuleList().size()));
        // Start time for the elapsed-time log written after all tasks finish.
        long start = System.currentTimeMillis();
        if (validationResetInput.getModuleList().size() > 0) {
            // Dimension defaults are loaded once, and the single ModuleCommonInput built from them
            // is shared by every pool task.
            List<DimensionInfo> dimDefaultMembers = DisclosureReportHelper.getDimList(validationResetInput.getDmModelId(),
                    validationResetInput.getReportId());
            ModuleCommonInput moduleCommonInput = new ModuleCommonInput();
            moduleCommonInput.setDmModelId(validationResetInput.getDmModelId());
            moduleCommonInput.setDimensionInfos(dimDefaultMembers);
            moduleCommonInput.setChapterId(validationResetInput.getChapterId());
            // Each module's share of the overall progress. For example, allValidationTaskIns 30.0
            // over 3 modules gives 10.0 per finished module.
            Double ValidationTaskIns = allValidationTaskIns / validationResetInput.getModuleList().size();
            // One count per module. Each task counts down in its finally block, so await returns
            // even when a task returns early or throws.
            CountDownLatch latch = new CountDownLatch(validationResetInput.getModuleList().size());
            for (JSONObject varItem : validationResetInput.getModuleList()) {
                ThreadPoolService.runInValidationCalculateThread(() -> {
                    try {
                        // A module with no singleValue yields no result and sends no progress
                        // message, though the finally block still releases its latch count.
                        String singleValue = DisclosureJsonHelper.getValue(varItem, "dataResult", "data", "singleValue", "");
                        if (StringUtils.isEmpty(singleValue)) {
                            return;
                        }
                        ValidationCheckResult newResult = VarHelper.getValidationCheckResult(moduleCommonInput, varItem,
                                TypeUtils.convertValueToDecimal(singleValue));
                        if (newResult != null) {
                            // Results are keyed by component id. If two items share an id, the
                            // task that finishes last overwrites the other.
                            validationCheckResultMap.put(varItem.getString("id"), newResult);
                        }
                        if (taskConsumer != null) {
                            taskConsumer.accept(new TaskMessage(ValidationTaskIns, ""));
                        }

                    } catch (Exception e1) {
                        logger.error("DM ValidationReset ThreadPoolService.runInValidationCalculateThread error", e1);
                    } finally {
                        latch.countDown();
                    }
                });
            }
            try {
                // Blocks the calling thread until every submitted task has counted down.
                latch.await();
            } catch (InterruptedException e) {
                // After an interrupt the method carries on with whatever results are already in
                // the map.
                logger.error("DM ValidationReset ThreadPoolService.runInValidationCalculateThread Interrupted", e);
            }
        } else {
            // With no modules, the whole progress share is reported at once so the caller's
            // progress still advances.
            if (taskConsumer != null) {
                taskConsumer.accept(new TaskMessage(allValidationTaskIns, ""));
            }
        }
        logger.info(String.format("%s--fidm--ValidationReset--spentime-->%dms",
                Thread.currentThread().getName(), (System.currentTimeMillis() - start)));
        // Rebuilt in input order rather than completion order. Modules without a result are left
        // out, so the list can be shorter than the module list, and an id that appears twice adds
        // the same result twice.
        List<ValidationCheckResult> validationCheckResultList = new ArrayList<>(validationResetInput.getModuleList().size());
        for (JSONObject varItem : validationResetInput.getModuleList()) {
            ValidationCheckResult validationCheckResult = validationCheckResultMap.get(varItem.getString("id"));
            if (validationCheckResult != null) {
                validationCheckResultList.add(validationCheckResult);
            }
        }
        ValidationResetResult result = new ValidationResetResult();
        result.setValidationCheckResults(validationCheckResultList);
        return result;
    }

}
