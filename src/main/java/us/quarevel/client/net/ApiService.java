package us.quarevel.client.net;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.Body;
import unnamed.HttpDelete;
import unnamed.HttpGet;
import unnamed.HttpPost;
import unnamed.HttpPut;
import unnamed.Multipart;
import unnamed.Part;
import unnamed.Path;
import unnamed.Query;
import unnamed.QueryMap;
import unnamed.RequestBody;
import unnamed.Url;

import us.quarevel.client.net.request.params.PoiAddParams;
import us.quarevel.client.net.request.params.PoiUpdateParams;
import us.quarevel.client.net.request.params.SettingsTerminalParams;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.NavigationResult;
import us.quarevel.client.net.result.PoiQueryResult;
import us.quarevel.client.net.result.TripReplayQueryResult;

public interface ApiService {

    /**
     * 获取设备列表
     *
     * @return 设备列表
     */
    @HttpGet("/api/v1/trackers")
    ApiCall<JSONObject> getTrackers();

    /**
     * 修改设备设置
     */
    @HttpPut("/api/v1/trackers/{terminal_id}")
    ApiCall<CommonResult> modifyTerminalSetting(@Path("terminal_id") String tid, @Body SettingsTerminalParams params);

    /**
     * Same path as modifyNotifications: GET reads with query parameters, and the PUT sends the
     * settings in the body.
     */
    @HttpGet("/api/v1/settings/standard/notifications")
    ApiCall<String> getTerminalSetting(@QueryMap HashMap<String, Object> params);

    @HttpPut("/api/v1/settings/standard/notifications")
    ApiCall<CommonResult> modifyNotifications(@Body HashMap<String, Object> params);

    @HttpGet("/api/v1/ifta/states")
    ApiCall<JSONObject> getStates();

    /**
     * Credentials go in the request body built from the map.
     */
    @HttpPost("/api/v1/login")
    ApiCall<CommonResult> login(@Body HashMap<String, Object> params);

    @HttpGet("/api/v1/logout")
    ApiCall<CommonResult> logout();

    @HttpGet("/api/v1/countries/{country_id}/provinces")
    ApiCall<String> getProvinces(@Path("country_id") int countryId);

    @HttpGet("/api/v1/countries")
    ApiCall<String> getCountries();

    /**
     * Registration is a GET that takes only the email as a query parameter.
     */
    @HttpGet("/api/v1/register")
    ApiCall<CommonResult> register(@Query("email") String email);

    @HttpGet("/api/v1/wspush")
    ApiCall<CommonResult> wsPush();

    /**
     * 获取个人信息
     */
    @HttpGet("/api/v1/profile")
    ApiCall<CommonResult> getProfile();

    /**
     * 获取兴趣点
     */
    @HttpGet("/api/v1/pois")
    ApiCall<JSONObject> getPois();

    @HttpPost("/api/v1/pois")
    ApiCall<CommonResult> poiAdd(@Body PoiAddParams params);

    /**
     * Argument order does not matter, because the body and poi_id are bound by annotation.
     */
    @HttpPut("/api/v1/pois/{poi_id}")
    ApiCall<CommonResult> poiUpdate(@Body PoiUpdateParams params, @Path("poi_id") int poiId);


    /**
     * 获取兴趣点详情
     */
    @HttpGet("/api/v1/pois/{poi_id}")
    ApiCall<PoiQueryResult> poiQuery(@Path("poi_id") int poiId);

    /**
     * 删除兴趣点
     */
    @HttpDelete("/api/v1/pois/{poi_id}")
    ApiCall<CommonResult> poiDelete(@Path("poi_id") int poiId);


    /**
     * 修改个人信息
     */
    @HttpPut("/api/v1/profile")
    ApiCall<CommonResult> modifyProfile(@Body HashMap<String, Object> params);

    @HttpPut("/api/v1/profile/email")
    ApiCall<CommonResult> modifyLoginAccount(@Body HashMap<String, Object> params);

    @HttpPut("/api/v1/password")
    ApiCall<CommonResult> changePassword(@Body HashMap<String, Object> params);

    /**
     * 轨迹回放查询
     */
    @HttpGet("/api/v1/trip/replay")
    ApiCall<String> timelineQuery(@QueryMap HashMap<String, Object> params);

    /**
     * Same endpoint as timelineQuery; this one returns a parsed result, while the other returns
     * the raw text.
     */
    @HttpGet("/api/v1/trip/replay")
    ApiCall<TripReplayQueryResult> traceQuery(@QueryMap HashMap<String, Object> params);

    /**
     * 告警查询
     */
    @HttpGet("/api/v1/alerts")
    ApiCall<String> alertQuery(@QueryMap HashMap<String, Object> params);

    /**
     * 清空告警记录
     */
    @HttpDelete("/api/v1/alerts")
    ApiCall<CommonResult> clearAlerts();

