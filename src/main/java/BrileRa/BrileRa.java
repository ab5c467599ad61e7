package BrileRa;

import go.Seq;

/**
 * Static-only entry point to the native core. The private constructor blocks instances, so every
 * use goes through the static members below.
 */
public abstract class BrileRa {
	/**
	 * The mode codes do not form a contiguous range. DirectMode is 100 while the others run from 0
	 * to 3, so they cannot serve as array indexes or be bounds-checked with a single maximum.
	 */
	public static final long BondingMode = (long) 1;
	public static final long DirectMode = (long) 100;
	public static final long FastSwitchingMode = (long) 3;
	public static final long GlobalMode = (long) 0;
	public static final long NetworkNum = (long) 16;
	public static final long RedundantMode = (long) 2;

	private BrileRa() {
	}

	/**
	 * This is empty on purpose. Calling it forces class initialization, which runs the static
	 * block below exactly once before any other use.
	 */
	public static void touch() {
	}

	static {
		// Seq is initialized first so that the bridge exists before _init crosses into native
		// code. Keep these two calls in this order.
		Seq.touch();
		// This runs once per class loader, as part of static initialization, and before any native
		// method here can be called.
		_init();
	}

	private static native void _init();

	public static native String activateDevice(String customConfig,
			long networkInterface, long direction);

	public static native void addProbeAddrs(String addr);

	public static native boolean addRule(SpeedModeRule rule);

	public static native void bindToInterface(long networkType, long ifIndex);

	public static native void clearAndroidNetwork();

	public static native boolean deleteRule(SpeedModeRule rule);

	public static native String drawinMultiRegister(String config,
			long port, AndroidCacheService androidCacheService, long platform,
			boolean test);

	public static native void exitProcess();

	public static native void gc();

	public static native AndroidNetworkService getAndroidNetworkService();

	public static native String getBuildtime();

	public static native String getConfig(String major, String minor,
			long platform, long os);

	public static native String getConnectionID();

	public static native String getGitVersion();

	public static native byte[] getMpMetricSummary(long durationMs);

	public static native boolean getMultipathCoreInstanceStatus();

	public static native byte[] getRules();

	public static native String getSdkVersion();

	public static native String getSlaConfig(String major, long platform,
			long os);

	public static native String getTunIp();

	public static native void gomaxprocs(long num);

	public static native void initLogService(LogService v, long bitmask);

	public static native void initMultipathService(MultipathService v);

	public static native void initNetworkService(AndroidNetworkService v);

	public static native void initOldStatService(StatService v, long keepaliveSec);

	public static native void initStatService(StatService v, long keepaliveSec);

	public static native void killN(long n);

	public static native String register(String config,
			long interfaceNumber, AndroidCacheService androidCacheService, long interval,
			boolean probeMode);

	public static native void sendMessage(String type, String token,
			String message);

	public static native void sendMpMetricAccEvent(
			MetricAccEvent acc);

	public static native void sendMpMetricPhyEvent(
			MetricPhyEvent phy);

	public static native void setAndroidNetwork(long fd, AndroidNetworkService androidNetworkService);

	public static native void setBuildtime(String v);

	public static native void setGitVersion(String v);

	public static native void setMetricConfig(long createInterval,
			String regex, boolean limitMode);

	public static native boolean setNetworkStatus(long netId, boolean up,
			String csId, String csRef);

	public static native void setSdkVersion(String v);

	public static native void setT2AccProbeAddr(String addr);

	public static native void setTunIp(String tunIp);

	public static native void startMpMetricService(AccNotifyService svc,
			long multipathLinks, String path);

	public static native void startMultipathCore(Profile profile,
			DebugProfile log);

	public static native void startSocks5Proxy(String splitHost,
			String host, String port);

	public static native void startTunDev(long mark, long tunFd, String tunGW);

	public static native void stopMpMetricService();

	public static native void stopMultipathCore();

	public static native void stopSocks5Proxy();

	public static native void stopTunDev();

	public static native void updateTCPDirect(boolean enable);

	public static native void updateUDPDirect(boolean enable);

	/**
	 * Java handle to a native-side object identified by refnum. Its methods call through to that
	 * object and run no Java code of their own.
	 */
	public static final class proxyAccNotifyService implements Seq.Proxy,
			AccNotifyService {
		/**
		 * Final, so a proxy stays bound to one native object for its whole life.
		 */
		private final int refnum;

		public proxyAccNotifyService(int refnum) {
			this.refnum = refnum;
			// Registers this proxy with Seq, which ties the native reference to the lifetime of
			// this Java object.
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		@Override
		public native void notifyBestProbeAddr(BestProbeAddrEvent addr);

		@Override
		public native void notifyDisableAcc(DisableAccEvent v);

		@Override
		public native void notifyEnableAcc(EnableAccEvent v);

		@Override
		public native void notifyMetricOutput(MetricOutput m);

		@Override
		public native void notifyStatus(long slaId, String status);
	}

	/**
	 * Same refnum handling as proxyAccNotifyService. The proxy classes below differ only in the
	 * methods they bridge.
	 */
	public static final class proxyAndroidCacheService implements Seq.Proxy,
			AndroidCacheService {
		private final int refnum;

		public proxyAndroidCacheService(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		@Override
		public native String getCache();

		@Override
		public native boolean setCache(String m);
	}

	public static final class proxyAndroidNetworkService implements
			Seq.Proxy, AndroidNetworkService {
		private final int refnum;

		public proxyAndroidNetworkService(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		@Override
		public native boolean bindNetwork(long mark, long fd);

		@Override
		public native boolean protect(long fd);
	}

	public static final class proxyLogService implements Seq.Proxy,
			LogService {
		private final int refnum;

		public proxyLogService(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		@Override
		public native void writeLog(String m);
	}

	public static final class proxyMultipathService implements
			Seq.Proxy, MultipathService {
		private final int refnum;

		public proxyMultipathService(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		@Override
		public native boolean status(long id, String name);
	}

	public static final class proxyStatService implements Seq.Proxy,
			StatService {
		private final int refnum;

		public proxyStatService(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		@Override
		public native void report(byte[] m);
	}

}
