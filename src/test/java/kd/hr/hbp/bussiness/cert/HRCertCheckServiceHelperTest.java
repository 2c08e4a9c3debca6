/*
 * Sets up a user, the app app1 (number hsbs), form configs, lic_groupbizobj rows tying group 518
 * to two objects, and parent pages. It then opens forms through HRCertCheckServiceHelper.check and
 * reads the notice left in the event. Because every user is refused, a null notice means the check
 * was skipped or the object is uncontrolled. The cases cover form kinds, mobile form ids, skip
 * rules and how the app id is found.
 */
package kd.hr.hbp.bussiness.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/** The form-open licence check, as the host calls it; the licence stand-in refuses every user. */
class HRCertCheckServiceHelperTest {

    @BeforeEach
    void setUp() {
        // Rows and the used-count cache are shared statics, so each test starts empty.
        Host.reset();
        RequestContext.get().setUserId("1001");
        AppMetadataCache.putAppInfo(new AppInfo("app1", "hsbs"));
        FormMetadataCache.putFormConfig("hsbs_bill", new FormConfig("hsbs_bill", "hsbs"));
        // The mobile form's entity id is hsbs_bill, so it is checked as that object unless
        // hsbs_mbill is itself controlled.
        FormMetadataCache.putFormConfig("hsbs_mbill", new FormConfig("hsbs_bill", "hsbs"));
        FormMetadataCache.putFormConfig("hsbs_free", new FormConfig("hsbs_free", "hsbs"));
        // A blank app number leaves the app id to the form-to-app entry registered next, which is
        // app2.
        FormMetadataCache.putFormConfig("hsbs_nonum", new FormConfig("hsbs_nonum", " "));
        BizAppServiceHelp.putFormAppId("hsbs_nonum", "app2");
        // hsbs_free gets no row, so it is uncontrolled and opens.
        Host.save("lic_groupbizobj", "groupid", 518L, "bizappid", "app1", "bizobjid", "hsbs_bill");
        Host.save("lic_groupbizobj", "groupid", 518L, "bizappid", "app2", "bizobjid", "hsbs_nonum");
        FormShowParameter designer = new FormShowParameter();
        designer.setFormId("bos_devpn_formdesign");
        SessionManager.getCurrent().putFormShowParameter("designer", designer);
        FormShowParameter opened = new FormShowParameter();
        opened.setFormId("hsbs_home");
        // A page opened from the designer. The skip test expects forms under it to skip the check
        // as well, one level further from the designer.
        opened.setParentPageId("designer");
        SessionManager.getCurrent().putFormShowParameter("fromDesigner", opened);
        // A plain parent with no form id, so forms opened under it are checked.
        SessionManager.getCurrent().putFormShowParameter("home", new FormShowParameter());
    }

    /**
     * The type parameter hands back the subtype, so callers can still use list or bill setters.
     */
    private static <T extends FormShowParameter> T form(T parameter, String formId) {
        parameter.setFormId(formId);
        parameter.setParentPageId("home");
        return parameter;
    }

    /** The licence service's cancel form, or null where the form opens. */
    private static String open(FormShowParameter parameter) {
        PreOpenFormEventArgs e = new PreOpenFormEventArgs();
        HRCertCheckServiceHelper.check(parameter, e);
        // The event must be cancelled exactly when it holds a notice.
        assertEquals(e.isCancel(), e.getCancelFormShowParameter() != null);
        return e.getCancelFormShowParameter();
    }

    @Test
    void controlledFormsAreRefused() {
        String refused = open(form(new BillShowParameter(), "hsbs_bill"));
        assertTrue(refused.contains("formId=lic_notice"), refused);
        // The notice names the app id, the object id and the user id.
        assertTrue(refused.contains("app app1, object hsbs_bill, user 1001"), refused);

        ListShowParameter list = form(new ListShowParameter(), "hsbs_list");
        // A list is checked under the bill form it shows, not under its own form id.
        list.setBillFormId("hsbs_bill");
        assertTrue(open(list).contains("app app1, object hsbs_bill,"));
        assertTrue(open(form(new MobileFormShowParameter(), "hsbs_mbill")).contains("app app1, object hsbs_bill,"));
    }

    @Test
    void mobileFormsAskWithTheFormIdWhenItIsControlled() {
        assertTrue(open(form(new MobileBillShowParameter(), "hsbs_mbill")).contains("object hsbs_bill,"));
        Host.save("lic_groupbizobj", "groupid", 519L, "bizappid", "app1", "bizobjid", "hsbs_mbill");
        // Once group 519 controls hsbs_mbill itself, a mobile bill is checked under its own form
        // id.
        assertTrue(open(form(new MobileBillShowParameter(), "hsbs_mbill")).contains("object hsbs_mbill,"));
        // only mobile forms try the form id first
        assertTrue(open(form(new BillShowParameter(), "hsbs_mbill")).contains("object hsbs_bill,"));
    }

    @Test
    void skipRulesAndUncontrolledObjectsOpen() {
        assertNull(open(form(new FormShowParameter(), "hsbs_free")));

        BillShowParameter bill = form(new BillShowParameter(), "hsbs_bill");
        // Only the exact text "true" or Boolean.TRUE skips the check; "TRUE" is still refused.
        bill.setCustomParam("isIgnoreLicense", "TRUE");
        assertTrue(open(bill) != null);
        bill.setCustomParam("isIgnoreLicense", "true");
        assertNull(open(bill));
        bill.setCustomParam("isIgnoreLicense", Boolean.TRUE);
        assertNull(open(bill));

        for (String parent : new String[]{"designer", "fromDesigner"}) {
            bill = form(new BillShowParameter(), "hsbs_bill");
            bill.setParentPageId(parent);
            assertNull(open(bill));
        }

        // Host.reset does not clear this metadata, so the finally block restores it for the other
        // tests. With permission control on, user 1001 is still refused, but user -1 opens.
        EntityMetadataCache.putPermissionControlType("hsbs_bill", new PermissionControlType(true));
        try {
            assertTrue(open(form(new BillShowParameter(), "hsbs_bill")) != null);
            RequestContext.get().setUserId("-1");
            assertNull(open(form(new BillShowParameter(), "hsbs_bill")));
        } finally {
            EntityMetadataCache.putPermissionControlType("hsbs_bill", new PermissionControlType(false));
        }
    }

    @Test
    void appIdIsFound() {
        // blank check-right app id, no biz app number: the entity type id as a form number
        assertTrue(open(form(new FormShowParameter(), "hsbs_nonum")).contains("app app2, object hsbs_nonum,"));
        // a given app id, by number, through the app metadata
        FormShowParameter bill = form(new BillShowParameter(), "hsbs_bill");
        // An app given by its number, hsbs, resolves to app1.
        bill.setCheckRightAppId("hsbs");
        assertTrue(open(bill).contains("app app1, object hsbs_bill,"));
        bill.setCheckRightAppId("app2");
        // Once app2 is known, the form is checked under app2, where no row controls hsbs_bill, so
        // it opens.
        AppMetadataCache.putAppInfo(new AppInfo("app2", "other"));
        assertNull(open(bill));
    }
}
