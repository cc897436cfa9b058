/*
 * Provides named thread pools for panel formula calculation, chapter preview, report generation,
 * validation formula calculation and permission upgrade work. It runs tasks on these pools with a
 * request context copied from the caller. FIDMThreadPool creates each executor and records it in
 * the shared ThreadPoolExecutorHolder map, which ThreadPoolExService also reads to resize its own
 * pools. The static block attaches a configuration observer to each executor registered by then,
 * so a changed "<pool name>_pool_maxthread" value can alter its core size at runtime.
 */
package kd.epm.far.business.common.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.impl.ThreadPoolImpl;
import kd.bos.util.ConfigurationUtil;

/**
 * @Description 线程池服务类
 */
public class ThreadPoolService {

    private final static Log log = LogFactory.getLog(ThreadPoolService.class);

    /**
     *  面板公式计算
     */
    private static final String pool_name_expressioncalculate = "fidm_expression_calculate";
    /**
     * 章节预览
     */
    private static final String pool_name_chapterpreview = "fidm_chapter_preview";
    /**
     *  报告生成
     */
    private static final String pool_name_reportgeneral = "fidm_report_general";
    /**
     *  校验公式计算
     */
    private static final String pool_name_validationcalculate = "fidm_validation_calculate";

    /**
     * 面板公式计算程最大线程数（未配置中心）
     */
    private static final int pool_ExpressionCalculate_MaxThread = Integer.getInteger("fidm_expression_calculate_pool_maxthread", 100);

    /**
     * 章节预览最大线程数（未配置中心）
     */
    private static final int pool_ChapterPreview_MaxThread = Integer.getInteger("fidm_chapter_preview_pool_maxthread",100);

    /**
     * 报告生成最大线程数（未配置中心）
     */
    private static final int pool_ReportGeneral_MaxThread = Integer.getInteger("fidm_report_general_pool_maxthread",100);
    /**
     * 校验公式计算最大线程数（未配置中心）
     */
    private static final int pool_ValidationCalculate_MaxThread = Integer.getInteger("fidm_validation_calculate_pool_maxthread",100);

    /**
     * 存放线程池扩展类
     */
    public static final Map<String, ThreadPoolExecutor> ThreadPoolExecutorHolder = new ConcurrentHashMap<>(16);

