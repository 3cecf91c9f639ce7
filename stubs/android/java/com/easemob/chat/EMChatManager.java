package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the IM SDK's chat manager: IM accounts and login on the IM server, conversations
 * kept in memory, messages sent through the server. While logged in a background thread polls the
 * server; each message that arrives is stored in its conversation (a CMD message is not), announced
 * by broadcast (new-message: extras msgid, from; CMD: extras msgid, from, message) and handed to
 * the registered listeners.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final String PREFS = "im_session";
	private static final long POLL_MS = 500;

	private Context context;
	private volatile String user;
	private volatile String token;
	private volatile Thread poller;
	/**
	 * Conversations live only in memory here, and stopSession empties them on every login, logout
	 * and init. The real SDK keeps chat history in its local database across restarts. So
	 * loadAllConversations does nothing here, while the real SDK's loads the saved conversations
	 * from that database.
	 */
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "im-send");
			t.setDaemon(true);
			return t;
		}
	});

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Called by EMChat.init: starts afresh, resuming the session saved by the last login. */
	void init(Context context) {
		this.context = context.getApplicationContext();
		stopSession();
		listeners.clear();
		SharedPreferences sp = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString("token", null) != null) {
			user = sp.getString("user", null);
			token = sp.getString("token", null);
			startPolling();
		}
	}

	String token() {
		return token;
	}

	public String getCurrentUser() {
		return user;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		ImHttp.post("user/create", "user", username, "password", password);
	}

	/** Checks the password on the IM server on a background thread, then calls back there. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject o = (JSONObject) ImHttp.post("user/login", "user", username, "password", password);
					stopSession();
					user = username;
					token = o.getString("token");
					EMGroupManager.getInstance().loaded(o.getJSONArray("groups"));
					EMContactManager.getInstance().loaded(o.getJSONArray("contacts"));
					if (context != null) {
						context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", user)
								.putString("token", token).commit();
					}
					startPolling();
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
					return;
				}
				callback.onSuccess();
			}
		}, "im-login").start();
	}

	public void logout(EMCallBack callback) {
		stopSession();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void stopSession() {
		poller = null;
		user = null;
		token = null;
		synchronized (conversations) {
			conversations.clear();
		}
		EMGroupManager.getInstance().loaded(new JSONArray());
		EMContactManager.getInstance().loaded(null);
	}

	/** Conversations live in memory for the session; nothing is read here. */
	public void loadAllConversations() {
	}

	/** The conversation with a user or group, created empty when there is none yet. */
	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation c = conversations.get(username);
			if (c == null) {
				c = new EMConversation(username);
				conversations.put(username, c);
			}
			return c;
		}
	}

	public EMMessage getMessage(String msgId) {
		synchronized (conversations) {
			for (EMConversation c : conversations.values()) {
				EMMessage m = c.getMessage(msgId);
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + (context == null ? "" : context.getPackageName());
	}

	/**
	 * Sends on a background thread: a voice file is uploaded first, then the message goes to the
	 * receipt (a user, or every other member of the group). Chat messages join their conversation.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.setFrom(user);
		message.direct = EMMessage.Direct.SEND;
		message.status = EMMessage.Status.INPROGRESS;
		if (message.getType() != EMMessage.Type.CMD && message.getTo() != null) {
			getConversation(message.getTo()).addMessage(message, false);
		}
		final String sendToken = token;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (sendToken == null) {
						throw new EaseMobException("未登录");
					}
					if (message.getBody() instanceof VoiceMessageBody) {
						VoiceMessageBody v = (VoiceMessageBody) message.getBody();
						if (v.remoteUrl == null) {
							v.remoteUrl = ImHttp.upload(sendToken, new File(v.localUrl));
						}
					}
					ImHttp.post("msg/send", "token", sendToken, "msg", message.toJson().toJSONString());
					message.status = EMMessage.Status.SUCCESS;
				} catch (EaseMobException e) {
					message.status = EMMessage.Status.FAIL;
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	private void startPolling() {
		final String pollToken = token;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (poller == Thread.currentThread()) {
					try {
						JSONArray list = (JSONArray) ImHttp.post("msg/poll", "token", pollToken);
						for (int i = 0; i < list.size() && poller == Thread.currentThread(); i++) {
							receive(EMMessage.fromJson(list.getJSONObject(i)));
						}
					} catch (Exception e) {
						// the server is away or the session ended; try again on the next round
					}
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "im-poll");
		t.setDaemon(true);
		poller = t;
		t.start();
	}

	private void receive(final EMMessage m) {
		m.direct = EMMessage.Direct.RECEIVE;
		m.status = EMMessage.Status.SUCCESS;
		if (m.getBody() instanceof VoiceMessageBody) {
			VoiceMessageBody v = (VoiceMessageBody) m.getBody();
			File dir = context != null ? new File(context.getFilesDir(), "voice") : new File(System.getProperty("java.io.tmpdir"));
			File f = new File(dir, m.getMsgId() + ".amr");
			try {
				ImHttp.download(v.remoteUrl, f);
				v.localUrl = f.getAbsolutePath();
			} catch (java.io.IOException e) {
				v.localUrl = null;
			}
		}
		boolean cmd = m.getType() == EMMessage.Type.CMD;
		if (!cmd) {
			boolean group = m.getChatType() == EMMessage.ChatType.GroupChat;
			if (group && EMGroupManager.getInstance().getGroup(m.getTo()) == null) {
				try {
					EMGroupManager.getInstance().createOrUpdateLocalGroup(
							EMGroupManager.getInstance().getGroupFromServer(m.getTo()));
				} catch (EaseMobException e) {
					// the group stays unknown locally; the message is still kept
				}
			}
			getConversation(group ? m.getTo() : m.getFrom()).addMessage(m, true);
		}
		if (context != null) {
			final Intent intent = new Intent(cmd ? getCmdMessageBroadcastAction() : getNewMessageBroadcastAction());
			intent.setPackage(context.getPackageName());
			intent.putExtra("msgid", m.getMsgId());
			intent.putExtra("from", m.getFrom());
			if (cmd) {
				intent.putExtra("message", m);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.sendBroadcast(intent);
				}
			});
		}
		EMNotifierEvent event = new EMNotifierEvent(cmd ? EMNotifierEvent.Event.EventNewCMDMessage
				: EMNotifierEvent.Event.EventNewMessage, m);
		for (EMEventListener l : listeners) {
			l.onEvent(event);
		}
	}
}
