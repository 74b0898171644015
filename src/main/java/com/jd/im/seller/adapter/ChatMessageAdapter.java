/*
 * Binds a list of SendWebMessage chat records to list rows and drives the row widgets: plain text,
 * HTML file links, images from a disk and memory cache, and voice clips with frame animations.
 * getView picks an incoming or outgoing layout for each row and reuses recycled rows through a
 * ChatItemViewHolder kept as the view tag. It then fills the row by displayType and sets the head
 * icon, the time row and the send-state widgets. Row listeners are separate classes built with
 * this adapter and the row's data. updateState and addMessage change the shared messages list and
 * call notifyDataSetChanged, so getView runs again.
 */
package com.jd.im.seller.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.R;
import com.jd.im.seller.audio.AudioDownloader;
import com.jd.im.seller.audio.AudioPlaybackController;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.utils.CacheUtils;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.CacheDirUtils;
import com.jd.im.seller.utils.Md5Utils;
import com.jd.im.seller.utils.GrayDrawableUtils;
import com.jd.im.seller.utils.ImageFileUtils;
import com.jd.im.seller.utils.Logger;

import java.io.File;
import java.util.List;

/**
 * 聊天记录item数据加载器。
 */
public class ChatMessageAdapter extends BaseDataAdapter {

	static final String tag = ChatMessageAdapter.class.getSimpleName();
	/**消息数据。 */
	List messages;
	BaseApplication app;
	ListView listView;
	private LayoutInflater inflater;

	ContextThemeWrapper context;
	
	/**
	 * This is reassigned on every getView call to the gray or the normal head icon, so it holds no
	 * state for any one row.
	 */
	private Drawable headDrawable;
	
	final Html.ImageGetter imageGetter = new HtmlImageGetter(this);

	/**
	 * Keeps the same list object the base class receives. addMessage and updateState change it in
	 * place, and setMessages replaces only this field. Every element must be a SendWebMessage,
	 * because getView and getItemViewType cast to it.
	 */
	public ChatMessageAdapter(ContextThemeWrapper context, ListView listView, List messages) {
		super(context, messages);
		this.messages = messages;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		this.context = context;
		app = BaseApplication.getInstance();
		
	}

	/**
	 * 播放时语音。
	 * @param iv 播放控制器
	 * @param audioUrl 语音地址
	 * @param isComing 是对方的发的？
	 * @param resId 语音图标
	 * @param message 消息
	 */
	final void playAudio(View iv, String audioUrl, boolean isComing, int resId, SendWebMessage message) {
		// Incoming audio goes through AudioDownloader with a download listener first. Outgoing
		// audio plays straight from message.localFilePath.
		Logger.info(tag, "....语音哦。。。");
			if (isComing) {
				Logger.info(tag, ".isComeFinal");
				AudioDownloader loader = new AudioDownloader();
				loader.setListener(new AudioDownloadListener(this, resId, isComing, message));
				loader.load(audioUrl, (ImageView) iv);
			} else {
				Logger.info(tag, ".!!!isComeFinal");
				// Outgoing clips need message.localFilePath to be set; audioUrl is not used on
				// this branch.
				AudioPlaybackController audioPlaybackController = new AudioPlaybackController(context, isComing, message.localFilePath,
						(ImageView) iv);
				
				audioPlaybackController.setListener(new AudioPlaybackListener(this, isComing, message));
				audioPlaybackController.play();
			}
		
	}

	/**
	 * 绑定图片点击事件。
	 * @param v 图片控件
	 * @param imagePath 图片路径
	 */
	void bindImageClick(ImageView v, String imagePath){
		if(v == null || TextUtils.isEmpty(imagePath))
			return;

		v.setOnClickListener(new ViewImageClickListener(this, imagePath));
	}

	/**
	 * 播放帧动画。
	 * @param view 控制器
	 */
	void playFrameAnimation(ImageView view, boolean isComing){
		int animation;
		
		// Incoming messages use the left-side animation and outgoing ones the right-side
		// animation.
		if(isComing){
			animation = R.anim.jd_dongdong_sdk_frame_audio_left_play_anim;
		}else{
			animation = R.anim.jd_dongdong_sdk_frame_audio_right_play_anim;
		}

		view.setImageResource(animation);
		// The cast works only while both anim resources inflate to an AnimationDrawable. start()
		// then runs the frames until stopAudioAnimation stops them.
		AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
		animationDrawable.start();
		
	}

