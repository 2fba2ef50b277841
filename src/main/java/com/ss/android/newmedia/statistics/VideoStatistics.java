/*
 * Builds one JSON record per playback segment and sends it on flush(). The record holds the
 * lt/vt/et/pt/at/st timestamps, the buffer count, the URL, the network type and nested error
 * details. Player callbacks and lifecycle calls (startNewVideo, restartWithUrl, finishPlay,
 * markLoadResult, reportApiError) write into the current record, and flush() hands it to a
 * background SendStatisticsTask. That task may add client IP, local DNS, server IP and a
 * reachability result, then logs it through AppLog as "video_playq". After flush the record is
 * null and writes are dropped until initStatistics creates a new one, while static
 * clientIp/localDnsIp are shared by all instances and tasks.
 */
package com.ss.android.newmedia.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.BackgroundTask;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects playback timing and error information for one video and reports it through AppLog on flush().
 */
public class VideoStatistics
{
	private static final String TAG = "VideoStatistics";
	
	/**
	 * lt and vt do not coexist: markFirstFrame removes lt, and the load-end helpers write lt only
	 * while vt is absent, otherwise et.
	 */
	public static final String KEY_LOAD_START_TIME = "lt";      //加载结束时间（首帧未出现）
	public static final String KEY_FIRST_FRAME_TIME = "vt";     //首帧渲染时间
	public static final String KEY_ERROR_TIME = "et";			//结束时间（首帧已出现）
	public static final String KEY_PLAY_TIME = "pt";			//播放时间
	public static final String KEY_ACCESS_TIME = "at";			//访问时间
	public static final String KEY_API_ERROR = "api_error";		//向服务器请求的错误信息
	public static final String KEY_ERROR_TYPE = "errt";         //错误类型
	public static final String KEY_PLAY_START_TIME = "st";      //开始播放时间
	public static final String KEY_BUFFER_COUNT = "bc";         //缓存次数
	
	/**
	 * Values written under errt by mapErrorCode; SendStatisticsTask's probe writes 1, 2 or
	 * UNKNOWN_ERROR under the same key.
	 */
	private static class ErrorType
	{
		public static final int PROTOCOL_UNSUPPORT      =   2001;
		public static final int FORMAT_NOT_SUPPORT      =   2002;
		public static final int CANNOT_ACCESS           =   2003;
		public static final int DNS_CANNOT_RESOLVED     =   2004;
		public static final int DECODE_HEADER_FAILED    =   2005;
		public static final int CONNECTION_RESET        =   2006;
		public static final int SERVER_DIED             =   2007;
		public static final int INVALID_PALYLIST        =   2008;
		public static final int CANNOT_ACCESS_HOST      =   2009;
		public static final int INVALID_PARAMS          =   2010;
		public static final int PROTOCOL_ERROR          =   2011;
		public static final int CANNOT_CONNECT_SERVER   =   2012;
		public static final int UNKNOWN_ERROR           =   1000;
	}
	
	/**
	 * Stored as ex.error.video_error_what by reportStateError through putError.
	 */
	private static final String KEY_VIDEO_ERROR = "video_error_what";		//播放器内部错误信息
	
	private String currentUrl;
	private Context context;
	private BaseAppData settings;
	/**
	 * Chooses which callback stamps the first frame: below API 17 onPrepared does it, otherwise
	 * rendering start or the first buffering end.
	 */
	private boolean isApi17 = false;
	
	//监听网络切换
	private ConnectivityReceiver connectivityReceiver;
	
	//存放一段视频的播放信息，遇到新的视频或切换清晰度时就flush
	private JSONObject eventJson;
	
	//本段视频缓冲次数
	private int bufferCount = 0;
	/**
	 * Passed to SendStatisticsTask as shouldProbe; cleared by setUrl with a valid URL and by
	 * flush.
	 */
	private boolean networkError = false; 			//是否网络超时

	//注册后收到的第一次广播不触发DNS刷新
	private boolean receiverArmed = false;
	
