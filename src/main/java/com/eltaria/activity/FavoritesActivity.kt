/*
 * Shows the user's saved favorites in a pull-to-refresh list and keeps them in step with the
 * server when a user id is known. initView loads the local favorites newest-first, wires taps to
 * open the article and starts a remote fetch, whose result flows through syncFavorites into local
 * storage and back into the adapter. The toolbar's right button toggles edit mode: the first press
 * enables selection, and the second collects the checked items and asks before deleting them
 * locally and, when logged in, on the server. Login events reset userId and re-sync the list.
 */
package com.eltaria.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bean.NewsBo
import com.bean.ReadingLogBo
import com.eltaria.adapter.FavoritesListAdapter
import com.eltaria.events.LoginStateEvent
import com.eltaria.utils.EventBusManager
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.ToastUtil

import kotlinx.android.synthetic.main.activity_favorite.*

import org.greenrobot.eventbus.Subscribe

class FavoritesActivity : BaseActivity() {

    private val adapter = FavoritesListAdapter()
    /**
     * Reassigned, never mutated in place, by sortFavorite and syncFavorites, so each reload hands
     * the adapter a fresh list.
     */
    private var favoriteNewsBos: MutableList<ReadingLogBo> = mutableListOf()
    private var editMode  = false
    /**
     * Filled only in showDeleteDialog from the checked items; cleared on entering edit mode, on
     * cancel and on dismiss.
     */
    private var selectNewsBos:MutableList<ReadingLogBo> = mutableListOf()
    /**
     * Empty means no logged-in user; refresh, initial load and server deletes are skipped in that
     * case.
     */
    private var userId = ""

