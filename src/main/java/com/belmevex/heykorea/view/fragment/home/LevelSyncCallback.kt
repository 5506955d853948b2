/*
 * Moves the level-cache upload queue forward after the server accepts its head entry. The sent
 * entry is dropped, the rest are persisted, and the next send starts.
 */
package com.belmevex.heykorea.view.fragment.home

import com.belmevex.heykorea.model.MessageJSONObject
import com.belmevex.heykorea.model.user.LevelUserCachedObject
import com.google.gson.Gson

import java.util.ArrayList

import listener.ResponseCallback

class LevelSyncCallback(
    private val userLevelCachedList: ArrayList<LevelUserCachedObject>,
    private val fragment: HomeFragment
    ,
) : ResponseCallback {
    override fun onResponse(data: Any?) {
        val message = data as MessageJSONObject?
        if (message?.user?.statusCode == 200) {
            // Any other status, or a null reply, leaves the queue untouched and the chain stops
            // until uploadUserLevelCache is called again.
            userLevelCachedList.removeFirst()
            if (userLevelCachedList.isEmpty())
                fragment.preferenceHelper.userLevelCachedJson = ""
            else
                fragment.preferenceHelper
                    .userLevelCachedJson = Gson().toJson(userLevelCachedList)
            fragment.uploadUserLevelCache()
        }
    }
}
