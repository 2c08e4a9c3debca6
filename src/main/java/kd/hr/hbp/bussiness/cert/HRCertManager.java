/*
 * Keeps the licence counts of each group. The purchase count is what the licence service reports
 * as bought; the total is 110% of it, rounded down. The used count comes from the group's
 * calculator and is cached until clearCache; updateUsedCertCount moves it. verifyCertCount sets a
 * used count against the purchase count: above 110% is FORBIDDEN, above 100% EXCEED, above 90%
 * WARNING, else NORMAL. The app/object overloads first find the group with HRCertUtils.
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.hr.hbp.bussiness.cert.biz.HRCertCalculatorFactory;

/**
 * HR许可证书管理
 */
public final class HRCertManager {

    private static final Log logger = LogFactory.getLog(HRCertManager.class);

    /**
     * Used count by group id.
     */
    private static final Map<String, Integer> usedCountCache = new ConcurrentHashMap<>(16);

    /**
     * Holds the last sync thread started, or null. It is read and replaced only inside the
     * synchronized checkSyncCertInfoThread.
     */
    private static Thread syncThread;

    public static int getPurchaseCount(String groupId) {
        return LicenseServiceHelper.getPurchaseCount(groupId);
    }

    public static int getPurchaseCount(String bizAppID, String bizObjID) {
        return getPurchaseCount(HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID));
    }

    public static int getTotalCount(String groupId) {
        // Integer arithmetic rounds down: a purchase of 25 gives 2750 / 100 = 27.
        return getPurchaseCount(groupId) * 110 / 100;
    }

    public static int getTotalCount(String bizAppID, String bizObjID) {
        return getTotalCount(HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID));
    }

    public static int getUsedCount(String groupId) {
        // Each group is counted once and then served from the cache until clearCache or
        // updateUsedCertCount changes it. A null group id, which the app/object overloads pass
        // when no group controls the object, makes ConcurrentHashMap throw NullPointerException.
        return usedCountCache.computeIfAbsent(groupId, HRCertManager::calculateUsedCount);
    }

    /**
     * The used count as the group's calculator counts it now.
     */
    private static int calculateUsedCount(String groupId) {
        return HRCertCalculatorFactory.getInstance(groupId).calculateUsedCertCount(groupId);
    }

    public static int getUsedCount(String bizAppID, String bizObjID) {
        return getUsedCount(HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID));
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return verifyCertCount(groupId, 0);
    }

    public static Map<String, String> verifyCertCount(String groupId, int num) {
        // num is the change asked for; a negative num releases seats.
        int count = getUsedCount(groupId) + num;
        int purchaseCount = getPurchaseCount(groupId);
        HRCertPromptInfoTypeEnum infoType;
        // Long products compare count against 110% of the purchase without rounding. With 10
        // bought, 11 gives 1100 > 1100, which is false, so it falls to EXCEED, and 12 is
        // FORBIDDEN. With none bought, any count above 0 is FORBIDDEN.
        if (count * 100L > purchaseCount * 110L) {
            infoType = HRCertPromptInfoTypeEnum.FORBIDDEN;
        } else if (count > purchaseCount) {
            infoType = HRCertPromptInfoTypeEnum.EXCEED;
        } else if (count * 100L > purchaseCount * 90L) {
            infoType = HRCertPromptInfoTypeEnum.WARNING;
        } else {
            infoType = HRCertPromptInfoTypeEnum.NORMAL;
        }
        Map<String, String> map = new HashMap<>(4);
        map.put("infoType", infoType.getName());
        // The message shows the count including num, not the cached count alone.
        map.put("msg", String.format(ResManager.loadKDString("许可占用数量%1$s，购买数量%2$s。", "HRCertManager_0",
                "hrmp-hbp-certmanager"), count, purchaseCount));
        return map;
    }

    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        return verifyCertCount(HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID));
    }

    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        return verifyCertCount(HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID), num);
    }

    /**
     * 更新已使用数量：超出上限（FORBIDDEN）时不更新
     */
    public static Map<String, String> updateUsedCertCount(String groupId, int num) {
        // Verification runs first, so a FORBIDDEN change leaves the cache untouched. Otherwise the
        // cached count moves by num: for example, 3 used and num -3 store 0, although the detail
        // rows remain.
        Map<String, String> map = verifyCertCount(groupId, num);
        if (!HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(map.get("infoType"))) {
            usedCountCache.put(groupId, getUsedCount(groupId) + num);
        }
        return map;
    }

    public static Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, int num) {
        return updateUsedCertCount(HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID), num);
    }

    public static void clearCache() {
        usedCountCache.clear();
    }

    /**
     * 许可信息同步线程：未在运行时启动，重算GROUP_ID_SET中各组的已使用数量
     */
    public static synchronized void checkSyncCertInfoThread() {
        // A running sync is left alone, so at most one thread started here recounts at a time.
        if (syncThread != null && syncThread.isAlive()) {
            return;
        }
        syncThread = new Thread(() -> {
            for (String groupId : HRCertConstant.GROUP_ID_SET) {
                try {
                    // The fresh count overwrites any value updateUsedCertCount stored in the
                    // meantime. A failing group is logged, and the loop goes on to the next one.
                    usedCountCache.put(groupId, calculateUsedCount(groupId));
                } catch (Exception exp) {
                    logger.error("sync cert info error: groupid=" + groupId);
                }
            }
        }, "HRCertSyncThread");
        // The thread is a daemon, so a recount still running does not keep the JVM from exiting.
        syncThread.setDaemon(true);
        syncThread.start();
    }
}
