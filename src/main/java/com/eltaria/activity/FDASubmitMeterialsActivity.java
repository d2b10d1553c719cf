/*
 * Runs the screen on which a user enters or edits one study-material record: a class name,
 * content, a learning date, a class-hour count, one video and three picture groups (scene, sign-in
 * and form). Media comes back through onActivityResult from camera or gallery intents and is
 * placed by currentImageType or the video slot, and the add cells and the video slot feed those
 * choices. Submitting validates the form, may compress a local video, and fetches an upload
 * credential. It then uploads the video, scene, sign-in and form pictures in a fixed chain, each
 * step started from the previous step's success callback, and ends in submitMaterial. When a
 * targetId is passed, loadEditMaterial first loads the existing record into the form, and the
 * final step becomes an update. The steps share uploadCredential, videoMaterial, retryCount and
 * the loadingDialog field, which each step replaces with its own dialog.
 */
package com.eltaria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.bean.FDAMeterialImageBo;
import com.bean.FDAMeterialVideoBo;
import com.bean.FDARemoteMeterialBo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.adapter.FDAMeterialsImageAdapter;
import com.eltaria.utils.FDASubmitMeterialsUtils;
import com.eltaria.utils.FDASubmitMeterialsUtils.FDACompressVideoCallBack;
import com.eltaria.utils.FDASubmitMeterialsUtils.FDARequestCallBack;
import com.eltaria.utils.FDASubmitMeterialsUtils.FDAResponseApiObject;
import com.eltaria.utils.FDASubmitMeterialsUtils.FDAUploadCredential;
import com.eltaria.utils.FDASubmitMeterialsUtils.FDAUploadOssCallBack;
import com.eltaria.utils.FDASubmitMeterialsUtils.FDAUploadResponseObject;
import com.eltaria.utils.UseUtil;
import com.eltaria.view.MyDatePickerDialog;
import com.gmedia.dayooapp.R;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.velneria.baseblock.dialog.LoadingDialog;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.network.BaseSimpleObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Clicks on the date row and back button reach onClick because both are registered with this
 * activity as their listener; the context field used throughout is inherited, not declared here.
 */
public class FDASubmitMeterialsActivity extends BaseActivity {


    /**
     * These four codes let onActivityResult tell which capture or pick intent returned. They are
     * kept apart from 1024 and 1025, which the capture methods use as permission request codes.
     */
    private static final int REQUEST_CAPTURE_PHOTO = 1;//调用相机拍照
    private static final int REQUEST_PICK_IMAGE = 2;//访问相册完成选择图片
    private static final int REQUEST_CAPTURE_VIDEO = 3; //调用相机录像
    private static final int REQUEST_PICK_VIDEO = 4;//访问相册完成选择视频

