/*
 * Binds grouped news entries, where each adapter position holds a List of NewsBo, into one
 * compound row of up to five slots, and opens a detail screen when a slot is tapped. getView
 * inflates or reuses the row, sizes the picture view from the screen width, shows one slot per
 * available entry, and fills each slot's title, source name, optional source icon and type label
 * through adjustTitleSize and bindItemLabel. The fifth entry becomes either a text slot or a large
 * picture slot, depending on whether it has an image. Click listeners capture the group bound at
 * that moment and pass a slot index to openItem, which picks the target activity from the entry's
 * type.
 */
package com.eltaria.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.activity.NewsContentActivity;
import com.eltaria.activity.PicsContentActivity;
import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.utils.PropertiesUtil;

import java.util.List;

import butterknife.InjectView;
import com.bean.NewsBo;

/**
 * 地区新闻列表adapter
 *
 */
public class AreaAdapter extends BaseDataAdapter<List<NewsBo>> {
	/**
	 * Rebuilt on every getView call as WRAP_CONTENT with a zero left margin, and applied to a
	 * source-name view only when its entry has no source icon.
	 */
	private RelativeLayout.LayoutParams itemLayoutParams;
	/**
	 * Holds whichever row holder getView handled last; the click listeners capture the local items
	 * list, not this field.
	 */
	ViewHolder holder;

	public AreaAdapter(Context context) {
		super(context);
	}

	/**
	 * Each annotated field names the id of its view in the inflated row layout. The five saved
	 * LayoutParams are filled by hand in getView.
	 */
	static class ViewHolder extends BaseViewHolder {
		@InjectView(2131624203)
		TextView firstTitleText;
		@InjectView(2131624206)
		TextView firstResoureText;
		@InjectView(2131624205)
		ImageView resourcePicFirstImg;
		@InjectView(2131624204)
		TextView firstTypeText;
		@InjectView(2131624209)
		TextView secondTitleText;
		@InjectView(2131624212)
		TextView secondResoureText;
		@InjectView(2131624211)
		ImageView resourcePicSecondImg;
		@InjectView(2131624210)
		TextView secondTypeText;
		@InjectView(2131624215)
		TextView thirdTitleText;
		@InjectView(2131624218)
		TextView thirdResoureText;
		@InjectView(2131624217)
		ImageView resourcePicThirdImg;
		@InjectView(2131624216)
		TextView thirdTypeText;
		@InjectView(2131624222)
		TextView fourthTitleText;
		@InjectView(2131624225)
		TextView fourthResoureText;
		@InjectView(2131624224)
		ImageView resourcePicFourthImg;
		@InjectView(2131624223)
		TextView fourthTypeText;
		@InjectView(2131624086)
		ImageView picImg;
		@InjectView(2131624075)
		TextView titleText;
		@InjectView(2131624202)
		LinearLayout firstItemLayout;
		@InjectView(2131624208)
		LinearLayout secondItemLayout;
		@InjectView(2131624214)
		LinearLayout thirdItemLayout;
		@InjectView(2131624221)
		LinearLayout fourthItemLayout;
		@InjectView(2131624227)
		LinearLayout itemLayout;
		@InjectView(2131624230)
		LinearLayout itemFifthLayout;
		@InjectView(2131624229)
		TextView typeText;
		@InjectView(2131624231)
		TextView fifthTitleText;
		@InjectView(2131624234)
		TextView fifthResoureText;
		@InjectView(2131624233)
		ImageView resourcePicFifthImg;
		@InjectView(2131624232)
		TextView fifthTypeText;
		/**
		 * Captured once, when the row is first inflated, so a row reused after an iconless entry
		 * can get its layout-defined params back when the next entry does have an icon.
		 */
		ViewGroup.LayoutParams firstResoureParams;
		ViewGroup.LayoutParams secondResoureParams;
		ViewGroup.LayoutParams thirdResoureParams;
		ViewGroup.LayoutParams fourthResoureParams;
		ViewGroup.LayoutParams fifthResoureParams;

		public ViewHolder(View view) {
			super(view);
		}
	}

