/*
 * Counts and pages the people who hold certificates in two groups, and each group has its own
 * detail entity: group 518 reads hsbs_certdetail and group 519 reads sitbs_certdetail. Any other
 * group gives zero or an empty result. getData and getRealCount share one scheme. Optional person
 * filters are first resolved to personindexid values from current hrpi_person versions.
 * Certificate pids are then read in descending batches of up to 10000, and each batch is matched
 * back to current person rows. updateBizAssignData asks the owning business service to refresh its
 * detail rows, but only after the certificate count check allows it.
 */
package kd.hr.hbp.bussiness.cert.biz;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

/**
 * hr薪酬福利证书计算
 */
final class HRCMPCertCalculator implements IHRCertCalculator {

    public static final Log LOGGER = LogFactory.getLog(HRCMPCertCalculator.class);
    public static final String PAYROLL_CERTENTITY = "hsbs_certdetail";
    public static final String SITBS_CERTENTITY = "sitbs_certdetail";
    /**
     * Entity type of the rows that getData builds; each row carries name, number and seqnumber.
     */
    private static final String KEY_ENTITYNAME_CERTGROUPMEMBER = "hbss_certmember";
    private static final String KEY_SEQNUMBER = "seqnumber";

    @Override
    public int calculateUsedCertCount(String groupId) {
        // Rejects the call unless an allowed class is near the top of the stack, then counts with
        // no filters, which takes the direct detail-row count branch of getRealCount.
        HRCertCalculatorFactory.isAllowedClassName();
        return getRealCount(groupId, null);
    }