	/**
	 * 显示重发对话框。
	 * @param content 内容
	 */
	final void showConfirmDialog(String title,String content, int position,	SendWebMessage message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(content);
		builder.setTitle(title);
		// Confirm hands the row position and the message to ResendDialogListener; cancel gets only
		// this adapter.
		builder.setPositiveButton("确认", new ResendDialogListener(this, position, message));
		builder.setNegativeButton("取消", new DismissDialogListener(this));
		
		builder.create().show();
	}
	
	/**
	 * 显示喇叭，听筒模式对话框。
	 * @param iv 控制器
	 * @param audioUrl 语音地址
	 * @param isComing 是否为接入消息。
	 * @param resId 语音图标
	 * @param message 消息
	 */
	final void showPlayModeDialog(View iv, String audioUrl, boolean isComing, int resId, SendWebMessage message) {

		// The dialog uses the play-mode layout and closes on an outside touch. Both buttons get
		// the dialog and the same playback arguments and differ only in their listener class.
		Dialog dialog = DialogUtils.showProgressDialog(context, R.layout.jd_dongdong_sdk_audio_play_mode_dailog);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView btnSpeaker = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_audio_mode_speaker_btn);
		TextView btnHeadSet = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_audio_mode_headset_btn);
		
		btnSpeaker.setOnClickListener(new SpeakerModeClickListener(this, dialog, iv, audioUrl, isComing, resId, message));
		
		btnHeadSet.setOnClickListener(new HeadsetModeClickListener(this, dialog, iv, audioUrl, isComing, resId, message));

		dialog.show();
	}

	
    /**
     * A single 1000 ms RotateAnimation with no repeat, pivoting on the view's bottom-right corner
     * (1f, 1f relative to itself). getView runs it on incoming image rows.
     */
    public static void playRotateOnce(ImageView image) {
        Animation anim = new RotateAnimation(0f, 0f,
                                             Animation.RELATIVE_TO_SELF, 1f,
                                             Animation.RELATIVE_TO_SELF, 1f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1000);
        anim.setRepeatCount(0);
        image.startAnimation(anim);
    }
	
	
	/**
	 * 停止播放语音动画。
	 * @param iv 控制器
	 */
	final void stopAudioAnimation(ImageView iv, boolean isComing) {
		// Acts only while the drawable is an AnimationDrawable, as set by playFrameAnimation; a
		// static image is left as it is. The view ends on the same idle frame resource that
		// getView sets for voice rows.
		if(iv.getDrawable() instanceof AnimationDrawable){
			
			int resId;
			
			if(isComing){
				resId = R.drawable.jd_dongdong_sdk_audio_play_left_3;
			}else{
				resId = R.drawable.jd_dongdong_sdk_audio_play_rigth_3;
			}
			
			((AnimationDrawable) iv.getDrawable()).stop();
			iv.clearAnimation();
			iv.setImageResource(resId);
		}
	}

	/**
	 * 开始加载动画。
	 */
	final void startLoadingAnimation(ImageView view) {
		// The linear interpolator and 1000 ms duration set here override whatever the anim
		// resource defines. clearImageAnimation stops it.
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.jd_dongdong_sdk_infinite_anim);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(1000);

		view.startAnimation(rotate);
	}

	/**
	 * 清除加载动画。
	 */
	final void clearImageAnimation(ImageView view) {
		view.clearAnimation();
	}

	/**
	 * 更新消息状态。
	 */
	public void updateState(long timeStamp, int errcode) {
		// Finds the first message with this timestamp, updates it and refreshes the list. With no
		// match, the list and the views stay unchanged. Example: errcode 1 gives sendStatus 1,
		// which hides both state widgets on an outgoing row; errcode 0 gives 2, which shows the
		// resend button.
		for (SendWebMessage m : (List<SendWebMessage>) messages) {
			if (m.timestamp == timeStamp) {
				if (1 == errcode){
					//正常
					m.sendStatus = 1;
				}else{
					//失败
					m.sendStatus = 2;
				}
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void startSpinning(ImageView imageView) {
		// A full 0 to 360 degree turn about the view centre every 1000 ms. It repeats until
		// clearImageAnimation runs or another startAnimation replaces it.
		Animation mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());

		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(RotateAnimation.INFINITE);
		imageView.startAnimation(mAnimation);
	}
	/**
	 * 添加消息记录
	 */
	public void addMessage(SendWebMessage message) {
		// A null list or a null message is ignored, and no refresh happens.
		if (messages != null && message != null) {
			messages.add(message);
			notifyDataSetChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return messages.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for incoming and 1 for outgoing, within the two types of getViewTypeCount. The
		// list view therefore passes getView only a convertView inflated for the same direction,
		// so the inflate branch below can choose its layout by isComing alone.
		SendWebMessage current = (SendWebMessage) messages.get(position);
		if (current.isIncoming == true)
			return 0;
		else
			return 1;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressWarnings("deprecation")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SendWebMessage chatMessage = (SendWebMessage) messages.get(position);
		ChatItemViewHolder holder = null;
		boolean isComing = chatMessage.isIncoming;
		if (convertView == null) {
			if (isComing)
				convertView = inflater.inflate(R.layout.chat_activity_item_msg_text_left, null);
			else
				convertView = inflater.inflate(R.layout.chat_activity_item_msg_text_right, null);
			holder = new ChatItemViewHolder();
			if (holder != null) {
				holder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divide_line);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.durationView = (TextView) convertView.findViewById(R.id.iv_audio_play_time);
				holder.headView = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.actionImage = (ImageView) convertView.findViewById(R.id.iv_chatimage);
				holder.enabled = isComing;// 此项用于判断发送失败
				holder.actionButton = (ImageButton) convertView.findViewById(R.id.btn_msg_state);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_msg_send_state);
				convertView.setTag(holder);
			}
		} else {
			holder = (ChatItemViewHolder) convertView.getTag();
		}

		// 清除上次的点击事件。
		holder.contentView.setOnClickListener(null);
		holder.actionImage.setOnLongClickListener(null);

		if (!TextUtils.isEmpty(chatMessage.content)) {
			String msgContent = chatMessage.content.toString();
			
			// 是语音。
			if(msgContent.endsWith(".spx")){
				// Content ending in .spx counts as voice whatever type it came with. The message
				// object itself is changed, so later bindings also see type 4.
				chatMessage.displayType = 4;
			}

			// 按消息类别显示。
			switch (chatMessage.displayType) {
			case 1:// 文本消息
				
				holder.actionImage.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(chatMessage.content);
				holder.durationView.setVisibility(View.GONE);
				
				break;
			// 图片类消息
			case 2:
				
	            holder.contentView.setVisibility(View.GONE);
	            holder.durationView.setVisibility(View.GONE);
	            
	            // 接收的图片：优先显示本地缓存，否则显示默认图片。
	            if(chatMessage.isIncoming){
	            	
	            	playRotateOnce(holder.actionImage);
	            	holder.actionImage.setBackgroundResource(R.drawable.img_select);
	            	
	            	// 缓存的文件名
	            	String cacheKey = CacheUtils.getString(msgContent);
	            	// The content-to-key mapping is checked first, so each key is computed only
	            	// once. On a miss, the MD5 digest of the content becomes the key and is stored
	            	// for later rows.
	            	if(cacheKey == null){
		            	// 文件名称。
		            	cacheKey = Md5Utils.digest(msgContent);
		            	
		            	CacheUtils.putString(msgContent, cacheKey);
	            	}
	            	// 判断是否存在，如果存在，重命名为.png
	            	File cachedImageFile = CacheDirUtils.getCacheFile(cacheKey);
	            	
	            	// A cached file under the bare key is renamed to key.png, and only the .png
	            	// name is looked up from here on. The result of renameTo is not checked; if
	            	// the rename fails, the .png check below finds nothing and the default icon
	            	// shows.
	            	if(cachedImageFile != null && cachedImageFile.exists()){
	            		cachedImageFile.renameTo(CacheDirUtils.getCacheFile(cacheKey + ".png"));
	            	}	
	            	
	            	File imageFile = CacheDirUtils.getCacheFile(cacheKey + ".png");
	            	
					boolean isExists = false;
	            	if(imageFile != null && imageFile.exists()){
	            		Logger.debug("JDIM", "图片消息存在。。。。。。。。。。。" + imageFile.getName());
	            		// 尝试从缓存中取回。
		            	Bitmap bitmap = CacheUtils.getBitmap(imageFile.getAbsolutePath());
		            	if(bitmap == null){
		            		bitmap = ImageFileUtils.loadBitmap(imageFile);
		            		
		            		if(bitmap != null){
			            		CacheUtils.putBitmap(imageFile.getAbsolutePath(), bitmap);
		            		}
		            	}
		            	
		            	if(bitmap != null){
							holder.actionImage.setImageBitmap(bitmap);
			            	bindImageClick(holder.actionImage, imageFile.getAbsolutePath());
			            	
			            	isExists = true;
		            	}
	            	}
	            	
	            	// Used when the .png is missing or cannot be decoded. It shows a default icon
	            	// and gives ImageClickListener the message, the content, the view and the .png
	            	// target file.
	            	if(!isExists){
		            	// 显示默认图片
		            	ImageView imageView = holder.actionImage;
		            	
		            	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_download_icon);
		            	
		            	imageView.setImageBitmap(bitmap);
		            	
		            	holder.actionImage.setOnClickListener(new ImageClickListener(this, chatMessage, msgContent, imageView, imageFile));
	            	}
	            }else{
	            	// 显示自己发送的图片，displayContent 为图片绝对路径。
	            	File imageFile = new File(chatMessage.displayContent.toString());
	            	if(imageFile != null && imageFile.exists()){
	            		// 尝试从缓存中取回。
		            	Bitmap bitmap = CacheUtils.getBitmap(imageFile.getAbsolutePath());
		            	if(bitmap == null){
		            		bitmap = ImageFileUtils.loadBitmap(imageFile);
		            		
		            		if(bitmap != null){
			            		CacheUtils.putBitmap(imageFile.getAbsolutePath(), bitmap);
		            		}
		            	}
		            	
		            	if(bitmap != null){
							holder.actionImage.setImageBitmap(bitmap);
			            	
			            	bindImageClick(holder.actionImage, imageFile.getAbsolutePath());
		            	}
	            	}
	            }
	            
	            holder.actionImage.setVisibility(View.VISIBLE);
				break;
			case 3:

				// 文件
				Logger.debug(tag, "文件消息。。。。。。。。。。。");
	
				holder.durationView.setVisibility(View.GONE);
	
				holder.contentView.setVisibility(View.VISIBLE);
				holder.actionImage.setVisibility(View.GONE);
	
				// 文本框显示时，显示文件的连接。
				holder.contentView.setText(Html.fromHtml(msgContent));
				
				holder.contentView.setOnClickListener(new LinkClickListener(this, msgContent));
				
				break;
			case 4:

				// 语音消息
				holder.contentView.setVisibility(View.GONE);
				holder.durationView.setVisibility(View.VISIBLE);
				// The duration text is shown exactly as the message holds it.
				holder.durationView.setText(chatMessage.duration);

				int resId;

				if(isComing){
					resId = R.drawable.jd_dongdong_sdk_audio_play_left_3;
				}else{
					resId = R.drawable.jd_dongdong_sdk_audio_play_rigth_3;
				}
				holder.actionImage.setImageResource(resId);
				
				holder.actionImage.setVisibility(View.VISIBLE);
				
				// The Handler is created on the thread running getView, normally the UI thread. It
				// is passed to the runnable along with the view, so the first poll runs one second
				// later on that thread.
				final Handler handler = new Handler();
				
				//发送，播放状态动画
				if(chatMessage.isSending){
					// Only a message that is still sending gets the frame animation when its row
					// is bound.
					playFrameAnimation(holder.actionImage, isComing);
					
					handler.postDelayed(new ProgressPollRunnable(this, chatMessage, holder.actionImage, isComing, handler), 1000);
				}

				/**
				 * 播放语音。
				 */
				holder.actionImage.setOnClickListener(new AudioClickListener(this, msgContent, isComing, resId, chatMessage));
				
				/**
				 * 语音播放方式。
				 */
				holder.actionImage.setOnLongClickListener(new AudioLongClickListener(this, msgContent, isComing, resId, chatMessage));
				break;
				
			default:
				// An unknown displayType value is only logged.
				Logger.error(tag, "未知类别的消息");
				break;
			}

		} else {
			holder.contentView.setText("");
		}

		// An incoming message with sendState 0 gets a gray copy of the default head; every other
		// row gets the normal one.
		if( chatMessage.isIncoming && chatMessage.sendState == 0)
			headDrawable = GrayDrawableUtils.getGrayDrawable(context, R.drawable.default_head_icon);
		else
			headDrawable = context.getResources().getDrawable(R.drawable.default_head_icon);
		holder.headView.setImageDrawable(headDrawable);

		if (chatMessage.datetime != "" || chatMessage.datetime.length() != 0) {
			// Kinds -1 and -2 from DateUtils show the raw datetime with the time and divider. Any
			// other kind shows formatDate(..., true), and only when the day differs from the
			// previous message.
			int kind = DateUtils.getDateKind(chatMessage.datetime);
			
			String dstDateTimeString = chatMessage.datetime;
			String srcDateTimeString;//为上一条消息的dateTime;
			
			// The first row compares with itself. Both strings are then the same object, so the ==
			// test below keeps its time visible.
			if(position != 0){
				SendWebMessage srcMessage = (SendWebMessage) messages.get(position - 1);
				if(srcMessage != null){
					srcDateTimeString = srcMessage.datetime;
				}else{
					srcDateTimeString = "";
				}
			}else{
				srcDateTimeString = chatMessage.datetime;
			}
			
			String dateText;
			if (-1 == kind || -2 == kind) {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.VISIBLE);
				dateText = chatMessage.datetime;
			} else {
				if(srcDateTimeString == dstDateTimeString){
					holder.timeView.setVisibility(View.VISIBLE);
					holder.dividerView.setVisibility(View.VISIBLE);
				}else{
					// 与上一个消息的时间比较。同一天，不显示时间。
					if(DateUtils.isSameDay(srcDateTimeString, dstDateTimeString)){
						// INVISIBLE rather than GONE keeps the row height the same whether or not
						// the time shows. Example: for two consecutive messages on the same day,
						// the second hides its time and divider.
						holder.timeView.setVisibility(View.INVISIBLE);
						holder.dividerView.setVisibility(View.INVISIBLE);
					}else{
						holder.timeView.setVisibility(View.VISIBLE);
						holder.dividerView.setVisibility(View.VISIBLE);
					}
				}
				
				dateText = DateUtils.formatDate(chatMessage.datetime, true);
			}
			holder.timeView.setText(dateText);
			
		}

		// Status 2 (failed) shows the resend button, wired to ResendClickListener with this
		// position. Status 1 on an outgoing row hides both widgets, and any other case, such as a
		// message still sending, shows the progress bar. The null checks let layouts without these
		// views skip this step.
		if (2 == chatMessage.sendStatus && holder.actionButton != null && holder.progressBar != null) {

			holder.progressBar.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);

			holder.actionButton.setOnClickListener(new ResendClickListener(this, position, chatMessage));
		}else if (chatMessage.isIncoming != true && 1 == chatMessage.sendStatus && holder.actionButton != null && holder.progressBar != null) {
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}else if (holder.actionButton != null && holder.progressBar != null) {
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 更新消息记录。
	 */
	public void setMessages(List messages){
		// The list already held is kept as it is; only a list that is replaced is cleared.
		if (this.messages != messages)
			this.messages.clear();
		this.messages = messages;
		
		notifyDataSetChanged();
	}
}