	/**
	 * 适当的改变标题字体大小
	 *
	 * @param textView 标题view
	 */
	private void adjustTitleSize(TextView textView) {
		// Counts characters, not pixels: a 16-character title gets 19sp, and a 17-character title
		// drops to 17sp.
		int titleWidth = textView.getText().length();
		if (titleWidth <= 16) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
	}

	/**
	 * 打开item
	 *
	 * @param items
	 * @param position
	 */
	final void openItem(List<NewsBo> items, int position) {
		// Hidden slots are GONE and receive no clicks, so a tapped slot's index is always within
		// the group it was bound from.
		NewsBo newsBo = items.get(position);
		Bundle mBundle = new Bundle();
		// Type 0 and type 1 send the whole entry, serialized under "news" inside a bundle extra
		// named "bundle". Types 2 and 3 open the web view with a title string and the entry's URL.
		// Any other type opens nothing.
		switch (newsBo.getType()) {
			case 0:
				Intent intent = new Intent(context, NewsContentActivity.class);
				mBundle.putSerializable("news", newsBo);
				intent.putExtra("bundle", mBundle);
				context.startActivity(intent);
				break;
			case 1:
                Intent intent1 = new Intent(context, PicsContentActivity.class);
                mBundle.putSerializable("news", newsBo);
                intent1.putExtra("bundle", mBundle);
                context.startActivity(intent1);
                break;
			case 2:
				// An empty or null URL makes the tap do nothing instead of opening an empty page.
				if (!TextUtils.isEmpty(newsBo.getUrl())) {
					Intent i1 = new Intent(context, SZBWebViewActivity.class);
					// Uses the same string resource that bindItemLabel sets as the hidden label
					// text for type 2 entries.
					i1.putExtra("title",context.getResources().getString(2131165609));
					i1.putExtra("url", newsBo.getUrl());
					context.startActivity(i1);
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(newsBo.getUrl())) {
                    Intent i2 = new Intent(context, SZBWebViewActivity.class);
                    i2.putExtra("title",context.getResources().getString(2131165468));
                    i2.putExtra("url", newsBo.getUrl());
                    context.startActivity(i2);
                }
                break;
		}
	}

