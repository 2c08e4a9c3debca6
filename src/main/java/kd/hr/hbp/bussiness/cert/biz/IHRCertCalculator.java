/*
 * What a licence group's calculator offers: the used count, the holders page by page, their count
 * under filters, and a refresh of the business detail rows. HRCertCalculatorFactory makes one per
 * group.
 */
package kd.hr.hbp.bussiness.cert.biz;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 证书计算器
 */
public interface IHRCertCalculator {

    int calculateUsedCertCount(String groupId);

    DynamicObjectCollection getData(String groupId, List<QFilter> qFilters, int start, int limit);

    int getRealCount(String groupId, List<QFilter> qFilters);

    Map<String, Object> updateBizAssignData(String groupId);
}
