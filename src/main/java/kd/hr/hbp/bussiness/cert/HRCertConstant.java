/*
 * Constants of the HR licence counts.
 */
package kd.hr.hbp.bussiness.cert;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * HR许可证书常量
 */
public final class HRCertConstant {

    /**
     * The licence groups that the summary covers and the sync thread refreshes: the two that
     * HRCMPCertCalculator serves.
     */
    public static final Set<String> GROUP_ID_SET = ImmutableSet.of("518", "519");
}
