/*
 * Looks up licence groups in the platform's rows: lic_groupbizobj holds which group (groupid)
 * controls which object (bizobjid) of which app (bizappid), and lic_group holds each group's name.
 */
package kd.hr.hbp.bussiness.cert;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * HR许可证书工具类
 */
public final class HRCertUtils {

    /**
     * 根据业务应用、业务对象取权益组ID集合
     */
    public static Set<Long> getGroupIdSetByBizObjID(String appId, String bizObjId) {
        QFilter filter = new QFilter("bizappid", "=", appId).and("bizobjid", "=", bizObjId);
        DynamicObject[] rows = BusinessDataServiceHelper.load("lic_groupbizobj", "groupid", new QFilter[]{filter});
        return Arrays.stream(rows).map(o -> o.getLong("groupid")).collect(Collectors.toSet());
    }

    /**
     * 根据业务应用、业务对象取一个权益组ID，没有则为null
     */
    public static String getGroupIdByBizObjID(String appId, String bizObjId) {
        Set<Long> groupIdSet = getGroupIdSetByBizObjID(appId, bizObjId);
        return groupIdSet.isEmpty() ? null : String.valueOf(groupIdSet.iterator().next());
    }

    /**
     * 获取权益组名称
     */
    public static String getGroupName(String groupId) {
        DynamicObject group = QueryServiceHelper.queryOne("lic_group", "name",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(groupId))});
        return group == null ? null : group.getString("name");
    }
}
