/*
 * Coordinates the chapter socket session. createWebsocketData registers a new client for the
 * current user, waits while the chapter's other clients refresh their status, filters out stale
 * ones and returns connection details and the online list to the page. receiveMessage dispatches
 * incoming commands by type: a User command registers its sender, an Offline command unregisters
 * it, and anything else is forwarded. All state lives in the WordWebSocketInstance singleton and
 * is changed through the online and offline helpers.
 */
package kd.epm.far.business.fidm.webSocket;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.base.DisclosureUserHelper;
import kd.epm.far.business.fidm.webSocket.base.WebSocketConstants;
import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketCommand;
import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketUser;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * fidm word web socket service
 *
 */
public class WordWebSocketService {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordWebSocketService.class);

    public static List<String> register(WordWebSocketUser user) {

        if (user == null) return new ArrayList<>(1);
        // A client still recorded as offline cannot register again under the same id; it gets an
        // empty list until its record is purged.
        if (WordWebSocketOfflineHelper.exists(user.getClientId())) return new ArrayList<>(1);
        List<String> clientIds = WordWebSocketOnlineHelper.registerSingle(user);

        return clientIds;

    }

    public static void unRegister(String clientId) {
        WordWebSocketOfflineHelper.unRegister(clientId);
    }

    public static void receiveMessage(WordWebSocketCommand socketCommand) {
        if (socketCommand == null) return;
        String clientId = socketCommand.getClientId();

        // Commands from a client recorded as offline are ignored, whatever their type.
        if (WordWebSocketOfflineHelper.exists(clientId)) return;

        if (WebSocketConstants.WordWebSocketCommandType.User.getType().equalsIgnoreCase(socketCommand.getType())) {
            // A User command's content is the sender's user record as JSON.
            WordWebSocketUser user = DisclosureJsonHelper.convert(socketCommand.getContent(), WordWebSocketUser.class);
            register(user);

            return;
        }

        if (WebSocketConstants.WordWebSocketCommandType.Offline.getType().equalsIgnoreCase(socketCommand.getType())) {
            WordWebSocketOfflineHelper.unRegister(socketCommand.getClientId());
            return;
        }
        // A non-empty client id that is not registered makes the chapter channel receive a status
        // update request and then the command itself; otherwise sendMsg routes the command by the
        // sender's stored channel.
        boolean needCheck = true;
        if (StringUtils.isNotEmpty(clientId)) {
            boolean isExists = WordWebSocketOnlineHelper.exists(clientId);
            if (!isExists) {
                needCheck = false;
                WordWebSocketMessageHelper.sendUpdateStautusMsg(WordWebSocketHelper.createIdentifytype(socketCommand.getChapterId()));
            }
        }

        if (needCheck) {
            WordWebSocketMessageHelper.sendMsg(socketCommand);
        } else {
            WordWebSocketMessageHelper.send(WordWebSocketHelper.createIdentifytype(socketCommand.getChapterId()), socketCommand);
        }


    }

    /**
     * The user is registered before polling so that it counts in its own chapter list, and the
     * colour is chosen from that list's size. Polling blocks the caller for up to about ten
     * seconds.
     */
    public static JSONObject createWebsocketData(AbstractFormPlugin plugin, String chapterId) {
        String clientId = WordWebSocketHelper.createClientId();
        String accountId = RequestContext.getOrCreate().getAccountId();
        String tenantId = RequestContext.getOrCreate().getTenantId();
        String identifyType = WordWebSocketHelper.createIdentifytype(chapterId);
        Long curNow = TimeServiceHelper.getTimeStamp();

        WordWebSocketUser user = new WordWebSocketUser();
        user.setUserId(RequestContext.get().getUserId());
        user.setUserName(RequestContext.get().getUserName());
        user.setAccountId(RequestContext.get().getAccountId());
        user.setChapterId(chapterId);
        user.setTenantId(RequestContext.get().getTenantId());
        user.setClientId(clientId);
        user.setIdentifyType(identifyType);
        user.setCreateTimes(curNow);
        user.setLastConnectTimes(curNow);
        user.setUserImage(WordWebSocketHelper.getUserImage());
        user.setColor("");
        user.setDocumentOpened(false);
        if (plugin != null) {
            user.setPageId(plugin.getView().getPageId());
        }
        // The id is new, so the user object built here is the one stored in the online map, and
        // setting its colour below also changes the registry entry.
        List<String> clientIds = WordWebSocketOnlineHelper.registerSingle(user);
        // The colour was set empty above, so this always runs; with two other clients in the
        // chapter, the size passed is 3.
        if (StringUtils.isEmpty(user.getColor())) {
            user.setColor(DisclosureUserHelper.getUserColor(clientIds.size()));
        }
        clientIds = getValiadOnlineClientList(plugin, clientId);
        JSONObject websocket = new JSONObject();
        websocket.put("clientId", clientId);
        websocket.put("identifytype", identifyType);
        websocket.put("accountId", accountId);
        websocket.put("prefixUrl", WordWebSocketHelper.getWebSocketPreUrl());
        websocket.put("url", WordWebSocketHelper.createUrl(identifyType, tenantId));
        websocket.put("chapterId", chapterId);
        websocket.put("onlineUsers", clientIds);
        websocket.put("user", DisclosureJsonHelper.copyEntity(user, WordWebSocketUser.class));

        return websocket;
    }

    protected static List<String> getValiadOnlineClientList(AbstractFormPlugin plugin, String clientId) {
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        WordWebSocketUser user = instance.getOnlineMap().get(clientId);
        if (user == null) return new ArrayList<>(1);
        List<String> onlineClientList = refreshOnlineClientList(user);
        List<String> newClientIds = filterClientList(plugin, user, onlineClientList);
        return newClientIds;
    }

    /**
     * Each round sends a status update request to the chapter, sleeps one second and rereads the
     * chapter list. It stops once no listed client has a last connect time older than this user's,
     * or after at most ten rounds.
     */
    protected static List<String> refreshOnlineClientList(WordWebSocketUser user) {

        List<String> curClientIds = new ArrayList<>(1);
        try {
            WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
            int index = 0;
            while (index < 10) {
                index++;

                WordWebSocketMessageHelper.sendUpdateStautusMsg(user.getIdentifyType());
                Thread.sleep(1000);
                curClientIds = instance.getOnlineRelationMap().get(user.getChapterId());
                // A missing or empty list sets index to 9, so at most one more round runs; for
                // example, an empty list in round 1 means round 10 runs next and then the loop
                // ends.
                if (curClientIds == null || curClientIds.size() == 0) {
                    if (index < 9) {
                        index = 9;
                    }
                    continue;
                }

                int faildCount = 0;
                for (String item : curClientIds) {
                    WordWebSocketUser socketUser = instance.getOnlineMap().get(item);
                    if (socketUser == null) continue;
                    if (socketUser.getLastConnectTimes() == null) continue;
                    // A client counts as failed while its last contact is older than this user's;
                    // for example, one seen at T-5000 against a user at T stays failed until it
                    // registers again and its time is refreshed.
                    if (socketUser.getLastConnectTimes() < user.getLastConnectTimes()) faildCount++;

                }

                if (faildCount == 0) {
                    index = 10;
                    continue;
                }
            }
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, ends polling; the last list read is
            // still returned.
            logger.error("refreshList Thread fail", ex);
        }

        return curClientIds == null ? new ArrayList<>(1) : curClientIds;
    }

    /**
     * Always keeps the current client and decides for each other client whether to keep, skip or
     * unregister it. unRegister may remove items from the list being iterated; when that list is
     * the registry's CopyOnWriteArrayList, the loop goes on over its snapshot.
     */
    protected static List<String> filterClientList(AbstractFormPlugin plugin, WordWebSocketUser currentUser, List<String> clientIds) {
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        List<String> newClientIds = new ArrayList<>(clientIds.size());

        for (String item : clientIds) {
            try {
                if (currentUser.getClientId().equalsIgnoreCase(item)) {
                    newClientIds.add(item);
                    continue;
                }
                WordWebSocketUser socketUser = instance.getOnlineMap().get(item);
                if (socketUser == null) continue;
                if (socketUser.getLastConnectTimes() == null) {
                    unRegister(socketUser.getClientId());

                    continue;
                }

                if (!StringUtils.isEmpty(socketUser.getPageId())) {

                    if (plugin != null) {
                        // A client whose page the plugin's view cannot find is unregistered.
                        IFormView formView = plugin.getView().getView(socketUser.getPageId());
                        if (formView == null) {
                            unRegister(socketUser.getClientId());

                            continue;
                        }
                    }
                    // Another client on the same page as the current one is unregistered.
                    if (currentUser.getPageId() != null && currentUser.getPageId().equalsIgnoreCase(socketUser.getPageId())) {
                        unRegister(socketUser.getClientId());
                        continue;
                    }

                }
                // A client whose document is not opened and which was created after the current
                // user is left out but stays registered; for example, one created at 2000 is
                // skipped when the current user was created at 1000.
                if (!socketUser.isDocumentOpened()) {
                    if (currentUser.getCreateTimes() < socketUser.getCreateTimes()) {
                        continue;
                    }
                }
                // 1000 * 60 = 60000 ms: a client heard from within the last minute is kept, and
                // any older one falls through to unregistration.
                if (TimeServiceHelper.getTimeStamp() - socketUser.getLastConnectTimes() < 1000 * 60) {
                    newClientIds.add(item);
                    continue;
                }

                unRegister(socketUser.getClientId());


            } catch (Exception ex) {
                logger.error("dm register newClientIds failed", ex);
            }

        }
        return newClientIds;
    }
}
