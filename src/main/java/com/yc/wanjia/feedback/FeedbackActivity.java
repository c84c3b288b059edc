/*
 * Collects a feedback report: the user picks one of two question categories, types a description
 * and attaches up to four photos from the gallery. Each picked image goes through a crop screen
 * and is decoded to a thumbnail. The thumbnail is shown in the next free slot, and the file is
 * uploaded as multipart form data. The upload reply fills the matching entry of imageList by
 * finding the thumbnail's index in comeBacePhotoList, so the two lists grow and shrink together,
 * index for index, and showPic redraws the four slots from their size. Submitting posts the
 * category, the description and the comma-joined paths of finished uploads, then clears the form
 * and opens the success screen. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reacts to login and submit actions.
 */
package com.yc.wanjia.feedback;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yc.wanjia.BaseDrawsActivity;
import com.yc.wanjia.R;
import com.yc.wanjia.customview.CustomSetHeadDialog;
import com.yc.wanjia.dialog.CustomCardProgressDialog;
import com.yc.wanjia.utils.GetBitmapFromFile;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

import rx.functions.Action1;

public class FeedbackActivity extends BaseDrawsActivity implements View.OnClickListener {
    private final String TAG = "Feedback_Content";
    private Context mContext;
    /**
     * Built during construction on the main thread, so its posts run on the main thread. Upload
     * results come back through it, and it also holds the delayed dialog and timeout runnables.
     */
    private final Handler mHandler = new Handler();

    /**
     * Slot URLs are set only by the object-storage success callback in oss(), chosen by
     * CLICK_WHICH_PIC. They are cleared by the delete handlers and after a successful submit, and
     * appendUrl joins them in slot order.
     */
    private String PicUrl_1, PicUrl_2, PicUrl_3, PicUrl_4;
    private String contack, content, picUrl; 
    /**
     * Thumbnails in slot order. Its size decides which slot accepts the next photo, which frames
     * are visible and whether a delete tap has anything to remove.
     */
    private ArrayList<Bitmap> comeBacePhotoList;
    /**
     * Holds 0 or 1 and is sent as type + 1, so the server receives 1 or 2.
     */
    private int QUESTION_TYPE = 0;
    /**
     * One-based slot number (1 to 4) of the slot that was last tapped to add a photo, or last
     * deleted.
     */
    private int CLICK_WHICH_PIC = 1;
    /**
     * One entry per thumbnail, null until that photo's upload reports a path. The initial capacity
     * of 4 does not cap the size.
     */
    private final ArrayList<String> imageList = new ArrayList<String>(4);


    private ImageView back;

    private RelativeLayout rl_dyfuction, rl_other;
    private ImageView iv_dyfunction, iv_other;

    private EditText et_content, et_contack; 

    private ImageView pic_1, pic_2, pic_3, pic_4;
    private ImageView pic_delete_1, pic_delete_2, pic_delete_3, pic_delete_4;
    private FrameLayout fl_1, fl_2, fl_3, fl_4;

    private Button submit_feedback;


    /**
     * Progress dialog builder. onDestroy and the login broadcast dismiss it only when it is set.
     */
    private CustomCardProgressDialog.Builder mDialog;
    private IntentFilter mFilter;

