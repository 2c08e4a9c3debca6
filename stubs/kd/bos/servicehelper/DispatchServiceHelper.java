/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Calls another app's service. Those apps are not here: the call is logged and null returned. */
public class DispatchServiceHelper {

    private static final Log logger = LogFactory.getLog(DispatchServiceHelper.class);

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        logger.info("invokeBizService {}.{}.{}.{}{}", cloudId, appId, serviceName, methodName, Arrays.toString(params));
        return null;
    }
}
