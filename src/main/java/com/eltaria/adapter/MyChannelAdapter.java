/*
 * Shows channels as rows of up to four tappable cells and moves a tapped channel out of the
 * other-channels grid into the user's own grid. getView binds one row, sets how many cells show
 * and wires each cell's click to moveChannel. moveChannel finds the channel by the id text in the
 * cell and rebuilds both lists as rows of four. It then fades the cell out, and only when the fade
 * ends does it hand both lists to the hosting ChannelActivity. The isIdel flag blocks further
 * moves from the first click until that fade finishes.
 */
package com.eltaria.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.eltaria.R;
import com.eltaria.activity.ChannelActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.bean.ChannelBo;

public class MyChannelAdapter extends BaseDataAdapter<List<ChannelBo>> {

	ChannelActivity activity;
	List<List<ChannelBo>> myChannels;
	/**
	 * Row-grouped lists that moveChannel only reads and then replaces with newly built lists, so
	 * the lists given to the constructor are not changed.
	 */
	List<List<ChannelBo>> otherChannels;
	/**
	 * True while no move is running; moveChannel clears it on entry and sets it back only on the
	 * all-channels early return or when the fade ends.
	 */
	boolean isIdel = true;

	public MyChannelAdapter(Context c, List<List<ChannelBo>> otherChannels,
			List<List<ChannelBo>> myChannels) {
		super(c);
		// The context must be a ChannelActivity or this cast throws ClassCastException; that
		// activity receives the rebuilt lists after each move.
		activity = (ChannelActivity) c;
		this.myChannels = myChannels;
		this.otherChannels = otherChannels;

	}

	static class ViewHolder extends BaseViewHolder {

		@InjectView(R.id.firstLayout)
		LinearLayout firstLayout;
		@InjectView(R.id.secondLayout)
		LinearLayout secondLayout;
		@InjectView(R.id.thirdLayout)
		LinearLayout thirdLayout;
		@InjectView(R.id.fourthLayout)
		LinearLayout fourthLayout;

		@InjectView(R.id.firstBtn)
		Button firstBtn;
		@InjectView(R.id.secondBtn)
		Button secondBtn;
		@InjectView(R.id.thirdBtn)
		Button thirdBtn;
		@InjectView(R.id.fourthBtn)
		Button fourthBtn;

		@InjectView(R.id.idFirstText)
		TextView idFirstText;
		@InjectView(R.id.idSecondText)
		TextView idSecondText;
		@InjectView(R.id.idThirdText)
		TextView idThirdText;
		@InjectView(R.id.idFourthText)
		TextView idFourthText;