	/**
	 * 设置item标签
	 *
	 * @param newsBo
	 * @param resTypeText
	 * @param isPic
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void bindItemLabel(NewsBo newsBo, TextView resTypeText, boolean isPic) {
		// When isPic is true the label is hidden, but its background is still set. Types 2 and 3
		// also get label text in that case. Any type outside 0 to 3 leaves the label exactly as
		// the reused view last had it.
		switch (newsBo.getType()) {
			case 0:
				if (isPic) {
					resTypeText.setVisibility(View.GONE);
				} else {
					resTypeText.setText(context.getString(2131165556));
					resTypeText.setVisibility(View.VISIBLE);
				}
				// setBackground needs API 16, which is why the method carries the JELLY_BEAN
				// target annotation.
				resTypeText.setBackground(context.getResources().getDrawable(2131558419));
				break;
			case 1:
				if (isPic) {
					resTypeText.setVisibility(View.GONE);
				} else {
					resTypeText.setText(context.getString(2131165562));
					resTypeText.setVisibility(View.VISIBLE);
				}
                resTypeText.setBackground(context.getResources().getDrawable(2131558420));
                 break;
			case 2:
				if (isPic) {
					resTypeText.setVisibility(View.GONE);
					// The text is set even though the view is hidden, so it is already in place if
					// something later makes the label visible.
					resTypeText.setText(context.getString(2131165609));
				} else {
					resTypeText.setText(context.getString(2131165610));
					resTypeText.setVisibility(View.VISIBLE);
				}
				resTypeText.setBackground(context.getResources().getDrawable(2131558421));
				break;
			case 3:
				if (isPic) {
					resTypeText.setVisibility(View.GONE);
					resTypeText.setText(context.getString(2131165468));
				} else {
					resTypeText.setText(context.getString(2131165469));
					resTypeText.setVisibility(View.VISIBLE);
				}
				resTypeText.setBackground(context.getResources().getDrawable(2131558418));
				break;
		}
	}

    /**
     * The LOLLIPOP target annotation only affects lint checks; the calls still run on whatever API
     * the device has.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each position in data is a whole group, so one getView call fills every slot of the row
        // from that list.
        final List<NewsBo> items = data.get(position);
        itemLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.leftMargin = 0;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row take the parent's
            // layout params. The ListView attaches the returned view itself.
            convertView = inflater.inflate(2130968647, parent, false);
            holder = new ViewHolder(convertView);
            // These are taken straight from the inflated XML, before any bind can replace them
            // with itemLayoutParams.
            holder.firstResoureParams = holder.firstResoureText.getLayoutParams();
            holder.secondResoureParams = holder.secondResoureText.getLayoutParams();
            holder.thirdResoureParams = holder.thirdResoureText.getLayoutParams();
            holder.fourthResoureParams = holder.fourthResoureText.getLayoutParams();
            holder.fifthResoureParams = holder.fifthResoureText.getLayoutParams();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This is the display width in pixels; every size below is derived from it.
        int width = wm.getDefaultDisplay().getWidth();
        // Division runs before multiplication. A 1080 px width gives 270*3 = 810 by 54*9 = 486,
        // and a 1078 px width gives 269*3 = 807 by 53*9 = 477.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 4 * 3, width / 20 * 9); //根据屏幕宽度设置图片宽高
        params.setMargins(0, 0, 0, 0);
        holder.picImg.setLayoutParams(params);
        // With three entries, for example, slots one to three show and slot four is GONE.
        holder.firstItemLayout.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        holder.secondItemLayout.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        holder.thirdItemLayout.setVisibility(items.size() > 2 ? View.VISIBLE : View.GONE);
        holder.fourthItemLayout.setVisibility(items.size() > 3 ? View.VISIBLE : View.GONE);
        // With five or more entries both fifth-position layouts are left alone here, because case
        // 4 below decides which of them shows.
        if (items.size() < 5) {
            holder.itemFifthLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
        }
        // Entries past index 4 match no case, so a group of seven still shows only five slots.
        for (int i = 0; i < items.size(); i++) {
            switch (i) {
                case 0: {
                    NewsBo news = items.get(i);
                    holder.firstTitleText.setText(news.getTitle());
                    adjustTitleSize(holder.firstTitleText);
                    holder.firstResoureText.setText(news.getResourceName());
                    // With an icon the source text returns to its XML params. Without one, the
                    // icon is hidden and the text takes itemLayoutParams.
                    if (!TextUtils.isEmpty(news.getResourceIcon())) {
                        imageLoader.displayImage(PropertiesUtil.getImageBaseUrl() + news.getResourceIcon(), holder.resourcePicFirstImg);
                        holder.resourcePicFirstImg.setVisibility(View.VISIBLE);
                        holder.firstResoureText.setLayoutParams(holder.firstResoureParams);
                    } else {
                        holder.resourcePicFirstImg.setVisibility(View.GONE);
                        holder.firstResoureText.setLayoutParams(itemLayoutParams);
                    }
                    // true is passed for every text slot, so these labels stay GONE and only take
                    // their type background.
                    bindItemLabel(news, holder.firstTypeText, true);
                    break;
                }
                case 1: {
                    NewsBo news = items.get(i);
                    holder.secondTitleText.setText(news.getTitle());
                    adjustTitleSize(holder.secondTitleText);
                    holder.secondResoureText.setText(news.getResourceName());
                    if (!TextUtils.isEmpty(news.getResourceIcon())) {
                        imageLoader.displayImage(PropertiesUtil.getImageBaseUrl() + news.getResourceIcon(), holder.resourcePicSecondImg);
                        holder.resourcePicSecondImg.setVisibility(View.VISIBLE);
                        holder.secondResoureText.setLayoutParams(holder.secondResoureParams);
                    } else {
                        holder.resourcePicSecondImg.setVisibility(View.GONE);
                        holder.secondResoureText.setLayoutParams(itemLayoutParams);
                    }
                    bindItemLabel(news, holder.secondTypeText, true);
                    break;
                }
                case 2: {
                    NewsBo news = items.get(i);
                    holder.thirdTitleText.setText(news.getTitle());
                    adjustTitleSize(holder.thirdTitleText);
                    holder.thirdResoureText.setText(news.getResourceName());
                    if (!TextUtils.isEmpty(news.getResourceIcon())) {
                        imageLoader.displayImage(PropertiesUtil.getImageBaseUrl() + news.getResourceIcon(), holder.resourcePicThirdImg);
                        holder.resourcePicThirdImg.setVisibility(View.VISIBLE);
                        holder.thirdResoureText.setLayoutParams(holder.thirdResoureParams);
                    } else {
                        holder.resourcePicThirdImg.setVisibility(View.GONE);
                        holder.thirdResoureText.setLayoutParams(itemLayoutParams);
                    }
                    bindItemLabel(news, holder.thirdTypeText, true);
                    break;
                }
                case 3: {
                    NewsBo news = items.get(i);
                    holder.fourthTitleText.setText(news.getTitle());
                    adjustTitleSize(holder.fourthTitleText);
                    holder.fourthResoureText.setText(news.getResourceName());
                    if (!TextUtils.isEmpty(news.getResourceIcon())) {
                        imageLoader.displayImage(PropertiesUtil.getImageBaseUrl() + news.getResourceIcon(), holder.resourcePicFourthImg);
                        holder.resourcePicFourthImg.setVisibility(View.VISIBLE);
                        holder.fourthResoureText.setLayoutParams(holder.fourthResoureParams);
                    } else {
                        holder.resourcePicFourthImg.setVisibility(View.GONE);
                        holder.fourthResoureText.setLayoutParams(itemLayoutParams);
                    }
                    bindItemLabel(news, holder.fourthTypeText, true);
                    break;
                }
                case 4: {
                    NewsBo news = items.get(i);
                    // An entry with no image fills the text-style fifth slot. An entry with an
                    // image fills the picture slot, whose image view was sized earlier from the
                    // screen width.
                    if (TextUtils.isEmpty(news.getImage())) {
                        holder.fifthTitleText.setText(news.getTitle());
                        holder.fifthResoureText.setText(news.getResourceName());
                        if (!TextUtils.isEmpty(news.getResourceIcon())) {
                            imageLoader.displayImage(PropertiesUtil.getImageBaseUrl() + news.getResourceIcon(), holder.resourcePicFifthImg);
                            holder.resourcePicFifthImg.setVisibility(View.VISIBLE);
                            holder.fifthResoureText.setLayoutParams(holder.fifthResoureParams);
                        } else {
                            holder.resourcePicFifthImg.setVisibility(View.GONE);
                            holder.fifthResoureText.setLayoutParams(itemLayoutParams);
                        }
                        bindItemLabel(news, holder.fifthTypeText, true);
                        // Full screen width, with height 27/80 of it after integer division: 1080
                        // px gives 1080/80 = 13, times 27 = 351.
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, width / 80 * 27); //根据屏幕宽度设置宽高
                        params.setMargins(0, 0, 0, 0);
                        holder.itemFifthLayout.setLayoutParams(params1);
                        holder.itemFifthLayout.setVisibility(View.VISIBLE);
                        holder.itemLayout.setVisibility(View.GONE);
                    } else {
                        // The image path from the entry is appended to the configured image base
                        // URL, as with the source icons.
                        imageLoader.displayImage(PropertiesUtil.getImageBaseUrl() + news.getImage(), holder.picImg);
                        holder.titleText.setText(news.getTitle());
                        holder.itemFifthLayout.setVisibility(View.GONE);
                        holder.itemLayout.setVisibility(View.VISIBLE);
                        // This is the only call that passes false, so the picture slot's label
                        // shows the type text.
                        bindItemLabel(news, holder.typeText, false);
                    }
                    break;
                }
                }
            //监听事件
            holder.firstItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener calls openItem with a fixed slot index into the group captured
                    // when this row was bound.
                    openItem(items, 0);
                }
            });
            holder.secondItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(items, 1);
                }
            });
            holder.thirdItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(items, 2);
                }
            });
            holder.fourthItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(items, 3);
                }
            });
            // Both fifth-position layouts open index 4; only one of them is visible at a time.
            holder.itemFifthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(items, 4);
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(items, 4);
                }
            });
        }
        // The returned view carries its holder as a tag, so the next reuse skips inflation and id
        // lookups.
        return convertView;
    }
}
