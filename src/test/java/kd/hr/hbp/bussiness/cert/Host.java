package kd.hr.hbp.bussiness.cert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Plays the host in the tests: empties the stand-in's rows and the used-count cache, saves rows. */
final class Host {

    static final String CMP = "kd.hr.hbp.bussiness.cert.biz.HRCMPCertCalculator";
    static final String HCDM = "kd.hr.hbp.bussiness.cert.biz.HRHCDMCertCalculator";

    static void reset() {
        BusinessDataServiceHelper.clear();
        HRCertManager.clearCache();
    }

    static void save(String entityName, Object... fields) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        BusinessDataServiceHelper.save(row);
    }

    /** A current person and its certificate detail row in a group. */
    static void holder(String certEntity, long groupId, long pid) {
        save("hrpi_person", "personindexid", pid, "number", "P" + pid, "name", "Person " + pid, "iscurrentversion", "1");
        save(certEntity, "groupid", groupId, "pid", pid);
    }
}
