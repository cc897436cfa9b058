/*
 * Sends commands to chapter channels through the platform message sender, either to the channel
 * stored for a registered client or to a channel named directly. Every path ends in send, which
 * serializes the command to JSON.
 */
package kd.epm.far.business.fidm.webSocket;

import com.alibaba.fastjson.JSON;

import kd.bos.msgjet.MsgSendFactory;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.webSocket.base.WebSocketConstants;
import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketCommand;
import kd.epm.far.business.fidm.webSocket.dto.WordWebSocketUser;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * fidm word web socket message  helper
 */
public class WordWebSocketMessageHelper {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordWebSocketMessageHelper.class);

    /**
     * Failures are logged and swallowed, so callers such as unRegister carry on after a failed
     * send.
     */
    protected static void send(String identifyType, WordWebSocketCommand socketCommand) {
        try {
            MsgSendFactory.getSender().send(identifyType, JSON.toJSONString(socketCommand));
        } catch (Exception e) {
            logger.error("fidm socket sendMsg failed", e);
        }
    }

    /**
     * Looks the sender up in the online registry and uses its stored channel; commands from
     * unregistered clients are dropped without notice.
     */
    public static void sendMsg(WordWebSocketCommand socketCommand) {

        if (socketCommand == null) return;
        WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
        WordWebSocketUser user = instance.getOnlineMap().get(socketCommand.getClientId());
        if (user == null) return;

        send(user.getIdentifyType(), socketCommand);
    }

    /**
     * The command carries only its type; refreshOnlineClientList sends it before rereading the
     * chapter's client list.
     */
    public static void sendUpdateStautusMsg(String identifyType) {
        if (StringUtils.isEmpty(identifyType)) return;
        WordWebSocketCommand socketCommand = new WordWebSocketCommand();
        socketCommand.setType(WebSocketConstants.WordWebSocketCommandType.UpdateStatus.getType());
        send(identifyType, socketCommand);

    }

    public static void sendOfflineMsg(WordWebSocketUser user) {
        if (user == null) return;
        WordWebSocketCommand socketCommand = new WordWebSocketCommand();
        socketCommand.setClientId(user.getClientId());
        // The departing client id goes in both the sender and the content fields.
        socketCommand.setContent(user.getClientId());
        socketCommand.setType(WebSocketConstants.WordWebSocketCommandType.Offline.getType());
        send(user.getIdentifyType(), socketCommand);

    }
}
