/*
 * Counts and pages the certificate holders of any group in the single hcdm_certdetail entity, and
 * asks the hcdm service to refresh that detail. getData and getRealCount follow the same path.
 * Optional person filters become a set of personindexid values from current hrpi_person versions.
 * Certificate pids are then read in descending batches of up to 10000 below the smallest pid seen,
 * and each batch is matched back to current person rows. calculateUsedCertCount checks the caller
 * whitelist before counting without filters.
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

public class HRHCDMCertCalculator implements IHRCertCalculator {
    public static final Log LOGGER = LogFactory.getLog(HRHCDMCertCalculator.class);
    /**
     * Entity type of the result rows; each row gets name, number and seqnumber.
     */
    private static final String KEY_ENTITY_CERTGROUPMEMBER = "hbss_certmember";
    private static final String KEY_SEQNUMBER = "seqnumber";
    private static final String KEY_CERT_ENTITY = "hcdm_certdetail";

    @Override
    public int calculateUsedCertCount(String groupId) {
        // Throws unless an allowed certificate class is near the top of the stack; a count with
        // null filters is a plain detail-row count for the group.
        HRCertCalculatorFactory.isAllowedClassName();
        return getRealCount(groupId, null);
    }

    @Override
    public DynamicObjectCollection getData(String groupId, List<QFilter> qFilters, int start, int limit) {
        LOGGER.info("HRHCDMCertCalculator.getData...groupId={}...qFilters={}...start={}...limit={}", groupId, qFilters, start, limit);
        //1、获取证书表代码
        DynamicObjectCollection doc = new DynamicObjectCollection();
        //先从hrpi_person里找出符合条件对象和对应pid
        Set<Long> pidSetNum = null;
        // Resolves filters to person ids once; with no filters pidSetNum stays null and the
        // certificate queries are not restricted by person.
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
        //pid全部拿出来
        DynamicObject[] objects = BusinessDataServiceHelper.load(KEY_CERT_ENTITY, "pid", new QFilter[]{groupFilter}, "pid desc", 1);
        int rowIndex = 0;
        // seqnumber goes on across batches, so idx is made once.
        AtomicInteger idx = new AtomicInteger(start);
        // Runs until limit rows are gathered or a batch below minId comes back empty.
        while (doc.size() < limit && ArrayUtils.isNotEmpty(objects)) {
            LOGGER.info("HRHCDMCertCalculator.getData...groupId={}...qFilters={}...start={}...limit={}...rowIndex={}...minId={}", groupId, qFilters, start, limit, rowIndex, minId);
            // A fresh filter each pass keeps exactly one pid upper bound, since and() adds to the
            // filter it is called on.
            groupFilter = QFilter.of("groupid=?", groupId);
            groupFilter.and("pid", "<", minId);
            if (pidSetNum != null) {
                groupFilter.and("pid", "in", pidSetNum);
            }
            objects = BusinessDataServiceHelper.load(KEY_CERT_ENTITY, "pid", new QFilter[]{groupFilter}, "pid desc", 10000);
            if (ArrayUtils.isEmpty(objects)) {
                break;
            }
            //下一次循环取得数据的最小id
            minId = objects[objects.length - 1].getLong("pid");
            // The set removes repeated pids in the batch before they are used as an IN list
            // against hrpi_person.
            Set<Long> pidSet = Arrays.stream(objects).map(o -> o.getLong("pid")).collect(Collectors.toSet());
            //3、再回到hrpi_person里，找到人员信息
            List<QFilter> qFiltersNew = new ArrayList<>(16);
            if (qFilters != null && qFilters.size() >= 1) {
                qFiltersNew.addAll(qFilters);
            }
            // Current person versions whose personindexid is in this batch and that also match the
            // caller's filters.
            qFiltersNew.add(new QFilter("personindexid", "in", pidSet));
            qFiltersNew.add(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "name,number", qFiltersNew.toArray(new QFilter[0]));
            // minId already points below this batch, so skipping it moves on to lower pids instead
            // of stopping.
            if (ArrayUtils.isEmpty(personObjs)) {
                continue;
            }
            //组装人员名称和序号
            for (DynamicObject personObj : personObjs) {
                // rowIndex counts matched persons across batches; with start 0 and limit 5 the
                // first five matches are added with seqnumber 1 to 5 and the method returns.
                if (++rowIndex > start) {
                    DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject(KEY_ENTITY_CERTGROUPMEMBER);
                    dObject.set("name", personObj.getString("name"));
                    dObject.set("number", personObj.getString("number"));
                    dObject.set(KEY_SEQNUMBER, idx.incrementAndGet());
                    doc.add(dObject);
                    // Stops as soon as limit rows are collected; the remaining persons in the
                    // batch are not read.
                    if (doc.size() >= limit) {
                        return doc;
                    }
                }
            }
        }
        //若不存在，构造空动态对象集合
        if (doc.size() <= 0) {
            // Typed empty result when nothing matched, so callers always get an hbss_certmember
            // collection.
            return new DynamicObjectCollection(new DynamicObjectType(KEY_ENTITY_CERTGROUPMEMBER), null);
        }
        return doc;
    }

    @Override
    public int getRealCount(String groupId, List<QFilter> qFilters) {
        LOGGER.info("HRHCDMCertCalculator.getRealCount...groupId={}...qFilters={}", groupId, qFilters);
        //1、获取证书表代码
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        //2、拉取域下证书信息
        if (qFilters == null || qFilters.size() == 0) {
            // With no filters the count is of detail rows in the group, not of distinct persons.
            return ORM.create().count("BusinessDataServiceHelper_count", KEY_CERT_ENTITY, new QFilter[]{groupFilter});
        }
        Set<Long> pidSetNum = null;
        //先从hrpi_person里找出符合条件对象和对应pid
        if (qFilters != null && qFilters.size() >= 1) {
            List<QFilter> qFiltersNum = new ArrayList<>(16);
            qFiltersNum.addAll(qFilters);
            qFiltersNum.add(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "personindexid", qFiltersNum.toArray(new QFilter[0]));
            pidSetNum = Arrays.stream(personObjs).map(o -> o.getLong("personindexid")).collect(Collectors.toSet());
        }
        // Initial upper bound for pid; after each batch it becomes the smallest pid read.
        Long minId = 8888888888888888888L;
        if (pidSetNum != null) {
            groupFilter.and("pid", "in", pidSetNum);
        }
        //pid全部拿出来
        DynamicObject[] objects = BusinessDataServiceHelper.load(KEY_CERT_ENTITY, "pid", new QFilter[]{groupFilter}, "pid desc", 1);
        int rowIndex = 0;
        // Loops over descending batches until one comes back empty and sums the matches per batch.
        while (ArrayUtils.isNotEmpty(objects)) {
            LOGGER.info("HRHCDMCertCalculator.getRealCount...groupId={}...qFilters={}...rowIndex={}...minId={}", groupId, qFilters, rowIndex, minId);
            groupFilter = QFilter.of("groupid=?", groupId);
            groupFilter.and("pid", "<", minId);
            if (pidSetNum != null) {
                groupFilter.and("pid", "in", pidSetNum);
            }
            objects = BusinessDataServiceHelper.load(KEY_CERT_ENTITY, "pid", new QFilter[]{groupFilter}, "pid desc", 10000);
            if (ArrayUtils.isEmpty(objects)) {
                break;
            }
            //下一次循环取得数据的最小id
            minId = objects[objects.length - 1].getLong("pid");
            Set<Long> pidSet = Arrays.stream(objects).map(o -> o.getLong("pid")).collect(Collectors.toSet());
            List<QFilter> qFiltersNew = new ArrayList<>(16);
            if (qFilters != null && qFilters.size() >= 1) {
                qFiltersNew.addAll(qFilters);
            }
            qFiltersNew.add(new QFilter("personindexid", "in", pidSet));
            qFiltersNew.add(new QFilter("iscurrentversion", "=", "1"));
            // Adds the current person rows among this batch's pids that match the filters; the
            // running total is the result.
            rowIndex += ORM.create().count("BusinessDataServiceHelper_count", "hrpi_person", "name,number", qFiltersNew.toArray(new QFilter[0]));
        }
        LOGGER.info("HRHCDMCertCalculator.getRealCount...groupId={}...qFilters={}...end", groupId, qFilters);
        return rowIndex;
    }


    @Override
    public Map<String, Object> updateBizAssignData(String groupId) {
        LOGGER.info("HRHCDMCertCalculator.updateBizAssignData...groupId={}", groupId);
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);

        // A null map or an infoType of FORBIDDEN from verifyCertCount blocks the refresh and
        // returns exeFlag false.
        if (null == map || HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(map.get("infoType"))) {
            resultMap.put("exeFlag", false);
            resultMap.put("msg", "verifyCertCount return FORBIDDEN");
            return resultMap;
        } else {
            resultMap.put("exeFlag", true);
            resultMap.put("msg", "excute hcdm licenseService");

            // Called for every group id once the check passes; its outcome does not change
            // exeFlag.
            HRMServiceHelper.invokeBizService("swc", "hcdm", "IAdjFileInfoService", "updateCertDetail", new Object[]{groupId});
        }
        return resultMap;
    }
}
