/*
 * Shows material images loaded straight from each item's path, with a per-row delete button that
 * removes that row from the adapter.
 */
package com.eltaria.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bean.FDAMeterialImageBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

public class FDAMeterialsImageAdapter extends BaseRecyclerAdapter<FDAMeterialImageBo> {

    public FDAMeterialsImageAdapter() {
        super(R.layout.item_fda_meterials_image);
    }

    @Override
    protected void convert(BaseViewHolder holder, FDAMeterialImageBo material) {
        bindMaterialImage(holder, material);
    }

    protected void bindMaterialImage(final BaseViewHolder holder, final FDAMeterialImageBo material) {
        String imgUrl = material.getPath();

        ImageLoaders.Companion.ofView(holder.getView(R.id.fda_meterials_image))
                .loadString(imgUrl)
                .into((ImageView) holder.getView(R.id.fda_meterials_image));

        // The position is read at click time rather than captured at bind time, so rows removed
        // earlier do not make the click delete the wrong row.
        holder.getView(R.id.fda_meterials_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(holder.getAdapterPosition());
            }
        });
    }

}
