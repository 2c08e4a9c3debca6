/*
 * The outcome of a licence count check, given back as "infoType" by verifyCertCount. Its names
 * match HRCertNoticeTypeEnum, so an infoType can be handed on as a notice type.
 */
package kd.hr.hbp.bussiness.cert;

/**
 * 许可校验提示类型
 */
public enum HRCertPromptInfoTypeEnum {
    NORMAL, WARNING, EXCEED, FORBIDDEN;

    public String getName() {
        return name();
    }
}
