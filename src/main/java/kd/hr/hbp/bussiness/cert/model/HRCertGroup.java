/*
 * One licence group in the summary of HRCertCommonHelper.getHRCertGroupList.
 */
package kd.hr.hbp.bussiness.cert.model;

/**
 * 权益策略组信息
 */
public class HRCertGroup {

    /**
     * Holds the group id as text, for example "518", while the licence tables hold it as a Long.
     */
    private String groupId;
    private String groupName;
    /**
     * The seats the group uses now; the summary test expects 3 for three current holders.
     */
    private int usedNumber;
    /**
     * The group's total seats; this is 0 when the licence service reports none bought.
     */
    private int totalNumber;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getUsedNumber() {
        return usedNumber;
    }

    public void setUsedNumber(int usedNumber) {
        this.usedNumber = usedNumber;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }
}
