/*
 * Checks HRCertCommonHelper's counts, verification, updates, group summary and group lookups. In
 * this setup, group 518 has a calculator, groups 518 and 519 have names, and 518 controls
 * hsbs_bill in app1. Holders are current persons with detail rows, counted once and cached per
 * group. As nothing is bought, purchase and total are 0, so any used seat makes a check FORBIDDEN.
 * The last test shows that the cache keeps a count until clearCache, and that the sync thread
 * agrees with a fresh count.
 */
package kd.hr.hbp.bussiness.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hbp.bussiness.cert.model.HRCertGroup;

/** Licence counts, verification and groups; the licence stand-in reports no licence bought. */
class HRCertCountsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // Only 518 has a calculator here; 519 has a name but no calculator.
        Host.save("hbss_certcalculator", "groupid", "518", "classname", Host.CMP);
        Host.save("lic_group", "id", 518L, "name", "Payroll");
        Host.save("lic_group", "id", 519L, "name", "Social insurance");
        Host.save("lic_groupbizobj", "groupid", 518L, "bizappid", "app1", "bizobjid", "hsbs_bill");
    }

    private static void threeHolders() {
        for (long pid = 1; pid <= 3; pid++) {
            Host.holder("hsbs_certdetail", 518L, pid);
        }
    }

    @Test
    void countsByGroupAndByAppAndObject() {
        threeHolders();
        assertEquals(3, HRCertCommonHelper.getUsedCount("518"));
        assertEquals(3, HRCertCommonHelper.getUsedCount("app1", "hsbs_bill"));
        // Nothing is bought, so the total is 0 * 110 / 100 = 0.
        assertEquals(0, HRCertCommonHelper.getPurchaseCount("518"));
        assertEquals(0, HRCertCommonHelper.getPurchaseCount("app1", "hsbs_bill"));
        assertEquals(0, HRCertCommonHelper.getTotalCount("518"));
        assertEquals(0, HRCertCommonHelper.getTotalCount("app1", "hsbs_bill"));
        // used above total: the usable count stops at 0
        assertEquals(0, HRCertCommonHelper.getUsableCount("518"));
        assertEquals(0, HRCertCommonHelper.getUsableCount("app1", "hsbs_bill"));
    }

    @Test
    void verifyCountsTheSeatsAskedFor() {
        // 0 used plus 0 asked is not above 0 bought, so the result is NORMAL; asking for 1 gives
        // 100 > 0 and FORBIDDEN.
        assertEquals("NORMAL", HRCertCommonHelper.verifyCertCount("518").get("infoType"));
        assertEquals("FORBIDDEN", HRCertCommonHelper.verifyCertCount("518", 1).get("infoType"));
        threeHolders();
        // The first check cached 0 before the holders existed; without clearing, the next check
        // would still see 0.
        HRCertManager.clearCache();
        assertEquals("FORBIDDEN", HRCertCommonHelper.verifyCertCount("app1", "hsbs_bill").get("infoType"));
        // 3 used minus 3 gives 0, which is NORMAL.
        assertEquals("NORMAL", HRCertCommonHelper.verifyCertCount("app1", "hsbs_bill", -3).get("infoType"));
    }

    @Test
    void updateIsRefusedWhenForbidden() {
        threeHolders();
        assertEquals("FORBIDDEN", HRCertCommonHelper.updateUsedCertCount("518", 1).get("infoType"));
        // The refused update left the cached 3 in place.
        assertEquals(3, HRCertCommonHelper.getUsedCount("518"));
        assertEquals("NORMAL", HRCertCommonHelper.updateUsedCertCount("app1", "hsbs_bill", -3).get("infoType"));
        // The cache now says 0, although the three detail rows remain.
        assertEquals(0, HRCertCommonHelper.getUsedCount("518"));
    }

    @Test
    void groupListLeavesOutGroupsWithoutCalculator() {
        threeHolders();
        List<HRCertGroup> groups = HRCertCommonHelper.getHRCertGroupList();
        // Group 519 has a name but no calculator row, so the summary leaves it out.
        assertEquals(1, groups.size());
        assertEquals("Payroll", groups.get(0).getGroupName());
        assertEquals(3, groups.get(0).getUsedNumber());
        assertEquals(0, groups.get(0).getTotalNumber());

        Host.save("hbss_certcalculator", "groupid", "519", "classname", Host.CMP);
        groups = HRCertCommonHelper.getHRCertGroupList();
        // With a calculator, 519 appears with 0 used, after 518.
        assertEquals(List.of("518:Payroll:3", "519:Social insurance:0"), groups.stream()
                .map(g -> g.getGroupId() + ":" + g.getGroupName() + ":" + g.getUsedNumber())
                .collect(Collectors.toList()));
    }

    @Test
    void groupLookups() {
        assertEquals("518", HRCertCommonHelper.getGroupIdByBizObjID("app1", "hsbs_bill"));
        assertNull(HRCertCommonHelper.getGroupIdByBizObjID("app1", "other"));
        // When a second group controls the same object, the set holds both.
        Host.save("lic_groupbizobj", "groupid", 519L, "bizappid", "app1", "bizobjid", "hsbs_bill");
        assertEquals(Set.of(518L, 519L), HRCertCommonHelper.getGroupIdSetByBizObjID("app1", "hsbs_bill"));
        assertEquals(Collections.emptySet(), HRCertCommonHelper.getGroupIdSetByBizObjID("app2", "hsbs_bill"));
        assertEquals("Social insurance", HRCertCommonHelper.getGroupName("519"));
        // There is no lic_group row with id 520, so there is no name.
        assertNull(HRCertCommonHelper.getGroupName("520"));
    }

    @Test
    void clearCacheRecountsRowsSavedSince() throws InterruptedException {
        threeHolders();
        assertEquals(3, HRCertCommonHelper.getUsedCount("518"));
        Host.holder("hsbs_certdetail", 518L, 4L);
        // Still the cached 3: the fourth row is not counted yet.
        assertEquals(3, HRCertCommonHelper.getUsedCount("518"));
        HRCertCommonHelper.clearCache();
        assertEquals(4, HRCertCommonHelper.getUsedCount("518"));
        // Waits for the thread named as HRCertManager names its sync thread, so any recount it
        // makes has stored its value before the last check.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("HRCertSyncThread".equals(thread.getName())) {
                thread.join();
            }
        }
        assertEquals(4, HRCertCommonHelper.getUsedCount("518"));
    }
}