    override fun initView() {
        super.initView()
        setToolbar(null, getString(R.string.text_edit))
        EventBusManager.register(this)
        userId = UserManager.getUserId(this)
        favoriteNewsBos = UseUtil.getFavorites(this)
        // sortFavorite writes its sorted copy back into the field, so the adapter below receives
        // the ordered list.
        sortFavorite(favoriteNewsBos)
        adapter.setNewData(favoriteNewsBos)
        list_favorite.layoutManager = LinearLayoutManager(context)
        list_favorite.adapter = adapter
        if (!TextUtils.isEmpty(userId)) {
            getData()
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val reading = adapter.getItem(position) as ReadingLogBo
            // Copies the reading-log fields into a NewsBo, converting type to Int, because the
            // opener takes a NewsBo.
            val item = NewsBo()
            item.subTitle = reading.subTitle
            item.title = reading.title
            item.id = reading.id
            item.type = reading.type.toInt()
            item.url = reading.url
            item.brief = reading.brief
            item.keyword = reading.keyword
            item.isRW = reading.isRW
            item.isAdv = reading.isAdv
            UseUtil.openNewsDefault(context, item)
        }
        srl.setOnRefreshListener {
            if (!TextUtils.isEmpty(userId)) {
                getData()
            }else{
                // With nothing to fetch, the spinner is still stopped, after a 500 ms delay.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        srl.isRefreshing = false
                    }
                }, 500)
            }
        }
    }

    // Newest favorites first
    private fun sortFavorite(list:List<ReadingLogBo>){
        // Sorts a copy by collectTime, descending; times 100, 300, 200 become 300, 200, 100.
        favoriteNewsBos = list.sortedByDescending { it.collectTime }.toMutableList()
    }

    fun getData(){
        NetworkManager.remoteApi.getFavoriteList(userId,300,1)
            .compose(this.getObservableTransformer())
            .subscribe(object : DefObserver<List<ReadingLogBo>>(context, false){
                override fun onSuccess(data: List<ReadingLogBo>?) {
                    syncFavorites(data)
                }

                override fun onFinish() {
                    // Clears the refresh indicator after the request, keeping the base onFinish
                    // behavior first.
                    super.onFinish()
                    srl.isRefreshing = false
                }
            })
    }

    // Merges remote favorites into the local store and reloads the list
    private fun syncFavorites(favorites:List<ReadingLogBo>?){
        val localFavorites = UseUtil.getFavorites(this)
        // A null list, as sent on logout, just deduplicates and rewrites the local favorites.
        val fs = favorites ?: emptyList()
        localFavorites.addAll(fs)
        // The merge is computed before clearing storage, so the saved entries are not lost when
        // the store is emptied and rewritten.
        val merged = UseUtil.removeDuplicates(localFavorites)
        UseUtil.clearFavorites(this)
        for (item in merged) {
            UseUtil.saveFavoriteRecord(item, context)
        }
        // Reloads from storage rather than using merged, so the list shows exactly what was saved.
        favoriteNewsBos =  UseUtil.getFavorites(this)
        sortFavorite(favoriteNewsBos)
        adapter.setNewData(favoriteNewsBos)

    }

    override fun onTopBarItemClick(v: View?, position: Int) {
        super.onTopBarItemClick(v, position)
        // Only position 5 toggles edit mode; other positions are left to the base class.
        if (position == 5) {
            // Edit mode is marked off here whatever the dialog's outcome; the dialog itself
            // handles deletion.
            if (editMode) {
                showDeleteDialog()
                topBar?.setRightText(R.string.text_edit)
                editMode = false
            } else {
                adapter.editMode = true
                selectNewsBos.clear()
                topBar?.setRightText(R.string.text_delete)
                editMode = true
            }
        }
    }

    private fun showDeleteDialog(){
        for (bo in favoriteNewsBos) {
            if (bo.isChecked) {
                selectNewsBos.add(bo)
            }
        }
        // With nothing checked, editing ends at once and no dialog is shown.
        if (selectNewsBos.size <= 0) {
            topBar?.setRightText(R.string.text_edit)
            adapter.editMode = false
            return
        }

        val dialogBuilder = AlertDialog.Builder(this).setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.sure_delete))
        dialogBuilder.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                selectNewsBos.clear()
                dialog?.dismiss()
            }
        })
        dialogBuilder.setPositiveButton(getString(R.string.determine), object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val deleteIdsCollect = StringBuilder()
                val deleteIdsWatch = StringBuilder()
                // Ids are split by isAdv into two comma lists. For ad id 7 and others 9 and 12,
                // watch becomes "7," and collect "9,12,", and the trailing comma is dropped before
                // sending.
                for (i in 0 until selectNewsBos.size) {
                    val bo: ReadingLogBo = selectNewsBos[i]
                    if (bo.isChecked) {
                        favoriteNewsBos.remove(bo)
                        if (bo.isAdv) {
                            deleteIdsWatch.append(bo.id).append(",")
                        } else {
                            deleteIdsCollect.append(bo.id).append(",")
                        }
                        UseUtil.removeFavorite(context,bo.id)
                    }
                }
                // 本地数据同时删除服务器存储
                if (!TextUtils.isEmpty(userId)) {
                    if (deleteIdsCollect.isNotEmpty()) {
                        // Collect ids go with the flag false and watch ids with true, each in its
                        // own request, and only when its list is non-empty.
                        NetworkManager.rmctodoApi.addFavorite(userId, deleteIdsCollect.deleteCharAt(deleteIdsCollect.length - 1).toString(),
                            "2",false).compose(this@FavoritesActivity.getObservableTransformer())
                            .subscribe(object : DefObserver<Boolean>(context){
                                override fun onSuccess(data: Boolean?) {
                                    ToastUtil.showToastResource(R.string.delete_success)
                                }

                            })

                    }
                    if (deleteIdsWatch.isNotEmpty()) {
                        NetworkManager.rmctodoApi.addFavorite(userId, deleteIdsWatch.deleteCharAt(deleteIdsWatch.length - 1).toString(),
                            "2",true).compose(this@FavoritesActivity.getObservableTransformer())
                            .subscribe(object : DefObserver<Boolean>(context){
                                override fun onSuccess(data: Boolean?) {

                                }

                            })

                    }
                }
                dialog?.dismiss()
            }
        })
        adapter.notifyDataSetChanged()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Runs after either button closes the dialog: it unchecks every item, empties the
            // selection and restores the edit label and adapter state. It is only registered on
            // API 17 and above.
            dialogBuilder.setOnDismissListener(object : DialogInterface.OnDismissListener{
                override fun onDismiss(dialog: DialogInterface?) {
                    for (bo in favoriteNewsBos) {
                        bo.isChecked = false
                    }
                    selectNewsBos.clear()
                    topBar?.setRightText(R.string.text_edit)
                    adapter.editMode = false
                }
            })
        }
        dialogBuilder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getData()
    }

    override fun getLayoutId() = R.layout.activity_favorite

    companion object {
        private const val REQUEST_CODE = 1

        fun start(context: Context) {
            context.startActivity(Intent(context, FavoritesActivity::class.java))
        }
    }

    // 登录状态改变广播
    @Subscribe
    fun onLoginStateChange(event: LoginStateEvent){
        // On login the new id triggers a fetch; on logout the id is cleared and a null sync
        // reloads the local favorites only.
        if (UserManager.isLogin()) {
            userId = UserManager.getUserId(context)
            getData()
        } else {
            userId = ""
            syncFavorites(null)
        }
    }
}
