// Stand-in for the host platform: the web socket message sender; sent messages are kept in host.HostServices.sentMessages().
package kd.bos.msgjet;

import host.HostServices;

public class MsgSendFactory {
	public interface MsgSender {
		void send(String identifyType, String message);
	}

	private static final MsgSender SENDER = (identifyType, message) -> HostServices.sentMessages()
			.add(new String[] { identifyType, message });

	public static MsgSender getSender() {
		return SENDER;
	}
}
