/*
 * Handles the search screen's data: saving profile changes, querying professions remotely and
 * matching schools against a bundled asset. Saving chains two remote calls so that the cached user
 * info in SpUtil is refreshed from the server before the caller is notified. School search loads
 * the asset's province-grouped JSON once, on first use, and then filters it in memory.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.search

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

class SearchPresenter(progress: OnProgress) : BasePresenter(progress) {

    fun changeUserInfo(info: UserInfo, onNext: () -> Unit = {}) {
        // The second request is issued only from the first one's callback, so onNext runs only
        // after both calls reach their callbacks.
        sub(api.modifyInfo(info), {
            sub(api.getUserInfo(), {
                SpUtil.userInfo = it
                onNext()
            })
        })
    }

    fun getProfessions(name: String, onNext: (List<Profession>) -> Unit) {
        // The action value is fixed at 3, so only the name varies per query.
        subscription(api.getProfessions(action = 3, name = name), onNext)
    }

    // 按省份分组的院校列表
    private val school: List<Profession> by lazy {
        // The lazy block reads the asset on the first school() call, and later calls reuse the
        // parsed list. Lines are joined without separators, which JSON parsing tolerates.
        val sb = StringBuilder()
        val assetManager = App.instance.assets  //获得assets资源管理器
        BufferedReader(InputStreamReader(assetManager.open("provinceSchool.json"))).use { bf ->   //使用IO流读取json文件内容
            var line = bf.readLine()
            while (line != null) {
                sb.append(line)
                line = bf.readLine()
            }
        }
        val gson = Gson()
        // The TypeToken keeps the generic element type so Gson builds Profession objects instead
        // of plain maps.
        val listType = object : TypeToken<List<Profession>>() {}.type
        gson.fromJson<List<Profession>>(sb.toString(), listType)
    }

    fun school(name: String, onNext: (List<Profession>) -> Unit) {

        val result = mutableListOf<Profession>()

        // Matching is a case-sensitive substring test, so an empty name matches every child with a
        // non-null name. Provinces with null children are skipped. For example, "医" returns every
        // child whose name contains it, in asset order.
        school.forEach { province ->

            province.children?.filter {

                it.name?.contains(name) == true

            }?.forEach { result.add(it) }
        }

        onNext(result)
    }
}
