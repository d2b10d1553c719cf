/*
 * Binds NewsBo items from the base adapter's data list to one of three row layouts: a single
 * picture, two gallery pictures, or a large face picture used for photo news and ads. Image paths
 * that start with "http" are loaded as given, and all others get PropertiesUtil.getBaseUrl()
 * prepended. Tapping a row's subtitle area fills one shared RelatedPopupWindow with that item and
 * shows it over a dimmed activity window; the popup's dismiss listener undoes the dimming. The
 * adapter-wide playingVoice flag picks the horn icon for voice items, and setPlayingVoice redraws
 * the list.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.activity.MainActivity;
import com.eltaria.utils.DisplayUtil;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.UseUtil;
import com.eltaria.view.RelatedPopupWindow;
import com.gmedia.dayooapp.R;

import com.bean.NewsBo;

import pl.droidsonroids.gif.GifImageView;

public class NewsListAdapterNew extends BaseDataAdapter<NewsBo> {

	private int mode = -1;
	/**
	 * This is cast from the constructor's context, so the adapter can only be built with a
	 * MainActivity. The popup code uses that activity's window and root view.
	 */
	MainActivity activity;
	/**
	 * A single popup is built in the constructor and reused for every row tap.
	 */
	RelatedPopupWindow popupWindow;
	private boolean playingVoice;

	public NewsListAdapterNew(Context context, int mode) {
		super(context);
		this.activity=(MainActivity) context;
		this.mode = mode;
		initPopupWindow();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		NewsBo bo = this.data.get(position);

		// Photo news wins over type: an item with type 1 and photoNews true gets view type 2. Any
		// type other than 0 or 1 without photoNews falls back to 0.
		if (bo.getType() == 0 && !bo.getPhotoNews()) {
			return 0;
		} else if (bo.getPhotoNews()) {
			return 2;
		} else if (bo.getType() == 1) {
			return 1;
		}

		return 0;
	}

	/**
	 * The list is replaced by UseUtil.processList before the base notify; later getView and click
	 * lookups read the replaced list.
	 */
	@Override
	public void notifyDataSetChanged() {
		// This reassignment also runs on every setPlayingVoice call, because that method calls
		// notifyDataSetChanged.
		data = UseUtil.removeDuplicates(data);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		com.eltaria.adapter.NewsListAdapterNew.ViewHolder holder;
		final NewsBo bo = this.data.get(position);
		// ListView only hands back a convertView of the same view type, so the tag read below
		// matches the layout inflated for that type. Holder fields that a layout lacks stay null;
		// for example, firstImage is null outside type 1 and adv is null outside type 2.
		if (convertView == null) {
			holder = new com.eltaria.adapter.NewsListAdapterNew.ViewHolder();
			switch (itemViewType) {
			case 0:
				convertView = View.inflate(context,R.layout.item_content_list, null);
				holder.picture = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.subtitleLayout = (LinearLayout) convertView.findViewById(R.id.layout_subtitle);
				holder.subtitle=(TextView) convertView.findViewById(R.id.text_subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.text_title);
				holder.relevant=(TextView) convertView.findViewById(R.id.text_relevant);
				holder.horn=(GifImageView) convertView.findViewById(R.id.iv_horn);
				convertView.setTag(holder);
				break;
			case 1:
				convertView = View.inflate(context,R.layout.item_content_list_imgs, null);
				holder.firstImage = (ImageView) convertView.findViewById(R.id.img_first);
				holder.secondImage = (ImageView) convertView.findViewById(R.id.img_second);
				holder.subtitleLayout = (LinearLayout) convertView.findViewById(R.id.layout_subtitle);
				holder.subtitle=(TextView) convertView.findViewById(R.id.text_subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.text_title);
				holder.relevant=(TextView) convertView.findViewById(R.id.text_relevant);
				holder.horn=(GifImageView) convertView.findViewById(R.id.iv_horn);
				convertView.setTag(holder);
				break;
			case 2:
				convertView = View.inflate(context,R.layout.item_content_list_face, null);
				holder.picture = (ImageView) convertView.findViewById(R.id.img_face);
				holder.subtitleLayout = (LinearLayout) convertView.findViewById(R.id.layout_subtitle);
				holder.subtitle=(TextView) convertView.findViewById(R.id.text_subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.text_title);
				holder.relevant=(TextView) convertView.findViewById(R.id.text_relevant);
				holder.adv=(TextView) convertView.findViewById(R.id.text_adv);
				holder.horn=(GifImageView) convertView.findViewById(R.id.iv_horn);
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (com.eltaria.adapter.NewsListAdapterNew.ViewHolder) convertView.getTag();
		}
		String subtitle = bo.getSubTitle();//副标题
		if (TextUtils.isEmpty(subtitle)) {
			holder.subtitle.setVisibility(View.INVISIBLE);
			holder.relevant.setBackgroundResource(R.drawable.shape_content_subtitle_right_two);
		}else{
			// A subtitle longer than seven characters keeps only its first eight, so a
			// ten-character subtitle loses its last two.
			if (subtitle.length()>7) {
				subtitle = subtitle.substring(0, 8);
				holder.relevant.setBackgroundResource(R.drawable.shape_content_subtitle_right);
			}
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.relevant.setBackgroundResource(R.drawable.shape_content_subtitle_right);
		}
		
		
		switch (itemViewType) {
		case 0: // 单张图
			holder.picture.setTag(bo.getImage());
			if (TextUtils.isEmpty(bo.getImage())) {
				holder.picture.setVisibility(View.GONE);
			} else {
				holder.picture.setVisibility(View.VISIBLE);
				if (holder.picture.getTag()!=null) {
					if (holder.picture.getTag().equals(bo.getImage())) {
						if (bo.getImage().startsWith("http")) {
							imageLoader.displayImage(bo.getImage(), holder.picture);
						} else {
							imageLoader.displayImage(PropertiesUtil.getBaseUrl()+ bo.getImage(), holder.picture);
						}
					}
				}
				
				
				
			}
			holder.title.setText(bo.getTitle());
			holder.subtitle.setText(subtitle);
			break;
		case 1: // 双张图
			
			holder.title.setText(bo.getTitle());
			holder.subtitle.setText(subtitle);
			
			// The gallery is a comma-separated list. With two or more entries only the first two
			// are shown. With one entry the second view is INVISIBLE, so the row keeps its space.
			// A string such as "," splits to an empty array and hides both.
			String imgStr = bo.getGalleryString();
			if (!TextUtils.isEmpty(imgStr)) {
				String[] imgArr = imgStr.split(",");
				if (imgArr.length > 1) {
					holder.firstImage.setTag(imgArr[0]);
					holder.secondImage.setTag(imgArr[1]);
					if (holder.firstImage.getTag()!=null) {
						if (holder.firstImage.getTag().equals(imgArr[0])) {
							holder.firstImage.setVisibility(View.VISIBLE);
							if (imgArr[0].startsWith("http")) {
								imageLoader.displayImage(imgArr[0], holder.firstImage);
							}else {
								imageLoader.displayImage(PropertiesUtil.getBaseUrl()+ imgArr[0], holder.firstImage);
							}
						}
					}
					
					if (holder.secondImage.getTag()!=null) {
						if (holder.secondImage.getTag().equals(imgArr[1])) {
							holder.secondImage.setVisibility(View.VISIBLE);
							if (imgArr[1].startsWith("http")) {
								imageLoader.displayImage(imgArr[1], holder.secondImage);
							}else {
								imageLoader.displayImage(PropertiesUtil.getBaseUrl()+ imgArr[1], holder.secondImage);
							}
						}
					}
					
				}else if (imgArr.length == 1) {
					holder.firstImage.setTag(imgArr[0]);
					holder.firstImage.setVisibility(View.VISIBLE);
					if (holder.firstImage.getTag()!=null) {
						
						if (holder.firstImage.getTag().equals(imgArr[0])) {
							if (imgArr[0].startsWith("http")) {
								imageLoader.displayImage(imgArr[0], holder.firstImage);
							} else {
								imageLoader.displayImage(PropertiesUtil.getBaseUrl()+ imgArr[0], holder.firstImage);
							}
						}
					}
					
					
					holder.secondImage.setVisibility(View.INVISIBLE);
				} else {
					holder.firstImage.setVisibility(View.GONE);
					holder.secondImage.setVisibility(View.GONE);
				}
			} else {
				holder.firstImage.setVisibility(View.GONE);
				holder.secondImage.setVisibility(View.GONE);
			}
			break;
			
		case 2://组图
			RelativeLayout.LayoutParams layoutParams=(android.widget.RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
			if (bo.isAdv()) {//是广告
				holder.adv.setText(bo.getSubTitle());
				// Ad pictures are a third of the screen width minus 20dp; with a 1080px screen and
				// 60px for 20dp, the height is 340px. Ads show their subtitle text in the adv view
				// instead of the subtitle bar.
				layoutParams.height=(DisplayUtil.getScreenWidth(context)-UseUtil.dpToPx(context, 20))/3;
				holder.picture.setLayoutParams(layoutParams);
				holder.subtitleLayout.setVisibility(View.GONE);
				holder.adv.setVisibility(View.VISIBLE);
			}else{
				// Non-ad pictures get a fixed 171dp height. The height is set in both branches
				// because a recycled row keeps the previous item's layout params.
				layoutParams.height=UseUtil.dpToPx(context, 171);
				holder.picture.setLayoutParams(layoutParams);
				holder.subtitleLayout.setVisibility(View.VISIBLE);
				holder.adv.setVisibility(View.GONE);
			}
			
			holder.picture.setTag(bo.getImage());
			holder.title.setText(bo.getTitle());
			
			holder.subtitle.setText(subtitle);
			
			if (holder.picture.getTag()!=null) {
				if (holder.picture.getTag().equals(bo.getImage())) {
					if (bo.getImage().startsWith("http")) {
						imageLoader.displayImage(bo.getImage(), holder.picture);
					} else {
						imageLoader.displayImage(PropertiesUtil.getBaseUrl()+ bo.getImage(), holder.picture);
					}
				}
			}
			
			
			break;
		}
		
		// The item is looked up again when clicked instead of using bo, so the click reads
		// whatever list data holds at that moment.
		holder.subtitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRelatedPopup(data.get(position));
			}
		});
		
		// Voice items get a blue title and a visible horn. Because playingVoice is one flag for
		// the whole adapter, every voice row shows the same icon.
		if (bo.getVoice()) {
			holder.title.setTextColor(Color.parseColor("#2A80E0"));
			holder.horn.setVisibility(View.VISIBLE);
			if (playingVoice) {
				holder.horn.setBackgroundResource(R.mipmap.ic_horn_stop);
			}else {
				holder.horn.setBackgroundResource(R.mipmap.ic_horn);
			}
		}else{
			holder.title.setTextColor(Color.parseColor("#0D0D0D"));
			holder.horn.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row in that row's tag. Only the fields that the row's
	 * layout defines are filled.
	 */
	static class ViewHolder {
		ImageView picture, firstImage, secondImage;
		TextView title,subtitle,relevant,adv;
		LinearLayout subtitleLayout;
		GifImageView horn;
	}

	private void initPopupWindow() {
		popupWindow = new RelatedPopupWindow(context);
		// On dismiss, dimming is cleared and the window returns to full opacity. The popup is also
		// set to state 1 and reset before it can be shown again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				popupWindow.setState(1);
				popupWindow.reset();
				activity.getWindow().setAttributes(lp);
				
			}
		});
	}
	
	private void showRelatedPopup(NewsBo newsBo){
		// The item is set even when the popup is already showing; only a hidden popup triggers the
		// dimming and the show.
		popupWindow.setNewsBo(newsBo);
		if (!popupWindow.isShowing()) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			// While the popup is up, the window is drawn at 40% alpha. The popup is centred on the
			// activity's layout_root view, which must exist in its layout.
			lp.alpha = 0.4f;
			activity.getWindow().setAttributes(lp);
			popupWindow.showAtLocation((View) activity.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);
		}
	}

	public void setPlayingVoice(boolean playingVoice) {
		this.playingVoice = playingVoice;
		notifyDataSetChanged();
	}
	
	
}
