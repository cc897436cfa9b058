/*
 * Holds the shared, process-wide registry of chapter socket clients, which the online and offline
 * helpers change and the service reads.
 */
package kd.epm.far.business.fidm.webSocket;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketUser;

/**
 * word web socket instance
 */
public class WordWebSocketInstance {

    public static WordWebSocketInstance Instance;

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * exactly once.
     */
    private static class SingletonHolder {
        private static final WordWebSocketInstance INSTANCE = new WordWebSocketInstance();
    }

    public static WordWebSocketInstance getInstance() {

        return SingletonHolder.INSTANCE;
    }

    protected WordWebSocketInstance() {
    }

    private ConcurrentHashMap<String, WordWebSocketUser> onlineMap = new ConcurrentHashMap<>();

    /**
     * Keyed by chapter id; each value lists the client ids currently registered for that chapter.
     */
    private ConcurrentHashMap<String, List<String>> onlineRelationMap = new ConcurrentHashMap<>();

    /**
     * Keyed by client id; the value is the time the client went offline, used afterwards to ignore
     * that client.
     */
    private ConcurrentHashMap<String, Long> offlineClientMap = new ConcurrentHashMap<>();

    public ConcurrentHashMap<String, WordWebSocketUser> getOnlineMap() {
        return onlineMap;
    }

    public ConcurrentHashMap<String, List<String>> getOnlineRelationMap() {
        return onlineRelationMap;
    }

    public ConcurrentHashMap<String, Long> getOfflineClientMap() {
        return offlineClientMap;
    }

}
