/*
 * Declares the Retrofit endpoints the client calls, each returning an RxJava Observable that emits
 * the decoded response. Paths start with a slash, so they resolve against the host of the
 * configured base URL; navigation and geocode instead take a full URL per call. Responses decode
 * into CommonResult, typed results, raw String or JSONObject, so the Retrofit instance must have
 * converters that can produce each of these types. Path and query values come from method
 * arguments, and most write calls send a HashMap body that the converter serializes.
 */
package us.quarevel.client.net;

import java.util.HashMap;

import org.json.JSONObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import okhttp3.RequestBody;
import retrofit2.http.Url;

import us.quarevel.client.net.request.params.PoiAddParams;
import us.quarevel.client.net.request.params.PoiUpdateParams;
import us.quarevel.client.net.request.params.SettingsTerminalParams;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.NavigationResult;
import us.quarevel.client.net.result.PoiQueryResult;
import us.quarevel.client.net.result.TripReplayQueryResult;

/**
 * Instances come from Retrofit.create; each call only builds an Observable, and the request runs
 * when it is subscribed.
 */
public interface ApiService {

    /**
     * 获取设备列表
     *
     * @return 设备列表
     */
    @GET("/api/v1/trackers")
    Observable<JSONObject> getTrackers();

    /**
     * 修改设备设置
     */
    @PUT("/api/v1/trackers/{terminal_id}")
    Observable<CommonResult> modifyTerminalSetting(@Path("terminal_id") String tid, @Body SettingsTerminalParams params);

    /**
     * Reads the same path that modifyNotifications writes, taking the map entries as query
     * parameters; Retrofit rejects a null value in a QueryMap.
     */
    @GET("/api/v1/settings/standard/notifications")
    Observable<String> getTerminalSetting(@QueryMap HashMap<String, Object> params);

    /**
     * Same path as getTerminalSetting, but the map is sent as the request body.
     */
    @PUT("/api/v1/settings/standard/notifications")
    Observable<CommonResult> modifyNotifications(@Body HashMap<String, Object> params);

    @GET("/api/v1/ifta/states")
    Observable<JSONObject> getStates();

    @POST("/api/v1/login")
    Observable<CommonResult> login(@Body HashMap<String, Object> params);

    @GET("/api/v1/logout")
    Observable<CommonResult> logout();

    @GET("/api/v1/countries/{country_id}/provinces")
    Observable<String> getProvinces(@Path("country_id") int countryId);

    @GET("/api/v1/countries")
    Observable<String> getCountries();

    /**
     * Sends the email as a query parameter on a GET, with Retrofit URL-encoding the value.
     */
    @GET("/api/v1/register")
    Observable<CommonResult> register(@Query("email") String email);

    @GET("/api/v1/wspush")
    Observable<CommonResult> wsPush();

    /**
     * 获取个人信息
     */
    @GET("/api/v1/profile")
    Observable<CommonResult> getProfile();

    /**
     * 获取兴趣点
     */
    @GET("/api/v1/pois")
    Observable<JSONObject> getPois();

    @POST("/api/v1/pois")
    Observable<CommonResult> poiAdd(@Body PoiAddParams params);

    /**
     * The body comes first and poi_id fills the path; Retrofit matches by annotation, so argument
     * order does not matter.
     */
    @PUT("/api/v1/pois/{poi_id}")
    Observable<CommonResult> poiUpdate(@Body PoiUpdateParams params, @Path("poi_id") int poiId);


    /**
     * 获取兴趣点详情
     */
    @GET("/api/v1/pois/{poi_id}")
    Observable<PoiQueryResult> poiQuery(@Path("poi_id") int poiId);

    /**
     * 删除兴趣点
     */
    @DELETE("/api/v1/pois/{poi_id}")
    Observable<CommonResult> poiDelete(@Path("poi_id") int poiId);


    /**
     * 修改个人信息
     */
    @PUT("/api/v1/profile")
    Observable<CommonResult> modifyProfile(@Body HashMap<String, Object> params);

    @PUT("/api/v1/profile/email")
    Observable<CommonResult> modifyLoginAccount(@Body HashMap<String, Object> params);

    @PUT("/api/v1/password")
    Observable<CommonResult> changePassword(@Body HashMap<String, Object> params);

    /**
     * 轨迹回放查询
     */
    @GET("/api/v1/trip/replay")
    Observable<String> timelineQuery(@QueryMap HashMap<String, Object> params);

    /**
     * Same endpoint and query map as timelineQuery, but the body is decoded into
     * TripReplayQueryResult instead of emitted as raw text.
     */
    @GET("/api/v1/trip/replay")
    Observable<TripReplayQueryResult> traceQuery(@QueryMap HashMap<String, Object> params);

    /**
     * 告警查询
     */
    @GET("/api/v1/alerts")
    Observable<String> alertQuery(@QueryMap HashMap<String, Object> params);

