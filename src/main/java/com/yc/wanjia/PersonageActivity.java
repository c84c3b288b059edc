/*
 * Shows and edits the signed-in member's profile: a QR code of the member id, nickname, gender,
 * age, height, weight and head portrait, plus buttons to log out or delete the account. Values are
 * read from SPUtil whenever the screen resumes, and are shown in centimetres and kilograms or
 * converted to feet and pounds depending on the stored unit flag. Every edit goes through
 * editUserInfo, which posts one field to the server and writes the value back to SPUtil and the
 * view only after the server accepts it. A new portrait goes through gallery or camera, then
 * cropping, then a JPEG file, then an upload, and finally a "head" edit. Logout and account
 * deletion share a progress dialog that is closed by the server callback, by a broadcast, or by a
 * 20-second timer.
 */
package com.yc.wanjia;

import android.Manifest;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yc.wanjia.customview.BodyInformationSelectDialog;
import com.yc.wanjia.customview.CustomRenameDialog;
import com.yc.wanjia.customview.CustomSetHeadDialog;
import com.yc.wanjia.dialog.CustomAutoQuitDialog;
import com.yc.wanjia.dialog.CustomCardProgressDialog;
import com.yc.wanjia.dialog.NoTitleDoubleDialog;
import com.yc.wanjia.dialog.WarningTipDialog;
import com.yc.wanjia.utils.DecimalUtils;
import com.yc.wanjia.utils.GetBitmapFromFile;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.QRCodeUtil;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.UnitUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PersonageActivity";
    private String personHeadUrl;
    private RelativeLayout rl_head_portrait;
    private RelativeLayout rl_personage_gender, rl_personage_age, rl_personage_height, rl_personage_weight;
    private TextView personage_gender;
    private TextView personage_age_value;
    private TextView personage_height_value, personage_weight_value;
    private ImageView personage_back;
    private RelativeLayout rl_name;
    private TextView tv_name;
    /**
     * Tells which body value the open picker dialog edits: AGE_STATUS, HEIGHT_STATUS or
     * WEIGHT_STATUS. onClick sets it before the picker is shown, and both the confirm lambda and
     * initUI(false, ...) switch on it. The initial 0 matches no case, so nothing is sent while it
     * is 0.
     */
    private int WHEEL_STATUS = 0;
    private final int AGE_STATUS = 1;
    private final int HEIGHT_STATUS = 2;
    private final int WEIGHT_STATUS = 3;
    private CustomCardProgressDialog.Builder mCustomCardProgressDialog;
    private ImageView personage_head_portrait;
    /**
     * Read from the launching intent in onCreate. When true, leaving by back or the back icon
     * starts MainActivity first, and updateLoginStatus hides the logout area.
     */
    private boolean is_visibility_next = false;
    private BroadcastReceiver mBroadcastReceiver;
    private MyCount mc;
    private boolean isHeightOrWeight = false;
    private boolean isAgeChange = false;
    private boolean isGenderChange = false;
    private Button logout;
    private LinearLayout ll_logout;
    private TextView ll_destroy, login_type;
    private final Handler mHandler = new Handler();
    /**
     * Only handlers that open a dialog check it. Gender toggles at once without a dialog, so its
     * branch in onClick does not test it.
     */
    private boolean isDialogShow = false;// dialog弹出标志，防止快速重复点击
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The crop
     * step comes back under the cropping library's own CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE
     * instead.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    private final int RESULT_REQUEST_CODE = 2;
    /**
     * A 280 by 280 pixel square is requested from the cropper in startPhotoZoom, and the same
     * numbers bound the decode when the cropped file is read back in onActivityResult.
     */
    private final int corpWidth = 280;
    private final int corpHeigth = 280;
    /**
     * 拍照照片的Uri
     */
    Uri imageUri;
    private IntentFilter mFilter;
    Context mContext;

    /**
     * Holds the text of the rename field. showRenameDialog seeds it with the stored nickname,
     * mTextWatcher overwrites it on every edit, and the confirm button reads it.
     */
    private String new_name_text = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personage);
        // The application context, not the activity, is kept here. It is used for resources, the
        // package name and intents that start other screens.
        mContext = getApplicationContext();
        isDialogShow = false;
        String memberId = SPUtil.getInstance().getMemberId();
        ImageView img_qr = findViewById(R.id.img_qr);
        // The member id is encoded into a 480 by 480 pixel QR bitmap and shown straight away.
        Bitmap qrBitmap = QRCodeUtil.createQRCodeBitmap(memberId, 480, 480);
        img_qr.setImageBitmap(qrBitmap);

        // This thread policy only writes a log entry when disk reads, disk writes or network calls
        // happen on the main thread; penaltyLog does not stop the call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The VM policy ends the process through penaltyDeath when a leaked SQLite object is
        // detected, rather than only logging it.
        StrictMode.setVmPolicy(builder.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        is_visibility_next = getIntent().getBooleanExtra("is_visibility_next", false);// 是否需要下一步获取/直接跳过
        mfindViewById();
        // When a "request_person_info_ok" broadcast arrives, the progress dialog is closed and the
        // timeout timer is cancelled, so whichever of the broadcast and the timer comes first ends
        // the wait.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("request_person_info_ok")) {
                    Log.i("sss", "收到请求头像成功发来的广播");
                    dismissProgressDialog();
                    if (mc != null) {
                        mc.cancel();
                    }
                    Log.i("sss", "取消dialog");
                }
            }
        };
        mFilter = new IntentFilter();
        mFilter.addAction("request_person_info_ok");
        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        registerReceiver(mBroadcastReceiver, mFilter);
        // The timer runs 20000 ms with a 5000 ms tick. It is created here but not started;
        // startProgressDialog starts it, and onFinish closes the dialog after 20 s. The ticks at
        // 15, 10 and 5 s remaining do nothing.
        mc = new MyCount(20000, 5000);
    }

    /**
     * Binds the views and attaches this activity as click listener. The text views must be bound
     * before initUI(true, null) runs, because initUI writes into them. The portrait views are
     * bound afterwards, which is enough because initUI does not touch them.
     */
    private void mfindViewById() {
        ll_logout = findViewById(R.id.ll_logout);
        ll_destroy = findViewById(R.id.tv_destroy);
        ll_destroy.setOnClickListener(this);
        login_type = findViewById(R.id.login_type);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
        personage_back = findViewById(R.id.personage_back);
        rl_name = findViewById(R.id.rl_name);
        rl_personage_gender = findViewById(R.id.rl_personage_gender);
        personage_gender = findViewById(R.id.personage_gender);
        rl_personage_age = findViewById(R.id.rl_personage_age);
        personage_age_value = findViewById(R.id.personage_age_value);
        rl_personage_height = findViewById(R.id.rl_personage_height);
        personage_height_value = findViewById(R.id.personage_height_value);
        rl_personage_weight = findViewById(R.id.rl_personage_weight);
        personage_weight_value = findViewById(R.id.personage_weight_value);
        tv_name = findViewById(R.id.tv_name);
        rl_name.setOnClickListener(this);
        String label = SPUtil.getInstance().getPersonageNicks();
        tv_name.setText(label);

        // The logout button reads as the logout label, a colon, then the nickname. onResume
        // replaces it with the real name when one is stored.
        logout.setText(getResources().getString(R.string.logout) + ":" + label);

        initUI(true, null);

        personage_back.setOnClickListener(this);
        rl_personage_gender.setOnClickListener(this);
        rl_personage_age.setOnClickListener(this);
        rl_personage_height.setOnClickListener(this);
        rl_personage_weight.setOnClickListener(this);
        personage_head_portrait = findViewById(R.id.personage_head_portrait);
        rl_head_portrait = findViewById(R.id.rl_head_portrait);
        rl_head_portrait.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // With is_visibility_next set, MainActivity is started before this screen finishes, so the
        // user does not fall back to whatever screen launched this one.
        if (is_visibility_next) {
            junpToMainActivity();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_destroy:
                if (isDialogShow) {
                    return;
                }
                showNormalDialog(getResources().getString(R.string.destroy_user_tip), 12);
                break;
            case R.id.logout:
                if (isDialogShow) {
                    return;
                }
                showNormalDialog(getResources().getString(R.string.logout_tip), 10);
                break;
            case R.id.personage_back:
                if (is_visibility_next) {
                    junpToMainActivity();
                }
                finish();


                break;
            case R.id.rl_name:
                if (isDialogShow) {
                    return;
                }
                showRenameDialog();
                break;
            case R.id.rl_head_portrait:
                if (isDialogShow) {
                    return;
                }
                showSetHeadDialog();


                break;

            case R.id.rl_personage_gender:
                changeGender();
                break;

            case R.id.rl_personage_age:  // 修改年龄
                if (isDialogShow) {
                    return;
                }
                // WHEEL_STATUS must be set before the dialog opens, because the confirm handler
                // and initUI read it to decide which field to send.
                WHEEL_STATUS = AGE_STATUS;
                showBodyInformationSelectDialog(AGE_STATUS);
                break;

            case R.id.rl_personage_height:  // 修改身高
                if (isDialogShow) {
                    return;
                }
                WHEEL_STATUS = HEIGHT_STATUS;
                showBodyInformationSelectDialog(HEIGHT_STATUS);
                break;

            case R.id.rl_personage_weight:  // 修改体重
                if (isDialogShow) {
                    return;
                }
                WHEEL_STATUS = WEIGHT_STATUS;
                showBodyInformationSelectDialog(WEIGHT_STATUS);
                break;
            default:
                break;
        }
    }

    private boolean isMetrice() {
        // True means metric display (centimetres and kilograms); false means feet and pounds.
        return SPUtil.getInstance().getMetriceUnit();
    }

    @Override
    protected void onPause() {
        // Clears the shared "user changed" flag whenever the screen loses focus; onDestroy clears
        // it again.
        SPUtil.getInstance().setUserIsChange(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every value is re-read from SPUtil each time the screen comes forward, so changes made
        // elsewhere or saved by a successful edit show up here.
        super.onResume();
        upDateHeadPortrait();
        String trueName = SPUtil.getInstance().getMemberName();
        String label = SPUtil.getInstance().getPersonageNicks();
        // A missing name and the literal text "null" are both treated as no real name, and the
        // nickname is shown instead.
        if (trueName == null || trueName.equals("null")) {
            trueName = label;
        }
        tv_name.setText(trueName);

        logout.setText(getResources().getString(R.string.logout) + ":" + trueName);

        // 性别
        personage_gender.setText(girlsAndBoys(SPUtil.getInstance().getPersonageGender()));
        // 年龄
        personage_age_value.setText(SPUtil.getInstance().getPersonageAge() + getResources().getString(R.string.personage_year));

        // 身高和体重
        boolean is_metric_unit = SPUtil.getInstance().getMetriceUnit();
        int personageHeight = SPUtil.getInstance().getPersonageHeight();
        float personageWeight = SPUtil.getInstance().getPersonageWeight();
        // Height is stored in centimetres and weight in kilograms. In imperial mode, height is
        // formatted by UnitUtils.cmToFoot, and weight is converted with kgToPoundFloat and then
        // passed through roundingToFloat(1, ...) before the pounds label is appended.
        if (is_metric_unit) {
            personage_height_value.setText(personageHeight + getResources().getString(R.string.centimeters));
            float WeightFloat = Float.valueOf(personageWeight);
            float kgToJinFloat = DecimalUtils.getInstance().roundingToFloat(1, WeightFloat);
            personage_weight_value.setText(kgToJinFloat + getResources().getString(R.string.kilograms));
        } else {
            String heightToFeetInches = UnitUtils.cmToFoot(personageHeight);
            personage_height_value.setText(heightToFeetInches);
            float WeightFloat = Float.valueOf(personageWeight);
            float kgToPoundFloat = UnitUtils.kgToPoundFloat(WeightFloat);
            float kgToPoundFloatSaveTwo = DecimalUtils.getInstance().roundingToFloat(1, kgToPoundFloat);
            personage_weight_value.setText(kgToPoundFloatSaveTwo + mContext.getResources().getString(R.string.pounds));
        }

        Log.i("sss", "PersonageActivity--onResume");
        updateLoginStatus();
    }

    /**
     * 刷新图片--性别从一个变为另外一个时
     */
    private void upDateHeadPortraitWhenChangeGender() {
        // Uses the same stored portrait file as upDateHeadPortrait and saveBitmap.
        String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/personage_head_wanjia.jpg";
        File file = new File(filePath);
        Log.i(TAG, "EXIS=" + !file.exists());
        // A custom portrait file wins over gender, so only the default picture is swapped when
        // gender changes.
        if (!file.exists()) { // 文件不存在，按性别显示默认头像
            boolean gender = SPUtil.getInstance().getPersonageGender();
            Log.i(TAG, "gender=" + gender);
            if (gender) {
                personage_head_portrait.setImageResource(R.drawable.head_portrait_default_male);
            } else {
                personage_head_portrait.setImageResource(R.drawable.head_portrait_default_female);
            }
        }
    }

    /**
     * 刷新图片--图片存在时显示用户头像，否则按性别显示默认头像
     */
    private void upDateHeadPortrait() {
        // The stored portrait file is decoded bounded to 200 by 200. A missing file, a null decode
        // or any exception during decode all fall back to the male or female default picture,
        // chosen by the stored gender.
        String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/personage_head_wanjia.jpg";
        File file = new File(filePath);
        Log.i(TAG, "个人界面--头像存在=" + file.exists());
        if (file.exists()) { // 文件存在，显示文件的内容--用户头像
            try {
                Bitmap bitmap = GetBitmapFromFile.getBitmapFromFile(file, 200, 200, mContext);
                if (bitmap == null) {
                    boolean gender = SPUtil.getInstance().getPersonageGender();
                    if (gender) {
                        personage_head_portrait.setImageResource(R.drawable.head_portrait_default_male);
                    } else {
                        personage_head_portrait.setImageResource(R.drawable.head_portrait_default_female);
                    }
                } else {
                    personage_head_portrait.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                boolean gender = SPUtil.getInstance().getPersonageGender();
                if (gender) {
                    personage_head_portrait.setImageResource(R.drawable.head_portrait_default_male);
                } else {
                    personage_head_portrait.setImageResource(R.drawable.head_portrait_default_female);
                }
            }
        } else {
            boolean gender = SPUtil.getInstance().getPersonageGender();
            if (gender) {
                personage_head_portrait.setImageResource(R.drawable.head_portrait_default_male);
            } else {
                personage_head_portrait.setImageResource(R.drawable.head_portrait_default_female);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the global change flags, unregisters the receiver registered in onCreate, and
        // cancels and drops the timer so it cannot fire onFinish after the activity is gone.
        GlobalVariable.IS_CHANGE_INFO = false;
        SPUtil.getInstance().setUserIsChange(false);
        unregisterReceiver(mBroadcastReceiver);
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
        super.onDestroy();
    }

    /**
     * 设置头像dialog
     */
    private void showSetHeadDialog() {
        // The set-portrait dialog has three buttons: cancel, album and camera. Album and camera
        // each ask for permissions and then hand off to another activity, whose result comes back
        // through onActivityResult.
        CustomSetHeadDialog.Builder mBuilder = new CustomSetHeadDialog.Builder(PersonageActivity.this);

        mBuilder.setPositiveButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            isDialogShow = false;
            dialog.dismiss();
        });
        mBuilder.setAlbumonButton(getResources().getString(R.string.YC_Dolen_photo_album), (dialog, which) -> {
            //相册选取权限申请
            RxPermissions rxPermission = new RxPermissions(PersonageActivity.this);
            // The permission result arrives asynchronously. The dialog is dismissed and
            // isDialogShow reset right after subscribing, without waiting for the user's answer.
            rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    // 从相册中去获取
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The picked image arrives in onActivityResult under IMAGE_REQUEST_CODE, and
                    // its content URI is passed on to the cropper.
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                } else {
                    // 不给权限，请求失败时执行
                    final WarningTipDialog.Builder builder = new WarningTipDialog.Builder(PersonageActivity.this, WarningTipDialog.THEME_DARK);
                    builder.setMessage(getResources().getString(R.string.dialog_no_request_permission));
                    builder.setDialogButtonClickListener(new WarningTipDialog.DialogButtonClickListener() {
                        @Override
                        public void doViewClick(View view) {
                            //权限失败直接去设置页面
                            Intent localIntent = new Intent();
                            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                            startActivity(localIntent);
                        }
                    });
                    builder.create().show();
                }
            });

            isDialogShow = false;
            dialog.dismiss();
        });
        mBuilder.setPhotoButton(getResources().getString(R.string.YC_takepicture), (dialog, which) -> {
            //相机权限申请
            RxPermissions rxPermission = new RxPermissions(PersonageActivity.this);
            rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    // 从相机中去获取
                    Intent intent = new Intent("android.media" +
                            ".action.IMAGE_CAPTURE");
                    // The camera writes into a fixed file in the external cache directory.
                    // onActivityResult rebuilds the same path for CAMERA_REQUEST_CODE, so the two
                    // paths must match.
                    imageUri = Uri.fromFile(new File(getExternalCacheDir(),
                            "personage_head_wanjia.jpg"));
                    // 指定照片保存路径，personage_head_wanjia.jpg为一个临时文件，每次拍照后这个图片都会被替换
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } else {
                    // 不给权限，请求失败时执行
                    final WarningTipDialog.Builder builder = new WarningTipDialog.Builder(PersonageActivity.this, WarningTipDialog.THEME_DARK);
                    builder.setMessage(getResources().getString(R.string.dialog_no_request_permission));
                    builder.setDialogButtonClickListener(new WarningTipDialog.DialogButtonClickListener() {
                        @Override
                        public void doViewClick(View view) {
                            //权限失败直接去设置页面
                            Intent localIntent = new Intent();
                            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                            startActivity(localIntent);
                        }
                    });
                    builder.create().show();
                }
            });
            isDialogShow = false;
            dialog.dismiss();
        });
        // The flag is raised before showing, and each of the three buttons lowers it again.
        isDialogShow = true;
        mBuilder.create().show();
    }

    /**
     * 检查是否存在SDCard
     */
    final boolean hasSdcard() {
        // Only the mounted state counts as available. Read-only or absent external storage returns
        // false.
        String storageState = Environment.getExternalStorageState();
        return storageState.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "个人界面，requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Any result except cancel is handled, so a picker returning RESULT_OK or a custom code
        // both go on to cropping.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Gallery result: the selected image's URI is sent straight to the cropper.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // Camera result: the photo is read back from the temporary file the camera was
                    // told to write, as long as external storage is mounted; otherwise a toast is
                    // shown.
                    if (hasSdcard()) {
                        File tempFile = new File(getExternalCacheDir() + "/personage_head_wanjia.jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(PersonageActivity.this,
                                getResources().getString(R.string.find_no_sdcard), Toast.LENGTH_LONG).show();
                    }
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                    // The cropper's result carries the URI of the cropped file. A null URI leaves
                    // without saving anything.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();
                    Log.i("sss", "自定义裁剪工具  result=" + result + ",resultUri=" + resultUri);
                    if (resultUri == null) {
                        return;
                    }
                    File resultFile = new File(resultUri.getPath());
                    boolean isExists = resultFile.exists();
                    Log.i("sss", "isExists=" + isExists);
                    Bitmap photo = null;
                    // If the cropped file is missing or fails to decode, photo stays null.
                    // saveBitmap(null) then deletes the stored portrait and uploads nothing, so
                    // the next refresh shows the gender default.
                    if (isExists) {
                        try {
                            photo = GetBitmapFromFile.getBitmapFromFile(resultFile, corpWidth, corpHeigth, mContext);
                        } catch (Exception e) {
                            photo = null;
                        }

                    }
                    saveBitmap(photo);
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开截图界面
     *
     * @param uri 待裁剪图片的Uri
     */
    private void startPhotoZoom(Uri uri) {
        Log.i(TAG, "个人界面，uri=" + uri);
        // Marks profile info as changed as soon as cropping starts, before the user confirms the
        // crop.
        GlobalVariable.IS_CHANGE_INFO = true;
        // The crop is locked to a fixed aspect ratio, shows guidelines, and requests a 280 by 280
        // result. The library returns to this activity under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri).
                setGuidelines(CropImageView.Guidelines.ON).
                setRequestedSize(corpWidth, corpHeigth).
                setFixAspectRatio(true)
                .start(this);
    }

    /**
     * 保存方法
     */
    private void saveBitmap(Bitmap bitmap) {
        Log.i(TAG, "saveBitmap Bitmap=" + bitmap);
        // This is the same path that upDateHeadPortrait and upDateHeadPortraitWhenChangeGender
        // read.
        String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/personage_head_wanjia.jpg";
        //删除原图
        File f = new File(filePath);
        // The old portrait is removed first, so a failed or null save leaves no stale image
        // behind.
        if (f.exists()) {
            f.delete();
        }
        if (bitmap == null) {
            return;
        }
        // The bitmap is written as JPEG at quality 90, and the stream is closed before the file is
        // uploaded. The server's reply then stores the returned URL through editUserInfo("head",
        // ...).
        try {
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            // 将图片上传至服务器
            // 上传成功后，在回调中保存头像URL
            uploadFile(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 稍等的dialog
     * type == 1 , 蓝牙连接状态
     * type == 3 , 正在同步中
     */
    private void showAlphaDismissDialog(int type) {
        // The dialog is shown before its message is set. Type 3 shows the syncing text. Type 1
        // shows "connecting" only while GlobalVariable.CONNECTION_STATUS equals STATE_CONNECTING,
        // and "not connected" otherwise. Any other type shows the dialog with no message set here.
        CustomAutoQuitDialog.Builder mBuilder = new CustomAutoQuitDialog.Builder(PersonageActivity.this);
        mBuilder.create().show();
        switch (type) {
            case 3:
                mBuilder.setMessage(getResources().getString(R.string.syncing_in_background));
                break;
            case 1:
                if (GlobalVariable.CONNECTION_STATUS == BluetoothProfile.STATE_CONNECTING) {
                    mBuilder.setMessage(getResources().getString(R.string.YC_Dolen_connecting));
                } else {
                    mBuilder.setMessage(getResources().getString(R.string.have_not_connect_ble));
                }
                break;
        }
    }

    /**
     * 更改名字dialog
     */
    private void showRenameDialog() {
        // The text watcher is given to the dialog builder, so every edit in its field updates
        // new_name_text.
        CustomRenameDialog.Builder mBuilder = new CustomRenameDialog.Builder(PersonageActivity.this, mTextWatcher);
        mBuilder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // An empty name only shows a toast; the dialog stays open and isDialogShow stays true.
            if (new_name_text.equals("")) {
                Toast.makeText(this, R.string.app_user_name_null, Toast.LENGTH_SHORT).show();
                return;
            }
            if (new_name_text.length() > 0) {
                // The dialog is passed on, because editUserInfo dismisses it only after the server
                // accepts the name. On an error the dialog stays open.
                editUserInfo("name", new_name_text, dialog);
            }
        });
        mBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            isDialogShow = false;
            dialog.dismiss();
        });
        isDialogShow = true;
        mBuilder.create().show();
        mBuilder.setTittle(getResources().getString(R.string.personage_name));

        String name = SPUtil.getInstance().getPersonageNicks();
        // new_name_text is seeded before setNewName, so confirming without typing sends the
        // current nickname unchanged.
        new_name_text = name;
        mBuilder.setNewName(name);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        // Only onTextChanged does anything: it copies the whole current text, not just the changed
        // range.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            new_name_text = s.toString();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 从网络地址获取图片
     */
    public static Bitmap getHttpBitmap(String url) {
        // The connection and read run on the calling thread, which blocks until they finish; the
        // connect timeout is 6 seconds. Any exception is logged and null is returned. A body that
        // cannot be decoded also gives null, from decodeStream.
        URL myFileUrl;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            Log.d("ss", "--获取到的图片数据流：---------" + is);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Log.d("ss", "------------------天气图片获取失败");
        }
        return bitmap;
    }

    //上传头像接口
    public void uploadFile(File file) {
        // Sends the portrait as multipart form data. The form field is named "file", and its
        // filename is the member id followed by the local file name; for member id "123" that
        // gives "123personage_head_wanjia.jpg".
        OkHttpClient client = new OkHttpClient();
//MediaType用于描述HTTP请求和响应体内容的类型
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        if (file != null) {
//创建RequestBody把上传的文件放到    requestBody（实质上已经包含了上传文件的一些信息）
            RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, file);
//添加到builder里面
            String filename = file.getName();
            long key = System.currentTimeMillis();
            builder.addFormDataPart("file", SPUtil.getInstance().getMemberId() + filename, requestBody);
        }

        // The member token goes in the query string of the upload URL, not in a header.
        String url = OkHttp.uploadFileUrl;
