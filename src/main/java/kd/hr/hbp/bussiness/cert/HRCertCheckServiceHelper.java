/*
 * Decides, while a form is about to open, whether the current user's license allows that form, and
 * cancels the open if it does not. check first works out the entity type id. It then looks up the
 * parent page in the current session and asks isIgnoreLicense whether the check can be skipped.
 * Next it resolves the business app id and gathers license group ids, trying the form id first for
 * mobile parameters and the entity type id otherwise or as a fallback. Only when some group
 * applies does it call the license service for the current user. On a failed check it cancels the
 * event and passes on the cancel form the service built.
 */
package kd.hr.hbp.bussiness.cert;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * HR许可证书帮助类
 */
public class HRCertCheckServiceHelper {

    /**
     * Logger
     */
    private static final Log logger = LogFactory.getLog(HRCertCheckServiceHelper.class);

    /**
     * 检查证书
     *
     * @param showParameter 打开表单参数
     * @param e             前操作事件参数
     */
    public static void check(FormShowParameter showParameter, PreOpenFormEventArgs e) {

        // The entity type id is used twice: to decide whether the check is skipped, and as the
        // fallback key for finding license groups.
        String entityTypeId = getEntityTypeId(showParameter);

        // The parent page may be absent (null). isIgnoreLicense and isIgnoreByParent both accept
        // null and then skip the parent-based rules.
        FormShowParameter parentShowParameter = SessionManager.getCurrent()
                .getFormShowParameter(showParameter.getParentPageId());

        // isIgnoreLicense returns a Boolean that is unboxed here. It only ever returns
        // Boolean.TRUE or Boolean.FALSE, never null.
        Boolean isIgnoreLicense = isIgnoreLicense(showParameter, parentShowParameter, entityTypeId);
        // 如果可以忽略，直接返回
        if (isIgnoreLicense) {
            return;
        }

        // A blank check-right app id is allowed. getAppId then derives the app id from the
        // entity's form config instead.
        String appId = showParameter.getCheckRightAppId();
        String formId = showParameter.getFormId();

        // 根据业务应用Id 和 视图标识 取 bizAppId
        appId = getAppId(appId, entityTypeId);

        // bizObjId starts as the form id. It becomes the entity type id only when the fallback
        // lookup runs, so the license service is asked with the same key that produced the groups.
        String bizObjId = formId;

        Set<Long> groupIdSet = new HashSet<>(16);

        // 如果是手机端双列表格或者手机端单据则使用FormId查询
        if (showParameter instanceof MobileBillShowParameter
                || showParameter instanceof MobileListShowParameter
                || showParameter instanceof MobileFormShowParameter) {
            // Only mobile parameters try the form id first. For example, a mobile bill whose form
            // id maps to groups keeps bizObjId equal to formId and skips the fallback.
            groupIdSet = HRCertCommonHelper.getGroupIdSetByBizObjID(appId, formId);
        }

        // 如果使用FormId未查到许可证编号，则使用EntityTypId查询
        if (groupIdSet.size() <= 0) {
            groupIdSet = HRCertCommonHelper.getGroupIdSetByBizObjID(appId, entityTypeId);
            bizObjId = entityTypeId;
        }

        // No group means the object is not under license control, so the form opens without asking
        // the license service.
        if (groupIdSet.size() <= 0) {
            return;
        }
        Long userId = RequestContext.get().getCurrUserId();
        logger.info("HRCertCheckServiceHelper.check:userId={},,appId={},entityTypeId={},formId={}",
                userId, appId, entityTypeId, formId);
        // The license result decides the outcome. When it reports no license, the event is
        // cancelled and the service's own cancel form is passed on unchanged.
        LicenseCheckResult licCheckResult =
                LicenseServiceHelper.checkByAppAndBizObj(appId, bizObjId, RequestContext.get().getCurrUserId());
        if (licCheckResult.getHasLicense()) {
            return;
        }
        // 取消打开
        e.setCancel(true);
        // 设置取消表单
        e.setCancelFormShowParameter(licCheckResult.getCancelFormShowParameter());
    }

    @SuppressWarnings("unused")
    private static String getGroupNumber(Long groupId) {
        QFilter groupNumberFilter = new QFilter("id", "=", groupId);
        QFilter[] filters = new QFilter[]{groupNumberFilter};
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("lic_group", "number", filters);
        if (dynamicObject != null) {
            return dynamicObject.getString("number");
        }
        return null;
    }

