/*
 * Shows a swipeable gallery of image paths passed in the starting intent, keeps a "current/total"
 * label in step with the page, and saves the current image on demand. onCreate wires the pager,
 * adapter and listeners. The save click starts a background thread that runs downloadBitmap on the
 * base URL plus the current path, then passes the result to saveBitmapToGallery. currentPosition
 * is shared: the page listener writes it on the main thread, and that background thread reads it.
 */
package com.eltaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eltaria.adapter.ImagePagerAdapter;
import com.eltaria.utils.CollectionUtil;
import com.eltaria.utils.PropertiesUtil;
import com.velneria.baseblock.util.ToastUtil;
import com.gmedia.dayooapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * @ClassName: ImagesActivity
 * @Description: 图片浏览类
 */
public class ImagesActivity extends BaseActivity {
	ViewPager pager;		// 显示大图片的viewpager
	TextView indicatorText;	// 指示文本
	TextView saveText;	// 保存

	/**
	 * Zero-based index of the shown page. It starts from the intent extra and is updated on each
	 * page selection.
	 */
	int currentPosition;		// 当前位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);

		ButterKnife.inject(this);

		Intent intent = getIntent();
		final ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("param_image_urls");
		currentPosition = intent.getIntExtra("param_current_position", 0);

		// An empty list closes the activity at once, so the pager never gets an adapter with no
		// pages.
		if (CollectionUtil.isCollectionEmpty(stringArrayListExtra)) {
			ToastUtil.showToast(this.getString(R.string.picture_address_empty));
			finish();
		} else {
			// 设置适配器
			final ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
			adapter.setImageUrls(stringArrayListExtra);
			pager.setAdapter(adapter);
			// 设置当前应该显示的页面
			pager.setCurrentItem(currentPosition);
			// 初始化指示文本
			indicatorText.setText((currentPosition + 1) + "/" + adapter.getCount());
			// 设置页面切换监听
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					// 页面选中时更新指示文本
					currentPosition = position;
					// The label is one-based: selecting index 2 of 5 pages shows "3/5".
					indicatorText.setText((currentPosition + 1) + "/" + adapter.getCount());
				}
				
				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});

			// 保存图片到系统
			saveText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new Thread(){
						@Override
						public void run() {
							// Stored entries are joined to the base URL. The index used is
							// whatever page is current when the thread runs.
							Bitmap bitmap = downloadBitmap(PropertiesUtil.getBaseUrl() +stringArrayListExtra.get(currentPosition));
							saveBitmapToGallery(bitmap);
						}
					}.start();
					
					// This toast shows as soon as the thread starts, before the download or the
					// save has finished.
					ToastUtil.showToast(ImagesActivity.this.getString(R.string.picture_has_saved_phone));
				}
			});
		}
	}
	
	/**
	 * 保存一张图片到相册
	 */
	public void saveBitmapToGallery(Bitmap bitmap) {
		// 下载失败时没有可保存的图片
		if (bitmap == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Xiaoyou");
		if (dir.exists()) {
		} else {
			dir.mkdir();
		}
		// The file is named after the current millisecond timestamp, with a .jpg suffix.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(dir, fileName);

		FileOutputStream fout;
		try {
			fout = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);

			fout.flush();
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The scan broadcast tells the media store to index the new file so galleries can list it.
		intent2.setData(Uri.fromFile(file));
		ImagesActivity.this.sendBroadcast(intent2);
	}
	
	/**
	 * 从指定的URL处下载图片，失败时返回null
	 */
	private Bitmap downloadBitmap(String urlString) {
		java.net.URL url = null;
		try {
			url = new java.net.URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for bytes it cannot decode, so a null result can mean a
			// failed download or undecodable data.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
