/*
 * Gives groups 518 and 519 the HRCMPCertCalculator and groups 600 and 601 the
 * HRHCDMCertCalculator, then saves holders as current persons with detail rows in per-business
 * tables. It checks what HRCertCommonHelper gives back: pages of holders with a running seqnumber,
 * counts with and without filters, the refresh of business rows through the dispatch service, and
 * the notice page built for each prompt type. Calls to the dispatch service are seen through the
 * records of its java.util.logging logger.
 */
package kd.hr.hbp.bussiness.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Certificate holders: paging, counting, refresh and the notice page. */
class HRCertHoldersTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.save("hbss_certcalculator", "groupid", "518", "classname", Host.CMP);
        Host.save("hbss_certcalculator", "groupid", "519", "classname", Host.CMP);
        Host.save("hbss_certcalculator", "groupid", "600", "classname", Host.HCDM);
        Host.save("hbss_certcalculator", "groupid", "601", "classname", Host.HCDM);
    }

    private static void holders() {
        // Group 518 has three holders in hsbs_certdetail, 519 has one in sitbs_certdetail, and 600
        // has one in hcdm_certdetail.
        Host.holder("hsbs_certdetail", 518L, 1L);
        Host.holder("hsbs_certdetail", 518L, 2L);
        Host.holder("hsbs_certdetail", 518L, 3L);
        Host.holder("sitbs_certdetail", 519L, 4L);
        Host.holder("hcdm_certdetail", 600L, 5L);
        // Person 2, already saved as current, also holds a seat in 600, so 600 has two holders.
        Host.save("hcdm_certdetail", "groupid", 600L, "pid", 2L);
        // an old version of person 3 is not a holder
        Host.save("hrpi_person", "personindexid", 3L, "number", "P3", "name", "Old 3", "iscurrentversion", "0");
    }

    /**
     * Each holder shows as seqnumber:number, joined by commas.
     */
    private static String page(String groupId, List<QFilter> filters, int start, int limit) {
        return HRCertCommonHelper.getData(groupId, filters, start, limit).stream()
                .map(o -> o.get("seqnumber") + ":" + o.getString("number"))
                .collect(Collectors.joining(","));
    }

    @Test
    void getDataPagesTheHoldersOfEachGroup() {
        holders();
        assertEquals("1:P1,2:P2,3:P3", page("518", null, 0, 10));
        // Start 1 with limit 2 skips P1. seqnumber keeps its place in the whole list, so the page
        // begins at 2.
        assertEquals("2:P2,3:P3", page("518", null, 1, 2));
        // A filter on the person number narrows the holders, and seqnumber counts from 1 within
        // the filtered result.
        assertEquals("1:P2", page("518", List.of(new QFilter("number", "=", "P2")), 0, 10));
        assertEquals("1:P4", page("519", null, 0, 10));
        assertEquals("1:P2,2:P5", page("600", null, 0, 10));
        DynamicObjectCollection none = HRCertCommonHelper.getData("601", null, 0, 10);
        assertTrue(none.isEmpty());
        // An empty result still carries the hbss_certmember type.
        assertEquals("hbss_certmember", none.getDynamicObjectType().getName());
    }

    @Test
    void seqnumberGoesOnPastTheFirstBatch() {
        // Saves 10001 holders in each group. Reading from start 9999 shows seqnumber going on to
        // 10000 and 10001 under both calculators, in the order the test expects.
        for (long pid = 1; pid <= 10001; pid++) {
            Host.holder("hsbs_certdetail", 518L, pid);
            Host.save("hcdm_certdetail", "groupid", 600L, "pid", pid);
        }
        assertEquals("10000:P10001,10001:P1", page("518", null, 9999, 2));
        assertEquals("10000:P10001,10001:P1", page("600", null, 9999, 2));
    }

    @Test
    void getRealCountWithAndWithoutFilters() {
        holders();
        // without filters the detail rows are counted
        assertEquals(3, HRCertCommonHelper.getRealCount("518", null));
        // An empty filter list counts the same as null: 600 has two detail rows.
        assertEquals(2, HRCertCommonHelper.getRealCount("600", new ArrayList<>()));
        List<QFilter> filters = List.of(new QFilter("number", "in", List.of("P2", "P3", "P5")));
        // 518 matches P2 and P3, 600 matches P2 and P5, and 519's only holder, P4, matches none.
        assertEquals(2, HRCertCommonHelper.getRealCount("518", filters));
        assertEquals(2, HRCertCommonHelper.getRealCount("600", filters));
        assertEquals(0, HRCertCommonHelper.getRealCount("519", filters));
    }

    @Test
    void updateBizAssignDataCallsTheServiceOnlyWhenAllowed() {
        List<String> calls = new ArrayList<>();
        // The test reads the calls from this logger's records; the handler is removed in finally
        // because the logger is shared.
        Logger log = Logger.getLogger(DispatchServiceHelper.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                calls.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        log.addHandler(handler);
        try {
            // With no holders, both groups are allowed, and each calculator calls its own service
            // with the group id.
            assertEquals(true, HRCertCommonHelper.updateBizAssignData("518").get("exeFlag"));
            assertEquals(true, HRCertCommonHelper.updateBizAssignData("601").get("exeFlag"));
            assertEquals(List.of("invokeBizService swc.hsbs.IHSBSService.updateCertDetail[518]",
                    "invokeBizService swc.hcdm.IAdjFileInfoService.updateCertDetail[601]"), calls);

            holders();
            // Each of these groups now has holders while nothing is bought, so the test expects a
            // false exeFlag and no further call.
            HRCertManager.clearCache();
            for (String groupId : new String[]{"518", "519", "600"}) {
                Map<String, Object> result = HRCertCommonHelper.updateBizAssignData(groupId);
                assertEquals(false, result.get("exeFlag"));
            }
            assertEquals(2, calls.size());
        } finally {
            log.removeHandler(handler);
        }
    }

    @Test
    void noticePageForEachType() {
        // Each prompt type maps to its own notice page; NORMAL and null both get the plain
        // hbss_licnotice.
        String[][] cases = {{"WARNING", "hbss_licover90"}, {"EXCEED", "hbss_licover100"},
            {"FORBIDDEN", "hbss_licover110"}, {"NORMAL", "hbss_licnotice"}, {null, "hbss_licnotice"}};
        List<Object> defaultTitles = new ArrayList<>();
        for (String[] c : cases) {
            // An empty title and a null message leave the message out and fall back to the page's
            // default title.
            FormShowParameter page = HRCertCommonHelper.getFormShowParameter(c[0], "", null);
            assertEquals(c[1], page.getFormId());
            assertFalse(page.isShowTitle());
            assertEquals(ShowType.Modal, page.getOpenStyle().getShowType());
            assertNull(page.getCustomParam("message"));
            defaultTitles.add(page.getCustomParam("noticeTitle"));

            page = HRCertCommonHelper.getFormShowParameter(c[0], "Title", "Message");
            assertEquals("Title", page.getCustomParam("noticeTitle"));
            assertEquals("Message", page.getCustomParam("message"));
        }
        // Five cases yield four default titles, because NORMAL and null share one.
        assertEquals(4, defaultTitles.stream().distinct().count());
    }
}