    /**
     * Returns raw text, so parsing is left to the caller.
     */
    @HttpGet("/api/v1/customer/contacts")
    ApiCall<String> fetchContacts();

    /**
     * 查询传感器记录
     */
    @HttpGet("/api/v1/reports/sensors")
    ApiCall<String> fetchSensorReport(@QueryMap HashMap<String, Object> params);

    /**
     * 设备追踪
     */
    @HttpPost("/api/v1/trackers/{terminal_id}/tracing")
    ApiCall<CommonResult> tracklq(@Path("terminal_id") String terminalId, @Body HashMap<String, Object> params);

    /**
     * 修改资产信息
     */
    @HttpPut("/api/v1/trackers/{terminal_id}/asset")
    ApiCall<CommonResult> updateAsset(@Path("terminal_id") String terminalId, @Body HashMap<String, Object> params);

    @HttpGet("/api/v1/trackers/{terminal_id}/asset")
    ApiCall<CommonResult> fetchAsset(@Path("terminal_id") String terminalId);

    /**
     * Shares its path with resetPassword; this GET carries only the email.
     */
    @HttpGet("/api/v1/reset/password")
    ApiCall<CommonResult> getCode(@Query("email") String email);

    /**
     * No fixed path, so the caller passes the full URL or path on each call. geocode works the
     * same way.
     */
    @HttpGet
    ApiCall<NavigationResult> navigation(@Url String path);

    @HttpGet
    ApiCall<GeocodeResult> geocode(@Url String path);

    /**
     * 重置密码
     */
    @HttpPut("/api/v1/reset/password")
    ApiCall<CommonResult> resetPassword(@Body HashMap<String, Object> params);


    /**
     * Timezones use the v2 API, like the sensor endpoints below, while most others use v1.
     */
    @HttpGet("/api/v2/timezones")
    ApiCall<String> getTimezone();

    /**
     * The part name embeds a quoted filename, so the multipart header names the upload
     * avatar.jpeg.
     */
    @Multipart
    @HttpPost("/api/v1/webavatar")
    ApiCall<CommonResult> avatarUpload(@Part("pid") int pid, @Part("avatar\";filename=\"avatar.jpeg") RequestBody avatar);

    /**
     * 查询传感器状态
     */
    @HttpGet("/api/v2/trackers/{terminal_id}/sensors")
    ApiCall<CommonResult> fetchSensorData(@Path("terminal_id") String terminalId);

    /**
     * 修改传感器设置
     */
    @HttpPut("/api/v2/trackers/{terminal_id}/sensors")
    ApiCall<CommonResult> updateSensorData(@Path("terminal_id") String terminalId, @Body HashMap<String, Object> params);

    /**
     * Same path as modifyTerminalSetting, read with GET instead of PUT.
     */
    @HttpGet("/api/v1/trackers/{terminal_id}")
    ApiCall<CommonResult> getTracker(@Path("terminal_id") String tid);

    @HttpGet("/api/v1/privileges")
    ApiCall<CommonResult> getPrivileges();

    /**
     * 提交加油信息
     */
    @HttpPost("/api/v1/refuel/record")
    ApiCall<CommonResult> updateFuelRecord(@Body HashMap<String, Object> params);

    /**
     * 删除加油信息
     */
    @HttpDelete("/api/v1/refuel/record/{record_id}")
    ApiCall<CommonResult> deleteFuelRecord(@Path("record_id") int record_id);

    /**
     * 获取加油信息
     */
    @HttpGet("/api/v1/refuel/record/own")
    ApiCall<JSONObject> getFuelRecords(@QueryMap HashMap<String, Object> params);

    /**
     * EM报警
     */
    @HttpPut("/api/v1/trackers/{terminal_id}/emergency")
    ApiCall<CommonResult> setEmergency(@Path("terminal_id") String tid, @Body HashMap<String, Object> params);

    //设置GPS
    @HttpGet("/api/v1/trackers/{terminal_id}/gps")
    ApiCall<CommonResult> setGps(@Path("terminal_id") String tid, @Path("status") int status);

    //查询下次报警时间
    @HttpGet("/api/v1/trackers/{terminal_id}/next_emergency")
    ApiCall<CommonResult> getNextEmergencyTime(@Path("terminal_id") String tid);

    /**
     * 打卡
     */
    @HttpPost("/api/v1/elog")
    ApiCall<CommonResult> punch(@Body HashMap<String, Object> params);

    /**
     * Same path as punch; GET reads the current status instead of posting one.
     */
    @HttpGet("/api/v1/elog")
    ApiCall<CommonResult> getElogStatus();

    /**
     * 获取打过卡的设备
     */
    @HttpGet("/api/v1/elog/trackers")
    ApiCall<JSONObject> getPunchTrackers();

    @HttpGet("/api/v1/elog/history")
    ApiCall<JSONObject> getElogHistory(@QueryMap HashMap<String, Object> params);
}
