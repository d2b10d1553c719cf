/*
 * Tracks open activities in a stack, with the most recently pushed on top. Callers must push each
 * activity and later remove it with removeActivity. None of the finish methods takes entries off
 * the stack except popActivitiesUntil, so finished activities stay listed until removeActivity is
 * called. exitApp finishes every activity and then ends the process.
 */
package com.velneria.baseblock.util

import android.app.Activity
import android.os.Process
import java.util.Stack
import kotlin.system.exitProcess

/**
 * func:Activity(FragmentActivity) 管理
 */
object AppManager {

    /**
     * Created lazily on first use; it may hold null entries, and several loops here throw on them
     * through !!.
     */
    private var activityStack: Stack<Activity?>? = null


    @JvmStatic
    fun getActivityStack(): Stack<Activity?> {
        if (activityStack == null) {
            activityStack = Stack()
        }
        return activityStack!!
    }


    /**
     * 添加activity到栈
     */
    @JvmStatic
    fun pushActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * 销毁指定activity以上的所有activity，若果在栈中则返回true
     */
    @JvmStatic
    fun popActivitiesUntil(aClass: Class<*>): Boolean {
        if (activityStack == null) {
            activityStack = Stack()
        }
        // Scans from the bottom for any activity of aClass, then pops and finishes from the top
        // until the top is of that class. Example: with [A, B, C, D] and class B, D and C are
        // finished, [A, B] remains, and the result is true.
        for (activity in getActivityStack()) {
            if (activity!!.javaClass == aClass) {
                var flag = true
                while (flag) {
                    flag = activityStack!!.lastElement()!!.javaClass != aClass
                    if (flag)
                        activityStack!!.pop()!!.finish()
                }
                return true
            }
        }
        return false
    }

    /**
     * 获取当前activity（栈中最后一个压入的）
     */
    @JvmStatic
    fun currentActivity(): Activity? {
        // Returns null when the stack is missing or empty.
        return activityStack?.lastOrNull()
    }

    /**
     * 结束当前activity（栈中最后一个压入的）
     */
    @JvmStatic
    fun finishCurrentActivity() {
        // The activity stays on the stack; removeActivity must still be called for it.
        finishActivity(currentActivity())
    }

    /**
     * 结束指定的activity
     */
    private fun finishActivity(activity: Activity?) {
        activity?.finish()
    }

    /**
     * 结束指定类名的activity
     */
    @JvmStatic
    fun finishActivityByClass(aClass: Class<*>) {
        if (activityStack == null) return
        for (activity in activityStack!!) {
            // Only the lowest matching instance is finished; it is not removed from the stack.
            if (activity!!.javaClass == aClass) {
                finishActivity(activity)
                break
            }
        }
    }

    /**
     * 结束所有activity
     */
    @JvmStatic
    fun finishAllActivities() {
        // Finishes each non-null entry but leaves the stack unchanged.
        val size = getActivityStack().size
        for (i in 0 until size) {
            if (null != activityStack!![i]) {
                finishActivity(activityStack!![i])
            }
        }
    }

    /**
     * 手动删除已结束的！！！！注意仅结束activity的代码不会手动删除
     */
    @JvmStatic
    fun removeActivity(activity: Activity) {
        activityStack?.remove(activity)
    }

    /**
     * 返回当前栈中Activity数量
     */
    @JvmStatic
    fun getActivityCount(): Int {
        return activityStack?.size ?: 0
    }

    /**
     * 退出应用Applicatio
     */
    @JvmStatic
    fun exitApp() {
        finishAllActivities() //先销毁所有activity
        // The process is killed first; exitProcess runs only if that kill has not yet ended it.
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
