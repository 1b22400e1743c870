/*
 * Supplies profession and school lists and saves profile edits; every result reaches the caller
 * only through the onNext callback passed in.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.secondary

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.spark.pudmed.App
import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Profession
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.utlis.SpUtil
import java.io.BufferedReader
import java.io.InputStreamReader

class SecondaryPresenter(progress: OnProgress) : BasePresenter(progress) {

    fun changeUserInfo(
        info: UserInfo,
        onNext: () -> Unit = {}
    ) {
        sub(api.modifyInfo(info), {
            // The profile is fetched again and cached in SpUtil only inside the modify call's
            // callback, so onNext runs last.
            sub(api.getUserInfo(), {
                SpUtil.userInfo = it
                onNext()
            })
        })
    }

    fun getProfessions(professionId: String, onNext: (List<Profession>) -> Unit) {
        sub(api.getProfessions(2, 0, professionId, null), onNext)
    }

    fun school(onNext: (List<Profession>) -> Unit) {
		val sb = StringBuilder()
		val assetManager = App.instance.assets
		BufferedReader(InputStreamReader(assetManager.open("provinceSchool.json"))).use { bf ->
			var line = bf.readLine()
			while (line != null) {
				sb.append(line)
				line = bf.readLine()
			}
		}
		// TypeToken keeps the List<Profession> element type that erasure would drop. The asset is
		// read and parsed on the calling thread.
		onNext(Gson().fromJson<List<Profession>>(sb.toString(),object :TypeToken<List<Profession>>() {}.type))
	}
}
