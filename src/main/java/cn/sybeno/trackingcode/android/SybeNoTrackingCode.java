package cn.sybeno.trackingcode.android;

import android.app.Activity;
import android.content.Context;

/**
 * 
 * 
 * 
 *         该类提供渠道跟踪统计 。下面例子用户说明如下使用方法： SybeNoTrackingCode
 *         .onStart(context); .onStop(context); .onEvent(context, action, state,
 *         sid); 上面用法简洁, 更多用法，参加如下详解.
 * 
 */
public class SybeNoTrackingCode {

	/**
	 * 默认广告调度策略，即真实响应后，再请求下一次操作
	 */
	public static final int POLICY_REAL = 0;
	/**
	 * 自定义策略，用户需要自定义发送时调用，操作消息内容通过{@link #dispatch()}方法发起请求
	 */
	public static final int POLICY_CUSTOM = -1;

	/**
	 * 设置广告转化Key。
	 * 
	 * @param cid
	 *            广告转化Key。
	 */
	public static void setConversionId(String cid) {
		SybeNoLogic.getInstance().setConversionId(cid);
	}

	/**
	 * 设置广告跟踪Key。
	 * 
	 * @param hid
	 *            广告跟踪Key。
	 */
	public static void setMarketChannel(String hid) {
		SybeNoLogic.getInstance().setMarketChannel(hid);
	}

	/**
	 * 统计应用单个session的启动， 启动相关参数~会自动获取。 使用方法：可在具体的Activity可在
	 * 
	 * <pre>
	 * protected void onStart() {
	 * 	super.onStart();
	 * 	SybeNoTrackingCode.onStart(this);
	 * }
	 * </pre>
	 * 
	 * @param context
	 *            调用的activity实例
	 */
	public static void onStart(Context context) {
		if (context == null) return;
		if (!(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_START, null, null, null, null);
	}

	/**
	 * <pre>
	 * protected void onStop() {
	 * super.onStop();
	 * SybeNoTrackingCode.onStop(this);
	 * }
	 * </pre>
	 * 
	 * @param context
	 *            调用的activity实例
	 */
	public static void onStop(Context context) {
		if (context == null) return;
		if (!(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_STOP, null, null, null, null);
	}


	public static void onEvent(Context context, String key, String value) {
		if (context == null) return;
		if (!(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_EVENT, key, value, null, null);
	}


	public static void onEvent(Context context, String key, String value, String pcid) {
		if (context == null) return;
		if (!(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_EVENT, key, value, pcid, null);
	}

	public static void onEvent(Context context, String key, String value, String pcid, Number amount) {
		if (context == null) return;
		if (!(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_EVENT, key, value, pcid, amount);
	}

	static void onError(Context context) {
	}


	/**
	 * 设置SDK自发送策略。
	 * 
	 * @param policy
	 *            自定义发送时间间隔，单位秒。如果不想SDK自动调度
	 *            可以设置为自定义策略{@link #POLICY_CUSTOM}。SDK默认为实时策略
	 *            {@link #POLICY_REAL},当一个START请求成功后，发送下一个请
	 *            求.用户需要调用{@link #dispatch()}来发读请求
	 */
	public static void setDispatchPolicy(int policy) {
		SybeNoLogic.getInstance().setDispatchPolicy(policy, false);
	}

	/**
	 * 设置SDK发送广告策略。可以设置多少时间发送一次，以及是否在wifi环境下运行
	 * 
	 * @param policy
	 *            自定义发送时间间隔，单位秒。如果不想SDK自动调度
	 *            可以设置为自定义策略{@link #POLICY_CUSTOM}。SDK默认为实时策略
	 *            {@link #POLICY_REAL},当一个START请求成功后，发送下一个请
	 *            求.用户需要调用{@link #dispatch()}来发读请求.
	 * 
	 * @param onlyWifi
	 *            true， 仅wifi状态下发送；false，表示wifi与移动互联网状态都发送
	 */
	public static void setDispatchPolicy(int policy, boolean onlyWifi) {
		SybeNoLogic.getInstance().setDispatchPolicy(policy, onlyWifi);
	}

	/**
	 * 本策略类型为自定义策略。用户在需要发送广告是调用 使用方法：
	 * 
	 * <pre>
	 * <p>
	 * setDisPatchPolicy(-1);
	 * </p>
	 * dipatch();
	 * </pre>
	 */
	public static void dispatch() {
		SybeNoLogic.getInstance().dispatch();
	}

	/**
	 * 设置debug调试模式。
	 * 
	 * @param enabled
	 *            true，表示开启调试模式，打开SDK日志；false，表示SDK正常发送状态。
	 */
	public static void setDebugMode(boolean enabled) {
		SybeNoLogic.getInstance().setDebugMode(enabled);
	}

}
