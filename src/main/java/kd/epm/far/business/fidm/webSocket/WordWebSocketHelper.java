/*
 * Builds what a client needs to join a chapter's socket channel: a globally unique client id, the
 * channel name made from the chapter id, and a connection URL that joins the platform's socket
 * prefix, that channel name and the tenant id.
 */
package kd.epm.far.business.fidm.webSocket;

import kd.bos.url.UrlService;
import kd.epm.far.business.fidm.base.DisclosureUserHelper;
import kd.epm.far.common.common.util.GlobalIdUtil;

/**
 * fidm word web socket helper
 *
 */
public class WordWebSocketHelper {

    public static String createClientId() {
        return String.valueOf(GlobalIdUtil.genGlobalLongId());
    }

    public static String getWebSocketPreUrl() {
        return UrlService.getWebSocketPreUrl();
    }

    public static String getUserImage() {

        return DisclosureUserHelper.getUserImage();
    }

    public static String createUrl(String identifyType, String tenantId) {
        String wsUrl = getWebSocketPreUrl();
        StringBuilder url = new StringBuilder();
        url.append(wsUrl);
        url.append("?identifytype=");
        url.append(identifyType);
        url.append("&tenantsessionkey=KERPSESSIONID");
        // The tenant id follows the literal KERPSESSIONID with no separator.
        url.append(tenantId);
        return url.toString();
    }

    public static String createIdentifytype(String chapterId) {
        return "CONSOLE_fidm_webdesign_" + chapterId;
    }

}
