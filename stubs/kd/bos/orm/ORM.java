/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.orm;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Counts rows of the in-memory store of BusinessDataServiceHelper. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public int count(String algoKey, String entityName, QFilter[] filters) {
        return count(algoKey, entityName, null, filters);
    }

    public int count(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters).length;
    }
}