    @Override
    public DynamicObjectCollection getData(String groupId, List<QFilter> qFilters, int start, int limit) {
        LOGGER.info("HRCMPCertCalculator.getData...groupId={}...qFilters={}...start={}...limit={}", groupId, qFilters, start, limit);
        //1、获取证书表代码
        DynamicObjectCollection doc = new DynamicObjectCollection();
        //分组id和证书holder表对应
        String certEntity = null;
        // Only the two known group ids map to an entity; for any other id certEntity stays null
        // and a typed empty hbss_certmember collection is returned.
        switch (groupId) {
            case "518":
                certEntity = PAYROLL_CERTENTITY;
                break;
            case "519":
                certEntity = SITBS_CERTENTITY;
                break;
            default:
                break;
        }
        if (certEntity == null) {
            return new DynamicObjectCollection(new DynamicObjectType(KEY_ENTITYNAME_CERTGROUPMEMBER), null);
        }
        //先从hrpi_person里找出符合条件对象和对应pid
        Set<Long> pidSetNum = null;
        // With no filters pidSetNum stays null and no pid restriction is added to the certificate
        // queries.
        if (qFilters != null && qFilters.size() >= 1) {
            List<QFilter> qFiltersNum = new ArrayList<>(16);
            qFiltersNum.addAll(qFilters);
            qFiltersNum.add(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "personindexid", qFiltersNum.toArray(new QFilter[0]));
            pidSetNum = Arrays.stream(personObjs).map(o -> o.getLong("personindexid")).collect(Collectors.toSet());
        }
        //2、拉取域下证书信息
        Long minId = 8888888888888888888L;
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        if (pidSetNum != null) {
            groupFilter.and("pid", "in", pidSetNum);
        }
        // Single-row probe that only decides whether the loop runs at all; the first real batch is
        // reread from the top bound.
        DynamicObject[] objects = BusinessDataServiceHelper.load(certEntity, "pid", new QFilter[]{groupFilter}, "pid desc", 1);
        int rowIndex = 0;
        // seqnumber goes on across batches, so idx is made once.
        AtomicInteger idx = new AtomicInteger(start);
        //pid全部拿出来
        while (doc.size() < limit && ArrayUtils.isNotEmpty(objects)) {
            LOGGER.info("HRCMPCertCalculator.getData...groupId={}...qFilters={}...start={}...limit={}...rowIndex={}...minId={}", groupId, qFilters, start, limit, rowIndex, minId);
            // The filter is rebuilt on every pass because and() adds to the filter it is called
            // on, so reusing one would pile up pid bounds.
            groupFilter = QFilter.of("groupid=?", groupId);
            if (pidSetNum != null) {
                groupFilter.and("pid", "in", pidSetNum);
            }
            // Keyset paging: pid below minId with pid desc makes each batch continue strictly
            // below the smallest pid of the previous batch, starting from the large initial bound.
            groupFilter.and("pid", "<", minId);
            objects = BusinessDataServiceHelper.load(certEntity, "pid", new QFilter[]{groupFilter}, "pid desc", 10000);
            if (ArrayUtils.isEmpty(objects)) {
                break;
            }
            //下一次循环取得数据的最小id
            minId = objects[objects.length - 1].getLong("pid");
            // Collecting to a set drops repeated pids within the batch; minId has already moved to
            // the batch's last, smallest pid.
            Set<Long> pidSet = Arrays.stream(objects).map(o -> o.getLong("pid")).collect(Collectors.toSet());
            //再回到hrpi_person里，找到人员信息
            List<QFilter> qFiltersNew = new ArrayList<>(16);
            if (qFilters != null && qFilters.size() >= 1) {
                qFiltersNew.addAll(qFilters);
            }
            // The caller's filters are applied again together with the batch's pids, so only
            // current person versions that match them produce rows.
            qFiltersNew.add(new QFilter("personindexid", "in", pidSet));
            qFiltersNew.add(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "name,number", qFiltersNew.toArray(new QFilter[0]));
            // minId has already advanced, so a batch with no matching persons moves on to the next
            // lower batch instead of ending the paging.
            if (ArrayUtils.isEmpty(personObjs)) {
                continue;
            }
            //3、组装人员名称和序号
            for (DynamicObject personObj : personObjs) {
                // rowIndex counts matched persons across batches, so the first start of them are
                // skipped; with start 20 and limit 10, persons 21 to 30 get seqnumber 21 to 30,
                // since idx begins at start.
                if (++rowIndex > start) {
                    DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject(KEY_ENTITYNAME_CERTGROUPMEMBER);
                    dObject.set("name", personObj.getString("name"));
                    dObject.set("number", personObj.getString("number"));
                    dObject.set(KEY_SEQNUMBER, idx.incrementAndGet());
                    doc.add(dObject);
                    // Returns once limit rows are collected and leaves the rest of the batch
                    // unread.
                    if (doc.size() >= limit) {
                        return doc;
                    }
                }
            }
        }
        //若不存在，构造空动态对象集合
        if (doc.size() <= 0) {
            // Nothing matched, so a typed empty collection is returned instead of the untyped one
            // built at the top.
            return new DynamicObjectCollection(new DynamicObjectType(KEY_ENTITYNAME_CERTGROUPMEMBER), null);
        }
        LOGGER.info("HRCMPCertCalculator.getData...groupId={}...qFilters={}...start={}...limit={}...end", groupId, qFilters, start, limit);
        return doc;
    }

