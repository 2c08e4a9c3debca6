/*
 * Provides static license-count operations for HR. Most methods pass straight through to
 * HRCertManager, HRCertUtils, or the calculator that HRCertCalculatorFactory picks for a group id,
 * and some add logs of the group and elapsed milliseconds. Counts can be asked for by business app
 * and object or by group id. The usable count is worked out here as total minus used, floored at
 * zero. getHRCertGroupList builds a summary for each group id in HRCertConstant.GROUP_ID_SET.
 * getFormShowParameter builds a modal notice page whose form and default title depend on the
 * notice type.
 */
package kd.hr.hbp.bussiness.cert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.biz.HRCertCalculatorFactory;
import kd.hr.hbp.bussiness.cert.model.HRCertGroup;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * HR许可证书公共帮助类
 */
public final class HRCertCommonHelper {
    /**
     * Logger
     */
    private static final Log logger = LogFactory.getLog(HRCertCommonHelper.class);

    /**
     * 获取总数量
     *
     * @param bizAppID  业务应用标识
     * @param bizObjID  业务对象标识
     * @return int
     */
    public static int getTotalCount(String bizAppID, String bizObjID) {
        return HRCertManager.getTotalCount(bizAppID, bizObjID);
    }

    /**
     * 获取已使用数量
     *
     * @param bizAppID  业务应用标识
     * @param bizObjID  业务对象标识
     * @return int
     */
    public static int getUsedCount(String bizAppID, String bizObjID) {
        return HRCertManager.getUsedCount(bizAppID, bizObjID);
    }

    /**
     * 获取购买数量
     *
     * @param bizAppID  业务应用标识
     * @param bizObjID  业务对象标识
     * @return int
     */
    public static int getPurchaseCount(String bizAppID, String bizObjID) {
        return HRCertManager.getPurchaseCount(bizAppID, bizObjID);
    }

    /**
     * 获取可用数量
     *
     * @param bizAppID  业务应用标识
     * @param bizObjID  业务对象标识
     * @return int
     */

