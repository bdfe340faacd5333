package com.obnomex.p4p;

import com.obnomex.p4p.inappmsg.InappMessage;
import com.obnomex.p4p.subscription.EditionDownload;
import com.obnomex.p4p.subscription.ProductGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

/**
 * Entitlement calls to the e-paper server.
 *
 * Protocol: every call is an HTTP POST of a JSON object (Content-Type application/json, UTF-8,
 * header User-Agent = AppConfig.getUserAgent(), HTTP basic auth AppConstants.AUTH_USER/AUTH_PASSWORD
 * as for the other server requests) to the URL named below. Every body also carries
 * "udid" (UserSession cache key) and "accountUid" (stored account uid, if any) unless the call sets
 * them itself. The answer is JSON whose keys equal the public field names of the result class;
 * dates are "yyyy-MM-dd HH:mm:ss". Any HTTP status other than 200, an unreadable answer or a
 * network error gives Response.success = false.
 *
 * URLs in parentheses are keys of the app's init JSON (MainData) unless said otherwise.
 * checkAppId(init key "getAppIdUrl")         {udid} → LoginResult {valid, resetFlag, reset, cancelled,
 *                                              lapsed, error, appIdRejected, accountUid, ssoState, appId}
 * confirmReset("setResetFlagUrl")              {accountUid, udid} → {} (ignored)
 * loadActiveSubscriptions("paymentsList")      {udid, accountUid} → [SubscriptionInfo {groupId, issueId (-1 none),
 *                                              productId, title, periods [{start, days}]}]
 * validatePurchase("paymentsBuyV2")            {productId, days, groupId, issueId, purchaseDate, transactionId,
 *                                              token, originalProductId, price, currency} → AboInfo {planName,
 *                                              startDate, endDate, renewalDate, description, type, daysLeft,
 *                                              pageCount, maxItems, active, autoRenew}; type "subscription" or
 *                                              "autoRenewal" marks a subscription (ConfigHolder)
 * checkAbo("jtsvAboServerUrl")                 {accountId, udid} → {active}
 * checkPurchase("resetAppIdUrl")               {appId, udid} → PurchaseResult {success, appId, accountChanged,
 *                                              accountUid, access [SubscriptionInfo]}
 * registerDevice("registerDeviceUrl")          {userName, udid} → {active}
 * checkReceipt(first of UserSession.getLanguageCodes: AppConfig apiUrl/assetsUrl by the group's country)
 *                                              {productId, sapId, sapNo, groupId, userId (one of UserSession.getUserIds)}
 *                                              → {success, text}
 * loadUpdateInfo(AppConfig baseUrl + "/pdf/api/trial")   {groupId, productId} → UpdateInfo {name, size (group id),
 *                                              lastModified (trial start), selected (trial granted)}
 * loadList(AppConfig baseUrl + "/pdf/api/voucher") {code} → [{code}]
 * loadInappMessages("inAppMessages")          {udid} → [InappMessage {id, type ("COUPON"|"HTML"|text), text, url, priority}]
 * confirmInappMessage("inAppMessagesConfirm")  {id, udid} → {} (ignored)
 * reportDownloads("downloadsReportUrl")        {udid, editions [...]} (EditionDownload.toJson) → {selected}
 */
public class ServerApi {

	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static Response<LoginResult> checkAppId(String url, String udid) {
		return call(url, LoginResult.class, null, "udid", udid);
	}

	public static Response<Object> confirmReset(String url, String accountUid, String udid) {
		return call(url, Object.class, null, "accountUid", accountUid, "udid", udid);
	}

	public static Response<List<SubscriptionInfo>> loadActiveSubscriptions(String url) {
		return call(url, Vector.class, SubscriptionInfo.class);
	}

	public static Response<AboInfo> validatePurchase(String productId, int days, int groupId, int issueId, Date purchaseDate,
			String transactionId, String url, String token, String originalProductId, String price, String currency) {
		return call(url, AboInfo.class, null, "productId", productId, "days", days, "groupId", groupId, "issueId", issueId,
				"purchaseDate", purchaseDate, "transactionId", transactionId, "token", token,
				"originalProductId", originalProductId, "price", price, "currency", currency);
	}

	public static Response<AboResult> checkAbo(String url, String accountId, String udid) {
		return call(url, AboResult.class, null, "accountId", accountId, "udid", udid);
	}

	public static Response<PurchaseResult> checkPurchase(String url, String appId, String udid) {
		return call(url, PurchaseResult.class, null, "appId", appId, "udid", udid);
	}

	public static Response<AccountStatus> registerDevice(String url, String userName, String udid) {
		return call(url, AccountStatus.class, null, "userName", userName, "udid", udid);
	}

