/*
 * Gives list adapters one base class whose three constructors pass layout and data straight to the
 * base adapter.
 */
package com.eltaria.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseRecyclerAdapter<T> : BaseQuickAdapter<T, BaseViewHolder> {

    constructor() : super(null)

    constructor(layoutResId: Int) : super(layoutResId)

    constructor(layoutResId: Int, data: MutableList<T>) : super(layoutResId, data)
}
