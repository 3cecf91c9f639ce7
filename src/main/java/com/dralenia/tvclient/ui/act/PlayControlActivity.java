/*
 * Remote playback screen: it drives a device through an IController (a MultiPointController) and
 * keeps its widgets in step by polling. Every controller call runs on a new thread, and widget
 * changes made from those threads are posted back with runOnUiThread or mHandler. The position
 * poll is a loop between mHandler and getPositionInfo: a what=1000 message makes the handler show
 * the position it carries and ask again, and each answer is posted back one second later. The loop
 * is stopped by removing pending 1000 messages and raising pollStops. It is restarted by an empty
 * 1000 message after a resume or a successful seek.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.IController;
import com.dralenia.tvclient.push.MultiPointController;
import com.dralenia.tvclient.push.PushTodevice;

/**
 * 播放控制界面，可以进行停止播放，暂停等操作
 */
public class PlayControlActivity extends BaseActivity implements View.OnClickListener
{
    private final String tag = PlayControlActivity.class.getSimpleName();
    private ImageView btnPlay;
    private ImageView btnStop;
    private TextView tvTime;
    private TextView tvAlltime;
    /**
     * 0 while playing and 1 after a successful pause; onClick picks pause or resume from it.
     */
    private int playOrpause;
    SeekBar sbPlay;
    SeekBar sbVoice;
    Context ctx;
    /**
     * Every device call in this class goes through this controller, with
     * AudioVedioPicList.getDevice() as the target.
     */
    private IController iController;
    /**
     * Counts the poll's stops. A position asked for before the latest stop comes back after the
     * stop's removeMessages, so it is dropped instead of going on with the poll.
     */
    private int pollStops;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_playcontrol );
        initView();
    }


    private void initView()
    {
        ctx = this;
        iController = new MultiPointController();
        btnPlay= (ImageView) findViewById(R.id.playcontrol_btnPlay);
        tvTime= (TextView) findViewById(R.id.palycontrol_tvTime);
        tvAlltime= (TextView) findViewById(R.id.palycontrol_tvAlltime);
        btnStop= (ImageView) findViewById(R.id.playcontrol_stop);
        btnPlay.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        playOrpause=0;
        // An empty message carries no position, so the handler skips its stale check and starts
        // polling at once. Duration, volume range and volume level are then fetched on separate
        // threads that may finish in any order.
        mHandler.sendEmptyMessage(1000);
        loadSbplay();
        loadsbVoice();
        getMediaDuration();
        getMaxVoice();
        getCurrentVoice();
    }
    //音量
    private void loadsbVoice()
    {
        sbVoice = (SeekBar) findViewById(R.id.sbVoice);
        sbVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch( SeekBar seekBar )
            {//停止拖动
                // Volume is sent only when the drag ends, so one drag makes one setVoice call
                // rather than one per progress step.
                setVoice(sbVoice.getProgress());
            }


            @Override
            public void onStartTrackingTouch( SeekBar seekBar )
            {
            }


            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
            }
        });
    }


    private void loadSbplay()
    {
        sbPlay = (SeekBar) findViewById(R.id.sbPlay);
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch( SeekBar seekBar )
            {//停止拖动
                // The progress is turned into the same time-string form that tvTime shows and sent
                // as the seek target. The poll, stopped when the drag began, restarts only if the
                // seek succeeds.
                int position = sbPlay.getProgress();
                String seekTime = PushTodevice.secToTime(position);
                seek(seekTime);
            }


            @Override
            public void onStartTrackingTouch( SeekBar seekBar )
            {
                // Stops the poll so incoming positions don't move the thumb while the user drags
                // it.
                mHandler.removeMessages(1000);
                pollStops++;
            }


            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
                // fromUser is not checked, so this also runs when the handler calls setProgress,
                // and tvTime then shows secToTime of that progress.
                String seekTime = PushTodevice.secToTime(progress);
                tvTime.setText(seekTime);
            }
        });
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }


    @Override
    protected void onDestroy()
    {
        // Clears queued polls and makes any answer still in flight stale, so the poll loop ends
        // with the activity.
        mHandler.removeMessages(1000);
        pollStops++;
        super.onDestroy();
    }


    @Override
    public void onClick( View view )
    {
        switch (view.getId())
        {
            case R.id.playcontrol_btnPlay:
                // When playing, this click pauses. Otherwise it resumes and restarts the poll a
                // second later with an empty message, whether or not the resume succeeds.
                if (playOrpause == 0)
                    pause();
                else
                {
                    goon();
                    mHandler.sendEmptyMessageDelayed(1000, 1000);
                }
                break;
            case R.id.playcontrol_stop:
                stopPlay();
                break;
        }
    }


    private synchronized void pause()
    {
        // synchronized only covers starting the thread, so the controller calls of several methods
        // can still run at the same time.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean isSuccess = iController.pause(AudioVedioPicList.getDevice());
                Log.d(tag, "暂停是否成功" + isSuccess);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // After a failed pause the state and icon stay as they were, so the next
                        // click tries to pause again.
                        if (isSuccess)
                        {
                            // While paused the poll is stopped, and the duration is fetched again.
                            mHandler.removeMessages(1000);
                            pollStops++;
                            playOrpause = 1;
                            btnPlay.setBackgroundResource(R.drawable.play);
                            getMediaDuration();
                        }
                    }
                });
            }
        }).start();
    }


    private synchronized void goon()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Resumes from the position shown in tvTime, read here on the background thread.
                boolean isSuccess = iController.goon(AudioVedioPicList.getDevice(), tvTime.getText().toString());
                // playOrpause returns to 0 and the icon changes whatever isSuccess is.
                playOrpause = 0;
                Log.d(tag, "继续播放是否成功" + isSuccess);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnPlay.setBackgroundResource(R.drawable.pause);
                    }
                });
            }
        }).start();
    }


    private synchronized void getPositionInfo()
    {
        // Snapshot taken on the calling thread; the answer carries it in arg1 so the handler can
        // tell whether a stop happened meanwhile.
        final int stops = pollStops;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String position = iController.getPositionInfo(AudioVedioPicList.getDevice());
                Log.d(tag, "当前播放位置" + position);
                // A null or empty answer posts nothing, which ends the loop until something sends
                // a new 1000 message.
                if (position != null && !"".equals(position))
                {
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = position;
                    msg.arg1 = stops;
                    // The one-second delay sets the poll rate: about one request per second, plus
                    // the time each request takes.
                    mHandler.sendMessageDelayed(msg, 1000);
                }
            }
        }).start();
    }


    /**
     * 在后台线程获取媒体总时长
     */
    private synchronized void getMediaDuration()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final String mediaDuration = iController.getMediaDuration(AudioVedioPicList.getDevice());
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // tvAlltime shows the device's string as is. The seek bar's max is
                        // getIntLength of that string, the same scale the handler uses for
                        // positions.
                        if (mediaDuration != null && mediaDuration != null)
                        {
                            tvAlltime.setText(mediaDuration + "");
                            sbPlay.setMax(PushTodevice.getIntLength(mediaDuration));
                        }
                    }
                });
            }
        }).start();
    }


    private synchronized void seek( final String position )
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isSuccess = iController.seek(AudioVedioPicList.getDevice(), position);
                if (isSuccess)
                {
                    // An empty message restarts the poll. After a failed seek, the poll that was
                    // stopped at drag start stays stopped.
                    mHandler.sendEmptyMessageDelayed(1000, 1000);
                }
            }
        }).start();
    }


    /**
     * 获取音量最大值
     */
    private synchronized void getMaxVoice()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final int maxVoice = iController.getMaxVolumeValue(AudioVedioPicList.getDevice());
                Log.d(tag, "音量最大值为：" + maxVoice);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A non-positive maximum is ignored, and the bar keeps its previous max.
                        if (maxVoice > 0)
                            sbVoice.setMax(maxVoice);
                    }
                });
            }
        }).start();
    }


    /**
     * 获取当前音量
     */
    private synchronized void getCurrentVoice()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final int voice = iController.getVoice(AudioVedioPicList.getDevice());
                Log.d(tag, "当前音量为：" + voice);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sbVoice.setProgress(voice);
                    }
                });
            }
        }).start();
    }


    /**
     * 设置音量
     */
    private synchronized void setVoice( final int voice )
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean isSuccess = iController.setVoice(AudioVedioPicList.getDevice(), voice);
                Log.d(tag, "设置音量是否成功" + isSuccess);
            }
        }).start();
    }


    public synchronized void stopPlay()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The result is only logged; the poll and the play button are left as they are.
                boolean isSuccess = iController.stop(AudioVedioPicList.getDevice());
                Log.d(tag, "停止播放是否成功" + isSuccess);
            }
        }).start();
    }


    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch (msg.what)
            {
                case 1000:
                    Object position = msg.obj;
                    // A message with a position is stale when its arg1 differs from pollStops. For
                    // example, a request sent with pollStops 2 whose answer arrives after a drag
                    // raised it to 3 is dropped, and the loop ends there.
                    if (position != null && msg.arg1 != pollStops)
                        break;
                    if (position != null)
                    {
                        tvTime.setText(position.toString());
                        // The bar shows getIntLength of the position string, on the scale
                        // getMediaDuration set as its max.
                        sbPlay.setProgress(PushTodevice.getIntLength(position.toString()));
                    }
                    getPositionInfo();
                    break;
            }
        }
    };


    /**
     * 在按返回时
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Only the first event of a back press stops the poll and finishes; super still receives
        // every key event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            mHandler.removeMessages(1000);
            pollStops++;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