    /**
     * 面板公式计算线程池
     */
    private static final ThreadPool threadPoolExpressionCaclculate = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_expressioncalculate, pool_ExpressionCalculate_MaxThread, pool_ExpressionCalculate_MaxThread);

    /**
     * Core and maximum both come from the fidm_chapter_preview_pool_maxthread system property, 100
     * when it is unset, as with the other three sized pools. These fields need the holder map
     * declared above them, because creating a pool puts its executor into that map during static
     * initialization.
     */
    private static final ThreadPool threadPoolChapterPreview = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_chapterpreview,pool_ChapterPreview_MaxThread,pool_ChapterPreview_MaxThread);

    private static final ThreadPool threadPoolReportGeneral = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_reportgeneral,pool_ReportGeneral_MaxThread,pool_ReportGeneral_MaxThread);

    private static final ThreadPool threadPoolValidationCaclculate = ThreadPoolService.FIDMThreadPool.createCachedExecutorService(pool_name_validationcalculate,pool_ValidationCalculate_MaxThread,pool_ValidationCalculate_MaxThread);

    /**
     * Fixed at 8 threads, with no system property read at startup, although the observer below
     * still watches fidm_perm_upgrade_pool_maxthread.
     */
    private static final ThreadPool threadUserPermDetail = ThreadPoolService.FIDMThreadPool.createCachedExecutorService("fidm_perm_upgrade", 8, 8);

    static {
        // Only executors already in the holder when this block runs get an observer; pools
        // registered afterwards get none.
        ThreadPoolExecutorHolder.forEach((key,value) -> {
           ConfigurationUtil.observeChange(key+"_pool_maxthread", (changedKey, newValue) -> {
               // The new value is read back from the system property instead of the callback
               // argument; a missing, non-numeric or non-positive value leaves the pool as it was.
               Integer newMaxThread = Integer.getInteger(key + "_pool_maxthread");
               if(newMaxThread!=null && newMaxThread>0){
                   // Only the core size changes; with the unbounded queue every pool uses, the
                   // core size is what limits how many tasks run at once.
                   value.setCorePoolSize(newMaxThread);
                   log.info(String.format("--fidm-- threadPool [%s] set core pool size [%d] successfull.", key,newMaxThread));
               }
           });
        });
    };

    protected static void doExecute(ThreadPool threadPool, Runnable runner) {
        // The context is built here, on the submitting thread, so the task sees that thread's
        // client and login IP.
        threadPool.execute(runner, createRequestContext());
    }

    public static RequestContext createRequestContext() {
        // createForThreadPool gives a fresh context, and client and login IP are then copied from
        // the current thread's RequestContext, so this must be called on a thread that has one.
        RequestContext copy = RequestContextCreator.createForThreadPool();
        copy.setClient(RequestContext.get().getClient());
        copy.setLoginIP(RequestContext.get().getLoginIP());
        return copy;
    }

    public static void runInExpressionCalculateThread (IRunner runner){
        // Times doRun and logs the elapsed milliseconds with the worker thread's name; no line is
        // logged if doRun throws. The three methods below and upgradeServiceThread do the same on
        // their own pools.
        doExecute(threadPoolExpressionCaclculate, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start));
        });
    }


    public static void runInChapterPreviewThread (IRunner runner){
        doExecute(threadPoolChapterPreview, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start));
        });
    }


    public static void runInReportGeneralThread (IRunner runner){
        doExecute(threadPoolReportGeneral, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start));
        });
    }


    public static void runInValidationCalculateThread (IRunner runner){
        doExecute(threadPoolValidationCaclculate, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start));
        });
    }

    public static void upgradeServiceThread(IRunner runner) {
        doExecute(threadUserPermDetail, () -> {
            long start = System.currentTimeMillis();
            runner.doRun();
            log.info(String.format("%s--fidm--spentime-->%dms", Thread.currentThread().getName(), System.currentTimeMillis() - start));
        });
    }


    /**
     * 自定义线程池工厂类
     */
    public static class FIDMThreadPool {

        public static ThreadPool createCachedExecutorService(String poolName, int coreThread, int maxThread) {
            // The returned ThreadPool wraps the executor through ThreadLifeCycleManager, while the
            // holder keeps the unwrapped executor that resizing works on.
            return  new ThreadPoolImpl(ThreadLifeCycleManager.wrapExecutorService(genThreadPoolExecutor(poolName, coreThread, maxThread)));
        }

        private static ThreadPoolExecutor genThreadPoolExecutor(String poolName, int coreThread, int maxThread) {
            // With an unbounded LinkedBlockingQueue the pool never grows past its core size: once
            // all core threads are busy, further tasks wait in the queue. A pool with core 5
            // therefore queues a sixth task instead of starting a new thread.
            final ThreadPoolExecutor executor
                    = new ThreadPoolExecutor(coreThread, maxThread,
                    30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    new ThreadFactory() {
                        private final AtomicInteger atomicInteger = new AtomicInteger(0);
                        @Override
                        public Thread newThread(Runnable r) {
                            // Threads carry the pool name plus a counter kept per executor, such
                            // as fidm_report_general-1 and then fidm_report_general-2.
                            return new Thread(r, poolName + "-" + atomicInteger.incrementAndGet());
                        }
                    });
            // Core threads also end after 30 idle seconds, so a pool with no work shrinks to no
            // threads.
            executor.allowCoreThreadTimeOut(true);
            // A later pool created under the same name replaces the earlier executor in the map.
            ThreadPoolExecutorHolder.put(poolName,executor);
            return executor;
        }
    }





}