    /**
     * 清空告警记录
     */
    @DELETE("/api/v1/alerts")
    Observable<CommonResult> clearAlerts();

    @GET("/api/v1/customer/contacts")
    Observable<String> fetchContacts();

    /**
     * 查询传感器记录
     */
    @GET("/api/v1/reports/sensors")
    Observable<String> fetchSensorReport(@QueryMap HashMap<String, Object> params);

    /**
     * 设备追踪
     */
    @POST("/api/v1/trackers/{terminal_id}/tracing")
    Observable<CommonResult> tracklq(@Path("terminal_id") String terminalId, @Body HashMap<String, Object> params);

    /**
     * 修改资产信息
     */
    @PUT("/api/v1/trackers/{terminal_id}/asset")
    Observable<CommonResult> updateAsset(@Path("terminal_id") String terminalId, @Body HashMap<String, Object> params);

    /**
     * Reads with GET the same path that updateAsset writes with PUT.
     */
    @GET("/api/v1/trackers/{terminal_id}/asset")
    Observable<CommonResult> fetchAsset(@Path("terminal_id") String terminalId);

    /**
     * Shares its path with resetPassword: this GET carries the email as a query parameter, while
     * the PUT sends the reset body.
     */
    @GET("/api/v1/reset/password")
    Observable<CommonResult> getCode(@Query("email") String email);

    @GET
    Observable<NavigationResult> navigation(@Url String path);

    @GET
    Observable<GeocodeResult> geocode(@Url String path);

    /**
     * 重置密码
     */
    @PUT("/api/v1/reset/password")
    Observable<CommonResult> resetPassword(@Body HashMap<String, Object> params);


    @GET("/api/v2/timezones")
    Observable<String> getTimezone();

    /**
     * The part name closes its quote early to append a filename, so the Content-Disposition header
     * reads name="avatar";filename="avatar.jpeg"; pid is sent as a separate part.
     */
    @Multipart
    @POST("/api/v1/webavatar")
    Observable<CommonResult> avatarUpload(@Part("pid") int pid, @Part("avatar\";filename=\"avatar.jpeg") RequestBody avatar);

    /**
     * 查询传感器状态
     */
    @GET("/api/v2/trackers/{terminal_id}/sensors")
    Observable<CommonResult> fetchSensorData(@Path("terminal_id") String terminalId);

    /**
     * 修改传感器设置
     */
    @PUT("/api/v2/trackers/{terminal_id}/sensors")
    Observable<CommonResult> updateSensorData(@Path("terminal_id") String terminalId, @Body HashMap<String, Object> params);

    /**
     * GET on the same path that modifyTerminalSetting updates with PUT.
     */
    @GET("/api/v1/trackers/{terminal_id}")
    Observable<CommonResult> getTracker(@Path("terminal_id") String tid);

    @GET("/api/v1/privileges")
    Observable<CommonResult> getPrivileges();

    /**
     * 提交加油信息
     */
    @POST("/api/v1/refuel/record")
    Observable<CommonResult> updateFuelRecord(@Body HashMap<String, Object> params);

    /**
     * 删除加油信息
     */
    @DELETE("/api/v1/refuel/record/{record_id}")
    Observable<CommonResult> deleteFuelRecord(@Path("record_id") int record_id);

    /**
     * 获取加油信息
     */
    @GET("/api/v1/refuel/record/own")
    Observable<JSONObject> getFuelRecords(@QueryMap HashMap<String, Object> params);

    /**
     * EM报警
     */
    @PUT("/api/v1/trackers/{terminal_id}/emergency")
    Observable<CommonResult> setEmergency(@Path("terminal_id") String tid, @Body HashMap<String, Object> params);

    //设置GPS
    @GET("/api/v1/trackers/{terminal_id}/gps/{status}")
    Observable<CommonResult> setGps(@Path("terminal_id") String tid, @Path("status") int status);

    //查询下次报警时间
    @GET("/api/v1/trackers/{terminal_id}/next_emergency")
    Observable<CommonResult> getNextEmergencyTime(@Path("terminal_id") String tid);

    /**
     * 打卡
     */
    @POST("/api/v1/elog")
    Observable<CommonResult> punch(@Body HashMap<String, Object> params);

    /**
     * Same path as punch: POST records a punch, while this GET reads the current status.
     */
    @GET("/api/v1/elog")
    Observable<CommonResult> getElogStatus();

    /**
     * 获取打过卡的设备
     */
    @GET("/api/v1/elog/trackers")
    Observable<JSONObject> getPunchTrackers();

    /**
     * Query map entries become the history request's query parameters.
     */
    @GET("/api/v1/elog/history")
    Observable<JSONObject> getElogHistory(@QueryMap HashMap<String, Object> params);
}
