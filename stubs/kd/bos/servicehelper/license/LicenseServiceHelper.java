/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

/**
 * The licence server. This stand-in always refuses: no user holds a licence and no group has any
 * bought. Nothing makes it grant.
 */
public class LicenseServiceHelper {

    public static LicenseCheckResult checkByAppAndBizObj(String appId, String bizObjId, long userId) {
        String message = "No licence for app " + appId + ", object " + bizObjId + ", user " + userId + ".";
        FormShowParameter notice = buildNoticeFormShowParameter(message, Collections.singletonList(message));
        return new LicenseCheckResult(false, notice.toString());
    }

    public static FormShowParameter buildNoticeFormShowParameter(String title, List<String> messages) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("lic_notice");
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("messages", messages);
        return parameter;
    }

    /** The licences bought for a licence group: none. */
    public static int getPurchaseCount(String groupId) {
        return 0;
    }
}
