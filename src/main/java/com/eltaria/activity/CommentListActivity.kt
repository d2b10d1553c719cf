/*
 * Shows one news item's title, a paged list of its comments and a list of related news, and lets
 * the user post a comment. The NewsBo arrives in the intent extras from start; initView reads it,
 * builds the adapters and the comment popup, and bindNewsTitle then fires the first comment
 * request and the related-news search. currentPage is shared by loadComments and its observer: it
 * moves forward before a load-more request and steps back when that request reports an error. A
 * successful post reloads comments from the first page; opening the popup and posting both need a
 * logged-in user, otherwise LoginActivity opens.
 */
package com.eltaria.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.NewsBo
import com.bean.NewsCommentBo
import com.bean.UserBo
import com.eltaria.adapter.CommentRelatedListAdapter
import com.eltaria.adapter.NewsCommentListAdapter
import com.eltaria.utils.RealNameAuthHelper
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.eltaria.view.CommentPopupWindow
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.ToastUtil
import kotlinx.android.synthetic.main.activity_comment.*

//评论页面，用于显示所有关联的评论
class CommentListActivity : BaseActivity(), CommentPopupWindow.OnCommentSendListener {
    // Page number of the most recent comment request, starting at FIRST_PAGE (1); it is changed
    // only by loadComments and its observer.
    private var currentPage = FIRST_PAGE
    private lateinit var newsBo: NewsBo
    private lateinit var commentListAdapter: NewsCommentListAdapter
    private lateinit var relatedListAdapter: CommentRelatedListAdapter
    private lateinit var commentPopupWindow: CommentPopupWindow

    override fun getLayoutId(): Int {
        return R.layout.activity_comment
    }

    override fun initView() {
        super.initView()
        // The news item is stored under PARAM_NEWS by start and read back with getSerializable.
        val tmpNewsBo = extras?.getSerializable(PARAM_NEWS) as NewsBo?
        if (tmpNewsBo == null) {
            finish()
        }
        newsBo = tmpNewsBo!!
        initViews()
        bindNewsTitle()
    }

    private fun initViews() {
        commentPopupWindow = CommentPopupWindow(this)
        // Resizes the popup window when the soft keyboard opens, so the comment input stays
        // visible.
        commentPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        commentPopupWindow.setOnCommentSendListener(this)
        // Both clicks go to onClick, which tells them apart by view id.
        ll_comment.setOnClickListener(this)
        ll_load_more?.setOnClickListener(this)
        commentListAdapter = NewsCommentListAdapter()
        list_comment.adapter = commentListAdapter
        list_comment.layoutManager = LinearLayoutManager(context)
        list_comment.isNestedScrollingEnabled = false
        relatedListAdapter = CommentRelatedListAdapter()
        list_related_news.adapter = relatedListAdapter
        // Opens the tapped related news item.
        relatedListAdapter.setOnItemClickListener { adapter, view, position ->
            //相关新闻
            UseUtil.openNewsDefault(context, adapter.getItem(position) as NewsBo?)
        }
        with(list_related_news) {
            layoutManager = LinearLayoutManager(this@CommentListActivity.context)
            isNestedScrollingEnabled = false
        }
    }

    private fun bindNewsTitle() {
        tv_news_title.text = newsBo.title
        // The comment request and the related-news request are independent, so either can finish
        // first.
        loadComments(false)
        loadRelatedNews()
    }

