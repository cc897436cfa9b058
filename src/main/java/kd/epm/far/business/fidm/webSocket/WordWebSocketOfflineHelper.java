/*
 * Takes clients offline: unRegister removes a client from the online registry and from its chapter
 * list, records when it left, announces the departure on its channel and then purges old offline
 * records. exists reports whether a client id is still remembered as offline, which the service
 * uses to ignore that client.
 */
package kd.epm.far.business.fidm.webSocket;

import java.util.List;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketUser;
import kd.epm.far.common.common.util.LongUtil;

/**
 * fidm word web socket offline  helper
 */
public class WordWebSocketOfflineHelper {

    protected static synchronized void unRegisterSingle(WordWebSocketUser user) {
        if (user == null) return;
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        String clientId = user.getClientId();
        instance.getOnlineMap().remove(clientId);
        List<String> clientIds = instance.getOnlineRelationMap().get(user.getChapterId());
        if (clientIds != null) {
            clientIds.remove(clientId);
            // An emptied chapter entry is removed, so later lookups see null rather than an empty
            // list.
            if (clientIds.size() == 0) {
                instance.getOnlineRelationMap().remove(user.getChapterId());
            }
        }
        // putIfAbsent keeps the first departure time, so a repeated unregister does not extend the
        // five-minute window.
        instance.getOfflineClientMap().putIfAbsent(clientId, TimeServiceHelper.getTimeStamp());
    }

    public static void unRegister(String clientId) {
        if (StringUtils.isEmpty(clientId)) return;
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        WordWebSocketUser user = instance.getOnlineMap().get(clientId);

        if (user == null) return;
        unRegisterSingle(user);
        WordWebSocketMessageHelper.sendOfflineMsg(user);
        clear();
    }

    protected static void clear() {
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        Long current = TimeServiceHelper.getTimeStamp();

        for (String key : instance.getOfflineClientMap().keySet()) {
            Long lastTime = instance.getOfflineClientMap().get(key);
            // 1000 * 60 * 5 = 300000 ms; a record older than five minutes is dropped, and exists
            // then returns false for that id. This purge runs only from unRegister.
            if (current - lastTime > 1000 * 60 * 5) {
                instance.getOfflineClientMap().remove(key);
            }
        }
    }

    public static boolean exists(String clientId) {

        if (StringUtils.isEmpty(clientId)) return false;
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        Long lastTime = instance.getOfflineClientMap().get(clientId);
        if (!LongUtil.isvalidLong(lastTime)) return false;

        return true;
    }

}