    public static int getUsableCount(String bizAppID, String bizObjID) {
        // The app and object are resolved to a single group id first. The group-id overloads then
        // supply both counts, rather than the app/object overloads above.
        String groupId = HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID);
        int totalCount = getTotalCount(groupId);
        int usedCount = getUsedCount(groupId);
        // Example: total 50 and used 30 give 20. Total 100 and used 120 give -20, which the check
        // below turns into 0.
        int num = totalCount - usedCount;
        if (num > 0) {
            return num;
        }
        return 0;
    }

    /**
     * 校验是否超出许可
     *
     * @param bizAppID  应用ID
     * @param bizObjID  业务对象标识
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        return HRCertManager.verifyCertCount(bizAppID, bizObjID);
    }

    /**
     * 校验是否超出许可
     *
     * @param bizAppID  应用ID
     * @param bizObjID  业务对象标识
     * @param num       校验的数量
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        return HRCertManager.verifyCertCount(bizAppID, bizObjID, num);
    }

    /**
     * 更新已使用数量
     *
     * @param bizAppID  应用、业务系统标识
     * @param bizObjID  业务对象标识
     * @param num       使用数量
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, int num) {
        return HRCertManager.updateUsedCertCount(bizAppID, bizObjID, num);
    }

    /**
     * 许可数量-公共方法
     */
    public static int getTotalCount(String groupId) {
	    // Same lookup as the app/object overload, keyed by group id instead.
	    return HRCertManager.getTotalCount(groupId);
    }

    /**
     * 获取购买数量
     *
     * @param groupId
     * @return int
     */
    public static int getPurchaseCount(String groupId) {
        return HRCertManager.getPurchaseCount(groupId);
    }

    /**
     * 可用数量
     */
    public static int getUsableCount(String groupId) {
        // Same clamp as the app/object variant: usage above the total reports 0, never a negative
        // count.
        int totalCount = getTotalCount(groupId);
        int usedCount = getUsedCount(groupId);
        int num = totalCount - usedCount;
        if (num > 0) {
            return num;
        }
        return 0;
    }

    /**
     * 已占用数量
     */
    public static int getUsedCount(String groupId) {
        // The elapsed time is measured around the manager call only, in milliseconds, and both the
        // group id and the duration are logged.
        logger.info("HRCertCommonHelper.getUsedCount,groupId={}", groupId);
        long startTime = System.currentTimeMillis();
        int usedCount = HRCertManager.getUsedCount(groupId);
        logger.info("HRCertCommonHelper.getUsedCount,expense:{}", System.currentTimeMillis() - startTime);
        return usedCount;
    }

    /**
     * 校验当前席位数是否在许可以内
     *
     * @param groupId        许可证书组编号
     * @param num            校验数量
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> verifyCertCount(String groupId, int num) {
        return HRCertManager.verifyCertCount(groupId, num);
    }

    /**
     * 更新数量
     *
     * @param groupId       许可证书组编号
     * @param num           更新数量
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> updateUsedCertCount(String groupId, int num) {
        return HRCertManager.updateUsedCertCount(groupId, num);
    }

    /**
     * 校验当前席位数是否在许可以内
     *
     * @param groupId 权益组ID
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> verifyCertCount(String groupId) {
        // Wraps the single-argument manager check with the same start and elapsed-time logging
        // used by getUsedCount.
        logger.info("HRCertCommonHelper.verifyCertCount,groupId={}", groupId);
        long startTime = System.currentTimeMillis();
        Map<String, String> map = HRCertManager.verifyCertCount(groupId);
        logger.info("HRCertCommonHelper.verifyCertCount,expense:{}", System.currentTimeMillis() - startTime);
        return map;
    }

    /**
     * 获取权益策略组信息
     *
     * @return list HRCertGroup
     */
    public static List<HRCertGroup> getHRCertGroupList() {
        // Groups follow the iteration order of GROUP_ID_SET. If building one group throws, only
        // its id is logged and it is left out, so the list still holds every group that succeeded.
        List<HRCertGroup> groupList = new ArrayList<>(10);

        long startTime = System.currentTimeMillis();
        for (String groupId : HRCertConstant.GROUP_ID_SET) {
            try {
                logger.info("getHRCertGroupList begin groupId:{}", groupId);
                HRCertGroup group = new HRCertGroup();
                group.setGroupId(groupId);
                group.setGroupName(HRCertUtils.getGroupName(groupId));
                group.setUsedNumber(getUsedCount(groupId));
                // The group's total is filled from the purchase count, not from getTotalCount. The
                // two counts are fetched separately and may differ.
                group.setTotalNumber(getPurchaseCount(groupId));
                groupList.add(group);
                logger.info("getHRCertGroupList end groupId:{}", groupId);
            } catch (Exception exp) {
                logger.error("create cert group info error: groupid=" + groupId);
            }
        }
        logger.info("HRCertCommonHelper.getHRCertGroupList,expense:{}", System.currentTimeMillis() - startTime);
        return groupList;
    }

    /**
     * 根据业务应用、视图确定权益组
     *
     * @param bizAppID 业务应用标识
     * @param bizObjID 业务对象标识
     * @return 权益组ID
     */
    public static String getGroupIdByBizObjID(String bizAppID, String bizObjID) {
        return HRCertUtils.getGroupIdByBizObjID(bizAppID, bizObjID);
    }

    /**
     * 根据业务应用、视图确定权益组
     *
     * @param bizAppID 业务应用标识
     * @param bizObjID 业务对象标识
     * @return Set<Long> 权益组ID
     */
    public static Set<Long> getGroupIdSetByBizObjID(String bizAppID, String bizObjID) {
        return HRCertUtils.getGroupIdSetByBizObjID(bizAppID, bizObjID);
    }

    /**
     * 获取业务对象列表数据
     *
     * @param groupId   权益组ID
     * @param filter    过滤条件
     * @param start     取数据的start
     * @param limit     取数据的limit
     *
     * @return list DynamicObjectCollection
     */
    public static DynamicObjectCollection getData(String groupId, List<QFilter> filter, int start, int limit) {
        logger.info("HRCertCommonHelper.getData,groupId={}...qFilters={}...start={}...limit={}",
            groupId, filter, start, limit);
        long startTime = System.currentTimeMillis();
        // Both getData and getRealCount go through the factory with the same group id, so paging
        // and counting use the same calculator. start and limit are passed on unchanged.
        DynamicObjectCollection dos = HRCertCalculatorFactory.getInstance(groupId)
            .getData(groupId, filter, start, limit);
        logger.info("HRCertCommonHelper.getData,expense:{}", System.currentTimeMillis() - startTime);
        return dos;
    }

    /**
     * 获取权益数量统计数量
     *
     * @param groupId
     * @param filter 过滤 filter list
     *
     * @return int
     */
    public static int getRealCount(String groupId, List<QFilter> filter) {
        logger.info("HRCertCommonHelper.getRealCount,groupId={}...qFilters={}",
            groupId, filter);
        long startTime = System.currentTimeMillis();
        // Filters are logged before the call and handed to the calculator as given. Only the
        // calculator call is timed.
        int realCount = HRCertCalculatorFactory.getInstance(groupId).getRealCount(groupId, filter);
        logger.info("HRCertCommonHelper.getRealCount,expense:{}", System.currentTimeMillis() - startTime);
        return realCount;
    }

    /**
     * 获取管控组名称
     *
     * @param groupId 组ID
     *
     * @return java.lang.String
     */
    public static String getGroupName(String groupId) {
        return HRCertUtils.getGroupName(groupId);
    }

    /**
     * 更新业务分配数据
     *
     * @param groupId
     *
     * @return java.util.Map
     */
    public static Map<String, Object> updateBizAssignData(String groupId) {
        // Delegates to the group's calculator from the factory and returns its result map as is.
        return HRCertCalculatorFactory.getInstance(groupId).updateBizAssignData(groupId);
    }

    /**
     * 清理缓存
     */
    public static void clearCache() {
        // The cache is cleared first. Then the manager checks its certificate sync thread, so a
        // later sync runs against emptied cache state.
        HRCertManager.clearCache();
        // 检查许可信息同步线程
        HRCertManager.checkSyncCertInfoThread();
    }

    /**
     * 获取提示页面FormShowParameter
     *
     * @param noticeType           提示消息类型
     * @param title                标题
     * @param message              提示消息
     * @return FormShowParameter
     */
    public static FormShowParameter getFormShowParameter(String noticeType, String title, String message) {
        // The notice type is compared with the enum names WARNING, EXCEED and FORBIDDEN, and each
        // selects its own page and default title. Any other value, including null, falls through
        // to hbss_licnotice with the exception title.
        FormShowParameter licCheckLogShowParam = new FormShowParameter();
        String noticeTitle = "";
        if (HRCertNoticeTypeEnum.WARNING.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover90");
            noticeTitle = ResManager.loadKDString("许可占用数量即将达到上限", "HRCertCommonHelper_1",
                "hrmp-hbp-certmanager");
        } else if (HRCertNoticeTypeEnum.EXCEED.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover100");
            noticeTitle = ResManager.loadKDString("许可占用数量超过购买数量", "HRCertCommonHelper_3",
                "hrmp-hbp-certmanager");

        } else if (HRCertNoticeTypeEnum.FORBIDDEN.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover110");
            noticeTitle = ResManager.loadKDString("许可占用数量超出上限", "HRCertCommonHelper_2",
                "hrmp-hbp-certmanager");
        } else {
            licCheckLogShowParam.setFormId("hbss_licnotice");
            noticeTitle = ResManager.loadKDString("许可校验异常", "HRCertCommonHelper_0",
                "hrmp-hbp-certmanager");
        }
        // Every variant opens modally with the form's own title bar hidden, so the title is shown
        // only through the noticeTitle custom parameter.
        licCheckLogShowParam.setShowTitle(false);
        licCheckLogShowParam.getOpenStyle().setShowType(ShowType.Modal);
        // A non-empty caller title replaces the default title for the type. An empty or null title
        // keeps the default.
        if (HRStringUtils.isNotEmpty(title)) {
            licCheckLogShowParam.setCustomParam("noticeTitle", title);
        } else {
            licCheckLogShowParam.setCustomParam("noticeTitle", noticeTitle);
        }
        // The message parameter is set only when non-empty, so the page may receive no "message"
        // key at all.
        if (HRStringUtils.isNotEmpty(message)) {
            licCheckLogShowParam.setCustomParam("message", message);
        }
        return licCheckLogShowParam;
    }
}