	//缓存的客户端外网IP和本地DNS
	private static String clientIp;
	/**
	 * Static and written from background tasks; while empty, SendStatisticsTask fetches both IPs
	 * before sending.
	 */
	private static String localDnsIp;
	
	/**
	 * Keeps the application context, which is the one used for receiver registration and handed to
	 * each SendStatisticsTask.
	 */
	public VideoStatistics(Context context, String version)
	{
		this.settings = BaseAppData.getInstance();
		this.context = context.getApplicationContext();
		initStatistics(version);

		isApi17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	/**
	 * 初始化播放信息
	 * @param version
	 */
	public void initStatistics(String version)
	{
		// Replaces any current record outright, so call flush first if the old one must be
		// reported.
		eventJson = new JSONObject();
		putString("sv", "1.0");		//目前json没有版本，需要手动加上以便以后升级
		putString("v", version);	//客户端版本
		putString("n", NetworkUtils.getNetworkAccessType(context));
		putString("m", NetworkUtils.getNetworkOperatorName(context));

		// Registers only when flag bit 0x1 is set; flush() is the matching unregister for each
		// record.
		registerConnectivityReceiver();
	}
	
	public void setUrl(String url)
	{
		// An invalid URL or a flushed (null) record leaves currentUrl and networkError untouched.
		if(ErrorHelper.isValidUrl(url) && eventJson != null)
		{
			networkError = false;
			currentUrl = url;
			putString("vu", url);
		}
	}
	
	public void onNetworkTimeout()
	{
		//发生请求超时，记录网络错误
		networkError = true;
		// The flag is set even when the record is null, so the probe still runs at the next flush
		// of a new record.
		addExtra(eventJson, "network_error", "timeout");
	}
	
	/**
	 * 播放准备好，此时还没取到第一帧
	 */
	public void onPrepared()
	{
		// Without the API 17 rendering-start callback, prepared time is recorded as the
		// first-frame time.
		if(!isApi17)
		{
			markFirstFrame();
		}
	}
	
	/**
	 * 处理播放器的info回调：统计缓冲次数，标记首帧
	 * @param what
	 * @param extra
	 */
	public void onPlayerInfo(int what, int extra)
	{
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			// Counted before and after the first frame; it is stored as bc only when above 0, and
			// above 0 it also enables the DNS and server-IP lookups.
			bufferCount ++;
		}
		else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
		{
			// Marks vt only once here; the hasField check keeps a buffering end after rendering
			// start from moving vt.
			if(isApi17 && !hasField(KEY_FIRST_FRAME_TIME))
			{
				markFirstFrame();
			}
		}
		else if (isApi17 && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) //API>=17才能收到渲染第一帧的回调
		{
			// Overwrites any vt written earlier by a buffering end.
			markFirstFrame();
		}
	}
	
	public void reportStateError(int what)
	{
		// For what=3 this stores ex.error.video_error_what = "video state error: 3".
		String strError = "video state error: " + what;
		putError(KEY_VIDEO_ERROR, strError);
	}
	
	//接口数据出错时上报
	public void reportApiError(String url,
							   String videoModel,
							   String helperVideoInfo,
							   String apiDataError1,
							   String apiDataError2)
	{
		// Closes the load timing first so the flushed record carries lt or et.
		markLoadingEnd();
		if(!StringUtils.isEmpty(url))
		{
			// Each non-empty argument lands under ex.api_error: url as url, videoModel as error1,
			// helperVideoInfo as error2, the data errors as data_error1/2.
			addNestedExtra(eventJson, KEY_API_ERROR, "url", url);
		}
		if(!StringUtils.isEmpty(videoModel))
		{
			addNestedExtra(eventJson, KEY_API_ERROR, "error1", videoModel);
		}
		if(!StringUtils.isEmpty(helperVideoInfo))
		{
        	addNestedExtra(eventJson, KEY_API_ERROR, "error2", helperVideoInfo);
		}
		if(!StringUtils.isEmpty(apiDataError1))
		{
			addNestedExtra(eventJson, KEY_API_ERROR, "data_error1", apiDataError1);
		}
		if(!StringUtils.isEmpty(apiDataError2))
		{
			addNestedExtra(eventJson, KEY_API_ERROR, "data_error2", apiDataError2);
		}
		// After this flush the record is null, so later marks are dropped until initStatistics
		// runs again.
		flush();  //出现异常，log直接发到服务器程序，不会等用户暂停、退出，record置空
	}