    @SuppressWarnings("unused")
    private static void setCancelMessage(PreOpenFormEventArgs e, Set<Long> groupIdSet) {
        String noticeTitle = "";
        List<String> msgList = new ArrayList<>(10);
        if (groupIdSet.size() == 1) {

            String groupName = HRCertCommonHelper.getGroupName(String.valueOf(groupIdSet.iterator().next()));
            noticeTitle = String
                    .format(ResManager.loadKDString("没有%1$s许可，请联系管理员。", "HRCertCheckServiceHelper_1",
                        "hrmp-hbp-certmanager"), groupName);
            e.setCancelMessage(noticeTitle);
            msgList.add(String.format(ResManager.loadKDString("租户未购买“%1$s”许可。", "HRCertCheckServiceHelper_2",
                "hrmp-hbp-certmanager"), groupName));
        } else {
            List<String> groupNameList = new ArrayList<>(16);
            for (Long groupId : groupIdSet) {
                String tempGroupName = HRCertCommonHelper.getGroupName(String.valueOf(groupId));
                groupNameList.add(tempGroupName);
                msgList.add(String.format(ResManager.loadKDString("租户未购买“%1$s”许可。", "HRCertCheckServiceHelper_2",
                    "hrmp-hbp-certmanager"), tempGroupName));
            }
            String groupNames = Joiner.on("/").join(groupNameList);
            noticeTitle = String.format(ResManager.loadKDString("没有%1$s许可，请联系管理员。", "HRCertCheckServiceHelper_1",
                "hrmp-hbp-certmanager"), groupNames);
            e.setCancelMessage(noticeTitle);
        }
        FormShowParameter noticeFormParam = LicenseServiceHelper
                .buildNoticeFormShowParameter(noticeTitle, msgList);
        e.setCancelFormShowParameter(noticeFormParam.toString());
    }

    /**
     * Rules are tried in order and the first match skips the check: the anonymous permission
     * control for user id "-1", then the isIgnoreLicense custom parameter, then the parent page,
     * then the parent's own parent.
     */
    private static Boolean isIgnoreLicense(FormShowParameter showParameter, FormShowParameter parentShowParameter,
                                           String entityTypeId) {
        // 检查公共页面的匿名权限点
        PermissionControlType permControlType =
                EntityMetadataCache.getPermissionControlType(entityTypeId);
        // The permission control type may be null, for example when none is found for the entity;
        // the null test keeps that case from failing and lets the later rules decide.
        if (permControlType != null && permControlType.isAnonymousUserControl()
                && "-1".equalsIgnoreCase(RequestContext.get().getUserId())) {
            logger.info("checkLicenseRight perm return");
            return Boolean.TRUE;
        }
        Object param = showParameter.getCustomParam("isIgnoreLicense");
        Boolean isIgnoreLicense = isIgnoreByParam(param);
        if (isIgnoreLicense) {
            return Boolean.TRUE;
        }

        if (isIgnoreByParent(parentShowParameter)) {
            return Boolean.TRUE;
        }

        // Only one more level is examined. A form opened from a page that was itself opened from a
        // listed page is skipped, but deeper ancestors are never checked.
        if (parentShowParameter != null) {
            parentShowParameter = SessionManager.getCurrent()
                    .getFormShowParameter(parentShowParameter.getParentPageId());
            if (isIgnoreByParent(parentShowParameter)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Returns true only when the parent's form id is exactly one of the six listed ids. A null
     * parent gives false.
     */
    private static Boolean isIgnoreByParent(FormShowParameter parentShowParameter) {
        if (parentShowParameter != null) {
            String parentFormId = parentShowParameter.getFormId();
            if ("ide_formdesigner".equals(parentFormId)
                    || "bos_devp_pagepreview".equals(parentFormId)
                    || "bos_devportal_bizpagelist".equals(parentFormId)
                    || "bos_mobilepreview".equals(parentFormId)
                    || "bos_devpn_formdesign".equals(parentFormId)
                    || "devpn_formpreview".equals(parentFormId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Only the exact string "true" (so "TRUE" gives false) or a Boolean is honoured. Null or any
     * other type gives false.
     */
    private static Boolean isIgnoreByParam(Object param) {
        Boolean isIgnoreLicense = Boolean.FALSE;
        if (param instanceof String) {
            isIgnoreLicense = Boolean.valueOf("true".equals(param));
        }
        if (param instanceof Boolean) {
            isIgnoreLicense = (Boolean) param;
        }
        return isIgnoreLicense;
    }

    /**
     * For a list, the entity type comes from the bill form it shows, or from the list's own form
     * id when no bill form id is set. For a bill or mobile form it comes from the form config.
     * Anything else uses the form id directly.
     */
    private static String getEntityTypeId(FormShowParameter showParameter) {
        String entityTypeId;
        if (showParameter instanceof ListShowParameter) {
            String formId = ((ListShowParameter) showParameter).getBillFormId();
            if (StringUtils.isBlank(formId)) {
                entityTypeId = showParameter.getFormId();
            } else {
                entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
            }
        } else if (showParameter instanceof BillShowParameter
                || showParameter instanceof MobileFormShowParameter) {
            entityTypeId = showParameter.getFormConfig().getEntityTypeId();
        } else {
            entityTypeId = showParameter.getFormId();
        }
        return entityTypeId;
    }

    /**
     * With a blank app id, the entity's form config is read. Its biz app number is used when
     * present, otherwise the entity type id is looked up as a form number. A non-blank app id is
     * resolved through the app metadata cache and replaced by that app's id.
     */
    private static String getAppId(String appId, String entityTypeId) {
        String bizAppId;
        if (StringUtils.isBlank(appId)) {
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
                bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
                bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
        } else {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            bizAppId = app.getId();
        }
        return bizAppId;
    }
}
