/*
 * Runs one chat screen on the EaseMob SDK: a group chat (chatType 2, keyed by groupId) or a
 * one-to-one chat keyed by userId. The local conversation for that key is the single source of the
 * message list. Sending, receiving and returning to the screen all call refresh, which reloads
 * every message into MessageAdapter and scrolls to the end. Text is sent from the input and voice
 * is recorded while the voice button is held. In group chats, a video picked in PlayActivity is
 * sent as a text message carrying video attributes. The event listener is registered only between
 * onResume and onPause.
 */
package com.dralenia.tvclient.ui.act.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.VideoRecent;
import com.dralenia.tvclient.ui.act.PlayActivity;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.utils.StringUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：群聊（chatType 2 + groupId）或单聊（userId）。文字、按住说话的语音、从网页分享的视频；
 * 群聊可以从好友里加人。
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	/**
	 * Any chatType extra other than 2, including the default 1, is treated as one-to-one.
	 */
	public static final int CHATTYPE_GROUP = 2;
	private static final int REQUEST_ADD_MEMBERS = 1;
	private static final int REQUEST_SHARE_VIDEO = 2;
	/**
	 * These values go into each message's "type" attribute.
	 */
	private static final String TYPE_TEXT = "3";
	private static final String TYPE_VIDEO = "4";
	private static final String TYPE_VOICE = "6";

	private ListView listView;
	private EditText etContent;
	private Button btnSend, btnVoice, btnMode, btnVideo;
	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private MediaRecorder recorder;
	private File voiceFile;
	/**
	 * Time recording began, used to compute the voice message's length in seconds.
	 */
	private long recordStart;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		dealIntent();
		initViews();
		initListeners();
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		chatType = getIntent().getIntExtra("chatType", 1);
		// The target id is read from a different extra depending on chatType. It serves both as
		// the conversation key and as the message receiver.
		toChatUsername = getIntent().getStringExtra(chatType == CHATTYPE_GROUP ? "groupId" : "userId");
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.chat_list);
		etContent = (EditText) findViewById(R.id.chat_etContent);
		btnSend = (Button) findViewById(R.id.chat_btnSend);
		btnVoice = (Button) findViewById(R.id.chat_btnVoice);
		btnMode = (Button) findViewById(R.id.chat_btnMode);
		btnVideo = (Button) findViewById(R.id.chat_btnVideo);
		setTitle();
		// Adding members and sharing video are offered only in group chats.
		if (chatType == CHATTYPE_GROUP) {
			tv_right_title.setText("加人");
		} else {
			btnVideo.setVisibility(View.GONE);
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the conversation marks its messages read.
		conversation.resetUnreadMsgCount();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	private void setTitle() {
		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			// Falls back to the raw id when the group is not known locally. Otherwise it shows the
			// name and member count, e.g. a group named A with 4 members shows A(4).
			tv_center_title.setText(group == null ? toChatUsername
					: group.getGroupName() + "(" + group.getMembers().size() + ")");
		} else {
			tv_center_title.setText(toChatUsername);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMode.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts recording, release sends it, and a cancelled gesture stops without
				// sending.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecordingAndSend();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecording();
				}
				// Consuming every event keeps the button receiving the later UP or CANCEL for the
				// same gesture.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(adapter.messages.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// New messages are watched only while the screen is visible; refresh here picks up
		// anything that arrived while paused.
		EMChatManager.getInstance().registerEventListener(this);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onDestroy() {
		stopRecording();
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		// Group messages are addressed to the group id, so their key is getTo. One-to-one messages
		// are keyed by their sender.
		String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		if (toChatUsername.equals(from)) {
			// The event can arrive off the UI thread, so list updates are posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					conversation.resetUnreadMsgCount();
					refresh();
				}
			});
		}
	}

	private void refresh() {
		adapter.messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is last in the conversation.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_right_title_layout:
			if (chatType == CHATTYPE_GROUP) {
				startActivityForResult(new Intent(this, ChooseFriendsActivity.class).putExtra("flag", toChatUsername),
						REQUEST_ADD_MEMBERS);
			}
			break;
		case R.id.chat_btnSend:
			String content = etContent.getText().toString();
			// Whitespace-only input is not sent, but non-empty text is sent untrimmed.
			if (StringUtil.isNotEmpty(content.trim())) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(content));
				send(message, TYPE_TEXT);
				etContent.setText("");
			}
			break;
		case R.id.chat_btnMode:
			// Switching mode flips between the hold-to-talk button and the text input with its
			// send button. The mode button then shows the other mode's name.
			boolean toVoice = btnVoice.getVisibility() != View.VISIBLE;
			btnVoice.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			etContent.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			btnSend.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			btnMode.setText(toVoice ? "键盘" : "语音");
			break;
		case R.id.chat_btnVideo:
			// 在视频网页里选好视频后，PlayActivity 的聊天模式把它存到群的分享里并带回 videoinfo
			Intent intent = new Intent(this, PlayActivity.class);
			intent.putExtra("httpUrl", "http://www.youku.com");
			intent.putExtra("chatorprogram", "chat");
			intent.putExtra("groupid", toChatUsername);
			startActivityForResult(intent, REQUEST_SHARE_VIDEO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both results need RESULT_OK and data; anything else is ignored.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_ADD_MEMBERS) {
			final String[] newmembers = data.getStringArrayExtra("newmembers");
			if (newmembers == null || newmembers.length == 0) {
				return;
			}
			// The group call runs on a new thread, and its outcome is posted back to the UI
			// thread. There the title is redrawn to show the new member count.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().addUsersToGroup(toChatUsername, newmembers);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setTitle();
								Tool.showToast(ChatActivity.this, "添加成功");
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Tool.showToast(ChatActivity.this, "添加失败：" + e.getMessage());
							}
						});
					}
				}
			}).start();
		} else if (requestCode == REQUEST_SHARE_VIDEO) {
			VideoRecent video = (VideoRecent) data.getSerializableExtra("videoinfo");
			if (video != null) {
				// A shared video goes out as a text message whose body is the title, or a fixed
				// placeholder when the title is empty, with the link and cover image as
				// attributes. The list rows and open read these attributes.
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(StringUtil.isEmpty(video.getTitle()) ? "[视频]" : video.getTitle()));
				message.setAttribute("videourl", video.getVideo());
				message.setAttribute("videoimg", video.getImg());
				send(message, TYPE_VIDEO);
			}
		}
	}

	/** 加上发送人资料和类型，发到当前会话 */
	private void send(EMMessage message, String type) {
		// Needs a logged-in account. The display name falls back to the phone when the nickname is
		// empty.
		Account account = TvClientApplication.mInstance.getmAccount();
		message.setReceipt(toChatUsername);
		// Group messages need the group chat type, and they also carry the group id as an
		// attribute.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("groupid", toChatUsername);
		}
		message.setAttribute("dearname", StringUtil.isEmpty(account.getDearname()) ? account.getPhone() : account.getDearname());
		message.setAttribute("headimg", StringUtil.isEmpty(account.getHeadimg()) ? "" : account.getHeadimg());
		message.setAttribute("phone", account.getPhone());
		message.setAttribute("type", type);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tool.showToast(ChatActivity.this, "发送失败：" + msg);
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// This first refresh shows the message at once with its in-progress status. The callbacks
		// refresh again so the status becomes sent or failed.
		refresh();
	}

	private void startRecording() {
		File dir = new File(getFilesDir(), "voice");
		dir.mkdirs();
		// Each recording gets its own file under the app's private voice folder, named by the
		// start time in milliseconds.
		voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			recordStart = System.currentTimeMillis();
			btnVoice.setText("松开 发送");
		} catch (Exception e) {
			recorder = null;
			Tool.showToast(this, "录音失败");
		}
	}

	/** 停止录音，返回是否录到了 */
	private boolean stopRecording() {
		btnVoice.setText("按住 说话");
		// Returns true whenever a recorder was running, even when stop throws; it returns false
		// only when recording never started.
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就松开时没有录到内容
		}
		recorder.release();
		recorder = null;
		return true;
	}

	private void stopRecordingAndSend() {
		if (stopRecording()) {
			// Length is the elapsed time rounded up to whole seconds, at least 1. For example,
			// 2300 ms gives (2300+999)/1000 = 3, and 0 ms gives 1.
			int length = (int) Math.max(1, (System.currentTimeMillis() - recordStart + 999) / 1000);
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			message.addBody(new VoiceMessageBody(voiceFile, length));
			send(message, TYPE_VOICE);
		}
	}

	/** 点语音播放；点视频用系统播放器打开 */
	private void open(EMMessage message) {
		if (message.getBody() instanceof VoiceMessageBody) {
			String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
			if (path == null) {
				return;
			}
			try {
				// Only one player exists at a time: the previous one is released before a new clip
				// starts, and onDestroy releases the last.
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				player.setDataSource(path);
				player.prepare();
				player.start();
			} catch (Exception e) {
				Tool.showToast(this, "无法播放");
			}
		} else if (message.getStringAttribute("videourl", null) != null) {
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
					Uri.parse(message.getStringAttribute("videourl", "")), "video/*"));
		}
	}

	/**
	 * Holds whatever list refresh assigns; rows are reused through convertView.
	 */
	private class MessageAdapter extends BaseAdapter {
		List<EMMessage> messages = new ArrayList<EMMessage>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.item_chat_msg, null);
			}
			EMMessage message = messages.get(position);
			ImageView ivHead = (ImageView) convertView.findViewById(R.id.item_chat_ivHead);
			TextView tvName = (TextView) convertView.findViewById(R.id.item_chat_tvName);
			TextView tvContent = (TextView) convertView.findViewById(R.id.item_chat_tvContent);
			ImageView ivPic = (ImageView) convertView.findViewById(R.id.item_chat_ivPic);
			TvClientApplication.mInstance.display(message.getStringAttribute("headimg", ""), ivHead,
					R.drawable.default_head, null);
			tvName.setText(message.getStringAttribute("dearname", message.getFrom()));
			// A status suffix marks failed and in-progress sends; sent and received messages show
			// none.
			String status = message.status == EMMessage.Status.FAIL ? " (发送失败)"
					: message.status == EMMessage.Status.INPROGRESS ? " (发送中)" : "";
			if (message.getBody() instanceof VoiceMessageBody) {
				tvContent.setText("[语音] " + ((VoiceMessageBody) message.getBody()).getLength() + "\"" + status);
			} else {
				tvContent.setText(((TextMessageBody) message.getBody()).getMessage() + status);
			}
			String videoimg = message.getStringAttribute("videoimg", null);
			// Only messages with a videoimg attribute show the picture. Hiding it otherwise
			// matters because rows are reused.
			ivPic.setVisibility(videoimg == null ? View.GONE : View.VISIBLE);
			if (videoimg != null) {
				TvClientApplication.mInstance.display(videoimg, ivPic, R.drawable.default_pic_photo, null);
			}
			return convertView;
		}
	}
}
