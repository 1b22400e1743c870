/*
 * Declares the server's REST endpoints for Retrofit, which builds the implementation in Re. Every
 * method returns an RxJava Single, so nothing is sent until the Single is subscribed. All paths
 * except the one given through @Url are relative and resolve against the v1/ base URL set in Re.
 * Replies are mapped by Gson into the bean types, or handed back as a raw ResponseBody where no
 * type is declared, leaving the caller to read it. Query parameters with a null default, as in
 * getProfessions, are left out of the URL when not passed.
 */
package com.spark.pudmed.net

import com.spark.pudmed.bean.AppStart
import com.spark.pudmed.bean.BackProgress
import com.spark.pudmed.bean.Banner
import com.spark.pudmed.bean.Catalog
import com.spark.pudmed.bean.CatalogBean
import com.spark.pudmed.bean.CatalogListBean
import com.spark.pudmed.bean.CountDown
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.Glossaries
import com.spark.pudmed.bean.LoginRequest
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.MessageDetail
import com.spark.pudmed.bean.Messages
import com.spark.pudmed.bean.ModifyPassword
import com.spark.pudmed.bean.ModifyPhone
import com.spark.pudmed.bean.Profession
import com.spark.pudmed.bean.Progress
import com.spark.pudmed.bean.QiNiuToken
import com.spark.pudmed.bean.QrcodeResponse
import com.spark.pudmed.bean.Registered
import com.spark.pudmed.bean.RemoveCollection
import com.spark.pudmed.bean.ResultSMS
import com.spark.pudmed.bean.ShareRequest
import com.spark.pudmed.bean.ShareResponse
import com.spark.pudmed.bean.Templates
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.bean.Version
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.bean.WordQuestion
import com.spark.pudmed.bean.Words
import com.spark.pudmed.bean.WrongWord
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * <p>Description:接口</p>
 */
interface ApiService {
    //    登录
    @POST("users/login")
    fun login(@Body request: LoginRequest): Single<LoginResponse>

    //    注册
    @POST("users")
    fun register(@Body registered: Registered): Single<ResponseBody>


    //重置密码
    @PUT("users/passwordReset")
    fun resetPassword(@Body resetPwd: Registered): Single<ResponseBody>

    //判断手机号是否存在
    @GET("users")
    fun isUserExist(@Query("phone") phone: String): Single<ResponseBody>

    //    验证短信验证码
    @GET("sms")
    fun verifyCode(@Query("phone") phone: String, @Query("type") type: Int, @Query("code") code: String): Single<ResponseBody>

    //    发送短信验证码
    @POST("sms")
    fun getSms(@Body resultSms: ResultSMS): Single<ResponseBody>

    //查看消息列表
    @GET("messages")
    fun getMessages(@Query("start") start: Int): Single<Messages>

    //查看消息详细
    @GET("messages/{id}")
    fun messageDetail(@Path("id") messageId: String): Single<MessageDetail>

    //删除消息
    @DELETE("messages/{id}")
    fun deletedMessage(@Path("id") messageId: String): Single<ResponseBody>

    //获取七牛token
    @GET("qiniu/sign")
    fun getQiNiuToken(): Single<QiNiuToken>

    /**
     * Sends the whole UserInfo as the PUT body to users/info, the same path getUserInfo reads with
     * GET; the reply comes back as a raw ResponseBody for the caller to check.
     */
    @PUT("users/info")
    fun modifyInfo(@Body modify: UserInfo): Single<ResponseBody>

    //修改密码
    @PUT("users/passwordModify")
    fun modifyPassword(@Body modify: ModifyPassword): Single<ResponseBody>

    //修改手机号
    @PUT("users/phoneModify")
    fun modifyPhone(@Body modify: ModifyPhone): Single<ResponseBody>

    //用户信息
    @GET("users/info")
    fun getUserInfo(): Single<UserInfo>

