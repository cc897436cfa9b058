/*
 * Computes the data of every module in a preview input in parallel on the module calculation
 * thread pool, collecting results into a synchronized map keyed by each result's "name". A
 * CountDownLatch sized to the module count makes excute wait until every task has either finished
 * or failed, and each success reports an equal share of taskAllIns as progress. Afterwards,
 * REPORT_SECTION, EB_REPORT_SECTION and EMR_REPORT_SECTION results that ModuleDataGeneralHelper
 * flags as errors are recomputed the same way, overwriting their entries. createModuleCommonInput
 * gives each task a fresh input copied from the preview's shared context.
 */
package kd.epm.far.business.fidm.design.preview;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.thread.ThreadPoolExService;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.module.calculate.ModuleDataGeneralHelper;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DisclosurePreviewModuleHelper {
    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosurePreviewModuleHelper.class);
    /**
     * Number of retry rounds; with 1, flagged report sections get a single extra attempt.
     */
    private final static Integer MaxRestartTimes = 1;

    public static Map<String, JSONObject> excute(PreviewInput reportPreview, Consumer<TaskMessage> taskConsumer, Double taskAllIns) {
        // results are written from several worker threads
        Map<String, JSONObject> moduleCalResult = Collections.synchronizedMap(new HashMap<>(reportPreview.getModuleList().size()));
        // The same start time measures each module's logged cost and the total time.
        long start = System.currentTimeMillis();
        if (reportPreview.getModuleList().size() > 0) {
            // For example, taskAllIns 30 with 3 modules gives 10 per module. A module that throws
            // reports nothing, so the total can fall short of taskAllIns.
            Double moduleTaskIns = taskAllIns / reportPreview.getModuleList().size();
            // countDown runs on both the success path and the catch path, so await returns even
            // when getData throws; otherwise one failure would block this thread forever.
            CountDownLatch latch = new CountDownLatch(reportPreview.getModuleList().size());
            for (JSONObject module : reportPreview.getModuleList()) {
                String moduleType = module.getString("type");
                // The name is used only in log lines.
                String moduleName = StringUtils.isEmpty(module.getString("name")) ? "EmptyName" : module.getString("name");
                ThreadPoolExService.runInModuleCalculateThread(moduleType, () -> {
                    try {
                        logger.info("fidm-preview-excute start name:" + moduleName + " currentThread:" + Thread.currentThread().getName());
                        ModuleCommonInput moduleCommonInput = createModuleCommonInput(reportPreview);
                        JSONObject moduleResult = ModuleDataGeneralHelper.getData(moduleCommonInput, module);
                        // Keyed by the result's name, so when two modules yield the same name,
                        // only the last one written is kept.
                        moduleCalResult.put(moduleResult.getString("name"), moduleResult);
                        DisclosurePreviewHelper.addProgressIns(taskConsumer, moduleTaskIns);
                        logger.info("fidm-preview-excute end name:" + moduleName + " currentThread:" + Thread.currentThread().getName() + " cost:" + (System.currentTimeMillis() - start));
                        latch.countDown();
                    } catch (Exception e1) {
                        latch.countDown();
                        logger.error("DM ThreadPoolService.runInModuleCalculateThread error", e1);
                    }
                });
            }
            try {
                // If interrupted, the interruption is logged and the method continues with
                // whatever results are already in the map.
                latch.await();
            } catch (InterruptedException e) {
                logger.error("DM ThreadPoolService.runInModuleCalculateThread Interrupted", e);
            }
        } else {
            // With no modules, the whole increment is reported at once.
            DisclosurePreviewHelper.addProgressIns(taskConsumer, taskAllIns);
        }
        int restartTimes = MaxRestartTimes;
        // Runs at most MaxRestartTimes rounds. The finally block counts a round even when it ends
        // in an exception, and the loop stops early once no module is flagged.
        while (restartTimes > 0) {
            try {
                List<JSONObject> restartModules = getErrorTask(moduleCalResult);
                logger.info("fidm-errorTaskRestart restartTimes:" + restartTimes + ",restartModules.size=" + restartModules.size());
                if (restartModules.size() == 0) {
                    break;
                }
                errorTaskRestart(reportPreview, moduleCalResult, restartModules);
            } catch (Exception ex) {
                logger.error("fidm-errorTaskRestart error restartTimes:" + restartTimes, ex);
            } finally {
                restartTimes--;
            }
        }
        logger.info(String.format("%s--fidm--moduledatacreate--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start));
        return moduleCalResult;
    }

    protected static ModuleCommonInput createModuleCommonInput(PreviewInput reportPreview) {
        ModuleCommonInput moduleCommonInput = new ModuleCommonInput();
        moduleCommonInput.setDmModelId(reportPreview.getDmModelId());
        moduleCommonInput.setChapterId(reportPreview.getChapterId());
        moduleCommonInput.setTemplateId(reportPreview.getTemplateId());
        moduleCommonInput.setReportId(reportPreview.getReportId());
        moduleCommonInput.setDimensionInfos(reportPreview.getDimensionInfos());
        moduleCommonInput.setModifyName(reportPreview.getModifyName());
        moduleCommonInput.setModelDisplayInfoEx(reportPreview.getModelDisplayInfoEx());
        moduleCommonInput.setCacheStartKey(reportPreview.getCacheStartKey());
        return moduleCommonInput;
    }

    /**
     * Only report-section results with a non-null value are candidates, and
     * ModuleDataGeneralHelper.filerErrorModules decides which of them count as errors.
     */
    private static List<JSONObject> getErrorTask(Map<String, JSONObject> buildParams) {
        List<JSONObject> modules = new ArrayList<>(buildParams.size());
        for (Map.Entry<String, JSONObject> moduleTask : buildParams.entrySet()) {
            JSONObject moduleProperties = moduleTask.getValue();
            if (moduleProperties == null) {
                continue;
            }
            if (ModuleEnum.REPORT_SECTION.getType().equalsIgnoreCase(moduleProperties.getString("type"))) {
                modules.add(moduleProperties);
            } else if (ModuleEnum.EB_REPORT_SECTION.getType().equalsIgnoreCase(moduleProperties.getString("type"))) {
                modules.add(moduleProperties);
            } else if (ModuleEnum.EMR_REPORT_SECTION.getType().equalsIgnoreCase(moduleProperties.getString("type"))) {
                modules.add(moduleProperties);
            }
        }
        return ModuleDataGeneralHelper.filerErrorModules(modules);
    }

    /**
     * Reruns the listed modules with the same latch pattern as excute, but reports no progress.
     * Retried results replace the map entries that have the same name.
     */
    private static void errorTaskRestart(PreviewInput reportPreview, Map<String, JSONObject> buildParams, List<JSONObject> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(list.size());
        for (JSONObject module : list) {
            String moduleType = module.getString("type");
            ThreadPoolExService.runInModuleCalculateThread(moduleType, () -> {
                try {
                    ModuleCommonInput moduleCommonInput = createModuleCommonInput(reportPreview);
                    // The module passed in here is an earlier result JSON taken from the map, so
                    // getData receives that result as the module definition.
                    JSONObject moduleResult = ModuleDataGeneralHelper.getData(moduleCommonInput, module);
                    buildParams.put(moduleResult.getString("name"), moduleResult);
                    latch.countDown();
                } catch (Exception e1) {
                    latch.countDown();
                    logger.error("DM ThreadPoolService.runInModuleCalculateThread restart error", e1);
                }
            });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.error("DM ThreadPoolService.runInModuleCalculateThread restart Interrupted", e);
        }
    }
}
