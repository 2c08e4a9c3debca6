/*
 * The kinds of licence notice page that HRCertCommonHelper.getFormShowParameter builds.
 */
package kd.hr.hbp.bussiness.cert;

/**
 * 许可提示页面类型
 */
public enum HRCertNoticeTypeEnum {
    WARNING, EXCEED, FORBIDDEN;

    public String getName() {
        return name();
    }
}