    /**
     * Accepts a plain Object so that an Activity, a support Fragment or a framework Fragment can
     * all launch the screen; any other type returns without starting anything. targetId is only
     * put in the intent when non-empty, so an empty or null id opens the screen in create mode. A
     * successful save sets RESULT_OK, which comes back to the caller under reqcode.
     */
    public static void startForResult(Object context, int reqcode, String uId, String targetId) {

        Intent intent;

        if (context instanceof Activity) {
            intent = new Intent((Activity) context, FDASubmitMeterialsActivity.class);
        } else if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;
            intent = new Intent(fragment.getContext(), FDASubmitMeterialsActivity.class);
        } else if (context instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment )context ;
            intent = new Intent(fragment.getActivity() , FDASubmitMeterialsActivity.class);
        } else {
            return;
        }

        intent.putExtra("uId", uId);
        if(!TextUtils.isEmpty(targetId)){
            intent.putExtra("targetId", targetId);
        }

        // This second type check mirrors the first one; the last branch can only be a framework
        // Fragment, because every other type already returned above.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, reqcode);
        } else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, reqcode);
        } else {
            ((android.app.Fragment) context).startActivityForResult(intent, reqcode);
        }
    }

    /**
     * Holds this same activity, so the anonymous callbacks can call setResult and finish on it and
     * pass it to the credential request when retrying.
     */
    private Activity hostActivity;
    private String userId;
    private String targetId;
    /**
     * captureImage sets this just before it launches the camera, and onActivityResult reads it to
     * find the output file; while it is still empty the capture result shows the no-memory-card
     * toast instead.
     */
    private String currentPhotoPath = "";
    /**
     * Same role for captureVideo and the video capture result.
     */
    private String currentVideoPath = "";

    private ImageButton backButton;
    private RelativeLayout learningTimeLayout;
    private TextView learnTimeText;
    private ImageView videoPreviewImage;
    private FrameLayout videoPreviewLayout;
    private ImageView videoAddButton;
    private ImageView videoDeleteButton;
    private RecyclerView sceneImageList;
    private RecyclerView signInImageList;
    private RecyclerView formImageList;
    private EditText classNameEdit;
    private TextView classContentText;
    private EditText learnHourEdit;
    private TextView titleText;
    private Button submitButton;

    private DatePickerDialog datePickerDialog;
    private FDAMeterialsImageAdapter sceneImageAdapter;
    private FDAMeterialsImageAdapter signInImageAdapter;
    private FDAMeterialsImageAdapter formImageAdapter;

    private FDAUploadCredential uploadCredential;
    /**
     * Null means no video is chosen. addVideo fills it with a local file (localPath and cover set,
     * url unset), and fillEditForm fills it with an already uploaded video (url and title set).
     * That difference decides whether validateAndSubmit compresses before uploading.
     */
    private FDAMeterialVideoBo videoMaterial = null;
    /**
     * Every step makes a new dialog and stores it here, and callbacks dismiss whatever dialog the
     * field holds when they run. So each step must assign its dialog before it starts the async
     * work whose callback dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Shared by both credential requests. A failed request is retried while this is below 3, so at
     * most four attempts run; after the fourth failure the dialog closes with an error toast.
     */
    private int retryCount = 0;
    /**
     * showMediaChooser writes this before the chooser opens, and addImage reads it when the
     * picture arrives; type 0 (video) adds no picture, because videos go through addVideo.
     */
    private int currentImageType; //当前选择图片类型 0:视频，1:学习场景，2签到，3报名表
    /**
     * The record loaded in edit mode. It stays null in create mode or when the reply could not be
     * turned into a record, and in both cases submitMaterial creates a new record instead of
     * updating.
     */
    private FDARemoteMeterialBo remoteMaterial;

    /**
     * Only binds views to fields. setupViews, called from initView, dereferences all of them, so
     * they must be bound before it runs.
     */
    @Override
    protected void initData() {
        super.initData();
        backButton = findViewById(R.id.ib_back);
        learningTimeLayout = findViewById(R.id.class_learningTime);
        learnTimeText = findViewById(R.id.learnTimeTextView);
        videoPreviewImage = findViewById(R.id.sceneVideoPreviewImage);
        videoPreviewLayout = findViewById(R.id.sceneVideoPreviewLayout);
        videoAddButton = findViewById(R.id.sceneVideoAddButton);
        videoDeleteButton = findViewById(R.id.fda_meterials_video_delete);
        sceneImageList = findViewById(R.id.learnSceneImageListView);
        signInImageList = findViewById(R.id.learnSignInImageListView);
        formImageList = findViewById(R.id.learnFormImageListView);
        classNameEdit = findViewById(R.id.edit_className);
        classContentText = findViewById(R.id.edit_classContent);
        learnHourEdit = findViewById(R.id.learnHourEditText);
        titleText = findViewById(R.id.fda_titleTextView);
        submitButton = findViewById(R.id.submitButton);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_fdasubmit_meterials;
    }

    /**
     * Asks for storage read/write permission first and closes the screen if it is refused. It then
     * reads the extras, wires the views and, in edit mode, loads the existing record.
     */
    @Override
    protected void initView() {
        super.initView();

        RxPermissions rxPermissions = new RxPermissions(this);
        // The Object overrides cast each result to Boolean and forward to the Boolean overloads
        // below. isSuccess passes the grant flag through, and the Boolean onFailure shows the
        // permission toast and calls finish.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new BaseSimpleObserver(null, false) {
            @Override
            protected void onSuccess(Object obj) {
                onSuccess((Boolean) obj);
            }

            @Override
            protected void onFailure(Object obj) {
                onFailure((Boolean) obj);
            }

            @Override
            protected boolean isSuccess(Object obj) {
                return isSuccess((Boolean) obj);
            }

            protected boolean isSuccess(Boolean aBoolean) {
                return aBoolean;
            }

            protected void onFailure(Boolean aBoolean) {
                super.onFailure(aBoolean);
                ToastUtil.INSTANCE.showToast("需要读写内存卡权限");
                finish();
            }

            protected void onSuccess(Boolean aBoolean) {

            }

            // Both showLoading overrides are empty, so this observer shows no loading UI while the
            // permission prompt is open.
            public void showLoading(WeakReference reference) {

            }

            @Override
            public void showLoading(WeakReference reference, CharSequence sequence) {

            }
        });

        hostActivity = this;

        // An empty or missing uId leaves userId null, and that null is passed on to the record
        // requests.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("uId"))) {
            userId = getIntent().getStringExtra("uId");
        }

        if(!TextUtils.isEmpty(getIntent().getStringExtra("targetId"))){
            targetId = getIntent().getStringExtra("targetId");
        }

        setupViews();

        // targetId is only non-null when a non-empty extra was given, which is the edit case.
        if(targetId != null){ // 有targetId的话需要判断是为修改
            loadEditMaterial();
        }
    }

    // 处理文件
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the request code only; for the two capture codes, whether the output file
        // exists decides if anything is added.
        if (requestCode == REQUEST_PICK_IMAGE) { //选择
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // A gallery Uri is turned into a file or FileProvider Uri first; schemes other
                    // than content: and file: give null, and addImage ignores null.
                    addImage(toImageFileUri(uri.toString()));
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_PHOTO) { //拍照
            if (UseUtil.isSdCardMounted() && !TextUtils.isEmpty(currentPhotoPath)) {
                File file = new File(currentPhotoPath);
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider", file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                if (file.exists()) {
                    addImage(imageUri);
                }
            } else {
                Toast.makeText(this, getString(R.string.no_found_memory_card_photo_cannot_stored), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) { //视频选择
            if (data != null) {
                // The picked video's content Uri is resolved to its file through the media DATA
                // column before it is stored.
                addVideo(toFileUri(data.getData().toString()));
            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO) { //拍摄视频
            if (UseUtil.isSdCardMounted() && !TextUtils.isEmpty(currentVideoPath)) {
                File file = new File(currentVideoPath);
                Uri videoUri = Uri.fromFile(file);

                if (file.exists()) {
                    addVideo(videoUri);
                }
            } else {
                Toast.makeText(this, getString(R.string.no_found_memory_card_video_cannot_stored), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //文件转化为URI
    protected Uri toFileUri(String fileUriString) {
        Uri fileUri;
        Uri contentUri = Uri.parse(fileUriString);

        //将内容URI转为文件URI,兼容7.0
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            cursor.moveToFirst();
            File file = new File(cursor.getString(columnIndex));
            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
            cursor.close();
        } else {
            fileUri = null;
        }
        return fileUri;
    }

    //图片转化为URI
    protected Uri toImageFileUri(String uriString) {
        Uri fileUri;
        if (uriString.startsWith("content:")) {
            Uri contentUri = Uri.parse(uriString);
            //将内容URI转为文件URI,兼容7.0
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
            // Starts empty so that a null cursor still leaves a File to wrap.
            String filePath = "";
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
                cursor.close();
            }
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        } else if (uriString.startsWith("file:")) {
            fileUri = Uri.parse(uriString);
        } else {
            fileUri = null;
        }
        return fileUri;
    }

    //获取缩略图
    public Bitmap getVideoThumb2(String path, int kind) {

        //path路径： /mnt/sdcard/newbmp_255.mp4 这样格式
        //file://mnt/sdcard/newbmp_255.mp4 这样的格式就得去掉file，否则无法生成缩略图文件
        path = Uri.decode(path);

        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }
    /**
     * Uses FULL_SCREEN_KIND, the larger of the thumbnail sizes, for the video cover.
     */
    public Bitmap getVideoThumb2(String path) {
        return getVideoThumb2(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    //添加视频
    private void addVideo(Uri uri) {
        FDAMeterialVideoBo video = new FDAMeterialVideoBo();
        video.setLocalPath(uri.toString());

        Bitmap videoBitmap = getVideoThumb2(uri.toString());
        video.setCover(videoBitmap);
        videoMaterial = video;

        refreshVideoPreview();
    }

    //添加照片
    private void addImage(Uri uri) {
        if (uri == null) {
            return;
        }
        FDAMeterialImageBo image = new FDAMeterialImageBo(uri.toString());
        if (currentImageType == 1) {
            sceneImageAdapter.addData(image);
        } else if (currentImageType == 2) {
            signInImageAdapter.addData(image);
        } else if (currentImageType == 3) {
            formImageAdapter.addData(image);
        }
    }

    //设置视频片段和图片的adapter和recyclerview
    protected void setupViews() {

        if(!TextUtils.isEmpty(targetId)){
            titleText.setText(getString(R.string.modify_material));
        }

        learningTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);


        videoAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaChooser(0);
            }
        });

        videoPreviewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoMaterial == null) {
                    return;
                }
                try {
                    String path = videoMaterial.getPath();
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    //文件类型下相应的打开方式
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                }
            }
        });

        videoDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoMaterial = null;
                refreshVideoPreview();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });

        sceneImageAdapter = new FDAMeterialsImageAdapter();
        signInImageAdapter = new FDAMeterialsImageAdapter();
        formImageAdapter = new FDAMeterialsImageAdapter();


        // For the tapped group, joins every picture path with commas and passes the tapped
        // position, so the preview opens at that picture. For two pictures a and b, tapping the
        // second sends "a,b" and 1.
        BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FDAMeterialsImageAdapter imageAdapter = (FDAMeterialsImageAdapter) adapter;

                List<FDAMeterialImageBo> list = imageAdapter.getData();
                StringBuilder urlString = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    urlString.append(list.get(i).getPath());
                    if (i != list.size() - 1) {
                        urlString.append(",");
                    }
                }
                FDAImagePreviewActivity.start(context, urlString.toString(), position);
            }
        };

        sceneImageAdapter.setOnItemClickListener(itemClickListener);

        signInImageAdapter.setOnItemClickListener(itemClickListener);

        formImageAdapter.setOnItemClickListener(itemClickListener);

        // Each footer reuses the picture item layout with the add button shown and the picture
        // part set to INVISIBLE, which keeps the cell its normal size. Being a footer, it stays
        // after the last picture.
        View sceneFooterView = getLayoutInflater().inflate(R.layout.item_fda_meterials_image, sceneImageList, false);
        View signInFooterView = getLayoutInflater().inflate(R.layout.item_fda_meterials_image, signInImageList, false);
        View formFooterView = getLayoutInflater().inflate(R.layout.item_fda_meterials_image, formImageList, false);

        sceneFooterView.findViewById(R.id.fda_image_add_button).setVisibility(View.VISIBLE);
        signInFooterView.findViewById(R.id.fda_image_add_button).setVisibility(View.VISIBLE);
        formFooterView.findViewById(R.id.fda_image_add_button).setVisibility(View.VISIBLE);

        sceneFooterView.findViewById(R.id.fda_meterials_layout).setVisibility(View.INVISIBLE);
        signInFooterView.findViewById(R.id.fda_meterials_layout).setVisibility(View.INVISIBLE);
        formFooterView.findViewById(R.id.fda_meterials_layout).setVisibility(View.INVISIBLE);


        // One listener serves all three footers; it compares the clicked view by identity to pick
        // the group, 1 for scene, 2 for sign-in and 3 for form.
        View.OnClickListener sceneFootLabelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sceneFooterView) {
                    showMediaChooser(1);
                } else if (v == signInFooterView) {
                    showMediaChooser(2);
                } else if (v == formFooterView) {
                    showMediaChooser(3);
                }
            }
        };

        sceneFooterView.setOnClickListener(sceneFootLabelClick);
        signInFooterView.setOnClickListener(sceneFootLabelClick);
        formFooterView.setOnClickListener(sceneFootLabelClick);

        sceneImageAdapter.addFooterView(sceneFooterView);
        sceneImageList.setAdapter(sceneImageAdapter);
        sceneImageList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        signInImageAdapter.addFooterView(signInFooterView);
        signInImageList.setAdapter(signInImageAdapter);
        signInImageList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        formImageAdapter.addFooterView(formFooterView);
        formImageList.setAdapter(formImageAdapter);
        formImageList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // videoMaterial is still null here, so this shows the add button and hides the preview;
        // fillEditForm refreshes again if the record has a video.
        refreshVideoPreview();

    }

    //刷新视频片段显示
    protected void refreshVideoPreview() {

        boolean hasVideo = videoMaterial != null;
        videoAddButton.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
        videoPreviewLayout.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        if (hasVideo) {
            videoPreviewImage.setImageBitmap(videoMaterial.getCover());
        } else {
            videoPreviewImage.setImageBitmap(null);
        }
    }

    /**
     * Handles only the two views registered with this activity; the video, picture and submit
     * views have their own listeners.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.class_learningTime:
                showDatePicker();
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /**
     * Runs in two stages. First a credential request, whose dialog comes from requestCredential,
     * and then viewRecord for targetId with a second dialog. The credential is kept in
     * uploadCredential, and the loaded record fills the form.
     */
    private void loadEditMaterial(){
        requestCredential (new FDARequestCallBack() {
            @Override
            public void onRequestFinished(boolean success, String message, Exception exception, FDAResponseApiObject responseObject) {
                // The same callback object is passed on retry, so its count check and branches
                // apply again. After the fourth failed attempt the count resets and an error shows;
                // after any success the count resets and the record is fetched.
                if (!success && retryCount < 3) {
                    retryCount++;
                    FDASubmitMeterialsUtils.requestYunCredential(this, hostActivity);
                } else if (!success) {
                    retryCount = 0;
                    loadingDialog.dismiss();
                    Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                } else {
                    retryCount = 0;
                    loadingDialog.dismiss();

                    Gson gson = new Gson();
                    // The reply data's string form is parsed again as JSON to get the credential
                    // object.
                    FDAUploadResponseObject role = gson.fromJson(responseObject.getData().toString(), FDAUploadResponseObject.class);
                    uploadCredential = role.getCredential();

                    // The credential dialog was just dismissed; this new one covers the record
                    // fetch.
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setMessage(getString(R.string.in_data_acquisition));
                    loadingDialog.show();

                    FDASubmitMeterialsUtils.viewRecord(userId, targetId, new FDARequestCallBack() {
                        @Override
                        public void onRequestFinished(boolean success, String message, Exception exception, FDAResponseApiObject responseObject) {
                            loadingDialog.dismiss();
                            if(success){
                                LinkedTreeMap resultMap = null;
                                // Only a Map reply is taken. Otherwise resultMap stays null, Gson
                                // writes it as "null" and reads that back as null, so no record is
                                // set.
                                if(responseObject.getData() instanceof Map){
                                    resultMap = (LinkedTreeMap)(responseObject.getData());
                                }

                                FDARemoteMeterialBo meterialBo = null;

                                try {

                                    Gson gsonTemp = new Gson();

                                    // Serialising the map and parsing it again turns Gson's
                                    // generic LinkedTreeMap into the typed record bean.
                                    String jsonString = new Gson().toJson(resultMap);
                                    FDARemoteMeterialBo model  = gsonTemp.fromJson(jsonString, FDARemoteMeterialBo.class);
                                    meterialBo = model;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                remoteMaterial = meterialBo;
                                fillEditForm();
                            }else{
                                loadingDialog.dismiss();
                            }
                        }
                    }, context);
                }
            }
        });
    }

    /**
     * Does nothing when no record was loaded. Otherwise it fills the text fields, the date, the
     * hours, the video slot and the three picture groups from the record.
     */
    private void fillEditForm(){

        if(remoteMaterial != null){
            classNameEdit.setText(remoteMaterial.getClassName());
            classContentText.setText(remoteMaterial.getClassContent());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // learnTime is in seconds. It is widened to long before multiplying by 1000, because a
            // value like 2,000,000,000 times 1000 would overflow an int.
            learnTimeText.setText(dateFormat.format(new Date(((long)remoteMaterial.getLearnTime()) * 1000)));

            learnHourEdit.setText(String.valueOf(remoteMaterial.getClassHour()));

            if(!TextUtils.isEmpty(remoteMaterial.getVideoUrl())){
                // A remote video gets url and title but no localPath, so validateAndSubmit skips
                // compression for it and the upload chain gets a set url.
                videoMaterial = new FDAMeterialVideoBo();
                videoMaterial.setUrl(remoteMaterial.getVideoUrl());
                videoMaterial.setTitle(remoteMaterial.getVideoUrl());
                final FDAMeterialVideoBo video = videoMaterial;

                // The frame is pulled from the remote video on a worker thread at 160 by 160. The
                // preview is shown straight away without a cover (see the refresh below) and
                // refreshed again on the UI thread once the cover is set. The cover goes to the
                // captured video object, not to whatever videoMaterial holds later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap coverBitmap = FDASubmitMeterialsUtils.extractVideoFrame(remoteMaterial.getVideoUrl(), 160, 160);
                        video.setCover(coverBitmap);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshVideoPreview();
                            }
                        });
                    }
                }).start();
            }

            refreshVideoPreview();

            if(!TextUtils.isEmpty(remoteMaterial.getSceneImages())){
                loadImagesToAdapter(remoteMaterial.getSceneImages(), sceneImageAdapter);
            }

            if(!TextUtils.isEmpty(remoteMaterial.getSignInImages())){
                loadImagesToAdapter(remoteMaterial.getSignInImages(), signInImageAdapter);
            }

            if(!TextUtils.isEmpty(remoteMaterial.getFormImages())){
                loadImagesToAdapter(remoteMaterial.getFormImages(), formImageAdapter);
            }
        }
    }

    /**
     * Splits the comma list and walks it backwards, inserting each entry at index 0, so the
     * pictures keep the string's order ahead of any existing items. For "a,b,c": c is inserted,
     * then b before it, then a, giving a,b,c.
     */
    private void loadImagesToAdapter(String url, FDAMeterialsImageAdapter adapter){
        String[] resources = url.split(",");
        for(int i = resources.length - 1 ; i >= 0 ; i --){
            String imageSrc = resources[i];
            adapter.addData(0, new FDAMeterialImageBo(imageSrc));
        }
    }

    // 提交学习材料
    private void submitMaterial() {
        StringBuilder sceneImageListBuilder = new StringBuilder();

        for (int i = 0; i < sceneImageAdapter.getData().size(); i++) {
            sceneImageListBuilder.append(sceneImageAdapter.getItem(i).getUrl());
            if (i < sceneImageAdapter.getData().size() - 1) {
                sceneImageListBuilder.append(",");
            }
        }

        StringBuilder signInImageListBuilder = new StringBuilder();
        for (int i = 0; i < signInImageAdapter.getData().size(); i++) {
            signInImageListBuilder.append(signInImageAdapter.getItem(i).getUrl());
            if (i < signInImageAdapter.getData().size() - 1) {
                signInImageListBuilder.append(",");
            }
        }

        StringBuilder formImageListBuilder = new StringBuilder();
        for (int i = 0; i < formImageAdapter.getData().size(); i++) {
            formImageListBuilder.append(formImageAdapter.getItem(i).getUrl());
            if (i < formImageAdapter.getData().size() - 1) {
                formImageListBuilder.append(",");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The yyyy-MM-dd text is parsed as local midnight and turned into seconds. An empty or
        // unparsable field leaves 0, and a non-numeric hour field also gives 0.
        Long imeStemp = 0L;
        try {
            imeStemp = dateFormat.parse(learnTimeText.getText().toString()).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int classHour = 0;
        try {
            classHour = Integer.parseInt(learnHourEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String classContent = classContentText.getText().toString();
        String className = classNameEdit.getText().toString();

        // validateAndSubmit only starts the chain when videoMaterial is set, so it is non-null by
        // the time this runs.
        String videoSrc = videoMaterial.getUrl();
        String sceneImageSrc = sceneImageListBuilder.toString();
        String signInImageSrc = signInImageListBuilder.toString();
        String formImageSrc = formImageListBuilder.toString();


        // Updating needs both the target id and the record loaded by fillEditForm, whose id,
        // status, create time and remark are sent back with it (in updateRecord's videoId,
        // localImgId, signImgId and formImgId places). Otherwise a new record is created.
        if(targetId != null && remoteMaterial != null){
            FDASubmitMeterialsUtils.updateRecord(targetId, userId, className, imeStemp, classHour, classContent
                    , videoSrc, sceneImageSrc, signInImageSrc, formImageSrc, remoteMaterial.getRecordId(), String.valueOf(remoteMaterial.getStatus()), remoteMaterial.getCreateTime(), remoteMaterial.getRemark(), new FDARequestCallBack() {
                        @Override
                        public void onRequestFinished(boolean success, String message, Exception exception, FDAResponseApiObject response) {
                            // Code 200 is the only success. Compressed video files are then
                            // cleared, RESULT_OK is set for the launcher and the screen closes;
                            // any other code shows the server message, and no readable reply an error.
                            if (success) {
                                Toast.makeText(context, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                                FDASubmitMeterialsUtils.clearCompressedCache();
                                hostActivity.setResult(Activity.RESULT_OK);
                                hostActivity.finish();
                            } else {
                                Toast.makeText(context, response != null ? response.getMessage() : getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, context);
        }else{
            FDASubmitMeterialsUtils.createRecord(userId, className, imeStemp, classHour, classContent
                    , videoSrc, sceneImageSrc, signInImageSrc, formImageSrc, new FDARequestCallBack() {
                        @Override
                        public void onRequestFinished(boolean success, String message, Exception exception, FDAResponseApiObject response) {
                            if (success) {
                                Toast.makeText(context, getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                                FDASubmitMeterialsUtils.clearCompressedCache();
                                hostActivity.setResult(Activity.RESULT_OK);
                                hostActivity.finish();
                            } else {
                                Toast.makeText(context, response != null ? response.getMessage() : getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, context);
        }
    }

    //上传视频片段
    private void uploadVideo() {

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.ready_upload_video));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        final OSSAsyncTask uploadTask = FDASubmitMeterialsUtils.uploadVideo(uploadCredential, videoMaterial, new FDAUploadOssCallBack() {

            @Override
            public void onUploadProgress(int currentSize, int totalSize, float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "#.##%" turns the progress fraction into a percentage, so 0.4567 shows
                        // as 45.67%.
                        loadingDialog.setMessage(getString(R.string.in_uploading_video) + new DecimalFormat("#.##%").format(progress) + "..");
                    }
                });
            }

            @Override
            public void onUploadFinished(boolean success, String message, Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (success) {
                            uploadSceneImages();
                        } else {
                            Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, this);

        // The listener is attached after uploadVideo returns, because it needs the returned task
        // to cancel.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uploadTask.cancel();
            }
        });
    }

    //上传学习场景图片
    private void uploadSceneImages() {

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.upload_pictures_prepare));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        FDASubmitMeterialsUtils.uploadImages(uploadCredential, sceneImageAdapter.getData(), new FDAUploadOssCallBack() {

            @Override
            public void onUploadFinished(boolean success, String message, Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (success) {
                            uploadSignImages();
                        } else {
                            Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onUploadProgress(int toBeUploadTotalCount, int currentUploadCount, float totalProgress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Shows the percentage followed by the current count over the total, so
                        // 0.5 with counts 2 and 1 reads 50% 1/2.
                        loadingDialog.setMessage(getString(R.string.upload_pictures) + new DecimalFormat("#.##%").format(totalProgress) + " " + currentUploadCount + "/" + toBeUploadTotalCount);
                    }
                });
            }
        }, context);
    }

    //上传签到图片
    private void uploadSignImages() {

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.ready_upload_sign_pictures));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        FDASubmitMeterialsUtils.uploadImages(uploadCredential, signInImageAdapter.getData(), new FDAUploadOssCallBack() {

            @Override
            public void onUploadFinished(boolean success, String message, Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (success) {
                            uploadFormImages();
                        } else {
                            Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onUploadProgress(int toBeUploadTotalCount, int currentUploadCount, float totalProgress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.setMessage(getString(R.string.upload_sign_pictures) + new DecimalFormat("#.##%").format(totalProgress) + " " + currentUploadCount + "/" + toBeUploadTotalCount);
                    }
                });
            }
        }, context);
    }

    //上传报名表照片
    private void uploadFormImages() {

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.ready_upload_form_image));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        FDASubmitMeterialsUtils.uploadImages(uploadCredential, formImageAdapter.getData(), new FDAUploadOssCallBack() {

            @Override
            public void onUploadFinished(boolean success, String message, Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (success) {
                            submitMaterial();
                        } else {
                            Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onUploadProgress(int toBeUploadTotalCount, int currentUploadCount, float totalProgress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.setMessage(getString(R.string.image_upload_form) + new DecimalFormat("#.##%").format(totalProgress) + " " + currentUploadCount + "/" + toBeUploadTotalCount);
                    }
                });
            }
        }, context);
    }


    //云凭证请求
    private void requestCredential(FDARequestCallBack callback) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.initialize_fda_creditial));
        loadingDialog.show();
        FDASubmitMeterialsUtils.requestYunCredential(callback, this);
    }

    //获取云凭证并上传文件
    private void fetchCredentialAndUpload() {

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.initialize_upload_engine));
        loadingDialog.show();
        FDARequestCallBack credentialCallback = new FDARequestCallBack() {
            @Override
            public void onRequestFinished(boolean success, String message, Exception exception, FDAResponseApiObject responseObject) {
                if (!success && retryCount < 3) {
                    retryCount++;
                    FDASubmitMeterialsUtils.requestYunCredential(this, hostActivity);
                } else if (!success) {
                    retryCount = 0;
                    loadingDialog.dismiss();
                    Toast.makeText(context, getString(R.string.error_occurred_please_try_again_later), Toast.LENGTH_SHORT).show();
                } else {
                    retryCount = 0;
                    loadingDialog.dismiss();

                    Gson gson = new Gson();
                    // Same parse as in loadEditMaterial: the reply data's string form is read as
                    // JSON to get the credential.
                    FDAUploadResponseObject role = gson.fromJson(responseObject.getData().toString(), FDAUploadResponseObject.class);
                    uploadCredential = role.getCredential();

                    if (videoMaterial != null) {
                        uploadVideo();
                    } else {
                        uploadSceneImages();
                    }
                }
            }
        };
        FDASubmitMeterialsUtils.requestYunCredential(credentialCallback, this);
    }

    //检查课程名，课程内容，学习课时，视频片段，学习场景照片，报名表，签到表是否完成
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(classNameEdit.getText()) || classNameEdit.getText().length() > 22) {
            Toast.makeText(this, getString(R.string.course_name_needs_write_with_1to22_words), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(classContentText.getText())) {
            Toast.makeText(this, getString(R.string.please_fill_out_learning_content), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(learnHourEdit.getText())) {
            Toast.makeText(this, getString(R.string.please_enter_school), Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoMaterial == null) {
            Toast.makeText(this, getString(R.string.please_select_or_shoot_video), Toast.LENGTH_SHORT).show();
            return;
        }
        // Counts come from getData(), which holds only pictures (the add cell is a footer).
        // Submission goes ahead only with exactly two scene pictures and one each of sign-in and form.
        if (sceneImageAdapter.getData().size() != 2) {
            Toast.makeText(this, getString(R.string.need_two_pieces_scene_image), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signInImageAdapter.getData().size() != 1) {
            Toast.makeText(this, getString(R.string.please_choose_a_sign_pictures), Toast.LENGTH_SHORT).show();
            return;
        }
        if (formImageAdapter.getData().size() != 1) {
            Toast.makeText(this, getString(R.string.please_select_a_picture), Toast.LENGTH_SHORT).show();
            return;
        }

        //压缩生成新的视频文件
        if (videoMaterial.getUrl() == null && videoMaterial.getLocalPath() != null) {

            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(getString(R.string.video_compressioning));
            loadingDialog.show();
            FDASubmitMeterialsUtils.initCompressDir();
            FDASubmitMeterialsUtils.compressVideoAsync(videoMaterial.getLocalPath(), new FDACompressVideoCallBack() {
                @Override
                public void onCompressFinished(boolean success, String message, String resultVideoPath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // The compressed file's path is stored with setTitle before the
                            // credential fetch and uploads begin.
                            videoMaterial.setTitle(resultVideoPath);
                            fetchCredentialAndUpload();
                        }
                    });
                }
            });
        } else {
            fetchCredentialAndUpload();
        }
    }

    //类型选择
    private void showMediaChooser(final int type) {
        currentImageType = type;
        if (type == 1) {
            if (sceneImageAdapter.getData().size() >= 2) {
                Toast.makeText(this, getString(R.string.scene_just_choose_two_images), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (type == 2) {
            if (signInImageAdapter.getData().size() >= 1) {
                Toast.makeText(this, getString(R.string.just_choose_a_sign_in_pictures), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (type == 3) {
            if (formImageAdapter.getData().size() >= 1) {
                Toast.makeText(this, getString(R.string.just_choose_a_form_images), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String mediaLabel = getString(R.string.photo);
        if (type == 0) {
            mediaLabel = getString(R.string.video);
        }
        final String[] items = {getString(R.string.shooting) + mediaLabel, getString(R.string.photo_album_choose) + mediaLabel};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.choose_type));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (type == 0) {
                        captureVideo();
                    } else {
                        captureImage();
                    }
                } else if (which == 1) {
                    if (type == 0) {
                        pickVideoFromGallery();
                    } else {
                        pickImageFromGallery();
                    }
                }
            }
        });
        builder.show();
    }

    //从相册中选择
    private void pickVideoFromGallery() {
        Intent videoIntent = new Intent(Intent.ACTION_PICK);
        videoIntent.setType("video/*");
        videoIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(videoIntent, REQUEST_PICK_VIDEO);
    }

    //视频录制
    private void captureVideo() {

        if (Build.VERSION.SDK_INT >= 23) {
            //检查是否有写入数据的权限
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                //有权限
            } else {
                //没有权限。
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1025);
                return;
            }
        }

        String fileName = System.currentTimeMillis() + ".mp4";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takePictureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        File path = new File(Environment.getExternalStorageDirectory(), "appmedia");
        if (!path.exists()) {
            path.mkdir();
        }
        File file = new File(path, fileName);
        Uri outputUri = null;

        if (Build.VERSION.SDK_INT >= 24) {
            outputUri = FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider",
                    file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        // The output location is only passed when external storage is mounted; otherwise the
        // recorder picks its own location and onActivityResult shows the no-memory-card toast.
        if (UseUtil.isSdCardMounted()) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        // Deletes any old file with the same name, so that the existence check in onActivityResult
        // proves this recording wrote it.
        if (file.exists()) {
            file.delete();

        }
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        currentVideoPath = file.getPath();
        startActivityForResult(takePictureIntent, REQUEST_CAPTURE_VIDEO);
    }

    //从照片中选择
    private void pickImageFromGallery() {
        Intent photoIntent = new Intent(Intent.ACTION_PICK);
        photoIntent.setType("image/*");
        startActivityForResult(photoIntent, REQUEST_PICK_IMAGE);
    }

    //相片录制
    private void captureImage() {

        if (Build.VERSION.SDK_INT >= 23) {
            //检查是否有写入数据的权限
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                //有权限
            } else {
                //没有权限。
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1024);

                return;
            }
        }

        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String picPath = sdcard + "/appmedia/";
        File file1 = new File(picPath);
        if (!file1.exists()) {
            file1.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(file1, fileName);
        Uri outputUri = null;

        if (Build.VERSION.SDK_INT >= 24) {
            outputUri = FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider",
                    file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        if (UseUtil.isSdCardMounted()) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        if (file.exists()) {

            file.delete();
        }
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        currentPhotoPath = file.getPath();
        startActivityForResult(takePictureIntent, REQUEST_CAPTURE_PHOTO);
    }

    /**
     * Only the first permission and result are checked. A grant repeats the capture that asked for
     * it, and a denial does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已经授权,相机
                captureImage();
            }
        } else if (requestCode == 1025) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已经授权,录像机
                captureVideo();
            }
        }
    }

    /**
     * Opens the picker on the date already in the text field, or on today when the field is empty
     * or unparsable. Dates after now cannot be picked.
     */
    private void showDatePicker() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int day;

        String dateVal = null;
        if (!TextUtils.isEmpty(learnTimeText.getText())) {
            try {
                // The parsed time is kept as a millisecond string, so the emptiness check below
                // also covers a failed parse.
                dateVal = "" + dateFormat.parse(learnTimeText.getText().toString()).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(dateVal)) {
            year = UseUtil.getYear(Long.parseLong(dateVal));
            // The -1 brings the month into the 0-based range that the DatePicker expects.
            month = UseUtil.getMonth(Long.parseLong(dateVal)) - 1;
            day = UseUtil.getDay(Long.parseLong(dateVal));

        } else {

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }


        // The date-set listener is null; the chosen date is read only when the positive button is
        // pressed.
        datePickerDialog = new MyDatePickerDialog(this, null, year, month, day);
        datePickerDialog.setTitle(getString(R.string.choose_date));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        // 确定按钮
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year1 = datePicker.getYear();
                // The picker's 0-based month gets +1, and month and day are zero-padded to match
                // the yyyy-MM-dd format submitMaterial parses. Month index 2 and day 5 become
                // -03-05.
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                String dateString = year1 + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);

                learnTimeText.setText(dateString);
            }
        });
        // 取消按钮
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

}
