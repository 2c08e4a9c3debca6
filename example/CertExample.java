/*
 * Example: plays the host's part (the current user, form and app metadata, the parent page, and a
 * few saved rows), then calls the form-open licence check, the group summary and one page of
 * certificate holders, and prints what they return. The host is the stand-in in stubs/, whose
 * licence server always refuses.
 */

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCheckServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.model.HRCertGroup;

public class CertExample {

    public static void main(String[] args) {
        // The licence check's refusal names the current user, as the check tests expect, so a user
        // id is set before any check runs.
        RequestContext.get().setUserId("1001");
        // The app id "app-hsbs" has to equal the bizappid of the lic_groupbizobj row saved below,
        // and "hsbs" is the app number that the form config refers to.
        AppMetadataCache.putAppInfo(new AppInfo("app-hsbs", "hsbs"));
        FormMetadataCache.putFormConfig("hsbs_salaryfile", new FormConfig("hsbs_salaryfile", "hsbs"));
        // The salary form opens under this portal page as its parent. The check tests show that a
        // form whose parent chain leads to the form designer skips the check, and a portal parent
        // does not.
        FormShowParameter home = new FormShowParameter();
        home.setFormId("bos_portal");
        SessionManager.getCurrent().putFormShowParameter("home-page", home);

        save("lic_group", "id", 518L, "name", "Payroll");
        save("lic_group", "id", 519L, "name", "Social insurance");
        save("lic_groupbizobj", "groupid", 518L, "bizappid", "app-hsbs", "bizobjid", "hsbs_salaryfile");
        // Calculator rows store groupid as text, while the licence rows store a Long. The group
        // summary lists only groups that have a calculator row.
        save("hbss_certcalculator", "groupid", "518", "classname", "kd.hr.hbp.bussiness.cert.biz.HRCMPCertCalculator");
        save("hbss_certcalculator", "groupid", "519", "classname", "kd.hr.hbp.bussiness.cert.biz.HRCMPCertCalculator");
        String[] names = {"Li Lei", "Han Meimei", "Wang Fang"};
        for (int i = 0; i < names.length; i++) {
            // Only current versions ("1") count as holders. The detail row next links each person
            // to group 518, so group 518 should report 3 used and group 519 none.
            save("hrpi_person", "personindexid", 100L + i, "name", names[i], "number", "P00" + i, "iscurrentversion", "1");
            save("hsbs_certdetail", "groupid", 518L, "pid", 100L + i);
        }

        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("hsbs_salaryfile");
        bill.setParentPageId("home-page");
        PreOpenFormEventArgs e = new PreOpenFormEventArgs();
        // A refusal is written into e rather than thrown, so the outcome is read back from e.
        HRCertCheckServiceHelper.check(bill, e);
        System.out.println("open hsbs_salaryfile: cancelled=" + e.isCancel() + ", notice=" + e.getCancelFormShowParameter());

        for (HRCertGroup group : HRCertCommonHelper.getHRCertGroupList()) {
            System.out.println("group " + group.getGroupId() + " " + group.getGroupName()
                    + ": used " + group.getUsedNumber() + " of " + group.getTotalNumber());
        }
        // This reads the first page: start 0, at most 10 rows, with seqnumber counting from 1.
        for (DynamicObject member : HRCertCommonHelper.getData("518", null, 0, 10)) {
            System.out.println("holder " + member.get("seqnumber") + ": " + member.getString("number")
                    + " " + member.getString("name"));
        }
    }

    /**
     * Fields alternate name, value. An odd count throws ArrayIndexOutOfBoundsException, and a name
     * that is not a String throws ClassCastException.
     */
    private static void save(String entityName, Object... fields) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        BusinessDataServiceHelper.save(row);
    }
}
