package com.zenvavio.workspace.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvavio.workspace.activity.LockScreenActivity;
import com.zenvavio.workspace.activity.Wallpaper;
import com.zenvavio.workspace.callback.LockCallback;
import com.zenvavio.workspace.controlcenter.ControlLayout;
import com.zenvavio.workspace.controlcenter.MusicControl;
import com.zenvavio.workspace.controlcenter.ThreeStateButton;
import com.zenvavio.workspace.controlcenter.ToggleImageButton;
import com.zenvavio.workspace.controlcenter.ToggleStates;
import com.zenvavio.workspace.helper.LockHelper;
import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.lock.listener.UnlockListener;
import com.zenvavio.workspace.screenlock.R;
import com.zenvavio.workspace.service.ScreenLockService;
import com.zenvavio.workspace.util.LockUtils;
import com.zenvavio.workspace.util.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lock screen layout built around a two-page ViewPager: the password page at pswPageIndex and the
 * main page at index 1. Unlocking is reported through LockCallback.onUnlock, and unlock() makes
 * sure that happens only once.
 */
public class LockView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, ThreeStateButton.OnMuteModeChangeListener,
		ToggleImageButton.OnToggleChangeListener {
	/**
	 * Static, so every LockView shares it. onFinishInflate sets it to 0, and all page lookups go
	 * through it.
	 */
	public static int pswPageIndex = 2;

	private ServiceConnection serviceConnection;
	private boolean useBundledWallpaper;
	private Context context;
	private UnlockView unlockView;
	private ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
	private MusicTrackReceiver musicReceiver = new MusicTrackReceiver();

	private LockCallback callback;
	private ArrayList<UnreadNotification> notifications = new ArrayList<UnreadNotification>();
	private Bitmap wallpaper;
	private Bitmap blurredWallpaper;
	private FadeRunnable fadeRunnable;
	private NotificationAdapter adapter;
	private WallpaperLoader wallpaperLoader;
	private LockHelper lockHelper;
	private Vibrator vibrator;
	private boolean soundEnabled;
	private ScreenLockService screenLockService;
	private boolean passwordEnabled;
	private ViewPager pager;

	private int width;
	private int height;

	private List<View> pages = new ArrayList<View>();
	/**
	 * Tracks the pager's selected position. It starts at 1 because the pager opens on the main
	 * page.
	 */
	int pageState = 1;
	private TextView musicName;
	private boolean flashOn;
	private Camera camera;
	AudioManager audioManager;
	boolean useActivityLock;

	View wallpaperView;
	private boolean wallpaperReady;
	private SeekBar volumeBar;
	private SeekBar brightnessBar;
	private Handler handler = new Handler();
	/**
	 * Posted with a five-minute delay from onFinishInflate. unlock() nulls callback, so after a
	 * normal unlock this does nothing.
	 */
	private Runnable autoLockRunnable = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onUnlock();
			}
		}
	};

	/**
	 * Re-reads the playback state after a previous/next command, so the play button shows what the
	 * player ended up doing.
	 */
	private Runnable musicResumeRunnable = new Runnable() {
		@Override
		public void run() {
			if (musicPlayButton != null) {
				musicPlayButton.setChecked(audioManager.isMusicActive());
			}
		}
	};
	/**
	 * Upper bound for the dark overlay. At 0.5 the overlay colour alpha is (int)(255 * 0.5) = 127.
	 */
	private float maxAlpha = 0.5f;
	private int selectedPosition;
	private View backgroundView;
	/**
	 * Set to true in WallpaperLoader.onPostExecute, and nothing in this class sets it back. After
	 * that, setViewAlpha no longer changes wallpaperView.
	 */
	private boolean faded = false;
	/**
	 * True only while the control panel is fully open (slide offset >= 1). While it is true,
	 * setViewAlpha does nothing.
	 */
	boolean slidingActive = false;
	/**
	 * Cleared when the pager scrolls with the panel open, and set again once the panel is fully
	 * collapsed. It gates the wallpaper alpha that follows the panel.
	 */
	boolean wallpaperFollowsPanel = true;
	/**
	 * The last pager positionOffset, read by WallpaperDrawable.draw to pan the wallpaper. It is
	 * only updated when a password is enabled.
	 */
	private float slideOffset = 0;
	ControlLayout slidingLayout;
	ToggleImageButton musicPlayButton;

	public LockView(Context context, AttributeSet attrs) {

		super(context, attrs);

		String[] callLogProjection = { "number", "type", "name", "date" };
		String[] smsProjection = { "_id", "date", "body", "person", "address", "read", "type", "thread_id" };
		this.context = context;
		// Unread messages and missed calls not yet seen, newest first.
		loadNotifications(Uri.parse("content://sms/inbox"), smsProjection, "read = ?", new String[] { "0" }, false);
		loadNotifications(CallLog.Calls.CONTENT_URI, callLogProjection, "type = ? AND new = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, true);
		Collections.sort(notifications, new Comparator<UnreadNotification>() {
			@Override
			public int compare(UnreadNotification a, UnreadNotification b) {
				return Long.compare(b.date, a.date);
			}
		});
	}

	/**
	 * A provider that is missing or refused adds nothing.
	 */
	private void loadNotifications(Uri uri, String[] projection, String selection, String[] args, boolean missedCall) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, args, null);
			while (cursor != null && cursor.moveToNext()) {
				notifications.add(new UnreadNotification(cursor, missedCall));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A row of the notification list: an unread message (from its address) or a missed call.
	 */
	static class UnreadNotification {
		final boolean missedCall;
		final String number;
		final String name;
		final String message;
		final long date;

		UnreadNotification(Cursor cursor, boolean missedCall) {
			this.missedCall = missedCall;
			number = cursor.getString(cursor.getColumnIndex(missedCall ? "number" : "address"));
			name = missedCall ? cursor.getString(cursor.getColumnIndex("name")) : null;
			message = missedCall ? null : cursor.getString(cursor.getColumnIndex("body"));
			date = cursor.getLong(cursor.getColumnIndex("date"));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		fadeRunnable = new FadeRunnable();
		// A password type of 0 means no password.
		passwordEnabled = LockUtils.getPasswordType(context) != 0;
		useActivityLock = LockUtils.isActivityLock(context);
		boolean useNotificationFullscreen = PrefUtils.get(context, "key_statu_bar", false);
		if (useActivityLock) {
			LockUtils.setupLockView(this);
		}
		if (useNotificationFullscreen) {
			findViewById(R.id.notifi_view).setVisibility(View.GONE);
		}
		View demoView = View.inflate(context, R.layout.activity_demo, null);

		boolean cameraEnabled = PrefUtils.get(context, "key_camera", true);
		if (cameraEnabled) {
			demoView.findViewById(R.id.camera).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCamera();
				}
			});
		} else {
			demoView.findViewById(R.id.camera).setVisibility(View.GONE);
		}
		View.inflate(context, R.layout.other, null);
		adapter = new NotificationAdapter();
		ListView notificationList = (ListView) demoView.findViewById(R.id.notification_view);
		notificationList.setAdapter(adapter);
		notificationList.setOnItemClickListener(this);

		// the password page is the first page of the pager
		pswPageIndex = 0;
		// With a password this page holds a PswView; otherwise it is a blank layout, and landing
		// on it unlocks directly (see onPageSelected).
		final View pswPage;
		if (passwordEnabled) {
			pswPage = View.inflate(context, R.layout.psw_view, null);
			final PswView psw = (PswView) pswPage.findViewById(R.id.psw_view);
			psw.setLockView(LockView.this);
		} else {
			pswPage = View.inflate(context, R.layout.other, null);
		}

		// The adapter indexes pages directly, so the list order must match pswPageIndex 0 and main
		// page 1. Inserting at pswPageIndex before index 1 relies on pswPageIndex being 0.
		pages.add(pswPageIndex, pswPage);
		pages.add(1, demoView);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagesAdapter());
		// Open on the main page, with the password page to its left.
		pager.setCurrentItem(1);
		pager.setOnPageChangeListener(new PageChangeListener());
		unlockView = (UnlockView) demoView.findViewById(R.id.unlock_view);
		lockHelper = new LockHelper();
		unlockView.setTextColor(Color.GRAY);
		unlockView.setAccentColor(PrefUtils.get(context, "key_text_color",
				Color.WHITE));
		unlockView.setTypeface(LockUtils.getTypeface(context));
		String slidingText = PrefUtils.get(context, "key_sliding_text",
				context.getString(R.string.slide_to_unlock));
		// The "> " prefix is only added to non-empty text, so no lone arrow is shown.
		if (!"".equals(slidingText)) {
			slidingText = "> " + slidingText;
		}
		// Shrinks the text to fit the screen width before it is measured by setup().
		slidingText = LockUtils.fitText(unlockView.getPaint(), slidingText,
				LockUtils.getScreenWidth(context));
		unlockView.setText(slidingText);
		unlockView.setup();
		backgroundView = findViewById(R.id.backgroud);
		setupWallpaper();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The blur animation only starts here if the screen is already on. Otherwise
		// ScreenStateReceiver starts it on ACTION_SCREEN_ON.
		if (powerManager.isScreenOn()) {
			setBlurEnabled(true);
		}

		boolean vibrateEnabled = PrefUtils.get(context, "key_vibrate",
				true);
		// vibrator stays null when vibration is off, and unlock() checks for that.
		if (vibrateEnabled) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		soundEnabled = PrefUtils.get(context, "key_sound",
				true);
		// The service is bound only for unlock sounds. onDetachedFromWindow unbinds under the same
		// soundEnabled test, so the flag must not change in between.
		if (soundEnabled) {
			try {
				Intent intent = new Intent(context, ScreenLockService.class);
				serviceConnection = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {

					}

					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						// Only a binder from this process can be cast. Otherwise screenLockService
						// stays null and no unlock sound plays.
						if (service instanceof ScreenLockService.LocalBinder) {
							screenLockService = ((ScreenLockService.LocalBinder) service).getService();
							screenLockService.prepareSound();
						}
					}
				};
				context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ZenvavioWorkspace zenvavioWorkspace = new ZenvavioWorkspace();
		// When this returns zero or less, autoLockRunnable fires after 5 * 60 * 1000 = 300000 ms.
		if (zenvavioWorkspace.reflectNativeDip0(context) <= 0) {
			handler.postDelayed(autoLockRunnable, 5 * 60 * 1000);
		}
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		musicName = (TextView) demoView.findViewById(R.id.music_name);

		demoView.findViewById(R.id.imv_flash).setOnClickListener(this);
		demoView.findViewById(R.id.imv_calculator).setOnClickListener(this);
		demoView.findViewById(R.id.imv_timmer).setOnClickListener(this);

		((ToggleImageButton) demoView.findViewById(R.id.toggle_wifi))
				.setChecked(ToggleStates.isWifiEnabled(context));
		((ToggleImageButton) demoView.findViewById(R.id.toogle_bluetooth))
				.setChecked(ToggleStates.isBluetoothEnabled());
		((ToggleImageButton) demoView.findViewById(R.id.toogle_orientation))
				.setChecked(ToggleStates.isAutoRotateEnabled(context));
		((ToggleImageButton) demoView.findViewById(R.id.toggle_wifi)).setOnToggleChangeListener(this);
		((ToggleImageButton) demoView.findViewById(R.id.toogle_bluetooth)).setOnToggleChangeListener(this);
		((ToggleImageButton) demoView.findViewById(R.id.toogle_orientation)).setOnToggleChangeListener(this);
		((ThreeStateButton) demoView.findViewById(R.id.toggle_mute)).setOnMuteModeChangeListener(this);
		((ThreeStateButton) demoView.findViewById(R.id.toggle_mute))
				.setMode(ToggleStates.getRingerMode(getContext()));
		demoView.findViewById(R.id.music_prev).setOnClickListener(this);
		musicPlayButton = (ToggleImageButton) demoView.findViewById(R.id.music_play);
		musicPlayButton.setOnClickListener(this);
		demoView.findViewById(R.id.btn_layout_slideup__next).setOnClickListener(this);
		demoView.findViewById(R.id.imv_camera).setOnClickListener(this);
		volumeBar = (SeekBar) demoView.findViewById(R.id.seekbar_volumn);
		// The bar range equals the STREAM_MUSIC maximum, so progress maps one-to-one onto the
		// volume index.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(this);

		brightnessBar = (SeekBar) demoView.findViewById(R.id.skb_layout_slideup_brightness);
		// Brightness runs from 0 to 255 and is passed to the callback unchanged.
		brightnessBar.setMax(255);
		brightnessBar.setProgress(ToggleStates.getBrightness(context));
		brightnessBar.setOnSeekBarChangeListener(this);
		slidingLayout = (ControlLayout) demoView.findViewById(R.id.sliding_layout);
		slidingLayout.setPanelSlideListener(new ControlLayout.PanelSlideListener() {
			@Override
			public void onPanelStateChanged(ControlLayout.SlideState state) {
				// Shortcuts are hidden while dragging and restored on COLLAPSED; other states
				// leave them as they are. In activity-lock mode the notification and unlock views
				// fade through alpha in onPanelSlide instead.
				if (ControlLayout.SlideState.DRAGGING == state) {
					findViewById(R.id.camera_layout).setVisibility(INVISIBLE);
					if (!useActivityLock) {
						findViewById(R.id.notification_view).setVisibility(INVISIBLE);
						findViewById(R.id.unlock_view).setVisibility(INVISIBLE);
					}
				} else if (ControlLayout.SlideState.COLLAPSED == state) {
					findViewById(R.id.camera_layout).setVisibility(VISIBLE);
					if (!useActivityLock) {
						findViewById(R.id.notification_view).setVisibility(VISIBLE);
						findViewById(R.id.unlock_view).setVisibility(VISIBLE);
					}
				}
			}

			@Override
			public void onPanelSlide(float slideOffset) {
				if (useActivityLock) {
					// For example, a slide offset of 0.25 gives alpha 0.75.
					float alpha = 1 - slideOffset;
					findViewById(R.id.notification_view).setAlpha(alpha);
					findViewById(R.id.unlock_view).setAlpha(alpha);
				}
				// When the panel is fully open, refresh the play button and block setViewAlpha.
				if (slideOffset >= 1) {

					if (musicPlayButton != null) {
						musicPlayButton.setChecked(audioManager.isMusicActive());
					}
					slidingActive = true;
				} else {
					slidingActive = false;
				}
				// Re-arms wallpaperFollowsPanel once the panel is fully collapsed again.
				if (slidingLayout.getSlideOffset() <= 0) {
					wallpaperFollowsPanel = true;
				}
				// The blurred wallpaper follows the panel only on the main page.
				if (pageState == 1 && wallpaperFollowsPanel) {
					setViewAlpha(wallpaperView, slideOffset);
				}
			}
		});
		slidingLayout.setCollapseClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingLayout.setPanelState(ControlLayout.SlideState.COLLAPSED);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.setPriority(1000);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenStateReceiver, screenFilter);

		try {
			// Players announce track and state changes under their own action names. All of them
			// share MusicTrackReceiver, which reads the title from several possible extras.
			IntentFilter musicFilter = new IntentFilter();
			musicFilter.addAction("com.android.music.metachanged");
			musicFilter.addAction("com.android.music.playstatechanged");
			musicFilter.addAction("com.android.music.playbackcomplete");
			musicFilter.addAction("com.android.music.queuechanged");

			musicFilter.addAction("com.nullsoft.winamp.metachanged");
			musicFilter.addAction("com.amazon.mp3.metachanged");
			musicFilter.addAction("com.sonyericsson.music.metachanged");
			musicFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			musicFilter.addAction("com.andrew.apollo.metachanged");

			// HTC
			musicFilter.addAction("com.htc.music.playstatechanged");
			musicFilter.addAction("com.htc.music.playbackcomplete");
			musicFilter.addAction("com.htc.music.metachanged");

			// MIUI
			musicFilter.addAction("com.miui.player.playstatechanged");
			musicFilter.addAction("com.miui.player.playbackcomplete");
			musicFilter.addAction("com.miui.player.metachanged");

			// REAL.IMP
			musicFilter.addAction("com.real.IMP.playstatechanged");
			musicFilter.addAction("com.real.IMP.playbackcomplete");
			musicFilter.addAction("com.real.IMP.metachanged");

			// Sony Ericsson
			musicFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
			musicFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
			musicFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
			musicFilter.addAction("com.sonyericsson.music.metachanged");
			musicFilter.addAction("com.sonyericsson.music.playbackcomplete");
			musicFilter.addAction("com.sonyericsson.music.playstatechanged");

			// RDIO
			musicFilter.addAction("com.rdio.android.metachanged");
			musicFilter.addAction("com.rdio.android.playstatechanged");

			// Samsung
			musicFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
			musicFilter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
			musicFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			musicFilter.addAction("com.sec.android.app.music.playstatechanged");
			musicFilter.addAction("com.sec.android.app.music.playbackcomplete");
			musicFilter.addAction("com.sec.android.app.music.metachanged");

			// WINAMP
			musicFilter.addAction("com.nullsoft.winamp.playstatechanged");

			// Spotify
			musicFilter.addAction("com.spotify.music.metadatachanged");

			// Amazon
			musicFilter.addAction("com.amazon.mp3.playstatechanged");

			// Rhapsody
			musicFilter.addAction("com.rhapsody.playstatechanged");

			musicFilter.addAction("com.maxmpz.audioplayer.playstatechanged");

			// LAST.FM
			musicFilter.addAction("fm.last.android.metachanged");
			musicFilter.addAction("fm.last.android.playbackpaused");
			musicFilter.addAction("fm.last.android.playbackcomplete");
			musicFilter.addAction("com.adam.aslfms.notify.playstatechanged");

			// Scrobble Droid
			musicFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
			// If registration throws, the error is only logged and musicName stays as it is.
			context.registerReceiver(musicReceiver, musicFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending runnables are stopped before any resources are freed.
		try {
			handler.removeCallbacks(fadeRunnable);
			handler.removeCallbacks(musicResumeRunnable);
			handler.removeCallbacks(autoLockRunnable);
			if (lockHelper != null) {
				lockHelper.release();
			}
			// Stops an already-queued FadeRunnable from posting itself again.
			fadeRunnable.autoHide = true;
			// The drawable is taken off the view and drops its bitmap reference before the bitmap
			// is recycled, so no later draw uses a recycled bitmap.
			Drawable drawable = backgroundView.getBackground();
			backgroundView.setBackgroundDrawable(null);
			if (drawable instanceof WallpaperDrawable) {
				((WallpaperDrawable) drawable).releaseBitmap(null);
			}
			if (wallpaper != null) {
				wallpaper.recycle();
				wallpaper = null;
			}
			pages.clear();
			// Unregistering a receiver that was never registered throws. This inner catch lets the
			// unbind and camera release still run.
			try {
				context.unregisterReceiver(screenStateReceiver);
				context.unregisterReceiver(musicReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (soundEnabled) {
				screenLockService = null;
				context.unbindService(serviceConnection);
			}
			// Releases the camera opened for the torch so other apps can open it.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called after cleanup, even when cleanup throws.
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setCallback(LockCallback callback) {
		this.callback = callback;
	}

	/**
	 * Unlocks reach the listener; the brightness that the control centre hands on becomes the
	 * screen brightness. Null detaches.
	 */
	public void setUnlockListener(final UnlockListener listener) {
		setCallback(listener == null ? null : new LockCallback() {
			@Override
			public void onUnlock() {
				listener.onUnlocked();
			}

			@Override
			public void onBrightnessChanged(int brightness) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			}
		});
	}

	/**
	 * Detaches the PswView, gives feedback, then calls onUnlock once. Nulling callback makes
	 * repeated calls do nothing.
	 */
	public void unlock() {
		try {
			if (passwordEnabled) {
				((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).setLockView(null);
			}
			if (vibrator != null) {
				// A 50 ms vibration as unlock feedback.
				vibrator.vibrate(50);
			}
			if (soundEnabled) {
				try {
					if (screenLockService != null) {
						screenLockService.playUnlockSound();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (callback != null) {
				callback.onUnlock();
				callback = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a password, activity-lock mode starts LockScreenActivity; otherwise the request is
	 * flagged on PswView and the password page is shown. Without a password the camera opens
	 * directly.
	 */
	public void requestCamera() {
		if (passwordEnabled) {
			if (useActivityLock) {
				Intent intent = new Intent(context, LockScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			} else {
				((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).setCameraRequested(true);
				pager.setCurrentItem(pswPageIndex);
			}
		} else {
			launchCamera();
		}
	}

	/**
	 * Unlocks even when starting the camera fails.
	 */
	public void launchCamera() {
		try {
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		unlock();
	}

	/**
	 * Picks the first installed package whose name contains "calcul". If it has no launch intent,
	 * the second one is tried; no further packages are. Unlocks whether or not anything started.
	 */
	public void launchCalculator() {
		PackageManager pm = context.getPackageManager();

		List<String> packageNames = new ArrayList<String>();
		List<PackageInfo> pis = null;
		try {
			pis = pm.getInstalledPackages(0);
			for (PackageInfo pi : pis) {
				// Locale.US keeps the lowercasing independent of the device language, for example
				// Turkish dotted and dotless i.
				if (pi.packageName.toLowerCase(Locale.US).contains("calcul")) {
					packageNames.add(pi.packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = packageNames.isEmpty() ? null : pm.getLaunchIntentForPackage(packageNames.get(0));
		if (intent == null && packageNames.size() > 1) {
			intent = pm.getLaunchIntentForPackage(packageNames.get(1));
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		unlock();
	}

	/**
	 * A failure to start the alarm screen is ignored, and the screen still unlocks.
	 */
	public void launchAlarm() {
		try {
			Intent intent = new Intent("android.intent.action.SET_ALARM");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
		unlock();
	}

	/**
	 * Does nothing until lockHelper exists.
	 */
	private void setBlurEnabled(boolean blurEnabled) {
		if (lockHelper != null) {
			if (blurEnabled) {
				lockHelper.start(unlockView);
			} else {
				lockHelper.stop(unlockView);
			}
		}
	}

	public void launchMessaging() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + Uri.encode(notifications.get(selectedPosition).number)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		unlock();
	}

	/**
	 * Raises the overlay alpha by 0.05 every 10 ms until maxAlpha is reached. From 0 to 0.5 that
	 * is 10 steps, about 100 ms. Setting autoHide stops it.
	 */
	private class FadeRunnable implements Runnable {
		public float alpha;
		public void run() {
			if (!autoHide && alpha < maxAlpha) {
				alpha += 0.05f;
				// Clamps float accumulation that overshoots the cap.
				if (alpha >= maxAlpha) {
					alpha = maxAlpha;
				}
				if (useActivityLock) {
					// For example, alpha 0.5 gives colour alpha (int)127.5 = 127.
					int color = Color.argb((int) (255 * alpha), 0, 0, 0);
					pages.get(pswPageIndex).findViewById(R.id.psw_view).setBackgroundColor(color);
					pages.get(1).findViewById(R.id.main_bg).setBackgroundColor(color);
				}
			}
			// Posts itself again only while still below the cap and not hidden.
			if (!autoHide && alpha < maxAlpha) {
				handler.postDelayed(this, 10);
			}
		}
		public boolean autoHide = false;
		private float maxAlpha;


		private FadeRunnable() {
			// Copied once here, so later changes to LockView.maxAlpha are not seen.
			maxAlpha = LockView.this.maxAlpha;
		}
	}

	/**
	 * Starts the blur animation when the screen turns on and stops it when the screen turns off.
	 */
	private class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					if (adapter != null && adapter.getCount() > 0) {
						adapter.refresh();
					}
					setBlurEnabled(true);
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					setBlurEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blurs a quarter-size copy of the wallpaper on a background thread. onPostExecute installs
	 * the result on the UI thread.
	 */
	private class WallpaperLoader extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void aVoid) {
			if (blurredWallpaper != null) {
				wallpaperView.setBackgroundDrawable(new WallpaperDrawable(blurredWallpaper));
				// The blurred layer is shown at once only when there are notifications. faded then
				// pins it at that alpha.
				if (wallpaperReady && notifications.size() > 0) {
					setViewAlpha(wallpaperView, 1f);
					faded = true;
				}
			}
			super.onPostExecute(aVoid);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (wallpaper != null) {
					// A quarter of each side, for example 1080x1920 becomes 270x480, which cuts
					// the blur work by a factor of 16.
					Bitmap scaled = Bitmap.createScaledBitmap(wallpaper, wallpaper.getWidth() / 4,
							wallpaper.getHeight() / 4, true);
					blurredWallpaper = LockUtils.blur(scaled, context);
					// createScaledBitmap can return the source itself when the size is unchanged,
					// and the wallpaper must not be recycled here.
					if (scaled != wallpaper) {
						scaled.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.abs_notification,
						null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.title = (TextView) convertView.findViewById(R.id.name);
				viewHolder.message = (TextView) convertView.findViewById(R.id.msg);
				viewHolder.time = (TextView) convertView.findViewById(R.id.when);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				UnreadNotification notification = notifications.get(position);
				viewHolder.icon.setImageResource(notification.missedCall ? android.R.drawable.sym_call_missed
						: android.R.drawable.sym_action_email);
				viewHolder.title.setText(TextUtils.isEmpty(notification.name) ? notification.number : notification.name);
				viewHolder.message.setText(notification.message);
				viewHolder.time.setText(DateUtils.getRelativeTimeSpanString(notification.date,
						System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public void refresh() {
			notifyDataSetInvalidated();
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView message;
			TextView time;
		}
	}

	/**
	 * Draws a horizontal slice of the wallpaper that follows the pager position.
	 */
	private class WallpaperDrawable extends Drawable {
		/**
		 * The intrinsic size is forced to portrait by swapping width and height if needed. The
		 * view's measured size replaces it once known.
		 */
		public WallpaperDrawable(Bitmap wallpaper) {
			this.wallpaper = wallpaper;

			intrinsicWidth = LockUtils.getScreenWidth(context);
			intrinsicHeight = LockUtils.getScreenHeight(context);
			if (intrinsicWidth > intrinsicHeight) {
				int temp = intrinsicWidth;
				intrinsicWidth = intrinsicHeight;
				intrinsicHeight = temp;
			}

			if (width > 0 && height > 0) {
				intrinsicWidth = width;
				intrinsicHeight = height;
			}

			// With a 1000 px wide bitmap, slideInset is 400 and slideRange is 600. With the bundled
			// wallpaper the main page shows 400..1000 and the password page shows 0..600.
			slideInset = (int) (wallpaper.getWidth() * 0.4);
			slideRange = (int) (wallpaper.getWidth() * 0.6);
			srcRect = new Rect(useBundledWallpaper ? slideInset : 0, 0, wallpaper.getWidth(),
					wallpaper.getHeight());
			dstRect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);
			paint = new Paint();
			// SRC overwrites the destination without blending, which matches getOpacity returning
			// OPAQUE.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		/**
		 * While dragging, the source window pans. At offset 0.5 it covers 200..800 of a 1000 px
		 * bitmap. The destination follows the view size.
		 */
		public void draw(Canvas canvas) {
			if (useBundledWallpaper) {
				if (slideOffset > 0) {
					srcRect.left = (int) (slideOffset * slideInset);
					srcRect.right = (int) (wallpaper.getWidth() - slideInset * (1 - slideOffset));
				} else {
					if (pageState == 1) {
						srcRect.left = slideInset;
						srcRect.right = wallpaper.getWidth();
					} else {
						srcRect.left = 0;
						srcRect.right = slideRange;
					}
				}
			}

			if (height > 0 && dstRect.bottom != height) {
				dstRect.bottom = height;
			}
			if (width > 0 && dstRect.right != width) {
				dstRect.right = width;
			}

			if (wallpaper != null) {
				canvas.drawBitmap(wallpaper, srcRect, dstRect, paint);
			}
		}

		/**
		 * Throws rather than ignoring the call, so any caller relying on alpha or filtering fails
		 * at once.
		 */
		@Override
		public void setAlpha(int alpha) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public int getIntrinsicWidth() {
			return intrinsicWidth;
		}

		@Override
		public int getIntrinsicHeight() {
			return intrinsicHeight;
		}

		@Override
		public int getMinimumWidth() {
			return intrinsicWidth;
		}

		@Override
		public int getMinimumHeight() {
			return intrinsicHeight;
		}

		/**
		 * Bounds are ignored; draw sizes itself from dstRect and the view's width and height.
		 */
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
		}

		/**
		 * Only drops the reference, and the argument is not used. Recycling is left to
		 * onDetachedFromWindow, and draw skips a null bitmap.
		 */
		public void releaseBitmap(Bitmap bitmap) {
			wallpaper = null;
		}
		private Bitmap wallpaper;
		private final Paint paint;
		private int intrinsicWidth;
		private int intrinsicHeight;
		private Rect srcRect;
		private Rect dstRect;
		private int slideInset;
		private int slideRange;

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Landing on the password page without a password is the swipe-to-unlock. Leaving it
		 * resets PswView and clears any pending message request.
		 */
		@Override
		public void onPageSelected(int position) {

			try {
				if (position == pswPageIndex) {
					if (!passwordEnabled) {
						unlock();
					}
				} else {
					((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).reset();
					((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).setMessageRequested(false);
				}
				slidingActive = false;
				pageState = position;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Any pager scroll collapses an open control panel. The wallpaper then stops following the
		 * panel until it has fully collapsed.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (slidingLayout.getSlideOffset() > 0) {
				slidingActive = false;
				wallpaperFollowsPanel = false;
				slidingLayout.setPanelState(ControlLayout.SlideState.COLLAPSED);
			}
			try {
				if (passwordEnabled) {
					slideOffset = positionOffset;
					// For example, offset 0.3 gives a visible fraction of 0.7, alpha 0.35, and
					// colour alpha 89.
					float visibleFraction = 1 - Math.abs(positionOffset);
					float alpha = visibleFraction * maxAlpha;
					// During a partial drag the overlay tracks the finger and FadeRunnable is held
					// back. The timed fade is scheduled only when fade holds.
					boolean alreadyFaded = (position == pswPageIndex && positionOffset > 0
							&& positionOffset < 1) || (pageState == 1 && positionOffset == 1);
					boolean fade = position == pswPageIndex && positionOffset >= 1;
					int color = Color.argb((int) (255 * alpha), 0, 0, 0);
					if (alreadyFaded) {
						if (useActivityLock) {
							pages.get(pswPageIndex).findViewById(R.id.psw_view).setBackgroundColor(
									color);
							pages.get(1).findViewById(R.id.main_bg).setBackgroundColor(color);
						}
						// Keeps a running FadeRunnable from overwriting the drag-driven alpha.
						// Storing alpha lets a later fade resume from this value.
						fadeRunnable.autoHide = true;
						fadeRunnable.alpha = alpha;
						if (wallpaperReady) {
							setViewAlpha(wallpaperView, 1 - positionOffset);
						}
					} else if (fade) {
						// Removing before posting keeps a single FadeRunnable chain running.
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.autoHide = false;
						handler.postDelayed(fadeRunnable, 10);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pages are inflated once and reused. Each page view is its own key, so isViewFromObject
	 * compares identity.
	 */
	private class PagesAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

	}

	/**
	 * Takes the title from the first present extra, in the order checked, and ignores intents that
	 * carry none.
	 */
	private class MusicTrackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				String track = null;

				if (intent.hasExtra("track")) {
					track = intent.getStringExtra("track");
				}
				if (track == null && intent.hasExtra("TRACK_NAME")) {
					track = intent.getStringExtra("TRACK_NAME");
				}
				if (track == null && intent.hasExtra("com.amazon.mp3.track")) {
					track = intent.getStringExtra("com.amazon.mp3.track");
				}

				if (track != null) {
					final String finalName = track;
					handler.post(new Runnable() {
						@Override
						public void run() {
							musicName.setText(finalName);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If no wallpaper can be loaded, the first bundled wallpaper is decoded from a raw resource,
	 * and the stream is closed afterwards.
	 */
	private void setupWallpaper() {
		useBundledWallpaper = "".equals(PrefUtils.get(context, "key_set_gallery", ""));
		wallpaper = LockUtils.loadWallpaper(context);
		WallpaperDrawable drawable;
		if (wallpaper != null) {
			drawable = new WallpaperDrawable(wallpaper);
		} else {
			InputStream wallpaperInputStream = getResources().openRawResource(
					Wallpaper.wallpaperIds[0]);
			wallpaper = BitmapFactory.decodeStream(wallpaperInputStream);
			drawable = new WallpaperDrawable(wallpaper);
			if (wallpaperInputStream != null)
				try {
					wallpaperInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		backgroundView.setBackgroundDrawable(drawable);

		wallpaperView = findViewById(R.id.iv_image);
		wallpaperReady = true;
		if (wallpaperReady) {
			// The blurred layer starts invisible and becomes visible as the pager or panel moves.
			setViewAlpha(wallpaperView, 0f);
			wallpaperLoader = new WallpaperLoader();
			wallpaperLoader.execute();
		} else {
			wallpaperView.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignored while faded is set or while the panel is fully open.
	 */
	private void setViewAlpha(View view, float alpha) {
		if (view != null && !faded && !slidingActive) {
			view.setAlpha(alpha);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Stored for launchMessaging. With a password, the request is flagged and the password
			// page is shown first.
			selectedPosition = position;
			if (passwordEnabled) {
				((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).setMessageRequested(true);
				pager.setCurrentItem(pswPageIndex);
			} else {
				launchMessaging();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// WallpaperDrawable uses these as its destination size once they are positive.
		width = w;
		height = h;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == volumeBar) {
			// Flags of 0 change the volume without showing system UI or playing a sound.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		} else if (seekBar == brightnessBar && callback != null) {
			// Brightness is not applied here; it is handed to the callback.
			callback.onBrightnessChanged(progress);
		}

	}

	@Override
	public void onMuteModeChanged(final int mode) {
		// Ringer modes other than the three known ones leave the icon unchanged.
		int resId = 0;
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			resId = R.drawable.mode_mute;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			resId = R.drawable.mode_vibrate;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			resId = R.drawable.mode_ring;
			break;

		default:
			break;
		}
		if (resId != 0) {
			((ThreeStateButton) pages.get(1).findViewById(R.id.toggle_mute)).setImageResource(resId);
		}
	}

	
	@Override
	public void onToggleChanged(ToggleImageButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.toggle_wifi:
			ToggleStates.setWifiEnabled(context, isChecked);
			break;
		case R.id.toogle_orientation:
			ToggleStates.setAutoRotateEnabled(context, isChecked);
			break;
		case R.id.toogle_bluetooth:
			ToggleStates.setBluetoothEnabled(isChecked);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_play:
			// The command is chosen from the current playback state.
			String cmd = audioManager.isMusicActive() ? "pause" : "play";
			MusicControl.sendCommand(context, cmd);
			break;
		case R.id.music_prev:
			MusicControl.sendCommand(context, "previous");
			handler.removeCallbacks(musicResumeRunnable);
			handler.postDelayed(musicResumeRunnable, 3000);
			break;
		case R.id.btn_layout_slideup__next:
			MusicControl.sendCommand(context, "next");
			handler.removeCallbacks(musicResumeRunnable);
			handler.postDelayed(musicResumeRunnable, 3000);
			break;
		case R.id.imv_flash:
			// preOn is the state being switched to.
			boolean preOn = !flashOn;
			try {
				if (camera == null) {
					camera = Camera.open();
				}
				Parameters parameters = camera.getParameters();
				if (!preOn) {
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					camera.stopPreview();
				} else {
					parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					// startPreview needs a preview target. A throwaway SurfaceTexture serves,
					// since no frames are shown.
					camera.setPreviewTexture(new SurfaceTexture(0));
					camera.startPreview();
				}
				flashOn = !flashOn;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.imv_camera:
			requestCamera();
			break;
		case R.id.imv_timmer:
			// With a password, the request is flagged, the panel collapses and the password page
			// is shown.
			if (passwordEnabled) {
				((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).setAlarmRequested(true);
				slidingLayout.setPanelState(ControlLayout.SlideState.COLLAPSED);
				pager.setCurrentItem(pswPageIndex);
			} else {
				launchAlarm();
			}
			break;
		case R.id.imv_calculator:
			if (passwordEnabled) {
				((PswView) pages.get(pswPageIndex).findViewById(R.id.psw_view)).setCalculatorRequested(true);
				slidingLayout.setPanelState(ControlLayout.SlideState.COLLAPSED);
				pager.setCurrentItem(pswPageIndex);
			} else {
				launchCalculator();
			}
			break;
		}

	}

}