    /**
     * The layout must be set before init looks up views, and init must run before any click or
     * showPic call can reach the view fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_content_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The application context is used for toasts and bitmap decoding, so these calls do not
        // keep the activity alive.
        mContext = this.getApplicationContext();
        comeBacePhotoList = new ArrayList<Bitmap>();
        // The thread policy only logs disk and network access on the main thread. The VM policy
        // below also kills the process when a SQLite object leaks, so any cursor opened here must
        // be closed.
        StrictMode
                .setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                        .detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
                .penaltyDeath().build());
        init();
        initBroadcastReceiver();
        initUploadContent();
    }

    /**
     * Binds every view and routes all their clicks to onClick. The four frames get no listener;
     * only showPic changes their visibility.
     */
    private void init(){
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        rl_dyfuction = findViewById(R.id.rl_dyfuction);
        rl_other = findViewById(R.id.rl_other);
        rl_dyfuction.setOnClickListener(this);
        rl_other.setOnClickListener(this);
        iv_dyfunction = findViewById(R.id.iv_dyfunction);
        iv_other = findViewById(R.id.iv_other);

        et_content = findViewById(R.id.et_content);
        et_contack = findViewById(R.id.et_contack);
        et_content.setOnClickListener(this);
        et_contack.setOnClickListener(this);

        pic_1 = findViewById(R.id.pic_1);
        pic_2 = findViewById(R.id.pic_2);
        pic_3 = findViewById(R.id.pic_3);
        pic_4 = findViewById(R.id.pic_4);
        pic_1.setOnClickListener(this);
        pic_2.setOnClickListener(this);
        pic_3.setOnClickListener(this);
        pic_4.setOnClickListener(this);

        pic_delete_1 = findViewById(R.id.pic_delete_1);
        pic_delete_2 = findViewById(R.id.pic_delete_2);
        pic_delete_3 = findViewById(R.id.pic_delete_3);
        pic_delete_4 = findViewById(R.id.pic_delete_4);
        pic_delete_1.setOnClickListener(this);
        pic_delete_2.setOnClickListener(this);
        pic_delete_3.setOnClickListener(this);
        pic_delete_4.setOnClickListener(this);

        fl_1 = findViewById(R.id.fl_1);
        fl_2 = findViewById(R.id.fl_2);
        fl_3 = findViewById(R.id.fl_3);
        fl_4 = findViewById(R.id.fl_4);

        submit_feedback = findViewById(R.id.submit_feedback);
        submit_feedback.setOnClickListener(this);
    }

