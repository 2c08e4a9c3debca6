/*
 * Reads which calculator class counts each licence group, from the configuration rows of
 * hbss_certcalculator (groupid, classname).
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 证书计算类加载
 */
public final class HRCertCalClassLoader {

    /**
     * 分组ID与计算类名
     */
    public static Map<String, String> getGroupUsedCalClass() {
        Map<String, String> groupCalClassMap = new HashMap<>(16);
        for (DynamicObject row : BusinessDataServiceHelper.load("hbss_certcalculator", "groupid,classname", null)) {
            groupCalClassMap.put(row.getString("groupid"), row.getString("classname"));
        }
        return groupCalClassMap;
    }
}