	/**
	 * 清除以前的记录
	 * @param version
	 */
	public void restartWithUrl(String version, String url)
	{
		long playTime = 0;
		if(eventJson != null)
		{
			// Read before flush because flush discards the record; optLong yields 0 when pt is
			// missing.
			playTime = eventJson.optLong(KEY_PLAY_TIME);
		}
		markLoadingEnd();
		flush();  //出现异常，log直接发到服务器程序，不会等用户暂停、退出，record置空
		// -1 marks a fresh record with no buffering yet; the first BUFFERING_START takes it to 0,
		// and bc is stored only once it is above 0.
		bufferCount = -1;
		eventJson = null;
		// Reset before initStatistics registers the receiver, so the first broadcast after
		// registration only arms it.
		receiverArmed = false;
		initStatistics(version);
		setUrl(url);
		// A retry stamps pt rather than st.
		markPlayStart();  //没有marktime("st")
		if(eventJson != null && playTime > 0)
		{
			// The earlier attempt's pt timestamp is carried into ex.retry_pt of the new record.
			addExtra(eventJson, "retry_pt", playTime);
		}
	}

	//上报当前视频的记录，并开始记录新的地址
	public void startNewVideo(String version, String url)
	{
		// Same lt-or-et choice as markLoadingEnd: before the first frame the end goes to lt, after
		// it to et.
		String field = KEY_LOAD_START_TIME;
		if(hasField(KEY_FIRST_FRAME_TIME))
		{
			field = KEY_ERROR_TIME;
		}
		markTime(field);

		// bc is written only for segments that showed a frame, ended, and buffered at least once.
		if(hasField(KEY_FIRST_FRAME_TIME) &&
				hasField(KEY_ERROR_TIME) &&
				bufferCount > 0)
		{
			putLongValue(KEY_BUFFER_COUNT, bufferCount);
		}

		flush();
		bufferCount = -1; //此处为了区分&bufferCount=0
		eventJson = null;
		receiverArmed = false;
		initStatistics(version);
		// st is stamped before setUrl; with an invalid URL currentUrl stays null after flush
		// cleared it.
		markTime(KEY_PLAY_START_TIME);
		setUrl(url);
	}

	/**
	 * 标记当前加载资源进度的时间
	 * @param field
	 */
	public void markTime(String field)
	{
		// Goes through putLongValue, so nothing is written when the record is null.
		putLongValue(field, System.currentTimeMillis());
	}

	/**
	 * 标记加载结束的时间：首帧未出现记lt，否则记et
	 */
	public void markLoadingEnd()
	{
		if(!hasField(KEY_FIRST_FRAME_TIME))
		{
			markTime(KEY_LOAD_START_TIME);
		}
		else
		{
			markTime(KEY_ERROR_TIME);
		}
	}

	/**
	 * 标记首帧出现的时间，并清除之前的lt记录
	 */
	public void markFirstFrame()
	{
		if(hasField(KEY_LOAD_START_TIME))
		{
			// Drops a load-end stamp taken before the frame appeared, keeping lt and vt apart.
			removeKey(KEY_LOAD_START_TIME);
		}
		markTime(KEY_FIRST_FRAME_TIME); //第一帧出现
	}

	/**
	 * 标记访问的时间
	 */
	public void markAccessTime()
	{
		markTime(KEY_ACCESS_TIME);
	}

	/**
	 * 标记开始播放网络视频的时间
	 */
	public void markPlayStart()
	{
		markTime(KEY_PLAY_TIME); //开始播放
	}
	