		public ViewHolder(View v) {
			super(v);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so only new rows are inflated and
		// bound.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_channel, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy lets the click listeners below reach this row's cell layouts.
		final ViewHolder h = holder;
		final List<ChannelBo> firstResult = dataList.get(position);

		// Cells beyond the row's size are hidden rather than cleared, so a recycled row may keep
		// old text in its invisible cells.
		setRowVisibility(firstResult.size(), holder);
		for (int k = 0; k < firstResult.size(); k++) {
			ChannelBo temp = firstResult.get(k);
			switch (k) {
			case 0:
				holder.firstBtn.setText(temp.getName());
				// The id is written as text so that moveChannel can read it back from the clicked
				// cell.
				StringBuffer idFirstBuff = new StringBuffer();
				idFirstBuff.append(temp.getId());
				holder.idFirstText.setText(idFirstBuff.toString());

				break;
			case 1:
				holder.secondBtn.setText(temp.getName());
				StringBuffer idSecondBuff = new StringBuffer();
				idSecondBuff.append(temp.getId());
				holder.idSecondText.setText(idSecondBuff.toString());
				break;

			case 2:
				holder.thirdBtn.setText(temp.getName());
				StringBuffer idThirdBuff = new StringBuffer();
				idThirdBuff.append(temp.getId());
				holder.idThirdText.setText(idThirdBuff.toString());
				break;

			case 3:
				holder.fourthBtn.setText(temp.getName());
				StringBuffer idFourthBuff = new StringBuffer();
				idFourthBuff.append(temp.getId());
				holder.idFourthText.setText(idFourthBuff.toString());
				break;

			default:
				break;
			}
		}

		// These listeners are set on every bind and replace the ones from the row's earlier use.
		holder.firstLayout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                moveChannel(v,h.firstLayout);  
            }  
        });

		holder.secondLayout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                moveChannel(v,h.secondLayout);  
            }  
        });

		holder.thirdLayout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                moveChannel(v,h.thirdLayout);  
            }  
        });

		holder.fourthLayout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                moveChannel(v,h.fourthLayout);  
            }  
        });

		return convertView;
	}

	/**
	 * Counts 1 to 4 show that many leading cells and make the rest INVISIBLE, which keeps their
	 * layout space; any other count, such as 0, leaves visibility as it was.
	 */
	private void setRowVisibility(int visibleCount, ViewHolder holder) {
		switch (visibleCount) {
		case 1:
			holder.firstLayout.setVisibility(View.VISIBLE);
			holder.secondLayout.setVisibility(View.INVISIBLE);
			holder.thirdLayout.setVisibility(View.INVISIBLE);
			holder.fourthLayout.setVisibility(View.INVISIBLE);
			break;
		case 2:
			holder.firstLayout.setVisibility(View.VISIBLE);
			holder.secondLayout.setVisibility(View.VISIBLE);
			holder.thirdLayout.setVisibility(View.INVISIBLE);
			holder.fourthLayout.setVisibility(View.INVISIBLE);
			break;
		case 3:
			holder.firstLayout.setVisibility(View.VISIBLE);
			holder.secondLayout.setVisibility(View.VISIBLE);
			holder.thirdLayout.setVisibility(View.VISIBLE);
			holder.fourthLayout.setVisibility(View.INVISIBLE);
			break;
		case 4:
			holder.firstLayout.setVisibility(View.VISIBLE);
			holder.secondLayout.setVisibility(View.VISIBLE);
			holder.thirdLayout.setVisibility(View.VISIBLE);
			holder.fourthLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void moveChannel(View v,final LinearLayout item) {
		if(isIdel){
			isIdel = false;
		// The id is read back from the view tagged "id" inside the clicked cell and compared as a
		// decimal string.
		TextView idTv = (TextView) v.findViewWithTag("id");
		ChannelBo channelBo = new ChannelBo();
		List<List<ChannelBo>> _otherChannels = new ArrayList<List<ChannelBo>>();
		List<ChannelBo> otherAll = new ArrayList<ChannelBo>();
		for (int j = 0; j < otherChannels.size(); j++) {
			List<ChannelBo> inChannel = otherChannels.get(j);
			for (ChannelBo _bo : inChannel) {
				// Non-matching channels are kept in their original order; the match becomes the
				// channel to move.
				if (Integer.valueOf(_bo.getId()).toString()
						.equals(idTv.getText().toString())) {
					channelBo = _bo;
				} else {
					otherAll.add(_bo);
				}
			}
		}
		
		// Tapping the all-channels entry moves nothing and frees the guard at once.
		if(channelBo.getName().equals(context.getResources().getString(R.string.channel_all))){
			isIdel = true;
			return;
		}
		List<ChannelBo> temp = new ArrayList<ChannelBo>();
		// This closes a row after every fourth item and after the last one; for example, 6 items
		// give rows of 4 and 2, and an empty list gives no rows.
		for (int i = 0; i < otherAll.size(); i++) {
			temp.add(otherAll.get(i));
			if ((i + 1) % 4 == 0 || i == otherAll.size() - 1) {
				_otherChannels.add(temp);
				temp = new LinkedList<ChannelBo>();
			}
		}

		List<List<ChannelBo>> _myChannels = new ArrayList<List<ChannelBo>>();
		List<ChannelBo> myAll = new LinkedList<ChannelBo>();
		for (int i = 0; i < myChannels.size(); i++) {
			List<ChannelBo> in = myChannels.get(i);
			for (ChannelBo b : in) {
				myAll.add(b);
			}
		}
		// The moved channel always goes to the end of the user's list before it is regrouped.
		myAll.add(channelBo);
		List<ChannelBo> _temp = new ArrayList<ChannelBo>();
		for (int i = 0; i < myAll.size(); i++) {
			_temp.add(myAll.get(i));
			if ((i + 1) % 4 == 0 || i == myAll.size() - 1) {
				_myChannels.add(_temp);
				_temp = new LinkedList<ChannelBo>();
			}
		}

		this.otherChannels = _otherChannels;
		this.myChannels = _myChannels;
		
		// The cell fades from opaque to transparent over 200 ms; the fields already hold the new
		// lists, but the activity sees them only when the fade ends.
		ObjectAnimator anim = ObjectAnimator.ofFloat(item, "alpha", 1f,.0f)
				.setDuration(200);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				activity.showChannels(otherChannels,myChannels);
				activity.updateChannels(otherChannels, myChannels);
				isIdel = true;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		}
	}
}
