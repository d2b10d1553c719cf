/*
 * Shows one image from the "path" argument and lets a long press save it. Choosing save starts a
 * background thread that downloads the image again, writes it as a JPEG under a tempPic folder on
 * external storage, asks the media scanner to index the file, and posts a success or failure toast
 * to the main thread. picUrl, set in initData, is the state that thread reads. Without arguments,
 * the hosting activity is finished.
 */
package com.eltaria.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.eltaria.utils.NetUtils;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单张图片,长按可保存到手机
 */

public class PicsFragment extends BaseFragment {
    private ImageView imageView;
    private String picUrl;
    /**
     * The path is built once, when the class is loaded.
     */
    private static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/tempPic/";

    public static PicsFragment newInstance(String picUrl) {
        PicsFragment fragment = new PicsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", picUrl);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pics_list;
    }

    @Override
    protected void onRootViewInflated(View view) {
        super.onRootViewInflated(view);
        imageView = (ImageView) view.findViewById(R.id.img_pic);
    }

    @Override
    protected void initData() {
        super.initData();
        if (arguments != null) {
            // The built url is stored so that the displayed image and the saved image come from
            // the same address.
            picUrl = NetUtils.buildImageUrl(arguments.getString("path"));
            ImageLoaders.Companion.ofFragment(this)
                    .loadString(picUrl)
                    .into(imageView);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertView.Builder()
                            .setContext(mContext)
                            .setStyle(AlertView.Style.ActionSheet)
                            .setTitle(getString(R.string.text_save_pic))
                            .setMessage((String) null)
                            .setCancelText(getString(R.string.text_cancel))
                            .setOthers(new String[]{getString(R.string.text_save_phone)})
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Position 0 is the single extra item, save to phone.
                                    if (position == 0) {
                                        // The download and the file writing run on this new
                                        // thread, not the main thread.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                savePicture();
                                            }
                                        }.start();
                                    }
                                }
                            })
                            .build()
                            .setCancelable(true)
                            .show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * 保存图片,通知图库更新
     */
    private void savePicture() {
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        try {
            URL url = new URL(picUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only the connection attempt is limited, to 5000 ms.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            is = httpURLConnection.getInputStream();
            // Any status other than 200 leaves the method silently, with no file and no toast.
            if (httpURLConnection.getResponseCode() == 200) {
                // If decoding fails, srcBitmap is null and an exception is thrown, which ends in the
                // failure toast.
                Bitmap srcBitmap = BitmapFactory.decodeStream(is);
                if (srcBitmap == null) {
                    throw new IOException("Image could not be decoded");
                }
                // 判断图片文件夹是否存在，不存在则创建
                File dir = new File(SAVE_DIR);
                if (!dir.exists()) {
                    // mkdir creates only the last directory level.
                    dir.mkdir();
                }
                // The name keeps the leading slash, so ".../a/photo.jpg" gives "/photo.jpg", and
                // java.io.File collapses the doubled separator after SAVE_DIR.
                String picName = picUrl.substring(picUrl.lastIndexOf("/"));
                File file = new File(SAVE_DIR + picName);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // Whatever format was downloaded, the file is written as a JPEG at quality 100
                // under the url's own name.
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                //通知图库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The broadcast asks the media scanner to add the new file so that gallery apps
                // can see it.
                intent.setData(Uri.fromFile(file));
                mContext.sendBroadcast(intent);
                // Toasts have to be shown from the main thread, so they are posted to its looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ToastUtil.INSTANCE.showToast("图片保存成功");
                    }
                });
            }
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ToastUtil.INSTANCE.showToast("图片保存失败");
                }
            });
            e.printStackTrace();
        } finally {
            // The input stream and the connection are released on every path, including failure.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

}