	/**
	 * 记录播放界面有没有正确出来，然后上报
	 * @param success
	 */
	public void markLoadResult(boolean success)
	{
		// On failure, et is stamped after a first frame; before it lt is stamped only if absent,
		// so the earliest lt is kept. Success just flushes.
		if(!success)
		{
			if(hasField(KEY_FIRST_FRAME_TIME))
			{
				markTime(KEY_ERROR_TIME);
			}
			else if(!hasField(KEY_LOAD_START_TIME))
			{
				markTime(KEY_LOAD_START_TIME);
			}
		}
		flush();
	}
	
	/**
	 * 用户是否正确的退出此次播放
	 * @param done 是否正常播放完毕，或是主动退出
	 */
	public void finishPlay(boolean done)
	{
		if(hasField(KEY_FIRST_FRAME_TIME))
		{
			markTime(KEY_ERROR_TIME);
		}
		else
		{
			// vt is absent in this branch, so markLoadingEnd stamps lt.
			markLoadingEnd();//首帧未出来时播放结束或主动退出
		}

		//传给服务器程序
		if(hasField(KEY_FIRST_FRAME_TIME) &&
				hasField(KEY_ERROR_TIME) &&
				bufferCount > 0)
		{
			putLongValue(KEY_BUFFER_COUNT, bufferCount);
		}
		
		flush();
	}
	
	public void putLongValue(String key, long value)
	{
		// Negative values are rejected, so the -1 buffer count never reaches the record.
		if(StringUtils.isEmpty(key) || value < 0 || eventJson == null)
		{
			return;
		}
		try
		{
			eventJson.put(key, value);
		}
		catch (JSONException exception)
		{
			exception.printStackTrace();
		}
	}
	
	public void putString(String key, String value)
	{
		// Only null is rejected; an empty string value is stored.
		if(StringUtils.isEmpty(key) || value == null || eventJson == null)
		{
			return;
		}
		try
		{
			eventJson.put(key, value);
		}
		catch (JSONException exception)
		{
			exception.printStackTrace();
		}
	}

