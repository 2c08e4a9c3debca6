/*
 * Creates the certificate calculator for a group id by reflection, guarded by a check that one of
 * a few certificate classes is on the caller's stack. Group-to-class names are cached in a static
 * concurrent map that is filled lazily from HRCertCalClassLoader. A miss triggers a reload under a
 * lock, and only class names inside the biz package are kept. Every call builds a new calculator
 * instance.
 */
package kd.hr.hbp.bussiness.cert.biz;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCalClassLoader;

/**
 * 获取域证书计算器对象工厂
 */
public final class HRCertCalculatorFactory {

    private static final Log logger = LogFactory.getLog(HRCertCalculatorFactory.class);

    /**
     * Shared by all threads; entries are only added and never removed, so a loaded mapping lasts
     * for the life of the class.
     */
    private static final Map<String, String> groupCalClassMap = new ConcurrentHashMap<>(16);

    /**
     * Fully qualified names that isAllowedClassName matches against stack frames.
     */
    private static final Set<String> allowedClassNameSet = Sets.newHashSet(
            "kd.hr.hbp.bussiness.cert.HRCertManager",
            "kd.hr.hbp.bussiness.cert.HRCertCacheManager",
            "kd.hr.hbp.bussiness.cert.HRCertCommonHelper",
            "kd.hr.hbp.bussiness.cert.HRCertDBUtils"
    );

    /**
     * 根据分组获取实例对象
     *
     * @param groupId 分组ID
     */
    public static IHRCertCalculator getInstance(String groupId) {
        isAllowedClassName();
        String calClassName = groupCalClassMap.get(groupId);
        logger.info("IHRCertCalculator_getInstance,calClassName:{}", calClassName);
        try {
            // Fast path without locking: a cached name is instantiated at once.
            if (calClassName != null) {
                return (IHRCertCalculator) TypesContainer.getOrRegister(calClassName).newInstance();
            }
            //缓存中无此分组对应计算类，从业务类型中加载
            synchronized (groupCalClassMap) {
                loadGroupUsedCalClass();
                calClassName = groupCalClassMap.get(groupId);
                logger.info("IHRCertCalculator_getInstance,calClassName:{}", calClassName);
                if (calClassName != null) {
                    return (IHRCertCalculator) TypesContainer.getOrRegister(calClassName).newInstance();
                } else {
                    String errorMessage = String.format(ResManager.loadKDString("获取计算处理类出现异常，分组ID为 %s。", "HRCertCalculatorFactory_0", "hrmp-hbp-certmanager"), groupId);
                    throw new KDBizException(errorMessage);
                }
            }
        } catch (Exception exception) {
            // Every failure ends up here and is rethrown as a KDBizException that wraps the cause,
            // including the not-found exception thrown just above and any reflection error.
            String errorMessage = String.format(ResManager.loadKDString("获取计算处理类出现异常，分组ID为 %s。", "HRCertCalculatorFactory_0", "hrmp-hbp-certmanager"), groupId);
            logger.error(exception);
            ErrorCode errorCode = new ErrorCode("kd.hr.hbp.bussiness.cert.biz.HRCertCalculatorFactory.getInstance", errorMessage);
            throw new KDBizException(exception, errorCode);
        }
    }

    /**
     * 验证调用加载方是否在白名单范围内
     */
    static void isAllowedClassName() {
        // Only the first ten frames are searched, and they include getStackTrace and this method
        // itself, so an allowed class further up the call chain is not found.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        boolean isAllowedClass = Arrays.stream(stackTraceElements)
                .limit(10L)
                .anyMatch(stackTraceElement -> allowedClassNameSet.contains(stackTraceElement.getClassName()));
        if (!isAllowedClass) {
            throw new KDBizException(ResManager.loadKDString("当前调用类不在白名单范围内。请检查并修改。", "HRCertManager_5", "hrmp-hbp-certmanager"));
        }
    }


    /**
     * 加载业务类型配置的证书计算类
     */
    static void loadGroupUsedCalClass() {
        Map<String, String> groupCalClassSrcMap = HRCertCalClassLoader.getGroupUsedCalClass();
        groupCalClassSrcMap.forEach((groupId, calClassName) -> {
            // Names outside the biz package are logged and left out of the cache, so getInstance
            // for that group fails.
            if (calClassName.contains("kd.hr.hbp.bussiness.cert.biz")) {
                groupCalClassMap.put(groupId, calClassName);
            } else {
                logger.error(String.format(ResManager.loadKDString("获取计算处理类出现异常，分组ID:%1$s，类名:%2$s。",
                        "HRCertCalculatorFactory_1", "hrmp-hbp-certmanager"), groupId, calClassName));
            }
        });
    }


}
