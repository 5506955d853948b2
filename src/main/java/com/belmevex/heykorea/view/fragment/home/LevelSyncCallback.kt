package com.belmevex.heykorea.view.fragment.home

import com.belmevex.heykorea.model.MessageJSONObject
import com.belmevex.heykorea.model.user.LevelUserCachedObject
import com.google.gson.Gson

import java.util.ArrayList

import listener.ResponseCallback

/**
 * Completes one step of the one-entry-at-a-time upload chain started by
 * HomeFragment.uploadUserLevelCache.
 */
class LevelSyncCallback(
    private val userLevelCachedList: ArrayList<LevelUserCachedObject>,
    private val context: HomeFragment
    ,
) : ResponseCallback {
    override fun onResponse(data: Any?) {
        val veryfyData = data as MessageJSONObject?
        if (veryfyData?.user?.statusCode == 200) {
            // Only status 200 removes the entry just sent and continues. Any other response leaves
            // the queue intact.
            userLevelCachedList.removeFirst()
            if (userLevelCachedList.isEmpty())
                context.preferenceHelper.userLevelCachedJson = ""
            else
                context.preferenceHelper
                    .userLevelCachedJson = Gson().toJson(userLevelCachedList)
            context.uploadUserLevelCache()
        }
    }
}
