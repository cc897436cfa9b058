/*
 * Holds shared web-socket settings: a type tag, a message size limit (3 * 1024 * 1024 = 3145728
 * bytes), timeout and wait limits, and the command kinds used by the Word socket.
 */
package kd.epm.far.business.fidm.webSocket.base;

public class WebSocketConstants {
    // 类型
    public static final String WebSocketType = "CONSOLE";

    // 消息头最大字节len
    public final static int WEBSOCKET_MSG_MAX = 3 * 1024 * 1024;
    // 临时文件存储时长，单位为秒
    public final static int WEBSOCKET_MSG_TEMPFILE_TIMEOUT = 30 * 60;

    /**
     * Each command kind carries a fixed lowercase string, which getType returns; the constructor
     * always overwrites the empty default.
     */
    public enum WordWebSocketCommandType {
        Yjs("yjs"),
        User("user"),
        Offline("offline"),
        UpdateStatus("updatestatus");
        private String type = "";

        WordWebSocketCommandType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    // 校验最大时间
    public static final int WEBSOCKET_VALIAD_MAXTIME = 1 * 60 * 1000;

    // 校验等待最大次数
    public static final int WEBSOCKET_VALIAD_WAITMAXSIZE = 10;

    // 校验离线时间
    public static final int WEBSOCKET_OFFLINE_VALIAD_MAXTIME = 5 * 60 * 1000;
}
