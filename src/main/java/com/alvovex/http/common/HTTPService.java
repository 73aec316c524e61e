package com.alvovex.http.common;

import java.util.WeakHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 网络请求服务、动态代理模式
 * <p>
 * 使用Retrofit对网络请求注解
 *
 */
public interface HTTPService {

    /**
     * Get 请求
     */
    @GET
    Call<String> get(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    /**
     * Post 请求
     */
    @POST
    @FormUrlEncoded
    Call<String> post(@Url String url, @FieldMap WeakHashMap<String, Object> params);

    /**
     * Post 请求
     */
    @POST
    Call<String> postRaw(@Url String url, @Body RequestBody raw);

    /**
     * Put 请求
     */
    @PUT
    @FormUrlEncoded
    Call<String> put(@Url String url, @FieldMap WeakHashMap<String, Object> params);

    /**
     * Put 请求
     */
    @PUT
    Call<String> putRaw(@Url String url, @Body RequestBody raw);

    /**
     * Delete 请求
     */
    @DELETE
    Call<String> delete(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    /**
     * form 表单提交
     */
    @Multipart
    @POST
    Call<String> upload(@Url String url, @Part MultipartBody.Part file);

    /**
     * 文件下载
     */
    @Streaming
    @GET
    Call<RequestBody> download(@Url String url, @QueryMap WeakHashMap<String, Object> params);
}
