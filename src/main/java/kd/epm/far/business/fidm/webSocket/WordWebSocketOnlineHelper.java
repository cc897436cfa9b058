/*
 * Registers a client as online and adds it to its chapter's client list, returning that list;
 * exists checks the online registry only.
 */
package kd.epm.far.business.fidm.webSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketUser;

/**
 * fidm word web socket  online helper
 */
public class WordWebSocketOnlineHelper {

    public static synchronized List<String> registerSingle(WordWebSocketUser user) {
        if (user == null) return new ArrayList<>(1);
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        // When the id is already registered, the stored object is kept and only its last connect
        // time is refreshed, and its opened flag can only go from false to true.
        WordWebSocketUser nowUser = instance.getOnlineMap().putIfAbsent(user.getClientId(), user);
        if (nowUser != null) {
            nowUser.setLastConnectTimes(TimeServiceHelper.getTimeStamp());

            if (!nowUser.isDocumentOpened() && user.isDocumentOpened()) {
                nowUser.setDocumentOpened(true);
            }
        }

        List<String> clientIds = instance.getOnlineRelationMap().get(user.getChapterId());

        if (clientIds == null) {
            clientIds = new CopyOnWriteArrayList<>();
            List<String> newClientIds = instance.getOnlineRelationMap().putIfAbsent(user.getChapterId(), clientIds);
        }
        // The contains check keeps a client from appearing twice in the chapter list.
        if (!clientIds.contains(user.getClientId())) {
            clientIds.add(user.getClientId());
        }

        // The returned list is the one held in the registry, not a copy.
        return clientIds;
    }

    public static boolean exists(String clientId) {
        if (StringUtils.isEmpty(clientId)) return false;
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        WordWebSocketUser user = instance.getOnlineMap().get(clientId);
        if (user == null) return false;
        return true;
    }

}
