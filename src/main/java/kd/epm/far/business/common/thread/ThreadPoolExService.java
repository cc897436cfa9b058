/*
 * Routes module calculation work to one of four dedicated thread pools by module type, and sizes
 * those pools from the module calculation setting. The pools are built through
 * ThreadPoolService.FIDMThreadPool, which registers each raw executor in
 * ThreadPoolService.ThreadPoolExecutorHolder under its pool name. resetConfig walks that shared
 * map and resizes only the entries whose names match these four pools. Each run method submits the
 * runner with a request context copied from the caller and logs the elapsed time once the runner
 * returns.
 */
package kd.epm.far.business.common.thread;

import java.util.concurrent.ThreadPoolExecutor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.config.dto.ModuleCalcSetting;
import kd.epm.far.business.common.enums.ModuleEnum;

/**
 * @Description 线程池扩展类
 */
public class ThreadPoolExService {
    private final static Log log = LogFactory.getLog(ThreadPoolExService.class);

    /**
     * 其他模块计算
     */
    private static String pool_name_modulecalculate_other = "fidm_module_calculate_other";

    /**
     * 财务报告计算
     */
    private static String pool_name_modulecalculate_bcmreportsection = "fidm_module_calculate_bcmrc";

    /**
     * EB报告计算
     */
    private static String pool_name_modulecalculate_ebreportsection = "ffidm_module_calculate_ebrc";

    private static String pool_name_modulecalculate_emrreportsection = "ffidm_module_calculate_emrrc";

    /**
     * 其他模块计算
     */
    private static ThreadPool threadPoolModuleCaclculateOther = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_modulecalculate_other, 100, 100);

    /**
     * 财务报告计算
     */
    private static ThreadPool threadPoolModuleCaclculateBcmReportsection = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_modulecalculate_bcmreportsection, 5, 5);

    /**
     * The report section pools start at 5 core and 5 maximum threads, and the "other" pool at 100,
     * until resetConfig applies the configured sizes.
     */
    private static ThreadPool threadPoolModuleCaclculateEbReportsection = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_modulecalculate_ebreportsection, 5, 5);

    private static ThreadPool threadPoolModuleCaclculateEMRReportsection = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_modulecalculate_emrreportsection, 5, 5);

    /**
     * 类加载时按模块计算配置设置线程池大小
     */
    static{
        // Runs after the pool fields above, whose initializers have already put their executors
        // into the holder; placed before them, resetConfig would find none of these pools to
        // resize.
        resetConfig();
    }

    public static void resetConfig() {
        ThreadPoolService.ThreadPoolExecutorHolder.forEach((key, value) -> {
            // The setting is fetched again for every holder entry, including entries of
            // ThreadPoolService pools that match none of the names below.
            ModuleCalcSetting moduleCalcSetting = DMConfigServiceHelper.getModuleCalcSetting();
            if (pool_name_modulecalculate_other.equals(key)) {
                resize(value, moduleCalcSetting.getOther());
            } else if (pool_name_modulecalculate_bcmreportsection.equals(key)) {
                resize(value, moduleCalcSetting.getBcmReportSection());
            } else if (pool_name_modulecalculate_ebreportsection.equals(key)) {
                resize(value, moduleCalcSetting.getEbReportSection());
            } else if (pool_name_modulecalculate_emrreportsection.equals(key)) {
                resize(value, moduleCalcSetting.getEmrReportSection());
            }
        });
    }

    /**
     * The maximum is raised first when it is below the new size, as the core size may not exceed
     * it.
     */
    private static void resize(ThreadPoolExecutor pool, int size) {
        if (size > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(size);
        }
        // Core and maximum end up equal, fixing the pool at the configured size. With a 5-thread
        // pool and size 8, the maximum goes to 8 first and then core becomes 8. With size 3, the
        // maximum stays 5 until core is 3 and then drops to 3. A size of 0 or below makes
        // setMaximumPoolSize throw IllegalArgumentException.
        pool.setCorePoolSize(size);
        pool.setMaximumPoolSize(size);
    }

    public static void runInModuleCalculateThread(String moduleType, IRunner runner) {
        // Matching ignores case; a null or unrecognised module type falls through to the shared
        // "other" pool.
        if (ModuleEnum.REPORT_SECTION.getType().equalsIgnoreCase(moduleType)) {
            runInModuleCalculateBcmReportsectionThread(runner);
        } else if (ModuleEnum.EB_REPORT_SECTION.getType().equalsIgnoreCase(moduleType)) {
            runInModuleCalculateEbReportsectionThread(runner);
        } else if (ModuleEnum.EMR_REPORT_SECTION.getType().equalsIgnoreCase(moduleType)) {
            runInModuleCalculateEMRReportsectionThread(runner);
        } else {
            runInModuleCalculateOtherThread(runner);
        }
    }

    protected static void runInModuleCalculateOtherThread(IRunner runner) {
        // The elapsed time is logged only when doRun returns normally; an exception from the
        // runner skips the log line, and the same holds for the three report section methods
        // below.
        ThreadPoolService.doExecute(threadPoolModuleCaclculateOther, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start), threadPoolModuleCaclculateOther);
        });
    }

    protected static void runInModuleCalculateBcmReportsectionThread(IRunner runner) {
        ThreadPoolService.doExecute(threadPoolModuleCaclculateBcmReportsection, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start), threadPoolModuleCaclculateBcmReportsection);
        });
    }

    protected static void runInModuleCalculateEbReportsectionThread(IRunner runner) {
        ThreadPoolService.doExecute(threadPoolModuleCaclculateEbReportsection, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start), threadPoolModuleCaclculateEbReportsection);
        });
    }

    protected static void runInModuleCalculateEMRReportsectionThread(IRunner runner) {
        ThreadPoolService.doExecute(threadPoolModuleCaclculateEMRReportsection, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start), threadPoolModuleCaclculateEMRReportsection);
        });
    }


}