    @Override
    public int getRealCount(String groupId, List<QFilter> qFilters) {
        LOGGER.info("HRCMPCertCalculator.getRealCount...groupId={}...qFilters={}", groupId, qFilters);
        //1、获取证书表代码
        //分组id和证书holder表对应
        String certEntity = null;
        // Same group-to-entity mapping as getData; an unknown group counts as 0.
        switch (groupId) {
            case "518":
                certEntity = PAYROLL_CERTENTITY;
                break;
            case "519":
                certEntity = SITBS_CERTENTITY;
                break;
            default:
                break;
        }
        if (certEntity == null) {
            return 0;
        }
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        //2、拉取域下证书信息
        if (qFilters == null || qFilters.size() == 0) {
            // Without filters this counts detail rows in the group rather than distinct persons,
            // and hrpi_person is not consulted.
            return ORM.create().count("BusinessDataServiceHelper_count", certEntity, new QFilter[]{groupFilter});
        }
        //先从hrpi_person里找出符合条件对象和对应pid
        Set<Long> pidSetNum = null;
        if (qFilters != null && qFilters.size() >= 1) {
            List<QFilter> qFiltersNum = new ArrayList<>(16);
            qFiltersNum.addAll(qFilters);
            qFiltersNum.add(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "personindexid", qFiltersNum.toArray(new QFilter[0]));
            pidSetNum = Arrays.stream(personObjs).map(o -> o.getLong("personindexid")).collect(Collectors.toSet());
        }

        Long minId = 8888888888888888888L;
        if (pidSetNum != null) {
            groupFilter.and("pid", "in", pidSetNum);
        }
        // Probe row that only lets the loop start; counting begins with the first full batch below
        // the initial bound.
        DynamicObject[] objects = BusinessDataServiceHelper.load(certEntity, "pid", new QFilter[]{groupFilter}, "pid desc", 1);
        int rowIndex = 0;
        //pid全部拿出来
        while (ArrayUtils.isNotEmpty(objects)) {
            LOGGER.info("HRCMPCertCalculator.getRealCount...groupId={}...qFilters={}...rowIndex={}...minId={}", groupId, qFilters, rowIndex, minId);
            // Rebuilt each pass so that only one pid upper bound is applied.
            groupFilter = QFilter.of("groupid=?", groupId);
            if (pidSetNum != null) {
                groupFilter.and("pid", "in", pidSetNum);
            }
            groupFilter.and("pid", "<", minId);
            objects = BusinessDataServiceHelper.load(certEntity, "pid", new QFilter[]{groupFilter}, "pid desc", 10000);
            if (ArrayUtils.isEmpty(objects)) {
                break;
            }
            //下一次循环取得数据的最小id
            minId = objects[objects.length - 1].getLong("pid");
            Set<Long> pidSet = Arrays.stream(objects).map(o -> o.getLong("pid")).collect(Collectors.toSet());
            //再回到hrpi_person里，找到人员信息
            List<QFilter> qFiltersNew = new ArrayList<>(16);
            if (qFilters != null && qFilters.size() >= 1) {
                qFiltersNew.addAll(qFilters);
            }
            qFiltersNew.add(new QFilter("personindexid", "in", pidSet));
            qFiltersNew.add(new QFilter("iscurrentversion", "=", "1"));
            // Adds the number of current person rows among this batch's pids that match the
            // filters; the sum over all batches is the result.
            rowIndex += ORM.create().count("BusinessDataServiceHelper_count", "hrpi_person", qFiltersNew.toArray(new QFilter[0]));
        }
        LOGGER.info("HRCMPCertCalculator.getRealCount...groupId={}...qFilters={}...end", groupId, qFilters);
        return rowIndex;
    }


    @Override
    public Map<String, Object> updateBizAssignData(String groupId) {
        LOGGER.info("HRCMPCertCalculator.updateBizAssignData...groupId={}", groupId);
        // verifyCertCount decides whether the refresh may run; a null map or an infoType equal to
        // FORBIDDEN stops it with exeFlag false.
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
        if (null == map || HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(map.get("infoType"))) {
            resultMap.put("exeFlag", false);
            resultMap.put("msg", "verifyCertCount return FORBIDDEN");
            return resultMap;
        } else {
            // exeFlag true means only that the check passed; it is set before the service call and
            // does not depend on it.
            resultMap.put("exeFlag", true);
            resultMap.put("msg", "excute licenseService");
            // Each group's detail is refreshed by its own remote service, called with the group id
            // as the only argument; for any other group nothing is invoked.
            switch (groupId) {
                case "518":
                    HRMServiceHelper.invokeBizService("swc", "hsbs", "IHSBSService", "updateCertDetail", new Object[]{groupId});
                    break;
                case "519":
                    HRMServiceHelper.invokeBizService("sit", "sitbs", "ISITBSService", "updateCertDetail", new Object[]{groupId});
                    break;
                default:
                    break;
            }
            return resultMap;
        }
    }
}