	private void removeKey(String key)
	{
		if(StringUtils.isEmpty(key) ||  eventJson == null) return;
		try
		{
			eventJson.remove(key);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * 为播放状态的错误加一个value
	 * @param key
	 * @param value
	 */
	public void putError(String key, Object value)
	{
		try
		{
			// Puts the value under ex.error.<key>; a null record makes addNestedExtra return
			// without writing.
			addNestedExtra(eventJson, "error", key, value);
		}
		catch  (Exception exception){}
	}

	/**
	 * 判断字段是否记录
	 * @param field
	 * @return
	 */
	public boolean hasField(String field)
	{
		if(eventJson == null || StringUtils.isEmpty(field))
			return false;
		return eventJson.has(field);
	}

	/**
	 * 存储在播放状态的错误类型
	 * @param errorType
	 */
	public void putErrorType(int errorType)
	{
		if(eventJson == null)
		{
			return;
		}
		try
		{
			// Stores the given value as-is, without the mapping done by mapErrorCode.
			eventJson.put(KEY_ERROR_TYPE, errorType);
		}
		catch (Exception e){}
	}

	public void mapErrorCode(int errorCode)
	{
		// Codes not listed fall to UNKNOWN_ERROR; for example -1004 becomes CANNOT_ACCESS (2003)
		// and 48 becomes PROTOCOL_ERROR (2011).
		int errorType = ErrorType.UNKNOWN_ERROR;
		switch (errorCode)
		{
			case -3648:
				errorType = ErrorType.SERVER_DIED;
				break;
			case -1106:
				errorType = ErrorType.INVALID_PALYLIST;
				break;
			case -1011:
				errorType = ErrorType.DNS_CANNOT_RESOLVED;
				break;
			case -1008:
				errorType = ErrorType.CANNOT_ACCESS_HOST;
				break;
			case -1007:
				errorType = ErrorType.CANNOT_CONNECT_SERVER;
				break;
			case -1004:
				errorType = ErrorType.CANNOT_ACCESS;
				break;
			case -110:
				errorType = ErrorType.CONNECTION_RESET;
				break;
			case -101:
				errorType = ErrorType.DECODE_HEADER_FAILED;
				break;
			case -38:
				errorType = ErrorType.PROTOCOL_UNSUPPORT;
				break;
			case -19:
				errorType = ErrorType.FORMAT_NOT_SUPPORT;
				break;
			case -1:
				errorType = ErrorType.INVALID_PARAMS;
				break;
			case 48:
				errorType = ErrorType.PROTOCOL_ERROR;
				break;
			default:
				errorType = ErrorType.UNKNOWN_ERROR;
				break;
		}


		// The mapping is computed even when the record is null and is then discarded.
		if(eventJson == null)
		{
			return;
		}
		try
		{
			eventJson.put(KEY_ERROR_TYPE, errorType);
		}
		catch (Exception e){}
	}

	/**
	 * 向eventJson统计一个扩展的变量
	 * @param key
	 * @param value
	 */
	public static void addExtra(JSONObject eventJson, String key, Object value)
	{
		// Creates the ex object on first use; if ex holds a non-object, getJSONObject throws and
		// the JSONException is printed.
		if(eventJson == null || StringUtils.isEmpty(key))
		{
			return;
		}
		try
		{
			JSONObject extra = null;
			if(eventJson.has("ex"))
			{
				extra = eventJson.getJSONObject("ex");
			}
			if(extra == null)
			{
				extra = new JSONObject();
				eventJson.put("ex", extra);
			}
			extra.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes two levels deep, e.g. (json, "error", "DNS_ERR", "ERR:5") gives
	 * {"ex":{"error":{"DNS_ERR":"ERR:5"}}}, keeping sibling keys already there.
	 */
	public static void addNestedExtra(JSONObject eventJson, String parentKey, String childKey, Object value)
	{
		if(eventJson == null || StringUtils.isEmpty(parentKey) || StringUtils.isEmpty(childKey))
		{
			return;
		}
		try
		{
			JSONObject extra = null;
			if(eventJson.has("ex"))
			{
				extra = eventJson.getJSONObject("ex");
			}
			if(extra == null)
			{
				extra = new JSONObject();
				eventJson.put("ex", extra);
			}
			JSONObject childExtra = null;
			if(extra.has(parentKey))
			{
				childExtra = extra.getJSONObject(parentKey);
			}
			if(childExtra == null)
			{
				childExtra = new JSONObject();
				extra.put(parentKey, childExtra);
			}
			childExtra.put(childKey, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void registerConnectivityReceiver()
	{
		Logger.d(TAG, "registerConnectivityReceiver");
		// For a flag of 5 (binary 101) bit 0x1 is set and the receiver registers; for 2 it does
		// not.
		boolean enable = (settings.getVideoStatisticsFlag() & 0x1) > 0;//最后一位确定是否获取DNS
		if(!enable)
		{
			return;
		}
		if (connectivityReceiver == null)
		{
			connectivityReceiver = new ConnectivityReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectivityReceiver, filter);
	}
	
	private void unregisterConnectivityReceiver()
	{
		Logger.d(TAG, "unregisterConnectivityReceiver");
		if(connectivityReceiver != null)
		{
			context.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	public void flush()
	{
		// Unregisters even when there is no record to send.
		unregisterConnectivityReceiver();
		if(eventJson == null) return;

		// The task gets the record object itself; after the next lines this instance no longer
		// writes to it.
		new SendStatisticsTask(context, eventJson, currentUrl, bufferCount, networkError).start();

		networkError = false;
		eventJson = null;
		// Reset to 0 here; startNewVideo and restartWithUrl then set -1 for the new record.
		bufferCount = 0;
		currentUrl = null;
	}

	private class ConnectivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The first broadcast after registration only arms the receiver; later connectivity
			// changes start a DnsFetchTask.
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && receiverArmed)
			{
				//网络切换后重新获取DNS
				DnsFetchTask task = new DnsFetchTask();
				task.start();
			}
			receiverArmed = true;
		}
	}

	/**
	 * Fills result[0] with the client IP, result[1] with the local DNS and result[2] with an error
	 * text, and needs an array of at least 3. It tries the JSON endpoint first and falls back to a
	 * chain of three pages.
	 */
	public static void fetchDnsIp(String result[])
	{
		if(result == null || result.length < 3) return;

		fetchClientAndLocalDns(result);

		//上边那个服务器取不到时，改从另一个诊断页面获取
		if(TextUtils.isEmpty(result[0]) || TextUtils.isEmpty(result[1]))
		{
			String linkNew1 = Constants.url("/Index/Diag");
			try
			{
				//第二个请求中的url，在第一个请求的返回内容中
				String bodyNew1 = NetworkUtils.executeGet(1024 * 200,	linkNew1, false, false);
				if(StringUtils.isEmpty(bodyNew1)) return;
				int iframePos = bodyNew1.indexOf("<iframe");
				int begin = bodyNew1.indexOf("\"", iframePos) + 1;
				int end = bodyNew1.indexOf("\"", begin);
				String linkNew2 = bodyNew1.substring(begin, end);
				if(!ErrorHelper.isValidUrl(linkNew2)) return;

				//第三个请求中的url，在第二个请求的返回内容中
				String bodyNew2 = NetworkUtils.executeGet(1024 * 200,	linkNew2, false, false);
				if(StringUtils.isEmpty(bodyNew2)) return;
				iframePos = bodyNew2.indexOf("<iframe");
				begin = bodyNew2.indexOf("\"", iframePos) + 1;
				end = bodyNew2.indexOf("\"", begin);
				String linkNew3 = bodyNew2.substring(begin, end);
				if(!ErrorHelper.isValidUrl(linkNew3)) return;

				//第三个请求的网页内容中包含clientIP和localDNS
				String bodyNew3 = NetworkUtils.executeGet(1024 * 200,	linkNew3, false, false);
				if(StringUtils.isEmpty(bodyNew3)) return;

				Matcher matcher = findIpAddress(bodyNew3);
				if(matcher == null) return;

				// The first address found in the page goes to result[0] and the second to
				// result[1], so their order in the page decides which is which.
				if(matcher.find())
				{
					String matchResult = matcher.group();
					result[0] = matchResult;
				}

				if(matcher.find())
				{
					String matchResult = matcher.group();
					result[1] = matchResult;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logger.e(TAG, "error fetch DNSIP : " +  e.toString());
				int errCode = AppLog.getErrorCode(e, null);
				// Only positive codes are recorded, as "ERR:<code>".
				if(errCode > 0)
				{
					result[2] = "ERR:" + errCode;
				}
			}
		}
	}

	//====================================================================================
	//=============================private tool methods===================================
	//====================================================================================
	private static Matcher findIpAddress(String input)
	{
		if(StringUtils.isEmpty(input))
		{
			return null;
		}
		String ipPattern = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
		Pattern pattern = Pattern.compile(ipPattern);
		if(pattern == null)
		{
			return null;
		}
		return pattern.matcher(input);
	}

	/**
	 * 从dns服务端获取localDNS和clientIP。
	 */
	private static void fetchClientAndLocalDns(String[] result)
	{
		// Writes result[0] and result[1] only; optString gives "" for a missing key, which makes
		// fetchDnsIp take its fallback.
		if(result != null && result.length >= 2)
		{
			try
			{
				String url = Constants.url("/getlocaldns");
				String body = NetworkUtils.executeGet(1024 * 200,	url, false, false);
				if(TextUtils.isEmpty(body)) return;
				JSONObject json = new JSONObject(body);
				if(json == null) return;
				result[0] = json.optString("ClientIP");
				result[1] = json.optString("LocalDnsIP");
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Fills result[0] with a server IP taken from the redirect Location (GET) or the Fw-Via header
	 * (HEAD). result[1] gets the URL to report and result[2] an error text, so the array needs at
	 * least 3 slots.
	 */
	private static void fetchServerIp(String link, String result[])
	{
		if(!ErrorHelper.isValidUrl(link))
		{
			return;
		}
		HttpURLConnection conn = null;
		String clientIp = "";
		String currentUrl = link;
		int ipError = - 1;
		try
		{
			conn = (HttpURLConnection) new URL(link).openConnection();
			// Redirects are not followed so the first response's Location header can be read.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(5000);
			boolean isV2 = (BaseAppData.getInstance().getVideoStatisticsFlag() & 0x4) > 0;
			// The HEAD/Fw-Via path is used only when flag bit 0x4 is set and the link contains
			// this host string; all other cases use GET.
			boolean isDomain = link.contains("v2.video-cdn.example");
			if(!isV2 || !isDomain)
			{
				Logger.d(TAG, "Get SI by GET");
				conn.setRequestMethod("GET");
				conn.connect();
				//将可能的location保存下来，以后用
				link = conn.getHeaderField("location");

				Matcher matcher = findIpAddress(link);
				if(matcher != null && matcher.find())
				{
					String matchResult = matcher.group();
					clientIp = matchResult;
				}
			}
			else //Read from Fw-Via
			{
				Logger.d(TAG, "Get SI by HEAD");
				conn.setRequestMethod("HEAD");
				conn.connect();
				String fwVia = conn.getHeaderField("Fw-Via");

				if(!StringUtils.isEmpty(fwVia))
				{
					Matcher matcher = VideoStatistics.findIpAddress(fwVia);
					if( matcher != null && matcher.find())
					{
						String matchResult = matcher.group();
						clientIp = matchResult;					//取Fw-Via中的IP部分
					}
				}
			}
			currentUrl = link;
			conn.disconnect();
			// -1 means no error; only positive codes reach result[2].
			ipError = -1;
		}
		catch (MalformedURLException exception)
		{
			exception.printStackTrace();
			ipError = AppLog.getErrorCode(exception, null);
		}
		catch (ProtocolException exception)
		{
			exception.printStackTrace();
			ipError = AppLog.getErrorCode(exception, null);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			ipError = AppLog.getErrorCode(exception, null);
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		//如果ip抓取失败，则使用当前的vu
		result[0] = clientIp;
		result[1] = currentUrl;

		if(ipError > 0)
		{
			result[2] = "ERR:" + ipError;
		}
	}
	
	/**
	 * Owns one flushed record and runs in the background. It adds DNS data, server IP and a probe
	 * result when their flags and conditions hold, then logs the record.
	 */
	public static class SendStatisticsTask extends BackgroundTask
	{
		private String url;
		private Context context;
		private JSONObject json;
		private int bufferCount;
		private boolean shouldProbe = false;
		
		public SendStatisticsTask(Context context, JSONObject json, String url, int bufferCount, boolean shouldProbe)
		{
			this.context = context;
			this.json = json;
			this.url = url;
			this.bufferCount = bufferCount;
			this.shouldProbe = shouldProbe;
		}

		private boolean hasField(String field)
		{
			if(json == null || StringUtils.isEmpty(field))
			{
				return false;
			}
			return json.has(field);
		}

		@Override
		public void run()
		{
			boolean getDns = false;
			// With bit 0x1 set, lookups run for segments that buffered or ended before a first
			// frame; e.g. bufferCount -1 with vt present gives false.
			getDns = (BaseAppData.getInstance().getVideoStatisticsFlag() & 0x1) > 0 &&
					(bufferCount > 0 ||
							hasField(KEY_LOAD_START_TIME));//End of Loading
			
			String[] ips = new String[3];
			// While a cached local DNS exists it is reused instead of fetched; DnsFetchTask
			// replaces it after network changes.
			if(getDns && (TextUtils.isEmpty(localDnsIp))) //only when it is NONE
			{
				Logger.d(TAG, "fetchDNSIP");
				fetchDnsIp(ips);
				// The statics are overwritten even with empty results, so a failed fetch leaves
				// the cache empty and the next task tries again.
				clientIp = ips[0];
				localDnsIp = ips[1];
				try
				{
					if(json != null && !StringUtils.isEmpty(ips[2]))
					{
						addNestedExtra(json, "error", "DNS_ERR", ips[2]);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "error when fetch DNSIP : "+e.toString());
				}
			}
			
			try
			{
				// Cached values are attached even when no fetch ran in this task.
				if(json != null && !StringUtils.isEmpty(clientIp))
				{
					json.put("ip", clientIp);
				}
				if(json != null && !StringUtils.isEmpty(localDnsIp))
				{
					json.put("dns", localDnsIp);
				}
			}
			catch (Exception e) {}
			
			boolean getSi = false;
			try
			{
				boolean enable = (BaseAppData.getInstance().getVideoStatisticsFlag() & 0x2) > 0;
				// Bit 0x2 gates the server-IP lookup under the same buffering or lt condition as
				// the DNS lookup.
				getSi = enable && (bufferCount > 0 || hasField(KEY_LOAD_START_TIME));

				//获取缓冲服务器
				if(getSi)
				{
					Logger.d(TAG, "fetch ServerIP");
					String[] siLinks = new String[3];
					fetchServerIp(url, siLinks);
					if(json != null && !StringUtils.isEmpty(siLinks[0]))
					{
						json.put("si", siLinks[0]);
					}
					if(json != null && !StringUtils.isEmpty(siLinks[1]))
					{
						// vu becomes the redirect target, or the original link when no redirect
						// was read.
						json.put("vu", siLinks[1]);//更新视频地址
					}
					if(json != null && !StringUtils.isEmpty(siLinks[2]))
					{
						addNestedExtra(json, "error", "SIP_ERR", siLinks[2]);
					}
				}
			}
			catch (Exception e){}
			
			//测试视频源是否可以访问
			if(shouldProbe && BaseAppData.getInstance().isVideoDiagnosisEnabled())
			{
				int errorType = ErrorType.UNKNOWN_ERROR;
				try
				{
					Uri uri = Uri.parse(url);
					String host = null;
					if(uri != null)
					{
						host = uri.getHost();
					}
					if(!StringUtils.isEmpty(host))
					{
						// A resolution failure throws, and the catch below sets errorType to 1.
						InetAddress.getByName(host);
					}
				}
				catch (Exception e)
				{
					errorType = 1; //dns解析失败
				}
				//dns解析没问题
				if(errorType != 1)
				{
					HttpURLConnection connection = null;
					try
					{
						connection = (HttpURLConnection)new URL(url).openConnection();
						connection.setRequestMethod("HEAD");
						connection.connect();
						int resCode = connection.getResponseCode();
						if(resCode != HttpURLConnection.HTTP_OK)
						{
							errorType = 2; //视频源不可访问
						}
					}
					catch (Exception e)
					{
						errorType = 2;
					}
					finally
					{
						if(connection != null)
						{
							connection.disconnect();
						}
					}
				}
				try
				{
					json.put(KEY_ERROR_TYPE, errorType);
				}
				catch (JSONException e)
				{};
			}
			
			// Logs each top-level key as key:value; the nested ex object prints as its JSON text.
			logJson(json);
			if(json != null)
			{
				AppLog.logEvent(context, "video_playq", json);
			}
		} //end of run
	} //end of sendStatisticsTask

	/**
	 * Refreshes the static clientIp/localDnsIp cache after a connectivity change; the error slot
	 * ips[2] is not used.
	 */
	public static class DnsFetchTask extends BackgroundTask
	{
		@Override
		public void run()
		{
			Logger.d(TAG, "parse new DNSIP");
			String ips[] = new String[3];
			fetchDnsIp(ips);
			clientIp = ips[0];
			localDnsIp = ips[1];
			//haven't examine ips[2]
		}
	}

	/**
	 * Builds one "key:value" line per top-level key; any exception while reading drops the whole
	 * log.
	 */
	private static void logJson(JSONObject json)
	{
		if(json != null)
		{
			Iterator iterator = json.keys();
			StringBuffer log = new StringBuffer();
			try
			{
				while(iterator.hasNext())
				{
					String key = (String) iterator.next();
					if(key != null)
					{
						log.append(key).append(':')
							.append(json.get(key)).append("\n");
					}
				}
			}
			catch (Exception exception)
			{
				log = null;
			}
			if(log != null)
			{
				Logger.d(TAG, "video statistics: \n" + log.toString());
			}
		}
	}
} //end of videoStatistics