	public static Response<StatusMessage> checkReceipt(String productId, String sapId, String sapNo, ProductGroup g, String userId) {
		return call(UserSession.getInstance().getLanguageCodes(g)[0], StatusMessage.class, null, "productId", productId, "sapId", sapId,
				"sapNo", sapNo, "groupId", g.getId(), "userId", userId);
	}

	public static Response<UpdateInfo> loadUpdateInfo(int groupId, String productId) {
		return call(AppConfig.instance.baseUrl + "/pdf/api/trial", UpdateInfo.class, null, "groupId", groupId, "productId", productId);
	}

	public static Response<Vector<ListItem>> loadList(String code) {
		return call(AppConfig.instance.baseUrl + "/pdf/api/voucher", Vector.class, ListItem.class, "code", code);
	}

	public static Response<NamedFlag> reportDownloads(String url, List<EditionDownload> list) {
		return call(url, NamedFlag.class, null, EditionDownload.toJson(UserSession.getInstance().getCacheKey(), AppConfig.instance.companyId, list));
	}

	public static Response<Vector<InappMessage>> loadInappMessages(String url) {
		return call(url, Vector.class, InappMessage.class);
	}

	public static Response<Object> confirmInappMessage(String url, String id) {
		return call(url, Object.class, null, "id", id);
	}

	public static UserParams getUserParams() {
		UserSession s = UserSession.getInstance();
		return new UserParams(s.getStoredAccountUid(), s.getStoredEmail(), s.getDisplayName(), s.getStoredEmail(),
				AppConfig.instance.appVersion, AppConfig.instance.getAppName());
	}

	/** "PrintAbo.<a>.<b>" → [a, b], else null. */
	public static String[] parsePrintAboId(String productId) {
		String[] p = productId == null ? null : productId.split("\\.", 3);
		return p != null && p.length == 3 && p[0].equals("PrintAbo") ? new String[] { p[1], p[2] } : null;
	}

	public static String buildReceiptId(String productId, String sapId, int id) {
		return "PrintAbo." + productId + "." + sapId;
	}

	@SuppressWarnings("unchecked")
	private static <T> Response<T> call(String url, Class<?> type, Class<?> elem, Object... params) {
		Response<T> r = new Response<T>();
		try {
			JSONObject body;
			if (params.length == 1) {
				body = (JSONObject) params[0];
			} else {
				body = new JSONObject();
				UserSession s = UserSession.getInstance();
				if (s != null) {
					body.put("udid", s.getCacheKey());
					body.put("accountUid", s.getStoredAccountUid());
				}
				for (int i = 0; i < params.length; i += 2) {
					Object v = params[i + 1];
					if (v instanceof Date) {
						synchronized (dateFormat) {
							v = dateFormat.format((Date) v);
						}
					}
					body.put((String) params[i], v);
				}
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			c.setRequestProperty("User-Agent", AppConfig.instance.getUserAgent());
			if (AppConstants.AUTH_USER != null) {
				c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
						(AppConstants.AUTH_USER + ":" + AppConstants.AUTH_PASSWORD).getBytes("UTF-8")));
			}
			String text;
			try {
				OutputStream out = c.getOutputStream();
				try {
					out.write(body.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				if (c.getResponseCode() != 200) {
					throw new IOException("HTTP " + c.getResponseCode());
				}
				Scanner sc = new Scanner(c.getInputStream(), "UTF-8");
				try {
					text = sc.useDelimiter("\\A").next();
				} finally {
					sc.close();
				}
			} finally {
				c.disconnect();
			}
			r.data = (T) (type == Object.class ? text : value(new JSONTokener(text).nextValue(), type, elem));
			if (r.data == null) {
				throw new IOException("empty answer");
			}
		} catch (Throwable t) {
			r.success = false;
			r.data = null;
			r.message = t.toString();
		}
		return r;
	}

	// Fills a result bean (public fields named like the JSON keys) or a list of beans.
	private static Object value(Object v, Class<?> c, Type elem) throws Exception {
		if (v == null || v == JSONObject.NULL) return null;
		if (c == String.class) return v.toString();
		if (c == int.class) return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
		if (c == boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
		if (c == Date.class) {
			synchronized (dateFormat) {
				return dateFormat.parse(v.toString());
			}
		}
		if (List.class.isAssignableFrom(c)) {
			JSONArray a = (JSONArray) v;
			Vector<Object> list = new Vector<Object>();
			for (int i = 0; i < a.length(); i++) list.add(value(a.get(i), (Class<?>) elem, null));
			return list;
		}
		JSONObject o = (JSONObject) v;
		Object bean = c.newInstance();
		for (Field f : c.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && o.has(f.getName())) {
				Type g = f.getGenericType();
				f.set(bean, value(o.get(f.getName()), f.getType(),
						g instanceof ParameterizedType ? ((ParameterizedType) g).getActualTypeArguments()[0] : null));
			}
		}
		return bean;
	}
}