    //获取行业
    @GET("professions")
    fun getProfessions(@Query("action") action: Int,
                       @Query("type") type: Int = 0,
                       @Query("professionId") professionId: String? = null,
                       @Query("name") name: String? = null): Single<MutableList<Profession>>


    //获取词库
    @GET("glossaries")
    fun getGlossaries(): Single<List<Glossaries>>

    //更换词库
    @GET("glossaries/{id}/choice")
    fun chooseBook(@Path("id") id: String): Single<BackProgress>

    //获取总体进度
    @GET("historyProgress")
    fun historyProgress(): Single<Progress>

    //获取首页当前进度
    @GET("glossaries/progress")
    fun getProgress(): Single<BackProgress>

    //获取目录
    @GET("catalogs")
    fun getCatalogs(@Query("glossaryId") glossaryId: String): Single<Catalog>

    //切换模式
    @GET("catalogs/switch")
    fun changeModel(@Query("catalogId") catalogId: String, @Query("level") level: Int): Single<List<CatalogListBean>>

    //下一组
    @GET("catalogs/{catalogId}/next")
    fun getNextGroupId(@Path("catalogId") catalogId: String): Single<CatalogBean>

    //分享
    @POST("share")
    fun getShareUrl(@Body share: ShareRequest): Single<ShareResponse>

    //单词详细
    @GET("words/{id}")
    fun wordDetail(@Path("id") id: String): Single<WordDetail>

    //提交单词进度
    @POST("words/progress/{type}")
    fun detectionComplete(@Body complete: DetectionComplete, @Path("type") type: Int): Single<ResponseBody>

    //查看当前组的单词
    @GET("words")
    fun getWords(@Query("catalogId") catalogId: String): Single<Words>

    //获取收藏
    @GET("collections")
    fun getCollections(): Single<List<WrongWord>>

    //添加收藏
    @POST("collections/{wordId}")
    fun addCollection(@Path("wordId") wordId: String): Single<ResponseBody>

    //删除收藏
    @HTTP(method = "DELETE", path = "collections", hasBody = true)
    fun removeCollection(@Body removeBody: List<RemoveCollection>): Single<ResponseBody>

    //获取错词
    @GET("wrongWords")
    fun getWrongWords(): Single<List<WrongWord>>

    //返回测试题和答案
    @GET("questions")
    fun getWordQuestions(@Query("catalogId") id: String,
        @Query("type") type: Int): Single<List<WordQuestion>>

    //扫描二维码
    @GET("qrcodes")
    fun qrCode(@Query("code") code: String): Single<QrcodeResponse>

    //消息存在
    @GET("messages/newMessageExist")
    fun isExistNewMessage(): Single<ResponseBody>

    /**
     * Looks a word up by its text in the word query parameter, unlike wordDetail, which takes an
     * id in the path, but maps the reply to the same WordDetail type.
     */
    @GET("words/search")
    fun searchWords(@Query("word") word: String): Single<WordDetail>

    /**
     * The reply must be a JSON array, which Gson turns into a List of Banner.
     */
    @GET("banners")
    fun getBanners(): Single<List<Banner>>

    /**
     * Loads one banner, with its id placed in the path segment.
     */
    @GET("banners/{id}")
    fun bannerDetail(@Path("id") bannerId: String): Single<Banner>

    /**
     * Sends DELETE with no body; like every call made through Re, it still gets the Authorization
     * header carrying the stored user id and token.
     */
    @DELETE("users/logout")
    fun logout(): Single<ResponseBody>

    @GET
    fun downloadTemplate(@Url url: String): Single<ResponseBody>

    /**
     * Returns the template list parsed by Gson into Templates objects.
     */
    @GET("templates")
    fun getTemplates(): Single<List<Templates>>

    //版本
    @GET("fragment/version")
    fun getVersion(): Single<Version>

    //倒计时
    @GET("fragment/countDown")
    fun countDown(): Single<CountDown>


    //启动接口
    @GET("fragment/start")
    fun start(): Single<AppStart>

}
