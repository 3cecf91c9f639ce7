/*
 * Lets the user crop the image named by the launching Intent's data URI to a 16:9 frame, saves the
 * crop as a JPEG on external storage, and then acts on the "type" extra. Startup reads the extras,
 * loads the image, empties the shared image loader's caches and, in initAviary, prepares an output
 * folder and starts the editor's init service. Tapping the right title button crops and calls
 * bitmapConvertToFile. That method either launches the photo editor through startFeather or
 * returns the saved path to the caller. onActivityResult forwards the edited file to SubMainAct.
 * mGalleryFolder and mOutputFilePath carry state between these steps.
 */
package com.dralenia.tvclient.ui.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.utils.AviaryIntentConfigurationValidator;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.utils.IntentClass;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CropAct extends BaseActivity  implements View.OnClickListener {
    public static final String tag = "CropActivity";
    private LinearLayout title_layout;
    private MyProgressDialog progressDialog;
    private ImageCropView imageCropView;

    //action feather
    private File mGalleryFolder;
    /**
     * Set by startFeather to a fresh file in mGalleryFolder and given to the editor as its output
     * URI; after a non-cancelled editor result it is handed to the media scanner and reset to
     * null.
     */
    private String mOutputFilePath;
    private static final String FOLDER_NAME = "aviary-sample";
    private static final String API_SECRET = "XXXXX";

    /**
     * Request code matched in onActivityResult; EXTERNAL_STORAGE_UNAVAILABLE is the id passed to
     * showDialog when storage is absent.
     */
    private static final int ACTION_REQUEST_FEATHER = 100;
    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
    private String mApiKey ;
    private String mSessionId;
    private Uri mImageUri;
    /**
     * Kept as a field so the finally block in onClick can recycle it; bitmapConvertToFile also
     * recycles the bitmap it is given.
     */
    private Bitmap croppedBitmap;
    private boolean isPicLoadingComplate = false;

    /**
     * Defaults to 0 when the extra is absent, and any value other than 0 takes the
     * return-to-caller branch in bitmapConvertToFile.
     */
    private int type = 0;//0--规格处理  1--背景图处理
    /**
     * When null, no image is loaded, so getViewBitmap stays null, isPossibleCrop returns false and
     * "next" only shows the read-failure toast.
     */
    private Uri uri = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initViews();
    }
    @Override
    protected void initViews(){
        super.initViews();
        tv_center_title.setText("图片处理");
        tv_center_title.setVisibility(View.VISIBLE);
        iv_left_title.setVisibility(View.VISIBLE);
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText("下一步");

        title_layout=(LinearLayout)findViewById(R.id.title_layout);
        title_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_left_title_layout.setOnClickListener(this);
        tv_right_title.setOnClickListener(this);

        progressDialog = new MyProgressDialog(this);
        imageCropView = (ImageCropView) findViewById(R.id.image);

        try {
            Intent i = getIntent();
            type = i.getIntExtra("type", 0);
            uri = i.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPicLoadingComplate = false;
        if (uri != null) {
            imageCropView.setImageFilePath(uri.toString());
            // The 16:9 frame matches the isPossibleCrop(16, 9) check in onClick.
            imageCropView.setAspectRatio(16, 9);
        }
        // Both the memory and disk caches of the app-wide image loader are emptied each time this
        // screen is built.
        TvClientApplication.mInstance.imageLoader.clearMemoryCache();
        TvClientApplication.mInstance.imageLoader.clearDiskCache();
        // Must run before any crop is confirmed, because getNextFileName returns null unless
        // mGalleryFolder exists.
        initAviary();
    }
    @SuppressLint("NewApi")
	private void initAviary() {
        //创建目标文件夹
        mGalleryFolder = createFolders();

        //启动Aviary初始化服务
        Intent aviaryIntent = AviaryIntent.createCdsInitIntent(getBaseContext());
        startService(aviaryIntent);
        try {
            // The folder and init service are already set up when validation runs; a failure only
            // shows the message in a dialog.
            AviaryIntentConfigurationValidator.validateConfiguration(this);
        } catch (Throwable e) {
            new AlertDialog.Builder(this).setTitle("Error").setMessage(e.getMessage()).show();
            return;
        }
    }

    /**
     * True when the loaded bitmap reaches the ratio in either dimension: 1920x1080 with (16, 9)
     * passes, 20x5 passes on width alone, 10x5 fails. A missing bitmap gives false.
     */
    private boolean isPossibleCrop(int ratioWidth, int ratioHeight) {
        boolean possibleCrop = false;
        if (imageCropView.getViewBitmap() != null) {
            int width = imageCropView.getViewBitmap().getWidth();
            int heigth = imageCropView.getViewBitmap().getHeight();
            if ((width >= ratioWidth) || (heigth >= ratioHeight)) {
                possibleCrop = true;
            }
        }
        return possibleCrop;
    }
    /**
     * Writes the bitmap at JPEG quality 100 to a public "image_crop_sample" folder, then continues
     * the flow chosen by type. Names use second precision, so two saves in the same second share a
     * name and the later overwrites the earlier. The returned file may be non-null even after a
     * failed write.
     */
    public File bitmapConvertToFile(Bitmap bitmap){
        File file = null;
        FileOutputStream fos = null;
        Bitmap cloneBitmap = null;
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory("image_crop_sample"),
                    "");
            // 如果指定文件夹不存在，则创建文件夹
            if (!dir.exists()) {
                // mkdir creates only the last folder level, so this relies on the public storage
                // root already existing.
                dir.mkdir();
            }
            file = new File(dir, "IMG_"
                    + (new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault())).format((Calendar.getInstance())
                    .getTime()) + ".jpg");

            final String filePath = file.getAbsolutePath();
            fos = new FileOutputStream(file);
            // Compression is done from an immutable ARGB_8888 copy, and both copy and original are
            // recycled in finally.
            cloneBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            //采用压缩转档方法
            cloneBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // 发送广播，通知刷新图库的显示
            if (MDMUtils.isSDCardEnable()) {
                // The scan broadcast names the external storage root, not the new file.
                Uri localUri = Uri.fromFile(Environment
                        .getExternalStorageDirectory());

                Intent localIntent = new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        localUri);
                sendBroadcast(localIntent);
            }
            fos.flush();
            // Called from onClick's posted Runnable on the main thread, so runOnUiThread runs this
            // body at once, before the finally below recycles the bitmaps.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (type == 0) {//规格处理
                            // Message 1 makes the handler dismiss the progress dialog before the
                            // editor opens.
                            handler.sendEmptyMessage(1);
                            startFeather(Uri.fromFile(new File(filePath)));
                        } else {//背景图处理
                            Intent intent = new Intent();
                            intent.putExtra("picPath",filePath);
                            // The caller gets result code 26 rather than RESULT_OK, with the JPEG
                            // path in the "picPath" extra.
                            CropAct.this.setResult(26, intent);
                            CropAct.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(this, "裁剪失败！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (cloneBitmap != null) {
                cloneBitmap.recycle();
            }
            if (bitmap != null) {
                // The caller's bitmap is recycled here, so it cannot be drawn or reused after this
                // method returns.
                bitmap.recycle();
            }
            System.gc();
        }
        return file;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private void updateMedia(String filepath) {
        MediaScannerConnection.scanFile(getApplicationContext(), //context
                new String[]{filepath}, null, null);

    }

    /**
     * Builds the editor Intent: the cropped file as input, a new file in mGalleryFolder as output,
     * JPEG at 5 megapixels, a 1024 preview, and saving allowed with no edits.
     */
    private void startFeather(final Uri uri) {
        Log.d("", "uri: " + uri);
        //判断外部存储是否可用
        if (!MDMUtils.isSDCardEnable()) {
            showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
            return;
        }
        final File outputFile = getNextFileName();
        if (null != outputFile) {
            mOutputFilePath = outputFile.getAbsolutePath();
        } else {
            new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage("Failed to create a new File").show();
            return;
        }
        //初始化意向
        Intent newIntent = new IntentClass.Builder(this).setData(uri).withOutput(Uri.parse("file://" + mOutputFilePath)).withOutputFormat(Bitmap.CompressFormat.JPEG).withOutputSize(MegaPixels.Mp5)
                .withNoExitConfirmation(false).saveWithNoChanges(true).withPreviewSize(1024).build();
        // The "tools-list" extra limits the editor to these seven tools, in this order.
        newIntent.putExtra("tools-list", new String[] { ToolLoaderFactory.Tools.ENHANCE.name(),ToolLoaderFactory.Tools.EFFECTS.name(),ToolLoaderFactory.Tools.BLEMISH.name(),ToolLoaderFactory.Tools.BLUR.name(),ToolLoaderFactory.Tools.COLOR.name(),ToolLoaderFactory.Tools.SHARPNESS.name(),ToolLoaderFactory.Tools.LIGHTING.name()});//设置工具列表
        startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
    }
    /**
     * Prefers Pictures/aviary-sample, created if needed. It falls back to the external storage
     * root on API levels below 8, when the Pictures folder is null, or when the subfolder cannot
     * be made.
     */
    private File createFolders() {
        File baseDir;
        if (android.os.Build.VERSION.SDK_INT < 8) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        if (baseDir == null) {
            baseDir = Environment.getExternalStorageDirectory();
        }else {
            Log.d(tag, "Pictures folder: " + baseDir.getAbsolutePath());
            File aviaryFolder = new File(baseDir, FOLDER_NAME);
            //判断是否创建成功
            if (aviaryFolder.exists() || aviaryFolder.mkdirs()) {
                return aviaryFolder;
            }
            baseDir = Environment.getExternalStorageDirectory();
        }
        return baseDir;
    }
    private File getNextFileName() {
        if (mGalleryFolder != null) {
            if (mGalleryFolder.exists()) {
                // The timestamp in milliseconds makes names like aviary_<millis>.jpg unique
                // between calls. Null is returned when the folder is unset or gone.
                return new File(mGalleryFolder, "aviary_" + System.currentTimeMillis() + ".jpg");
            }
        }
        return null;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                // Back closes the screen without setting a result.
                finish();
                break;
            case R.id.tv_right_title:
                // The dialog is shown before the checks, so every branch below must dismiss it or
                // hand off to code that does.
                progressDialog.show();
                // No crop is attempted while a zoom gesture is still changing the scale.
                if (!imageCropView.isChangingScale() && isPossibleCrop(16, 9)) {
                    // The crop runs in a later main-thread message, after this click handler has
                    // returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                croppedBitmap = imageCropView.getCroppedImage();
                                if (null != croppedBitmap) {
                                    bitmapConvertToFile(croppedBitmap);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(CropAct.this, "裁剪失败！", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(CropAct.this, "裁剪失败！", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } finally {
                                // By now the editor has been started or the result returned,
                                // because bitmapConvertToFile's Runnable ran synchronously.
                                if (croppedBitmap != null) {
                                    croppedBitmap.recycle();
                                }
                            }
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    CustomToast.show("读取图片失败！",Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 接收FEATHER图片处理返回
     * @param requestCode
     * @param resultCode
     * @param parameters
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent parameters) {
        super.onActivityResult(requestCode, resultCode, parameters);
        switch (requestCode) {
            case 0:
                // Request code 0 closes this screen regardless of the result.
                finish();
                break;
            case ACTION_REQUEST_FEATHER: {
                if (resultCode == RESULT_CANCELED) {
                    // Cancelling the editor closes this screen too, so the user does not come back
                    // to the crop view.
                    finish();
                } else {
                    boolean changed = true;
                    if (parameters != null) {
                        parameters.getExtras();
                        Intent in = new Intent(CropAct.this, SubMainAct.class);
                        // The editor's returned data URI is passed to SubMainAct as a string in
                        // the "filepath" extra.
                        in.putExtra("filepath", parameters.getData().toString());
                        startActivity(in);
                        finish();
                    }
                    if (!changed) {
                        Log.w(tag, "User did not modify the image, but just clicked on 'Done' button");
                    }
                    // The output file is scanned so the media store picks it up, and the path is
                    // cleared so a later result cannot reuse it.
                    updateMedia(mOutputFilePath);
                    mOutputFilePath = null;
                }
                break;
            }
        }
    }
    /**
     * Created on the main thread, so messages run there; only what == 1 has an effect, dismissing
     * the progress dialog if it is showing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