//通过多部分构建一个请求体对象
        Request request = new Request.Builder()
                .url(url + "?token=" + SPUtil.getInstance().getMemberToken())
                .post(builder.build())
                .build();

        // A client derived from the default one, with a 5000 ms read timeout.
        OkHttpClient mClient = client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build();
//直接回调
        Call call = mClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so anything touching the UI is
        // posted back with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast; the local file saved by saveBitmap is
                // kept.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole response body is read as one string and parsed as JSON.
                String Rbody = response.body().string();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = Rbody;
                try {
                    JSONObject json = new JSONObject(Rbody);
                    // Only a reply with "success" true and a data.path string goes on to store the
                    // head URL. A false flag does nothing, and missing keys throw a JSONException
                    // that is caught and printed.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject dataJson = json.getJSONObject("data");
                        String path = dataJson.getString("path");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog argument is null here; the "head" branch of
                                // editUserInfo never touches it.
                                editUserInfo("head", path, null);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改性别、高度、体重、年龄、头像、昵称
     */
    public void editUserInfo(final String type, final String value, DialogInterface dialog) {
        // The token goes in the query string. One field is added according to type, plus the
        // member id, and the body is sent as JSON.
        OkHttp http = OkHttp.post(OkHttp.userUpdateUrl + "?token=" + SPUtil.getInstance().getMemberToken());

        switch (type) {
            case "name":
                http.add("name", value);
                break;
            case "age":
                // Age and height are parsed as Integer and weight as Float, so the value must be
                // numeric for those types, or valueOf throws before the request is sent. An
                // unknown type sends only the id.
                http.add("age", Integer.valueOf(value));
                break;
            case "gender":
                http.add("gender", value);
                break;
            case "height":
                http.add("height", Integer.valueOf(value));
                break;
            case "weight":
                http.add("weight", Float.valueOf(value));
                break;
            case "head":
                http.add("head", value);
                break;
        }
        http.add("id", SPUtil.getInstance().getMemberId());
        http.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object o) {
                // A null result counts as failure and shows a toast. Local values change only on a
                // non-null result.
                if (o != null) {
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    boolean is_metric_unit = SPUtil.getInstance().getMetriceUnit();
                    switch (type) {
                        case "name":
                            // Name and nickname are both set, so onResume shows the new value
                            // whether or not a real name was stored before.
                            SPUtil.getInstance().setMemberName(value);
                            SPUtil.getInstance().setPersonageNicks(value);
                            tv_name.setText(value);
                            isDialogShow = false;
                            // For name, age, height and weight the caller must pass the open
                            // dialog, since it is dismissed here without a null check. Gender and
                            // head pass null and never reach a dismiss.
                            dialog.dismiss();
                            break;
                        case "age":
                            SPUtil.getInstance().setPersonageAge(Integer.valueOf(value));
                            personage_age_value.setText(value);
                            isDialogShow = false;
                            dialog.dismiss();
                            break;
                        case "gender":
                            // "1" means male and any other value means female. changeGender sends
                            // "1" or "2".
                            SPUtil.getInstance().setPersonageGender(String.valueOf(value).equals("1") ? true : false);
                            personage_gender.setText(String.valueOf(value).equals("1") ? "男" : "女");
                            //改变性别时，刷新默认头像
                            upDateHeadPortraitWhenChangeGender();
                            break;
                        case "height":
                            // Height arrives in centimetres. Metric mode shows it as is; imperial
                            // mode formats it with cmToFoot.
                            if (is_metric_unit) {
                                personage_height_value.setText(value + "厘米");
                            } else {
                                personage_height_value.setText(UnitUtils.cmToFoot(Integer.valueOf(value)));
                            }
                            SPUtil.getInstance().setPersonageHeight(Integer.valueOf(value));
                            isDialogShow = false;
                            dialog.dismiss();
                            break;
                        case "weight":
                            if (is_metric_unit) {
                                personage_weight_value.setText(value + "公斤");
                            } else {
                                personage_weight_value.setText(DecimalUtils.getInstance().roundingToFloat(1, UnitUtils.kgToPoundFloat(Float.valueOf(value))) + "英磅");
                            }
                            // The kilogram value is stored; in imperial mode only the display is
                            // converted to pounds.
                            SPUtil.getInstance().setPersonageWeight(Float.valueOf(value));
                            dialog.dismiss();
                            isDialogShow = false;
                            break;
                        case "head":
                            // Only the URL is stored here. The image on screen is the local file
                            // written by saveBitmap.
                            SPUtil.getInstance().setMemberHead(value);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转到主界面
     */
    private void junpToMainActivity() {
        // Uses the application context to start the main screen.
        startActivity(new Intent(mContext, MainActivity.class));
    }

    /**
     * 显示性别
     */
    private String girlsAndBoys(boolean is_Boys) {
        // True maps to the male label and false to the female label.
        return is_Boys ? getString(R.string.personage_gender_male) : getString(R.string.personage_gender_female);
    }

    private boolean sexToBoolean(String sex) {
        // Returns false only when sex equals the female label. The male label, and any other text,
        // give true.
        return sex.equals(getString(R.string.personage_gender_male)) || !sex.equals(getString(R.string.personage_gender_female));
    }

    /**
     * 退出登录/注销确认dialog
     */
    private void showNormalDialog(String showInfo, final int dowhat) {
        NoTitleDoubleDialog.Builder mBuilder = new NoTitleDoubleDialog.Builder(PersonageActivity.this);

        mBuilder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // Action 10 logs out and 12 deletes the account; any other value just closes the
            // dialog.
            switch (dowhat) {
                case 10:
                    startProgressDialog("");
                    // The request starts 1000 ms after the progress dialog is shown. The dialog is
                    // then closed by the server callback, the broadcast, or the 20 s timer,
                    // whichever comes first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loginOut();
                        }
                    }, 1000);
                    break;
                case 12:
                    startProgressDialog("");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destroyUser();
                        }
                    }, 1000);
                    break;
            }

            // The confirmation dialog closes right away, before the delayed request runs.
            isDialogShow = false;
            dialog.dismiss();
        });
        mBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            isDialogShow = false;
            dialog.dismiss();
        });
        isDialogShow = true;
        mBuilder.create().show();
        mBuilder.setMessage(showInfo);
    }

    /**
     * 退出登录
     */
    final void loginOut() {
        // The progress dialog is closed first in both callbacks, so it never outlives the request.
        OkHttp.post(OkHttp.userLoginOutUrl + "?token=" + SPUtil.getInstance().getMemberToken())
                .buildByJson(new HttpCallBack<Object>() {
                    @Override
                    public void success(Object o) {
                        dismissProgressDialog();
                        // Only a result that equals the exact success text clears the session; any
                        // other result shows "登录异常" and changes nothing.
                        if ("退出成功".equals(o)) {
                            Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
                            // Clears the stored id, name, phone, age, weight, height and token,
                            // and resets the login status, before the login screen starts.
                            SPUtil.getInstance().setMemberId("");
                            SPUtil.getInstance().setMemberName("");
                            SPUtil.getInstance().setPersonTelephone("");

                            SPUtil.getInstance().setPersonageAge(0);
                            SPUtil.getInstance().setPersonageWeight(0);
                            SPUtil.getInstance().setPersonageHeight(0);
                            SPUtil.getInstance().setMemberToken("");
                            SPUtil.getInstance().setLoginStatus(SPUtil.LOGIN_STATUS_DEFAULT);
                            PersonageActivity.this.startActivity(new Intent(mContext, LoginActivity.class));
                            // MainActivity.instance may be absent, so the finish calls are
                            // wrapped; this activity is finished first, whatever the second does.
                            try {
                                PersonageActivity.this.finish();
                                MainActivity.instance.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(String err) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 注销
     */
    private void destroyUser() {
        // Both the token and the stored phone number are sent in the query string.
        OkHttp.post(OkHttp.destroyUserURL + "?token=" + SPUtil.getInstance().getMemberToken() + "&phone=" + SPUtil.getInstance().getPersonTelephone())
                .buildByJson(new HttpCallBack<Object>() {
                    @Override
                    public void success(Object o) {
                        dismissProgressDialog();
                        // String.valueOf turns a null result into the text "null", which is then
                        // shown as the toast message.
                        String data = String.valueOf(o);
                        if ("注销成功".equals(data)) {
                            Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
                            SPUtil.getInstance().setMemberId("");
                            SPUtil.getInstance().setMemberName("");
                            SPUtil.getInstance().setPersonTelephone("");
                            SPUtil.getInstance().setPersonageAge(0);
                            SPUtil.getInstance().setPersonageWeight(0);
                            SPUtil.getInstance().setPersonageHeight(0);
                            SPUtil.getInstance().setMemberToken("");
                            SPUtil.getInstance().setLoginStatus(SPUtil.LOGIN_STATUS_DEFAULT);
                            // This second dismiss is harmless, because dismissProgressDialog does
                            // nothing once the field has been set to null.
                            dismissProgressDialog();
                            // Unlike loginOut, this branch starts the login screen without
                            // finishing this activity or MainActivity.
                            PersonageActivity.this.startActivity(new Intent(mContext, LoginActivity.class));
                        } else {
                            Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(String err) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 体征选择dialog
     */
    private void showBodyInformationSelectDialog(int DIALOG_TYPE) {
        BodyInformationSelectDialog.Builder mBuilder = new BodyInformationSelectDialog.Builder(
                PersonageActivity.this);
        mBuilder.setConfirmButton((dialog, which) -> {
                    // saveData runs before initUI, because initUI(false, ...) reads the chosen
                    // value back from SPUtil to send it.
                    mBuilder.saveData();

                    initUI(false, dialog);

                    // These change flags are raised on confirm, before the server answers, so they
                    // stay set even if the edit fails.
                    switch (WHEEL_STATUS) {
                        case AGE_STATUS:
                            GlobalVariable.IS_CHANGE_INFO = true;
                            isAgeChange = true;
                            break;
                        case HEIGHT_STATUS:
                            isHeightOrWeight = true;
                            GlobalVariable.IS_HEIGHT_OR_WEIGHT_CHANGE = true;
                            GlobalVariable.IS_CHANGE_INFO = true;
                            break;
                        case WEIGHT_STATUS:
                            isHeightOrWeight = true;
                            GlobalVariable.IS_HEIGHT_OR_WEIGHT_CHANGE = true;
                            GlobalVariable.IS_CHANGE_INFO = true;
                            break;
                    }
                }
        );
        mBuilder.setCancelButton((dialog, which) -> {
            isDialogShow = false;
            dialog.dismiss();
        });
        isDialogShow = true;
        mBuilder.create().show();
        // The wheels are set up only after the dialog has been shown, with the same type that
        // onClick stored in WHEEL_STATUS.
        mBuilder.initWheelWiew(DIALOG_TYPE);
    }

    /**
     * 刷新UI
     */
    public void initUI(boolean onCreate, DialogInterface dialog) {
        // With onCreate true, all four values are shown from SPUtil. With false, only the value
        // picked by WHEEL_STATUS is sent through editUserInfo with the picker dialog, which is
        // closed on success.
        if (onCreate) {
            if (SPUtil.getInstance().getPersonageGender()) {
                personage_gender.setText(R.string.personage_gender_male);
            } else {
                personage_gender.setText(R.string.personage_gender_female);
            }
            int personageAge = SPUtil.getInstance().getPersonageAge();
            personage_age_value.setText(String.valueOf(personageAge) + mContext.getResources().getString(R.string.personage_year));

            int personageHeight = SPUtil.getInstance().getPersonageHeight();
            float personageWeight = SPUtil.getInstance().getPersonageWeight();
            if (SPUtil.getInstance().getMetriceUnit()) {
                personage_height_value.setText(String.valueOf(personageHeight) + mContext.getResources().getString(R.string.centimeters));
                float kgToJinFloat = DecimalUtils.getInstance().roundingToFloat(1, personageWeight);
                personage_weight_value.setText(String.valueOf(kgToJinFloat) + mContext.getResources().getString(R.string.kilograms));
            } else {
                String heightToFeetInches = UnitUtils.cmToFoot(personageHeight);
                personage_height_value.setText(String.valueOf(heightToFeetInches));
                float kgToPoundFloat = UnitUtils.kgToPoundFloat(personageWeight);
                float kgToPoundFloatSaveTwo = DecimalUtils.getInstance().roundingToFloat(1, kgToPoundFloat);
                personage_weight_value.setText(String.valueOf(kgToPoundFloatSaveTwo) + mContext.getResources().getString(R.string.pounds));
            }
        } else {
            boolean is_metric_unit = SPUtil.getInstance().getMetriceUnit();

            switch (WHEEL_STATUS) {
                case AGE_STATUS:
                    // Age is sent as the number stored in SPUtil; the success callback writes the
                    // same number back.
                    editUserInfo("age", String.valueOf(SPUtil.getInstance().getPersonageAge()), dialog);
                    break;
                case HEIGHT_STATUS:
                    int personageHeight = SPUtil.getInstance().getPersonageHeight();
                    if (is_metric_unit) {
                        editUserInfo("height", String.valueOf(personageHeight), dialog);
                    } else {
                        // Height is stored in centimetres in both unit modes, so the imperial
                        // branch sends the same number as the metric one.
                        editUserInfo("height", String.valueOf(Integer.valueOf(personageHeight)), dialog);
                    }
                    break;
                case WEIGHT_STATUS:
                    float personageWeight = SPUtil.getInstance().getPersonageWeight();
                    if (is_metric_unit) {
                        editUserInfo("weight", String.valueOf(personageWeight), dialog);
                    } else {
                        // Weight is stored in kilograms in both unit modes, so the imperial
                        // branch sends the same kilograms, which the success callback writes
                        // back through setPersonageWeight and shows in pounds.
                        editUserInfo("weight", String.valueOf(personageWeight), dialog);
                    }
                    break;
            }
        }
    }

    /**
     * Sends the opposite of the stored gender and changes nothing locally until the server
     * accepts. For example, stored male (true) sends "2", and on success the callback stores false
     * and shows "女".
     */
    public void changeGender() {
        boolean isMale = SPUtil.getInstance().getPersonageGender();
        if (isMale) {//男 -> 女
            editUserInfo("gender", "2", null);
        } else {//女 -> 男
            editUserInfo("gender", "1", null);
        }
        // The flags are raised right away, whether or not the request succeeds.
        isGenderChange = true;
        GlobalVariable.IS_CHANGE_INFO = true;
    }

    private void startProgressDialog(String str) {
        // A dialog that is already open is reused: a second call neither opens another dialog nor
        // restarts the timer.
        if (mCustomCardProgressDialog == null) {
            mCustomCardProgressDialog = new CustomCardProgressDialog.Builder(PersonageActivity.this);
            mCustomCardProgressDialog.create().show();
            mCustomCardProgressDialog.setMessage(str);
            mc.start();
        }
    }

    private void dismissProgressDialog() {
        // Setting the field to null makes repeated calls harmless and lets the next
        // startProgressDialog open a fresh dialog.
        if (mCustomCardProgressDialog != null) {
            mCustomCardProgressDialog.dismissDialog();
            mCustomCardProgressDialog = null;
        }
    }

    private void updateLoginStatus() {
        // The logout area is hidden during the first-run flow and when no login is stored.
        // Otherwise it is shown with a label for the stored login type; an unknown type leaves the
        // label as it was.
        if (is_visibility_next) {
            ll_logout.setVisibility(View.GONE);
        } else {
            int loginStatus = SPUtil.getInstance().getLoginStatus();
            if (loginStatus == SPUtil.LOGIN_STATUS_DEFAULT) {
                ll_logout.setVisibility(View.GONE);
            } else {
                ll_logout.setVisibility(View.VISIBLE);
                switch (loginStatus) {
                    case SPUtil.LOGIN_STATUS_QQ:
                        login_type.setText(getResources().getString(R.string.qq));
                        break;
                    case SPUtil.LOGIN_STATUS_WECHAT:
                        login_type.setText(getResources().getString(R.string.wechat));
                        break;
                    case SPUtil.LOGIN_STATUS_TWITTER:
                        login_type.setText(getResources().getString(R.string.twitter));
                        break;
                    case SPUtil.LOGIN_STATUS_FACEBOOK:
                        login_type.setText(getResources().getString(R.string.facebook));
                        break;
                    case SPUtil.LOGIN_STATUS_EMAIL:
                        login_type.setText(getResources().getString(R.string.email));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 超时计时器，结束时关闭进度dialog
    private class MyCount extends CountDownTimer {
        /**
         * Only the total length and the tick interval are passed through; onCreate uses 20000 ms
         * and 5000 ms.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs if neither the server callbacks nor the broadcast closed the dialog first. The
            // receiver and onDestroy cancel the timer so this does not run after them.
            dismissProgressDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
