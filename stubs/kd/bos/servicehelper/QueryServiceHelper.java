/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The first row that meets the filters, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, selectFields, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }
}
