/*
 * Takes the server IP, port and card serial, plus both card types or neither, and exits with
 * status 2 on any other argument count. It sets CardAuthManager's properties before the first
 * call, and show catches each call's exception, so one failure doesn't stop the rest.
 */
package cn.com.brivotia.IDCard.authserver.example;

import cn.com.brivotia.IDCard.authapi.AuthAPIException;
import cn.com.brivotia.IDCard.authapi.AuthServerException;
import cn.com.brivotia.IDCard.authapi.CardAuthManager;
import cn.com.brivotia.IDCard.authapi.SysProperty;
import cn.com.brivotia.IDCard.common.base.NewMobileCard;

/**
 * What a user of the client API writes: point CardAuthManager at the authentication server once,
 * then make the calls. Each call prints its result, or the error number and message it failed with.
 * <p>
 * AuthAPIExample &lt;server ip&gt; &lt;port&gt; &lt;card serial&gt; [&lt;mobile card type&gt; &lt;SMS card type&gt;]
 */
public class AuthAPIExample {

	interface Call {
		Object run() throws Exception;
	}

	static void show(String name, Call call) {
		try {
			System.out.println(name + " -> " + call.run());
		} catch (AuthServerException e) {
			System.out.println(name + " -> server error " + e.getErrorNum() + ": " + e.getErrorMsg());
		} catch (AuthAPIException e) {
			System.out.println(name + " -> API error " + e.getErrorNum() + ": " + e.getErrorMsg());
		} catch (Exception e) {
			System.out.println(name + " -> " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3 && args.length != 5) {
			System.err.println("usage: AuthAPIExample <server ip> <port> <card serial> [<mobile card type> <SMS card type>]");
			System.exit(2);
		}
		final String sn = args[2];
		SysProperty property = new SysProperty();
		property.setServerIP(args[0]);
		property.setPort(Integer.parseInt(args[1]));
		CardAuthManager.setAPIProperty(property);

		show("getCardInfo(" + sn + ")", () -> CardAuthManager.getCardInfo(sn));
		show("activeCard(" + sn + ")", () -> {
			CardAuthManager.activeCard(sn);
			return "activated, status " + CardAuthManager.getCardInfo(sn).getStatus();
		});
		show("getChallenge(" + sn + ")", () -> CardAuthManager.getChallenge(sn));
		show("authCard(" + sn + ", 123456)", () -> CardAuthManager.authCard(sn, "123456"));
		show("synchronizeCard(" + sn + ", 123456, 654321)", () -> CardAuthManager.synchronizeCard(sn, "123456", "654321"));
		show("getSMSPassword(" + sn + ")", () -> CardAuthManager.getSMSPassword(sn, "", "13800000000"));
		show("delayChallengeValidity(" + sn + ")", () -> CardAuthManager.delayChallengeValidity(sn));
		if (args.length == 5) {
			final int mobileType = Integer.parseInt(args[3]);
			final int smsType = Integer.parseInt(args[4]);
			show("getNewMobileCard(" + mobileType + ")", () -> {
				NewMobileCard card = CardAuthManager.getNewMobileCard(mobileType);
				return "card " + card.getCardsn() + ", seed " + card.getSeed();
			});
			show("getNewSMSCard(" + smsType + ")", () -> "card " + CardAuthManager.getNewSMSCard(smsType));
		}
		show("getMonitorScalar(" + CardAuthManager.T_VERIFYPASSWORD_ALL + ")",
				() -> CardAuthManager.getMonitorScalar(CardAuthManager.T_VERIFYPASSWORD_ALL));
		System.exit(0);
	}
}