    /**
     * Listens for three actions. onDestroy must unregister the same receiver, or the activity
     * leaks.
     */
    private void initBroadcastReceiver(){
        mFilter =new IntentFilter();
        mFilter.addAction("loading_success_action_wanjia");
        mFilter.addAction("feedback_submit_success_action_wanjia");
        mFilter.addAction("feedback_submit_failed_action_wanjia");
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    @Override
    public void onClick(View v){
        // Dispatches on the tapped view's id; the category rows, photo slots, delete icons, text
        // fields and buttons share this one handler.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.rl_dyfuction:
                // Selecting a category only swaps the two radio-style icons and records the
                // choice; nothing is sent until submit.
                QUESTION_TYPE = 0;
                iv_dyfunction.setBackgroundResource(R.drawable.icon_fb_select);
                iv_other.setBackgroundResource(R.drawable.icon_fb_unselect);
                break;
            case R.id.rl_other:
                QUESTION_TYPE = 1;
                iv_dyfunction.setBackgroundResource(R.drawable.icon_fb_unselect);
                iv_other.setBackgroundResource(R.drawable.icon_fb_select);
                break;
            case R.id.submit_feedback:
                content = et_content.getText().toString();
                contack = et_contack.getText().toString();
                if (contack == null) {
                    contack = "contack";
                }
                // Sets picUrl from the four PicUrl fields, or to the fixed fallback text when none
                // is set.
                appendUrl();

                if (picUrl == null) {
                    picUrl = "picUrl";
                }

                
                Log.i(TAG, "要提交的URL=" + picUrl);
                // The five-character minimum is checked on the text as it is sent, without the
                // newlines, quotes and backslashes that are stripped below.
                if (content == null || replaceAllUnescapeJava(content).length() < 5) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.fb_description), Toast.LENGTH_SHORT).show();
                }else{
                    // Newlines go first, then quotes and backslashes. For example the text he said
                    // "ok" followed by a newline becomes he said ok.
                    content = content.replace("\n", "");
                    content = replaceAllUnescapeJava(content);
                    contack = replaceAllUnescapeJava(contack);
                    // submitFeedBack builds its image list from imageList, not from the picUrl
                    // argument, so only uploads that have already reported a path are attached.
                    submitFeedBack(QUESTION_TYPE, content, contack, picUrl);
                }
                break;
            case R.id.et_content:
                // Tapping a field clears its hint so the placeholder text does not stay behind the
                // cursor.
                et_content.setHint(null);
                break;
            case R.id.et_contack:
                et_contack.setHint(null);
                break;
            case R.id.pic_1:
                // Each slot opens the photo chooser only when it is the next free one: pic_1 at 0
                // photos, pic_2 at 1, pic_3 at 2 and pic_4 at 3. Tapping a filled slot does
                // nothing.
                if (comeBacePhotoList.size() == 0) {
                    // The slot number is recorded after the dialog is built; the dialog only
                    // reports back later, so the value is set in time.
                    showSetHeadDialog();
                    CLICK_WHICH_PIC = 1;
                }
                break;
            case R.id.pic_2:
                if (comeBacePhotoList.size() == 1) {
                    showSetHeadDialog();
                    CLICK_WHICH_PIC = 2;
                }
                break;
            case R.id.pic_3:
                if (comeBacePhotoList.size() == 2) {
                    showSetHeadDialog();
                    CLICK_WHICH_PIC = 3;
                }
                break;
            case R.id.pic_4:
                if (comeBacePhotoList.size() == 3) {
                    showSetHeadDialog();
                    CLICK_WHICH_PIC = 4;
                }
                break;
            case R.id.pic_delete_1:
                // imageList holds an entry for each photo, null until its upload ends, so both
                // lists hold the same slots at the same indices whatever the upload state.
                if(imageList.size() == 0){
                    return;
                }
                // Removing an index shifts later photos down. With photos A, B, C, deleting slot 1
                // leaves B, C, and showPic redraws them in slots 1 and 2 with the add icon in slot
                // 3.
                comeBacePhotoList.remove(0);
                Log.d("s",imageList.toString());
                // The same index is removed from imageList to keep the two lists aligned.
                imageList.remove(0);
                PicUrl_1 = null;
                CLICK_WHICH_PIC = 1;
                showPic();
                break;
            case R.id.pic_delete_2:
                if(imageList.size() == 0){
                    return;
                }
                comeBacePhotoList.remove(1);
                Log.d("s",imageList.toString());
                imageList.remove(1);
                PicUrl_2 = null;
                CLICK_WHICH_PIC = 2;
                showPic();
                break;
            case R.id.pic_delete_3:
                if(imageList.size() == 0){
                    return;
                }
                comeBacePhotoList.remove(2);
                imageList.remove(2);
                PicUrl_3 = null;
                CLICK_WHICH_PIC = 3;
                showPic();
                break;
            case R.id.pic_delete_4:
                if(imageList.size() == 0){
                    return;
                }
                comeBacePhotoList.remove(3);
                imageList.remove(3);
                PicUrl_4 = null;
                CLICK_WHICH_PIC = 4;
                showPic();
                break;
            default:
                break;

        }
    }

    /**
     * Posts the report as JSON with the member token in the query string and the member id,
     * category, description and joined image paths in the body. A non-null reply counts as
     * success.
     */
    private void submitFeedBack(int type, String content, String contack, String picUrl) {

        OkHttp okHttp = OkHttp.post(OkHttp.feedBackUrl+"?token="+SPUtil.getInstance().getMemberToken());
        okHttp.add("memId",SPUtil.getInstance().getMemberId());
        okHttp.add("type",type+1);
        okHttp.add("content",content);

        String path = "";
        // Skips entries still waiting for their upload, and empty ones. For example, a, null, c
        // becomes a,c, before the trim.
        for(String p : imageList){
            if(p == null || p =="") continue;
            path +=p+",";
        }
        // Drops the trailing comma; with no finished uploads the images field is an empty string.
        String images = path.length()>0?path.substring(0,path.length()-1):path;
        okHttp.add("images", images);
        okHttp.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object obj) {
                if(obj!=null){
                    // Resets the description, both photo lists and the slot URLs together, so
                    // showPic returns to a single empty slot before the success screen opens.
                    et_content.setText("");
                    et_content.clearFocus();
                    comeBacePhotoList.clear();
                    imageList.clear();
                    PicUrl_1 = null;
                    PicUrl_2 = null;
                    PicUrl_3 = null;
                    PicUrl_4 = null;
                    showPic();
                    startActivity(new Intent(FeedbackActivity.this,FeedbackSuccessActivity.class));
                }else{
                    // A null reply shows a login-error toast and leaves the form as it was, so the
                    // user can retry.
                    Toast.makeText(getApplicationContext(),"登录异常", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void error(String err) {
                Toast.makeText(getApplicationContext(),err,Toast.LENGTH_SHORT).show();
            }
        });
    }





    /**
     * Joins the non-null slot URLs in slot order, each followed by a comma, and the trailing comma
     * stays in picUrl; only the logged copy is trimmed. For example, URLs only in slots 1 and 3, x
     * and z, give x,z, and no URLs give the fallback text.
     */
    private void appendUrl(){
        StringBuffer stringBuffer = new StringBuffer();
        if(PicUrl_1 != null){
            stringBuffer.append(PicUrl_1);
            stringBuffer.append(",");
        }
        if(PicUrl_2 != null){
            stringBuffer.append(PicUrl_2);
            stringBuffer.append(",");
        }
        if(PicUrl_3 != null){
            stringBuffer.append(PicUrl_3);
            stringBuffer.append(",");
        }
        if(PicUrl_4 != null){
            stringBuffer.append(PicUrl_4);
            stringBuffer.append(",");
        }

        if(stringBuffer.length()>0) {
            picUrl = stringBuffer.toString();
            String url = picUrl.substring(0, picUrl.length() - 1);
            Log.i(TAG, "图片URL=" + url);
        }else{
            picUrl = "picUrl";
            Log.i(TAG, "图片URL=null" );
        }
    }

    @Override
    protected void onDestroy(){
        // The dialog is dismissed before the receiver is removed. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so this pairs with the single
        // registration in onCreate.
        if(mDialog != null){
            mDialog.dismissDialog();
        }
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }



    /**
     * Returns the stored version text before its first V, so RM07V1.2 gives RM07. Text with no V,
     * or of length 2 or less, gives RM07, and text starting with V gives an empty string.
     */
    private String getBleVersionName(){
        String ble_version = SPUtil.getInstance().getImgLocalVersion();
        if(!ble_version.contains("V") || ble_version.length()<=2){
            ble_version = "RM07";
        }else{
            ble_version = ble_version.substring(0, ble_version.indexOf("V"));
        }
        return ble_version;
    }


    /**
     * On login timeout, shows a failure toast, dismisses the dialog and closes the screen. The
     * login-success broadcast removes it from the handler.
     */
    Runnable loadDelayRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mContext, getResources().getString(R.string.fb_login_failed), Toast.LENGTH_SHORT).show();
            mDialog.dismissDialog();
            finish();
        }
    };



    /**
     * On submit timeout, shows a failure toast and restores the submit button's text and
     * clickability. The submit-success broadcast removes it from the handler.
     */
    Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mContext, getResources().getString(R.string.fb_submit_failed), Toast.LENGTH_SHORT).show();
            submit_feedback.setText(getResources().getString(R.string.fb_submit));
            submit_feedback.setClickable(true);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Offers cancel and album choices. The album choice asks for both storage permissions and
     * launches the gallery picker only if they are granted. The dialog closes at once, and the
     * permission answer arrives later.
     */
    private void showSetHeadDialog() {
        CustomSetHeadDialog.Builder builder = new CustomSetHeadDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.setAlbumonButton(getResources().getString(R.string.YC_Dolen_photo_album),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RxPermissions rxPermissions = new RxPermissions(FeedbackActivity.this);
                        rxPermissions
                                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE
                                        , android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            // Picks from the shared external images collection;
                                            // the chosen item returns under IMAGE_REQUEST_CODE.
                                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                                            intent.setDataAndType(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    "image/*");
                                            startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                        }
                                    }
                                });
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * True only for MEDIA_MOUNTED; storage mounted read-only or absent gives false.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request codes for this activity's own launches. The crop screen reports under the crop
     * library's own code, handled as a separate case below.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    private final int RESULT_REQUEST_CODE = 2;
    private Uri imageUri;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "意见反馈，requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Every result other than cancel is handled. A crop that finishes with an error still
        // reaches the crop case.
        if (resultCode != FeedbackActivity.RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Gallery picks are not shown directly. They go through the crop screen, which
                    // reports back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        // The camera case reads a fixed file in the external cache directory and
                        // sends it to the crop screen.
                        File tempFile = new File(getExternalCacheDir() + "/feedback_picture_wanjia.jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.find_no_sdcard),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    // This case only logs; no slot is changed.
                    Log.i(TAG, "显示图片，data.getData=" + data.getData() + ",data=" + data);
                    break;
                // result of the crop screen
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // Reads the crop result from the returned intent; its URI points at the
                    // cropped image file.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();

                    Log.i(TAG, "自定义裁剪工具  result=" + result + ",resultUri=" + resultUri);
                    if (resultUri == null) {
                        // Returning here also skips the super call at the end of this method.
                        return;
                    }
                    File file = new File(resultUri.getPath());
                    boolean isExists = file.exists();
                    Log.i(TAG, "isExists=" + isExists);
                    Bitmap photo = null;
                    if (isExists) {
                        try {
                            // The thumbnail is decoded at 200 by 200 for display. An exception
                            // from either the decode or the upload call leaves photo null, so no
                            // slot is added.
                            photo = GetBitmapFromFile.getBitmapFromFile(file, 200, 200, mContext);
                            // The upload's reply finds its slot by this bitmap (see uploadDone).
                            upLoadFile(file, photo);
                        }catch (Exception e){
                            photo = null;
                            Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // The thumbnail is saved to the pictures folder, added as a new slot with a
                    // null path, and shown. The upload reply is posted to the main thread, so it
                    // always runs after this add and finds the photo in the list.
                    if (photo != null) {
                        saveBitmap(photo);
                        comeBacePhotoList.add(photo);
                        imageList.add(null);
                        showPic();
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the file as a single multipart part named file, with the member id prepended to the
     * file name and the token in the query string. newBuilder adds a 5-second read timeout to a
     * client that shares the base client's settings.
     */
    private void upLoadFile(File file, final Bitmap photo) {
        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            RequestBody filebody = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();
            String timestamp = String.valueOf(System.currentTimeMillis());
            builder.addFormDataPart("file",SPUtil.getInstance().getMemberId()+ filename, filebody);
        }
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(OkHttp.uploadFileUrl+"?token="+SPUtil.getInstance().getMemberToken())
                .post(requestBody)
                .build();

        OkHttpClient okHttpClient = client.newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string consumes and closes it, so it can be read only
                // once.
                String responseText = response.body().string();
                Message message = new Message();
                message.what = 0;
                message.obj = responseText;
                String path = null;
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // Only a response with success true and a data.path field gives a path.
                    // Anything else is a failed upload.
                    boolean success = jsonObject.getBoolean("success");
                    if(success){
                        JSONObject data = jsonObject.getJSONObject("data");
                        path = data.getString("path");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // path stays null when the reply is not valid JSON, success is false, or data.path
                // is missing. uploadDone then removes the photo.
                uploadDone(photo, path);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is handled like a failed reply: the photo is taken off its
                // slot.
                uploadDone(photo, null);
            }
        });
    }

    /**
     * The upload callbacks run on an OkHttp worker thread, so the lists are changed on the main
     * thread. The slot is found by its bitmap, so a photo deleted before its upload ends is
     * skipped. A failed upload takes its photo off and tells the user.
     */
    private void uploadDone(final Bitmap photo, final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looks up the slot by bitmap identity, since indices may have shifted through
                // deletes while the upload was running.
                int i = comeBacePhotoList.indexOf(photo);
                if (i < 0) {
                    return;
                }
                if (path != null) {
                    imageList.set(i, path);
                    Log.d("url:",imageList.toString());
                    return;
                }
                comeBacePhotoList.remove(i);
                imageList.remove(i);
                showPic();
                Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }







    /**
     * Turns a URI into a file path: a URI with no scheme or with the file scheme uses its path,
     * and a content URI queries the media DATA column. It logs the path and file name and returns
     * nothing.
     */
    public void getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found; a leak would trip the
                // StrictMode VM policy set in onCreate.
                cursor.close();
            }
        }
        // Takes the text after the last slash; for /sdcard/DCIM/a.jpg the name is a.jpg.
        int lastSlash = data.lastIndexOf("/");
        String fileName = data.substring(lastSlash + 1);
        Log.i(TAG, "lujing--->part=" + data + ",b=" + fileName);
    }


    /**
     * Opens the crop library's screen with its default options; the result comes back under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startPhotoZoom(Uri uri) {
        CropImage.activity(uri)
                .start(this);

    }

    /**
     * Shows each filled slot with its photo and delete icon, plus one add slot, until four photos
     * are attached. For example, at size 2 frames 1 to 3 are visible, slots 1 and 2 hold photos,
     * slot 3 shows the add icon and its delete icon is hidden. Unused frames are INVISIBLE rather
     * than GONE, so the row keeps its spacing.
     */
    private void showPic() {
        Log.i(TAG, "意见反馈，showPic listSize=" + comeBacePhotoList.size());
        if (comeBacePhotoList.size() == 0) {
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.INVISIBLE);
            fl_3.setVisibility(View.INVISIBLE);
            fl_4.setVisibility(View.INVISIBLE);
            pic_1.setImageResource(R.drawable.icon_fb_pic);
            pic_delete_1.setVisibility(View.INVISIBLE);
        } else if (comeBacePhotoList.size() == 1) {
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.VISIBLE);
            fl_3.setVisibility(View.INVISIBLE);
            fl_4.setVisibility(View.INVISIBLE);
            pic_1.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(0)));
            pic_2.setImageResource(R.drawable.icon_fb_pic);
            pic_delete_1.setVisibility(View.VISIBLE);
            pic_delete_2.setVisibility(View.INVISIBLE);
        } else if (comeBacePhotoList.size() == 2) {
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.VISIBLE);
            fl_3.setVisibility(View.VISIBLE);
            fl_4.setVisibility(View.INVISIBLE);
            pic_1.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(0)));
            pic_2.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(1)));
            pic_3.setImageResource(R.drawable.icon_fb_pic);
            pic_delete_1.setVisibility(View.VISIBLE);
            pic_delete_2.setVisibility(View.VISIBLE);
            pic_delete_3.setVisibility(View.INVISIBLE);
        } else if (comeBacePhotoList.size() == 3) {
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.VISIBLE);
            fl_3.setVisibility(View.VISIBLE);
            fl_4.setVisibility(View.VISIBLE);
            pic_1.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(0)));
            pic_2.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(1)));
            pic_3.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(2)));
            pic_4.setImageResource(R.drawable.icon_fb_pic);
            pic_delete_1.setVisibility(View.VISIBLE);
            pic_delete_2.setVisibility(View.VISIBLE);
            pic_delete_3.setVisibility(View.VISIBLE);
            pic_delete_4.setVisibility(View.INVISIBLE);
        } else if (comeBacePhotoList.size() == 4) {
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.VISIBLE);
            fl_3.setVisibility(View.VISIBLE);
            fl_4.setVisibility(View.VISIBLE);
            pic_1.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(0)));
            pic_2.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(1)));
            pic_3.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(2)));
            pic_4.setImageDrawable(new BitmapDrawable(comeBacePhotoList.get(3)));
            pic_delete_1.setVisibility(View.VISIBLE);
            pic_delete_2.setVisibility(View.VISIBLE);
            pic_delete_3.setVisibility(View.VISIBLE);
            pic_delete_4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to one fixed file in the app's pictures folder, so
     * the file holds only the latest photo. oss() uploads from this same path.
     */
    private void saveBitmap(Bitmap bm) {
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/feedback_picture_wanjia.jpg";
        File f = new File(path);
        // The old file is deleted before the null check, so a null bitmap leaves no file behind.
        if (f.exists()) {
            f.delete();
        }
        if(bm == null){
            return;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the three registered actions on the main thread. Login success cancels the login
     * timeout, submit success cancels the submit timeout, and submit failure is only logged.
     */
    private final BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("loading_success_action_wanjia")){
                Log.i(TAG, "收到请求userkey成功发来的广播");
                if (loadDelayRunnable != null) {
                    mHandler.removeCallbacks(loadDelayRunnable);
                }
                if (mDialog != null) {
                    // Waits one second so the success message and icon are visible before the
                    // dialog closes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.setMessage(getResources().getString(R.string.fb_login_success));
                            mDialog.setIcon(true);
                            mDialog.dismissDialog();
                            Log.i(TAG, "取消dialog");
                        }
                    }, 1000);

                }


            }else if(action.equals("feedback_submit_success_action_wanjia")){
                Log.i(TAG, "收到提交反馈成功发来的广播");
                if (submitRunnable != null) {
                    mHandler.removeCallbacks(submitRunnable);
                }
                // Opens the success screen and closes this one, so the back button does not return
                // to the submitted form.
                startActivity(new Intent(FeedbackActivity.this, FeedbackSuccessActivity.class));
                finish();
            }else if(action.equals("feedback_submit_failed_action_wanjia")){
                Log.i(TAG, "收到提交反馈失败发来的广播");
            }
        }
    };

    /**
     * Each argument is a regular expression: the first removes newlines, then double quotes and
     * single quotes are removed, and the pattern of four backslashes removes single backslashes.
     * For example, it's\ok in quotes becomes itsok.
     */
    private String replaceAllUnescapeJava(String strValue) {
        String result = strValue.replaceAll("\\n", "");
        result = result.replaceAll("\"", "");
        result = result.replaceAll("'", "");
        result = result.replaceAll("\\\\", "");
        return result;
    }


    /**
     * Fields used to build the object-storage key and the stored picture URL; initUploadContent
     * fills them once in onCreate.
     */
    private String bucketName;
    private String APP_Name;
    private String ble_product_name;
    private String openid;
    private String access_token;
    private String timeStamp;
    private String suffix;
    private String bandName;
    private String bandAddr;
    private String picture_url;

    /**
     * Takes a snapshot of the app name, device version prefix, open id and token at creation;
     * oss() refreshes only the timestamp.
     */
    private void initUploadContent() {
        APP_Name = GlobalVariable.APP_NANE;
        ble_product_name = getBleVersionName();
        openid = SPUtil.getInstance().getOpenID();
        access_token = SPUtil.getInstance().getToken();
        timeStamp = String.valueOf(System.currentTimeMillis());
        suffix = ".jpg";
        bucketName = "ram-ute-app";
    }



    /**
     * Builds an object key from the report_pic folder, app name, version prefix, open id and a
     * fresh timestamp. It uploads the JPEG written by saveBitmap with temporary-token credentials,
     * using 15-second timeouts, at most 5 concurrent requests and 2 retries.
     */
    private void oss(){
        timeStamp = String.valueOf(System.currentTimeMillis());
        String OSS_File_Path = "report_pic" + "/" + APP_Name + "/" + ble_product_name + "/" + openid + "_" + timeStamp + suffix;
        final String localFilePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/feedback_picture_wanjia.jpg";
        GetSTSKey getSTSKey = new GetSTSKey(openid, access_token, "1");
        ArrayList<StsKeyInfo> sts_key = getSTSKey.getSTS();
        // fallback credentials, replaced by the keys from the STS service when available
        String accessKeyId = "YOUR_STS_ACCESS_KEY_ID";
        String accessKeySecret = "YOUR_STS_ACCESS_KEY_SECRET";
        String securityToken = "YOUR_STS_SECURITY_TOKEN";
        // Each entry overwrites the previous one, so the last entry's keys are used. A null or
        // empty list keeps the values set above.
        for (int i = 0; sts_key != null && i < sts_key.size(); i++) {
            accessKeyId = sts_key.get(i).getAccessKeyId();
            accessKeySecret = sts_key.get(i).getAccessKeySecret();
            securityToken = sts_key.get(i).getSecurityToken();
            Log.i(TAG, "OSS---accessKeyID=" + accessKeyId);
        }

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        OSS oss = new OSSClient(getApplicationContext(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);

        PutObjectRequest put = new PutObjectRequest(bucketName, OSS_File_Path, localFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "UploadSuccess");
                // Rebuilt from the same fields as the key, with the bucket name in front, so it
                // reads bucket/report_pic/app/version/openid_timestamp.jpg.
                picture_url=bucketName+"/report_pic" + "/" + APP_Name + "/" + ble_product_name + "/" + openid + "_" + timeStamp + suffix;

                Log.d(TAG, "picture_url=" + picture_url);
                // The slot is chosen from CLICK_WHICH_PIC as it stands when the callback runs, not
                // from its value when the upload started.
                if(CLICK_WHICH_PIC == 1){
                    PicUrl_1 = picture_url;
                }else if(CLICK_WHICH_PIC == 2){
                    PicUrl_2 = picture_url;
                }else if(CLICK_WHICH_PIC == 3){
                    PicUrl_3 = picture_url;
                }else if(CLICK_WHICH_PIC == 4){
                    PicUrl_4 = picture_url;
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Log.i(TAG, "OSS--get-request=" + request);
                Log.i(TAG, "OSS--get-clientExcepion=" + clientExcepion);
                Log.i(TAG, "OSS--get-serviceException=" + serviceException);
                // A failure is only logged; no slot URL is set and the user is not told.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e(TAG, "F1=" + serviceException.getErrorCode());
                    Log.e(TAG, "F2=" + serviceException.getRequestId());
                    Log.e(TAG, "F3=" + serviceException.getHostId());
                    Log.e(TAG, "F4=" + serviceException.getRawMessage());
                }
            }
        });

    }



}