    // isMore true asks for the next page; false resets to FIRST_PAGE. For example, after page 1 a
    // load-more tap asks for page 2, and if that fails the page drops back to 1, so the next tap
    // asks for page 2 again.
    private fun loadComments(isMore: Boolean) {
        if (isMore) {
            currentPage++;
        } else {
            currentPage = FIRST_PAGE
        }
        val userId = UserManager.getUserId(this)
        NetworkManager.remoteApi
            .getNewsComments(userId, newsBo.id, if (newsBo.isAdv) "1" else "0", PAGE_SIZE, currentPage)
            .compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<NewsCommentBo>>(context) {
                override fun onSuccess(bos: List<NewsCommentBo>?) {
                    // The first page replaces the list and later pages are appended; a null page
                    // appends nothing.
                    if (!isMore) {
                        commentListAdapter.setNewData(bos)
                    } else {
                        commentListAdapter.addData(bos ?: emptyList())
                    }
                    // Load more shows only when the page came back full: with PAGE_SIZE 5, five
                    // items show it and three hide it. A full last page still shows it, and the
                    // next tap then hides it.
                    if ((bos?.size ?: 0) >= PAGE_SIZE) {
                        ll_load_more.visibility = View.VISIBLE
                    } else {
                        ll_load_more.visibility = View.GONE
                    }
                    // Swaps the empty tip for the list once any comment is held; nothing here
                    // switches back to the tip.
                    if (commentListAdapter.data.size > 0) {
                        tv_no_comment_tip.visibility = View.GONE
                        list_comment.visibility = View.VISIBLE
                    }
                }

                override fun showMessage(t: BaseResponse<List<NewsCommentBo>>) {
                    super.showMessage(t)
                    // The guard keeps the page from dropping below FIRST_PAGE when a first-page
                    // request fails.
                    if (currentPage > FIRST_PAGE) {
                        currentPage--
                    }
                }

                override fun handleError(e: Throwable) {
                    super.handleError(e)
                    if (currentPage > FIRST_PAGE) {
                        currentPage--
                    }
                }

            })
    }

    private fun loadRelatedNews() {
        // Finds related news by this item's title and keyword, taking only the first page of
        // PAGE_SIZE results.
        NetworkManager.remoteApi.searchNewsByTitle(newsBo.title, newsBo.keyword, PAGE_SIZE, 1)
            .compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<NewsBo>>(context) {
                //加载相关新闻
                override fun showMessage(t: BaseResponse<List<NewsBo>>) {

                }

                // The related section is made visible only here, so it stays in its layout state
                // when nothing is found.
                override fun onSuccess(bos: List<NewsBo>?) {
                    if (bos != null && bos.isNotEmpty()) {
                        ll_related.visibility = View.VISIBLE
                        relatedListAdapter.setNewData(bos)
                    }
                }
            })
    }

    //发送评论
    override fun onCommentSend(comment: String) {
        // Login is checked again because the popup may still be open after the session ends.
        if (UserManager.isLoggedIn()) {
            val userId = UserManager.getUserId(this)
            // Unlike getNewsComments, this call takes the ad flag as a Boolean.
            NetworkManager.rmctodoApi.addComment(userId, newsBo.id, newsBo.isAdv, comment)
                .compose(getObservableTransformer())
                .subscribe(object : DefObserver<Boolean>(context) {
                    override fun onSuccess(b: Boolean?) {
                        // Only true counts as success; false or null shows the failure toast and
                        // leaves the typed text in the popup.
                        if (b == true) {
                            ToastUtil.showToastResource(R.string.text_comment_success)
                            commentPopupWindow.clearInput()
                            commentPopupWindow.dismiss()
                            // Reloads from the first page, which replaces the list and resets
                            // paging so the new comment can appear.
                            loadComments(false)
                        } else {
                            ToastUtil.showToastResource(R.string.text_comment_fail)
                        }
                    }
                })
        } else {
            LoginActivity.start(context)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_comment -> {
                if (UserManager.isLoggedIn()) {
                    showCommentPopup()
                } else {
                    LoginActivity.start(context)
                }
            }
            R.id.ll_load_more -> {
                loadComments(true)
            }
        }
    }

    private fun showCommentPopup() {
        val user = UserManager.getUser(context)
        if (user != null) {
            // A user with no idVerify and an identifyType other than 0 gets the real-name dialog
            // instead of the popup; confirming closes this activity and cancelling does nothing.
            if (user.idVerify == null && user.identifyType != 0) {
                RealNameAuthHelper.show(this, user,
                    object : RealNameAuthHelper.OnButtonClickListener {
                        override fun onConfirm(dialog: DialogInterface, userBo: UserBo) {
                            finish()
                        }

                        override fun onCancel(dialog: DialogInterface, userBo: UserBo) {
                        }
                    })
            } else {
                // Anchors the popup at the bottom centre of the root layout.
                commentPopupWindow.showAtLocation(
                    findViewById<View>(R.id.layout_root), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
                )
            }
        } else {
            LoginActivity.start(context)
        }
    }

    companion object {
        private const val PARAM_NEWS = "newsBo"
        /**
         * Used as the page size both for comments and for related news.
         */
        private const val PAGE_SIZE = 5
        const val FIRST_PAGE = 1
        /**
         * Opens the comment page for the given news item, passing it under PARAM_NEWS.
         */
        fun start(context: Context, newsBo: NewsBo) {
            val intent = Intent(context, CommentListActivity::class.java)
            with(intent) {
                putExtra(PARAM_NEWS, newsBo)
            }
            context.startActivity(intent)
        }
    }
}
