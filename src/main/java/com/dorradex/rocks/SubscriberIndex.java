/*
 * Precomputed lookup table for EventBus. It maps each subscriber class to its handler methods,
 * their event types and thread modes, so EventBus can resolve subscribers from this index instead
 * of scanning classes. The table is filled once in the static initializer. getSubscriberInfo is a
 * plain map lookup on the exact class.
 */
package com.dorradex.rocks;

import com.dorradex.rocks.helper.AdEvents;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.BillingManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class SubscriberIndex implements SubscriberInfoIndex {

	/**
	 * Keyed by exact class, so a subclass of a listed class gets null from this index.
	 */
	private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

	static {
		// The true argument asks EventBus to also check superclasses. Each entry names the method,
		// the event type it accepts, and MAIN, meaning delivery on the Android main thread.
		register(new SimpleSubscriberInfo(com.dorradex.rocks.fragment.GameOverFragment.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onMessage", AdEvents.AdEvent.class, ThreadMode.MAIN),
		}));

		register(new SimpleSubscriberInfo(com.dorradex.rocks.fragment.OverviewFragment.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onMessage", AdEvents.AdEvent.class, ThreadMode.MAIN),
		}));

		register(new SimpleSubscriberInfo(com.dorradex.rocks.HomeActivity.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onBranchCallback", AppSetup.ReferralState.ReferralEvent.class, ThreadMode.MAIN),
		}));

		register(new SimpleSubscriberInfo(com.dorradex.rocks.CoreApplication.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("dispatchEvent", com.google.firebase.messaging.RemoteMessage.class, ThreadMode.MAIN),
		}));

		register(new SimpleSubscriberInfo(com.dorradex.rocks.RoundHistoryActivity.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onMessage", AdEvents.AdEvent.class, ThreadMode.MAIN),
		}));

		register(new SimpleSubscriberInfo(com.dorradex.rocks.fragment.GameFragment.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onMessage", AdEvents.AdEvent.class, ThreadMode.MAIN),
		}));

		// No thread mode is given here, so EventBus uses its default, POSTING, and delivers on
		// whatever thread posted the event.
		register(new SimpleSubscriberInfo(com.dorradex.rocks.IAPActivity.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onBoughtPremium", BillingManager.PurchaseEvent.class),
		}));

	}

	private static void register(SubscriberInfo info) {
		// put replaces any earlier entry for the same class, so the last registration wins.
		subscriberInfoMap.put(info.getSubscriberClass(), info);
	}

	@Override
	public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
		// Unlisted classes yield null.
		SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
		if (info != null) {
			return info;
		} else {
			return null;
		}
	}
}
